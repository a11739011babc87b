package com.ly.buildhome.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager adapter over a fixed fragment list; tab titles by index: 0 出租, 1 出售.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"出租", "出售"};
    /**
     * Used as given; list order is page order.
     */
    private List<Fragment> fragmentList;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages past the two titles get a null title rather than an index error.
        return position < TITLES.length ? TITLES[position] : null;
    }
}
