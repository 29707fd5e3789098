/*
 * Fills one row per member map of the project map's member list: rank, user name, record count
 * with a 条 suffix, a checkbox and the avatar. The checkbox only mirrors the map's "userCheck"
 * value, and nothing here writes a tap back into the map. To change it, update the map and rebind
 * the row.
 */
package com.dranono.android.kunappcollect.adapter;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;

import java.util.Map;

/**
 * 项目地图的成员列表：名次、头像、用户名、记录数，勾选表示该成员的记录显示在地图上。
 */
public class ProjectMemberListAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    public ProjectMemberListAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        // String.valueOf shows a missing rank as the text "null" rather than throwing. The
        // concatenation below does the same for nums, giving "null条".
        helper.setText(R.id.userRank, String.valueOf(item.get("userRank")));
        helper.setText(R.id.username, (String) item.get("username"));
        helper.setText(R.id.nums, item.get("nums") + "条");
        // A missing or null "userCheck" counts as unchecked. A value that is not a Boolean would
        // throw ClassCastException on this cast.
        Boolean checked = (Boolean) item.get("userCheck");
        ((SuperCheckBox) helper.getView(R.id.cb_check)).setChecked(checked != null && checked);
        // The dynamic_attention drawable stands in while the avatar loads and when "userico" fails
        // or is null.
        GlideApp.with(mContext)
                .load(item.get("userico"))
                .centerCrop()
                .placeholder(R.drawable.dynamic_attention)
                .error(R.drawable.dynamic_attention)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into((ImageView) helper.getView(R.id.userico));
    }
}
