/*
 * Fills one activity card from a map: the status code picks a label and a background colour,
 * dates, places and numbers are joined into text lines, and the cover and the organiser's avatar
 * are loaded with Glide or replaced by default images when their URL is empty.
 */
package com.dranono.android.kunappcollect.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.DateUtil;

import java.util.Map;

/**
 * One activity of the cloud list: cover, state, title, gather date and place, days, cost, members
 * wanted, who may enrol, and the organiser. Items are the maps ActivitiesCloudFragment builds.
 */
public class ActivitiesCloudListAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    public ActivitiesCloudListAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        helper.setText(R.id.act_title, (String) item.get("act_title"));

        int actStatus = (int) item.get("act_status");
        // A status other than 1, 2 or 3 shows no text on the primary colour.
        String statusText = "";
        int statusBg = R.color.colorPrimary;
        if (actStatus == 1) {
            statusText = "报名中";
            statusBg = R.color.act_status_enrolling;
        } else if (actStatus == 2) {
            statusText = "集合中";
            statusBg = R.color.act_status_gathering;
        } else if (actStatus == 3) {
            statusText = "已结束";
            statusBg = R.color.act_status_ended;
        }
        helper.setText(R.id.act_status, statusText);
        helper.setBackgroundRes(R.id.act_status, statusBg);

        // act_end_date holds seconds; multiplied by 1000 it becomes milliseconds for GetcueDate
        // with the pattern MM.dd.
        long gatherDate = (long) item.get("act_end_date");
        helper.setText(R.id.act_date, DateUtil.GetcueDate(gatherDate * 1000, "MM.dd") + "  "
                + item.get("act_start_place") + "出发");
        // String concatenation prints a missing place or number as null rather than failing.
        helper.setText(R.id.act_place, item.get("act_start_place") + " → " + item.get("act_to_place"));
        // For example 3 days, 200 and 10 members show 3天 · ￥200 · 需10人.
        helper.setText(R.id.act_info, item.get("act_need_days") + "天 · ￥" + item.get("act_need_money")
                + " · 需" + item.get("act_need_members") + "人");
        // act_is_ident 1 limits enrolment to verified users; any other value shows that everyone
        // may enrol.
        helper.setText(R.id.act_ident, (int) item.get("act_is_ident") == 1 ? "认证用户可报名" : "所有人可报名");
        helper.setText(R.id.userName, (String) item.get("userName"));

        ImageView cover = helper.getView(R.id.act_cover);
        String coverUrl = (String) item.get("act_images");
        // An empty or missing cover URL sets the default banner directly, which also replaces an
        // image left over in a recycled row.
        if (!TextUtils.isEmpty(coverUrl)) {
            GlideApp.with(mContext)
                    .load(coverUrl)
                    .centerCrop()
                    .placeholder(R.drawable.ic_banner_default26)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(cover);
        } else {
            cover.setImageResource(R.drawable.ic_banner_default26);
        }

        ImageView avatar = helper.getView(R.id.avater_pic);
        String avatarUrl = (String) item.get("avaterPic");
        if (!TextUtils.isEmpty(avatarUrl)) {
            // Avatars on that image host get the !100ZFX suffix appended once; a URL already
            // carrying it is left unchanged.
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
