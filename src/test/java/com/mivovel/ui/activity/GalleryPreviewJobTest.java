package com.mivovel.ui.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovel.R;
import com.mivovel.config.GalleryConfig;
import com.mivovel.ui.view.pull.PullViewPager;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.mivovel.ui.window.interaction.MenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 75 as the publish form opens it: a list of the user's photos at a position, with save, delete and share;
 * the menu deletes the photo shown after a confirm, and a caller's empty list only gets a notice.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPreviewJobTest {

    private static GalleryPreviewActivity open(ArrayList<String> list, int position) {
        GalleryConfig config = new GalleryConfig();
        config.setData(list);
        config.setPosition(position);
        config.setSave(true);
        config.setDelete(true);
        config.setShared(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPreviewActivity.class);
        intent.putExtra("intent_data", config);
        GalleryPreviewActivity preview = Robolectric.buildActivity(GalleryPreviewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return preview;
    }

    private static String title(GalleryPreviewActivity preview) {
        return ((FTextView) preview.findViewById(R.id.titleText)).getText().toString();
    }

    @Test
    public void swipesAndDeletesThePhotoShownAndRefusesAnEmptyList() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (String name : new String[]{"room.jpg", "hall.jpg"}) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(name.getBytes());
            }
            photos.add(f.getPath());
        }
        GalleryPreviewActivity preview = open(new ArrayList<>(photos), 1);
        ViewPager pager = ((PullViewPager) preview.findViewById(R.id.viewpager)).getPullView();
        assertEquals("2 / 2", title(preview));
        pager.setCurrentItem(0);
        assertEquals("1 / 2", title(preview));

        preview.findViewById(R.id.titleRightA).performClick();
        MenuDialog menu = (MenuDialog) ShadowDialog.getLatestDialog();
        ListView items = find(menu.getWindow().getDecorView(), ListView.class);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            labels.add(menu.getMenuItem(i));
        }
        assertEquals(Arrays.asList("保存到手机", "查看详情", "删除", "分享"), labels);
        find(items.getAdapter().getView(2, null, items), TextView.class).performClick();
        InteractionDialog confirm = (InteractionDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定删除这张图片吗？", confirm.getMessage().getText().toString());
        confirm.getBtnRight().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new File(photos.get(0)).exists());
        assertTrue(new File(photos.get(1)).exists());
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("1 / 1", title(preview));
        assertEquals("图片已删除", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());

        GalleryPreviewActivity empty = open(new ArrayList<String>(), 0);
        assertNull(((PullViewPager) empty.findViewById(R.id.viewpager)).getPullView().getAdapter());
        assertEquals("Data length is zero!", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
