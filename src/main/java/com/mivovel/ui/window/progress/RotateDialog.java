/*
 * Shows a spinner dialog with no message, playing a frame animation in an ImageView from an XML
 * layout. show puts the current AnimationDrawable into the image view and starts it. hide and
 * dismiss stop the animation, and a private flag mirrors the showing state.
 */
package com.mivovel.ui.window.progress;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivovel.R;
import com.mivovel.app.FWindow;

@SuppressWarnings("deprecation")
public final class RotateDialog extends FWindow {

    private boolean isShowing;
    private View mLayout;
    private ImageView mImageView;
    private AnimationDrawable mAnimationDrawable;

    public RotateDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.win_progress);
        mLayout = findViewById(R.id.layout);

        setCanceledOnTouchOutside(false);
        mImageView = (ImageView) findViewById(R.id.progress);
        // The layout's image drawable must be an AnimationDrawable, or the cast fails. This
        // assignment always runs, so a drawable passed in before creation is replaced; one passed
        // afterwards is used on the next show.
        mAnimationDrawable = (AnimationDrawable) mImageView.getDrawable();
    }

    public void setProgressDrawable(AnimationDrawable drawable) {
        mAnimationDrawable = drawable;
    }

    public View getRootView() {
        return mLayout;
    }

    public void dismiss() {
        isShowing = false;
        // The animation is stopped before the window goes away. Before onCreate the drawable
        // may still be null.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        super.dismiss();
    }

    public void hide() {
        isShowing = false;
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        super.hide();
    }

    @Override
    public void show() {
        isShowing = true;
        super.show();
        // The image view is assigned in onCreate, so creation must have happened by the end of
        // super.show.
        mImageView.setImageDrawable(mAnimationDrawable);
        mAnimationDrawable.start();
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
