package com.dranono.android.kunappcollect.nohttp;

import android.app.Activity;
import android.content.Context;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

/**
 * The shared request queue behind CommonActivity.request. Each request carries its context as cancel
 * sign (unless it has one), so a screen can cancel its own requests with cancelBySign(this).
 */
public class CallServer {
    private static CallServer sInstance;

    private final RequestQueue mRequestQueue;

    private CallServer() {
        mRequestQueue = NoHttp.newRequestQueue(5);
    }

    public static synchronized CallServer getRequestInstance() {
        if (sInstance == null) {
            sInstance = new CallServer();
        }
        return sInstance;
    }

    /**
     * @param context   the screen asking (may be null); an Activity gets the wait dialog and the toasts
     * @param canCancel the wait dialog can be cancelled, which cancels the request
     * @param isLoading show a wait dialog while the request runs
     */
    public <T> void add(Context context, int what, Request<T> request, HttpListener<T> callback,
                        boolean canCancel, boolean isLoading) {
        if (request.getCancelSign() == null) {
            request.setCancelSign(context);
        }
        Activity activity = context instanceof Activity ? (Activity) context : null;
        mRequestQueue.add(what, request, new HttpResponseListener<>(activity, request, callback, canCancel, isLoading));
    }

    public void cancelBySign(Object sign) {
        mRequestQueue.cancelBySign(sign);
    }

    public void cancelAll() {
        mRequestQueue.cancelAll();
    }
}
