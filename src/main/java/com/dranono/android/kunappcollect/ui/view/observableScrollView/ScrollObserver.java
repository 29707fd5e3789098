/*
 * Tracks the vertical scroll of one Scrollable view and reports it to
 * ObservableScrollViewCallbacks. The host view passes its intercept events, touch events and
 * scroll changes to the matching methods. A down event resets the drag flags and the state. Each
 * scroll change updates the direction kept in mScrollState, and the up or cancel reports that
 * direction. While an interception group is set, a downward drag at the top can be handed to that
 * group for the rest of the gesture.
 */
package com.dranono.android.kunappcollect.ui.view.observableScrollView;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The scroll and touch bookkeeping of a Scrollable view: ObservableScrollView and
 * ObservableRecyclerView hand it their scroll changes and touch events.
 */
final class ScrollObserver<V extends View & Scrollable> {

    private final V mView;
    private ObservableScrollViewCallbacks mCallbacks;
    private ViewGroup mTouchInterceptionViewGroup;
    private ScrollState mScrollState = ScrollState.STOP;
    private int mPrevScrollY;
    private boolean mFirstScroll;
    private boolean mDragging;
    private boolean mIntercepted;
    /**
     * Copy of the previous move event, so each move's vertical distance is measured from the move
     * before it.
     */
    private MotionEvent mPrevMoveEvent;

    ScrollObserver(V view) {
        mView = view;
    }

    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks = listener;
    }

    void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    void onScrollChanged() {
        if (mCallbacks == null) {
            return;
        }
        int scrollY = mView.getCurrentScrollY();
        mCallbacks.onScrollChanged(scrollY, mFirstScroll, mDragging);
        if (mFirstScroll) {
            mFirstScroll = false;
        }
        // A growing scrollY means UP: 100 then 140 gives UP, and 140 then 120 gives DOWN; an equal
        // value keeps the previous state.
        if (mPrevScrollY < scrollY) {
            mScrollState = ScrollState.UP;
        } else if (scrollY < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        }
        mPrevScrollY = scrollY;
    }

    void onInterceptTouchEvent(MotionEvent ev) {
        if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = mDragging = true;
            mScrollState = ScrollState.STOP;
            mCallbacks.onDownMotionEvent();
        }
    }

    /**
     * False when the gesture went to the interception group, so the view itself must not handle it.
     */
    boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mIntercepted = false;
                    mDragging = false;
                    mPrevMoveEvent = null;
                    mCallbacks.onUpOrCancelMotionEvent(mScrollState);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mPrevMoveEvent == null) {
                        // The first move of a gesture is compared with itself, so its diffY is 0.
                        mPrevMoveEvent = MotionEvent.obtainNoHistory(ev);
                    }
                    float diffY = ev.getY() - mPrevMoveEvent.getY();
                    mPrevMoveEvent = MotionEvent.obtainNoHistory(ev);
                    // The move is offered only when it would reach or pass the top. At scrollY 0,
                    // a 12 px downward move gives 0 - 12 <= 0 and is offered; at scrollY 30 it
                    // gives 18 and the view keeps the move.
                    if (mTouchInterceptionViewGroup != null && mView.getCurrentScrollY() - diffY <= 0
                            && handToInterceptionGroup(ev)) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    /**
     * At the top a downward drag is offered to the interception group; if it takes the gesture, it
     * gets the rest of it starting with a down event.
     */
    private boolean handToInterceptionGroup(MotionEvent ev) {
        // Once the group has taken the gesture, every later move returns true until up or cancel
        // clears mIntercepted.
        if (mIntercepted) {
            return true;
        }
        final ViewGroup parent = mTouchInterceptionViewGroup;
        float offsetX = 0;
        float offsetY = 0;
        // Adds each ancestor's position minus its scroll to map the event into the group's
        // coordinates. A view at top 50, inside a frame at top 20 below the group, gives offsetY
        // 70. The loop stops at a parent that is not a View, where the cast would fail.
        for (View v = mView; v != null && v != parent; v = (View) v.getParent()) {
            offsetX += v.getLeft() - v.getScrollX();
            offsetY += v.getTop() - v.getScrollY();
            if (!(v.getParent() instanceof View)) {
                break;
            }
        }
        final MotionEvent event = MotionEvent.obtainNoHistory(ev);
        event.offsetLocation(offsetX, offsetY);
        if (parent.onInterceptTouchEvent(event)) {
            mIntercepted = true;
            // The copy is turned into a down and posted, so the group starts a fresh gesture after
            // the current event returns.
            event.setAction(MotionEvent.ACTION_DOWN);
            mView.post(new Runnable() {
                @Override
                public void run() {
                    parent.dispatchTouchEvent(event);
                }
            });
            return true;
        }
        return false;
    }
}
