package com.ly.buildhome.componet.swipelayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView whose rows are SwipeMenuLayouts: touching a row closes the menu open in any other row.
 */
public class SwipeMenuRecyclerView extends RecyclerView {

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // On every DOWN, close open menus in the other attached rows. The touched row handles its
        // own menu. touched is null between rows, and then every open menu closes.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                SwipeMenuLayout layout = findSwipeLayout(child);
                if (child != touched && layout != null && layout.isMenuOpen()) {
                    layout.smoothCloseMenu();
                }
            }
        }
        // Closing menus does not consume the touch; RecyclerView still decides interception.
        return super.onInterceptTouchEvent(e);
    }

    /**
     * Depth-first search that returns the first SwipeMenuLayout, counting the view itself; returns
     * null if there is none.
     */
    private SwipeMenuLayout findSwipeLayout(View view) {
        if (view instanceof SwipeMenuLayout) {
            return (SwipeMenuLayout) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SwipeMenuLayout found = findSwipeLayout(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
