/*
 * Lists filter labels, showing each Article's title in a single text view. setDatas replaces the
 * held items, getItem reads them by position, and the listener set through setOnItemClickListener
 * receives the tapped position, view and holder.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.Article;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class IndexFilterLabelAdapter extends RecyclerView.Adapter<IndexFilterLabelAdapter.MyViewHolder> {

    private OnItemClickListener mClickListener;
    /**
     * Owned by the adapter: setDatas copies the caller's items into this list and does not keep
     * the caller's list.
     */
    private List<Article> mItems = new ArrayList<>();

    private LayoutInflater mInflater;

    public IndexFilterLabelAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<Article> items) {
        mItems.clear();
        // No notify call follows, so the list on screen changes only after the caller notifies the
        // adapter.
        mItems.addAll(items);
    }

    @Override
    public IndexFilterLabelAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = mInflater.inflate(R.layout.item_index_label, parent, false);
        final IndexFilterLabelAdapter.MyViewHolder holder = new IndexFilterLabelAdapter.MyViewHolder(itemView);
        // The click handler is attached once for each created holder, not again on each bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at click time, so the position follows later insertions or moves; it can be
                // RecyclerView.NO_POSITION while the item is being removed.
                int position = holder.getAdapterPosition();
                if (mClickListener != null) {
                    mClickListener.onItemClick(position, view, holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(IndexFilterLabelAdapter.MyViewHolder holder, int position) {
        Article article = mItems.get(position);
        holder.tvTitle.setText(article.getTitle());

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public Article getItem(int position) {
        return mItems.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mClickListener = l;
    }



    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public MyViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.labelText);
        }
    }

}
