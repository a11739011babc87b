package com.mivovel.ui.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.mivovel.ui.view.pull.base.PullAdapterViewBase;
import com.mivovel.ui.view.pull.interfaces.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh ExpandableListView. XML attributes given to this view also reach the inner ExpandableListView.
 */
public class PullExpListView extends PullAdapterViewBase<ExpandableListView> {

    public PullExpListView(Context context) {
        super(context);
    }

    public PullExpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullExpListView(Context context, Mode mode) {
        super(context, mode);
    }

    @Override
    public final Orientation getPullScrollOrientation() {
        // Final, so subclasses cannot make this list pull sideways.
        return Orientation.VERTICAL;
    }

    @Override
    protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        // The same attrs reach the inner list, so XML list attributes apply to it.
        return new InternalExpandableListView(context, attrs);
    }

    /**
     * Routes setEmptyView to the pull container, which shows the empty view over the list.
     */
    private class InternalExpandableListView extends ExpandableListView implements EmptyViewMethodAccessor {

        InternalExpandableListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Goes through the pull container, which places the empty view over the list.
            PullExpListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            // Calls the framework method directly. Calling setEmptyView here would loop back into
            // the container.
            super.setEmptyView(emptyView);
        }
    }
}
