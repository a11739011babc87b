/*
 * Thin wrappers over android.util.Log that write each message at the matching level under one
 * fixed tag.
 */
package com.ly.buildhome.util;

import android.util.Log;

public class L {
    private static final String TAG = "gai_wo";

    /**
     * Calls toString on the argument, so a null message throws NullPointerException; the same
     * holds for every level below.
     */
    public static void v(Object message) {
        Log.v(TAG, message.toString());
    }

    public static void d(Object message) {
        Log.d(TAG, message.toString());
    }

    public static void i(Object message) {
        Log.i(TAG, message.toString());
    }

    public static void w(Object message) {
        Log.w(TAG, message.toString());
    }

    public static void e(Object message) {
        Log.e(TAG, message.toString());
    }
}
