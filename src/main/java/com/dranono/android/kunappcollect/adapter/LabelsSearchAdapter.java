/*
 * Binds each LabelListArticle's label name into a search suggestion row, with the search keyword
 * highlighted by TextHighLightUtil. The keyword is handed to CommonAdapter2 in the constructor and
 * comes back as a parameter of convert, and the items are read from the base class's mData list by
 * position.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.LabelListArticle;
import com.dranono.android.kunappcollect.utils.CommonAdapter2;
import com.dranono.android.kunappcollect.utils.TextHighLightUtil;
import com.dranono.android.kunappcollect.utils.ViewHolder;

import java.util.List;

public class LabelsSearchAdapter extends CommonAdapter2<LabelListArticle> {
    public LabelsSearchAdapter(Context context, List<LabelListArticle> mData, int layoutId,String keyWord) {
        super(context, mData, layoutId,keyWord);
    }

    @Override
    public void convert(ViewHolder holder, int position,String keyWord) {

        holder.setSearchkeyText(R.id.SearchInterestText, TextHighLightUtil.highlight(mData.get(position).getLabel_name(), keyWord));
    }
}
