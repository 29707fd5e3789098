/*
 * Base recycler adapter whose bind step hands off to each holder's setData, so subclasses supply
 * holders that fill themselves. setData receives no position, so a holder that needs its position
 * reads it itself, for example with getAdapterPosition.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseAdapter<T extends BaseAdapter.BaseViewHolder> extends RecyclerView.Adapter<T> {
    @Override
    public void onBindViewHolder(T holder, int position) {
        holder.setData();
    }

    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void setData();
    }

}
