package com.dranono.android.kunappcollect.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reports when a list reaches its last row (onBottom) or is back at its first row (onTop). The
 * page number passed along counts the bottom hits since the list last grew: it goes up by one
 * each time new rows arrive after a bottom hit. Subclasses that override onScrolled or
 * onScrollStateChanged must call super.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    private final LinearLayoutManager mLayoutManager;
    private int currentPage = 1;
    private int previousTotalItemCount = 0;
    private boolean waitingForMore = false;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        int totalItemCount = mLayoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            currentPage = 1;
            waitingForMore = false;
        }
        if (waitingForMore && totalItemCount > previousTotalItemCount) {
            waitingForMore = false;
            currentPage++;
        }
        previousTotalItemCount = totalItemCount;
        if (dy < 0 && mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            onTop(currentPage, view);
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int newState) {
        super.onScrollStateChanged(view, newState);
        if (newState != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        int totalItemCount = mLayoutManager.getItemCount();
        int lastVisible = mLayoutManager.findLastVisibleItemPosition();
        if (totalItemCount > 0 && lastVisible >= totalItemCount - 1) {
            waitingForMore = true;
            previousTotalItemCount = totalItemCount;
            onBottom(currentPage, view);
        } else if (mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
            onTop(currentPage, view);
        }
    }

    public abstract void onBottom(int currentPage, RecyclerView view);

    public abstract void onTop(int currentPage, RecyclerView view);
}
