package com.dranono.android.kunappcollect.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Click on a child view of an identification shown under a photo.
 */
public interface OnIdentChildItemClickListener {
    void onItemClick(BaseQuickAdapter adapter, View view, int position);
}
