package com.ly.buildhome.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ly.imagebase.ImageLoader;

/**
 * The image picker's loader, on Glide.
 */
public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Context context, String path, ImageView imageView) {
        // Glide.with(context) ties the load to that context's lifecycle, so it stops with the
        // screen.
        Glide.with(context).load(path).into(imageView);
    }
}
