/*
 * Holds one static, mutable MEDIA_UPDATED flag, false at start.
 */
package com.mivovel.config;

public class SystemConfig {
    public static boolean MEDIA_UPDATED = false;

    private SystemConfig() {
    }
}
