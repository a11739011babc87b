package com.ly.imagebase;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the picker (ImageSelectorActivity). On confirm the caller gets RESULT_OK with the whole
 * selection in the extra "select_result", and the config's path list holds the same selection
 * (updated in place); on cancel RESULT_CANCELED and no data.
 */
public class ImageSelector {
    /**
     * The code a fragment's pick answers with, whatever its config says; it is also the config's
     * default.
     */
    public static final int IMAGE_REQUEST_CODE = 1002;
    public static final String EXTRA_RESULT = "select_result";

    /**
     * The config of the pick in progress; the picker screen reads it, so the caller's list is the
     * one it fills.
     */
    static ImageConfig config;

    public static void open(Activity activity, ImageConfig imageConfig) {
        // Only one pick at a time: a second open replaces the config the picker screen reads.
        config = imageConfig;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), imageConfig.getRequestCode());
    }

    public static void open(Fragment fragment, ImageConfig imageConfig) {
        config = imageConfig;
        // A fragment's pick always uses IMAGE_REQUEST_CODE, and the config's code is ignored here.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ImageSelectorActivity.class), IMAGE_REQUEST_CODE);
    }

    /**
     * Merges the picked paths into the config's list (a single pick replaces it; a multiple pick
     * adds the new paths up to the most allowed) and returns the result data.
     */
    static Intent result(ImageConfig imageConfig, List<String> picked) {
        ArrayList<String> list = imageConfig.getPathList();
        if (!imageConfig.isMutiSelect()) {
            // A single pick clears first, so the list ends with at most one path.
            list.clear();
        }
        for (String path : picked) {
            // The size includes paths held before the pick, and picks past the limit are dropped
            // without notice.
            if (list.size() >= imageConfig.getMaxSize()) {
                break;
            }
            // Duplicates are skipped and don't count toward the limit.
            if (!list.contains(path)) {
                list.add(path);
            }
        }
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, list);
        return data;
    }
}
