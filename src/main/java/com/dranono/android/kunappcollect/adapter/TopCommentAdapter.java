/*
 * Renders each comment map as one line of colored HTML text in comtContent, with the item's
 * affairID set as that view's tag. Normally the commenter's name is followed by the content. With
 * type 1, convert can insert the reply target's name, joined by 回复. The ids are cast to String, so
 * every id key must hold a String or be absent.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.annotation.Nullable;
import android.text.Html;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.UserPreference;

import java.util.List;
import java.util.Map;

public class TopCommentAdapter extends BaseQuickAdapter<Map<String,Object>, BaseViewHolder> {
    private int mType;
    private String userId;
    private String comment_out_userid;

    /**
     * type selects the reply format for every row. comment_out_userid is compared with each
     * comment's user id in convert, so it must not be null when type is 1.
     */
    public TopCommentAdapter(int layoutResId, @Nullable List<Map<String,Object>> data,int type,String comment_out_userid) {
        super(layoutResId, data);
        mType = type;
        userId = UserPreference.getInstance().getString("userid","0");
        this.comment_out_userid = comment_out_userid;
    }

    @Override
    protected void convert(BaseViewHolder holder, Map<String, Object> item) {

        String comment_reply_userid = (String) item.get("comment_reply_userid");
        String comment_username = (String) item.get("comment_username");
        String comment_userid = (String) item.get("comment_userid");
        String comment_reply_username = (String) item.get("comment_reply_username");
        // affairID becomes the tag of the content view, so it can be read back from that view
        // later.
        holder.setTag(R.id.comtContent,item.get("affairID"));

        String comObjHtml = "<font color='#4B78B3' >"+comment_username+"</font>"+"<font color='#000000'>："+item.get("comment_contents")+"</font>";
        // 回复他人的评论，展示为 ID回复 ID
        if (mType == 1 && !comment_reply_userid.equals("0") && !comment_reply_userid.equals(comment_userid) && !comment_out_userid.equals("0")&& !comment_userid.equals(comment_out_userid)){
            // Reached only when type is 1, the reply id is not "0" and differs from the commenter,
            // comment_out_userid is not "0", and the commenter differs from comment_out_userid.
            // For example, user 5 replying to user 7 under comment_out_userid 9 renders as
            // name5回复name7：text. A null comment_reply_userid throws here only when type is 1,
            // because the first test short-circuits otherwise.
            comObjHtml = "<font color='#4B78B3' >"+comment_username+"</font>"+"回复"+"<font color='#4B78B3' >"+comment_reply_username+"</font>"+"<font color='#000000'>："+item.get("comment_contents")+"</font>";
        }

        // Html.fromHtml turns the font tags into colored spans, so the names and the content each
        // keep their own color.
        holder.setText(R.id.comtContent, Html.fromHtml(comObjHtml));

    }

}
