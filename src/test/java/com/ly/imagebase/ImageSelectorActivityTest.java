package com.ly.imagebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mivovel.TestApplication;
import com.mivovel.config.GalleryConfig;
import com.mivovel.ui.activity.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the picker screen hands back to the screen that opened it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ImageSelectorActivityTest {

    /**
     * Opens the picker the way a caller would: ImageSelector starts it for a result, and that same
     * intent builds the activity.
     */
    private static ImageSelectorActivity openPicker(ImageConfig config) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSelector.open(caller, config);
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ImageSelectorActivity.class, request).setup().get();
    }

    @Test
    public void theGallerysPickIsAddedToTheListAndReturned() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("/a.jpg"));
        ImageSelectorActivity picker = openPicker(new ImageConfig.Builder(null)
                .mutiSelectMaxSize(9).pathList(list).requestCode(1003).build());

        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        GalleryConfig galleryConfig = gallery.getParcelableExtra("intent_data");
        assertEquals(GalleryConfig.BrowseMode.SELECT_MULTI, galleryConfig.getBrowseMode());
        // One of the nine is already in the list, so the gallery is allowed 9 − 1 = 8 more.
        assertEquals(8, galleryConfig.getMultipleSelectNumber());

        // The gallery's confirm, as the framework broadcasts it.
        Intent selected = new Intent("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK");
        selected.putExtra("filter", "futil.intent.action.MEDIA_SELECTED");
        selected.putStringArrayListExtra("intent_data", new ArrayList<>(Arrays.asList("/b.jpg")));
        // The pick reaches the picker only through this application broadcast, which is delivered
        // when the main looper idles.
        RuntimeEnvironment.getApplication().sendBroadcast(selected);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The pick is appended to the caller's own list, which is changed in place and also
        // returned.
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg"), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg"), list);
    }

    @Test
    public void aCameraPhotoReplacesASingleSelection() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("/old.jpg"));
        ImageSelectorActivity picker = openPicker(new ImageConfig.Builder(null)
                .singleSelect().showCamera().pathList(list).requestCode(1003).build());

        // In single selection a camera photo replaces the old path instead of joining it.
        picker.onPictureSelected("/camera/IMG_1.jpg", "image_selector");

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList("/camera/IMG_1.jpg"), shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
        assertEquals(Arrays.asList("/camera/IMG_1.jpg"), list);
    }

    @Test
    public void leavingTheGalleryWithoutAPickCancels() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("/a.jpg"));
        ImageSelectorActivity picker = openPicker(new ImageConfig.Builder(null)
                .mutiSelectMaxSize(9).pathList(list).requestCode(1003).build());
        Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;

        // A cancelled gallery ends the picker with RESULT_CANCELED and no data, and the caller's
        // list stays untouched.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_CANCELED, null);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertNull(shadowOf(picker).getResultIntent());
        assertEquals(Arrays.asList("/a.jpg"), list);
    }
}
