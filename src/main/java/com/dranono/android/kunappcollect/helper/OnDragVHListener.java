/*
 * Lets a view holder react when a drag starts and when it ends.
 */
package com.dranono.android.kunappcollect.helper;

public interface OnDragVHListener {
    void onItemSelected();

    void onItemFinish();
}
