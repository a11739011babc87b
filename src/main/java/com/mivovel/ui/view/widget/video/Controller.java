/*
 * Contract for video playback controls: the play icon and its click handling, progress, seek
 * position, and buffering percentage. It also covers attaching to a parent FrameLayout, the title,
 * show and hide animations, and visibility.
 */
package com.mivovel.ui.view.widget.video;

import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

public interface Controller {
    public void setPlayIcon(Drawable playIcon);
    public void onPlayClick(ImageView play);
    public void setProgress(int progress);
    public void onSeeking(int position);
    public void setPercent(int percent);
    public void setParent(FrameLayout parent);
    public void setTitle(String title);
    public void animation(Animation animIn,Animation animOut);
    public void show();
    public void hide();
    public boolean isShowing();
}
