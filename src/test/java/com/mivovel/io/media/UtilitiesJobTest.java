package com.mivovel.io.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.mivovel.io.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 83 as the app uses the utilities: a picked photo is shrunk to a small copy before upload (each photo
 * to its own copy, a file that is no picture to none), and phone numbers are checked before a code is sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilitiesJobTest {

    private static String photo(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void photosShrinkToTheirOwnCopiesAndPhoneNumbersAreChecked() throws Exception {
        String big = ImageUtils.get().getSmallPath(photo("id_front.jpg", 2400, 3200));
        String small = ImageUtils.get().getSmallPath(photo("avatar.jpg", 300, 400));
        assertNotEquals(big, small);
        BitmapFactory.Options bigSize = bounds(big);
        assertTrue(bigSize.outWidth > 0 && bigSize.outWidth <= 1200);
        assertEquals(0.75, bigSize.outWidth / (double) bigSize.outHeight, 0.01);
        assertTrue(bounds(small).outWidth > 0 && bounds(small).outWidth <= 300);

        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notes)) {
            out.write("not a picture".getBytes());
        }
        assertFalse(new File(ImageUtils.get().getSmallPath(notes.getPath())).exists());

        assertTrue(StringUtils.isPhoneNumber("13900000003"));
        assertTrue(StringUtils.isPhoneNumber("18623456789"));
        assertFalse(StringUtils.isPhoneNumber("1390000000"));
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }
}
