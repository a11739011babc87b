/*
 * Combines the view, network and broadcast contracts into one screen-level contract. On top of
 * them it adds toast display, Handler-based posting and messaging, camera and gallery photo entry
 * points with optional cropping, and status bar control. It also declares orientation setting,
 * querying and change callbacks, plus shared constant codes and keys.
 */
package com.mivovel.common.interfaces;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.view.View;

import com.mivovel.ui.adapter.ViewHolder;
import com.mivovel.ui.window.toast.Toast;

/**
 * <V> extends View
 * <H> extends ViewHolder
 * <D> data
 */

public interface FUIEnhance<V extends View, H extends ViewHolder, D> extends FUIView<V, H, D>, FUINetwork, FUIBroadcast {

    Toast getToast();

    FUIEnhance getEnhance();

    void showToast(String content);

    void showToast(String content, int duration);

    void showToast(String content, int gravity, int duration);

    void showToast(String content, int gravity, Drawable iconDra, int duration);

    void showToast(String content, int gravity, @DrawableRes int iconResId, int duration);

    Handler getHandler();

    /**
     * Receives a message's fields as separate arguments, with the Message itself also passed in
     * for anything else it carries.
     */
    void onHandlerMessage(int handlerId, Bundle bundle, int arg1, int arg2, Object ext01, Message msg);

    void postRunnable(Runnable runnable);

    void postRunnable(Runnable runnable, long delayMillis);

    void sendMessage(Message message);

    void sendMessage(Message message, long delayMillis);

    void sendMessage(int handlerId);

    void sendMessage(int handlerId, long delayMillis);

    void removeMessage(int handlerId);

    /**
     * set selected photo path with UI
     */
    void onPictureSelected(String fileKey, String filePath);

    /**
     * Open Camera
     */
    void openCamera(String fileKey);

    /**
     * Open Gallery
     */
    void openGallery(String fileKey);

    /**
     * Open Camera And Crop
     */
    void openCameraWithCrop(int width, int height, String fileKey);

    /**
     * Open Gallery And Crop
     */
    void openGalleryWithCrop(int width, int height, String fileKey);

    /**
     * Crop Photo
     */
    void openPictureCrop(Uri uri, int width, int height, String centerTip, String fileKey);

    void useStatusPlaceholder();

    /**
     * Hide Title NavigationBar
     */
    void hideStateBar();

    /**
     * show Title NavigationBar
     */
    void showStateBar();

    /**
     * Orientation codes for setOrientation and getCurrentOrientation. The values are not
     * contiguous (-1, 0 to 4, 6 and 10), so compare against these names rather than testing a
     * numeric range.
     */
    int ORIENTATION_NONE = -1;
    int ORIENTATION_PORTRAIT = 0;
    int ORIENTATION_LANDSCAPE = 1;
    int ORIENTATION_SENSOR = 4;
    int ORIENTATION_SENSOR_LANDSCAPE = 6;
    int ORIENTATION_FULL_SENSOR = 10;
    int ORIENTATION_PORTRAIT_REVERSE = 2;
    int ORIENTATION_LANDSCAPE_REVERSE = 3;

    /**
     * Set direction
     *
     * @see android.content.pm.ActivityInfo
     * @see android.view.OrientationEventListener
     */
    void setOrientation(int orientation);

    int getCurrentOrientation();

    boolean isLandscape();

    /**
     * Direction change
     *
     * @param orientation orientation
     * @param landscape   landscape
     */
    void onOrientationChanged(int orientation, boolean landscape);

    /**
     * Interface constants, so every implementer shares these same two key strings.
     */
    String INTENT_DATA = "intent_data";
    String INTENT_BROADCAST_TAG = "broadcast_tag";
}
