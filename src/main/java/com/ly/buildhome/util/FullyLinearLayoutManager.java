package com.ly.buildhome.util;

import android.content.Context;
import android.view.View;
import android.support.v7.widget.LinearLayoutManager;

/**
 * For a RecyclerView inside a ScrollView. Auto-measure (on by default) lays out every item when the
 * parent measures without a height limit, so the list takes its full content height.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    public FullyLinearLayoutManager(Context context) {
        super(context);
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
