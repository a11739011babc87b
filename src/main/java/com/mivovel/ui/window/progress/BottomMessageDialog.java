/*
 * Shows a bottom-anchored dialog with an indeterminate ProgressBar and an HTML-rendered message,
 * using an XML layout stretched to the screen width. The message and the progress drawable can be
 * set before or after creation. Both are stored in fields and applied on show, and setMessage also
 * updates the text at once when the view exists. A private flag tracks the showing state: show
 * sets it, and hide and dismiss clear it.
 */
package com.mivovel.ui.window.progress;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.mivovel.R;
import com.mivovel.app.FContext;
import com.mivovel.app.FWindow;
import com.mivovel.ui.view.widget.FTextView;

public class BottomMessageDialog extends FWindow {

    private boolean isShowing;
    private Drawable mAnimationDrawable;
    private View mLayout;
    private FTextView mMessage;
    private String mMessageStr;
    private ProgressBar mProgressBar;

    public BottomMessageDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindow();
        setContentView(R.layout.win_msg_bm_progress);
        mLayout = findViewById(R.id.layout);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FContext.get().getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayout.setLayoutParams(params);
        setCanceledOnTouchOutside(false);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mMessage = (FTextView) findViewById(R.id.message);
        // A drawable passed to setProgressDrawable before creation is kept; otherwise the dark
        // loading circle becomes the default.
        if (mAnimationDrawable == null)
            mAnimationDrawable = getContext().getResources().getDrawable(R.drawable.load_circle_dark);
    }

    public void setProgressDrawable(AnimationDrawable drawable) {
        mAnimationDrawable = drawable;
    }

    public void setMessage(CharSequence message) {
        // Any CharSequence, such as a Spanned, is kept as its String form.
        mMessageStr = message == null ? null : message.toString();
        if (mMessage != null) {
            mMessage.setText(mMessageStr == null ?
                    mMessageStr : Html.fromHtml(mMessageStr));
        }
    }

    public View getRootView() {
        return mLayout;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        isShowing = false;
    }

    @Override
    public void hide() {
        super.hide();
        isShowing = false;
    }

    @Override
    public void show() {
        super.show();
        // mMessage and mProgressBar are assigned only in onCreate, so these lines need creation to
        // have happened by the end of super.show. A drawable set after creation takes effect here
        // on the next show.
        mMessage.setText(mMessageStr == null ? mMessageStr : Html.fromHtml(mMessageStr));
        isShowing = true;
        mProgressBar.setIndeterminateDrawable(mAnimationDrawable);
    }

    @Override
    public boolean isShowing() {
        return isShowing;
    }

    private void setWindow() {
        // The window takes the full screen width and content height, sits at the bottom, and uses
        // the faster bottom-side animation.
        setWindow(FContext.get().getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.Dialog_BottomSideFast);
    }
}
