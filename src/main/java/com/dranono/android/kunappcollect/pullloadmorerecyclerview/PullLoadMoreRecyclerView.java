/*
 * Builds its view tree in code: a vertical LinearLayout holding a SwipeRefreshLayout, which holds
 * a RecyclerView with a LinearLayoutManager. It passes itself to a RecyclerViewOnScroll on that
 * list. Refresh is gated by isRefresh: a pull sets the flag and calls onRefresh once, and further
 * pulls do nothing until the owner calls setRefreshCompleted. loadMore calls onLoadMore only when
 * a listener is set and hasMore is true.
 */
package com.dranono.android.kunappcollect.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A RecyclerView inside a SwipeRefreshLayout: pull down to refresh, scroll to the end to load more.
 */
public class PullLoadMoreRecyclerView extends LinearLayout {

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private PullLoadMoreListener mPullLoadMoreListener;
    private boolean pullRefreshEnable = true;
    private boolean pushRefreshEnable = true;
    private boolean isRefresh = false;
    private boolean isLoadMore = false;
    private boolean hasMore = true;

    public PullLoadMoreRecyclerView(Context context) {
        this(context, null);
    }

    public PullLoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mSwipeRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mSwipeRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mSwipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefresh is set even when no listener is attached, so refresh stays blocked
                // until setRefreshCompleted is called.
                if (!isRefresh) {
                    isRefresh = true;
                    if (mPullLoadMoreListener != null) {
                        mPullLoadMoreListener.onRefresh();
                    }
                }
            }
        });
        // The scroll listener receives this view, which gives it the public flags and loadMore.
        mRecyclerView.addOnScrollListener(new RecyclerViewOnScroll(this));
    }

    public void setSwipeRefreshEnable(boolean enable) {
        mSwipeRefreshLayout.setEnabled(enable);
    }

    public boolean getPullRefreshEnable() {
        return pullRefreshEnable;
    }

    public boolean getPushRefreshEnable() {
        return pushRefreshEnable;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public boolean isLoadMore() {
        return isLoadMore;
    }

    /**
     * isLoadMore is only stored here; nothing in this class resets it.
     */
    public void setIsLoadMore(boolean isLoadMore) {
        this.isLoadMore = isLoadMore;
    }

    public void loadMore() {
        if (mPullLoadMoreListener != null && hasMore) {
            mPullLoadMoreListener.onLoadMore();
        }
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mPullLoadMoreListener = listener;
    }

    /**
     * Both the flag and the spinner must be cleared; clearing only the spinner would leave every
     * later pull ignored.
     */
    public void setRefreshCompleted() {
        isRefresh = false;
        mSwipeRefreshLayout.setRefreshing(false);
    }
}
