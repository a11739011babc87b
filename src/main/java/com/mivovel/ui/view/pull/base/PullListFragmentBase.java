package com.mivovel.ui.view.pull.base;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * ListFragment whose list is a pull-to-refresh view: the list ListFragment builds is swapped for
 * the subclass's pull view, whose inner list takes the list id so ListFragment drives it.
 */
public abstract class PullListFragmentBase<T extends PullBase<? extends AbsListView>> extends ListFragment {

    private T mPullListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ListFragment's own layout is kept and only its list view is replaced, at the same index
        // and with the same layout params, so the sibling views keep their order and place.
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        View list = layout.findViewById(android.R.id.list);
        ViewGroup parent = (ViewGroup) list.getParent();
        int index = parent.indexOfChild(list);
        parent.removeViewAt(index);
        mPullListView = onCreatePullToRefreshListView(inflater, savedInstanceState);
        // The inner list takes android.R.id.list so that ListFragment finds it and drives it as
        // its list.
        mPullListView.getPullView().setId(android.R.id.list);
        parent.addView(mPullListView, index, list.getLayoutParams());
        return layout;
    }

    /**
     * Null until onCreateView has run.
     */
    public final T getPullListView() {
        return mPullListView;
    }

    /**
     * Called inside onCreateView after the default list is removed; it must return a view that has
     * no parent yet.
     */
    protected abstract T onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState);
}
