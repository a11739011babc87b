package com.mivovel.common.interfaces;

import android.view.View;
import android.widget.AdapterView;

/**
 * Item click callback that also receives the bound data item for the position.
 */
public interface FOnItemListener<D> {

    /**
     * Listening AbsListView onItemClick Event
     *
     * @param dataBean data
     */
    void onItemClick(AdapterView<?> parent, View view, int position, long id, D dataBean);
}
