/*
 * Binds cloud-side list rows and section headers for one of several row kinds, chosen once by the
 * constructor's type code. Each row's data is an untyped Map held in the section item's t field.
 * convertHead only relabels the two header columns for types 2 and 3. convert branches on the same
 * code to fill text views and start Glide image loads: type 0 for records with a review badge, 1
 * for species with a material count, 2 and 3 for ranked users, and 5 for media cards. Any other
 * type code binds nothing, so the layouts passed in must match the type.
 */
package com.dranono.android.kunappcollect.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.CloudRecordTplSection;
import com.dranono.android.kunappcollect.utils.DensityUtil;

import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RecordCloudListAdapter extends BaseSectionQuickAdapter<CloudRecordTplSection, BaseViewHolder> {

    /**
     * Row kind code fixed at construction; it selects both the header labels and the branch taken
     * in convert, so it must agree with the two layout resources given alongside it.
     */
    private int mDataType;

    public RecordCloudListAdapter(int layoutResId, int sectionHeadResId, int type) {
        // Starts with null data; the base adapter receives its sections later.
        super(layoutResId, sectionHeadResId, null);
        mDataType = type;
    }

    @Override
    protected void convertHead(BaseViewHolder holder, CloudRecordTplSection item) {
        // Types 2 and 3 share a header whose second column reads material; the first column reads
        // records for type 2 and species for type 3. Every other type keeps the header layout's
        // own text.
        if (mDataType == 2) {
            holder.setText(R.id.text1,"记录");
            holder.setText(R.id.text2,"素材");
        }
        if (mDataType == 3) {
            holder.setText(R.id.text1,"物种");
            holder.setText(R.id.text2,"素材");
        }
    }

    @SuppressLint("CheckResult")
    @Override
    protected void convert(BaseViewHolder holder, CloudRecordTplSection item) {
        // The Map is read with unchecked casts, so every key read below must hold the cast type
        // (String, or Integer for the int casts). Otherwise binding throws a ClassCastException,
        // or a NullPointerException when an int cast meets a missing key.
        Map recordItem = (Map)item.t;
        if (mDataType == 0) { // 记录
            holder.setText(R.id.CId, (String)recordItem.get("title"));
            holder.setText(R.id.Ctime, (String)recordItem.get("date"));
            holder.setText(R.id.Cheight, (String)recordItem.get("region"));
            // The second status view is not used by this branch and is hidden on every bind.
            holder.getView(R.id.upStatus2).setVisibility(View.GONE);
            // Only status 1 shows the green reviewed badge and any other value hides it; both
            // branches set visibility because holders are recycled between rows.
            if ((int)recordItem.get("status") == 1) {
                holder.setVisible(R.id.upStatus,true);
                holder.setText(R.id.upStatus,"已审核");
                holder.setBackgroundRes(R.id.upStatus,R.drawable.buttonstyle_green);
                holder.setTextColor(R.id.upStatus,holder.getView(R.id.upStatus).getContext().getResources().getColor(R.color.green_500));
            } else {
                holder.setVisible(R.id.upStatus,false);
            }
            // The avatar image is requested only when the map has a photo key.
            if (recordItem.containsKey("photo")) {
                Object imageSource = recordItem.get("photo");
                // Null, the literal text "null" and the empty string all fall back to a drawable
                // resource id. Glide's load accepts either an Integer resource or a String URL,
                // which is why imageSource is typed Object.
                if (imageSource == null || imageSource.equals("null") || imageSource.equals("")) {
                    imageSource = R.drawable.ic_banner_default26;
                } else {
                    // Only URLs containing that host substring get the "!236" suffix, so a URL
                    // ending in a.jpg is loaded as a.jpg!236; URLs from other hosts are loaded as
                    // given.
                    if (((String) imageSource).contains("images.example")) { // 该图床的图片可加缩略后缀
                        imageSource = imageSource + "!236";
                    }
                }
                // Cached on disk as the decoded resource but skipped in memory. A failed load
                // shows a different default drawable from the one used for an empty photo.
                GlideApp.with(holder.getView(R.id.avatar).getContext())
                        .load(imageSource)
                        .centerCrop()
                        .error(R.drawable.ic_banner_default27)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .skipMemoryCache(true) // 不缓存至内存
                        .into((ImageView) holder.getView(R.id.avatar));
            }
        }
        if (mDataType == 1) { // 物种
            String identNameZh = (String)recordItem.get("ident_name_zh");
            String identName = (String)recordItem.get("ident_name");
            // When ident_name_zh is null or empty, ident_name becomes the title and the category
            // line is hidden. Otherwise ident_name_zh is the title, and ident_name is shown under
            // it only when it is non-empty.
            if (identNameZh == null || identNameZh.equals("")) {
                holder.setText(R.id.item_search_tv_title, identName);
                holder.getView(R.id.tv_category).setVisibility(View.GONE);
            } else {
                holder.setText(R.id.item_search_tv_title, identNameZh);
                holder.setText(R.id.tv_category, identName);
                if (identName != null && !identName.equals("")) {
                    holder.setText(R.id.tv_category, identName);
                    holder.getView(R.id.tv_category).setVisibility(View.VISIBLE);
                } else {
                    holder.getView(R.id.tv_category).setVisibility(View.GONE);
                }
            }
            // imgcount is read as a String: exactly "0" turns the count grey and any other value
            // turns it green. A missing imgcount key throws here.
            if (((String)recordItem.get("imgcount")).equals("0")) {
                holder.setTextColor(R.id.tv_pic, Color.parseColor("#919191"));
            } else {
                holder.setTextColor(R.id.tv_pic, Color.parseColor("#21A83F"));
            }
            holder.setText(R.id.tv_pic, (String)recordItem.get("imgcount"));
            // uf_src goes through the same fallback and suffix rules as the record photo, but a
            // failed load shows the generic failure drawable.
            Object S_imgc = recordItem.get("uf_src");
            if (S_imgc == null || S_imgc.equals("null") || S_imgc.equals("")) {
                S_imgc = R.drawable.ic_banner_default26;
            } else {
                if (((String) S_imgc).contains("images.example")) { // 该图床的图片可加缩略后缀
                    S_imgc = S_imgc + "!236";
                }
            }
            GlideApp.with(holder.getView(R.id.item_search_iv_icon).getContext())
                    .load(S_imgc)
                    .centerCrop()
                    .error(R.drawable.ysf_image_placeholder_fail)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true) // 不缓存至内存
                    .into((ImageView)holder.getView(R.id.item_search_iv_icon));

        }
        if (mDataType == 2) {
            // rank must be an Integer; string concatenation turns it into the displayed text, so 3
            // shows as "3".
            int rank = (int)recordItem.get("rank");
            String uName = (String)recordItem.get("user_name");
            // Both totals are expected to be Strings already and are passed to setText unchanged.
            String materialTotal = (String)recordItem.get("photo_total");
            String recordTotal = (String)recordItem.get("record_total");
            String avatar = (String)recordItem.get("user_head");
            holder.setText(R.id.rankIndex, ""+rank);
            holder.setText(R.id.UserName, uName);
            holder.setText(R.id.text1_total, recordTotal); // 记录
            holder.setText(R.id.text2_total, materialTotal); // 素材

            // No fallback drawable is set, so a null avatar URL as well as a failing one ends at
            // the failure drawable.
            GlideApp.with(holder.getView(R.id.avatar).getContext())
                    .load(avatar)
                    .centerCrop()
                    .error(R.drawable.ysf_image_placeholder_fail)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true) // 不缓存至内存
                    .into((ImageView)holder.getView(R.id.avatar));
        }
        if (mDataType == 3) {
            // Same binding as type 2, except the two totals come from ident_total and
            // photo_ident_total.
            int rank = (int)recordItem.get("rank");
            String uName = (String)recordItem.get("user_name");
            String speciesTotal = (String)recordItem.get("ident_total");
            String materialTotal = (String)recordItem.get("photo_ident_total");
            String avatar = (String)recordItem.get("user_head");
            holder.setText(R.id.rankIndex, ""+rank);
            holder.setText(R.id.UserName, uName);
            holder.setText(R.id.text1_total, speciesTotal); // 物种
            holder.setText(R.id.text2_total, materialTotal); // 素材

            GlideApp.with(holder.getView(R.id.avatar).getContext())
                    .load(avatar)
                    .centerCrop()
                    .error(R.drawable.ysf_image_placeholder_fail)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true) // 不缓存至内存
                    .into((ImageView)holder.getView(R.id.avatar));
        }
        if (mDataType == 5) { // 视频
            String uname = (String)recordItem.get("user_name");
            String avatar = (String)recordItem.get("user_head"); // 用户头像
            String src = (String)recordItem.get("uf_src");
            // uf_cate must be an Integer; only 2 shows the video icon and any other value hides
            // it.
            int cate = (int)recordItem.get("uf_cate"); // 文件类型(1.图片;2.视频;3.声音;4.文档)
            if (cate == 2) {
                holder.setGone(R.id.videoIcon, true);
            } else {
                holder.setGone(R.id.videoIcon, false);
            }
            Object V_imgc;
            // Audio (cate 3) shows a fixed audio drawable. Any other category with a source
            // appends "!1280wobless" to the URL, and a null or empty source shows the loading
            // drawable.
            if (src != null && !src.equals("")) {
                V_imgc = cate == 3 ? R.drawable.vy_icon_defualt_audio : src + "!1280wobless";
            } else {
                V_imgc = R.drawable.ysf_image_placeholder_loading;
            }
            // Rebuilt on every bind: a centre crop first, then all corners rounded with a radius
            // of 13 dp converted to pixels and no margin. Only the avatar request uses it.
            MultiTransformation multi = new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(DensityUtil.dp2px(13),0, RoundedCornersTransformation.CornerType.ALL));
            holder.setText(R.id.username, uname);
            // Unlike the other branches, the avatar request keeps memory caching and runs at low
            // priority. The main image below runs at high priority, so it is fetched ahead of the
            // avatar.
            GlideApp.with(holder.getView(R.id.avatar).getContext())
                    .load(avatar)
                    .error(R.drawable.ysf_image_placeholder_fail)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .priority(Priority.LOW)
                    .apply(RequestOptions.bitmapTransform(multi))
                    .into((ImageView)holder.getView(R.id.avatar));
            GlideApp.with(holder.getView(R.id.iv_img).getContext())
                    .load(V_imgc)
                    .centerCrop()
                    .error(R.drawable.ysf_image_placeholder_fail)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .priority(Priority.HIGH)
                    .into((ImageView)holder.getView(R.id.iv_img));

        }
    }
}
