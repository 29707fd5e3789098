/*
 * Builds a RecyclerView whose only row is the project_detail_header view, since the adapter's data
 * list starts empty. Its scroll callbacks go to the base class, which calls updateFlexibleSpace on
 * each scroll. A starting offset from ARG_SCROLL_Y is applied once the list has been laid out.
 * Subclasses change only the layout manager, through createLayoutManager.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableRecyclerView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;

/**
 * Empty list page under the flexible header: only the header space, with the list background
 * following the scroll.
 */
public class FlexibleSpaceWithImageRecyclerViewFragment extends FlexibleSpaceWithImageBaseFragment<ObservableRecyclerView> {

    /**
     * Set in onCreateView; the deferred scroll runnable reads it after layout.
     */
    private ObservableRecyclerView mRecyclerView;

    public FlexibleSpaceWithImageRecyclerViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flexiblespacewithimagerecyclerview, container, false);
        mRecyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        // createLayoutManager is the hook here; the grid page returns a three-column grid.
        mRecyclerView.setLayoutManager(createLayoutManager());
        BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(android.R.id.text1, item);
            }
        };
        // With no data rows, this header is what gives the list height to scroll under the
        // flexible header.
        adapter.addHeaderView(inflater.inflate(R.layout.project_detail_header, mRecyclerView, false));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));
        mRecyclerView.setScrollViewCallbacks(this);

        Bundle args = getArguments();
        final int scrollY = args != null ? args.getInt(ARG_SCROLL_Y, 0) : 0;
        if (scrollY > 0) {
            // A scroll before the first layout has no rows to measure, so it waits for the global
            // layout. An offset of 0 skips it, since the list already starts at the top.
            ScrollUtils.addOnGlobalLayoutListener(mRecyclerView, new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.scrollVerticallyTo(scrollY);
                }
            });
        }
        // Places the background for the starting offset straight away, before any scroll callback
        // arrives.
        updateFlexibleSpace(scrollY, view);
        return view;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {
        int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        // With a 200px header image, scrollY 50 puts the background 150px down. Any scrollY of 200
        // or more gives 0, so the background never moves above the top.
        ViewHelper.setTranslationY(view.findViewById(R.id.list_background), Math.max(0, -scrollY + flexibleSpaceImageHeight));
    }
}
