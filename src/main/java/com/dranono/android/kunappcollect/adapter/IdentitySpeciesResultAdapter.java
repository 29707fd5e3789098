/*
 * Fills species search-result rows and highlights the search keyword in the names shown. In
 * "nodata" mode each row becomes a bold prompt that wraps the Chinese name joined with the full
 * name. In any other mode the row shows the Chinese name as a bold title, the full name beneath it
 * and a family/genus line.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.utils.CommonAdapter2;
import com.dranono.android.kunappcollect.utils.TextHighLightUtil;
import com.dranono.android.kunappcollect.utils.ViewHolder;

import java.util.List;

public class IdentitySpeciesResultAdapter extends CommonAdapter2<SpeciesListArticle> {

    /**
     * Selects which form convert fills; only the exact string "nodata" selects the prompt form,
     * and any other value gives the regular result row.
     */
    String mType;

    public IdentitySpeciesResultAdapter(Context context, List<SpeciesListArticle> data, int layoutId, String SearchKeyData, String mType) {
        super(context, data, layoutId, SearchKeyData);
        this.mType = mType;
    }

    @Override
    public void convert(ViewHolder helper, int position, String SearchKeyData) {
        if (mType.equals("nodata") ){
            TextView textView = helper.getConvertView().findViewById(R.id.SearchInterestText);
            // The two names are joined with no separator and highlighted as one string before
            // being wrapped in the prompt text.
            SpannableStringBuilder tvTitleColorStr = TextHighLightUtil.highlight(mData.get(position).getSpecies_name_zh()+ mData.get(position).getSpecies_full_name() , SearchKeyData);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append("使用该文本 ").append(tvTitleColorStr).append(" 鉴定");
            helper.setSearchkeyText(R.id.SearchInterestText,ssb);
            //加粗
            textView.getPaint().setFakeBoldText(true);
        }else {
            TextView textView = helper.getConvertView().findViewById(R.id.item_search_tv_title);
            TextView tv_category = helper.getConvertView().findViewById(R.id.tv_category);
            // The full name and the Chinese name are highlighted separately against the same
            // keyword, so either one, both or neither may carry highlighting.
            SpannableStringBuilder tvContextColorStr = TextHighLightUtil.highlight(mData.get(position).getSpecies_full_name() , SearchKeyData);
            SpannableStringBuilder tvTitleColorStr = TextHighLightUtil.highlight(mData.get(position).getSpecies_name_zh() , SearchKeyData);
            helper.setSearchkeyText(R.id.item_search_tv_title,tvTitleColorStr);
            helper.setSearchkeyText(R.id.tv_scientificname,tvContextColorStr);
            //拼接id
            helper.setSearchkeyId(R.id.tv_scientificname,mData.get(position).getSpecies_id());
            //加粗
            textView.getPaint().setFakeBoldText(true);
            // The category line is hidden when either family or genus is an empty string; with
            // family "Rosaceae" and genus "Rosa" it reads "Rosaceae科  Rosa属".
            if (mData.get(position).getSpecies_family().equals("") || mData.get(position).getSpecies_genus().equals("")){
                tv_category.setVisibility(View.GONE);
            }else {
                tv_category.setVisibility(View.VISIBLE);
                tv_category.setText(mData.get(position).getSpecies_family()+"科  "+mData.get(position).getSpecies_genus()+"属");
            }
        }
    }
}
