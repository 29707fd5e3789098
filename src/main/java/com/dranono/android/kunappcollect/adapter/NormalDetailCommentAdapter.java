/*
 * Backs a RecyclerView of article comments held in a local list, inflating one comment row per
 * item. Click, long-click and like-button taps are wired once per view holder. Each tap is
 * resolved to the holder's current adapter position when it happens and forwarded to whichever
 * listener the owner has registered; with no listener the tap is ignored. The view holder looks up
 * the row's child views once.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.CommentArticle;
import com.dranono.android.kunappcollect.utils.RegexUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NormalDetailCommentAdapter extends RecyclerView.Adapter<NormalDetailCommentAdapter.MyViewHolder>{


    /**
     * Owned by the adapter; setDatas copies items into it rather than keeping the caller's list.
     */
    private List<CommentArticle> mItems = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private OnItemZanClickListener mzanClickListener;
    public NormalDetailCommentAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Clears and refills the list in place and posts no change notification, so the rows refresh
     * only when the adapter is next notified.
     */
    public void setDatas(List<CommentArticle> datas) {
        mItems.clear();
        mItems.addAll(datas);
    }
    /**
     * Removes one item and posts a single removal so only that row animates out; an index outside
     * the list throws IndexOutOfBoundsException.
     */
    public void removeData(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public NormalDetailCommentAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView  = mInflater.inflate(R.layout.item_detail_comment, parent, false);
        final NormalDetailCommentAdapter.MyViewHolder holder = new NormalDetailCommentAdapter.MyViewHolder(itemView);
        // The like view gets its own listener, so a tap on it goes to the like listener and not to
        // the row click.
        final TextView likeBtnText=(TextView)holder.itemView.findViewById(R.id.likeBtnText);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the position at tap time keeps it correct after inserts, removals and
                // recycling; it is RecyclerView.NO_POSITION (-1) while the holder is being
                // removed, and that value is passed on unchanged.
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
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
        likeBtnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (mzanClickListener != null) {
                    mzanClickListener.onItemZanClick(position, v, holder);
                }
            }
        });
        return holder;
    }


    @Override
    public void onBindViewHolder(NormalDetailCommentAdapter.MyViewHolder holder, int position) {
        CommentArticle comment_ = mItems.get(position);
        String UserName = comment_.getCommentUserName();
        String ReplyFor = comment_.getCommentReplyFor();
        // For a name that passes the mobile check, the lookarounds replace each digit that has
        // three digits on both sides, so an 11-digit number keeps its first three and last three
        // digits with five asterisks between.
        if(RegexUtils.checkMobile(UserName)){
            UserName =UserName.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
        }

    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }





    /**
     * Indexes mItems directly, so it throws for any position outside 0 to getItemCount()-1,
     * including NO_POSITION.
     */
    public CommentArticle getItem(int position) {
        return mItems.get(position);
    }

    public void setOnItemZanClickListener(NormalDetailCommentAdapter.OnItemZanClickListener onItemClickListener) {
        this.mzanClickListener = onItemClickListener;
    }

    public void setOnItemClickListener(NormalDetailCommentAdapter.OnItemClickListener onItemClickListener) {
        this.mClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(NormalDetailCommentAdapter.OnItemLongClickListener onItemLongClickListener) {
        this.mLongClickListener = onItemLongClickListener;
    }

    public static interface OnItemClickListener {
        public void onItemClick(int position, View view, RecyclerView.ViewHolder viewHolder);
    }
    public static interface OnItemZanClickListener {
        public void onItemZanClick(int position, View view, RecyclerView.ViewHolder viewHolder);
    }
    public static interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name2 ;
        private TextView name3;
        private TextView  com_cont;
        private TextView ttime;
        private CircleImageView         avater;
        private TextView zan;
        private TextView replytexttip;
        public MyViewHolder(View view) {
            super(view);
            name2 = view.findViewById(R.id.name2);
            name3 = view.findViewById(R.id.name3);
            com_cont = view.findViewById(R.id.com_cont);
            avater=view.findViewById(R.id.avatar2);
            zan=view.findViewById(R.id.likeBtnText);
            ttime=view.findViewById(R.id.ttime);
            replytexttip=view.findViewById(R.id.replytexttip);


        }
    }
}
