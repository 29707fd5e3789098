// Stand-in for the Tencent X5 SDK: load progress callback, called by WebView with the X5 view.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }
}
