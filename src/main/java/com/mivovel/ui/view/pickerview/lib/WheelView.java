package com.mivovel.ui.view.pickerview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.mivovel.ui.view.pickerview.adapter.WheelAdapter;
import com.mivovel.ui.view.pickerview.listener.OnItemSelectedListener;

/**
 * Vertical wheel of items: drag or fling it, and when it comes to rest on an item after a user
 * scroll the listener hears that item's index. setCurrentItem moves it silently. Cyclic by
 * default.
 */
public class WheelView extends View {

    /**
     * Seven rows are visible; the measured height is exactly seven row heights plus padding.
     */
    private static final int VISIBLE_ITEMS = 7;
    /**
     * Row height is the text size times 2.2. 16sp at density 2 gives 32 px text and 70 px rows.
     */
    private static final float LINE_SPACING = 2.2f;
    private static final int FRAME_MS = 16;
    private static final int SETTLE_MS = 200;

    private WheelAdapter mAdapter;
    private OnItemSelectedListener mOnItemSelectedListener;
    private boolean isCyclic = true;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mItemHeight;

    /** Scroll in pixels: item i is centred when mOffset == i * mItemHeight. */
    private int mOffset;
    private float mLastY;
    private boolean isUserScroll;
    private boolean isSettling;

    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;

