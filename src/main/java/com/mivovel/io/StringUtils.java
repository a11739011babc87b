package com.mivovel.io;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers; none of them throws a checked exception.
 */
public final class StringUtils {

    /**
     * Indexed by DAY_OF_WEEK - 1; Calendar.SUNDAY is 1, so Sunday comes first.
     */
    private static final String[] WEEKS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private StringUtils() {
    }

    /**
     * Whether the regex is found anywhere in s.
     */
    public static boolean matcher(String s, String regex) {
        // The pattern is compiled on every call.
        return s != null && Pattern.compile(regex).matcher(s).find();
    }

    /**
     * Strips leading and trailing occurrences of chars.
     */
    public static String trim(String s, String chars) {
        // chars is stripped as one whole string, repeatedly, not as a set of characters. Example:
        // trim("abXab", "ab") gives "X".
        if (s == null || chars == null || chars.isEmpty()) return s;
        while (s.startsWith(chars)) s = s.substring(chars.length());
        while (s.endsWith(chars) && !s.isEmpty()) s = s.substring(0, s.length() - chars.length());
        return s;
    }

    /**
     * "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String formatTime(int seconds) {
        // Negative input shows as "00:00".
        if (seconds < 0) seconds = 0;
        // Example: 3725 gives 01:02:05 and 125 gives 02:05. Hours have no cap, so 100 hours gives
        // "100:00:00".
        int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * The weekday of the time, e.g. 星期一.
     */
    public static String getCurrentWeek(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Uses the default time zone.
        return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The extension without the dot, in lower case; null when there is none.
     */
    public static String getSuffix(String path) {
        if (path == null) return null;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Example: "a/B.JPG" gives "jpg" and "a/b." gives null. ".bashrc" gives "bashrc", unlike
        // getName.
        return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * The file name without its extension.
     */
    public static String getName(String path) {
        if (path == null) return null;
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot, like ".bashrc", whole.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * EXIF "d/1,m/1,s/100" to decimal degrees.
     */
    public static String convertImageCoord(String dms) {
        // Example: "30/1,15/1,3600/100" gives 30 + 15/60 + 36/3600 = 30.26. The hemisphere sign is
        // not applied here. Non-numeric parts throw NumberFormatException.
        String[] parts = dms.split(",");
        double result = 0;
        for (int i = 0; i < parts.length && i < 3; i++) {
            String[] fraction = parts[i].trim().split("/");
            double value = Double.parseDouble(fraction[0]);
            if (fraction.length > 1) value /= Double.parseDouble(fraction[1]);
            result += value / Math.pow(60, i);
        }
        return String.valueOf(result);
    }

    public static boolean isContainLetterAndNumber(String s) {
        // Needs at least one ASCII letter and at least one ASCII digit.
        return matcher(s, "[a-zA-Z]") && matcher(s, "[0-9]");
    }

    /**
     * An 11-digit mainland mobile number starting with 1.
     */
    public static boolean isPhoneNumber(String s) {
        // Must match the whole string, so "+86" prefixes or spaces fail.
        return s != null && s.matches("1\\d{10}");
    }
}
