// Stand-in for NoHttpRxUtils: a builder front end over the NoHttp stand-in (same cookie store and cache).
// Results are parsed into the class given to builder(): JSONObject, JSONArray, Bitmap, String or a Gson bean,
// and delivered to OnIsRequestListener on the main thread. Timeouts given here are in seconds.
package com.liqi.nohttputils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.liqi.nohttputils.interfa.OnDialogGetListener;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

public final class RxNoHttpUtils {

    private static RequestQueue sQueue;
    private static int sThreadPoolSize = 3;

    private RxNoHttpUtils() {
    }

    public static Init rxNoHttpInit(Context context) {
        return new Init(context);
    }

    public static RequestTypeBuilder rxNohttpRequest() {
        return new RequestTypeBuilder();
    }

    static synchronized RequestQueue queue() {
        if (sQueue == null) {
            sQueue = NoHttp.newRequestQueue(sThreadPoolSize);
        }
        return sQueue;
    }

    /** Cancels the requests made with setSign(sign). */
    public static void cancel(Object sign) {
        queue().cancelBySign(sign);
    }

    public static void cancelAll() {
        queue().cancelAll();
    }

    public static void removeKeyCacheData(String cacheKey) {
        NoHttp.getCacheStore().remove(cacheKey);
    }

    /** Start-up settings; startInit() applies them to NoHttp. */
    public static class Init {
        private final Context mContext;
        private boolean mCookieEnable = true;
        private boolean mDbEnable = true;
        private int mConnectTimeout = 10;
        private int mReadTimeout = 10;
        private int mThreadPoolSize = 3;
        private DBCookieStore.CookieStoreListener mCookieStoreListener;

        Init(Context context) {
            mContext = context;
        }

        public Init setCookieEnable(boolean enable) {
            mCookieEnable = enable;
            return this;
        }

        /** The library's default "what" of requests; requests here need none. */
        public Init setRxRequestUtilsWhy(int what) {
            return this;
        }

        public Init setConnectTimeout(int seconds) {
            mConnectTimeout = seconds;
            return this;
        }

        public Init setReadTimeout(int seconds) {
            mReadTimeout = seconds;
            return this;
        }

        public Init setCookieStoreListener(DBCookieStore.CookieStoreListener listener) {
            mCookieStoreListener = listener;
            return this;
        }

        public Init setThreadPoolSize(int size) {
            mThreadPoolSize = size;
            return this;
        }

        /** Concurrent requests; the thread pool bounds them here. */
        public Init setRunRequestSize(int size) {
            return this;
        }

        /** Keep cached answers on disk (else in memory). */
        public Init setDbEnable(boolean enable) {
            mDbEnable = enable;
            return this;
        }

        public void startInit() {
            DBCookieStore store = null;
            if (mCookieEnable) {
                store = new DBCookieStore(mContext).setCookieStoreListener(mCookieStoreListener);
            }
            NoHttp.initialize(mContext, mConnectTimeout * 1000, mReadTimeout * 1000, store, mDbEnable);
            synchronized (RxNoHttpUtils.class) {
                sThreadPoolSize = mThreadPoolSize;
                if (sQueue != null) {
                    sQueue.stop();
                    sQueue = null;
                }
            }
        }
    }

    public static class RequestTypeBuilder {
        public RequestBuilder get() {
            return new RequestBuilder(RequestMethod.GET);
        }

        public RequestBuilder post() {
            return new RequestBuilder(RequestMethod.POST);
        }
    }

    public static class RequestBuilder {
        private final RequestMethod mMethod;
        private final Map<String, Object> mParams = new java.util.LinkedHashMap<>();
        private String mUrl;
        private Object mSign;
        private CacheMode mCacheMode = CacheMode.DEFAULT;
        private String mCacheKey;
        private int mConnectTimeout = -1;
        private int mReadTimeout = -1;
        private int mRetryCount;
        private OnDialogGetListener mDialogListener;

        RequestBuilder(RequestMethod method) {
            mMethod = method;
        }

        public RequestBuilder url(String url) {
            mUrl = url;
            return this;
        }

        public RequestBuilder setSign(Object sign) {
            mSign = sign;
            return this;
        }

