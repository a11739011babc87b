package com.ly.buildhome.componet.swipelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 横向侧滑：左滑露出右菜单，右滑露出左菜单；松手时拉过菜单一半即打开，否则收回。
 * 菜单打开时点内容区只收起菜单。
 */
public class SwipeHorizontalMenuLayout extends SwipeMenuLayout {

    /**
     * Minimum horizontal travel in pixels before a move counts as a drag; ViewConfiguration scales
     * it for the screen density.
     */
    private int touchSlop;
    private float downX, downY;
    /**
     * scrollX when the gesture started, or when the drag started. Drag offsets are applied
     * relative to it, so dragging an open menu starts from where it is.
     */
    private int downScrollX;
    /**
     * True from startDrag until UP or CANCEL; only a real drag snaps open or shut on release.
     */
    private boolean dragging;

    public SwipeHorizontalMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeHorizontalMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The content fills 0..width. The begin menu sits just left of x=0 and the end menu just right
     * of width, so a negative scrollX shows the begin menu and a positive one shows the end menu.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left, height = bottom - top;
        if (mContentView != null) {
            mContentView.layout(0, 0, width, mContentView.getMeasuredHeight());
        }
        if (mBeginMenu != null) {
            mBeginMenu.layout(-mBeginMenu.getMeasuredWidth(), 0, 0, height);
        }
        if (mEndMenu != null) {
            mEndMenu.layout(width, 0, width + mEndMenu.getMeasuredWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                dragging = false;
                // Take the gesture at DOWN only when a menu is open and the touch lands on the
                // content, so that tap closes the menu instead of clicking the content. Touches on
                // the open menu still reach its buttons.
                return isMenuOpen() && isInContent(ev.getX());
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Intercept only when horizontal travel passes the slop and beats vertical travel,
                // so vertical list scrolling passes through. For example dx=20, dy=30 is not
                // taken.
                if (swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag(ev);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downScrollX = getScrollX();
                // Returning true keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && swipeEnable && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    // Moving the finger left makes dx negative and scrollX larger, which shows the
                    // end menu. With the end menu 200 wide, a 260 px left drag from 0 is clamped
                    // to 200. A missing menu has width 0, so there is no scroll that way.
                    int x = (int) (downScrollX - (ev.getX() - downX));
                    scrollTo(Math.max(-getBeginMenuWidth(), Math.min(getEndMenuWidth(), x)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int x = getScrollX();
                    // Snap at half the menu width, using integer division. With a 200-wide end
                    // menu, release at 101 opens and release at 100 closes.
                    if (x > 0 && x > getEndMenuWidth() / 2) {
                        smoothOpenEndMenu();
                    } else if (x < 0 && -x > getBeginMenuWidth() / 2) {
                        smoothOpenBeginMenu();
                    } else {
                        smoothCloseMenu();
                    }
                } else if (isMenuOpen()) {
                    smoothCloseMenu();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Re-anchor downX and downScrollX here so the content does not jump by the slop distance.
     * Cancel any running animation so it does not fight the finger, and keep the parent from
     * stealing the rest of the gesture.
     */
    private void startDrag(MotionEvent ev) {
        dragging = true;
        stopSmoothScroll();
        downX = ev.getX();
        downScrollX = getScrollX();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Adds scrollX to turn a view x into content coordinates. With the end menu open (scrollX=200,
     * width 1080), x=100 maps to 300, which is content, and x=950 maps to 1150, which is the menu.
     */
    private boolean isInContent(float x) {
        float contentX = x + getScrollX();
        return contentX >= 0 && contentX <= getWidth();
    }
}
