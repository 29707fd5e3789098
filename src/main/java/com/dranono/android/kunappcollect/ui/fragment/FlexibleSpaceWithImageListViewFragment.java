package com.dranono.android.kunappcollect.ui.fragment;

/**
 * The list page of the sample pager: the empty header-space list.
 */
public class FlexibleSpaceWithImageListViewFragment extends FlexibleSpaceWithImageRecyclerViewFragment {

    public FlexibleSpaceWithImageListViewFragment() {
    }
}
