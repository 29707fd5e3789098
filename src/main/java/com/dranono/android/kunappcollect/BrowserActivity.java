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
 * Shows one cloud media item as the server's mobile media page. Extras: "mBoundPicId" (the
 * cloud media id) and "mBoundMediaType" (the media's uf_cate: 1 picture, 2 video, 3 audio).
 */
public class BrowserActivity extends CommonActivity {

    private static final String URL_MEDIA_MOBILE = Constant.HOST1 + "album/photo/mobile/";

    private WebView mWebView;
    private ProgressBar mProgressBar;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_browser_page);

        int picId = getIntent().getIntExtra("mBoundPicId", 0);
        int mediaType = getIntent().getIntExtra("mBoundMediaType", 1);

        CustomToolbarView toolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(toolbar, getMediaTitle(mediaType));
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
        mWebView.loadUrl(URL_MEDIA_MOBILE + mediaType + "/id/" + picId);
    }

    private static String getMediaTitle(int mediaType) {
        switch (mediaType) {
            case 2:
                return "云端视频";
            case 3:
                return "云端音频";
            default:
                return "云端图片";
        }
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
