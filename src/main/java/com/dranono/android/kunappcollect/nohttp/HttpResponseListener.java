/*
 * Sits between the NoHttp queue and the app's HttpListener. The queue calls onStart, then
 * onSucceed or onFailed, then onFinish, and each call is forwarded after any dialog or toast work.
 * The wait dialog, built in the constructor, is the only per-request state: it is shown in onStart
 * and dismissed in onFinish.
 */
package com.dranono.android.kunappcollect.nohttp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

/**
 * Wraps an HttpListener: shows a wait dialog while the request runs when isLoading is set (cancelling
 * the dialog cancels the request when canCancel is set) and toasts network failures before passing them on.
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {

    private final Activity mActivity;
    private final HttpListener<T> callback;
    private ProgressDialog mWaitDialog;

    public HttpResponseListener(Activity activity, final Request<?> request, HttpListener<T> httpCallback,
                                boolean canCancel, boolean isLoading) {
        this.mActivity = activity;
        this.callback = httpCallback;
        // With no Activity, or with isLoading false, mWaitDialog stays null and onStart and
        // onFinish skip it.
        if (activity != null && isLoading) {
            mWaitDialog = new ProgressDialog(activity);
            mWaitDialog.setMessage("请稍候...");
            mWaitDialog.setCancelable(canCancel);
            mWaitDialog.setCanceledOnTouchOutside(false);
            mWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    request.cancel();
                }
            });
        }
    }

    @Override
    public void onStart(int what) {
        // mWaitDialog is only non-null when mActivity is, so isFinishing is never called on null.
        // Showing is skipped when the activity is finishing or the dialog is already up.
        if (mWaitDialog != null && !mActivity.isFinishing() && !mWaitDialog.isShowing()) {
            mWaitDialog.show();
        }
        // callback may be null; each forward checks for it, so a request can run with no listener.
        if (callback != null) {
            callback.onStart(what);
        }
    }

    @Override
    public void onSucceed(int what, Response<T> response) {
        if (callback != null) {
            callback.onSucceed(what, response);
        }
    }

    @Override
    public void onFailed(int what, Response<T> response) {
        // Only these four error types get a toast. Any other exception, or none, gives no message
        // but is still forwarded. Without an Activity, no toast is shown.
        Exception exception = response.getException();
        String message = null;
        if (exception instanceof NetworkError) {
            message = "网络不可用，请检查网络";
        } else if (exception instanceof TimeoutError) {
            message = "请求超时，请稍后重试";
        } else if (exception instanceof UnKnownHostError) {
            message = "找不到服务器";
        } else if (exception instanceof URLError) {
            message = "请求地址错误";
        }
        if (message != null && mActivity != null) {
            ToastUtil.getShortToastByString(mActivity, message);
        }
        if (callback != null) {
            callback.onFailed(what, response);
        }
    }

    @Override
    public void onFinish(int what) {
        // The dialog may never have been shown if the activity was finishing at onStart, hence the
        // isShowing check.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
        }
        if (callback != null) {
            callback.onFinish(what);
        }
    }
}
