// Stand-in for NoHttp 1.1.x: the outcome of a request: result or exception, headers, and whether it came
// from the cache.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

/**
 * This stub makes Response a class that callers build themselves. In NoHttp, Response is an
 * interface, and the library supplies its instances.
 */
public class Response<T> {

    private final Request<T> mRequest;
    private final boolean mFromCache;
    private final Headers mHeaders;
    private final T mResult;
    private final Exception mException;

    public Response(Request<T> request, boolean fromCache, Headers headers, T result, Exception exception) {
        mRequest = request;
        mFromCache = fromCache;
        mHeaders = headers;
        mResult = result;
        mException = exception;
    }

    public Request<T> request() {
        return mRequest;
    }

    public Object getTag() {
        return mRequest.getTag();
    }

    public boolean isSucceed() {
        return mException == null;
    }

    public boolean isFromCache() {
        return mFromCache;
    }

    public Headers getHeaders() {
        return mHeaders;
    }

    public int responseCode() {
        return mHeaders.getResponseCode();
    }

    public T get() {
        return mResult;
    }

    public Exception getException() {
        return mException;
    }
}
