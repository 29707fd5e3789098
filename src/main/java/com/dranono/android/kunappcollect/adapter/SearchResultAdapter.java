/*
 * Binds LabelListArticle search hits to list rows. convert receives the search key from
 * CommonAdapter2, writes the label name with that key highlighted by TextHighLightUtil, and
 * attaches the label id to the same text view.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.LabelListArticle;
import com.dranono.android.kunappcollect.utils.CommonAdapter2;
import com.dranono.android.kunappcollect.utils.TextHighLightUtil;
import com.dranono.android.kunappcollect.utils.ViewHolder;

import java.util.List;

public class SearchResultAdapter extends CommonAdapter2<LabelListArticle> {


    public SearchResultAdapter(Context context, List<LabelListArticle> mData, int itemLayoutId,String searchKey) {
        super(context, mData, itemLayoutId,searchKey);
    }

    @Override
    public void convert(ViewHolder holder, int position, String searchKey) {
        holder.setSearchkeyText(R.id.SearchInterestText, TextHighLightUtil.highlight(mData.get(position).getLabel_name(), searchKey));
        // Both calls target R.id.SearchInterestText, so the shown text and its id stay on one
        // view.
        holder.setSearchkeyId(R.id.SearchInterestText,mData.get(position).getLabel_id());
    }

}
