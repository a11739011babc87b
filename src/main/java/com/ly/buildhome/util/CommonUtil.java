package com.ly.buildhome.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

public class CommonUtil {
    /**
     * A distance in metres as shown to the user: "850m" below a kilometre, else "1.3km"; "" when
     * it isn't a number.
     */
    public static String getDistanceDesc(String distance) {
        double metres;
        try {
            // A null input throws here too and is caught, so it also gives "".
            metres = Double.parseDouble(distance);
        } catch (Exception e) {
            return "";
        }
        if (metres < 1000) {
            // The cast truncates, so 999.9 shows as "999m"; negative values also land here.
            return (int) metres + "m";
        }
        // DecimalFormat rounds half-even by default, e.g. 1250 gives "1.2km".
        return new DecimalFormat("0.0").format(metres / 1000) + "km";
    }

    /**
     * An amount with two decimals, e.g. "1055.5" gives "1055.50".
     */
    public static String getDoubleFromString(String value) {
        try {
            return new DecimalFormat("0.00").format(Double.parseDouble(value));
        } catch (Exception e) {
            // An unparseable or null value comes back unchanged, so the result can be null.
            return value;
        }
    }

    /**
     * Measures a view not yet laid out, so getMeasuredWidth/Height give its natural size.
     */
    public static void measureWidthAndHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
    }

    public static void setDrawableLeft(Context context, TextView textView, int drawableRes) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's own
        // size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }
}
