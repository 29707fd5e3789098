// Stand-in for NoHttpRxUtils: the shared download queue. Each url gets a "what" number that the listener's
// callbacks carry; a canceled url can be started again with startRequest(url).
package com.liqi.nohttputils.download;

import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.HashMap;
import java.util.Map;

public final class NohttpDownloadUtils {

    private static DownloadQueue sQueue;
    private static int sNextWhat = 1;
    private static final Map<String, Integer> sWhats = new HashMap<>();
    private static final Map<String, NohttpDownloadConfig> sConfigs = new HashMap<>();
    private static final Map<String, DownloadRequest> sRequests = new HashMap<>();
    private static final Map<String, Object> sSigns = new HashMap<>();

    private NohttpDownloadUtils() {
    }

    public static NohttpDownloadConfig.Build getNohttpDownloadBuild() {
        return new NohttpDownloadConfig.Build();
    }

    private static synchronized DownloadQueue queue() {
        if (sQueue == null) {
            sQueue = NoHttp.newDownloadQueue(3);
        }
        return sQueue;
    }

    static synchronized void start(NohttpDownloadConfig config, Object sign) {
        Integer what = sWhats.get(config.url);
        if (what == null) {
            what = sNextWhat++;
            sWhats.put(config.url, what);
        }
        DownloadRequest old = sRequests.get(config.url);
        if (old != null) {
            old.cancel();
        }
        sConfigs.put(config.url, config);
        sSigns.put(config.url, sign);
        DownloadRequest request = config.newRequest(sign);
        sRequests.put(config.url, request);
        queue().add(what, request, config.build.listener);
    }

    /** The what number of url's download, or -1 when it has none. */
    public static synchronized int getDownloadRequestsWhat(String url) {
        Integer what = sWhats.get(url);
        return what == null ? -1 : what;
    }

    public static synchronized void cancel(String url) {
        DownloadRequest request = sRequests.get(url);
        if (request != null) {
            request.cancel();
        }
    }

    /** Starts url's download again with its last settings (resuming when those allow range). */
    public static synchronized void startRequest(String url) {
        NohttpDownloadConfig config = sConfigs.get(url);
        if (config != null) {
            start(config, sSigns.get(url));
        }
    }

    public static synchronized void cancelAll() {
        for (DownloadRequest request : sRequests.values()) {
            request.cancel();
        }
    }

    /** Cancels everything and forgets every url. */
    public static synchronized void clearAll() {
        cancelAll();
        sRequests.clear();
        sConfigs.clear();
        sSigns.clear();
        sWhats.clear();
    }
}
