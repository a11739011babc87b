/*
 * Process-wide singleton that gives access to the application's Resources and a shared
 * LayoutInflater. It also wraps common lookups for strings, dimensions, colors, drawables and
 * screen size. The constructor takes the application from FUtil, so get must not be called before
 * FUtil has been initialized, as FApplication.onCreate does. Both the instance and the inflater
 * are created lazily with double-checked locking on volatile fields.
 */
package com.mivovel.app;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivovel.FUtil;

public class FContext {

    private volatile LayoutInflater mInflater;

    private FApplication mContent;
    private Resources mResources;

    public View inflate(@LayoutRes int layoutId) {
        return inflate(layoutId, null);
    }

    public View inflate(@LayoutRes int layoutId, @Nullable ViewGroup parent) {
        // attachToRoot is true only when a parent is given, in which case the parent is returned;
        // without a parent the inflated root comes back detached.
        return getInflater().inflate(layoutId, parent, parent != null);
    }

    /**
     * Sizes come from the application's DisplayMetrics, in pixels.
     */
    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    public LayoutInflater getInflater() {
        if (mInflater == null) {
            // Locks on the instance; the volatile field lets threads that skip the lock see a
            // fully created inflater.
            synchronized (FContext.this) {
                if (mInflater == null) {
                    mInflater = LayoutInflater.from(mContent);
                }
            }
        }
        return mInflater;
    }

    public Resources getResources() {
        return mResources;
    }

    public String getString(@StringRes int id) {
        return getResources().getString(id);
    }

    public String getString(@StringRes int id, Object... formatArgs) {
        return getResources().getString(id, formatArgs);
    }

    public int getDimensionPixelSize(@DimenRes int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public int getColor(@ColorRes int id) {
        return getResources().getColor(id);
    }

    public Drawable getDrawable(@DrawableRes int id) {
        return getResources().getDrawable(id);
    }

    public DisplayMetrics getDisplayMetrics() {
        return getResources().getDisplayMetrics();
    }

    private FContext() {
        // Resources are captured once here and reused by every getter.
        mContent = FUtil.get().app();
        mResources = mContent.getResources();
    }

    private static final Object LOCK = new Object();

    /**
     * Volatile so that a thread reading outside the lock never sees a partly constructed instance.
     */
    private static volatile FContext FCONTEXT;

    public static FContext get() {
        if (FCONTEXT == null) {
            synchronized (LOCK) {
                if (FCONTEXT == null) {
                    FCONTEXT = new FContext();
                }
            }
        }

        return FCONTEXT;
    }
}
