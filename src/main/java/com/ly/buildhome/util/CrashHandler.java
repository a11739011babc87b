package com.ly.buildhome.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception handler: writes the crash (time, device, stack trace) to a log file under
 * the app's files (crash/crash-yyyyMMdd-HHmmss.log), then hands on to the previous handler, or
 * ends the process when there is none.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The application context is kept so the singleton holds on to no activity.
        this.context = context.getApplicationContext();
        // Without this guard a second init would make this handler its own previous handler, and a
        // crash would loop forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Writing the log can fail itself, for example with no storage or when init was never
        // called. That must not stop the crash from being handed on.
        try {
            writeLog(thread, ex);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler the process must still end, or it would carry on after the
            // crash.
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private void writeLog(Thread thread, Throwable ex) throws Exception {
        // Falls back to internal files when external storage isn't available.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), "crash");
        dir.mkdirs();
        Date now = new Date();
        // One file per second. Two crashes in the same second go into the same file, since it is
        // opened for appending.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(now) + ".log");
        PrintWriter writer = new PrintWriter(new FileWriter(file, true));
        writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
        writer.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")");
        writer.println("Thread: " + thread.getName());
        ex.printStackTrace(writer);
        writer.close();
    }
}
