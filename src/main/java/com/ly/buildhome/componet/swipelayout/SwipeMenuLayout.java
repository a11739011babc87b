package com.ly.buildhome.componet.swipelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ly.buildhome.R;
import com.ly.buildhome.componet.swipelayout.listener.SwipeFractionListener;
import com.ly.buildhome.componet.swipelayout.listener.SwipeSwitchListener;

/**
 * 侧滑菜单行的基类：内容 smContentView，左侧（begin）菜单 smMenuViewLeft，右侧（end）菜单 smMenuViewRight。
 * scrollX 小于 0 露出左菜单，大于 0 露出右菜单；打开、关闭和滑动比例通知监听器。
 */
public abstract class SwipeMenuLayout extends FrameLayout {

    /**
     * Open and close animation length in milliseconds.
     */
    public static final int DEFAULT_SCROLLER_DURATION = 250;

    /**
     * Looked up by id in onFinishInflate; any of them may be null. A null menu counts as width 0,
     * so that side never opens.
     */
    protected View mContentView, mBeginMenu, mEndMenu;
    /**
     * Checked only before a drag starts; turning it off does not close a menu that is already
     * open.
     */
    protected boolean swipeEnable = true;
    private SwipeSwitchListener swipeSwitchListener;
    private SwipeFractionListener swipeFractionListener;
    private ValueAnimator animator;
    /** -1 左菜单打开，0 关闭，1 右菜单打开 */
    private int openState;

    public SwipeMenuLayout(Context context) {
        super(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById also searches nested descendants, so these ids need not be direct children.
        mContentView = findViewById(R.id.smContentView);
        mBeginMenu = findViewById(R.id.smMenuViewLeft);
        mEndMenu = findViewById(R.id.smMenuViewRight);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void setSwipeListener(SwipeSwitchListener swipeSwitchListener) {
        this.swipeSwitchListener = swipeSwitchListener;
    }

    public void setSwipeFractionListener(SwipeFractionListener swipeFractionListener) {
        this.swipeFractionListener = swipeFractionListener;
    }

    /**
     * Uses the measured width, so this is 0 before the first measure pass.
     */
    protected int getBeginMenuWidth() {
        return mBeginMenu == null ? 0 : mBeginMenu.getMeasuredWidth();
    }

    protected int getEndMenuWidth() {
        return mEndMenu == null ? 0 : mEndMenu.getMeasuredWidth();
    }

    public boolean isMenuOpen() {
        // Any non-zero scroll counts as open, including partway through a drag or an animation.
        return getScrollX() != 0;
    }

    public void smoothOpenBeginMenu() {
        smoothScrollTo(-getBeginMenuWidth(), DEFAULT_SCROLLER_DURATION);
    }

    public void smoothOpenEndMenu() {
        smoothScrollTo(getEndMenuWidth(), DEFAULT_SCROLLER_DURATION);
    }

    public void smoothCloseMenu() {
        smoothCloseMenu(DEFAULT_SCROLLER_DURATION);
    }

    public void smoothCloseMenu(int duration) {
        smoothScrollTo(0, duration);
    }

    protected void smoothScrollTo(int x, int duration) {
        // Cancel before the equality check so a running animation stops even when the layout is
        // already at the target.
        if (animator != null) {
            animator.cancel();
        }
        if (getScrollX() == x) {
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), x);
        // A negative duration is clamped to 0. Each frame goes through scrollTo, which fires
        // onScrollChanged and so the listeners.
        animator.setDuration(Math.max(0, duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    protected void stopSmoothScroll() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int begin = getBeginMenuWidth(), end = getEndMenuWidth();
        if (swipeFractionListener != null) {
            // Fractions are reported only while the old and new scroll are on the same side, so a
            // step that crosses zero reports neither side. For example, begin=300 and l=-150 gives
            // 0.5.
            if (l <= 0 && begin > 0 && oldl <= 0) {
                swipeFractionListener.beginMenuSwipeFraction(this, Math.min(1f, -l / (float) begin));
            }
            if (l >= 0 && end > 0 && oldl >= 0) {
                swipeFractionListener.endMenuSwipeFraction(this, Math.min(1f, l / (float) end));
            }
        }
        // State changes only at 0 or at a fully open position. A partial close from fully open
        // keeps the old state until scroll reaches 0. If one jump skips 0, the old menu's closed
        // callback fires before the new menu's opened callback.
        int state = openState;
        if (l == 0) {
            state = 0;
        } else if (end > 0 && l >= end) {
            state = 1;
        } else if (begin > 0 && l <= -begin) {
            state = -1;
        }
        if (state != openState) {
            int old = openState;
            openState = state;
            if (swipeSwitchListener != null) {
                if (old == -1) {
                    swipeSwitchListener.beginMenuClosed(this);
                } else if (old == 1) {
                    swipeSwitchListener.endMenuClosed(this);
                }
                if (state == -1) {
                    swipeSwitchListener.beginMenuOpened(this);
                } else if (state == 1) {
                    swipeSwitchListener.endMenuOpened(this);
                }
            }
        }
    }
}
