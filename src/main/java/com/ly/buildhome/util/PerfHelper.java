package com.ly.buildhome.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ly.buildhome.applicaition.BuildHomeApplication;

/**
 * The app's key-value store (login token, chosen city, location, cached replies), kept in one
 * SharedPreferences file.
 */
public class PerfHelper {
    private static final String NAME = "build_home";

    private static SharedPreferences prefs() {
        // Fetched on every call, so the application's context must be set before the first use.
        return BuildHomeApplication.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or "" when the key was never set.
     */
    public static String getStringData(String key) {
        return prefs().getString(key, "");
    }

    /**
     * The stored flag, or false when the key was never set.
     */
    public static Boolean getBooleanData(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void setInfo(String key, String value) {
        // apply() writes to disk in the background; the new value can be read at once from this
        // process.
        prefs().edit().putString(key, value).apply();
    }

    public static void setInfo(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