    /**
     * The scroller runs through three states. While a fling or settle runs, each frame advances
     * it. When a fling ends, mStep starts a settle onto the nearest item. When the settle ends,
     * the wheel stops and the listener hears the item, only if the user moved the wheel.
     */
    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                // Clamping stops a non-cyclic wheel from being drawn past its first or last item.
                mOffset = clamp(mScroller.getCurrY());
                invalidate();
                postDelayed(this, FRAME_MS);
            } else if (!isSettling) {
                settle();
            } else {
                isSettling = false;
                mOffset = clamp(mOffset);
                invalidate();
                if (isUserScroll) {
                    // Cleared before the call, so a listener that calls setCurrentItem starts from
                    // a quiet state.
                    isUserScroll = false;
                    if (mOnItemSelectedListener != null) {
                        mOnItemSelectedListener.onItemSelected(getCurrentItem());
                    }
                }
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(0xFFA8A8A8);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mCenterPaint.setColor(0xFF2A2A2A);
        mLinePaint.setColor(0xFFD5D5D5);
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        setTextSize(16);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Cyclic bounds are half the int range so that adding a drag or settle distance
                // cannot overflow.
                int max = isCyclic ? Integer.MAX_VALUE / 2 : maxOffset();
                int min = isCyclic ? Integer.MIN_VALUE / 2 : 0;
                // The velocity is negated because a finger moving up, with negative velocity, must
                // raise the offset, as a drag up does.
                mScroller.fling(0, mOffset, 0, (int) -velocityY, 0, 0, min, max);
                // Marks the fling as not yet settled, so mStep settles it onto an item when it
                // stops.
                isSettling = false;
                post(mStep);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap on a row above or below the centre brings that row to the centre.
                int rows = Math.round((e.getY() - getHeight() / 2f) / mItemHeight);
                if (rows != 0) {
                    isUserScroll = true;
                    // The tap already targets an item, so mStep finishes the scroll without
                    // another settle.
                    isSettling = true;
                    int target = clamp(snap(mOffset) + rows * mItemHeight);
                    mScroller.startScroll(0, mOffset, 0, target - mOffset, SETTLE_MS);
                    post(mStep);
                    return true;
                }
                return false;
            }
        });
        // Off, so a finger held still before dragging is not taken as a long press. A long press
        // would keep onFling and onSingleTapUp from firing.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // Measured width depends on the widest label.
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        // Turning cyclic off pulls an out-of-range offset back onto the first or last item.
        mOffset = clamp(mOffset);
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Text size in sp.
     */
    public void setTextSize(float size) {
        // Keeps the same item centred when the row height changes. mItemHeight is 0 only during
        // the constructor's call.
        int current = mItemHeight > 0 ? getCurrentItem() : 0;
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        mTextPaint.setTextSize(px);
        mCenterPaint.setTextSize(px);
        // At least 1, since offsets are divided by it.
        mItemHeight = Math.max(1, (int) (px * LINE_SPACING));
        mOffset = current * mItemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * Moves the wheel to the item at once, without telling the listener.
     */
    public void setCurrentItem(int index) {
        stopScrolling();
        isUserScroll = false;
        // A non-cyclic wheel clamps the index to the item range.
        mOffset = clamp(index * mItemHeight);
        invalidate();
    }

    /**
     * Index of the item at the centre, 0 when the wheel is empty.
     */
    public int getCurrentItem() {
        int count = getCount();
        if (count == 0) {
            return 0;
        }
        // Rounds to the nearest row. In cyclic mode negative indexes wrap: with 12 items, -1 reads
        // as 11.
        int index = Math.round((float) mOffset / mItemHeight);
        if (isCyclic) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(count - 1, index));
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int maxOffset() {
        // This offset centres the last item; an empty wheel gives 0.
        return Math.max(0, getCount() - 1) * mItemHeight;
    }

    private int clamp(int offset) {
        return isCyclic ? offset : Math.max(0, Math.min(maxOffset(), offset));
    }

    /**
     * Rounds to a whole row: with 50 px rows, 130 snaps to 150.
     */
    private int snap(int offset) {
        return Math.round((float) offset / mItemHeight) * mItemHeight;
    }

    private void stopScrolling() {
        removeCallbacks(mStep);
        mScroller.forceFinished(true);
        isSettling = false;
    }

    private void settle() {
        isSettling = true;
        int target = clamp(snap(mOffset));
        mScroller.startScroll(0, mOffset, 0, target - mOffset, SETTLE_MS);
        post(mStep);
    }

    private String getLabel(int index) {
        Object item = mAdapter.getItem(index);
        return item == null ? "" : item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        for (int i = 0; i < getCount(); i++) {
            width = Math.max(width, (int) mCenterPaint.measureText(getLabel(i)) + getPaddingLeft() + getPaddingRight());
        }
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float center = getHeight() / 2f;
        float x = getWidth() / 2f;
        int count = getCount();
        if (count > 0) {
            // floor, not a cast, so negative cyclic offsets pick the row above. Offset -10 with 50
            // px rows gives base -1 and fraction 40.
            int base = (int) Math.floor((float) mOffset / mItemHeight);
            int fraction = mOffset - base * mItemHeight;
            // half is 4, so nine rows are drawn: one beyond each visible end covers rows partly
            // scrolled in.
            int half = VISIBLE_ITEMS / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = base + i;
                if (isCyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                float y = center + i * mItemHeight - fraction;
                // The row within half a row of the centre is drawn darker.
                Paint paint = Math.abs(y - center) < mItemHeight / 2f ? mCenterPaint : mTextPaint;
                // Shifting by the ascent and descent centres the text vertically on y.
                canvas.drawText(getLabel(index), x, y - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
        float top = center - mItemHeight / 2f;
        float bottom = center + mItemHeight / 2f;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getCount() == 0) {
            return false;
        }
        // The detector runs first, so a fling or tap starts its own scroll before ACTION_UP
        // decides whether to settle.
        boolean gesture = mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops any running animation, so the wheel stops under the finger.
                stopScrolling();
                mLastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int dy = (int) (mLastY - event.getY());
                if (dy != 0) {
                    isUserScroll = true;
                    // Only the whole pixels used are removed from mLastY. The fractional rest
                    // carries into the next move.
                    mLastY -= dy;
                    mOffset = clamp(mOffset + dy);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fling or a tap has already started its own scroll.
                if (!gesture || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    settle();
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A pending frame must not run once the view is detached.
        removeCallbacks(mStep);
    }
}
