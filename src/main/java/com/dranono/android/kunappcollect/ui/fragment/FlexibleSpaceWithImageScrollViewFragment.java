/*
 * Works like the list page but uses an ObservableScrollView. Scroll callbacks go to the base
 * class, the ARG_SCROLL_Y offset is applied after the first layout, and list_background is kept
 * below the header space until the page is scrolled past it.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.nineoldandroids.view.ViewHelper;

/**
 * Empty scroll page under the flexible header: the header space and a blank body.
 */
public class FlexibleSpaceWithImageScrollViewFragment extends FlexibleSpaceWithImageBaseFragment<ObservableScrollView> {

    public FlexibleSpaceWithImageScrollViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flexiblespacewithimagescrollview, container, false);
        // Declared final so the deferred runnable can use it; this page keeps no field for the
        // view.
        final ObservableScrollView scrollView = (ObservableScrollView) view.findViewById(R.id.scroll);
        scrollView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));
        scrollView.setScrollViewCallbacks(this);

        Bundle args = getArguments();
        final int scrollY = args != null ? args.getInt(ARG_SCROLL_Y, 0) : 0;
        // Skipped at 0, because a new scroll view already starts at the top.
        if (scrollY > 0) {
            ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
                @Override
                public void run() {
                    // Runs after layout, when the content height is known and the offset can take
                    // effect.
                    scrollView.scrollTo(0, scrollY);
                }
            });
        }
        updateFlexibleSpace(scrollY, view);
        return view;
    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {
        int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        // The background sits flexible_space_image_height minus scrollY below the top, floored at
        // 0. For example, a 200px header and scrollY 80 give 120px.
        ViewHelper.setTranslationY(view.findViewById(R.id.list_background), Math.max(0, -scrollY + flexibleSpaceImageHeight));
    }
}
