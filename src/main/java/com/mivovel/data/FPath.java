package com.mivovel.data;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.mivovel.FUtil;

import java.io.File;

/**
 * The framework's files and folders; every folder path ends with "/".
 */
public final class FPath {
    public static final String ASSETS_FILE_JSON_COUNTRYS = "json/country.json";
    public static final String ASSETS_FILE_JSON_MIME_TYPE = "json/mime_type.json";
    public static final String ASSETS_FILE_FONT_FUI = "font/fui.ttf";

    /**
     * Volatile so the double-checked locking in get() never hands out a half-built instance.
     */
    private static volatile FPath PATH;

    /**the application's package name, the prefix of the FileProvider authority*/
    public final String PACKAGE_NAME;
    public final String SDCARD_DATA_CACHE;
    public final String SDCARD_CACHE_IMAGE_COMPRESS;
    public final String SDCARD_CAMERA;
    public final String SDCARD_IMAGE;
    public final String SDCARD_IMAGE_CROP;
    public final String SDCARD_SCREENSHOTS;
    public final String SDCARD_SCREENSHOTS_SM;
    public final String SDCARD_TENCENT_WEIXIN_GALLERY;
    public final String SDCARD_TENCENT_QQ_GALLERY;
    public final String SDCARD_TENCENT_QQ_FILE;

    private FPath(Context context) {
        PACKAGE_NAME = context.getPackageName();
        File cache = context.getExternalCacheDir();
        // The external cache dir is null when external storage is unavailable; the internal cache
        // is used then.
        SDCARD_DATA_CACHE = dir(cache != null ? cache : context.getCacheDir());
        SDCARD_CACHE_IMAGE_COMPRESS = SDCARD_DATA_CACHE + "compress/";
        // Shared public folders, not this app's own; only their paths are built here.
        String dcim = dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        String pictures = dir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        String sdcard = dir(Environment.getExternalStorageDirectory());
        SDCARD_CAMERA = dcim + "Camera/";
        SDCARD_SCREENSHOTS = pictures + "Screenshots/";
        SDCARD_SCREENSHOTS_SM = dcim + "Screenshots/";
        SDCARD_IMAGE = pictures;
        File files = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The crop folder sits in the app's own external pictures folder, or in internal files
        // when there is none.
        SDCARD_IMAGE_CROP = dir(files != null ? files : context.getFilesDir()) + "crop/";
        SDCARD_TENCENT_WEIXIN_GALLERY = sdcard + "tencent/MicroMsg/WeiXin/";
        SDCARD_TENCENT_QQ_GALLERY = sdcard + "tencent/QQ_Images/";
        SDCARD_TENCENT_QQ_FILE = sdcard + "tencent/QQfile_recv/";
    }

    public static FPath get() {
        if (PATH == null) {
            synchronized (FPath.class) {
                // Built once, from FUtil's application context.
                if (PATH == null) PATH = new FPath(FUtil.get().app());
            }
        }
        return PATH;
    }

    /**
     * The file path of a file: or content: uri, null when it has none.
     */
    public String getPath(Uri uri) {
        if (uri == null) return null;
        // A file: uri already holds the path, so no query is made.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = null;
        try {
            cursor = FUtil.get().app().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            // Only the DATA column of the first row is used; a provider without one gives null.
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            // Query failures are printed and end as a null path.
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    private static String dir(File file) {
        // The trailing slash lets subfolders be appended directly, e.g. cache dir + "compress/".
        return file.getAbsolutePath() + "/";
    }
}
