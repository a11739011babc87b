package com.mivovel.ui.view.pickerview.listener;

/**
 * Called when a WheelView comes to rest on an item after the user scrolled it.
 */
public interface OnItemSelectedListener {
    /**
     * The index is already within 0..count-1. setCurrentItem never triggers this call.
     */
    void onItemSelected(int index);
}
