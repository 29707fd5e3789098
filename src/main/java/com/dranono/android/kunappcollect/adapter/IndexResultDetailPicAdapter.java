/*
 * Shows a list of image addresses, each loaded into one picture row with Glide. setDatas copies
 * the given strings into the adapter's own list, replacing what was there before, but does not
 * notify, so the caller has to refresh the adapter afterwards. Each holder gets one click listener
 * when it is created; the listener passes the position at click time to the listener set by
 * setOnItemClickListener, which can use getItem to turn it back into an address.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class IndexResultDetailPicAdapter extends RecyclerView.Adapter<IndexResultDetailPicAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private List<String> mItems = new ArrayList<>();
    private OnItemClickListener mClickListener;


    public IndexResultDetailPicAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Copies the elements rather than keeping the list, so later changes to the caller's list do
     * not reach the adapter; a null list makes addAll throw a NullPointerException.
     */
    public void setDatas(List<String> list) {
        mItems.clear();
        mItems.addAll(list);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.item_index_article_pic, parent, false);
        final MyViewHolder holder = new MyViewHolder(v);
        // The listener is attached once per holder rather than on every bind; it still reports the
        // right item because the position is looked up when the click happens.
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
        String item = mItems.get(position);
        // The string is passed straight to Glide as what to load; the memory cache is skipped and
        // only the decoded resource is cached on disk.
        GlideApp
                .with(holder.pic.getContext())
                .load(item)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .into(holder.pic);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public String getItem(int position) {
        return mItems.get(position);
    }

    //设置点击条目的监听
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle, tvContent;
        public ImageView pic;

        public MyViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.imageView2);

        }
    }
}
