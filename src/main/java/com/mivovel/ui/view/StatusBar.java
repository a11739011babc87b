package com.mivovel.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar colouring for a screen.
 */
public class StatusBar {

    /**
     * With on, the status bar is shown and tinted with the colour; with off it goes back to
     * transparent. Before Lollipop the bar can only be made translucent.
     */
    public static void setStatusBar(Activity activity, boolean on, int color) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The translucent flag would override the colour set below, so it is cleared first;
            // setStatusBarColor only takes effect while the window draws the system bar
            // backgrounds.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(on ? color : Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Only on touches the fullscreen flag. Off leaves it as it was, so the bar can stay
        // hidden.
        if (on) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
