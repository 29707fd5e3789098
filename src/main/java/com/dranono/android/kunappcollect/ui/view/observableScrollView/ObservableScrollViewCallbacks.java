package com.dranono.android.kunappcollect.ui.view.observableScrollView;

/**
 * Scroll events of an observable view.
 */
public interface ObservableScrollViewCallbacks {

    /**
     * @param scrollY     vertical scroll position in pixels
     * @param firstScroll true for the first move after a touch down
     * @param dragging    true while a finger is on the view
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
