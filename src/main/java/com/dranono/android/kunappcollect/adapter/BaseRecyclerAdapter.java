/*
 * Wraps a list for a RecyclerView: onCreateViewHolder inflates the layout the subclass gives for
 * each view type and wires the click handlers once per holder, and onBindViewHolder hands each
 * position and its item to the subclass's bindData. The listeners are read at click time, so they
 * can be set or replaced after the holders exist.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list: subclasses name the row layout per view type and bind one
 * item. Row clicks and long clicks go to the listeners; with isAddHeaderView(true) rows of view
 * type 0 are a header and get neither.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {
    protected List<T> mItems;
    protected Context mContext;
    protected LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private boolean mHasHeader;

    public BaseRecyclerAdapter(Context ctx, List<T> list) {
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null; a
        // non-null list is kept as given, so later changes to it show after a notify call.
        mItems = (list != null) ? list : new ArrayList<T>();
        mContext = ctx;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerViewHolder holder = new RecyclerViewHolder(
                mInflater.inflate(getItemLayoutId(viewType), parent, false));
        // Header rows return before any listener is attached, so they never react to taps; the
        // check runs only when a holder is created, so isAddHeaderView must be called before the
        // rows are built.
        if (mHasHeader && viewType == 0) {
            return holder;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at creation, so a
                // recycled holder reports the row it shows now; NO_POSITION, for example during a
                // pending layout, is ignored.
                int pos = holder.getLayoutPosition();
                if (mClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mClickListener.onItemClick(holder.itemView, pos);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int pos = holder.getLayoutPosition();
                if (mLongClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mLongClickListener.onItemLongClick(holder.itemView, pos);
                    return true;
                }
                // With no listener the long press is left unconsumed for the system to handle.
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        bindData(holder, position, mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public abstract int getItemLayoutId(int viewType);

    public abstract void bindData(RecyclerViewHolder holder, int position, T item);

    /** Whether the rows of view type 0 are a header (not clickable). */
    public void isAddHeaderView(boolean hasHeader) {
        mHasHeader = hasHeader;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mLongClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int pos);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View itemView, int pos);
    }
}
