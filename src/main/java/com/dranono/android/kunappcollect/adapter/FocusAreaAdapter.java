/*
 * Binds map-backed rows to the layout the caller supplies. Each row has a "title" string, an
 * "isChecked" boolean and a "pic" image source. Each bind sets the title text, checks or clears
 * the check box, and loads the picture with Glide into the row image, center-cropped with all four
 * corners rounded.
 */
package com.dranono.android.kunappcollect.adapter;

import android.app.Activity;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.utils.DensityUtil;

import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class FocusAreaAdapter extends BaseQuickAdapter<Map<String,Object>, BaseViewHolder> {

    public FocusAreaAdapter(int layoutResId) {
        super(layoutResId, null);
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        helper.setText(R.id.title, (String)item.get("title"));
        // Unboxing the cast value needs "isChecked" to be present as a Boolean in every item. A
        // missing key throws NullPointerException.
        if((boolean)item.get("isChecked")){
            ((SuperCheckBox)helper.getView(R.id.cb_check)).setChecked(true);
        }else{
            ((SuperCheckBox)helper.getView(R.id.cb_check)).setChecked(false);
        }
        // CenterCrop runs first, so the 4dp corners, converted to pixels with no margin, are cut
        // from the cropped bitmap. The Glide call below casts mContext to Activity, so the adapter
        // has to be created with an Activity context.
        MultiTransformation multi = new MultiTransformation(new CenterCrop(),
                new RoundedCornersTransformation(DensityUtil.dp2px(4),0, RoundedCornersTransformation.CornerType.ALL));
        //加载圆角图片
        GlideApp.with((Activity)mContext)
                .load(item.get("pic"))
                .error(R.color.transparent)//图片没加载出来则显示此图片
                .apply(RequestOptions.bitmapTransform(multi))
                .placeholder(R.color.transparent)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(((ImageView)helper.getView(R.id.iv_img)));
    }
}
