/*
 * Queries the Android MediaStore for images, videos or audio, groups the rows into MediaFolder
 * lists by parent directory, and makes thumbnails. get hands out one shared instance built on the
 * application's ContentResolver. scan asks getCursor for a cursor filtered by the MIME types FMime
 * lists for the category. It turns each usable row into an Image, Video or Audio, adds it to its
 * folder found through indexFolder, then drops empty folders. scanImagesAndVideos runs scan twice
 * and appends the video folders merged into one.
 */
package com.mivovel.io;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivovel.FUtil;
import com.mivovel.common.enums.MediaType;
import com.mivovel.data.FMime;
import com.mivovel.io.media.bean.Audio;
import com.mivovel.io.media.bean.Image;
import com.mivovel.io.media.bean.MediaFile;
import com.mivovel.io.media.bean.MediaFolder;
import com.mivovel.io.media.bean.Video;

import java.io.File;
import java.util.ArrayList;

/**
 * Scan sd card image video resources
 */
public class ScanSdData
{
    /**
     * Lazily created shared instance; mLook guards its creation.
     */
    private static ScanSdData mScanSdData;
    private static         Object                      mLook        = new Object();
    private                ContentResolver             mContentResolver;

    private ScanSdData()
    {
        mContentResolver = FUtil.get().app().getContentResolver();
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner one stops two threads that both passed the first test from building two instances.
     */
    public static ScanSdData get()
    {
        if (mScanSdData == null) {
            synchronized (mLook) {
                if (mScanSdData == null)
                    mScanSdData = new ScanSdData();
            }
        }
        return mScanSdData;
    }

    /**
     * Returns the first folder in the list that equals folder, or null for an empty list. scan
     * always adds an equal folder before calling this, so a match is found there.
     */
    private MediaFolder indexFolder(ArrayList<MediaFolder> images, MediaFolder folder)
    {
        MediaFolder result = null;
        for (MediaFolder mf : images) {
            result = mf;
            if (result.equals(folder)) {
                break;
            }
        }
        return result;
    }

    /**
     * Returns the image folders followed, when any video was found, by one extra custom folder
     * "/Video" holding the files of all video folders. Its size is the sum of theirs, so folders
     * of 10 MB and 5 MB give 15 MB.
     */
    public ArrayList<MediaFolder> scanImagesAndVideos()
    {
        ArrayList<MediaFolder> images = scan(MediaType.IMAGE);
        ArrayList<MediaFolder> videos = scan(MediaType.VIDEO);
        if (videos.size() > 0) {
            MediaFolder folder = new MediaFolder();
            folder.setFolder("/Video");
            folder.setCustom(true);
            folder.setMediaType(MediaType.VIDEO);
            ArrayList<MediaFile> videoFiles = new ArrayList<>();
            for (MediaFolder f : videos) {
                videoFiles.addAll(f.getDatas());
                folder.setSize(folder.getSize() + f.getSize());
                // Keeps the first non-null top path; later video folders don't overwrite it.
                if (folder.getTopPath() == null)
                    folder.setTopPath(f.getTopPath());
            }
            folder.setDatas(videoFiles);
            images.add(folder);
        }
        return images;
    }

    public ArrayList<MediaFolder> scanImages()
    {
        return scan(MediaType.IMAGE);
    }

    public ArrayList<MediaFolder> scanVideos()
    {
        return scan(MediaType.VIDEO);
    }

    public ArrayList<MediaFolder> scanAudios()
    {
        return scan(MediaType.AUDIO);
    }

    /**
     * Rows arrive ordered by date modified. A row is kept only if its file exists with nonzero
     * length and, for video and audio, its duration is positive.
     */
    @SuppressWarnings("all")
    public ArrayList<MediaFolder> scan(MediaType mediaType)
    {
        ArrayList<MediaFolder> scans = new ArrayList<>();
        FMime mime = FMime.get();
        Cursor cursor = getCursor(mediaType, mime);
        MediaFile media = null;
        while (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            File file = path == null ? null : new File(path);
            // Skips rows with a missing or blank path, or whose file is gone or empty, before any
            // folder is made for them.
            if (path == null || path.trim().equals("") || !file.exists() || file.length() <= 0) {
                continue;
            }
            // A lookup folder compared by MediaFolder equality. It is added, with the row's id and
            // its path as top path, only for the first file seen in that directory.
            MediaFolder folder = new MediaFolder();
            folder.setMediaType(mediaType);
            folder.setFolder(file.getParent());
            if (!scans.contains(folder)) {
                folder.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
                folder.setTopPath(path);
                scans.add(folder);
            }
            switch (mediaType) {
                case IMAGE:
                    media = new Image();
                    Image image = (Image) media;
                    // Only files with a "gif" suffix get the header check. The flag is true when
                    // the type's header equals the one read from the file, and any exception
                    // leaves it unset.
                    String gif = StringUtils.getSuffix(path);
                    if (gif != null && gif.equals("gif")) {
                        try {
                            FMime.Type type = mime.getType(gif, "image/");
                            image.setGif(type.getHeader() == mime.getFileHeader(file, type));
                        } catch (Exception e) {
                        }
                    }
                    break;
                case VIDEO:
                    media = new Video();
                    Video video = (Video) media;
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    // A nonpositive duration skips the row, but its folder was already added and
                    // may stay without files; the cleanup loop below removes folders that isEmpty
                    // reports.
                    if (duration > 0)
                        video.setDuration(duration);
                    else continue;
                    break;
                case AUDIO:
                    media = new Audio();
                    Audio audio = (Audio) media;
                    duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                    if (duration > 0)
                        audio.setDuration(duration);
                    else continue;
                    break;
            }
            // These column constants name columns common to all MediaStore media tables, so they
            // also read video and audio cursors.
            media.setName(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
            media.setPath(path);
            media.setSize(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
            media.setDate(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));
            media.setWidth(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.WIDTH)));
            media.setHeight(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT)));
            media.setId(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
            media.setMediaType(mediaType);

            // Swaps the lookup folder for the stored instance, so the size and file list
            // accumulate on the one kept in scans.
            folder = indexFolder(scans, folder);
            folder.setSize(folder.getSize() + media.getSize());
            // The size is counted even when the name is null, but such a file isn't listed.
            if (media.getName() != null) {
                folder.getDatas().add(media);
            }
        }
        cursor.close();

