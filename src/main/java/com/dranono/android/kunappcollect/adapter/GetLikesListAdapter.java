/*
 * Lists users who liked something, one row per LikesUserArticle, each with a name and a round
 * avatar. setDatas refills the adapter's own list, binding reads the name and loads the avatar
 * with Glide, and a tap on a row is forwarded to the click listener with the holder's current
 * position, the view and the holder. All row views come from the inflater created with the
 * constructor's context.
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
import com.dranono.android.kunappcollect.entity.LikesUserArticle;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class GetLikesListAdapter extends RecyclerView.Adapter<GetLikesListAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Created once and only cleared and refilled, never replaced, so its identity stays the same
     * for the adapter's lifetime.
     */
    private List<LikesUserArticle> mItems = new ArrayList<LikesUserArticle>();



    /**列表项点击监听器 */

    private OnItemClickListener mClickListener;


    /**
     * Only the inflater comes from the context. Glide requests use each image view's own context.
     */
    public GetLikesListAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_likes_user, parent, false);
        final MyViewHolder viewHolder = new MyViewHolder(view);
        //设置点击事件
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //该方法得到的是点击的位置，而不是缓存的位置
                int position = viewHolder.getAdapterPosition();
                if (mClickListener != null) {
                    // The holder is passed too, so the listener can reach the row's views without
                    // looking them up again.
                    mClickListener.onItemClick(position, v,viewHolder);
                }
            }
        });

        return viewHolder;
    }

    /**
     * Copies the given items into the existing list instead of keeping the caller's list. A null
     * argument throws at addAll. No notification is sent, so the caller has to notify the adapter
     * to refresh the rows.
     */
    public void setDatas(List<LikesUserArticle> data) {
        this.mItems.clear();
        this.mItems.addAll(data);
    }


    //这个方法一定在 onCreateViewHolder之后执行，有多少项执行多少次
    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int position) {
        LikesUserArticle likesUserArticle = mItems.get(position);
        myViewHolder.likesUserNameText.setText(likesUserArticle.getLikesUserName());

        // Skipping the memory cache with RESOURCE disk caching means each bind decodes the avatar
        // again from the cached transformed file. LOW priority lets other Glide requests go first.
        GlideApp.with(myViewHolder.addPicItemImg.getContext())
                .load(likesUserArticle.getLikesUserAvatar())
                .fitCenter()

                .skipMemoryCache(true)

                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .priority(Priority.LOW)
                .into(myViewHolder.addPicItemImg);


    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getItemCount()-1.
     */
    public LikesUserArticle getItem(int position) {
        return mItems.get(position);
    }


    /**设置列表项点击监听器 */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    //自定义的ViewHolder
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView likesUserNameText;
        private CircleImageView addPicItemImg;

        public MyViewHolder(View itemView) {
            super(itemView);
            likesUserNameText = (TextView) itemView.findViewById(R.id.Text);
            addPicItemImg = (CircleImageView) itemView.findViewById(R.id.addPicItemImg);
        }
    }
}
