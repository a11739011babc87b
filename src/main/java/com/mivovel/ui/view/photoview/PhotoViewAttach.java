package com.mivovel.ui.view.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Zoom helper behind PhotoView: the image is placed by a base matrix that follows the scale type,
 * and pinch, double tap and drag act on a second matrix on top of it. While the image is not
 * wider than the view, or is dragged past an edge, the parent (a pager) may take the gesture.
 */
public class PhotoViewAttach implements View.OnTouchListener {

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    /**
     * A pinch may shrink the image to half of MIN_SCALE. On finger up it springs back to 1.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2.5f;
    private static final float MAX_SCALE = 5f;

    /**
     * These record which side of the image sits on the view's edge. onScroll uses them to decide
     * when the parent may take the drag.
     */
    private static final int EDGE_NONE = 0;
    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_BOTH = 3;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    /**
     * Holds base then supp: supp is applied after the base placement, in view coordinates.
     */
    private final Matrix mDrawMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleDetector;

    private ImageView.ScaleType mScaleType = ImageView.ScaleType.FIT_CENTER;
    private OnViewTapListener mOnViewTapListener;
    private int mEdge = EDGE_BOTH;

    public PhotoViewAttach(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                float scale = getScale();
                // The limits are checked before scaling, so one step can overshoot. For example,
                // scale 4.8 with factor 1.1 gives 5.28. Scaling back past a limit is always
                // allowed.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE / 2 || factor > 1f)) {
                    mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplay();
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // While pinching, scroll events are ignored so the pinch focus alone moves the
                // image.
                if (mScaleDetector.isInProgress()) {
                    return false;
                }
                mSuppMatrix.postTranslate(-dx, -dy);
                checkAndDisplay();
                // Hands the gesture to the parent when the image can't move further that way.
                ViewParent parent = mImageView.getParent();
                // dx is the previous position minus the current one, so dx < 0 means the finger
                // moves right. On EDGE_LEFT nothing lies further left, and the parent may page.
                if (parent != null && (mEdge == EDGE_BOTH || (mEdge == EDGE_LEFT && dx < 0)
                        || (mEdge == EDGE_RIGHT && dx > 0))) {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mOnViewTapListener != null) {
                    mOnViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2.5 the image zooms to 2.5 around the tap point; from 2.5 up, a double tap
                // goes back to 1.
                if (getScale() < MID_SCALE) {
                    setScale(MID_SCALE, e.getX(), e.getY());
                } else {
                    reset();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                mImageView.performLongClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    public ImageView.ScaleType getScaleType() {
        return mScaleType;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // MATRIX is refused because the view itself must stay MATRIX. The same type is skipped so
        // the zoom is not reset for nothing.
        if (scaleType != null && scaleType != ImageView.ScaleType.MATRIX && scaleType != mScaleType) {
            mScaleType = scaleType;
            update();
        }
    }

    /**
     * Current zoom over the scale-type placement; 1 is unzoomed.
     */
    public float getScale() {
        // Reading scale as sqrt(scaleX² + skewY²) holds even if the matrix were rotated.
        // Unrotated, scaleX 2 gives 2.
        mSuppMatrix.getValues(mValues);
        return (float) Math.sqrt(mValues[Matrix.MSCALE_X] * mValues[Matrix.MSCALE_X]
                + mValues[Matrix.MSKEW_Y] * mValues[Matrix.MSKEW_Y]);
    }

    public void setScale(float scale, float focusX, float focusY) {
        // The target is clamped to 1..5 and turned into a factor on the current scale. Current
        // 1.25 with target 2.5 gives factor 2.
        float factor = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale)) / getScale();
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        checkAndDisplay();
    }

    /**
     * Back to scale 1 with the image placed by its scale type.
     */
    public void reset() {
        mSuppMatrix.reset();
        checkAndDisplay();
    }

    /**
     * Recomputes the placement after the drawable, the size or the scale type changed.
     */
    public void update() {
        // The base matrix must be rebuilt before reset, because reset displays base times supp.
        updateBaseMatrix();
        reset();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a drawable the touch is not consumed, so it passes to other handlers.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // The parent may not intercept from the first touch; onScroll hands the
                    // gesture back at an edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch that ended below scale 1 springs back.
                if (getScale() < MIN_SCALE) {
                    reset();
                }
                break;
        }
        // Both detectors see every event, and the touch is always consumed once a drawable exists.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private int viewWidth() {
        // Padding is excluded, so placement and edge checks use the content area.
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int viewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private void updateBaseMatrix() {
        mBaseMatrix.reset();
        Drawable d = mImageView.getDrawable();
        float vw = viewWidth();
        float vh = viewHeight();
        // With no drawable, or before layout gives a size, the base matrix stays identity.
        if (d == null || vw <= 0 || vh <= 0) {
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        // Drawables without an intrinsic size report -1. They are then placed as if they had the
        // view's size.
        if (dw <= 0 || dh <= 0) {
            dw = vw;
            dh = vh;
        }
        RectF src = new RectF(0, 0, dw, dh);
        RectF dst = new RectF(0, 0, vw, vh);
        switch (mScaleType) {
            case CENTER:
                // There is no scaling, so a larger image is cropped evenly. A 600 px wide image in
                // a 400 px view shifts by -100.
                mBaseMatrix.postTranslate((vw - dw) / 2f, (vh - dh) / 2f);
                break;
            case CENTER_CROP: {
                // The larger ratio makes both sides cover the view. A 200x200 image in 400x800
                // gets scale 4 and a shift of (-200, 0).
                float scale = Math.max(vw / dw, vh / dh);
                mBaseMatrix.postScale(scale, scale);
                mBaseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
                break;
            }
            case CENTER_INSIDE: {
                // Capped at 1, so a small image is never enlarged.
                float scale = Math.min(1f, Math.min(vw / dw, vh / dh));
                mBaseMatrix.postScale(scale, scale);
                mBaseMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
                break;
            }
            case FIT_XY:
                mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                break;
            case FIT_START:
                mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
                break;
            case FIT_END:
                mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
                break;
            // FIT_CENTER and any other type end up here.
            default:
                mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
                break;
        }
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred on it, a larger one may
     * not uncover the view's edge. Then shows the result.
     */
    private void checkAndDisplay() {
        Drawable d = mImageView.getDrawable();
        if (d != null) {
            mDrawMatrix.set(mBaseMatrix);
            mDrawMatrix.postConcat(mSuppMatrix);
            // Negative intrinsic sizes become 0. The empty rect then takes the view size, matching
            // the fallback in updateBaseMatrix.
            mRect.set(0, 0, Math.max(d.getIntrinsicWidth(), 0), Math.max(d.getIntrinsicHeight(), 0));
            if (mRect.isEmpty()) {
                mRect.set(0, 0, viewWidth(), viewHeight());
            }
            // mRect now holds the image's bounds on screen.
            mDrawMatrix.mapRect(mRect);
            float vw = viewWidth();
            float vh = viewHeight();
            float dx = 0;
            float dy = 0;
            // A shorter image is centred. For example, view 800 with rect height 600 and top 50
            // gives dy 50. A taller one only closes a gap at the top or bottom.
            if (mRect.height() <= vh) {
                dy = (vh - mRect.height()) / 2 - mRect.top;
            } else if (mRect.top > 0) {
                dy = -mRect.top;
            } else if (mRect.bottom < vh) {
                dy = vh - mRect.bottom;
            }
            // Same rule horizontally. It also records which edges the image touches, for handing
            // drags to the parent.
            if (mRect.width() <= vw) {
                dx = (vw - mRect.width()) / 2 - mRect.left;
                mEdge = EDGE_BOTH;
            } else if (mRect.left >= 0) {
                dx = -mRect.left;
                mEdge = EDGE_LEFT;
            } else if (mRect.right <= vw) {
                dx = vw - mRect.right;
                mEdge = EDGE_RIGHT;
            } else {
                mEdge = EDGE_NONE;
            }
            // The correction goes into supp, so the next gesture starts from the corrected
            // position.
            mSuppMatrix.postTranslate(dx, dy);
        }
        // Rebuilt after the correction; without a drawable, base times supp is still shown.
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mImageView.setImageMatrix(mDrawMatrix);
    }
}
