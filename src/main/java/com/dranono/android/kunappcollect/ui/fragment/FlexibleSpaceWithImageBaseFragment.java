package com.dranono.android.kunappcollect.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableScrollViewCallbacks;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollState;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.Scrollable;

/**
 * Base of the pages that scroll under a shared flexible header. The page's scrollable view has the
 * id R.id.scroll; the host passes the header offset in with setArguments / setScrollY and the page
 * moves its own decorations in updateFlexibleSpace. The first time the page becomes visible
 * onFragmentFirstVisible runs, and every visibility change goes to onFragmentVisibleChange.
 */
public abstract class FlexibleSpaceWithImageBaseFragment<S extends Scrollable> extends BaseFragment
        implements ObservableScrollViewCallbacks {

    public static final String ARG_SCROLL_Y = "ARG_SCROLL_Y";
    public static final String ARG_DATA_TYPE = "dataType";
    public static final String ARG_MEDIAS_TYPE = "getMediasType";

    /**
     * Adds the starting scroll offset to the arguments the fragment already has.
     */
    public void setArguments(int scrollY) {
        if (0 <= scrollY) {
            Bundle args = getArguments() != null ? getArguments() : new Bundle();
            args.putInt(ARG_SCROLL_Y, scrollY);
            setArguments(args);
        }
    }

    /**
     * Adds the starting scroll offset, the page position (read as "dataType" by the cloud lists)
     * and the media type (read as "getMediasType" by the media lists).
     */
    public void setArguments(int scrollY, int position, int mediasType) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        if (0 <= scrollY) {
            args.putInt(ARG_SCROLL_Y, scrollY);
        }
        args.putInt(ARG_DATA_TYPE, position);
        args.putInt(ARG_MEDIAS_TYPE, mediasType);
        setArguments(args);
    }

    /**
     * Scrolls this page's R.id.scroll view to scrollY. Pages whose rows need another mapping
     * override it; threshold is the header height the host works with.
     */
    public void setScrollY(int scrollY, int threshold) {
        View view = getView();
        if (view == null) {
            return;
        }
        View scrollView = view.findViewById(R.id.scroll);
        if (scrollView instanceof Scrollable) {
            ((Scrollable) scrollView).scrollVerticallyTo(scrollY);
        }
    }

    public void updateFlexibleSpace(int scrollY) {
        View view = getView();
        if (view != null) {
            updateFlexibleSpace(scrollY, view);
        }
    }

    protected abstract void updateFlexibleSpace(int scrollY, View view);

    protected void onFragmentFirstVisible() {
    }

    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        onFragmentFirstVisible();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        onFragmentVisibleChange(true);
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
        onFragmentVisibleChange(false);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        View view = getView();
        if (view == null) {
            return;
        }
        updateFlexibleSpace(scrollY, view);
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
    }
}
