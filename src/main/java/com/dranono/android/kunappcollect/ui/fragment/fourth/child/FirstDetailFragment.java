/*
 * Detail page for one Article. newInstance packs the article into the arguments as a Parcelable,
 * onCreate reads it back into mArticle, and onCreateView fills the toolbar title, heading, sign
 * text and image from it. Keeping the article in the arguments lets it survive the fragment being
 * recreated, because the framework restores arguments.
 */
package com.dranono.android.kunappcollect.ui.fragment.fourth.child;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseBackFragment;
import com.dranono.android.kunappcollect.entity.Article;

public class FirstDetailFragment extends BaseBackFragment {
    private static final String ARG_ARTICLE = "arg_article";

    /**
     * Null when there are no arguments or they hold no article. The views then keep their layout
     * defaults.
     */
    private Article mArticle;

    public static FirstDetailFragment newInstance(Article article) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_ARTICLE, article);
        FirstDetailFragment fragment = new FirstDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read in onCreate, so it is ready before onCreateView uses it.
            mArticle = getArguments().getParcelable(ARG_ARTICLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_detail, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        TextView toolbarTit = view.findViewById(R.id.toolbarTit);
        TextView detailTitle = view.findViewById(R.id.detailTitle);
        TextView detailSign = view.findViewById(R.id.tv_sign);
        ImageView detailImg = view.findViewById(R.id.img_detail);
        initToolbarNav(toolbar);
        // With no article, the text and image calls are all skipped, leaving an empty page with a
        // working toolbar.
        if (mArticle != null) {
            toolbarTit.setText(mArticle.getTitle());
            detailTitle.setText(mArticle.getTitle());
            detailSign.setText(mArticle.getSign());
            // Glide loads the image asynchronously and scales it with fitCenter. The request is
            // scoped to the image view's context, not to this fragment.
            GlideApp.with(detailImg.getContext()).load(mArticle.getimgResAddr()).fitCenter().into(detailImg);
        }
        return view;
    }
}