        // Stepping i back after a removal keeps the next folder from being skipped: removing index
        // 1 of [A, B, C] moves C to index 1, which is then checked.
        for (int i = 0; i < scans.size(); i++) {
            MediaFolder mf = scans.get(i);
            if (mf.isEmpty()) {
                scans.remove(i);
                i--;
            }
        }
        return scans;
    }

    /**
     * Queries the category's external content URI with one "mime_type= ?" clause per MIME string,
     * joined by " or ", and the strings as arguments. Three types give "mime_type= ? or mime_type=
     * ? or mime_type= ?". Rows are sorted by date modified.
     */
    private Cursor getCursor(MediaType resType, FMime mimeType)
    {
        String mineTypeStrs[] = null;
        Uri externalContentUri = null;
        String sortOrder = MediaStore.Images.ImageColumns.DATE_MODIFIED;
        switch (resType) {
            case IMAGE:
                externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                mineTypeStrs = mimeType.getMimes("image/");
                break;
            case VIDEO:
                externalContentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                mineTypeStrs = FMime.get().getMimes("video/");
                break;
            case AUDIO:
                externalContentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                mineTypeStrs = mimeType.getMimes("audio/");
                break;
        }
        StringBuffer selection = new StringBuffer();
        for (int i = 0; i < mineTypeStrs.length; i++) {
            selection.append("mime_type= ?");
            if (i != (mineTypeStrs.length - 1)) {
                selection.append(" or ");
            }
        }
        return mContentResolver.query(externalContentUri, null, selection.toString(), mineTypeStrs, sortOrder);
    }



    /**
     * 获取本地视频的缩略图
     */
    public Bitmap getVideoThumbnail(String videoPath)
    {
        // Returns null when no frame can be made. Otherwise extractThumbnail at the frame's own
        // size keeps its dimensions, and OPTIONS_RECYCLE_INPUT lets it recycle the first bitmap.
        Bitmap temp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        if (temp != null) {
            temp = ThumbnailUtils.extractThumbnail(temp, temp.getWidth(), temp.getHeight(), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return temp;
    }

    /**
     * 获取图片的缩略图
     */
    @SuppressWarnings("all")
    public Bitmap getImageThumbnail(int id)
    {
        // RGB_565 uses two bytes per pixel instead of four, with dithering off. The id is a
        // MediaStore image _ID, like the ids scan sets on media files.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(mContentResolver, id, MediaStore.Images.Thumbnails.MINI_KIND, options);
        return bitmap;
    }
}
