/*
 * Implemented by an adapter to receive the from and to positions of each drag step.
 */
package com.dranono.android.kunappcollect.helper;

public interface OnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
