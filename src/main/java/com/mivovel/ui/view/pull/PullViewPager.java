package com.mivovel.ui.view.pull;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

import com.mivovel.ui.view.pull.base.PullBase;
import com.mivovel.ui.view.pull.base.SlideViewPager;

/**
 * Pull-to-refresh pager, pulled sideways: from the first page to the left, from the last page to
 * the right.
 */
public class PullViewPager extends PullBase<SlideViewPager> {

    public PullViewPager(Context context) {
        super(context);
    }

    public PullViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullViewPager(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullScrollOrientation() {
        return Orientation.HORIZONTAL;
    }

    @Override
    protected SlideViewPager createRefreshableView(Context context, AttributeSet attrs) {
        return new SlideViewPager(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        PagerAdapter adapter = mPullView.getAdapter();
        // A pager without an adapter or pages counts as being at both ends, so either pull can
        // start.
        return adapter == null || adapter.getCount() == 0 || mPullView.getCurrentItem() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        PagerAdapter adapter = mPullView.getAdapter();
        // The last page has index getCount() - 1; with 5 pages, that is item 4.
        return adapter == null || adapter.getCount() == 0 || mPullView.getCurrentItem() == adapter.getCount() - 1;
    }
}
