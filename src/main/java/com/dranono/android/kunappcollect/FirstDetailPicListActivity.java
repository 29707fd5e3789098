package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The pictures of one species as the server's web page. Extras: "StringTitle", "StringsubTitle"
 * (Latin name), "StringPicNum" and "StringSign" (the species id).
 */
public class FirstDetailPicListActivity extends CommonActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_browser_page);

        String title = getIntent().getStringExtra("StringTitle");
        String picNum = getIntent().getStringExtra("StringPicNum");
        String sign = getIntent().getStringExtra("StringSign");

        CustomToolbarView toolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(toolbar, (title == null ? "" : title) + (picNum == null ? "" : "（" + picNum + "张图片）"));
        toolbar.getRightView1().setVisibility(View.GONE);
        toolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
            }

            @Override
            public void onRight2Click() {
            }
        });

        mProgressBar = findViewById(R.id.web_progress);
        mWebView = findViewById(R.id.web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        mWebView.loadUrl(Constant.URL_SHARETOWEBPAGE + 1 + "/id/" + sign);
    }

    @Override
    public void onBackPressedSupport() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
