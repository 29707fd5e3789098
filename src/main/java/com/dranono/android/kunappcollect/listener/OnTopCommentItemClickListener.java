package com.dranono.android.kunappcollect.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Click on a comment shown inside another list row: the inner adapter, the clicked view, the
 * comment's position in the inner list and the position of the row that holds it.
 */
public interface OnTopCommentItemClickListener {
    void onItemClick(BaseQuickAdapter adapter, View view, int position, int topPosition);
}
