package com.mivovel.common;

import com.google.gson.Gson;

/**
 * The one Gson the framework and the app share (Gson is thread-safe).
 */
public final class FGson {
    /**
     * Created once with default settings; every caller gets this same instance.
     */
    private static final Gson GSON = new Gson();

    private FGson() {
    }

    public static Gson get() {
        return GSON;
    }
}
