package com.mivovel.ui;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.database.*;
import android.graphics.*;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.google.gson.Gson;
import com.ly.buildhome.activity.*;
import com.ly.buildhome.model.home.NoticeModel;
import com.ly.imagebase.*;
import com.mivovel.R;
import com.mivovel.config.GalleryConfig;
import com.mivovel.data.FPath;
import com.mivovel.entity.Options;
import com.mivovel.io.StringUtils;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.ui.activity.*;
import com.mivovel.ui.view.pickerview.wheel.*;
import com.mivovel.ui.view.pull.PullListView;
import com.mivovel.ui.view.pull.PullViewPager;
import com.mivovel.ui.view.widget.video.VideoView;
import com.mivovel.ui.window.interaction.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 74 to 80 and 83 as their callers run them: gallery picker, image preview, QR scan of a picked picture,
 * video preview, dialogs, pickers, the pull-to-refresh notice list, photo shrinking and the phone check.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /** The framework's broadcasts: "filter: first path or scanned text". */
    private final List<String> heard = new ArrayList<>();

    /** The phone's media store: these image files. */
    public static class Media extends ContentProvider {
        /**
         * Static, because the provider instance the resolver queries and the test must share one
         * list; each test clears it first.
         */
        static final List<File> FILES = new ArrayList<>();

        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data", "_display_name", "_size", "date_modified", "width", "height"});
            // Only image URIs get rows, and any other query gets an empty cursor. Each row is 40
            // by 40, and date_modified grows with the index (1000, 1001, 1002).
            for (int i = 0; uri.toString().contains("images") && i < FILES.size(); i++) {
                c.addRow(new Object[]{i + 1, FILES.get(i).getPath(), FILES.get(i).getName(), FILES.get(i).length(), 1000L + i, 40, 40});
            }
            return c;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void listen() {
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts carrying a list are recorded by their first element only.
                Object data = intent.getExtras().get("intent_data");
                heard.add(intent.getStringExtra("filter") + ": " + (data instanceof List ? ((List<?>) data).get(0) : data));
            }
        }, new IntentFilter("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK"));
    }

    private File file(String name, byte[] bytes) throws IOException {
        return Files.write(new File(app.getFilesDir(), name).toPath(), bytes).toFile();
    }

    private String png(String name, int w, int h) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return png(name, bitmap);
    }

    private String png(String name, Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return file(name, out.toByteArray()).getPath();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }


    @Test
    public void pickerListsTheCameraFolderAndHandsBackTwoPhotosButNotAThird() throws Exception {
        Media.FILES.clear();
        for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg"}) {
            File f = new File(FPath.get().SDCARD_CAMERA, name);
            f.getParentFile().mkdirs();
            Media.FILES.add(Files.write(f.toPath(), name.getBytes()).toFile());
        }
        // Registered under the media store authority so the picker's queries land in this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Media());
        shadowOf((Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity caller = Robolectric.setupActivity(Activity.class);
        // At most two picks, and the chosen request code.
        ImageSelector.open(caller, new ImageConfig.Builder(null).mutiSelectMaxSize(2).requestCode(1003).build());
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        // Folders load off the main thread, so this polls for up to 10 seconds, running
        // main-looper tasks every 20 ms, until two folders show.
        for (long end = System.currentTimeMillis() + 10000; gallery.getAdapter().getCount() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertEquals("最近照片", gallery.getAdapter().getItemData(0).getName());
        assertEquals("相机", gallery.getAdapter().getItemData(1).getName());

        ListView folders = (ListView) gallery.getAdapterView();
        // Position 1 is the camera folder, and position 0 is the recent-photos entry.
        folders.performItemClick(folders, 1, 1);
        GalleryContentActivity grid = Robolectric.buildActivity(GalleryContentActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        GridView cells = (GridView) grid.getAdapterView();
        for (int i = 0; i < 3; i++) {
            cells.getAdapter().getView(i, null, cells).findViewById(R.id.select_click).performClick();
            idle();
        }
        // With a limit of 2, the third click is refused, and the dialog states that limit.
        assertEquals("最多只能选择2项", ((InteractionDialog) ShadowDialog.getLatestDialog()).getMessage().getText().toString());

        grid.findViewById(R.id.sure).performClick();
        idle();
        assertTrue(grid.isFinishing() && gallery.isFinishing() && picker.isFinishing());
        // The two accepted cells hand back the third and second files, in that order.
        assertEquals(Arrays.asList(Media.FILES.get(2).getPath(), Media.FILES.get(1).getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(ImageSelector.EXTRA_RESULT));
    }

    @Test
    public void previewSwipesDeletesThePhotoShownAndRefusesAnEmptyList() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (String name : new String[]{"room.jpg", "hall.jpg"}) {
            photos.add(file(name, name.getBytes()).getPath());
        }
        GalleryPreviewActivity preview = preview(new ArrayList<>(photos));
        ViewPager pager = ((PullViewPager) preview.findViewById(R.id.viewpager)).getPullView();
        // The config opens at position 1, so the title starts on the second of two photos.
        assertEquals("2 / 2", preview.getTitleView().getText().toString());
        pager.setCurrentItem(0);
        assertEquals("1 / 2", preview.getTitleView().getText().toString());

        preview.findViewById(R.id.titleRightA).performClick();
        MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
        ListView rows = FrameworkWindowsTest.find(menu.getWindow().getDecorView(), ListView.class);
        assertEquals("保存到手机 查看详情 删除 分享", menu.getMenuItem(0) + " " + menu.getMenuItem(1) + " " + menu.getMenuItem(2) + " " + menu.getMenuItem(3));
        // Row 2 is the delete entry.
        FrameworkWindowsTest.find(rows.getAdapter().getView(2, null, rows), TextView.class).performClick();
        InteractionDialog confirm = (InteractionDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除这张图片吗？", confirm.getMessage().getText().toString());
        confirm.getBtnRight().performClick();
        idle();
        // The deleted file is the one shown after the swipe to index 0, and the other is kept.
        assertFalse(new File(photos.get(0)).exists());
        assertTrue(new File(photos.get(1)).exists());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("1 / 1", preview.getTitleView().getText().toString());
        assertEquals("图片已删除", toast());

        preview = preview(new ArrayList<String>());
        // An empty list opens no pager, only a toast.
        assertEquals("Data length is zero!", toast());
    }

    /** As the app's photo lists open it: at the second path, with save, delete and share. */
    private GalleryPreviewActivity preview(ArrayList<String> list) {
        GalleryConfig config = new GalleryConfig();
        config.setData(list);
        config.setPosition(1);
        config.setSave(true);
        config.setDelete(true);
        config.setShared(true);
        GalleryPreviewActivity preview = Robolectric.buildActivity(GalleryPreviewActivity.class,
                new Intent(app, GalleryPreviewActivity.class).putExtra("intent_data", config)).setup().get();
        idle();
        return preview;
    }

    @Test
    public void scanFindsTheCodeInAPickedPictureAfterOneWithout() throws Exception {
        shadowOf((Application) app).grantPermissions(Manifest.permission.CAMERA);
        QrCodeActivity qr = Robolectric.setupActivity(QrCodeActivity.class);
        // A blank picture yields a dialog, and the scanner stays open for another try.
        pickAndCrop(qr, png("blank.png", 400, 400));
        InteractionDialog notice = (InteractionDialog) ShadowDialog.getLatestDialog();
        assertEquals(qr.getString(R.string.not_in_pic_find_qrcode), notice.getMessage().getText().toString());
        assertFalse(qr.isFinishing());

        notice.dismiss();
        pickAndCrop(qr, png("code.png", ImageUtils.get().createQR("house:1024", 400, 400)));
        assertTrue(qr.isFinishing());
        // A decoded code is broadcast under the filter scan_succeed with its text.
        assertEquals("scan_succeed: house:1024", heard.get(heard.size() - 1));
    }

    /** The gallery button asks for a square crop; the crop screen answers with the picture. */
    private void pickAndCrop(QrCodeActivity qr, String picture) throws Exception {
        qr.findViewById(R.id.gallery).performClick();
        // The crop screen is started with the same config the gallery button sent.
        GalleryConfig config = shadowOf(qr).getNextStartedActivity().getParcelableExtra("intent_data");
        Intent crop = new Intent(qr, GalleryCropActivity.class).putExtra("intent_data", picture).putExtra("intent_config", config);
        Robolectric.buildActivity(GalleryCropActivity.class, crop).setup().get().findViewById(R.id.titleRightA).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        // Decoding runs off the main thread. This polls for up to 10 seconds until the scanner
        // closes or a new InteractionDialog appears.
        for (long end = System.currentTimeMillis() + 10000; !qr.isFinishing() && System.currentTimeMillis() < end
                && (ShadowDialog.getLatestDialog() == before || !(ShadowDialog.getLatestDialog() instanceof InteractionDialog)); Thread.sleep(20)) {
            idle();
        }
    }

    @Test
    public void videoResumesWhereLeftWarnsOnBackAndHandsBackAPick() throws Exception {
        Intent play = new Intent(app, VideoPreviewActivity.class).putExtra("intent_data", file("tour.mp4", new byte[64]).getPath());
        ActivityController<VideoPreviewActivity> first = video(play);
        ((VideoView) first.get().findViewById(R.id.videoView)).getVideoView().seekTo(65000);
        first.pause().stop().destroy();

        ActivityController<VideoPreviewActivity> again = video(play);
        assertEquals(65000, ((VideoView) again.get().findViewById(R.id.videoView)).getProgress());
        assertEquals("已从01:05继续播放", toast());
        // The first back press only warns, and the second closes the screen.
        again.get().onBackPressed();
        assertEquals("再按一次退出播放", toast());
        assertFalse(again.get().isFinishing());
        again.get().onBackPressed();
        assertTrue(again.get().isFinishing());
        again.pause().stop().destroy();

        GalleryConfig config = new GalleryConfig();
        // In select mode, the sure button broadcasts the video path as a selection and closes the
        // screen.
        config.setBrowseMode(GalleryConfig.BrowseMode.SELECT_MULTI);
        ActivityController<VideoPreviewActivity> pick = video(new Intent(play).putExtra("intent_config", config));
        pick.get().findViewById(R.id.sure).performClick();
        idle();
        assertEquals("futil.intent.action.MEDIA_SELECTED: " + play.getStringExtra("intent_data"), heard.get(heard.size() - 1));
        assertTrue(pick.get().isFinishing());
        pick.pause().stop().destroy();
    }

    /** Opens the video screen; the phone's player has the file ready. */
    private static ActivityController<VideoPreviewActivity> video(Intent intent) {
        ActivityController<VideoPreviewActivity> c = Robolectric.buildActivity(VideoPreviewActivity.class, intent).setup();
        // The shadow player never prepares by itself, so the prepared callback is invoked
        // directly.
        shadowOf(((VideoView) c.get().findViewById(R.id.videoView)).getVideoView()).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle();
        return c;
    }

    @Test
    public void questionAnswersAndNothingOpensOverAClosingScreen() {
        SettingsActivity screen = Robolectric.setupActivity(SettingsActivity.class);
        final List<String> done = new ArrayList<>();
        InteractionDialog question = new InteractionDialog(screen);
        question.setTitle("提示");
        question.setMessageText("确定要退出登录吗？");
        question.setLeftBtnText("取消");
        question.setRightBtnText("确定");
        question.setOnRightListener(v -> done.add("退出"));
        question.show();
        // The left button only dismisses, so the right listener runs once, on the second show.
        question.getBtnLeft().performClick();
        assertFalse(question.isShowing());
        question.show();
        question.getBtnRight().performClick();
        assertEquals(Arrays.asList("退出"), done);

        question.dismiss();
        screen.finish();
        // Once the screen is finishing, show does nothing.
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
        // Brand 0, store 1.
        brands.setCurrentItems(0, 1);
        brands.findViewById(R.id.btnSure).performClick();
        // The second brand has no store: only the brand comes back.
        brands.setCurrentItems(1);
        brands.findViewById(R.id.btnSure).performClick();
        assertEquals("[[链家, 观音桥店], [我爱我家]]", picked.toString());

        TimePickerView date = (TimePickerView) inflater.inflate(R.layout.pop_show_chose_date, null).findViewById(R.id.tpacker);
        final SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        date.setOnTimeSelectListener(d -> picked.add(day.format(d)));
        // A leap day, so the move into a non-leap year below has to clamp it.
        date.setTime(day.parse("2016-02-29"));
        date.findViewById(R.id.btnSure).performClick();
        // Years from 2017 on: the date moves into them, to a day its month has.
        date.setRange(2017, 2100);
        date.findViewById(R.id.btnSure).performClick();
        // Entries 0 and 1 are the brand picks.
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
        // A short pull of 30 px goes straight back to RESET, and the 600 px pull below reaches
        // release and refreshing.
        pull(list, 30);
        assertEquals("[PULL_TO_REFRESH 下拉刷新数据, RESET 下拉刷新数据]", events.toString());
        events.clear();
        pull(list, 600);
        assertEquals("[PULL_TO_REFRESH 下拉刷新数据, RELEASE_TO_REFRESH 松手刷新数据, REFRESHING 正在刷新数据, RESET 正在刷新数据]", events.toString());
        // After refreshing, the header scrolls fully back.
        assertEquals(0, list.getScrollY());
    }

    private static void pull(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of a tenth each, so a 600 px pull moves to 160, 220 and so on up to 700.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100 + distance * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
        // Leaves 800 ms for the list to settle after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void photosShrinkToTheirOwnCopiesAndPhoneNumbersAreChecked() throws Exception {
        // A 2400 by 3200 source must shrink to at most 1200 wide while keeping its 0.75 ratio.
        String copy = ImageUtils.get().getSmallPath(png("id_front.png", 2400, 3200));
        Bitmap shrunk = BitmapFactory.decodeFile(copy);
        assertTrue(shrunk.getWidth() <= 1200);
        assertEquals(0.75, shrunk.getWidth() / (double) shrunk.getHeight(), 0.01);
        // Each source gets its own copy path.
        assertNotEquals(copy, ImageUtils.get().getSmallPath(png("avatar.png", 300, 400)));
        // A file that is no picture gets no copy.
        assertFalse(new File(ImageUtils.get().getSmallPath(file("notes.txt", "no picture".getBytes()).getPath())).exists());

        // Eleven digits pass, and ten digits fail.
        assertTrue(StringUtils.isPhoneNumber("13900000003") && StringUtils.isPhoneNumber("18623456789"));
        assertFalse(StringUtils.isPhoneNumber("1390000000"));
    }
}
