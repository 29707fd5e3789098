package com.dranono.android.kunappcollect.ui.view.observableScrollView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView that reports its vertical scroll position and the touch down/up around a drag.
 */
public class ObservableRecyclerView extends RecyclerView implements Scrollable {

    private ObservableScrollViewCallbacks mCallbacks;
    private ViewGroup mTouchInterceptionViewGroup;
    private ScrollState mScrollState = ScrollState.STOP;
    private int mPrevScrollY;
    private boolean mFirstScroll;
    private boolean mDragging;
    private boolean mIntercepted;
    private MotionEvent mPrevMoveEvent;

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
        mCallbacks = listener;
    }

    @Override
    public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
        mTouchInterceptionViewGroup = viewGroup;
    }

    @Override
    public void scrollVerticallyTo(int y) {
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
        if (mCallbacks == null) {
            return;
        }
        int scrollY = getCurrentScrollY();
        mCallbacks.onScrollChanged(scrollY, mFirstScroll, mDragging);
        if (mFirstScroll) {
            mFirstScroll = false;
        }
        if (mPrevScrollY < scrollY) {
            mScrollState = ScrollState.UP;
        } else if (scrollY < mPrevScrollY) {
            mScrollState = ScrollState.DOWN;
        }
        mPrevScrollY = scrollY;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mFirstScroll = mDragging = true;
            mScrollState = ScrollState.STOP;
            mCallbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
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
                        mPrevMoveEvent = MotionEvent.obtainNoHistory(ev);
                    }
                    float diffY = ev.getY() - mPrevMoveEvent.getY();
                    mPrevMoveEvent = MotionEvent.obtainNoHistory(ev);
                    if (mTouchInterceptionViewGroup != null && getCurrentScrollY() - diffY <= 0
                            && handToInterceptionGroup(ev)) {
                        return false;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * At the top of the list a downward drag is offered to the interception group; if it takes the
     * gesture, it gets the rest of it starting with a down event.
     */
    private boolean handToInterceptionGroup(MotionEvent ev) {
        if (mIntercepted) {
            return true;
        }
        final ViewGroup parent = mTouchInterceptionViewGroup;
        float offsetX = 0;
        float offsetY = 0;
        for (View v = this; v != null && v != parent; v = (View) v.getParent()) {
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
            event.setAction(MotionEvent.ACTION_DOWN);
            post(new Runnable() {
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
