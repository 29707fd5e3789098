// Stand-in for NoHttp 1.1.x: the entry point. Requests really go over java.net.HttpURLConnection; the
// settings (timeouts, cookie store, cache) are set once by initialize.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cookie.DBCookieStore;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.JsonObjectRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.StringRequest;

import org.json.JSONObject;

import java.io.File;
import java.net.CookieStore;

public final class NoHttp {

    private static Context sContext;
    private static int sConnectTimeout = 10 * 1000;
    private static int sReadTimeout = 10 * 1000;
    private static CookieStore sCookieStore = new DBCookieStore(null);
    private static CacheStore sCacheStore = new CacheStore(null);

    private NoHttp() {
    }

    public static void initialize(Context context) {
        initialize(context, sConnectTimeout, sReadTimeout, new DBCookieStore(context), true);
    }

    /**
     * @param cookieStore null turns cookies off
     * @param diskCache   keep cached answers in files (else in memory)
     */
    public static void initialize(Context context, int connectTimeoutMs, int readTimeoutMs, CookieStore cookieStore,
                                  boolean diskCache) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sConnectTimeout = connectTimeoutMs;
        sReadTimeout = readTimeoutMs;
        sCookieStore = cookieStore;
        sCacheStore = new CacheStore(diskCache ? new File(sContext.getCacheDir(), "nohttp_cache") : null);
    }

    /**
     * Before initialize, this stub gives null here and the other getters give their defaults,
     * while NoHttp itself throws when used before initialize.
     */
    public static Context getContext() {
        return sContext;
    }

    public static int getConnectTimeout() {
        return sConnectTimeout;
    }

    public static int getReadTimeout() {
        return sReadTimeout;
    }

    /** The cookie store, or null when cookies are off. */
    public static CookieStore getCookieStore() {
        return sCookieStore;
    }

    public static CacheStore getCacheStore() {
        return sCacheStore;
    }

    public static Request<JSONObject> createJsonObjectRequest(String url, RequestMethod method) {
        return new JsonObjectRequest(url, method);
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new StringRequest(url, method);
    }

    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }
}
