/*
 * Binds a sectioned list of media records: header rows show a title and a count, and item rows
 * show a thumbnail, an identification line and a checkbox whose visibility is switched for the
 * whole adapter at once. The checked state is not held here. Each bind asks the shared
 * ItemSelectionSupport by adapter position, and a tap on the checkbox wrapper is forwarded as a
 * child click so the owner can update that selection.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.RecordSection;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.utils.ItemSelectionSupport;

import java.util.Map;

public class MediasListAdapter2 extends BaseSectionQuickAdapter<RecordSection, BaseViewHolder> {

    private ItemSelectionSupport mSelectionSupport;
    private boolean mIsshowBox=false;
    private int mediasType;
    /**
     * Passes null data to the base adapter, so the list starts empty until data is supplied
     * through the base class.
     */
    public MediasListAdapter2(@LayoutRes int layoutResId, @LayoutRes int sectionHeadResId, ItemSelectionSupport selectionSupport,boolean isShowBox,int mediasType) {
        super(layoutResId, sectionHeadResId,null);
        this.mediasType=mediasType;
        this.mSelectionSupport = selectionSupport;
        this.mIsshowBox=isShowBox;
    }
    /**
     * Rebinds every visible row so all checkbox wrappers change visibility together.
     */
    public void setShowBox(boolean isShow){
        mIsshowBox=isShow;
        notifyDataSetChanged();
    }
    @Override
    protected void convertHead(BaseViewHolder holder, RecordSection item) {
        holder.setText(R.id.head_tit,item.header);
        holder.setText(R.id.textNum,""+item.getNum()+"");
    }
    @Override
    protected void convert(BaseViewHolder holder, RecordSection item) {

        // Each record carries its fields as a map under the data key of its payload, and the casts
        // below assume the types stored there; a missing isIdent or isSure key throws
        // NullPointerException on equals.
        Map<String, Object> m = (Map<String, Object>) item.t.get("data");
        SuperCheckBox checkBox=holder.getView(R.id.cb_check);
        View cbCheckWrap =holder.getView(R.id.cb_checkWrap);
        if(mIsshowBox){
            cbCheckWrap.setVisibility(View.VISIBLE);
        }else{
            cbCheckWrap.setVisibility(View.GONE);
        }
        // The adapter position counts header rows too, so the selection support has to be keyed by
        // the same positions, headers included.
        boolean isSelect = mSelectionSupport.isItemChecked(holder.getAdapterPosition());
        checkBox.setChecked(isSelect);
        holder.itemView.setActivated(isSelect);
        holder.addOnClickListener(R.id.cb_checkWrap);
        // equals(1) matches only a boxed Integer 1; a Long 1 or the string "1" reads as false.
        boolean isIdent = m.get("isIdent").equals(1);
        boolean isSure = m.get("isSure").equals(1);
        String picpath = (String) m.get("picpath");

        // setGone shows the view when its flag is true: identified records show the user info
        // block, while the others hide it and show a fixed not-identified label.
        if(isIdent){
            holder.setGone(R.id.uinfo,true);
            // When the Chinese name is empty only the other name is shown; otherwise both are
            // joined with two spaces.
            if(m.get("ident_name_zh").equals("")){
                holder.setText(R.id.ident_content,(String) m.get("ident_name"));
            }else{
                holder.setText(R.id.ident_content,(String) m.get("ident_name_zh")+"  "+(String) m.get("ident_name"));
            }

            holder.setText(R.id.ident_user,(String) m.get("user_name"));
        }else{
            holder.setGone(R.id.uinfo,false);
            holder.setText(R.id.ident_content,"未鉴定");
        }
        // The cstatus view is visible only for records that are not yet confirmed.
        if(isSure){
            holder.setGone(R.id.cstatus,false);
        }else{
            holder.setGone(R.id.cstatus,true);
        }
        GlideApp.with(holder.getView(R.id.iv_img).getContext())
                .load(picpath)
                .error(R.color.grey_200)
                .placeholder(R.color.grey_200)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into((ImageView) holder.getView(R.id.iv_img));
    }
}
