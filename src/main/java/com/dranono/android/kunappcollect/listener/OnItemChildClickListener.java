package com.dranono.android.kunappcollect.listener;

/**
 * Click on the player area of a list row, given the row's data position.
 */
public interface OnItemChildClickListener {
    void onItemChildClick(int position);
}
