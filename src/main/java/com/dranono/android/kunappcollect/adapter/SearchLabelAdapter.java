/*
 * Lists personnel search results. Each row shows a summary line, separate name, nickname, unit and
 * phone fields, and an icon chosen by the person's id. Click and long click are wired once per
 * holder in onCreateViewHolder and forwarded, with the position read at event time, to listeners
 * that can be set later. setDatas copies into the adapter's own list without notifying, so callers
 * must trigger a refresh.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;
import com.dranono.android.kunappcollect.model.Personnelbean;

import java.util.ArrayList;
import java.util.List;

public class SearchLabelAdapter extends RecyclerView.Adapter<SearchLabelAdapter.MyViewHolder> {
    private List<Personnelbean> mItems;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    /**
     * Uses the nested interface below instead of the shared OnItemClickListener; it receives the
     * view first and no holder.
     */
    private SearchLabelAdapter.OnItemLongClickListener mLongClickListener;

    public SearchLabelAdapter(Context context) {
        mItems = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<Personnelbean> datas){
        mItems.clear();
        mItems.addAll(datas);
    }

    @Override
    public SearchLabelAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_search_personel, parent,false);
        final  MyViewHolder holder = new SearchLabelAdapter.MyViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (mClickListener != null) {
                    mClickListener.onItemClick(pos, v, holder);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                int pos = holder.getAdapterPosition();
                if (mLongClickListener != null) {
                    mLongClickListener.onItemLongClick(v, pos);
                }
                // Returning true consumes the long press even when no listener is set, so a long
                // press never also fires the click.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SearchLabelAdapter.MyViewHolder holder, int position) {
        Personnelbean personnelbean = mItems.get(position);
        // Nickname n, unit u and phone p give "昵称：n，单位：u，手机号：p"; a null getter result appears as
        // the text null.
        holder.info.setText("昵称："+personnelbean.getNickname()+"，单位："+personnelbean.getUnit()+"，手机号："+personnelbean.getPhone());
        // A nonzero id selects icon_mem and an id of 0 selects icon_zijian.
        if(personnelbean.getId()!=0){
            holder.isMemberIcon.setImageResource(R.drawable.icon_mem);
        }else{
            holder.isMemberIcon.setImageResource(R.drawable.icon_zijian);
        }

        holder.trueName.setText(personnelbean.getTruename());
        // The id is also stored as the tag of the name view, so it can be read back from that view
        // alone.
        holder.trueName.setTag(personnelbean.getId());
        holder.nickname.setText(personnelbean.getNickname());
        holder.unit.setText(personnelbean.getUnit());
        holder.phone.setText(personnelbean.getPhone());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public Personnelbean getItem(int position){
        return mItems.get(position);
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView info;
        private TextView trueName;
        private TextView nickname;
        private TextView unit;
        private TextView phone;
        private ImageView isMemberIcon;
        public MyViewHolder(View itemView) {
            super(itemView);
            info = itemView.findViewById(R.id.info);
            trueName = itemView.findViewById(R.id.trueName);
            nickname = itemView.findViewById(R.id.nickname);
            unit = itemView.findViewById(R.id.unit);
            phone = itemView.findViewById(R.id.phone);
            isMemberIcon = itemView.findViewById(R.id.isMemberIcon);
        }
    }
    public void setOnItemClickListener(OnItemClickListener mListener) {
        this.mClickListener = mListener;
    }
    public void setOnItemLongClickListener(SearchLabelAdapter.OnItemLongClickListener l) {
       this.mLongClickListener= l;
  }
    /**
     * Receives the long-pressed item view and its adapter position, which can be
     * RecyclerView.NO_POSITION while an update is pending.
     */
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int postion);
    }
}
