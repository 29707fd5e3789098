/*
 * Implements Scrollable with a ScrollView, reporting getScrollY as the position and notifying a
 * ScrollObserver on each scroll change. Touch events reach the observer before the ScrollView
 * handles them.
 */
package com.dranono.android.kunappcollect.ui.view.observableScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position and the touch down/up around a drag.
 */
public class ObservableScrollView extends ScrollView implements Scrollable {

    private final ScrollObserver<ObservableScrollView> mObserver = new ScrollObserver<>(this);

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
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
        // An absolute position, unlike the relative scroll used by the list version.
        scrollTo(0, y);
    }

    @Override
    public int getCurrentScrollY() {
        return getScrollY();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Called after super so the observer reads the new scroll position.
        mObserver.onScrollChanged();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mObserver.onInterceptTouchEvent(ev);
        // The observer sees every intercept event, but only the ScrollView decides whether to
        // intercept.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the observer returns false, the && skips ScrollView's own handling and the event is
        // reported as not handled.
        return mObserver.onTouchEvent(ev) && super.onTouchEvent(ev);
    }
}
