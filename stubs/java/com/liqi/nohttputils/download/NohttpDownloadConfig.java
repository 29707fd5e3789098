// Stand-in for NoHttpRxUtils: download settings. Build collects urls (with their file names) and options;
// satart(sign) queues one NoHttp download per url through NohttpDownloadUtils. Timeouts are in seconds.
package com.liqi.nohttputils.download;

import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.LinkedHashMap;
import java.util.Map;

public class NohttpDownloadConfig {

    final String url;
    final String fileName;
    final Build build;

    NohttpDownloadConfig(String url, String fileName, Build build) {
        this.url = url;
        this.fileName = fileName;
        this.build = build;
    }

    DownloadRequest newRequest(Object sign) {
        DownloadRequest request = new DownloadRequest(url, RequestMethod.GET, build.fileFolder, fileName, build.range,
                build.deleteOld);
        if (build.connectTimeout > 0) {
            request.setConnectTimeout(build.connectTimeout * 1000);
        }
        if (build.readTimeout > 0) {
            request.setReadTimeout(build.readTimeout * 1000);
        }
        request.setRetryCount(build.retryCount);
        request.setCancelSign(sign);
        return request;
    }

    public static class Build {
        private final Map<String, String> mFiles = new LinkedHashMap<>();
        boolean range;
        boolean deleteOld;
        String fileFolder;
        int readTimeout;
        int connectTimeout;
        int retryCount;
        DownloadListener listener;

        /** fileName empty: taken from the answer or the url. */
        public Build addDownloadParameter(String url, String fileName) {
            mFiles.put(url, fileName);
            return this;
        }

        public Build setRange(boolean range) {
            this.range = range;
            return this;
        }

        public Build setDownloadListener(DownloadListener listener) {
            this.listener = listener;
            return this;
        }

        public Build setDeleteOld(boolean deleteOld) {
            this.deleteOld = deleteOld;
            return this;
        }

        public Build setFileFolder(String fileFolder) {
            this.fileFolder = fileFolder;
            return this;
        }

        public Build setReadTimeout(int seconds) {
            this.readTimeout = seconds;
            return this;
        }

        public Build setConnectTimeout(int seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Build setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /** Starts every added download; sign is the cancel sign of the requests. (Spelling as in the library.) */
        public void satart(Object sign) {
            for (Map.Entry<String, String> e : mFiles.entrySet()) {
                NohttpDownloadUtils.start(new NohttpDownloadConfig(e.getKey(), e.getValue(), this), sign);
            }
        }
    }
}
