package com.mivovel.ui.view.pull;

import android.os.Bundle;
import android.view.LayoutInflater;

import com.mivovel.ui.view.pull.base.PullListFragmentBase;

/**
 * Fragment for an {@link com.mivovel.ui.view.pull.base.PullBase} which has a
 * {@link android.widget.ExpandableListView ExpandableListView} as it's child.<br/>
 * <br/>
 * This functionality is very similar to
 * {@link android.app.ListFragment ListFragment}. By having a 'known' layout, we
 * can cut down on the setup required, and therefore provide a better user
 * experience.
 */
public class PullExpListFragment extends PullListFragmentBase<PullExpListView> {

    @Override
    protected PullExpListView onCreatePullToRefreshListView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Built in code with the hosting activity as context, so the inflater and saved state go
        // unused. getActivity() must be attached when this runs.
        return new PullExpListView(getActivity());
    }
}
