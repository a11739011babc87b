package com.ly.imagebase;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.mivovel.app.FCptActivity;
import com.mivovel.common.enums.MediaType;
import com.mivovel.config.GalleryConfig;
import com.mivovel.ui.activity.GalleryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The picker screen, with no view of its own: it offers the camera or the gallery (or goes
 * straight to the gallery without showCamera), hands on to the framework's camera call or
 * GalleryActivity, and answers its caller through ImageSelector.result.
 */
public class ImageSelectorActivity extends FCptActivity {
    private static final int GALLERY_REQUEST = 0x7a1;
    private static final String MEDIA_SELECTED = "futil.intent.action.MEDIA_SELECTED";
    private static final String MEDIA_CANCELED = "futil.intent.action.MEDIA_CANCELED";

    private ImageConfig config;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // The config comes from the static ImageSelector.config; without it there is nothing to
        // pick for, so the screen ends as a cancel.
        config = ImageSelector.config;
        if (config == null) {
            cancel();
            return;
        }
        // In multi-select this is max minus the paths already held, e.g. max 9 with 9 paths gives
        // 0, so the screen closes with a toast.
        if (remaining() <= 0) {
            showToast("最多只能选择" + config.getMaxSize() + "张图片");
            cancel();
            return;
        }
        if (!config.isShowCamera()) {
            openGalleryScreen();
            return;
        }
        // Back or a touch outside cancels the dialog and so the screen; choosing an item dismisses
        // it without onCancel.
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            openCamera("image_selector");
                        } else {
                            openGalleryScreen();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel();
                    }
                })
                .show();
    }

    private int remaining() {
        return config.isMutiSelect() ? config.getMaxSize() - config.getPathList().size() : 1;
    }

    private void openGalleryScreen() {
        int remaining = remaining();
        GalleryConfig galleryConfig = new GalleryConfig();
        galleryConfig.setMediaType(MediaType.IMAGE);
        // One slot left means single mode; more means multi with that many as the cap, e.g. max 9
        // with 3 held allows 6.
        galleryConfig.setBrowseMode(remaining > 1 ? GalleryConfig.BrowseMode.SELECT_MULTI : GalleryConfig.BrowseMode.SELECT_SINGLE);
        galleryConfig.setMultipleSelectNumber(remaining);
        galleryConfig.setMustOriginal(true);
        // The gallery reports the pick by a framework broadcast, not by a result.
        openBroadcastReceiver();
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("intent_data", galleryConfig);
        startActivityForResult(intent, GALLERY_REQUEST);
    }

    @Override
    public void onBroadcastMessage(Context context, Intent intent, String filter) {
        super.onBroadcastMessage(context, intent, filter);
        // A broadcast arriving after deliver or cancel has already finished the screen is ignored,
        // so the first result stands.
        if (isFinishing()) {
            return;
        }
        if (MEDIA_SELECTED.equals(filter)) {
            ArrayList<String> paths = intent.getStringArrayListExtra("intent_data");
            // A missing extra delivers an empty list, never null.
            if (paths == null) {
                paths = new ArrayList<>();
            }
            deliver(paths);
        } else if (MEDIA_CANCELED.equals(filter)) {
            cancel();
        }
    }

    @Override
    public void onPictureSelected(String outPath, String tag) {
        // The camera gives a single path.
        deliver(Collections.singletonList(outPath));
    }

    /**
     * The camera's answer reaches onPictureSelected inside super; the gallery's pick arrives by
     * broadcast before the gallery closes. Anything else coming back is a cancel.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the gallery broadcast has already delivered, the screen is finishing and its
        // RESULT_OK is kept.
        if (!isFinishing()) {
            cancel();
        }
    }

    private void deliver(List<String> picked) {
        setResult(RESULT_OK, ImageSelector.result(config, picked));
        finish();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
