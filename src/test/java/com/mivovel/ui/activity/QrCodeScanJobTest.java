package com.mivovel.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.mivovel.R;
import com.mivovel.config.GalleryConfig;
import com.mivovel.entity.Qrcode;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.ui.window.interaction.InteractionDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 76 as a caller runs it: the scan screen's gallery button asks for a square crop of a picture; the
 * cropped picture is searched for a QR code; one without a code gets a notice and the screen waits, one with
 * a code is broadcast as scan_succeed and the screen closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeScanJobTest {

    private static String png(Bitmap bitmap, String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The gallery's crop screen answers with the picture as the scan screen asked for it. */
    private static void pickAndCrop(QrCodeActivity qr, String picture) throws Exception {
        qr.findViewById(R.id.gallery).performClick();
        Intent gallery = shadowOf(qr).getNextStartedActivity();
        GalleryConfig config = gallery.getParcelableExtra("intent_data");
        assertEquals(GalleryConfig.BrowseMode.SELECT_SINGLE_CROP, config.getBrowseMode());
        Intent intent = new Intent(qr, GalleryCropActivity.class);
        intent.putExtra("intent_data", picture);
        intent.putExtra("intent_config", config);
        GalleryCropActivity crop = Robolectric.buildActivity(GalleryCropActivity.class, intent).setup().get();
        crop.findViewById(R.id.titleRightA).performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 10000;
        while (!qr.isFinishing() && (ShadowDialog.getLatestDialog() == before || !(ShadowDialog.getLatestDialog() instanceof InteractionDialog))
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void findsTheCodeInAPickedPictureAfterOneWithout() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final List<Qrcode> results = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("scan_succeed".equals(intent.getStringExtra("filter"))) {
                    results.add((Qrcode) intent.getSerializableExtra("intent_data"));
                }
            }
        }, new IntentFilter("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK"));
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();

        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        pickAndCrop(qr, png(blank, "blank.png"));
        InteractionDialog notice = (InteractionDialog) ShadowDialog.getLatestDialog();
        assertEquals(qr.getString(R.string.not_in_pic_find_qrcode), notice.getMessage().getText().toString());
        assertFalse(qr.isFinishing());
        assertTrue(results.isEmpty());

        notice.dismiss();
        pickAndCrop(qr, png(ImageUtils.get().createQR("house:1024", 400, 400), "code.png"));
        assertTrue(qr.isFinishing());
        assertEquals(1, results.size());
        assertEquals("house:1024", results.get(0).getText());
        assertEquals("QR_CODE", results.get(0).getFormat());
    }
}
