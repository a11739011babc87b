package com.ly.imagebase;

import android.content.Context;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * How the picker's host app loads an image into a view.
 */
public interface ImageLoader extends Serializable {
    /**
     * Serializable, so an implementation's fields must be serializable too, or serializing it
     * fails.
     */
    void displayImage(Context context, String path, ImageView imageView);
}
