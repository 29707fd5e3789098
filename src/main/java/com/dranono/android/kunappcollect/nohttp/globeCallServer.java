/*
 * Process-wide singleton that owns one NoHttp request queue and one download queue, both created
 * once in the private constructor. Callers get it through getInstance, then pass a what code, a
 * request and a callback. The Activity-aware request overload wraps the callback in
 * HttpResponseListener, with its cancel and loading flags, before queueing it.
 */
package com.dranono.android.kunappcollect.nohttp;

import android.app.Activity;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * 管理服务类
 */
public class globeCallServer {
    private static globeCallServer sInstance;

    private RequestQueue mRequestQueue;
    private DownloadQueue mDownloadQueue;


    private globeCallServer() {
        // The thread pool sizes let up to 5 requests and up to 3 downloads run at the same time.
        this.mRequestQueue = NoHttp.newRequestQueue(5);
        this.mDownloadQueue = NoHttp.newDownloadQueue(3);
    }

    public static globeCallServer getInstance() {
        if (sInstance == null) {
            synchronized (globeCallServer.class) {
                if (sInstance == null)
                    sInstance = new globeCallServer();
            }
        }
        return sInstance;
    }

    /**
     * The callback is queued as given, with no Activity or loading handling.
     */
    public <T> void request(int what, Request<T> request, OnResponseListener<T> callback) {
        mRequestQueue.add(what, request, callback);
    }

    /**
     * canCancel and isLoading are passed unchanged to HttpResponseListener, which decides what
     * they control.
     */
    public <T> void request(Activity activity, int what, Request<T> request, HttpListener<T> callback,
                            boolean canCancel, boolean isLoading) {
        mRequestQueue.add(what, request, new HttpResponseListener<>(activity, request, callback, canCancel, isLoading));
    }

    public void download(int what, DownloadRequest request, DownloadListener downloadListener) {
        mDownloadQueue.add(what, request, downloadListener);
    }

}
