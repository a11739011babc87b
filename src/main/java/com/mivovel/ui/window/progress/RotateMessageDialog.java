/*
 * Shows a spinner dialog that plays a frame animation next to an HTML-rendered message, using an
 * XML layout. The message and the AnimationDrawable are stored in fields and applied on show.
 * setMessage also updates the text at once when the view exists. hide and dismiss stop the
 * animation, and a private flag tracks the showing state.
 */
package com.mivovel.ui.window.progress;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;

import com.mivovel.R;
import com.mivovel.app.FWindow;
import com.mivovel.ui.view.widget.FTextView;

@SuppressWarnings("deprecation")
public class RotateMessageDialog extends FWindow {

    private boolean isShowing;
    private AnimationDrawable mAnimationDrawable;
    private View mLayout;
    private FTextView mMessage;
    private String mMessageStr;
    private ImageView mImageView;

    public RotateMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.win_msg_progress);
        mLayout = findViewById(R.id.layout);
        setCanceledOnTouchOutside(false);
        mImageView = (ImageView) findViewById(R.id.progress);
        mMessage = (FTextView) findViewById(R.id.message);
        // A drawable set before creation is kept. Otherwise the layout's image drawable is used,
        // and it must be an AnimationDrawable or the cast fails.
        if (mAnimationDrawable == null) {
            mAnimationDrawable = (AnimationDrawable) mImageView.getDrawable();
        }
    }

    public void setProgressDrawable(AnimationDrawable drawable) {
        mAnimationDrawable = drawable;
    }

    public void setMessage(CharSequence message) {
        // The message is kept as a String and rendered as HTML.
        mMessageStr = message == null ? null : message.toString();
        if (mMessage != null) {
            mMessage.setText(mMessageStr == null ?
                    mMessageStr : Html.fromHtml(mMessageStr));
        }
    }

    public View getRootView() {
        return mLayout;
    }

    public void dismiss() {
        // The animation is stopped before the window closes, when a drawable is set.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        super.dismiss();
        isShowing = false;
    }

    public void hide() {
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
        }
        super.hide();
        isShowing = false;
    }

    @Override
    public void show() {
        super.show();
        // mMessage and mImageView are assigned only in onCreate, so these lines need creation to
        // have happened by the end of super.show. A drawable set after creation is installed and
        // started here.
        mMessage.setText(mMessageStr == null ? mMessageStr : Html.fromHtml(mMessageStr));
        isShowing = true;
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
