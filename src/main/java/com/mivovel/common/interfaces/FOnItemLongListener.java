package com.mivovel.common.interfaces;

import android.view.View;
import android.widget.AdapterView;

/**
 * Long click callback with data item; return true to consume the event.
 */
public interface FOnItemLongListener<D> {

    /**
     * Listening AbsListView onItemLongClick Event
     *
     * @param dataBean data
     */
    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id, D dataBean);
}
