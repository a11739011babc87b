package com.ly.buildhome.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * For a RecyclerView inside a ScrollView. Auto-measure (on by default) lays out every item when the
 * parent measures without a height limit, so the list takes its full content height.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {
    public FullyLinearLayoutManager(Context context) {
        super(context);
    }
}
