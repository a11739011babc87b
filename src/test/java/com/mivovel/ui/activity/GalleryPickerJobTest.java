package com.mivovel.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.ly.imagebase.ImageConfig;
import com.ly.imagebase.ImageSelector;
import com.ly.imagebase.ImageSelectorActivity;
import com.mivovel.R;
import com.mivovel.data.FPath;
import com.mivovel.ui.window.interaction.InteractionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 74 as the app's picker runs it: the gallery lists the phone's photo folders, the camera folder opens
 * as a grid, two photos are picked (a third is refused at the limit) and the confirm hands both paths back.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickerJobTest {

    /** The phone's media store: the given image files. */
    public static class Media extends ContentProvider {
        static final ArrayList<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            String[] columns = {"_id", "_data", "_display_name", "_size", "date_modified", "width", "height"};
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.toString().contains("images")) {
                for (int i = 0; i < FILES.size(); i++) {
                    File f = FILES.get(i);
                    cursor.addRow(new Object[]{i + 1, f.getPath(), f.getName(), f.length(), 1000L + i, 40, 40});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(GalleryContentActivity grid, int position) {
        GridView view = (GridView) grid.getAdapterView();
        view.getAdapter().getView(position, null, view).findViewById(R.id.select_click).performClick();
        idle();
    }

    @Test
    public void picksTwoPhotosFromTheCameraFolderAndRefusesAThird() throws Exception {
        Media.FILES.clear();
        for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg", "IMG_3.jpg"}) {
            File f = new File(FPath.get().SDCARD_CAMERA, name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(name.getBytes());
            }
            Media.FILES.add(f);
        }
        Media media = new Media();
        media.onCreate();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSelector.open(caller, new ImageConfig.Builder(null).mutiSelectMaxSize(2).requestCode(1003).build());
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class,
                shadowOf(caller).getNextStartedActivityForResult().intent).setup().get();
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                shadowOf(picker).getNextStartedActivityForResult().intent).setup().get();
        final ListView folders = (ListView) gallery.getAdapterView();
        long end = System.currentTimeMillis() + 10000;
        while (gallery.getAdapter().getCount() < 2 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals("最近照片", gallery.getAdapter().getItemData(0).getName());
        assertEquals("相机", gallery.getAdapter().getItemData(1).getName());

        folders.performItemClick(folders, 1, 1);
        GalleryContentActivity grid = Robolectric.buildActivity(GalleryContentActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(3, grid.getAdapter().getCount());
        pick(grid, 0);
        pick(grid, 1);
        pick(grid, 2);
        InteractionDialog refused = (InteractionDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals("最多只能选择2项", refused.getMessage().getText().toString());

        grid.findViewById(R.id.sure).performClick();
        idle();
        assertTrue(grid.isFinishing() && gallery.isFinishing() && picker.isFinishing());
        assertEquals(Arrays.asList(Media.FILES.get(2).getPath(), Media.FILES.get(1).getPath()),
                shadowOf(picker).getResultIntent().getStringArrayListExtra(ImageSelector.EXTRA_RESULT));
    }
}
