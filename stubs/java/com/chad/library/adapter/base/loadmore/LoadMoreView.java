// Stand-in for BaseRecyclerViewAdapterHelper 2.9.x: the load-more footer, one child view per state.
package com.chad.library.adapter.base.loadmore;

import com.chad.library.adapter.base.BaseViewHolder;

public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;
    private boolean mLoadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    /** Shows the child view of the current state and hides the others. */
    public void convert(BaseViewHolder holder) {
        int s = mLoadMoreStatus;
        holder.setGone(getLoadingViewId(), s == STATUS_LOADING);
        holder.setGone(getLoadFailViewId(), s == STATUS_FAIL);
        // The end view id is used even when it is 0, whereas the library skips the end view when
        // getLoadEndViewId returns 0.
        holder.setGone(getLoadEndViewId(), s == STATUS_END && !mLoadMoreEndGone);
    }

    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.mLoadMoreEndGone = loadMoreEndGone;
    }

    public final boolean isLoadEndMoreGone() {
        return mLoadMoreEndGone;
    }

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadFailViewId();

    protected abstract int getLoadEndViewId();
}
