/*
 * Shows the titles of a list of Article objects as text labels. setDatas replaces the contents by
 * copying and does not notify, so the caller refreshes the adapter itself. Each holder gets one
 * click listener at creation, which hands the position at click time to the listener set through
 * setOnItemClickListener; getItem maps that position back to the Article.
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

public class LabelAdapter extends RecyclerView.Adapter<LabelAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private List<Article> mItems = new ArrayList<>();
    private OnItemClickListener mClickListener;


    public LabelAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Clears the list before copying, so the new list replaces the old one instead of being added
     * after it.
     */
    public void setDatas(List<Article> list) {
        mItems.clear();
        mItems.addAll(list);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_label_text, parent, false);
        final MyViewHolder holder = new MyViewHolder(v);
        // The listener is set once in onCreateViewHolder, so recycled holders keep it; the
        // position is looked up when clicked rather than when bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mClickListener != null) {
                    mClickListener.onItemClick(position, v, holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Article item = mItems.get(position);
        // Only the title is shown; the rest of the Article is reached through getItem.
        holder.labelText.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * A position of -1, which getAdapterPosition gives for a holder that is no longer bound,
     * throws IndexOutOfBoundsException here.
     */
    public Article getItem(int position) {
        return mItems.get(position);
    }

    //设置点击条目的监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView labelText;

        public MyViewHolder(View itemView) {
            super(itemView);
            labelText = itemView.findViewById(R.id.labelText);

        }
    }
}
