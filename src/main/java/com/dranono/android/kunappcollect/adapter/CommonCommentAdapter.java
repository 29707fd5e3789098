/*
 * Binds one comment map per row and, when the map has a replayList, builds a nested
 * TopCommentAdapter for its replies, forwarding that inner list's item clicks and child clicks to
 * the two listeners set here. Inner item clicks also carry this row's data index, so the caller
 * knows which outer comment was tapped. The like button and the see-all link appear only for maps
 * flagged showLikeBtn, and taps on likeBtn, mBtn and moreComt go to the BaseQuickAdapter
 * child-click listener.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.listener.OnReplyCommentChildItemClickListener;
import com.dranono.android.kunappcollect.listener.OnTopCommentItemClickListener;
import com.dranono.android.kunappcollect.utils.DateUtil;

import java.util.List;
import java.util.Map;

/**
 * 评论列表：一条评论（头像、昵称、时间、内容、点赞、更多），其下列出前几条回复。
 * comment_out_userid 为外层评论作者（回复列表页），为 null 时是动态的评论列表。
 */
public class CommonCommentAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    /**
     * Author id of the outer comment whose replies are listed; null turns the reply-to label off
     * for every row.
     */
    private String comment_out_userid;
    private OnReplyCommentChildItemClickListener onReplyCommentChildItemClickListener;
    private OnTopCommentItemClickListener onTopCommentItemClickListener;

    public CommonCommentAdapter(int layoutResId, String comment_out_userid) {
        super(layoutResId, null);
        this.comment_out_userid = comment_out_userid;
    }

    public void setOnReplyCommentChildItemClickListener(OnReplyCommentChildItemClickListener onReplyCommentChildItemClickListener) {
        this.onReplyCommentChildItemClickListener = onReplyCommentChildItemClickListener;
    }

    public void setOnTopCommentItemClickListener(OnTopCommentItemClickListener onTopCommentItemClickListener) {
        this.onTopCommentItemClickListener = onTopCommentItemClickListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, Map<String, Object> item) {
        RequestOptions options = new RequestOptions().placeholder(R.drawable.template_author_default_avatar).circleCrop();
        GlideApp.with(helper.itemView.getContext())
                .load((String) item.get("comment_userico"))
                .apply(options)
                .into((ImageView) helper.getView(R.id.avatar2));

        helper.setText(R.id.name2, (String) item.get("comment_username"));
        helper.setText(R.id.com_cont, (String) item.get("comment_contents"));

        String comment_date = (String) item.get("comment_date");
        // Only an all-digit date is parsed; anything else clears the time so a recycled row shows
        // no old value.
        if (comment_date != null && comment_date.matches("\\d+")) {
            helper.setText(R.id.ttime, DateUtil.getTimeAgo(Long.parseLong(comment_date)));
        } else {
            helper.setText(R.id.ttime, "");
        }

        // 回复列表中，回复的对象不是外层评论作者时显示“回复 某人”
        String comment_userid = (String) item.get("comment_userid");
        String comment_reply_userid = (String) item.get("comment_reply_userid");
        // The label is skipped when the target is 0, equals the outer author, or equals the
        // comment's own author; with outer author 5, a reply from 8 to 9 shows 回复 and the name of
        // 9, while a reply from 8 to 5 shows neither.
        boolean showReplyTo = comment_out_userid != null
                && comment_reply_userid != null
                && !comment_reply_userid.equals("0")
                && !comment_reply_userid.equals(comment_out_userid)
                && !comment_reply_userid.equals(comment_userid);
        helper.setGone(R.id.replytexttip, showReplyTo);
        helper.setGone(R.id.name3, showReplyTo);
        if (showReplyTo) {
            helper.setText(R.id.name3, (String) item.get("comment_reply_username"));
        }

        Object showLikeBtn = item.get("showLikeBtn");
        // Only a Boolean true counts; a missing key or another type hides the like button, and the
        // same flag later decides the see-all link.
        boolean isTopComment = showLikeBtn instanceof Boolean && (Boolean) showLikeBtn;
        helper.setGone(R.id.likeBtn, isTopComment);
        if (isTopComment) {
            Object like_status = item.get("like_status");
            // like_status must be the Integer 1 for the red icon; a String "1" still shows the
            // white one.
            boolean liked = like_status instanceof Integer && (Integer) like_status == 1;
            helper.setImageResource(R.id.likeBtnIcon, liked ? R.drawable.vy_icon_list_like_red : R.drawable.vy_icon_list_like_white);
            String likes = (String) item.get("comment_likes");
            // The count is hidden for null, empty or 0 and its text cleared, so a recycled row
            // carries no old number.
            boolean hasLikes = likes != null && !likes.equals("") && !likes.equals("0");
            helper.setGone(R.id.likeBtnText, hasLikes);
            helper.setText(R.id.likeBtnText, hasLikes ? likes : "");
        }

        helper.addOnClickListener(R.id.likeBtn)
                .addOnClickListener(R.id.mBtn)
                .addOnClickListener(R.id.moreComt);

        List<Map<String, Object>> replayList = (List<Map<String, Object>>) item.get("replayList");
        boolean hasReplies = replayList != null && replayList.size() > 0;
        helper.setGone(R.id.replyWrap, hasReplies);
        if (hasReplies) {
            RecyclerView reply_rv = helper.getView(R.id.reply_rv);
            // A new layout manager and reply adapter are created on every bind of a row with
            // replies; nested scrolling is off so the inner list does not scroll on its own.
            reply_rv.setLayoutManager(new LinearLayoutManager(helper.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            reply_rv.setNestedScrollingEnabled(false);
            // This comment's author id goes to the reply adapter together with the reply list.
            TopCommentAdapter replyAdapter = new TopCommentAdapter(R.layout.item_top_comt, replayList, 1, comment_userid);
            replyAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (onTopCommentItemClickListener != null) {
                        // The outer data index is read from the holder at click time, minus
                        // headers, so it matches the row even after rows move.
                        onTopCommentItemClickListener.onItemClick(adapter, view, position, helper.getAdapterPosition() - getHeaderLayoutCount());
                    }
                }
            });
            replyAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    if (onReplyCommentChildItemClickListener != null) {
                        onReplyCommentChildItemClickListener.onItemClick(adapter, view, position);
                    }
                }
            });
            reply_rv.setAdapter(replyAdapter);
        }

        // 有回复时显示“查看全部”
        int replyNum = 0;
        Object comment_reply_num = item.get("comment_reply_num");
        // comment_reply_num counts only as a String of digits; with showLikeBtn true and "12" the
        // link reads 查看全部12条回复 >, while 0 or a non-String value hides it.
        if (comment_reply_num instanceof String && ((String) comment_reply_num).matches("\\d+")) {
            replyNum = Integer.parseInt((String) comment_reply_num);
        }
        boolean showMore = isTopComment && replyNum > 0;
        helper.setGone(R.id.moreComt, showMore);
        if (showMore) {
            helper.setText(R.id.moreComt, "查看全部" + replyNum + "条回复 >");
        }
    }
}
