// Stand-in for the missing part of the Xiaomi metoknlp SDK (com.xiaomi.metoknlp.util): the device's Android version.
package com.xiaomi.metoknlp.util;

import android.os.Build;

public class DeviceUtils {
    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }
}
