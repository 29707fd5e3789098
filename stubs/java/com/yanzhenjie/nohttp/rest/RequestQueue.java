// Stand-in for NoHttp 1.1.x: runs requests on a thread pool and calls the listener on the main thread
// (onStart, then onSucceed or onFailed, then onFinish). A canceled request calls nothing more.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.CacheStore;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.HttpEngine;
import com.yanzhenjie.nohttp.NoHttp;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService mExecutor;
    private final List<Request<?>> mActive = new ArrayList<>();

    public RequestQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        synchronized (mActive) {
            mActive.add(request);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    listener.onStart(what);
                }
            }
        });
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = execute(request);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mActive) {
                            mActive.remove(request);
                        }
                        if (request.isCanceled()) {
                            return;
                        }
                        if (response.isSucceed()) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    /** Performs the request on the calling thread, with the cache rule of its CacheMode. */
    public static <T> Response<T> execute(Request<T> request) {
        // Each call connects once and the request's retry count is never read here, unlike NoHttp,
        // whose queue retries a failed connection as many times as setRetryCount gives.
        boolean useCache = request.getCacheMode() == CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE;
        CacheStore cache = NoHttp.getCacheStore();
        Headers headers;
        byte[] body;
        try {
            HttpURLConnection c = HttpEngine.connect(request);
            try {
                headers = new Headers(c.getResponseCode(), c.getHeaderFields());
                body = HttpEngine.readBody(c);
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            Exception error = e instanceof java.io.IOException ? HttpEngine.translate((java.io.IOException) e) : e;
            CacheStore.Entry entry = useCache ? cache.get(request.getCacheKey()) : null;
            if (entry != null) {
                try {
                    return new Response<>(request, true, entry.headers, request.parseResponse(entry.headers, entry.body), null);
                } catch (Exception ignored) {
                    // fall through to the network error
                }
            }
            return new Response<>(request, false, new Headers(0, null), null, error);
        }
        try {
            T result = request.parseResponse(headers, body);
            if (useCache && headers.getResponseCode() < 400) {
                cache.put(request.getCacheKey(), headers, body);
            }
            return new Response<>(request, false, headers, result, null);
        } catch (Exception e) {
            return new Response<>(request, false, headers, null, e);
        }
    }

    public void cancelBySign(Object sign) {
        synchronized (mActive) {
            for (Request<?> r : mActive) {
                if (sign != null && sign.equals(r.getCancelSign())) {
                    r.cancel();
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (mActive) {
            for (Request<?> r : mActive) {
                r.cancel();
            }
        }
    }

    public void stop() {
        cancelAll();
        mExecutor.shutdown();
    }
}
