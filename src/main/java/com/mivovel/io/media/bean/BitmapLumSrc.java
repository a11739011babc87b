package com.mivovel.io.media.bean;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

/**
 * The luminance of a bitmap, for the QR code reader (zxing's RGBLuminanceSource is final, so it
 * is wrapped).
 */
public class BitmapLumSrc extends LuminanceSource {
    private final RGBLuminanceSource source;

    public BitmapLumSrc(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        // All pixels are read at once as ARGB ints. RGBLuminanceSource reduces them to one
        // luminance byte each.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    /**
     * Only rows and the matrix are forwarded. Cropping and rotation stay at LuminanceSource's
     * defaults.
     */
    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
