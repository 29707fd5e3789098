/*
 * Binds each post row, given as a map, to a cover image and a nested vertical list of
 * identification entries. convert loads the "pic" URL through Glide with a center crop and rounded
 * corners. It then builds a fresh TopIdentAdapter for the row's "identList" and registers this
 * adapter as that adapter's child-click listener. Child clicks from any row arrive in
 * onItemChildClick and are passed on to the listener set through setOnIdentChildItemClickListener,
 * if there is one.
 */
package com.dranono.android.kunappcollect.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.listener.OnIdentChildItemClickListener;
import com.dranono.android.kunappcollect.utils.DensityUtil;

import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 识别帖子
 */
public class IdentListAdapter extends BaseQuickAdapter<Map<String,Object>, BaseViewHolder> implements BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Read once when the adapter is created, defaulting to "0" when no user id is stored, and
     * handed to every nested TopIdentAdapter built in convert.
     */
    private String userId = UserPreference.getInstance().getString("userid","0");
    private String comment_out_userid;

    /**
     * Receives child clicks raised inside the nested lists; while it is null those clicks are
     * dropped.
     */
    private OnIdentChildItemClickListener onIdentChildItemClickListener;
    public void setOnIdentChildItemClickListener(OnIdentChildItemClickListener onIdentChildItemClickListener) {
        this.onIdentChildItemClickListener = onIdentChildItemClickListener;
    }

    public IdentListAdapter(int layoutResId,String comment_out_userid) {
        // Passes null data, so the adapter starts with no rows until data is supplied.
        super(layoutResId, null);
        this.comment_out_userid = comment_out_userid;
    }

    @Override
    protected void convert(BaseViewHolder helper,Map<String,Object> data) {
        String pic = (String) data.get("pic");
        // Only URLs containing this host get the "!236" suffix appended; all other URLs are loaded
        // unchanged.
        if (pic.contains("cloudfile.biotracks.cn")){
            pic += "!236";
        }
        //通过RequestOptions扩展功能
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.color.grey_100);//默认图
        // CenterCrop runs first and the 4 dp rounding on all corners runs second, so the corners
        // are rounded on the already cropped bitmap.
        MultiTransformation<Bitmap> multi = new MultiTransformation<>(new CenterCrop(),
                new RoundedCornersTransformation(DensityUtil.dp2px(4), 0, RoundedCornersTransformation.CornerType.ALL));
        GlideApp.with(helper.itemView.getContext())
                .load(pic)
                .error(R.drawable.ysf_image_placeholder_fail)
                .apply(RequestOptions.bitmapTransform(multi))
                .apply(requestOptions)
                .into((ImageView) helper.getView(R.id.cover));

        // A missing "identList" throws. An empty list skips the nested RecyclerView setup
        // and clears any adapter left from an earlier row.
        List<Map<String,Object>> identList =  (List<Map<String,Object>>) data.get("identList");
        if(identList.size() > 0){
            RecyclerView recyclerView = ((RecyclerView) helper.getView(R.id.identItem_rv));
            // A new layout manager and adapter are created on every bind, so a recycled row never
            // keeps the previous row's entries or listener wiring.
            LinearLayoutManager layoutManager = new LinearLayoutManager(helper.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            //设置布局管理器
            recyclerView.setLayoutManager(layoutManager);
            //固定尺寸
            recyclerView.setHasFixedSize(true);
            //不滚动
            recyclerView.setNestedScrollingEnabled(false);

            //创建adapter
            TopIdentAdapter topIdentAdapter =  new TopIdentAdapter(R.layout.item_top_ident, identList, userId);
            //注册
            topIdentAdapter.setOnItemChildClickListener(this);
            //给RecyclerView设置适配器
            recyclerView.setAdapter(topIdentAdapter);
        } else {
            ((RecyclerView) helper.getView(R.id.identItem_rv)).setAdapter(null);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // The adapter argument is the nested TopIdentAdapter that raised the click, and position
        // indexes that row's identList, not this adapter's rows.
        if (null != onIdentChildItemClickListener) {
            onIdentChildItemClickListener.onItemClick(adapter, view,position);
        }
    }
}
