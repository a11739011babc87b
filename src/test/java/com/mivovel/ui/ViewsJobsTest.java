package com.mivovel.ui;

import android.content.Intent;
import android.graphics.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.*;
import com.ly.buildhome.model.home.NoticeModel;
import com.mivovel.entity.Options;
import com.mivovel.io.StringUtils;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.ui.view.pickerview.wheel.*;
import com.mivovel.ui.view.pull.PullListView;
import com.mivovel.ui.view.pull.base.PullBase;
import com.mivovel.ui.window.interaction.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 78 to 80 and 83 as the app's screens use them: dialogs, the brand/store and date pickers, the
 * pull-to-refresh notice list, and the photo shrinking and phone check before an upload or an SMS code.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsJobsTest {

    private static <T extends View> T find(View root, Class<T> type) {
        for (int i = 0; !type.isInstance(root) && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return type.isInstance(root) ? type.cast(root) : null;
    }

    @Test
    public void menuPicksAndQuestionAnswersAndNothingOpensOverAClosingScreen() {
        SettingsActivity screen = Robolectric.setupActivity(SettingsActivity.class);
        final List<String> done = new ArrayList<>();
        final MenuDialog menu = new MenuDialog(screen, "拍照", "从本地选择");
        menu.setTitle("设置头像");
        menu.show();
        menu.setOnItemClickListener((parent, view, position, id) -> done.add(menu.getMenuItem(position)));
        ListView rows = find(menu.getWindow().getDecorView(), ListView.class);
        find(rows.getAdapter().getView(1, null, rows), TextView.class).performClick();
        assertFalse(menu.isShowing());

        InteractionDialog question = new InteractionDialog(screen);
        question.setTitle("提示");
        question.setMessageText("确定要退出登录吗？");
        question.setLeftBtnText("取消");
        question.setRightBtnText("确定");
        question.setOnRightListener(v -> done.add("退出"));
        question.show();
        question.getBtnLeft().performClick();
        assertFalse(question.isShowing());
        question.show();
        question.getBtnRight().performClick();
        assertEquals(Arrays.asList("从本地选择", "退出"), done);

        question.dismiss();
        screen.finish();
        question.show();
        assertFalse(question.isShowing());
    }

    @Test
    public void brandStorePairAndDateKeepToWhatExists() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());
        OptionsPickerView brands = (OptionsPickerView) inflater.inflate(R.layout.pop_show_chose_brand, null).findViewById(R.id.optionsview_brand);
        ArrayList<Options> list = new ArrayList<>();
        for (String name : new String[]{"链家", "我爱我家", "南坪店", "观音桥店"}) {
            Options option = new Options();
            option.setName(name);
            (list.size() < 2 ? list : list.get(0).getOptions()).add(option);
        }
        brands.setPicker(list);
        final List<String> picked = new ArrayList<>();
        brands.setOnOptionsSelectListener(options -> picked.add(options.toString()));
        brands.setCurrentItems(0, 1);
        brands.findViewById(R.id.btnSure).performClick();
        // The second brand has no store: only the brand comes back.
        brands.setCurrentItems(1);
        brands.findViewById(R.id.btnSure).performClick();
        assertEquals("[[链家, 观音桥店], [我爱我家]]", picked.toString());

        TimePickerView date = (TimePickerView) inflater.inflate(R.layout.pop_show_chose_date, null).findViewById(R.id.tpacker);
        final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        date.setOnTimeSelectListener(d -> picked.add(day.format(d)));
        date.setTime(day.parse("2016-02-29"));
        date.findViewById(R.id.btnSure).performClick();
        // Years from 2017 on: the date moves into them, to a day its month has.
        date.setRange(2017, 2100);
        date.findViewById(R.id.btnSure).performClick();
        assertEquals("[2016-02-29, 2017-02-28]", picked.subList(2, 4).toString());
    }

    @Test
    public void noticeListShowsItsRowsAndRefreshesOnlyOnAFullPull() {
        ArrayList<NoticeModel> notices = new ArrayList<>();
        for (String title : new String[]{"春节放假通知", "系统升级公告"}) {
            notices.add(new Gson().fromJson("{\"title\":\"" + title + "\",\"updated_at\":\"2019-01-20\"}", NoticeModel.class));
        }
        NoticeListActivity screen = Robolectric.buildActivity(NoticeListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class).putExtra("notice_list", notices)).setup().get();
        PullListView list = (PullListView) screen.getPullView();
        ListView rows = list.getPullView();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("系统升级公告", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_notice_title)).getText().toString());

        final List<String> events = new ArrayList<>();
        list.setOnPullEventListener((view, state, isHeader) ->
                events.add(state + " " + ((TextView) view.findViewById(R.id.info)).getText()));
        pull(list, 30);
        assertEquals("[PULL_TO_REFRESH 下拉刷新数据, RESET 下拉刷新数据]", events.toString());
        events.clear();
        pull(list, 600);
        assertEquals("[PULL_TO_REFRESH 下拉刷新数据, RELEASE_TO_REFRESH 松手刷新数据, REFRESHING 正在刷新数据, RESET 正在刷新数据]", events.toString());
        assertEquals(0, list.getScrollY());
    }

    private static void pull(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100 + distance * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photosShrinkToTheirOwnCopiesAndPhoneNumbersAreChecked() throws Exception {
        String big = ImageUtils.get().getSmallPath(photo("id_front.jpg", 2400, 3200));
        String small = ImageUtils.get().getSmallPath(photo("avatar.jpg", 300, 400));
        assertNotEquals(big, small);
        BitmapFactory.Options size = bounds(big);
        assertTrue(size.outWidth > 0 && size.outWidth <= 1200);
        assertEquals(0.75, size.outWidth / (double) size.outHeight, 0.01);
        assertTrue(bounds(small).outWidth > 0 && bounds(small).outWidth <= 300);
        // A file that is no picture gets no copy.
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes());
        assertFalse(new File(ImageUtils.get().getSmallPath(notes.getPath())).exists());

        assertTrue(StringUtils.isPhoneNumber("13900000003") && StringUtils.isPhoneNumber("18623456789"));
        assertFalse(StringUtils.isPhoneNumber("1390000000"));
    }

    private static String photo(String name, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
