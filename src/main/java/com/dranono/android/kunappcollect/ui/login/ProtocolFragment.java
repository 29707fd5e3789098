/*
 * Back-navigable screen that shows one server article in a WebView under a toolbar titled 用户协议
 * ('user agreement'). The page url is built and loaded when the view is created, and the WebView
 * is destroyed along with the view.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseBackFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;

/**
 * The user agreement, opened from the register screen. It is server article 725, the same page
 * that UserSettingActivity opens in ArticleActivity.
 */
public class ProtocolFragment extends BaseBackFragment {
    private static final String PROTOCOL_ARTICLE_ID = "725";
    private WebView mWebView;

    public static ProtocolFragment newInstance() {
        Bundle args = new Bundle();
        ProtocolFragment fragment = new ProtocolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_protocol, container, false);
        CustomToolbarView toolBarView = (CustomToolbarView) view.findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(toolBarView, "用户协议");
        mWebView = (WebView) view.findViewById(R.id.protocol_webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        // The id is appended directly to the end of Constant.URL_GETARTICLEDETAIL, so that
        // constant must end where an id can follow.
        mWebView.loadUrl(Constant.URL_GETARTICLEDETAIL + PROTOCOL_ARTICLE_ID);
        return view;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed before super runs, while the view still exists. After this,
        // mWebView points at a destroyed view until onCreateView assigns a new one.
        mWebView.destroy();
        super.onDestroyView();
    }
}
