package com.mivovel.ui.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.mivovel.ui.view.pull.base.PullAdapterViewBase;
import com.mivovel.ui.view.pull.interfaces.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh ListView. XML attributes given to this view also reach the inner ListView.
 */
public class PullListView extends PullAdapterViewBase<ListView> {

    public PullListView(Context context) {
        super(context);
    }

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullScrollOrientation() {
        return Orientation.VERTICAL;
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // The same attrs go to the inner list, so XML attributes given to this view also style the
        // list.
        return new InternalListView(context, attrs);
    }

    /**
     * Routes setEmptyView to the pull container, which shows the empty view over the list.
     */
    private class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // The empty view belongs to the pull container, so a call here is passed up to it.
            PullListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Reaches ListView's own empty-view handling, which setEmptyView above no longer does.
            super.setEmptyView(emptyView);
        }
    }
}
