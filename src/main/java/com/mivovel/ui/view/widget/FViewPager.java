/*
 * ViewPager whose swiping can be switched on and off.
 */
package com.mivovel.ui.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FViewPager extends ViewPager {
    /**
     * Starts false, so a new pager ignores swipes until setCanScroll(true) is called.
     */
    private boolean isCanScroll = false;

    public FViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FViewPager(Context context) {
        this(context,null);
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, returning false without calling super means the drag never reaches
        // ViewPager's paging logic.
        return isCanScroll ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting while disabled leaves touches to the child pages instead of capturing
        // them as swipes.
        return isCanScroll ? super.onInterceptTouchEvent(ev) : false;
    }
}
