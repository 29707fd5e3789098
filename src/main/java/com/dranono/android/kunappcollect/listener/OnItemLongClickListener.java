/*
 * Callback for a long press on a list row, given the pressed view and its position.
 */
package com.dranono.android.kunappcollect.listener;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view, int position);
}
