package com.mivovel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.mivovel.R;
import com.mivovel.TestApplication;
import com.mivovel.common.enums.MediaType;
import com.mivovel.config.GalleryConfig;
import com.mivovel.io.media.bean.MediaFile;
import com.mivovel.io.media.bean.MediaFolder;
import com.mivovel.ui.activity.GalleryActivity;
import com.mivovel.ui.activity.GalleryContentActivity;
import com.mivovel.ui.activity.GalleryCropActivity;
import com.mivovel.ui.activity.GalleryPreviewActivity;
import com.mivovel.ui.activity.QrCodeActivity;
import com.mivovel.ui.activity.VideoPreviewActivity;
import com.mivovel.ui.view.photoview.PhotoView;
import com.mivovel.ui.view.pull.PullGridView;
import com.mivovel.ui.view.pull.PullListView;
import com.mivovel.ui.view.pull.PullViewPager;
import com.mivovel.ui.view.widget.FTextView;
import com.mivovel.ui.view.zxing.ZXingScannerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The framework's screens open with their views; the crop screen writes the crop and answers
 * with MEDIA_SELECTED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkScreensTest {

    /**
     * Each test gets its own folder, deleted afterwards, so two tests can both write a file named
     * like "a.png" without clashing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a w×h solid red PNG into the temporary folder and returns its absolute path, so the
     * screens load a real file that decodes.
     */
    private String image(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /**
     * setup() takes the activity through create, start, resume and visible. Idling the main looper
     * afterwards runs work posted during those steps, so the views are settled before anything is
     * asserted.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Throws ClassCastException if the view under id is not an FTextView, and NullPointerException
     * if there is no such view.
     */
    private static String text(Activity activity, int id) {
        return ((FTextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void galleryFolderAndContentScreensOpen() throws Exception {
        GalleryConfig config = new GalleryConfig();
        config.setBrowseMode(GalleryConfig.BrowseMode.SELECT_MULTI);
        config.setCropMode(GalleryConfig.CropMode.RECT);
        config.setCropParams(100, 100);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class);
        intent.putExtra("intent_data", config);
        GalleryActivity gallery = open(GalleryActivity.class, intent);
        assertTrue(gallery.getPullView() instanceof PullListView);
        assertTrue(gallery.getAdapterView() instanceof ListView);
        assertEquals("从相册选择", text(gallery, R.id.titleText));
        assertNotNull(gallery.findViewById(R.id.progress));

        // The content screen lists the files of the folder passed in the config, so the grid count
        // of 2 below follows from the two images added here.
        MediaFolder folder = new MediaFolder();
        folder.setFolder("/DCIM/Camera");
        folder.setMediaType(MediaType.IMAGE);
        for (String path : new String[]{image("a.png", 40, 40), image("b.png", 40, 40)}) {
            MediaFile file = new MediaFile();
            file.setPath(path);
            file.setMediaType(MediaType.IMAGE);
            folder.getDatas().add(file);
        }
        // The same config object is reused, so the content screen also sees multi-select with the
        // 100×100 rect crop.
        config.setData(folder);
        intent = new Intent(RuntimeEnvironment.getApplication(), GalleryContentActivity.class);
        intent.putExtra("intent_data", config);
        GalleryContentActivity content = open(GalleryContentActivity.class, intent);
        assertTrue(content.getPullView() instanceof PullGridView);
        assertEquals(2, ((GridView) content.getAdapterView()).getAdapter().getCount());
        assertEquals("相册", text(content, R.id.titleBack));
        assertNotNull(content.findViewById(R.id.gallery_options_bar));
        assertNotNull(content.findViewById(R.id.original_image));
        assertEquals("确定", text(content, R.id.sure));
    }

    @Test
    public void previewScreenShowsThePagesAsPhotoViews() throws Exception {
        GalleryConfig config = new GalleryConfig();
        config.setBrowseMode(GalleryConfig.BrowseMode.SELECT_MULTI);
        ArrayList<String> urls = new ArrayList<>();
        urls.add(image("p1.png", 60, 30));
        urls.add(image("p2.png", 60, 30));
        config.setData(urls);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryPreviewActivity.class);
        intent.putExtra("intent_data", config);
        GalleryPreviewActivity preview = open(GalleryPreviewActivity.class, intent);
        ViewPager pager = ((PullViewPager) preview.findViewById(R.id.viewpager)).getPullView();
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pager.findViewById(R.id.galleryPreviewPhoto) instanceof PhotoView);
        assertNotNull(preview.getTitleLayout());
        assertNotNull(preview.findViewById(R.id.titleRightBClick));
    }

    @Test
    public void cropScreenWritesTheCropAndBroadcastsIt() throws Exception {
        GalleryConfig config = new GalleryConfig();
        config.setBrowseMode(GalleryConfig.BrowseMode.SELECT_SINGLE_CROP);
        config.setCropMode(GalleryConfig.CropMode.CIRCLE);
        config.setCropParams(50, 40);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryCropActivity.class);
        // Unlike the other screens, the crop screen takes the image path under intent_data and the
        // config under intent_config.
        intent.putExtra("intent_data", image("c.png", 300, 200));
        intent.putExtra("intent_config", config);
        GalleryCropActivity crop = open(GalleryCropActivity.class, intent);
        assertEquals("确定", text(crop, R.id.titleRightA));

        // The click only starts the work. The idle that follows has to run before isFinishing()
        // and the broadcast are checked.
        crop.findViewById(R.id.titleRightA).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(crop.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the most recent broadcast is examined.
        Intent result = sent.get(sent.size() - 1);
        assertEquals("futil.intent.action.MEDIA_SELECTED", result.getStringExtra("filter"));
        String out = result.getStringArrayListExtra("intent_data").get(0);
        FileInputStream in = new FileInputStream(out);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        // The output takes the crop params, 50×40, not the 300×200 source size.
        assertEquals(50, bitmap.getWidth());
        assertEquals(40, bitmap.getHeight());
        // With CIRCLE the corner (0,0) lies outside the circle, so it is transparent. The centre
        // (25,20) keeps the source's red.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertEquals(Color.RED, bitmap.getPixel(25, 20));
    }

    @Test
    public void scannerAndVideoScreensOpen() throws Exception {
        // The grant has to come before open(). The visibility checks after the 600 ms wait depend
        // on it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        QrCodeActivity qr = open(QrCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class));
        assertTrue(qr.findViewById(R.id.qrcode) instanceof ZXingScannerView);
        assertEquals("扫一扫", text(qr, R.id.titleText));
        assertNotNull(qr.findViewById(R.id.switch_flash));
        assertNotNull(qr.findViewById(R.id.gallery));
        // With the camera granted the scanner starts and the title and bottom bar slide in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, qr.getTitleLayout().getVisibility());
        assertEquals(View.VISIBLE, qr.findViewById(R.id.bar).getVisibility());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class);
        // An empty file is enough, because only the presence of the views is checked, not
        // playback.
        intent.putExtra("intent_data", tmp.newFile("v.mp4").getAbsolutePath());
        VideoPreviewActivity video = open(VideoPreviewActivity.class, intent);
        for (int id : new int[]{R.id.videoView, R.id.progress, R.id.play, R.id.time, R.id.sure,
                R.id.progressBar, R.id.titleBack, R.id.conner, R.id.upLayout}) {
            assertNotNull(video.findViewById(id));
        }
    }
}
