/*
 * Binds each media map to a grid cell: the shared ItemSelectionSupport decides the checked state,
 * setShowBox shows or hides the checkbox on every cell by rebinding them all, and taps on the
 * checkbox wrapper and the image go to the BaseQuickAdapter child-click listener. Existing
 * identifications are joined into one text block under the image.
 */
package com.dranono.android.kunappcollect.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.ItemSelectionSupport;

import java.util.List;
import java.util.Map;

/**
 * 待鉴定的照片/视频网格：缩略图（pictureThumb）、视频标记（videoOriList）、复选框，
 * 以及已有的鉴定意见（ident_list：identName、identContent、identTime）。
 */
public class ChooseMediasAdapter extends BaseQuickAdapter<Map<String, Object>, BaseViewHolder> {

    private ItemSelectionSupport mSelectionSupport;
    private boolean mIsshowBox;

    public ChooseMediasAdapter(int layoutResId, ItemSelectionSupport selectionSupport, boolean isshowBox) {
        super(layoutResId, null);
        this.mSelectionSupport = selectionSupport;
        this.mIsshowBox = isshowBox;
    }

    public void setShowBox(boolean isshowBox) {
        this.mIsshowBox = isshowBox;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, Map<String, Object> item) {
        // Header views shift adapter positions, so they are subtracted to get the data index the
        // selection is keyed by; with one header, adapter position 3 is item 2.
        int position = helper.getAdapterPosition() - getHeaderLayoutCount();

        View cb_checkWrap = helper.getView(R.id.cb_checkWrap);
        cb_checkWrap.setVisibility(mIsshowBox ? View.VISIBLE : View.GONE);
        boolean checked = mSelectionSupport.isItemChecked(position);
        SuperCheckBox cb_check = helper.getView(R.id.cb_check);
        cb_check.setChecked(checked);
        // The whole cell is marked activated to match the checkbox.
        helper.itemView.setActivated(checked);

        helper.addOnClickListener(R.id.cb_checkWrap)
                .addOnClickListener(R.id.iv_img);

        // The video badge shows only when the map has a non-null videoOriList entry.
        helper.setGone(R.id.videoIcon, item.get("videoOriList") != null);

        GlideApp.with(helper.itemView.getContext())
                .load((String) item.get("pictureThumb"))
                .placeholder(R.color.grey_200)
                .error(R.drawable.ysf_image_placeholder_fail)
                .centerCrop()
                .into((ImageView) helper.getView(R.id.iv_img));

        List<Map<String, Object>> identList = (List<Map<String, Object>>) item.get("ident_list");
        if (identList != null && identList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (Map<String, Object> ident : identList) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                // Each identification becomes one line, name：content, and lines after the first
                // are preceded by a newline.
                sb.append(ident.get("identName")).append("：").append(ident.get("identContent"));
                String identTime = (String) ident.get("identTime");
                // The relative time in parentheses is added only when identTime is all digits, so
                // a missing or non-numeric value is left out instead of making parseLong throw.
                if (identTime != null && identTime.matches("\\d+")) {
                    sb.append("（").append(DateUtil.getTimeAgo(Long.parseLong(identTime))).append("）");
                }
            }
            helper.setGone(R.id.identInfo, true);
            helper.setText(R.id.identInfo, sb.toString());
        } else {
            // With no identifications the text view is hidden, so a recycled cell does not show an
            // earlier item's text.
            helper.setGone(R.id.identInfo, false);
        }
    }
}
