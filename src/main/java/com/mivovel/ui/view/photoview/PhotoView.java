package com.mivovel.ui.view.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with pinch, double-tap and drag zoom. The scale type places the unzoomed image;
 * the view itself always draws through a matrix.
 */
public class PhotoView extends ImageView {

    private PhotoViewAttach mAttach;
    private ScaleType mPendingScaleType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls super directly, because the override below would only store the type while the
        // helper is null. The view must stay MATRIX; the helper keeps the placing scale type.
        super.setScaleType(ScaleType.MATRIX);
        mAttach = new PhotoViewAttach(this);
        // A scale type from XML arrives during the super constructor and waits here.
        // mPendingScaleType must keep no initializer, or that value would be overwritten after
        // super() returns.
        if (mPendingScaleType != null) {
            mAttach.setScaleType(mPendingScaleType);
        }
        // Places any drawable the super constructor already set.
        mAttach.update();
    }

    public void setOnViewTapListener(PhotoViewAttach.OnViewTapListener listener) {
        mAttach.setOnViewTapListener(listener);
    }

    /**
     * Back to scale 1.
     */
    public void reset() {
        mAttach.reset();
    }

    public float getScale() {
        return mAttach.getScale();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The super constructor applies an XML scale type before the helper exists.
        if (mAttach == null) {
            mPendingScaleType = scaleType;
        } else {
            mAttach.setScaleType(scaleType);
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Until the helper exists, the value the framework holds is returned.
        return mAttach == null ? super.getScaleType() : mAttach.getScaleType();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The super constructor can set an XML src before the helper exists. A new image also
        // drops any zoom.
        if (mAttach != null) {
            mAttach.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (mAttach != null) {
            mAttach.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (mAttach != null) {
            mAttach.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // Only a real size change recomputes the placement, and it also resets the zoom.
        if (changed && mAttach != null) {
            mAttach.update();
        }
        return changed;
    }
}
