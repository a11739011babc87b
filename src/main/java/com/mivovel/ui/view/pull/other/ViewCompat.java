package com.mivovel.ui.view.pull.other;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Background setter that works on every API level (support-compat does the version check).
 */
public class ViewCompat {

    /**
     * Callers import only this class; the version check is left to support-compat.
     */
    public static void setBackground(View view, Drawable background) {
        android.support.v4.view.ViewCompat.setBackground(view, background);
    }
}
