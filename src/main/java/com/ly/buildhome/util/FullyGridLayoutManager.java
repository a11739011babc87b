package com.ly.buildhome.util;

import android.content.Context;
import android.view.View;
import android.support.v7.widget.GridLayoutManager;

/**
 * Grid counterpart of FullyLinearLayoutManager: takes the full content height inside a ScrollView.
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /** A ScrollView passes its height as a hint with UNSPECIFIED; read as no limit, every row is laid out. */
    @Override
    public int getHeight() {
        // Only the height is affected. Width still follows the parent, so each span keeps its
        // share of it.
        return getHeightMode() == View.MeasureSpec.UNSPECIFIED ? 0 : super.getHeight();
    }
}
