/*
 * Shows one upload category per row: title, icon, checkbox state, a progress bar with a
 * progress/max caption, and a colored status label. Each map's status code picks the icons, color
 * and label in convert. The adapter starts with no data, so rows must be supplied later through
 * the BaseQuickAdapter data methods.
 */
package com.dranono.android.kunappcollect.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;

import java.util.Map;

public class UploadTypeAdapter extends BaseQuickAdapter<Map<String,Object>,BaseViewHolder> {

    public UploadTypeAdapter(int Layout) {
        super(Layout,null);
    }

    @Override
    protected void convert(BaseViewHolder holder, Map<String, Object> item) {

        // The map must hold status, max, progress and iconCover as Integer, and isChecked as
        // Boolean. Unboxing a missing key throws NullPointerException.
        int status = (int)item.get("status");
        int max = (int)item.get("max");
        int progress = (int)item.get("progress");

        holder.setText(R.id.title,(String)item.get("title"));

        if ((Boolean)item.get("isChecked")){
            ((SuperCheckBox)holder.getView(R.id.check)).setChecked(true);
        }else{
            ((SuperCheckBox)holder.getView(R.id.check)).setChecked(false);
        }


        holder.setProgress(R.id.progressBar,progress,max);

        // These defaults, the tip color and 等待上传, apply to any status without a branch below.
        // Status 3 keeps this label but changes the color to grey.
        int colorId = R.color.tipTextColor;
        String statusText = "等待上传";
        // In BaseViewHolder.setGone, true makes the view visible and false hides it. So status 0
        // shows the finish icon and hides rcv_load_r.
        if (status == 0){
            holder.setGone(R.id.statusIcon,true);
            holder.setImageResource(R.id.statusIcon, R.drawable.tc_icon_data_center_target_finish);
            holder.setGone(R.id.rcv_load_r,false);
            colorId = R.color.btnPrimary;
            statusText = "完成";
        }


        // While uploading, the icon is hidden and rcv_load_r is shown instead.
        if (status == 1){
            holder.setGone(R.id.statusIcon,false);
            holder.setGone(R.id.rcv_load_r,true);
            statusText = "正在上传...";
            colorId = R.color.grey_500;
        }


        // Status 2 reuses the same icon view with the warning drawable.
        if (status == 2){
            holder.setGone(R.id.statusIcon,true);
            holder.setGone(R.id.rcv_load_r,false);
            holder.setImageResource(R.id.statusIcon, R.drawable.data_warning);
            colorId = R.color.error_color2;
            statusText = "上传出错";
        }

        if (status == 3){
            holder.setGone(R.id.statusIcon,false);
            holder.setGone(R.id.rcv_load_r,false);
            colorId = R.color.grey_500;
        }

        if (status == 4){
            holder.setGone(R.id.statusIcon,false);
            holder.setGone(R.id.rcv_load_r,false);
            // Status 4 forces the bar full at 1 of 1, but the caption below still prints the map's
            // own progress/max.
            holder.setProgress(R.id.progressBar,1,1);
            colorId = R.color.grey_500;
            statusText = "无需上传";
        }


        // getColor resolves the resource id into an actual color value, which setTextColor needs
        // instead of the id.
        holder.setTextColor(R.id.status,holder.itemView.getContext().getResources().getColor(colorId));
        holder.setText(R.id.status,statusText);
        holder.setImageResource(R.id.iconCover,(int)item.get("iconCover"));
        holder.setText(R.id.progressText,progress+"/"+max);

    }
}
