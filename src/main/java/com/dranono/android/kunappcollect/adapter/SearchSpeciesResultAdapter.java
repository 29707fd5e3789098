/*
 * Renders species search results from the SpeciesListArticle at each position in mData. For each
 * row, convert looks up the icon, title, category, picture-count and scientific-name views. It
 * highlights the search key in the Chinese species name, ties the species id to the
 * scientific-name view and loads the thumbnail through Glide.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.utils.CommonAdapter2;
import com.dranono.android.kunappcollect.utils.TextHighLightUtil;
import com.dranono.android.kunappcollect.utils.ViewHolder;

import java.util.List;

public class SearchSpeciesResultAdapter extends CommonAdapter2<SpeciesListArticle> {

    private ImageView pic;

    public SearchSpeciesResultAdapter(Context context, List<SpeciesListArticle> datas, int layoutId, String searchKey) {
        super(context, datas, layoutId, searchKey);
    }

    @Override
    public void convert(ViewHolder holder, int position,String searchkey) {

        // Every view is fetched again from the row's root view on each bind; this local pic is the
        // one Glide loads into.
        ImageView pic = holder.getConvertView().findViewById(R.id.item_search_iv_icon);
        TextView name = holder.getConvertView().findViewById(R.id.item_search_tv_title);
        TextView category = holder.getConvertView().findViewById(R.id.tv_category);
        TextView picnum = holder.getConvertView().findViewById(R.id.tv_pic);
        TextView scientificname = holder.getConvertView().findViewById(R.id.tv_scientificname);
        holder.setSearchkeyText(R.id.item_search_tv_title, TextHighLightUtil.highlight(mData.get(position).getSpecies_name_zh(), searchkey));
        // The species id goes on the scientific-name view, not on the title that carries the
        // highlight.
        holder.setSearchkeyId(R.id.tv_scientificname,mData.get(position).getSpecies_id());


        // An empty info_img string loads the bundled content_loading_large2 drawable instead of a
        // URL. The memory cache is skipped, and the disk cache keeps only the transformed,
        // center-cropped result.
        GlideApp.with(pic.getContext())
                .load(mData.get(position).getInfo_img().equals("") ? R.drawable.content_loading_large2 : mData.get(position).getInfo_img())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .centerCrop()
                .into(pic);

        // Fake bold is set on the title's text paint, so it applies to whatever text the title
        // later shows.
        name.getPaint().setFakeBoldText(true);
        // Family gets the suffix 科 and genus gets 属, separated by two spaces. For example, family
        // "A" and genus "B" give "A科  B属".
        category.setText(mData.get(position).getSpecies_family() + "科" + "  " + mData.get(position).getSpecies_genus() + "属");
        picnum.setText(mData.get(position).getPicnum());
        scientificname.setText(mData.get(position).getSpecies_full_name());
    }
}
