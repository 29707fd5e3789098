package com.dranono.android.kunappcollect.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Click on a child view of a reply shown under a comment.
 */
public interface OnReplyCommentChildItemClickListener {
    void onItemClick(BaseQuickAdapter adapter, View view, int position);
}
