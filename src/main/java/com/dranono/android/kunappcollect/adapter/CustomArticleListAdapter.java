/*
 * Lists CustomArticle titles in a RecyclerView, one item_custom_article row each, and reports a
 * row tap with its position, view and holder to an OnItemClickListener.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.CustomArticle;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class CustomArticleListAdapter extends RecyclerView.Adapter<CustomArticleListAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Created here and only refilled in place by setDatas, so it is never null.
     */
    private List<CustomArticle> mItems = new ArrayList<CustomArticle>();

    private OnItemClickListener mClickListener;

    public CustomArticleListAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_custom_article, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter position is looked up at tap time; NO_POSITION, for example while
                // the row is being removed, is skipped so the listener never gets -1.
                int position = viewHolder.getAdapterPosition();
                if (mClickListener != null && position != RecyclerView.NO_POSITION) {
                    mClickListener.onItemClick(position, v, viewHolder);
                }
            }
        });
        return viewHolder;
    }

    public void setDatas(List<CustomArticle> data) {
        // The input is copied before clear, so passing mItems itself does not empty it; no notify
        // is sent here, so the caller must call notifyDataSetChanged for the list to redraw.
        List<CustomArticle> copy = new ArrayList<CustomArticle>(data);
        this.mItems.clear();
        this.mItems.addAll(copy);
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        CustomArticle article = mItems.get(position);
        myViewHolder.articleTitle.setText(article.getArticleTitle());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * Looks up the title view once, so binding does not search the layout again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView articleTitle;

        public MyViewHolder(View itemView) {
            super(itemView);
            articleTitle = (TextView) itemView.findViewById(R.id.articleTitle);
        }
    }
}
