/*
 * Binds record list rows that come from two sources, marked by the "type" entry of each section
 * item's map; the map's "data" entry holds the row fields. Cloud rows are filled here by splitting
 * the title, region and date strings into paired text views and loading a rounded thumbnail, with
 * a cloud badge shown in place of a sync badge. Local rows hand field layout to SyncUtil, using
 * the field-name map and template id given to the constructor, and then show a badge for their
 * sync state. Section headers bind nothing.
 */
package com.dranono.android.kunappcollect.adapter;

import android.annotation.SuppressLint;
import android.widget.ImageView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.RecordSection;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class RecordListAdapter extends BaseSectionQuickAdapter<RecordSection, BaseViewHolder> {

    /**
     * Used only for local rows, where it is passed to SyncUtil unchanged. The constructor replaces
     * the initial empty map with the caller's own map instance.
     */
    private Map<String,Object> mFieldNameByViewStyle = new HashMap<>();
    /**
     * Template id passed to SyncUtil together with the field-name map.
     */
    private int mTplId;

    public RecordListAdapter(int layoutResId, int sectionHeadResId, Map<String,Object> fieldNameByViewStyle, int tpl) {
        super(layoutResId, sectionHeadResId, null);
        mFieldNameByViewStyle = fieldNameByViewStyle;
        mTplId = tpl;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, RecordSection item) {
    }

    @SuppressLint("CheckResult")
    @Override
    protected void convert(BaseViewHolder holder, RecordSection item) {
        // item.t must be a Map holding a "data" Map and a "type" entry; a missing type throws when
        // it is compared.
        Map itemData = (Map)((Map) item.t).get("data");
        Object placeholderImg = R.drawable.ic_banner_default27;
        if(((Map) item.t).get("type").equals("cloud")){//如果是云端数据
            //row11
            String row11 = (String) itemData.get("title");
            // A comma splits one value over two lines. For example, "Kunming,Yunnan" puts Kunming
            // in row11 and Yunnan in the now-visible row12, and any part after the second is
            // dropped. A value with no comma, or null, hides row12 and goes into row11 whole.
            if(row11!=null && row11.split(",").length>1){
                String row11_LESS = row11.split(",")[0];
                String row12_LESS = row11.split(",")[1];
                holder.setGone(R.id.row12,true);
                holder.setText(R.id.row11, row11_LESS);
                holder.setText(R.id.row12, row12_LESS);
            }else{
                holder.setGone(R.id.row12,false);
                holder.setText(R.id.row11, row11);
            }

            //row21
            String row21 = (String) itemData.get("region");
            // Region uses the same comma rule, with its own second-line view.
            if(row21!=null && row21.split(",").length>1){
                String row21_LESS = row21.split(",")[0];
                String row22_LESS = row21.split(",")[1];
                holder.setGone(R.id.row22,true);
                holder.setText(R.id.row21, row21_LESS);
                holder.setText(R.id.row22, row22_LESS);
            }else{
                holder.setGone(R.id.row22,false);
                holder.setText(R.id.row21, row21);
            }

            //row31
            String row31 = (String) itemData.get("date");
            // Date uses the same comma rule, with its own second-line view.
            if(row31!=null && row31.split(",").length>1){
                String row31_LESS = row31.split(",")[0];
                String row32_LESS = row31.split(",")[1];
                holder.setGone(R.id.row32,true);
                holder.setText(R.id.row31, row31_LESS);
                holder.setText(R.id.row32, row32_LESS);
            }else{
                holder.setGone(R.id.row32,false);
                holder.setText(R.id.row31, row31);
            }


            Object imageSrc;
            // A non-empty photo always gets the "!236" suffix, whatever its host; an empty string
            // uses the placeholder drawable.
            imageSrc= !Objects.equals(itemData.get("photo"), "") ? itemData.get("photo")+"!236" : placeholderImg;
            holder.setGone(R.id.upStatus2,false);

            holder.setGone(R.id.upStatus,false);
            holder.setGone(R.id.cloudStatus,true);
            // Centre crop and then 2 dp rounded corners. A failed load shows a different default
            // drawable from the placeholder.
            MultiTransformation multi = new MultiTransformation(new CenterCrop(), new RoundedCornersTransformation(DensityUtil.dp2px(2),0, RoundedCornersTransformation.CornerType.ALL));
            GlideApp.with(holder.getView(R.id.avatar).getContext())
                    .load(imageSrc)
                    .error(R.drawable.ic_banner_default26)
                    .apply(RequestOptions.bitmapTransform(multi))
                    .into((ImageView)holder.getView(R.id.avatar));

        }else{
                // For local rows, SyncUtil fills the text views from itemData, the field-name map
                // and the template id.
                SyncUtil sync = SyncUtil.getInstance(holder.itemView.getContext());
                sync.getRecordListItemStyle(itemData,mFieldNameByViewStyle,mTplId,holder);
            holder.setGone(R.id.cloudStatus,false);
            holder.setGone(R.id.upStatus,true);
            // isSync must be an Integer: 1 gives the green synced badge, 0 the grey unsynced badge
            // and 2 the blue modified badge.
            if ((int) itemData.get("isSync") == 1) {
                holder.setText(R.id.upStatus, "已同步");
                holder.setBackgroundRes(R.id.upStatus, R.drawable.buttonstyle_green);
                holder.setTextColor(R.id.upStatus,holder.getView(R.id.upStatus).getContext().getResources().getColor(R.color.green_500));
            } else if ((int) itemData.get("isSync") == 0) {
                holder.setText(R.id.upStatus, "未同步");
                holder.setBackgroundRes(R.id.upStatus, R.drawable.buttonstyle);
                holder.setTextColor(R.id.upStatus,holder.getView(R.id.upStatus).getContext().getResources().getColor(R.color.grey_600));
            } else if((int) itemData.get("isSync") == 2) {
                holder.setText(R.id.upStatus, "修改过");
                holder.setBackgroundRes(R.id.upStatus, R.drawable.buttonstyle_grey);
                holder.setTextColor(R.id.upStatus,holder.getView(R.id.upStatus).getContext().getResources().getColor(R.color.color_blue));
            }
        }
    }
}
