/*
 * A vertical pull-to-refresh control whose content is a RecyclerView created with the same context
 * and attributes. The PullBase side asks isReadyForPullStart and isReadyForPullEnd whether a pull
 * may begin at either end, and each answer comes from the positions and edges of the first or last
 * attached child. A missing or empty adapter counts as ready at both ends.
 */
package com.mivovel.ui.view.pull;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.mivovel.ui.view.pull.base.PullBase;

/**
 * 类描述：以RecyclerView为内容的下拉刷新控件
 *
 */
public class PullRecyclerView extends PullBase<RecyclerView> {

    public PullRecyclerView(Context context) {
        super(context);
    }

    public PullRecyclerView(Context context, Mode mode) {
        super(context, mode);
    }

    public PullRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final Orientation getPullScrollOrientation() {
        return Orientation.VERTICAL;
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        final RecyclerView lv = new RecyclerView(context, attrs);
        return lv;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    private boolean isFirstItemVisible() {
        final RecyclerView.Adapter<?> adapter = getPullView().getAdapter();

        // With no adapter or zero items there is nothing to scroll, so a pull may start at once.
        if (null == adapter || 0 == adapter.getItemCount()) {
            return true;
        } else {
            // Ready only when the first item is shown and its top is not scrolled away
            if (getFirstVisiblePosition() == 0) {
                final View firstVisibleChild = mPullView.getChildAt(0);

                if (firstVisibleChild != null) {
                    // A first row that is partly scrolled off has a top above the list's top, so
                    // this yields false until it is fully back in view.
                    return firstVisibleChild.getTop() >= mPullView.getTop();
                }
            }
        }

        return false;
    }

    private int getFirstVisiblePosition() {
        View firstVisibleChild = mPullView.getChildAt(0);
        // With no attached child this yields -1, which never equals 0 or reaches the last index,
        // so both readiness checks then return false.
        int firstPosition = firstVisibleChild != null ? mPullView.getChildAdapterPosition(firstVisibleChild) : -1;
        return firstPosition;
    }

    private boolean isLastItemVisible() {
        final RecyclerView.Adapter<?> adapter = getPullView().getAdapter();

        if (null == adapter || 0 == adapter.getItemCount()) {
            return true;
        } else {
            final int lastItemPosition = getLastVisiblePosition();
            // Ready only when the last item is shown and its bottom is fully visible
            if (lastItemPosition >= mPullView.getAdapter().getItemCount() - 1) {
                final int lastVisibleChildIndex = mPullView.getChildCount() - 1;

                final View lastVisibleChild = mPullView.getChildAt(lastVisibleChildIndex);

                if (lastVisibleChild != null) {
                    // Ready only when the last row's bottom does not extend past the list's
                    // bottom, so a partly hidden last row gives false.
                    return lastVisibleChild.getBottom() <= mPullView.getBottom();
                }
            }
        }

        return false;
    }

    private int getLastVisiblePosition() {
        View lastVisibleChild = mPullView.getChildAt(mPullView.getChildCount() - 1);
        int lastPosition = lastVisibleChild != null ? mPullView.getChildAdapterPosition(lastVisibleChild) : -1;
        return lastPosition;
    }
}
