package com.ly.buildhome.util;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

/**
 * Grid counterpart of FullyLinearLayoutManager: takes the full content height inside a ScrollView.
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * A ScrollView passes its own height as a hint in an UNSPECIFIED spec (API 23+); taken as the
     * list's height it would lay out only the items that fit, so the hint is ignored.
     */
    @Override
    public int getHeight() {
        return getHeightMode() == View.MeasureSpec.UNSPECIFIED ? 0 : super.getHeight();
    }
}
