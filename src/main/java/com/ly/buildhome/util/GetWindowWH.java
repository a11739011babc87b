package com.ly.buildhome.util;

import android.content.Context;

public class GetWindowWH {
    /**
     * Screen width in pixels.
     */
    public static int getWidth(Context context) {
        // Width in the current orientation; it changes when the screen rotates.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