        public RequestBuilder addParameter(String key, Object value) {
            mParams.put(key, value);
            return this;
        }

        public RequestBuilder addParameter(Map<String, ?> params) {
            if (params != null) {
                mParams.putAll(params);
            }
            return this;
        }

        public RequestBuilder setCacheMode(CacheMode cacheMode) {
            mCacheMode = cacheMode;
            return this;
        }

        public RequestBuilder setCacheKey(String cacheKey) {
            mCacheKey = cacheKey;
            return this;
        }

        public RequestBuilder setConnectTimeout(int seconds) {
            mConnectTimeout = seconds;
            return this;
        }

        public RequestBuilder setReadTimeout(int seconds) {
            mReadTimeout = seconds;
            return this;
        }

        public RequestBuilder setRetryCount(int retryCount) {
            mRetryCount = retryCount;
            return this;
        }

        public RequestBuilder setOnDialogGetListener(OnDialogGetListener listener) {
            mDialogListener = listener;
            return this;
        }

        public <T> Call<T> builder(Class<T> resultClass, OnIsRequestListener<T> listener) {
            TypedRequest<T> request = new TypedRequest<>(mUrl, mMethod, resultClass);
            for (Map.Entry<String, Object> e : mParams.entrySet()) {
                request.add(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
            }
            request.setCancelSign(mSign);
            request.setCacheMode(mCacheMode);
            if (mCacheKey != null) {
                request.setCacheKey(mCacheKey);
            }
            if (mConnectTimeout > 0) {
                request.setConnectTimeout(mConnectTimeout * 1000);
            }
            if (mReadTimeout > 0) {
                request.setReadTimeout(mReadTimeout * 1000);
            }
            request.setRetryCount(mRetryCount);
            return new Call<>(request, listener, mDialogListener);
        }
    }

    /** A built request; requestRxNoHttp() queues it. */
    public static class Call<T> {
        private final TypedRequest<T> mRequest;
        private final OnIsRequestListener<T> mListener;
        private final OnDialogGetListener mDialogListener;

        Call(TypedRequest<T> request, OnIsRequestListener<T> listener, OnDialogGetListener dialogListener) {
            mRequest = request;
            mListener = listener;
            mDialogListener = dialogListener;
        }

        public void requestRxNoHttp() {
            queue().add(0, mRequest, new OnResponseListener<T>() {
                private Dialog mDialog;

                @Override
                public void onStart(int what) {
                    mDialog = mDialogListener == null ? null : mDialogListener.getDialog();
                    if (mDialog != null && !mDialog.isShowing()) {
                        try {
                            mDialog.show();
                        } catch (RuntimeException ignored) {
                            mDialog = null; // its window is gone
                        }
                    }
                }

                @Override
                public void onSucceed(int what, Response<T> response) {
                    if (response.get() == null) {
                        mListener.onError(new NullPointerException("Empty result for " + mRequest.getUrl()));
                    } else {
                        mListener.onNext(response.get());
                    }
                }

                @Override
                public void onFailed(int what, Response<T> response) {
                    mListener.onError(response.getException());
                }

                @Override
                public void onFinish(int what) {
                    if (mDialog != null && mDialog.isShowing()) {
                        try {
                            mDialog.dismiss();
                        } catch (RuntimeException ignored) {
                            // its window is gone
                        }
                    }
                }
            });
        }
    }

    static class TypedRequest<T> extends RestRequest<T> {
        private final Class<T> mClass;

        TypedRequest(String url, RequestMethod method, Class<T> resultClass) {
            super(url, method);
            mClass = resultClass;
        }

        @Override
        public T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
            if (mClass == Bitmap.class) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
                if (bitmap == null) {
                    throw new IllegalStateException("Not an image: " + getUrl());
                }
                return mClass.cast(bitmap);
            }
            String text = StringRequest.parseResponseString(responseHeaders, responseBody);
            if (mClass == String.class) {
                return mClass.cast(text);
            }
            if (mClass == JSONObject.class) {
                return mClass.cast(new JSONObject(text));
            }
            if (mClass == JSONArray.class) {
                return mClass.cast(new JSONArray(text));
            }
            return new Gson().fromJson(text, mClass);
        }
    }
}
