// Stand-in for the Tencent X5 SDK: the cookie jar of its web views, handed on to android.webkit.CookieManager,
// whose jar the stand-in WebView (an android.webkit.WebView inside) sends with its pages.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public void setCookie(String url, String value) {
        android.webkit.CookieManager.getInstance().setCookie(url, value);
    }
}
