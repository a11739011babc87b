/*
 * Keeps an item view with its view type and position, and wraps the view in a new FrameLayout that
 * FBaseAdapter uses as the actual row. Each public constructor ends in the View-based one, with
 * viewType 0 and position -1 when they are not given.
 */
package com.mivovel.ui.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class ViewHolder {
    private View mView;
    private View mRootView;
    /** the view type*/
    private int viewType;
    /** the position for this item */
    private int position;

    /**
     * Private, so a holder cannot be made without a view.
     */
    private ViewHolder() {

    }

    public ViewHolder(Context context, @LayoutRes int layoutId) {
        this(context, layoutId, 0);
    }

    public ViewHolder(View itemView) {
        this(itemView, 0);
    }

    public ViewHolder(Context context, @LayoutRes int layoutId, int viewType) {
        this(context, layoutId, viewType, -1);
    }

    public ViewHolder(View itemView, int viewType) {
        this(itemView, viewType, -1);
    }

    public ViewHolder(Context context, @LayoutRes int layoutId, int viewType, int position) {
        // Inflating with a null parent leaves the layout root's own layout params unapplied.
        this(LayoutInflater.from(context).inflate(layoutId, null), viewType, position);
    }

    public ViewHolder(View itemView, int viewType, int position) {
        this.mView = itemView;
        // insertView is overridable and runs from this constructor, so an override sees subclass
        // fields before their initializers run.
        this.mRootView = insertView(mView);
        this.viewType = viewType;
        this.position = position;
    }

    public int getItemPosition() {
        return position;
    }

    public View getView() {
        return mView;
    }

    /**
     * FBaseAdapter.getView returns this wrapper as the row and stores the holder in its tag.
     */
    View getRootView() {
        return mRootView;
    }

    public int getViewType() {
        return viewType;
    }

    /**
     * The wrapper gets match-parent list layout params and holds the item view as its only child;
     * getView still returns the item view itself.
     */
    protected View insertView(View view) {
        FrameLayout frameLayout = new FrameLayout(view.getContext());
        ViewGroup.LayoutParams lp;
        try {
            lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (ClassCastException e) {
            lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        frameLayout.setLayoutParams(lp);
        frameLayout.addView(view);
        return frameLayout;
    }
}
