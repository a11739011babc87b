package com.mivovel.ui.view.pickerview.adapter;

/**
 * Items shown by a WheelView, read by index each time the wheel draws.
 */
public interface WheelAdapter<T> {

    /**
     * May be 0. WheelView only calls getItem with indexes below this count.
     */
    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
