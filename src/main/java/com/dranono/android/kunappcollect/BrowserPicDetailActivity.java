/*
 * Shows a detail page for one item: the mBoundURL is shown full-screen in an ImageView when it
 * looks like an image file, and otherwise in a Tencent X5 WebView, with only one of the two
 * visible. An empty or missing URL shows a default banner picture. Back first steps through the
 * web page history before closing the page.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 广告详情：标题 mBoundTitle，内容 mBoundURL。地址是图片时整屏显示该图片，否则作为网页打开。
 * mBoundType 为打开来源（广告banner为 9）。
 */
public class BrowserPicDetailActivity extends CommonActivity {

    private static final String IMAGE_URL_PATTERN = "(?i)^[^?#]*\\.(jpg|jpeg|png|gif|webp|bmp)([!?#].*)?$";

    private ImageView mPicView;
    private WebView mWebView;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_browser_pic_detail);

        String url = getIntent().getStringExtra("mBoundURL");
        String title = getIntent().getStringExtra("mBoundTitle");

        CustomToolbarView toolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(toolbar, title == null ? "详情" : title);

        mPicView = findViewById(R.id.pic_view);
        mWebView = findViewById(R.id.web_view);

        // A missing or empty address still shows something, the bundled default banner.
        if (url == null || url.equals("")) {
            mPicView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mPicView.setImageResource(R.drawable.ic_banner_default42);
        } else if (url.matches(IMAGE_URL_PATTERN)) {
            mPicView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            GlideApp.with(this)
                    .load(url)
                    .placeholder(R.color.grey_200)
                    .error(R.drawable.ysf_image_placeholder_fail)
                    .fitCenter()
                    .into(mPicView);
        } else {
            mPicView.setVisibility(View.GONE);
            mWebView.setVisibility(View.VISIBLE);
            // JavaScript is enabled only for the web branch; the image branch never loads a page.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back only walks the web history when the WebView is the visible view and has somewhere
        // to go back to.
        if (mWebView != null && mWebView.getVisibility() == View.VISIBLE && mWebView.canGoBack()) {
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
