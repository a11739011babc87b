/*
 * Builds a QrCodeActivity before each test as the host for the framework's dialogs, toast and
 * pickers, then shows each one and checks its views and the listeners set on it. The main looper
 * is idled after showing so posted work runs before the asserts. Tests run with native graphics,
 * except the image details test, which switches to legacy. find searches a view tree by type where
 * a view has no id to look up.
 */
package com.mivovel.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivovel.R;
import com.mivovel.TestApplication;
import com.mivovel.config.GalleryConfig;
import com.mivovel.entity.Options;
import com.mivovel.ui.activity.QrCodeActivity;
import com.mivovel.ui.view.pickerview.lib.WheelView;
import com.mivovel.ui.view.pickerview.wheel.OptionsPickerView;
import com.mivovel.ui.view.pickerview.wheel.TimePickerView;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.window.interaction.ImageDetailsDialog;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.mivovel.ui.window.interaction.MenuDialog;
import com.mivovel.ui.window.progress.BottomMessageDialog;
import com.mivovel.ui.window.progress.RotateDialog;
import com.mivovel.ui.window.progress.RotateMessageDialog;
import com.mivovel.ui.window.toast.BaseToast;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The framework's dialogs, toast and pickers open with their views over a framework screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkWindowsTest {

    /**
     * Emptied after each test; holds the PNG written for the image details dialog.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private QrCodeActivity host;

    /**
     * A fresh host for each test, so no dialog or toast carries over.
     */
    @Before
    public void openHost() {
        host = Robolectric.buildActivity(QrCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class)).setup().get();
        // Idles once so work the host posted during setup is done before a test starts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void interactionAndMenuDialogs() {
        // A one-element array, so the anonymous listener can record the clicked view.
        final View[] clicked = new View[1];
        InteractionDialog dialog = new InteractionDialog(host);
        dialog.setTitle("提示");
        dialog.setMessageText("内容");
        dialog.setLeftBtnText("取消");
        dialog.setRightBtnText("确定");
        dialog.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = v;
            }
        });
        dialog.show();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals("内容", dialog.getMessage().getText().toString());
        assertEquals(View.VISIBLE, dialog.getBtnLeft().getVisibility());
        dialog.getBtnRight().performClick();
        // The right button's click must reach the listener with that same button as its view.
        assertEquals(dialog.getBtnRight(), clicked[0]);

        final int[] position = {-1};
        MenuDialog menu = new MenuDialog(host, "保存", "删除");
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                position[0] = pos;
            }
        });
        menu.show();
        idle();
        // The menu's list is found by type, since the test uses no id for it.
        ListView list = find(menu.getWindow().getDecorView(), ListView.class);
        assertEquals(2, list.getAdapter().getCount());
        // A fresh item view from the adapter for position 1 must, when clicked, report position 1
        // to the listener.
        find(list.getAdapter().getView(1, null, list), TextView.class).performClick();
        assertEquals(1, position[0]);
        assertEquals("删除", menu.getMenuItem(1));
    }

    @Test
    public void progressDialogsAndToast() {
        RotateDialog rotate = new RotateDialog(host);
        rotate.show();
        assertTrue(rotate.isShowing());
        // The rotating image is an AnimationDrawable, not a still picture.
        assertTrue(rotate.getImageView().getDrawable() instanceof AnimationDrawable);
        rotate.dismiss();

        RotateMessageDialog message = new RotateMessageDialog(host);
        message.setMessage("加载中");
        message.show();
        assertEquals("加载中", text(message.getRootView(), R.id.message));
        message.dismiss();

        BottomMessageDialog bottom = new BottomMessageDialog(host);
        bottom.setMessage("处理中");
        bottom.show();
        assertEquals("处理中", text(bottom.getRootView(), R.id.message));
        assertTrue(bottom.getRootView().findViewById(R.id.progress) instanceof ProgressBar);
        bottom.dismiss();

        host.showToast("已保存");
        idle();
        // The toast's text sits in the message view of its custom view.
        assertEquals("已保存", text(ShadowToast.getLatestToast().getView(), R.id.message));

        // Opaque white is a color like any other: it becomes the background, not "none".
        host.getToast().setBackgroundColor(Color.WHITE);
        // Setting the host's toast background changes the view of the toast already shown, and a
        // new BaseToast shows the same color.
        assertEquals(Color.WHITE, ((ColorDrawable) ShadowToast.getLatestToast().getView().findViewById(R.id.message).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) new BaseToast(host).setBackgroundColor(Color.WHITE).getContentView().getBackground()).getColor());
    }

    // Native BitmapFactory.decodeFile needs java.io opened to Robolectric; the legacy one does not.
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void imageDetailsDialogShowsTheImageInfo() throws Exception {
        // A 64 by 32 blue bitmap, written out as PNG so the dialog has a real image file to read.
        Bitmap bitmap = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = tmp.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ImageDetailsDialog dialog = new ImageDetailsDialog(host, file.getAbsolutePath(), new GalleryConfig());
        dialog.show();
        // The dialog may show later, so this polls up to 100 times, 20 ms apart, idling the looper
        // each time.
        for (int i = 0; i < 100 && !dialog.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(dialog.isShowing());
        assertEquals("photo.png", text(dialog.getLayout(), R.id.name));
        // A file path as source is shown as local.
        assertEquals("本地", text(dialog.getLayout(), R.id.source));
    }

    @Test
    public void pickersReportTheirSelection() throws Exception {
        ArrayList<Options> provinces = new ArrayList<>();
        // Two provinces, each with two children named by suffixing 甲 and 乙.
        for (String name : new String[]{"四川省", "北京市"}) {
            Options province = new Options(name);
            province.getOptions().add(new Options(name + "甲"));
            province.getOptions().add(new Options(name + "乙"));
            provinces.add(province);
        }
        OptionsPickerView options = new OptionsPickerView(host);
        options.setPicker(provinces);
        // Indices 1 and 1 pick the second province and its second child: 北京市 and 北京市乙.
        options.setCurrentItems(1, 1);
        final ArrayList<Options> picked = new ArrayList<>();
        options.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelected(ArrayList<Options> list) {
                picked.addAll(list);
            }
        });
        // The third wheel exists even though the data has only two levels.
        assertTrue(options.findViewById(R.id.options3) instanceof WheelView);
        // Confirming reports the selection set above, province first, then child.
        options.findViewById(R.id.btnSure).performClick();
        assertEquals("北京市", picked.get(0).getName());
        assertEquals("北京市乙", picked.get(1).getName());

        TimePickerView time = new TimePickerView(host);
        // A leap day at minute precision; after confirming, the listener must get back a date
        // equal to the one set.
        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2016-02-29 08:05");
        time.setTime(date);
        final Date[] chosen = new Date[1];
        time.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelected(Date d) {
                chosen[0] = d;
            }
        });
        assertTrue(time.findViewById(R.id.year) instanceof WheelView);
        assertTrue(((FTextView) time.findViewById(R.id.btnSure)).getText().length() > 0);
        time.findViewById(R.id.btnSure).performClick();
        assertEquals(date, chosen[0]);
    }

    /** The first view under root of the given type, or null; FrameworkJobsTest uses it too. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and root first: the root itself is returned if it matches, and children are
        // searched in index order, so the first match found wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
