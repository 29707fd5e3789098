/*
 * Builds search result rows from a list of Bean items and highlights the search key inside each
 * title. The key given to the constructor is handed to the base adapter, which calls convert with
 * the row position and a key.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.model.Bean;
import com.dranono.android.kunappcollect.utils.CommonAdapter2;
import com.dranono.android.kunappcollect.utils.TextHighLightUtil;
import com.dranono.android.kunappcollect.utils.ViewHolder;

import java.util.List;

public class SearchAdapter extends CommonAdapter2<Bean> {

    public SearchAdapter(Context context, List<Bean> datas, int layoutResId,String key) {
        super(context, datas, layoutResId,key);

    }

    @Override
    public void convert(ViewHolder helper, int pos,String key) {
        // The title is wrapped with highlight spans for key, and the icon, content and comment
        // count are taken from the same Bean.
        SpannableStringBuilder style = TextHighLightUtil.highlight(mData.get(pos).getTitle(),key);
        helper.setImageResource(R.id.item_search_iv_icon, mData.get(pos).getIconId())
                .setSearchkeyText(R.id.item_search_tv_title,style)
                .setText(R.id.item_search_tv_content, mData.get(pos).getContent())
                .setText(R.id.item_search_tv_comments, mData.get(pos).getComments());
    }
}
