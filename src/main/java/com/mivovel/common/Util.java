package com.mivovel.common;

import android.annotation.SuppressLint;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.mivovel.FUtil;
import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.data.FPath;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 一些杂乱工具
 */

public class Util {
    /**
     * Change DP for PX
     *
     */
    public static int dipToPx(float dpValue) {
        final float scale = FContext.get().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest; e.g. 10dp at density 2.75 is 27.5, giving 28px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Change PX for DIP
     *
     * @param pxValue PX
     */
    public static int pxToDip(float pxValue) {
        final float scale = FContext.get().getDisplayMetrics().density;
        // Rounds to nearest the same way; e.g. 28px at density 2.75 is 10.18, giving 10dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Get the 16 to 9 height according to the width of the screen
     */
    public static int getScaleScreen16Than9Height() {
        return getScale16Than9Height(FContext.get().getDisplayMetrics().widthPixels);
    }

    /**
     * Get the 4 to 3 height according to the width of the screen
     */
    public static int getScaleScreen4Than3Height() {
        return getScale4Than3Height(FContext.get().getDisplayMetrics().widthPixels);
    }

    /**
     * Get the 16 to 9 height according to the width proportion
     *
     * @param width
     * @return
     */
    public static int getScale16Than9Height(int width) {
        double finalHeight = 0;
        // Truncates toward zero; e.g. width 1080 gives 607.5, returned as 607.
        finalHeight = width * 1.0 * (9 * 1.0 / 16);
        return (int) finalHeight;
    }

    /**
     * Get the 4 to 3 height according to the width proportion
     *
     * @param width
     * @return
     */
    public static int getScale4Than3Height(int width) {
        double finalHeight = 0;
        // Divides by roughly 4/3 and truncates; e.g. width 1080 gives about 810.
        finalHeight = width * 1.0 / 1.333333333333333;
        return (int) finalHeight;
    }

    /**
     * Executes the task on the thread pool executor where the system supports it
     *
     * @param task         AsyncTask
     * @param execParam    param
     * @param <Params>     ParamType
     */
    @SuppressLint("NewApi")
    public static <Params> void multiThreadAsyncTask(AsyncTask<Params, ?, ?> task, Params... execParam) {
        // Below GINGERBREAD the plain execute path is used; otherwise tasks run in parallel on the
        // shared pool.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            task.execute(execParam);
        } else {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, execParam);
        }
    }

    /**
     * Sends a key down and up event on a background thread
     */
    public static void sendKey(int keyCode) {
        final int keyCodeFinal = keyCode;
        // sendKeyDownUpSync blocks and may not run on the main thread, hence the separate thread;
        // failures are only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(keyCodeFinal);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static Uri getUri(String path) {
        Uri uri;
        // From API 24 file URIs must go through FileProvider; the authority is the package name
        // plus a string resource and must match the manifest provider.
        if (Build.VERSION.SDK_INT >= 24) {
            Context cxt = FUtil.get().app();
            uri = FileProvider.getUriForFile(cxt, FPath.get().PACKAGE_NAME + cxt.getResources().getString(R.string.getfileuri), new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        return uri;
    }

    public static String getHostAndPort(String url) {
        try {
            URL u = new URL(url);
            String host = u.getHost();
            int port = u.getPort();
            // Port is appended only when the URL states one, since getPort returns -1 otherwise;
            // malformed URLs return null.
            return host + (port > 0 ? ":" + port : "");
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Uri getUri(Uri uriTemp) {
        Uri uri = uriTemp;
        if (Build.VERSION.SDK_INT >= 24) {
            Context cxt = FUtil.get().app();
            // This overload uses a fixed ".fileProvider" suffix for the authority, unlike the path
            // overload; below API 24 the input URI is returned unchanged.
            uri = FileProvider.getUriForFile(cxt, FPath.get().PACKAGE_NAME + ".fileProvider", new File(uriTemp.getPath()));
        }
        return uri;
    }

    public static void startAppSetting() {
        Context cxt = FUtil.get().app();
        Intent localIntent = new Intent();
        // NEW_TASK is needed because the application context, not an activity, starts the settings
        // screen.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", cxt.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", cxt.getPackageName());
        }
        cxt.startActivity(localIntent);
    }
}
