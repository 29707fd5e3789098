/*
 * Backs a RecyclerView feed of ShareArticle posts laid out as two staggered columns.
 * getItemViewType marks an item as a footer by its title alone, and onCreateViewHolder inflates
 * the matching layout. onBindViewHolder either toggles the footer's spinner and end text or fills
 * a card with avatar, masked name, title and main image. The window width is stored by the
 * constructor in a static field that holder construction and binding both read. Tapping a card
 * reports to the registered listener and opens PubShareDetailActivity.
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

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    /**
     * getItemViewType produces only TYPE_NORMAL and TYPE_FOOTER, and onCreateViewHolder treats
     * every code other than TYPE_FOOTER as a card.
     */
    public static final int TYPE_REPLY = 1;
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_MULTI_IMAGES = 3;
    public static final int TYPE_FOOTER = 4;
    /**
     * This field is static, so every ShareAdapter shares it and each constructor call overwrites
     * it. The static NormalViewHolder reads it directly.
     */
    private static int windowWidth;
    private List<ShareArticle> articleList;
    private LayoutInflater mInflater;
    private OnItemClickListener mClickListener;


    /**
     * The mBound fields keep the values of the item bound last, so the click listener set during
     * binding reads current data.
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
            this.tvName = (TextView) view.findViewById(R.id.name);
            this.tvDescribe = view.findViewById(R.id.tv_title);
            this.avatar = (CircleImageView) view.findViewById(R.id.avatar);
            this.mainPic = view.findViewById(R.id.mainPic);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Two columns share the window with 24 pixels of spacing: a 1080-pixel window gives
            // (1080 - 24) / 2 = 528 pixels per card.
            params.width = (windowWidth - 24) / 2;
            view.setLayoutParams(params);
        }
    }

    public ShareAdapter(Context context, List<ShareArticle> data) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The context must be an Activity, or this cast throws. A null list is replaced by an
        // empty one; a non-null list is kept as the same object, so setDatas also changes the
        // caller's list.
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
            return new NormalViewHolder(itemView);
        } else {
            itemView = mInflater.inflate(R.layout.layout_recyclerview_footer, parent, false);
            return new FooterViewHolder(itemView);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof NormalViewHolder) {
            NormalViewHolder normalHolder = (NormalViewHolder) holder;
            // clearMemory empties Glide's whole memory cache, not only this image. Setting null
            // drops the holder's reference to the previous picture while it waits for reuse.
            Glide.get(normalHolder.mainPic.getContext()).clearMemory();
            normalHolder.mainPic.setImageDrawable(null);
        }
    }

    /**
     * Walks the tree recursively: it detaches background drawable callbacks and empties every
     * ViewGroup. AdapterView is skipped because its removeAllViews throws
     * UnsupportedOperationException.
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
     * Makes the footer span every column of the StaggeredGridLayoutManager, with 20 pixels above
     * and below. The holder's previous layout params are replaced, not edited.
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
        // The item is read before the holder type is checked because footer and card both use its
        // title. A null title throws on equals here and in getItemViewType.
        ShareArticle data = articleList.get(position);

        if (holder instanceof FooterViewHolder) {
            setFullColum(holder);
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // Only the exact title "没有更多了" shows the end text. The other footer title, "加载更多",
            // shows the spinning ProgressWheel instead.
            if (data.getTitle().equals("没有更多了")) {
                footerHolder.nomoretips.setVisibility(View.VISIBLE);
                footerHolder.rcvLoadMore.setVisibility(View.GONE);
            } else {
                footerHolder.rcvLoadMore.setVisibility(View.VISIBLE);
                footerHolder.rcvLoadMore.spin();
                footerHolder.nomoretips.setVisibility(View.GONE);
            }
        } else if (holder instanceof NormalViewHolder) {
            final NormalViewHolder newHolder = (NormalViewHolder) holder;
            String name = data.getName();
            ViewGroup.LayoutParams layoutParams = newHolder.mainPic.getLayoutParams();
            int width = ((windowWidth - 24) / 2);
            // Height keeps the item's ratio at the fixed card width: width 528 and ratio 1.5 give
            // 352. The int cast drops any fraction.
            int height = (int) (width / data.getRatio());
            layoutParams.width = (windowWidth - 24) / 2;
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
                // When checkMobile accepts the name, each digit with at least three digits on both
                // sides becomes *, so "12345678901" shows as "123*****901".
                name = name.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
            }
            newHolder.tvName.setText(name);
            /*
             * 说说标题
             * */
            if (data.getTitle().equals("")) {
                ((NormalViewHolder) holder).tvDescribe.setVisibility(View.GONE);
            } else {
                ((NormalViewHolder) holder).tvDescribe.setVisibility(View.VISIBLE);
                ((NormalViewHolder) holder).tvDescribe.setText(data.getTitle());
            }
            /*
             * 说说主图
             * */
            ImageView mMainImg = new WeakReference<>(newHolder.mainPic).get();
            if (mMainImg != null) {
                // override decodes the picture at the width and height just given to the view. The
                // grey placeholder fills the slot until loading finishes.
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

            // Stored on the holder so the click listener below reads the item bound most recently,
            // even after the holder is reused.
            newHolder.mBoundStringName = data.getName();
            newHolder.mBoundStringShareId = data.getShareid();
            newHolder.mBoundStringShareRatio = data.getRatio();

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time, not taken from the bind
                    // argument, so it reflects later inserts or removals. It is
                    // RecyclerView.NO_POSITION (-1) when the item is gone.
                    int position = holder.getAdapterPosition();
                    // The detail screen opens only after setOnItemClickListener has supplied a
                    // listener; with none, taps do nothing.
                    if (mClickListener != null) {
                        mClickListener.onItemClick(position, v, holder);


                        Context context = v.getContext();
                        Intent intent = new Intent(context, PubShareDetailActivity.class);
                        // PubShareDetailActivity receives the share id and the ratio under these
                        // two extra keys.
                        intent.putExtra("mBoundStringShareId", newHolder.mBoundStringShareId);
                        intent.putExtra("mBoundStringShareRatio", newHolder.mBoundStringShareRatio);
                        context.startActivity(intent);
                    }
                }
            });
        }

    }

    /**
     * Clears the held list, then copies datas into it, so datas must not be that same list or it
     * is emptied before the copy. The whole view is then refreshed.
     */
    public void setDatas(List<ShareArticle> datas) {
        articleList.clear();
        articleList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so callers that change it must notify the adapter
     * themselves.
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
        // Footers are recognized only by these two exact titles, so a post whose title matches
        // either one renders as a footer.
        if (data.getTitle().equals("加载更多") || data.getTitle().equals("没有更多了")) {
            return TYPE_FOOTER;
        } else {
            return TYPE_NORMAL;
        }
    }

    /**
     * Holds the load-more ProgressWheel and the end-of-list text that onBindViewHolder toggles.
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
