/*
 * Watches a RecyclerView's scrolling for a PullLoadMoreRecyclerView. Each onScrolled call finds
 * the first and last visible item positions for grid, linear or staggered layouts. It then turns
 * swipe-to-refresh off unless the list is at its top, and calls loadMore when the last item is
 * reached during a real scroll. The load-more flag set here lives on the owning view, so the next
 * load can only fire after that flag is cleared again.
 */
package com.dranono.android.kunappcollect.pullloadmorerecyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

public class RecyclerViewOnScroll extends RecyclerView.OnScrollListener {

    private PullLoadMoreRecyclerView mPullLoadMoreRecyclerView;

    public RecyclerViewOnScroll(PullLoadMoreRecyclerView pullLoadMoreRecyclerView){
        mPullLoadMoreRecyclerView = pullLoadMoreRecyclerView;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int totalItemCount = layoutManager.getItemCount();
        int lastVisibleItem = 0;
        int firstVisibleItem = 0;
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first. Both branches
        // fall back to the last partly visible position when no item is fully visible, such as a
        // last row taller than the screen.
        if (layoutManager instanceof GridLayoutManager){
            firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = ((GridLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItem == RecyclerView.NO_POSITION)
                lastVisibleItem = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }else if (layoutManager instanceof LinearLayoutManager){
            firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItem == RecyclerView.NO_POSITION)
                lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            // The array has one slot per span, so each column reports its own position. findMax
            // must read it before the same array is passed again to receive first positions, which
            // overwrite it.
            int lastItem[] = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
            ((StaggeredGridLayoutManager)layoutManager).findLastCompletelyVisibleItemPositions(lastItem);
            lastVisibleItem = findMax(lastItem);

            int[] firstItem = ((StaggeredGridLayoutManager)layoutManager).findFirstVisibleItemPositions(lastItem);
            firstVisibleItem = firstItem[0];
        }

        // A first fully visible position of 0, or NO_POSITION (-1) when no item fits fully, counts
        // as being at the top. For example, 3 disables the swipe, while 0 re-enables it only if
        // pull refresh is allowed.
        if (firstVisibleItem != 0 && firstVisibleItem != RecyclerView.NO_POSITION) {
            mPullLoadMoreRecyclerView.setSwipeRefreshEnable(false);
        } else {
            if (mPullLoadMoreRecyclerView.getPullRefreshEnable())
                mPullLoadMoreRecyclerView.setSwipeRefreshEnable(true);
        }
        // With 20 items this fires when position 19 is visible.
        if (mPullLoadMoreRecyclerView.getPushRefreshEnable() &&  // 是否启动上拉刷新
                !mPullLoadMoreRecyclerView.isRefresh() &&   // 如果当前不是刷新状态(两者不能同时执行)
                mPullLoadMoreRecyclerView.isHasMore() &&    // 如果没有更多数据就不执行
                lastVisibleItem == totalItemCount - 1 &&    // 当前的最后一个可见元素的位置 == 所有 item 数量 -1
                !mPullLoadMoreRecyclerView.isLoadMore() &&  // 如果当前的状态不是正在加载
                (dx > 0 || dy > 0)) {                       // 排除静止时的那次 onScrolled (初始化时会调用一次 onScrolled)
            // The flag is set before loadMore so that later onScrolled calls during the load fail
            // the isLoadMore test and start no second load.
            mPullLoadMoreRecyclerView.setIsLoadMore(true);
            mPullLoadMoreRecyclerView.loadMore();
        }
    }

    /**
     * 瀑布流取最大值
     */
    private int findMax(int[] lastPositions) {
        // Needs at least one span. For example, spans reporting [7, 9, -1] give 9, so a span with
        // no fully visible item (-1) only wins when every span reports -1.
        int max = lastPositions[0];
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }
}
