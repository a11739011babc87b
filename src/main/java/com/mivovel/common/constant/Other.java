/*
 * Holds a log separator string that begins and ends with a newline.
 */
package com.mivovel.common.constant;

public final class Other extends Constant {
    /**
     * Log separator
     */
    public static final String LOG_SEPARATOR = "\n<F>--------------------------------------------------------------------<F>\n";
}
