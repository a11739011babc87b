package com.ly.buildhome;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.util.PerfHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The start (job 68 and the Home tab's first load): the server replacement on loopback, a location fix, the
 * application, then MainActivity; it waits for the Home tab's data, prints the screen's texts and writes
 * target/start.png. README: `mvn -B -q test -Dtest=StartAppTest`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostGeocoder.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {

    @Test
    public void startShowsTheHomeTabFromTheServer() throws Exception {
        // Set up before the activity is built, so the app's first location lookup already has a
        // fix and an address.
        AppTest.locateInChongqing();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        // The first fix stores the city; on a first start the Home tab then loads when the user pulls it down.
        AppTest.await(() -> !PerfHelper.getStringData("current_city").isEmpty());
        AppTest.pullDown(activity.findViewById(R.id.home_fragment_pull_refresh_layout));
        // The wait ends once either unit text appears, that is, once rows from the server are
        // bound.
        AppTest.await(() -> AppTest.texts(activity).contains("万元") || AppTest.texts(activity).contains("/月"));
        String texts = AppTest.texts(activity);
        System.out.println("---- the screen's texts ----\n" + texts + "----");
        View root = activity.getWindow().getDecorView();
        // This needs a laid-out decor view, because createBitmap throws on zero width or height.
        // NATIVE graphics mode makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the module root
        // where target/ exists.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
        assertTrue(texts.contains("重庆"));
    }
}
