/*
 * Backs a RecyclerView of identification entries, each row showing the identifier's name, content,
 * date and avatar. Items live in an adapter-owned list that setDatas refills. Row click and
 * long-click are wired once per view holder, resolve the holder's adapter position when tapped,
 * and go to the registered listener if there is one.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.IdentifyArticle;
import com.dranono.android.kunappcollect.utils.RegexUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NormalDetailIdentifyAdapter extends RecyclerView.Adapter<NormalDetailIdentifyAdapter.MyViewHolder>{
    private List<IdentifyArticle> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;

    public NormalDetailIdentifyAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Copies the given list's items into the owned list and posts no change notification.
     */
    public void setDatas(List<IdentifyArticle> datas) {
        mItems.clear();
        mItems.addAll(datas);
    }
    /**
     * Posts a single removal so only that row animates out; an index outside the list throws.
     */
    public void removeData(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView  = mInflater.inflate(R.layout.item_detail_identify, parent, false);
        final MyViewHolder holder = new MyViewHolder(itemView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so it follows later list changes; it can be
                // NO_POSITION (-1) for a holder that is being removed.
                int position = holder.getAdapterPosition();
                if (mClickListener != null) {
                    mClickListener.onItemClick(position, v, holder);
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (mLongClickListener != null) {
                    mLongClickListener.onItemLongClick(v, position);
                }
                // Consumes the long press so no click follows it.
                return true;
            }
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        IdentifyArticle comment_ = mItems.get(position);


        String UserName = comment_.getIdentUserName();
        // A name that passes the mobile check has each digit with three digits on both sides
        // replaced by an asterisk: an 11-digit number keeps its first three and last three digits,
        // with five asterisks between.
        if(RegexUtils.checkMobile(UserName)){
            UserName =UserName.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
        }
        holder.name2.setText(UserName);
        holder.com_cont.setText(comment_.getIdentContent());
        holder.ttime.setText(comment_.getIdentDate());

        // Avatars skip Glide's memory cache and load at low priority, relying on the disk cache of
        // the transformed resource; fitCenter scales the image to fit inside the view without
        // cropping.
        GlideApp.with(holder.avater.getContext()).load(comment_.getIdentHeadImg())
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .priority(Priority.LOW)
                .into(holder.avater);

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }



    /**
     * Throws for an index outside the list.
     */
    public IdentifyArticle getItem(int position) {
        return mItems.get(position);
    }

    public void setOnItemClickListener(NormalDetailIdentifyAdapter.OnItemClickListener onItemClickListener) {
        this.mClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(NormalDetailIdentifyAdapter.OnItemLongClickListener onItemLongClickListener) {
        this.mLongClickListener = onItemLongClickListener;
    }

    public static interface OnItemClickListener {
        public void onItemClick(int position, View view, RecyclerView.ViewHolder viewHolder);
    }

    public static interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    /**
     * Looks up the four bound child views once, so binding makes no findViewById calls.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name2 ;
        private TextView  com_cont;
        private TextView ttime;
        private CircleImageView         avater;

        public MyViewHolder(View view) {
            super(view);
            name2 = view.findViewById(R.id.name2);
            com_cont = view.findViewById(R.id.com_cont);
            avater=view.findViewById(R.id.avatar2);
            ttime=view.findViewById(R.id.ttime);
        }
    }
}
