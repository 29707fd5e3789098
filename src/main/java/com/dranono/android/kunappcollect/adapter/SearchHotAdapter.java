/*
 * Shows a list of hot search article titles and reports taps on them to one optional listener.
 * setDatas replaces the list contents in place but does not notify the RecyclerView, so the caller
 * must call a notify method afterwards.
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

public class SearchHotAdapter extends RecyclerView.Adapter<SearchHotAdapter.MyViewHolder>{
    /**
     * The adapter's own list, separate from the caller's; setDatas copies items into it.
     */
    private List<Article> mItems;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;

    public SearchHotAdapter(Context context) {
        mItems = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<Article> datas){
        mItems.clear();
        mItems.addAll(datas);
    }

    @Override
    public SearchHotAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_search_hot, parent,false);
        final MyViewHolder holder = new MyViewHolder(view);
        // Attached once per created holder rather than on every bind. The position is read at tap
        // time, so it can be RecyclerView.NO_POSITION (-1) while an update is pending, and the
        // listener then receives that value.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mClickListener != null){
                    mClickListener.onItemClick(pos, v,holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SearchHotAdapter.MyViewHolder holder, int position) {
        Article article = mItems.get(position);
        holder.SearchHotText.setText(article.getTitle());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Maps a position back to its Article; a position outside the list throws.
     */
    public Article getItem(int position){
        return mItems.get(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView SearchHotText;
        public MyViewHolder(View itemView) {
            super(itemView);
            SearchHotText = itemView.findViewById(R.id.SearchHotText);
        }
    }

    /**
     * Can be set or replaced at any time, because the tap handler reads the field on each tap;
     * null turns reporting off.
     */
    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mClickListener = mListener;
    }
}
