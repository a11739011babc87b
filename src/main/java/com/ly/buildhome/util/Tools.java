package com.ly.buildhome.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Tools {
    /**
     * Loads a URL or a local file path into the view; the placeholder shows while loading and for
     * an empty or failing path.
     */
    public static void loadImage(Context context, String path, int placeholder, ImageView imageView) {
        Glide.with(context)
                .load(path)
                .apply(new RequestOptions().placeholder(placeholder).error(placeholder))
                .into(imageView);
    }

    public static String getCurrentYear() {
        // Year of the device clock, in its time zone.
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static String getNextYear(String year) {
        // A non-numeric year throws NumberFormatException.
        return String.valueOf(Integer.parseInt(year) + 1);
    }

    public static String getPreYear(String year) {
        return String.valueOf(Integer.parseInt(year) - 1);
    }

    /**
     * The date one month earlier, in the same format, e.g. "2024-03-31" gives "2024-02-29".
     */
    public static String getPreMonth(SimpleDateFormat df, String date) {
        return addMonths(df, date, -1);
    }

    public static String getNextMonth(SimpleDateFormat df, String date) {
        return addMonths(df, date, 1);
    }

    /**
     * The month of the date as a label, e.g. "2024-03-15" gives "3月".
     */
    public static String getMonth(SimpleDateFormat df, String date) {
        Calendar calendar = parse(df, date);
        // Calendar months start at 0, hence the +1.
        return (calendar.get(Calendar.MONTH) + 1) + "月";
    }

    private static String addMonths(SimpleDateFormat df, String date, int months) {
        Calendar calendar = parse(df, date);
        // Calendar clamps to the last day of the target month, e.g. 31 Jan plus one month gives 28
        // or 29 Feb.
        calendar.add(Calendar.MONTH, months);
        return df.format(calendar.getTime());
    }

    private static Calendar parse(SimpleDateFormat df, String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(df.parse(date));
        } catch (ParseException e) {
            // An unparseable date falls back to now, so the result is relative to today instead of
            // failing.
            e.printStackTrace();
        }
        return calendar;
    }
}
