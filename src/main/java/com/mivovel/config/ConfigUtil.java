/*
 * Throws a RuntimeException unless the app config has custom TTF switched on; call it before any
 * custom-TTF work.
 */
package com.mivovel.config;

import com.mivovel.FUtil;

public final class ConfigUtil {
    private ConfigUtil() {
    }

    public static void checkIsOpenedCustomTTF() {
        boolean isOpened = FUtil.get().getAppConfig().isUseCustomTTF();
        if (!isOpened) {
            throw new RuntimeException("In the Application in the getAppConfig method to turn on custom TTF.");
        }
    }
}
