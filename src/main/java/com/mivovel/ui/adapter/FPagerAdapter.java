/*
 * Holds a ViewPager's pages as an ArrayList and lets a subclass turn each item into a View through
 * createView; that View is added to the container and also used as the page key. Every list change
 * ends in notifyDataSetChanged, which loads mChildCount with getCount so that the following
 * getItemPosition calls return POSITION_NONE and the pager rebuilds the pages it holds.
 */
package com.mivovel.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FPagerAdapter<F> extends PagerAdapter {
    private ArrayList<F> mList;
    private int mChildCount = 0;

    public FPagerAdapter(ArrayList<F> list) {
        if (list == null) {
            mList = new ArrayList<>();
        } else {
            mList = list;
        }
        // onCreate runs before subclass field initializers, so an override must not rely on fields
        // they set.
        onCreate(mList);
    }

    public FPagerAdapter() {
        this(null);
    }

    protected void onCreate(ArrayList<F> list) {

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // With 3 items a notify sets the counter to 3, so the next three calls return
        // POSITION_NONE and later ones fall back to PagerAdapter's POSITION_UNCHANGED.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Only the cycling case wraps: with 3 items, position 3000002 becomes 2.
        if (getCount() == Integer.MAX_VALUE) {
            position = position % mList.size();
        }
        View view = createView(position, container, mList.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void notifyDataSetChanged() {
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    public abstract View createView(int position, ViewGroup parent, F data);

    /**
     * Replaces the list without notifying the pager.
     */
    public void setData(ArrayList<F> list) {
        this.mList = list;
    }

    public void notifyDataSetChanged(ArrayList<F> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void add(F data) {
        mList.add(data);
        notifyDataSetChanged();
    }

    public void add(int location, F data) {
        mList.add(location, data);
        notifyDataSetChanged();
    }

    public void add(ArrayList<F> list) {
        mList.addAll(list);
        notifyDataSetChanged();
    }

    public void add(F ... data) {
        if (data != null) {
            for (int i = 0; i < data.length; i++) {
                mList.add(data[i]);
            }
            notifyDataSetChanged();
        }
    }

    public void remove(F data) {
        mList.remove(data);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // An out-of-range index is printed and ignored, and the notify still runs.
        try {
            mList.remove(position);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    public boolean contains(F data) {
        return mList.contains(data);
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public F getItemData(int position) {
        return mList.get(position);
    }

    public ArrayList<F> getList() {
        return mList;
    }

}
