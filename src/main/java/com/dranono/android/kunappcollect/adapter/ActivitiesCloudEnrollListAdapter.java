/*
 * Fills one enrolment row from a map: text fields go straight in, the sex and sign status codes
 * become labels and a colour, the sign date is formatted through DateUtil.getTimeAgo, and the
 * avatar is loaded round or replaced by the default picture.
 */
package com.dranono.android.kunappcollect.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.DateUtil;

import java.util.Map;

/**
 * One enrolment of an activity: avatar, true name, sex, enrol time, introduction and whether the
 * organiser has confirmed it (sign_status 1). Items are the maps Activity_Enroll_List_Activity
 * builds.
 */
public class ActivitiesCloudEnrollListAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    public ActivitiesCloudEnrollListAdapter(int layoutResId) {
        // Starts with no data; the list's owner supplies the items later through the base adapter.
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        helper.setText(R.id.user_truename, (String) item.get("user_truename"));
        // Sex 0 shows 男 and any other value 女; every cast field must be present with that type,
        // since unboxing a missing one throws.
        helper.setText(R.id.user_sex, (int) item.get("user_sex") == 0 ? "男" : "女");
        long signDate = (long) item.get("sign_date");
        // sign_date holds seconds and is multiplied by 1000 for the milliseconds DateUtil takes,
        // so 90 becomes 90000.
        helper.setText(R.id.sign_date, DateUtil.getTimeAgo(signDate * 1000L, "yyyy.MM.dd", "HH:mm") + " 报名");
        String intro = (String) item.get("user_intro");
        helper.setText(R.id.user_intro, TextUtils.isEmpty(intro) ? "暂无简介" : intro);

        boolean confirmed = (int) item.get("sign_status") == 1;
        helper.setText(R.id.sign_status, confirmed ? "已确定" : "待确定");
        helper.setTextColor(R.id.sign_status, mContext.getResources().getColor(
                confirmed ? R.color.act_status_enrolling : R.color.dark_text2));

        ImageView avatar = helper.getView(R.id.avater_pic);
        String avatarUrl = (String) item.get("user_ico");
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The !100ZFX suffix is appended only for avatars on that image host and only when
            // absent, so a URL already carrying it is left unchanged.
            if (avatarUrl.contains("files.photo-store.example") && !avatarUrl.contains("!100ZFX")) {
                avatarUrl = avatarUrl + "!100ZFX";
            }
            GlideApp.with(mContext)
                    .load(avatarUrl)
                    .circleCrop()
                    .placeholder(R.drawable.default_avatar)
                    .into(avatar);
        } else {
            avatar.setImageResource(R.drawable.default_avatar);
        }
    }
}
