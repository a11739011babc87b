/*
 * Creates an upper title row and a lower control row as empty horizontal LinearLayouts. Through
 * setParent, both rows are attached to a given FrameLayout.
 */
package com.mivovel.ui.view.widget.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class VideoController implements Controller {

    private LinearLayout mControllerUp;//标题布局
    private LinearLayout mControllerDown;//控制布局

    /**
     * Both rows are built once here and reused for every setParent call.
     */
    public VideoController(Context cxt) {
        mControllerUp = new LinearLayout(cxt);
        mControllerDown = new LinearLayout(cxt);
        mControllerUp.setOrientation(LinearLayout.HORIZONTAL);
        mControllerDown.setOrientation(LinearLayout.HORIZONTAL);
    }

    @Override
    public void setPlayIcon(Drawable playIcon) {

    }

    @Override
    public void onPlayClick(ImageView play) {

    }

    @Override
    public void setProgress(int progress) {

    }

    @Override
    public void onSeeking(int position) {

    }

    @Override
    public void setPercent(int percent) {

    }

    @Override
    public void setParent(FrameLayout parent) {
        // Only the upper row is checked, because both rows are always added together. Once
        // attached, later calls, even with a different parent, add nothing. Since addView gets no
        // layout params, the FrameLayout's defaults fill the parent, so the two rows overlap.
        if (mControllerUp.getParent() == null) {
            parent.addView(mControllerUp);
            parent.addView(mControllerDown);
        }
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void animation(Animation animIn, Animation animOut) {

    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public boolean isShowing() {
        return false;
    }
}
