package com.mivovel.ui.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.mivovel.ui.view.pull.base.PullAdapterViewBase;
import com.mivovel.ui.view.pull.interfaces.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh GridView. XML attributes given to this view also reach the inner GridView.
 */
public class PullGridView extends PullAdapterViewBase<GridView> {

    /**
     * Creates the grid itself through createRefreshableView, called from the base constructor.
     */
    public PullGridView(Context context) {
        super(context);
    }

    public PullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullGridView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullScrollOrientation() {
        return Orientation.VERTICAL;
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // The same attrs go to the inner grid, so XML attributes given to this view also style the
        // grid.
        return new InternalGridView(context, attrs);
    }

    /**
     * Routes setEmptyView to the pull container, which shows the empty view over the list.
     */
    private class InternalGridView extends GridView implements EmptyViewMethodAccessor {

        InternalGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // The empty view belongs to the pull container, so a call here is passed up to it.
            PullGridView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Reaches GridView's own empty-view handling, which setEmptyView above no longer does.
            super.setEmptyView(emptyView);
        }
    }
}
