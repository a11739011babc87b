package com.mivovel.io;

import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import com.mivovel.data.FPath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers; none of them throws a checked exception.
 */
public final class IOUtils {

    private IOUtils() {
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        // Null or a missing path gives false without touching anything.
        if (file == null || !file.exists()) return false;
        // Children go first because File.delete removes only an empty directory. listFiles is null
        // for a plain file or an unreadable directory.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        // One child that cannot be removed leaves this directory non-empty, so this returns false.
        return file.delete();
    }

    /**
     * Creates the parent directories and an empty file.
     *
     * @return 0 when the file already existed, 1 when it was created, -1 on failure
     */
    public static int newFile(String path) {
        File file = new File(path);
        // Any existing path, a directory too, gives 0 and is left as it is.
        if (file.exists()) return 0;
        // The result is not checked. A missing parent makes createNewFile throw, and that gives
        // -1.
        newParentDirs(path);
        try {
            return file.createNewFile() ? 1 : -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static boolean newParentDirs(String path) {
        File parent = new File(path).getParentFile();
        // False for a path with no parent part, e.g. "a.txt", or when mkdirs fails.
        return parent != null && (parent.isDirectory() || parent.mkdirs());
    }

    /**
     * The whole file as UTF-8 text, null on failure.
     */
    public static String readString(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // Decoded only after the whole file is read, so a multi-byte character split across
            // two buffers stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Copies the stream to the file, then closes the stream.
     */
    public static boolean write(InputStream in, String path) {
        OutputStream out = null;
        try {
            newParentDirs(path);
            out = new FileOutputStream(path);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The caller's stream is closed even when the file cannot be opened, so it cannot be
            // reused.
            close(in);
            close(out);
        }
    }

    public static boolean write(File src, String path) {
        try {
            // The stream opened here is handed over, and write closes it.
            return write(new FileInputStream(src), path);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Bytes held by a file, or by everything in a directory.
     */
    public static long getSize(File file) {
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += getSize(child);
        }
        return size;
    }

    /**
     * True for an existing local file; false for null and for URLs.
     */
    public static boolean isFile(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFile(Uri uri) {
        if (uri == null) return false;
        if ("file".equals(uri.getScheme())) return isFile(uri.getPath());
        // A content Uri counts only when FPath resolves it to an existing local file. Other
        // schemes give false.
        return "content".equals(uri.getScheme()) && isFile(FPath.get().getPath(uri));
    }

    /**
     * A readable size, e.g. 1.2MB.
     */
    public static String format(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double size = bytes;
        int unit = 0;
        // Stops at TB, so larger sizes stay in TB. Example: 1258291 bytes is 1228.8 KB, then 1.2
        // MB, shown as "1.2MB"; 1023 gives "1023B".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // DecimalFormat uses the default locale, so the decimal mark may be a comma.
        return new DecimalFormat("#.#").format(size) + units[unit];
    }

    /**
     * Whether external storage has at least mb megabytes free.
     */
    public static boolean checkDisk(int mb) {
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // The long factors keep the product from overflowing; in int, 2048 MB would already
            // wrap.
            return stat.getAvailableBytes() >= mb * 1024L * 1024L;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        // Flushed so that buffered output reaches the target before the caller closes it.
        out.flush();
    }

    /**
     * A failing close is only logged.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
