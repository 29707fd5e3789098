package com.dranono.android.kunappcollect.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row click callback of the app's own RecyclerView adapters (not BRVAH's listener of the same
 * name): the row position, the clicked row view and its holder.
 */
public interface OnItemClickListener {
    void onItemClick(int position, View v, RecyclerView.ViewHolder holder);
}
