/*
 * Shows a notification feed in a RecyclerView, with one row per NoticeMsgArticle in the list.
 * getItemViewType maps an article's type string to one of four view types, and onCreateViewHolder
 * inflates a layout and holder class for that type. onBindViewHolder then picks its branch by
 * testing the holder's class, so the type mapping, the created holders and the bind branches must
 * stay in step. Footer rows are ordinary list entries, so the caller switches between a spinning
 * loader and an end-of-list note by changing a trailing entry. Other rows fill text from the
 * article, load avatar and link images with Glide, and open a share or species detail screen on
 * tap.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dranono.android.kunappcollect.FirstDetailActivity;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.PubShareDetailActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.NoticeMsgArticle;
import com.dranono.android.kunappcollect.entity.SpeciesArticle;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.GetTimeAgo;
import com.dranono.android.kunappcollect.utils.RegexUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NoticeMsgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Backing list, kept by reference: the caller's list is used as it is, so later changes to it
     * appear only after the caller notifies this adapter.
     */
    private List<NoticeMsgArticle> articleList;

    private OnItemClickListener mClickListener;
    /**
     * 注册点击事件
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }


    /**
     * 定义四种viewType的类型常量 常量
     **/
    public static final int TYPE_REPLY = 1;
    /**
     * TYPE_NORMAL is also what getItemViewType returns for any type string it does not match.
     */
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_LIKE = 3;
    public static final int TYPE_FOOTER = 4;

    /**
     * A null list becomes a new empty list, so getItemCount, getItem and binding never meet a null
     * list.
     */
    public NoticeMsgAdapter(Context context, List<NoticeMsgArticle> articleList){
        mInflater = LayoutInflater.from(context);
        this.context = context;
        if (articleList == null) {
            this.articleList = new ArrayList<>();
        } else {
            this.articleList = articleList;
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // TYPE_NORMAL and any unknown type fall to the default. It uses the same item_notice_msg
        // layout as TYPE_REPLY but an ItemArticleViewHolder, so onBindViewHolder tells the two
        // apart only by holder class.
        switch (viewType) {
            case TYPE_REPLY:
                view = mInflater.inflate(R.layout.item_notice_msg, parent, false);
                return new ReplyArticleViewHolder(view);
            case TYPE_LIKE:
                view = mInflater.inflate(R.layout.item_like_msg, parent, false);
                return new LikeArticleViewHolder(view);
            case TYPE_FOOTER:
                view = mInflater.inflate(R.layout.layout_recyclerview_footer, parent, false);
                return new FooterViewHolder(view);
            default:
                view = mInflater.inflate(R.layout.item_notice_msg, parent, false);
                return new ItemArticleViewHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The article is read before the class checks because every branch, the footer included,
        // draws from it; position must lie within articleList.
        final NoticeMsgArticle article = articleList.get(position);
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerHolder = (FooterViewHolder) holder;
            // The note shows only when the footer's type is exactly 没有更多了; any other footer type,
            // such as 加载更多, shows and spins the progress wheel instead.
            if (article.getType().equals("没有更多了")) {
                footerHolder.nomoretips.setVisibility(View.VISIBLE);
                footerHolder.rcvLoadMore.setVisibility(View.GONE);
            } else {
                footerHolder.rcvLoadMore.setVisibility(View.VISIBLE);
                footerHolder.rcvLoadMore.spin();
                footerHolder.nomoretips.setVisibility(View.GONE);
            }
        } else if (holder instanceof ItemArticleViewHolder) {
            final ItemArticleViewHolder newHolder = (ItemArticleViewHolder) holder;
            final String triggerUserName = article.getTriggerUserName();
            final String noticeContent = article.getNoticeContent();
            final String noticeDate = article.getNoticeDate();
            // noticeContent is split on @#@ into an action word and optional text: 回复@#@nice gives
            // [回复, nice]. A string with no separator, or with only a trailing one, gives one
            // element, because split drops trailing empty strings; a null noticeContent throws
            // here.
            String[] ss = noticeContent.split("@#@");

            // Exactly two parts mean a comment or reply with text to show. With one part, or three
            // or more, the text view is hidden and the hint depends only on whether the first part
            // is 赞.
            if(ss.length==2){
//                正常评论或者回复
                newHolder.coms.setVisibility(View.VISIBLE);
                newHolder.coms.setText(ss[1] + "");
                // Only the word 回复 gets the hint 了你; any other first part that comes with text is
                // phrased as acting on the user's share.
                if (ss[0].equals("回复")) {
                    newHolder.extratips.setText("了你");
                } else {
                    newHolder.extratips.setText("了你的分享");
                }
            }else{
                //                点赞类型
                if (ss[0].equals("赞")) {
                    newHolder.extratips.setText("了这篇分享");
                    newHolder.coms.setVisibility(View.GONE);
                } else {
                    newHolder.extratips.setText("了你的分享");
                    newHolder.coms.setVisibility(View.GONE);
                }
            }
            // The first part is shown as the action word whichever branch ran above.
            newHolder.signtext.setText(ss[0]);

            String s = triggerUserName;
            // When RegexUtils.checkMobile accepts the name, each digit with three digits on both
            // sides is masked, so 13812345678 becomes 138*****678; other names are shown
            // unchanged.
            if (RegexUtils.checkMobile(s)) {
                s = s.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
            }
            newHolder.triggerUserName.setText(s);

            if(noticeDate !=null){

                // noticeDate is treated as whole seconds, as the multiplication by 1000 for Date
                // shows. A non-numeric string throws NumberFormatException, and only the relative
                // text from GetTimeAgo reaches the view.
                long out_date=Long.valueOf(noticeDate);

                Date date=new Date(out_date*1000);
                String time=DateUtil.date2Str(date,"yyyy-MM-dd HH:mm:ss");

                newHolder.time.setText(GetTimeAgo.getTimeAgo(out_date));
            }

            // The last loaded avatar URL is kept as a view tag keyed by R.id.avatar2, so rebinding
            // a recycled holder to the same URL starts no new Glide request. A null avatar URL
            // throws on this equals call.
            if (!article.getTriggerUserHeadimg().equals(newHolder.triggerUserHeadimg.getTag(R.id.avatar2))) {
                // Glide keeps decoded resources in its disk cache but skips the memory cache for
                // these images.
                GlideApp.with(context)
                        .load(article.getTriggerUserHeadimg())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true)
                        .into(newHolder.triggerUserHeadimg); // 图片写在控件中
                newHolder.triggerUserHeadimg.setTag(R.id.avatar2,article.getTriggerUserHeadimg());
            }

            // The !236 suffix is added both for the load and for the stored tag, so the comparison
            // matches the stored value on the next bind.
            if (!(article.getLinkImg()+"!236").equals(newHolder.linkImg.getTag(R.id.linkImg))) {
                GlideApp.with(context)
                        .load(article.getLinkImg()+"!236")
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true)
                        .into(newHolder.linkImg); // 图片写在控件中
                newHolder.linkImg.setTag(R.id.linkImg, article.getLinkImg()+"!236");
            }

            // The share id and a fixed ratio of 100 are stored on the holder, and the click
            // listener reads them from the holder at tap time, so a tap opens the share the row is
            // bound to at that moment.
            newHolder.mBoundStringShareId = article.getLinkId();
            newHolder.mBoundStringShareRatio = 100;

            // The listener is replaced on every bind, so a recycled row never keeps the previous
            // article's target.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = newHolder.getAdapterPosition();
                    Context context = v.getContext();
                    // 跳转至分享详情页面
                    Intent intent = new Intent(context, PubShareDetailActivity.class);
                    intent.putExtra("mBoundStringShareId", newHolder.mBoundStringShareId);
                    intent.putExtra("mBoundStringShareRatio", newHolder.mBoundStringShareRatio);
                    context.startActivity(intent);
                }
            });
        }

        // This is a separate if, not an else-if, but the four holder classes are distinct, so at
        // most one of these blocks runs for any holder.
        if (holder instanceof ReplyArticleViewHolder) {
            final  ReplyArticleViewHolder newHolder = (ReplyArticleViewHolder)holder;
            String triggerUserName = article.getTriggerUserName();
            String noticeContent = article.getNoticeContent();
            String noticeDate = article.getNoticeDate();
            // Reply content must contain @#@ followed by text, because ss[1] is read without a
            // length check and throws ArrayIndexOutOfBoundsException otherwise.
            String[] ss = noticeContent.split("@#@");
            newHolder.signtext.setText(ss[0]);
            newHolder.extratips.setText("了评论");
            newHolder.coms.setText(ss[1]);

            String s = triggerUserName;
            if (RegexUtils.checkMobile(s)) {
                s = s.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
            }
            // Reply rows always show 您 in the name label rather than the trigger user's name.
            newHolder.triggerUserName.setText("您");

            if(noticeDate !=null){

                long out_date=Long.valueOf(noticeDate);

                Date date=new Date(out_date*1000);
                String time=DateUtil.date2Str(date,"yyyy-MM-dd HH:mm:ss");

                newHolder.time.setText(GetTimeAgo.getTimeAgo(out_date));
            }

            if (!article.getTriggerUserHeadimg().equals(newHolder.triggerUserHeadimg.getTag(R.id.avatar2))) {
                GlideApp.with(context)
                        .load(article.getTriggerUserHeadimg())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true)
                        .into(newHolder.triggerUserHeadimg); // 图片写在控件中
                newHolder.triggerUserHeadimg.setTag(R.id.avatar2,article.getTriggerUserHeadimg());
            }

            if (!(article.getLinkImg()+"!236").equals(newHolder.linkImg.getTag(R.id.linkImg))) {
                GlideApp.with(context)
                        .load(article.getLinkImg()+"!236")
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true)
                        .into(newHolder.linkImg); // 图片写在控件中
                newHolder.linkImg.setTag(R.id.linkImg, article.getLinkImg()+"!236");
            }

            newHolder.mBoundStringShareId = article.getLinkId();
            newHolder.mBoundStringShareRatio = 100;

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = newHolder.getAdapterPosition();
                    Context context = v.getContext();
                    // 跳转至分享详情页面
                    Intent intent = new Intent(context, PubShareDetailActivity.class);
                    intent.putExtra("mBoundStringShareId", newHolder.mBoundStringShareId);
                    intent.putExtra("mBoundStringShareRatio", newHolder.mBoundStringShareRatio);
                    context.startActivity(intent);
                }
            });
        }

        // Like rows come from types 0 and 2 in getItemViewType. Type 0 opens a share detail, and
        // any other like type opens a species detail.
        if (holder instanceof LikeArticleViewHolder) {
            final LikeArticleViewHolder newHolder = (LikeArticleViewHolder)holder;
            final String type = article.getType();
            String noticeContent = article.getNoticeContent();
            String noticeDate = article.getNoticeDate();
            String[] ss = noticeContent.split("@#@");
            // The action word is fixed to 点赞 for every like row, whatever the content holds.
            newHolder.signtext.setText("点赞");

            newHolder.mBoundStringShareId = article.getLinkId();
            newHolder.mBoundStringShareRatio = 100;

            if(type.equals("0")){

                if (!(article.getLinkImg()+"!236").equals(newHolder.linkImg.getTag(R.id.linkImg))) {
                    GlideApp.with(context)
                            .load(article.getLinkImg()+"!236")
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(true)
                            .into(newHolder.linkImg); // 图片写在控件中
                    newHolder.linkImg.setTag(R.id.linkImg, article.getLinkImg()+"!236");
                }

                newHolder.extratips.setText("了分享");
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = newHolder.getAdapterPosition();
                        Context context = v.getContext();
                        // 跳转至分享详情页面
                        Intent intent = new Intent(context, PubShareDetailActivity.class);
                        intent.putExtra("mBoundStringShareId", newHolder.mBoundStringShareId);
                        intent.putExtra("mBoundStringShareRatio", newHolder.mBoundStringShareRatio);
                        context.startActivity(intent);
                    }
                });

            }else{
                // For species likes the row says 了物种, and the same linkId is later sent as a
                // species id instead of a share id.
                newHolder.extratips.setText("了物种");

                if (!(article.getLinkImg()+"!236").equals(newHolder.linkImg.getTag(R.id.linkImg))) {
                    GlideApp.with(context)
                            .load(article.getLinkImg())
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(true)
                            .into(newHolder.linkImg); // 图片写在控件中
                    newHolder.linkImg.setTag(R.id.linkImg, article.getLinkImg());
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context = v.getContext();
                        // 跳转至物种详情页面
                        Intent intent = new Intent(context, FirstDetailActivity.class);
                        // The species screen receives a SpeciesArticle with only its species id
                        // set from the holder's bound linkId, under the extra key
                        // IndexResultIntentData.
                        SpeciesArticle passArticle = new SpeciesArticle();
                        passArticle.setSpeciesid(newHolder.mBoundStringShareId);
                        intent.putExtra("IndexResultIntentData", passArticle);
                        context.startActivity(intent);
                    }
                });
            }

            if (!article.getTriggerUserHeadimg().equals(newHolder.triggerUserHeadimg.getTag(R.id.avatar2))) {
                GlideApp.with(context)
                        .load(article.getTriggerUserHeadimg())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true)
                        .into(newHolder.triggerUserHeadimg); // 图片写在控件中
                newHolder.triggerUserHeadimg.setTag(R.id.avatar2,article.getTriggerUserHeadimg());
            }

            // Like rows show 您 as the name, the same as reply rows.
            newHolder.triggerUserName.setText("您");

            if(noticeDate !=null){

                long out_date=Long.valueOf(noticeDate);

                Date date=new Date(out_date*1000);
                String time=DateUtil.date2Str(date,"yyyy-MM-dd HH:mm:ss");

                newHolder.time.setText(GetTimeAgo.getTimeAgo(out_date));
            }

        }
    }


    @Override
    public int getItemCount() {
        // Footer entries are counted too, since they live in articleList like any article.
        return articleList.size();
    }


    @Override
    public int getItemViewType(int position) {
        NoticeMsgArticle article = articleList.get(position);
        // Footer types are compared with == against the two literals, so a row is a footer only
        // when its type is the same String object as one of them; the checks below use equals.
        if (article.getType() == "加载更多" || article.getType() == "没有更多了") {
            return TYPE_FOOTER;
        } else if (article.getType().equals("2") || article.getType().equals("0")) {
            return TYPE_LIKE;
        } else if(article.getType().equals("100")){
            return TYPE_REPLY;
        } else {
            return TYPE_NORMAL;
        }

    }

    // 提供给外部使用的取得某一项的方法
    public NoticeMsgArticle getItem(int position) {
        // Returns footer entries like any article; a position outside the list throws
        // IndexOutOfBoundsException.
        return articleList.get(position);
    }

    /**
     * Footer holder: the progress wheel and the note share one row, and each bind shows one and
     * hides the other.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        private ProgressWheel rcvLoadMore;
        private TextView nomoretips;
        public FooterViewHolder(View footerView) {
            super(footerView);
            rcvLoadMore = (ProgressWheel) footerView.findViewById(R.id.rcv_load_more);
            nomoretips = (TextView) footerView.findViewById(R.id.nomoretips);
        }
    }

    /**
     * Reply holder: it uses the same view ids as ItemArticleViewHolder because both are built on
     * item_notice_msg.
     */
    private class ReplyArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView triggerUserName;
        private TextView signtext;
        private TextView time;
        private CircleImageView triggerUserHeadimg;
        private ImageView linkImg;
        private TextView coms;
        private TextView extratips;

        /**
         * Share id and ratio last bound to this row, read by the click listener when the row is
         * tapped.
         */
        private String mBoundStringShareId;
        private double mBoundStringShareRatio;

        public ReplyArticleViewHolder(View itemView) {
            super(itemView);
            triggerUserName = itemView.findViewById(R.id.name2);
            signtext = itemView.findViewById(R.id.sigintext);
            time = itemView.findViewById(R.id.ttime);
            triggerUserHeadimg = itemView.findViewById(R.id.avatar2);
            linkImg = itemView.findViewById(R.id.linkImg);
            coms = itemView.findViewById(R.id.coms);
            extratips = itemView.findViewById(R.id.extratips);
        }
    }

    /**
     * Holder for item_like_msg. It has no coms view, so like rows never show comment text.
     */
    private class LikeArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView triggerUserName;
        private TextView signtext;
        private TextView time;
        private CircleImageView triggerUserHeadimg;
        private ImageView linkImg;
        private TextView extratips;

        private String mBoundStringShareId;
        private double mBoundStringShareRatio;

        public LikeArticleViewHolder(View itemView) {
            super(itemView);
            triggerUserName = itemView.findViewById(R.id.name2);
            signtext = itemView.findViewById(R.id.sigintext);
            time = itemView.findViewById(R.id.ttime);
            triggerUserHeadimg = itemView.findViewById(R.id.avatar2);
            linkImg = itemView.findViewById(R.id.linkImg);
            extratips = itemView.findViewById(R.id.extratips);
        }
    }

    /**
     * Holder for TYPE_NORMAL rows, also created for any view type that onCreateViewHolder does not
     * match.
     */
    private class ItemArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView triggerUserName;
        private TextView signtext;
        private TextView time;
        private CircleImageView triggerUserHeadimg;
        private ImageView linkImg;
        private TextView coms;
        private TextView extratips;

        private String mBoundStringShareId;
        private double mBoundStringShareRatio;

        public ItemArticleViewHolder(View itemView) {
            super(itemView);
            triggerUserName = itemView.findViewById(R.id.name2);
            signtext = itemView.findViewById(R.id.sigintext);
            time = itemView.findViewById(R.id.ttime);
            triggerUserHeadimg = itemView.findViewById(R.id.avatar2);
            linkImg = itemView.findViewById(R.id.linkImg);
            coms = itemView.findViewById(R.id.coms);
            extratips = itemView.findViewById(R.id.extratips);
        }
    }
}
