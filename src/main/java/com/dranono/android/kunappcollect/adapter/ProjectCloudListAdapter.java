/*
 * Fills one row per ProjectRecord, loading the cover, the founder avatar and up to five member
 * avatars with Glide, and using built-in drawables when a URL is empty. The member strip is
 * rebuilt on each bind.
 */
package com.dranono.android.kunappcollect.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.GetTimeAgo;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One public cloud project: cover, title, template, introduction, founder with avatar, creation
 * time, and the avatars of the first members.
 */
public class ProjectCloudListAdapter extends BaseQuickAdapter<ProjectRecord, BaseViewHolder> {

    /**
     * Caps how many member avatars are drawn; the member count text still shows the full number.
     */
    private static final int MAX_MEMBER_AVATARS = 5;

    public ProjectCloudListAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProjectRecord item) {
        helper.setText(R.id.title, item.getTitle());
        helper.setText(R.id.tplName, item.getTplName());
        helper.setText(R.id.remarks, TextUtils.isEmpty(item.getRemarks()) ? "暂无简介" : item.getRemarks());
        // Only the part before @%@ is shown, so name@%@7 shows name; a null founder shows nothing.
        String founder = item.getFounder() == null ? "" : item.getFounder().split("@%@")[0];
        helper.setText(R.id.founder, founder);
        // An addtime of 0 or less counts as unset and leaves the date empty.
        helper.setText(R.id.date, item.getAddtime() > 0 ? GetTimeAgo.getTimeAgo(item.getAddtime()) + "创建" : "");

        ImageView cover = helper.getView(R.id.projectCover);
        // An empty URL skips Glide and sets the default drawable directly.
        if (!TextUtils.isEmpty(item.getProjectCover())) {
            GlideApp.with(mContext)
                    .load(item.getProjectCover())
                    .centerCrop()
                    .placeholder(R.drawable.ic_banner_default26)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(cover);
        } else {
            cover.setImageResource(R.drawable.ic_banner_default26);
        }

        ImageView headimg = helper.getView(R.id.headimg);
        if (!TextUtils.isEmpty(item.getHeadimg())) {
            GlideApp.with(mContext)
                    .load(item.getHeadimg())
                    .placeholder(R.drawable.default_avatar)
                    .into(headimg);
        } else {
            headimg.setImageResource(R.drawable.default_avatar);
        }

        List<String> avatars = item.getMemberAvatars();
        int memberCount = avatars == null ? 0 : avatars.size();
        helper.setText(R.id.memberNum, memberCount + "人参与");
        LinearLayout memberAvatars = helper.getView(R.id.memberAvatars);
        // A recycled row keeps the avatars of its last project, so the strip is emptied first;
        // with 8 members the text reads 8人参与 and five 22dp circles with 4dp right margins are
        // added.
        memberAvatars.removeAllViews();
        int size = DensityUtil.dp2px(mContext, 22);
        for (int i = 0; i < memberCount && i < MAX_MEMBER_AVATARS; i++) {
            CircleImageView avatar = new CircleImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = DensityUtil.dp2px(mContext, 4);
            memberAvatars.addView(avatar, params);
            GlideApp.with(mContext)
                    .load(avatars.get(i))
                    .placeholder(R.drawable.default_avatar)
                    .into(avatar);
        }
        // The strip is hidden when there are no members.
        memberAvatars.setVisibility(memberCount > 0 ? ViewGroup.VISIBLE : ViewGroup.GONE);
    }
}
