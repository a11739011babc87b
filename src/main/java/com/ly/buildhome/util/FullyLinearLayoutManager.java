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

    /** A ScrollView passes its height as a hint with UNSPECIFIED; read as no limit, every row is laid out. */
    @Override
    public int getHeight() {
        // In any other mode (EXACTLY, AT_MOST) the normal height applies, so outside a ScrollView
        // only the visible rows are laid out.
        return getHeightMode() == View.MeasureSpec.UNSPECIFIED ? 0 : super.getHeight();
    }
}
