package com.dranono.android.kunappcollect.ui.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The grid page of the sample pager: the header-space list laid out in three columns.
 */
public class FlexibleSpaceWithImageGridViewFragment extends FlexibleSpaceWithImageRecyclerViewFragment {

    public FlexibleSpaceWithImageGridViewFragment() {
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(getActivity(), 3);
    }
}
