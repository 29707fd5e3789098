package com.dranono.android.kunappcollect.nohttp;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Redeclares the four NoHttp response callbacks so app code can depend on this interface; each
 * callback gets the what code that was given when the request was queued.
 */
public interface HttpListener<T> extends OnResponseListener<T> {

    @Override
    void onStart(int what);

    @Override
    void onSucceed(int what, Response<T> response);

    @Override
    void onFailed(int what, Response<T> response);

    @Override
    void onFinish(int what);
}
