package com.mivovel.ui.view.pull;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.mivovel.ui.view.pull.base.PullListFragmentBase;

/**
 * Fragment for an {@link com.mivovel.ui.view.pull.base.PullBase} which has a
 * {@link android.widget.ListView ListView} as it's child.<br/>
 * <br/>
 * This functionality is very similar to
 * {@link android.app.ListFragment ListFragment}. By having a 'known' layout, we
 * can cut down on the setup required, and therefore provide a better user
 * experience.
 */
public class PullListFragment extends PullListFragmentBase<PullListView> {

    @Override
    protected PullListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Same as the expandable variant: a plain PullListView built from the activity, ignoring
        // the inflater and any saved state.
        return new PullListView(getActivity());
    }
}
