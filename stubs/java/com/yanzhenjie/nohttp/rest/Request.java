// Stand-in for NoHttp 1.1.x: a request with its url, method, parameters, headers, cache mode, timeouts and
// cancel sign; subclasses turn the answer's bytes into T.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Binary;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class Request<T> {

    private final String mUrl;
    private final RequestMethod mMethod;
    private final Map<String, List<Object>> mParams = new LinkedHashMap<>();
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private CacheMode mCacheMode = CacheMode.DEFAULT;
    private String mCacheKey;
    private int mConnectTimeout = NoHttp.getConnectTimeout();
    private int mReadTimeout = NoHttp.getReadTimeout();
    private int mRetryCount;
    private Object mCancelSign;
    private Object mTag;
    private volatile boolean mCanceled;

    public Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method == null ? RequestMethod.GET : method;
    }

    /** Turns the answer into the result; an exception makes the request fail. */
    public abstract T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;

    private void put(String key, Object value) {
        List<Object> values = mParams.get(key);
        if (values == null) {
            values = new ArrayList<>();
            mParams.put(key, values);
        }
        values.add(value == null ? "" : value);
    }

    public void add(String key, String value) {
        put(key, value);
    }

    public void add(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void add(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void add(String key, double value) {
        put(key, String.valueOf(value));
    }

    public void add(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void add(String key, Binary binary) {
        put(key, binary);
    }

    public void add(Map<String, ?> params) {
        for (Map.Entry<String, ?> e : params.entrySet()) {
            put(e.getKey(), e.getValue() instanceof Binary ? e.getValue() : String.valueOf(e.getValue()));
        }
    }

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public Map<String, List<Object>> getParams() {
        return mParams;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public boolean hasBinary() {
        for (List<Object> values : mParams.values()) {
            for (Object v : values) {
                if (v instanceof Binary) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getUrl() {
        return mUrl;
    }

    public RequestMethod getRequestMethod() {
        return mMethod;
    }

    public void setCacheMode(CacheMode cacheMode) {
        mCacheMode = cacheMode == null ? CacheMode.DEFAULT : cacheMode;
    }

    public CacheMode getCacheMode() {
        return mCacheMode;
    }

    public void setCacheKey(String key) {
        mCacheKey = key;
    }

    /** The given key, else method, url and parameters. */
    public String getCacheKey() {
        return mCacheKey != null ? mCacheKey : mMethod + " " + mUrl + " " + mParams;
    }

    /** Milliseconds. */
    public void setConnectTimeout(int connectTimeout) {
        mConnectTimeout = connectTimeout;
    }

    public int getConnectTimeout() {
        return mConnectTimeout;
    }

    /** Milliseconds. */
    public void setReadTimeout(int readTimeout) {
        mReadTimeout = readTimeout;
    }

    public int getReadTimeout() {
        return mReadTimeout;
    }

    public void setRetryCount(int retryCount) {
        mRetryCount = Math.max(0, retryCount);
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setCancelSign(Object sign) {
        mCancelSign = sign;
    }

    public Object getCancelSign() {
        return mCancelSign;
    }

    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
