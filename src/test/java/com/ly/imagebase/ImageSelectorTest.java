package com.ly.imagebase;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageSelectorTest {
    /**
     * Records the request code that its result comes back with.
     */
    public static class PickingFragment extends Fragment {
        int requestCode = -1;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
        }
    }

    /**
     * Every config here shares the caller's list and shows the camera.
     */
    private static ImageConfig.Builder builder(ArrayList<String> list) {
        return new ImageConfig.Builder(null).pathList(list).showCamera();
    }

    @Test
    public void anActivityIsAnsweredWithItsConfigsRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageSelector.open(activity, builder(new ArrayList<String>()).mutiSelectMaxSize(9).requestCode(1003).build());
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1003, started.requestCode);
    }

    @Test
    public void aFragmentIsAnsweredWith1002() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PickingFragment fragment = new PickingFragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "pick").commitNow();
        // Opened from a fragment, the answer comes with 1002 whatever request code the config
        // holds.
        ImageSelector.open(fragment, builder(new ArrayList<String>()).mutiSelectMaxSize(15).requestCode(1003).build());

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        assertEquals(1002, fragment.requestCode);
    }

    @Test
    public void aMultiplePickAddsToTheCallersListUpToTheMost() {
        ArrayList<String> list = new ArrayList<>(Arrays.asList("/a.jpg"));
        ImageConfig config = builder(list).mutiSelectMaxSize(3).build();

        // The limit is 3: /a.jpg is already there, the repeated /a.jpg is skipped, and /d.jpg
        // would be a fourth, so it is dropped.
        Intent data = ImageSelector.result(config, Arrays.asList("/b.jpg", "/a.jpg", "/c.jpg", "/d.jpg"));

        // The config keeps the caller's list object, not a copy.
        assertSame(list, config.getPathList());
        assertEquals(Arrays.asList("/a.jpg", "/b.jpg", "/c.jpg"), list);
        assertEquals(list, data.getStringArrayListExtra("select_result"));
    }

    @Test
    public void aSinglePickReplacesTheList() {
        ImageConfig config = builder(new ArrayList<String>()).singleSelect().build();
        // A first single pick fills the list, and the second must replace it rather than add to
        // it.
        ImageSelector.result(config, Arrays.asList("/old.jpg"));

        Intent data = ImageSelector.result(config, Arrays.asList("/new.jpg"));

        assertEquals(Arrays.asList("/new.jpg"), config.getPathList());
        assertEquals(Arrays.asList("/new.jpg"), data.getStringArrayListExtra("select_result"));
    }
}
