/*
 * Binds one list row per map-cluster record, each given as a map with "title" and "pic": the title
 * text, or 未鉴定 when the title is missing or empty, and the picture loaded by Glide. The adapter
 * starts with no data; rows appear once a list is set on the base adapter.
 */
package com.dranono.android.kunappcollect.adapter;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;

import java.util.Map;

/**
 * 地图聚合点中的记录列表：照片和鉴定名称。
 */
public class ProjectMapPicMarkerListAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    public ProjectMapPicMarkerListAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        String title = (String) item.get("title");
        helper.setText(R.id.title, title == null || title.equals("") ? "未鉴定" : title);
        // A grey_200 block shows while loading and when loading fails. RESOURCE caches only the
        // decoded, center-cropped image on disk, not the source file.
        GlideApp.with(mContext)
                .load(item.get("pic"))
                .centerCrop()
                .placeholder(R.color.grey_200)
                .error(R.color.grey_200)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into((ImageView) helper.getView(R.id.pic));
    }
}
