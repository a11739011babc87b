package com.mivovel.app;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.activity.SettingsActivity;
import com.mivovel.annotation.view.*;
import com.mivovel.data.FPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 71 to 73 as the app's screens use them: in-app broadcasts between screens of one tag and the handler
 * (71), layout and view injection (72), and the camera and the system gallery with and without crop (73).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensJobsTest {

    public static class Screen extends FCptActivity {
        final List<String> got = new ArrayList<>();

        @Override
        protected void onViewCreated(Bundle state) {
            openBroadcastReceiver();
        }

        @Override
        public void onBroadcastMessage(Context context, Intent intent, String filter) {
            got.add(filter);
        }

        @Override
        public void onHandlerMessage(int tag, Bundle b, int argi, int argii, Object argo, Message msg) {
            got.add("message " + tag + " " + argi);
        }

        @Override
        public void onPictureSelected(String outPath, String tag) {
            got.add(tag + " " + outPath);
        }
    }

    @ContentView(R.layout.win_msg_progress)
    static class Holder {
        @ViewID(R.id.message)
        TextView message;
        @ViewID(R.id.progress)
        View progress;
    }

    static class Plain {
        @ViewID(R.id.message)
        TextView message;
    }

    private static Screen open(Intent intent) {
        return Robolectric.buildActivity(Screen.class, intent).setup().get();
    }

    @Test
    public void screensOfOneTagHearEachOthersBroadcastsAndTheirHandler() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class,
                new Intent(app, Screen.class).putExtra("broadcast_tag", "#loan")).setup();
        Screen a = first.get();
        a.openBroadcastReceiver();
        a.startActivity(new Intent(a, Screen.class));
        Screen b = open(shadowOf(a).getNextStartedActivity());
        Screen other = open(new Intent(app, Screen.class));

        b.sendBroadcastMessage("refresh");
        // A broadcast of the framework's action with no filter is not a framework message.
        app.sendBroadcast(new Intent("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK").setPackage(app.getPackageName()));
        a.sendMessage(Message.obtain(null, 7, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("refresh", "message 7 2"), a.got);
        assertEquals(Arrays.asList("refresh"), b.got);
        assertEquals(Arrays.asList("refresh#loan"), other.got);

        first.pause().stop().destroy();
        other.sendBroadcastMessage("close");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.got.size());
        assertEquals("close", b.got.get(1));
    }

    @Test
    public void screensAndHoldersGetTheirLayoutAndViews() {
        for (int i = 0; i < 2; i++) {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals("设置", ((TextView) settings.findViewById(R.id.tv_base_mid_title)).getText().toString());
        }
        Context app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 2; i++) {
            Holder holder = new Holder();
            View root = ViewInject.inject(app, holder);
            assertSame(root.findViewById(R.id.message), holder.message);
            assertSame(root.findViewById(R.id.progress), holder.progress);
        }
        // A holder without a layout gets nothing.
        Plain plain = new Plain();
        assertNull(ViewInject.inject(app, plain));
        assertNull(plain.message);
    }

    @Test
    public void cameraAndGalleryPicksReachTheScreenCroppedOrNot() throws Exception {
        // Robolectric keeps external storage apart from its public folders, and FPath and FileProvider keep
        // what they first saw in this JVM: put the storage root over the camera folder and let FileProvider reread it.
        ShadowEnvironment.setExternalStorageDirectory(new File(FPath.get().SDCARD_CAMERA).getParentFile().getParentFile().toPath());
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Screen screen = open(new Intent(RuntimeEnvironment.getApplication(), Screen.class));
        ShadowActivity shadow = shadowOf(screen);

        // The camera waits for its permission, then its photo comes back as the path it was told to write.
        screen.openCamera("avatar");
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(screen.got.get(0).matches("avatar /.*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));

        // A gallery pick with crop goes on to the cropper, whose output is delivered.
        Intent picked = new Intent().setData(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "house.png")));
        screen.openGalleryWithCrop(120, 90, "cover");
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(120, crop.intent.getIntExtra("outputX", 0));
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(screen.got.get(1), screen.got.get(1).matches("cover /.*/crop/house\\.png"));

        // A crop the user backs out of leaves no crop size behind: the next plain pick comes back as picked.
        screen.openGalleryWithCrop(120, 90, "cover");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.openGallery("photo");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        assertEquals(Arrays.asList("photo " + picked.getData().getPath()), screen.got.subList(2, 3));
        assertEquals(3, screen.got.size());
    }
}
