/*
 * Fills one banner page from an ad map. ad_name becomes the image's content description, and Glide
 * loads ad_src into banner_image, centre-cropped and rounded with the radius given at
 * construction, showing a placeholder while it loads.
 */
package com.dranono.android.kunappcollect.utils;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.zhpan.bannerview.holder.ViewHolder;

import java.util.Map;

/**
 * 广告banner的一页：ad_src 为图片地址或本地图片资源id，按给定圆角显示。
 */
public class ImageResourceViewHolder implements ViewHolder<Map<String, Object>> {

    private int mRoundCorner;

    public ImageResourceViewHolder(int roundCorner) {
        this.mRoundCorner = roundCorner;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_banner_image;
    }

    @Override
    public void onBind(View itemView, Map<String, Object> data, int position, int size) {
        ImageView imageView = itemView.findViewById(R.id.banner_image);
        imageView.setContentDescription((String) data.get("ad_name"));
        // The crop runs before the rounding, so the corners are cut from the cropped image. A
        // radius of 0 or less is raised to 1, so 0 gives 1 px corners.
        RequestOptions options = RequestOptions.bitmapTransform(
                new MultiTransformation<>(new CenterCrop(), new RoundedCorners(Math.max(mRoundCorner, 1))))
                .placeholder(R.drawable.ic_banner_default42);
        // ad_src is passed as an Object, so the same call loads either a URL string or an Integer
        // resource id.
        Object adSrc = data.get("ad_src");
        GlideApp.with(itemView.getContext())
                .load(adSrc)
                .apply(options)
                .into(imageView);
    }
}
