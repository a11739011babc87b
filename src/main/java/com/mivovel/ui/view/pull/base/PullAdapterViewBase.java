package com.mivovel.ui.view.pull.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Base class for a PullToRefresh View which embeds an AdapterView subclass
 * (such as ListView). This adds handling for the {@link OnLastItemVisibleListener}.
 */
public abstract class PullAdapterViewBase<T extends AbsListView> extends PullBase<T> implements AbsListView.OnScrollListener {
    // 保存是否滑动到底部，传递给onScrollListener
    private boolean mLastItemVisible;
    // 当ListView滑动到底部时回调接口
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    // 传递给ListView的onScrollListener
    private AbsListView.OnScrollListener mOnScrollListener;
    // 是否一直显示刷新标签
    private boolean mShowIndicator;

    /**
     * Constructor
     *
     * @param context Context to create view with
     */
    public PullAdapterViewBase(Context context) {
        super(context);
        // The wrapper itself listens to the inner list. Callers register through
        // setOnScrollListener below, which forwards events. Setting a listener directly on
        // mPullView would replace this one and stop the last-item callback.
        mPullView.setOnScrollListener(this);
    }

    /**
     * Constructor that reads styled attributes.
     *
     * @param context - Context to create view with
     * @param attrs   - Attributes from the XML layout
     */
    public PullAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullView.setOnScrollListener(this);
    }

    /**
     * Constructor
     *
     * @param context Context to create view with
     * @param mode    The mode (pull types) to support in this view
     */
    public PullAdapterViewBase(Context context, Mode mode) {
        super(context, mode);
        mPullView.setOnScrollListener(this);
    }

    /**
     * @return true if over scroll for pull-to-refresh was disabled when the
     * styled attributes were handled.
     */
    public boolean getShowIndicator() {
        return mShowIndicator;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Set whether the Last Item is Visible. lastVisibleItemIndex is a
        // zero-based index, so we minus one totalItemCount to check
        if (mOnLastItemVisibleListener != null) {
            // Only updated while a last-item listener is set. For example, with 20 items, first
            // visible 15 and 4 visible, 19 >= 19, so the flag is true.
            mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
        }

        // Finally call OnScrollListener if we have one
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int state) {
        // Notify the listener once scrolling has stopped with the Last Item visible
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Fires on every change to idle while the flag holds, so the listener may be called
            // repeatedly while at the bottom.
            if (mOnLastItemVisibleListener != null && mLastItemVisible) {
                mOnLastItemVisibleListener.onLastItemVisible();
            }
        }

        // Finally call OnScrollListener if we have one
        if (mOnScrollListener != null) {
            mOnScrollListener.onScrollStateChanged(view, state);
        }
    }

    @Override
    protected void onPullToRefresh() {
        super.onPullToRefresh();
    }

    @Override
    protected void onReset() {
        super.onReset();
    }

    /**
     * Here we handle the attrs set on the View.
     *
     * @param a - TypedArray of styled attribtests from the XML
     */
    @Override
    protected void handleStyledAttributes(TypedArray a) {
        // Show the indicator only when over scroll is disabled
        mShowIndicator = !isPullToRefreshOverScrollEnabled();
    }

    @Override
    protected boolean isReadyForPullStart() {
        return isFirstItemVisible();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return isLastItemVisible();
    }

    /**
     * Sets the adapter of the inner list.
     */
    public void setAdapter(ListAdapter adapter) {
        ((AdapterView<ListAdapter>) mPullView).setAdapter(adapter);
    }

    /**
     * Sets the item click listener of the inner list.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mPullView.setOnItemClickListener(listener);
    }

    /**
     * Set the listener to see when the last item is being used.
     *
     * @param listener - Listener to use
     */
    public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        // Null removes the listener. mLastItemVisible then stops updating and keeps its last
        // value.
        mOnLastItemVisibleListener = listener;
    }

    /**
     * Set the OnScrollListener listener to see Scroll events.
     *
     * @param listener - OnScrollListener to use
     */
    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // Stores the caller's listener for forwarding only. This view stays registered on the
        // inner list.
        mOnScrollListener = listener;
    }

    private boolean isFirstItemVisible() {
        final Adapter adapter = mPullView.getAdapter();

        // No adapter or an empty one counts as ready at both ends.
        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {

            /**
             * This check should really just be:
             * mRefreshableView.getFirstVisiblePosition() == 0, but PtRListView
             * internally use a FooterView which messes the positions up. For
             * now we'll just add one to account for it and rely on the inner
             * condition which checks getTop().
             */
            if (mPullView.getFirstVisiblePosition() <= 1) {
                final View firstVisibleChild = mPullView.getChildAt(0);
                if (firstVisibleChild != null) {
                    return firstVisibleChild.getTop() >= mPullView.getTop();
                }
            }
        }

        return false;
    }

    private boolean isLastItemVisible() {
        final Adapter adapter = mPullView.getAdapter();

        if (null == adapter || adapter.isEmpty()) {
            return true;
        } else {
            final int lastItemPosition = mPullView.getCount() - 1;
            final int lastVisiblePosition = mPullView.getLastVisiblePosition();
            // This check should really just be: lastVisiblePosition ==
            // adapter.getCount() - 1, but PtRListView internally use a
            // FooterView which messes the positions up. For me we'll just
            // subtract one to account for it and rely on the inner condition
            // which checks getBottom().
            if (lastVisiblePosition >= lastItemPosition - 1) {
                // Converts an adapter position to a child index. For example, first visible 10 and
                // last visible 17 give child 7.
                final int childIndex = lastVisiblePosition - mPullView.getFirstVisiblePosition();
                final View lastVisibleChild = mPullView.getChildAt(childIndex);
                if (lastVisibleChild != null) {
                    return lastVisibleChild.getBottom() <= mPullView.getBottom();
                }
            }
        }

        return false;
    }
}
