package com.ly.buildhome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.pdf.PdfDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Puts images into one PDF, one A4 page each, the image scaled to fit and centred.
 */
public class PrintToPdfUtil {
    /**
     * A4 in PDF points (1/72 inch): 595 × 842.
     */
    private static final int PAGE_WIDTH = 595;
    private static final int PAGE_HEIGHT = 842;
    /**
     * Longest side a decoded bitmap may keep, which caps the memory used per page.
     */
    private static final int MAX_SIDE = 2048;

    /**
     * Writes fileName.pdf under the app's files (pdf/) and returns its path, or "" when no image
     * could be read or the file could not be written.
     */
    public static String imagesToPdf(Context context, String fileName, List<String> imagePaths) {
        PdfDocument document = new PdfDocument();
        try {
            int pages = 0;
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            for (String path : imagePaths) {
                Bitmap bitmap = decode(path);
                if (bitmap == null) {
                    // Unreadable images are skipped, and the page numbers stay consecutive.
                    continue;
                }
                pages++;
                PdfDocument.Page page = document.startPage(
                        new PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pages).create());
                // Taking the smaller ratio keeps the whole image on the page, and small images are
                // scaled up. For example, 1190×842 gives scale 0.5, and the resulting 595×421
                // image sits 210.5 from the top.
                float scale = Math.min((float) PAGE_WIDTH / bitmap.getWidth(), (float) PAGE_HEIGHT / bitmap.getHeight());
                float w = bitmap.getWidth() * scale;
                float h = bitmap.getHeight() * scale;
                float left = (PAGE_WIDTH - w) / 2;
                float top = (PAGE_HEIGHT - h) / 2;
                page.getCanvas().drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), paint);
                document.finishPage(page);
                // The bitmap is already drawn into the page, so it can be freed before the next
                // decode.
                bitmap.recycle();
            }
            if (pages == 0) {
                return "";
            }
            File base = context.getExternalFilesDir(null);
            File dir = new File(base != null ? base : context.getFilesDir(), "pdf");
            dir.mkdirs();
            File file = new File(dir, fileName + ".pdf");
            // An existing file of the same name is overwritten.
            FileOutputStream out = new FileOutputStream(file);
            document.writeTo(out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The document is closed on every path, including the early "" returns.
            document.close();
        }
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the power-of-two sample until the longest side fits, e.g. 5000 px needs 4 (1250
        // px). For a file that can't be read, the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
