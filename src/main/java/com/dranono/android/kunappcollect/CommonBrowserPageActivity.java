package com.dranono.android.kunappcollect;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import com.yanzhenjie.nohttp.NoHttp;

import org.greenrobot.eventbus.EventBus;

import java.net.HttpCookie;
import java.net.URI;

/**
 * A web page screen: loads the extra "mBoundUrl" under the title "mBoundTit". With "mBoundType"
 * 10086 the page is the rich-text editor: it starts with the HTML of "mBoundHtml", and "完成"
 * hands the edited HTML back as the event "getHtmlContent" and closes.
 */
public class CommonBrowserPageActivity extends CommonActivity {

    public static final int TYPE_EDITOR = 10086;

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private boolean mIsEditor;
    private volatile String mHtml = "";

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_common_browser_page);

        String url = pageUrl();
        String title = pageTitle();
        mIsEditor = getIntent().getIntExtra("mBoundType", 0) == TYPE_EDITOR;
        String html = getIntent().getStringExtra("mBoundHtml");
        mHtml = html == null ? "" : html;

        CustomToolbarView toolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(toolbar, title == null ? "" : title);
        toolbar.getRightView1().setVisibility(mIsEditor ? View.VISIBLE : View.GONE);
        toolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
                EventBus.getDefault().post(new PostEvent("getHtmlContent", mHtml));
                finish();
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
        if (mIsEditor) {
            mWebView.addJavascriptInterface(new EditorBridge(), "Android");
        }
        if (url != null) {
            shareSession(url);
            mWebView.loadUrl(url);
        }
    }

    /** The page's server sees the logged-in user, as with the app's own requests: the app's cookies for it go to the web view. */
    private static void shareSession(String url) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) return;
        for (HttpCookie cookie : NoHttp.getCookieStore().get(URI.create("http://" + host))) {
            CookieManager.getInstance().setCookie(url, cookie.getName() + "=" + cookie.getValue());
        }
    }

    /** The page to load; a screen that builds its page from other extras gives it here. */
    protected String pageUrl() {
        return getIntent().getStringExtra("mBoundUrl");
    }

    protected String pageTitle() {
        return getIntent().getStringExtra("mBoundTit");
    }

    /**
     * What the editor page calls: it reads the starting HTML and reports each change.
     */
    private class EditorBridge {
        @JavascriptInterface
        public String getHtml() {
            return mHtml;
        }

        @JavascriptInterface
        public void onHtmlChanged(String html) {
            mHtml = html == null ? "" : html;
        }
    }

    @Override
    public void onBackPressedSupport() {
        if (!mIsEditor && mWebView != null && mWebView.canGoBack()) {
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
