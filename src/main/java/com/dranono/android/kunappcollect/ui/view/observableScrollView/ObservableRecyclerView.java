/*
 * Implements Scrollable by delegating to a ScrollObserver: each onScrolled notifies it, and both
 * touch methods pass events to it before the RecyclerView handles them. The scroll position is
 * what computeVerticalScrollOffset reports, a value computed from the layout manager rather than a
 * stored pixel offset.
 */
package com.dranono.android.kunappcollect.ui.view.observableScrollView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * RecyclerView that reports its vertical scroll position and the touch down/up around a drag.
 */
public class ObservableRecyclerView extends RecyclerView implements Scrollable {

    private final ScrollObserver<ObservableRecyclerView> mObserver = new ScrollObserver<>(this);

    public ObservableRecyclerView(Context context) {
        super(context);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mObserver.setScrollViewCallbacks(listener);
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mObserver.setTouchInterceptionViewGroup(viewGroup);
    }

    @Override
    public void scrollVerticallyTo(int y) {
        // At 0 or above, a linear manager jumps straight to the first item at offset 0 for an
        // exact top; otherwise it scrolls by the difference, so going from 300 to 500 scrolls by
        // 200.
        if (y <= 0 && getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(0, 0);
        } else {
            scrollBy(0, y - getCurrentScrollY());
        }
    }

    @Override
    public int getCurrentScrollY() {
        return computeVerticalScrollOffset();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        // Called after super so the observer reads the updated offset.
        mObserver.onScrollChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The observer sees every intercept event, but its result does not affect whether the list
        // intercepts.
        mObserver.onInterceptTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the observer returns false, the && skips RecyclerView's own handling and the event is
        // reported as not handled.
        return mObserver.onTouchEvent(ev) && super.onTouchEvent(ev);
    }
}
