/*
 * Backs a RecyclerView feed of ShareArticle posts in which each card spans the window width less
 * 24 pixels. Footer items are recognized by their title in getItemViewType and get their own
 * layout in onCreateViewHolder. onBindViewHolder shows the footer's spinner or end text, or fills
 * a card with avatar, masked name, title and a main image sized by the item's ratio. The
 * constructor stores the window width in a static field that holder creation and binding read.
 * Tapping a card reports to the registered listener and opens PubShareDetailActivity.
 */
package com.dranono.android.kunappcollect.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.PubShareDetailActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.ShareArticle;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;
import com.dranono.android.kunappcollect.utils.RegexUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShareAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    /**
     * Only TYPE_NORMAL and TYPE_FOOTER come out of getItemViewType, and onCreateViewHolder gives
     * the card layout to any other code.
     */
    public static final int TYPE_REPLY = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_MULTI_IMAGES = 3;
    public static final int TYPE_FOOTER = 4;
    /**
     * This field is static, so all ShareAdapter2 instances share it, separately from
     * ShareAdapter's copy, and each constructor overwrites it.
     */
    private static int windowWidth;
    private List<ShareArticle> articleList;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;


    /**
     * The mBound fields hold the last bound item's name, share id and ratio, so the click listener
     * attached during binding reads current values.
     */
    public static class NormalViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvDescribe;
        private CircleImageView avatar;

        private ImageView mainPic;

        private String mBoundStringName;
        private String mBoundStringShareId;
        private double mBoundStringShareRatio;

        private NormalViewHolder(View view) {
            super(view);
            this.tvName = view.findViewById(R.id.name);
            this.tvDescribe = view.findViewById(R.id.tv_title);
            this.avatar = view.findViewById(R.id.avatar);
            this.mainPic = view.findViewById(R.id.mainPic);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // A single column with 24 pixels of spacing: a 1080-pixel window gives cards 1056
            // pixels wide.
            params.width = windowWidth - 24;
            view.setLayoutParams(params);
        }
    }

    public ShareAdapter2(Context context, List<ShareArticle> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Casting requires the context to be an Activity. A null list becomes a new empty list;
        // any other list is held as the same object, not copied.
        windowWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        if (data == null)
            this.articleList = new ArrayList<>();
        else
            this.articleList = data;
    }


    /**
     * 创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (viewType != TYPE_FOOTER) {
            itemView = mInflater.inflate(R.layout.item_share_article, parent, false);
            return new ShareAdapter2.NormalViewHolder(itemView);
        } else {
            itemView = mInflater.inflate(R.layout.layout_recyclerview_footer, parent, false);
            return new FooterViewHolder(itemView);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ShareAdapter2.NormalViewHolder) {
            ShareAdapter2.NormalViewHolder normalHolder = (ShareAdapter2.NormalViewHolder) holder;
            // The call empties the whole Glide memory cache, and clearing the drawable releases
            // the old picture from the recycled holder.
            Glide.get(normalHolder.mainPic.getContext()).clearMemory();
            normalHolder.mainPic.setImageDrawable(null);
        }
    }

    /**
     * Recursively clears background drawable callbacks and removes all children of each ViewGroup
     * below view. AdapterView is excluded because it throws UnsupportedOperationException on
     * removeAllViews.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Gives the footer full-span StaggeredGridLayoutManager params with 20-pixel top and bottom
     * margins, replacing whatever params the holder had.
     */
    private void setFullColum(RecyclerView.ViewHolder holder) {
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        params.setFullSpan(true);
        params.setMargins(0, 20, 0, 20);
        holder.itemView.setLayoutParams(params);
    }


    /**
     * 绑定数据到view
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Both branches depend on this item's title, which must be non-null because equals is
        // called on it.
        ShareArticle data = articleList.get(position);

        if (holder instanceof FooterViewHolder) {
            setFullColum(holder);
            ShareAdapter2.FooterViewHolder footerHolder = (ShareAdapter2.FooterViewHolder) holder;
            // Exactly "没有更多了" shows the end-of-list text. The other footer title, "加载更多", makes
            // the ProgressWheel visible and spinning.
            if (data.getTitle().equals("没有更多了")) {
                footerHolder.nomoretips.setVisibility(View.VISIBLE);
                footerHolder.rcvLoadMore.setVisibility(View.GONE);
            } else {
                footerHolder.rcvLoadMore.setVisibility(View.VISIBLE);
                footerHolder.rcvLoadMore.spin();
                footerHolder.nomoretips.setVisibility(View.GONE);
            }
        } else if (holder instanceof ShareAdapter2.NormalViewHolder) {
            final ShareAdapter2.NormalViewHolder newHolder = (ShareAdapter2.NormalViewHolder) holder;
            String name = data.getName();
            ViewGroup.LayoutParams layoutParams = newHolder.mainPic.getLayoutParams();
            int width = windowWidth - 24;
            // The height follows the item's ratio at full card width: width 1056 and ratio 1.5
            // give 704, with any fraction truncated by the cast.
            int height = (int) (width / data.getRatio());
            layoutParams.width = windowWidth - 24;
            layoutParams.height = (int) (width / data.getRatio());
            newHolder.mainPic.setLayoutParams(layoutParams);

            /*
             * 头像
             * */
            GlideApp.with(newHolder.avatar.getContext())
                    .load(data.getAvatarPic())
                    .centerCrop()
                    .priority(Priority.LOW)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true).into(newHolder.avatar);
            /*
             * 用户名
             * */
            if (RegexUtils.checkMobile(data.getName())) {
                // Digits with three digits before and three after are replaced by *, so a
                // checkMobile-accepted "12345678901" becomes "123*****901".
                name = name.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
            }
            newHolder.tvName.setText(name);
            /*
             * 说说标题
             * */
            if (data.getTitle().equals("")) {
                ((ShareAdapter2.NormalViewHolder) holder).tvDescribe.setVisibility(View.GONE);
            } else {
                ((ShareAdapter2.NormalViewHolder) holder).tvDescribe.setVisibility(View.VISIBLE);
                ((ShareAdapter2.NormalViewHolder) holder).tvDescribe.setText(data.getTitle());
            }
            /*
             * 说说主图
             * */
            ImageView mMainImg = new WeakReference<>(newHolder.mainPic).get();
            if (mMainImg != null) {
                // The picture is decoded at exactly the width and height set above. High priority
                // puts it ahead of the low-priority avatar, and a grey placeholder shows until it
                // arrives.
                GlideApp.with(newHolder.mainPic.getContext())
                        .load(data.getMianPic())
                        .priority(Priority.HIGH)
                        .override(width, height)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.color.grey_300)
                        .into(mMainImg);
            }

            // Copied onto the holder so the listener reads the current item's values after the
            // holder is rebound to another position.
            newHolder.mBoundStringName = data.getName();
            newHolder.mBoundStringShareId = data.getShareid();
            newHolder.mBoundStringShareRatio = data.getRatio();

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is resolved when the click happens, so it stays correct after
                    // list changes; it is -1 (RecyclerView.NO_POSITION) if the item has been
                    // removed.
                    int position = holder.getAdapterPosition();
                    // Without a listener set through setOnItemClickListener, the click neither
                    // reports nor opens the detail screen.
                    if (mClickListener != null) {
                        mClickListener.onItemClick(position, v, holder);


                        Context context = v.getContext();
                        Intent intent = new Intent(context, PubShareDetailActivity.class);
                        // The share id and ratio reach PubShareDetailActivity under the keys
                        // "mBoundStringShareId" and "mBoundStringShareRatio".
                        intent.putExtra("mBoundStringShareId", newHolder.mBoundStringShareId);
                        intent.putExtra("mBoundStringShareRatio", newHolder.mBoundStringShareRatio);
                        context.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * The held list is cleared before datas is copied in. Passing that same list therefore leaves
     * it empty, and notifyDataSetChanged then redraws every row.
     */
    public void setDatas(List<ShareArticle> datas) {
        articleList.clear();
        articleList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * The list returned is the one the adapter displays, so edits to it need a matching notify
     * call.
     */
    public List<ShareArticle> getDatas() {
        return articleList;
    }

    @Override
    public int getItemCount() {
        return articleList.size();
    }

    public ShareArticle getItem(int position) {
        return articleList.get(position);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        ShareArticle data = articleList.get(position);
        // Any post titled exactly "加载更多" or "没有更多了" is treated as a footer rather than a card.
        if (data.getTitle().equals("加载更多") || data.getTitle().equals("没有更多了")) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Carries the spinner and the end-of-list text that onBindViewHolder shows or hides by the
     * footer item's title.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressWheel rcvLoadMore;
        private TextView nomoretips;

        public FooterViewHolder(View itemView) {
            super(itemView);
            rcvLoadMore = itemView.findViewById(R.id.rcv_load_more);
            nomoretips = itemView.findViewById(R.id.nomoretips);
        }
    }
}
