/*
 * Binds each identification record map to a row. The row shows an avatar loaded through Glide, the
 * identifier's name with how long ago the record was made, and HTML text pairing the bold Chinese
 * name with the grey plain name. The delete control appears only when ident_uid equals the userId
 * passed to the constructor. Its taps reach the adapter's child-click listener.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.annotation.Nullable;
import android.text.Html;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.DateUtil;

import java.util.List;
import java.util.Map;

public class TopIdentAdapter extends BaseQuickAdapter<Map<String,Object>, BaseViewHolder> {
    private int mType;
    private String userId;

    public TopIdentAdapter(int layoutResId, @Nullable List<Map<String,Object>> data,String userId) {
        super(layoutResId, data);
        this.userId = userId;
    }

    @Override
    protected void convert(BaseViewHolder holder, Map<String, Object> item) {

        String user_head = (String) item.get("user_head");

        // Head URLs containing this host get a fixed suffix before loading, and other URLs load
        // unchanged. A missing user_head throws NullPointerException at this check.
        if (user_head.contains("cloudfile.sample-host.example")){
            user_head = user_head + "!100ZFX";
        }

        GlideApp.with(holder.itemView.getContext())
                .load(user_head)
                .into((ImageView) holder.getView(R.id.avatar));


        String ident_memb = (String) item.get("ident_memb");
        String ident_name = (String) item.get("ident_name");
        String ident_name_zh = (String) item.get("ident_name_zh");
        String ident_uid = (String) item.get("ident_uid");

        // ident_date must be a string of digits. A missing or non-numeric value makes
        // Long.parseLong throw NumberFormatException and the bind fails.
        long ident_date = Long.parseLong((String) item.get("ident_date"));

        String objHtml = "<font color='#000000' ><b>"+ident_name_zh+"</b></font>"+"<font color='#999999'>  "+ident_name+"</font>";


        holder.setText(R.id.username, ident_memb + " 鉴定于 " + DateUtil.getTimeAgo(ident_date));

        // userId must be non-null here. Both branches set visibility because recycled holders
        // would otherwise keep the previous row's state.
        if (userId.equals(ident_uid)){
            holder.setVisible(R.id.delIdent,true);
        }else{
            holder.setVisible(R.id.delIdent,false);
        }

        holder.setText(R.id.identText, Html.fromHtml(objHtml));

        // Registers delIdent as a child view, so its taps go to the item-child-click listener
        // rather than the row click.
        holder.addOnClickListener(R.id.delIdent);

    }
}
