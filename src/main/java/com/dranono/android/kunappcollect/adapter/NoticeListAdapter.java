/*
 * Binds a list of notification maps, choosing the badge, avatar, title and description from the
 * pubType string. Unread user-action entries (comment, like, join, identify) get a "1" badge,
 * unread notices get a dot, and entries that are read or of another type get no badge.
 * Announcements replace the sender's icon with a local drawable.
 */
package com.dranono.android.kunappcollect.adapter;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.ui.view.ExpandableTextView.ExpandableTextView;
import com.dranono.android.kunappcollect.utils.DateUtil;

import java.util.Map;

public class NoticeListAdapter extends BaseQuickAdapter<Map<String,Object>, BaseViewHolder> {
    private String userId= UserPreference.getInstance().getString("userid", "0");
    public NoticeListAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String,Object> item) {
        // Built on every bind; the placeholder shows while the avatar loads, and circleCrop clips
        // the image to a circle.
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.vy_icon_defualt_img)
                .override(0,0)
                .circleCrop();
        BGABadgeImageView mTextBadgeView = helper.getView(R.id.avater_pic);
        // hasChecked must hold a Boolean; a null value throws on unboxing.
        boolean st = (boolean) item.get("hasChecked");
        String pub_type=(String) item.get("pubType");
        boolean user_action= pub_type.equals("评论") || pub_type.equals("点赞") || pub_type.equals("加入") || pub_type.equals("鉴定");
        if(!st){
            if(user_action){
                String badgeText ="1";
                mTextBadgeView.showTextBadge(badgeText);
            }
            if(pub_type.equals("通知")){
                mTextBadgeView.showCirclePointBadge();
            }else if(!user_action){
                mTextBadgeView.hiddenBadge();
            }

        }else{
            mTextBadgeView.hiddenBadge();
        }
        Object pic =  item.get("send_userico");
        if(pub_type.equals("公告")){
            pic=R.drawable.icon_gg3;
        }
        Glide.with(helper.itemView.getContext())
                .load(pic)
                .apply(requestOptions)
                .into(mTextBadgeView);
        if(user_action){
            helper.setText(R.id.tv_title,(String)item.get("send_username"));
        }else if(pub_type.equals("通知")||pub_type.equals("公告")){
            helper.setText(R.id.tv_title,(String)item.get("title"));
        }

        ExpandableTextView mDescription = (ExpandableTextView) helper.itemView.findViewById(R.id.desc);

        // Join entries and the default case show the title and content joined by an arrow, likes
        // show only the title, and identifications show the title followed by the identification
        // text.
        if(pub_type.equals("加入")){

            mDescription.setContent(item.get("title")+" → "+item.get("content"));
        }else if(pub_type.equals("点赞")){
            mDescription.setContent((String)item.get("title"));
        }else if(pub_type.equals("鉴定")){
            mDescription.setContent(item.get("title")+"  TA的鉴定： "+item.get("content"));
        }else{
            mDescription.setContent(item.get("title")+" → "+item.get("content"));
        }
        // time holds seconds as a string, and multiplying by 1000L turns it into milliseconds: for
        // example "90" becomes 90000. A non-numeric value throws NumberFormatException.
        helper.setText(R.id.tv_time,DateUtil.getTimeAgo(Long.parseLong((String)item.get("time"))*1000L,"yyyy.MM.dd","HH:mm"));

    }
}
