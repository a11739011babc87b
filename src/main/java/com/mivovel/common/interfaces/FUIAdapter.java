package com.mivovel.common.interfaces;

import android.view.ViewGroup;

import com.mivovel.ui.adapter.ViewHolder;

/**
 * <H> extends ViewHolder
 * <D> data
 */

public interface FUIAdapter<H extends ViewHolder, D> {
    /**
     * Create ViewHolder
     *
     * @param parent   parent
     * @param viewType viewType
     * @param position position
     */
    H onMakeViewHolder(ViewGroup parent, int viewType, int position);

    /**
     * Bind data
     *
     * @param holder   holder
     * @param viewType viewType
     * @param item     item
     * @param position position
     */
    void onBindItemView(H holder, int viewType, D item, int position);
}
