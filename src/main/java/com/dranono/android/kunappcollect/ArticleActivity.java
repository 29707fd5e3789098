package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;

/**
 * Shows one server article (help, tutorial, user agreement) as the server's article page.
 * Extras: "mBoundStringArticleId" (article id), "mBoundStringArticleTitle" (toolbar title).
 */
public class ArticleActivity extends CommonActivity {
    private WebView mWebView;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_article);
        CharSequence title = getIntent().getCharSequenceExtra("mBoundStringArticleTitle");
        String articleId = getIntent().getStringExtra("mBoundStringArticleId");
        initCustomToolbarNav((CustomToolbarView) findViewById(R.id.Ctoolbar), title == null ? "" : title.toString());
        mWebView = (WebView) findViewById(R.id.article_webview);
        // Links open inside the page instead of handing off to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(Constant.URL_GETARTICLEDETAIL + articleId);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
