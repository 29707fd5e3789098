// Stand-in for NoHttp 1.1.x: runs downloads on a thread pool. The data goes to "<name>.nohttp" and is renamed
// when complete; a range download resumes that file. Callbacks are posted to the main thread.
package com.yanzhenjie.nohttp.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.HttpEngine;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {

    private final ExecutorService mExecutor;
    private final List<DownloadRequest> mActive = new ArrayList<>();

    public DownloadQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        synchronized (mActive) {
            mActive.add(request);
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(what, request, listener);
                } catch (final Exception e) {
                    post(new Runnable() {
                        public void run() {
                            if (request.isCanceled()) {
                                listener.onCancel(what);
                            } else {
                                listener.onDownloadError(what, e);
                            }
                        }
                    });
                } finally {
                    synchronized (mActive) {
                        mActive.remove(request);
                    }
                }
            }
        });
    }

    public void cancelBySign(Object sign) {
        synchronized (mActive) {
            for (DownloadRequest r : mActive) {
                if (sign != null && sign.equals(r.getCancelSign())) {
                    r.cancel();
                }
            }
        }
    }

    public void cancelAll() {
        synchronized (mActive) {
            for (DownloadRequest r : mActive) {
                r.cancel();
            }
        }
    }

    public void stop() {
        cancelAll();
        mExecutor.shutdown();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private void download(final int what, final DownloadRequest request, final DownloadListener listener) throws Exception {
        File dir = new File(request.getFileFolder());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new StorageReadWriteError("Cannot create folder " + dir);
        }
        String name = request.getFileName();
        if (!TextUtils.isEmpty(name) && finishIfPresent(what, new File(dir, name), request, listener)) {
            return;
        }
        long range = 0;
        if (request.isRange() && !TextUtils.isEmpty(name)) {
            File temp = new File(dir, name + ".nohttp");
            if (temp.exists() && temp.length() > 0) {
                range = temp.length();
                request.addHeader("Range", "bytes=" + range + "-");
            }
        }
        HttpURLConnection c = HttpEngine.connect(request);
        try {
            int code = c.getResponseCode();
            final Headers headers = new Headers(code, c.getHeaderFields());
            if (code >= 400) {
                throw new ServerError("Download failed, response code " + code);
            }
            if (code != 206) {
                range = 0;
            }
            if (TextUtils.isEmpty(name)) {
                name = fileNameOf(headers, request.getUrl());
                if (finishIfPresent(what, new File(dir, name), request, listener)) {
                    return;
                }
            }
            File target = new File(dir, name);
            File temp = new File(dir, name + ".nohttp");
            long length = c.getContentLength();
            final long allCount = length >= 0 ? length + range : 0;
            if (allCount > 0 && dir.getUsableSpace() < allCount - range) {
                throw new StorageSpaceNotEnoughError("Not enough space in " + dir);
            }
            final boolean resume = range > 0;
            final long rangeSize = range;
            post(new Runnable() {
                public void run() {
                    listener.onStart(what, resume, rangeSize, headers, allCount);
                }
            });
            long count = range;
            long started = System.currentTimeMillis();
            int lastProgress = -1;
            try (InputStream in = c.getInputStream()) {
                OutputStream out;
                try {
                    out = new FileOutputStream(temp, resume);
                } catch (IOException e) {
                    throw new StorageReadWriteError(e.getMessage(), e);
                }
                try {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        if (request.isCanceled()) {
                            post(new Runnable() {
                                public void run() {
                                    listener.onCancel(what);
                                }
                            });
                            return;
                        }
                        try {
                            out.write(buf, 0, n);
                        } catch (IOException e) {
                            throw new StorageReadWriteError(e.getMessage(), e);
                        }
                        count += n;
                        final int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            long ms = Math.max(1, System.currentTimeMillis() - started);
                            final long fileCount = count;
                            final long speed = (count - rangeSize) * 1000 / ms;
                            post(new Runnable() {
                                public void run() {
                                    listener.onProgress(what, progress, fileCount, speed);
                                }
                            });
                        }
                    }
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                throw HttpEngine.translate(e);
            }
            if (target.exists()) {
                target.delete();
            }
            if (!temp.renameTo(target)) {
                throw new StorageReadWriteError("Cannot rename " + temp + " to " + target);
            }
            final String path = target.getAbsolutePath();
            post(new Runnable() {
                public void run() {
                    listener.onFinish(what, path);
                }
            });
        } finally {
            c.disconnect();
        }
    }

    /** An existing file is the result unless the request asks to replace it. */
    private boolean finishIfPresent(final int what, File target, DownloadRequest request, final DownloadListener listener) {
        if (!target.exists()) {
            return false;
        }
        if (request.isDeleteOld()) {
            target.delete();
            return false;
        }
        final String path = target.getAbsolutePath();
        final long size = target.length();
        post(new Runnable() {
            public void run() {
                listener.onStart(what, true, size, new Headers(200, null), size);
                listener.onProgress(what, 100, size, 0);
                listener.onFinish(what, path);
            }
        });
        return true;
    }

    private static String fileNameOf(Headers headers, String url) {
        String disposition = headers.getValue("Content-Disposition");
        if (disposition != null) {
            for (String part : disposition.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("filename=")) {
                    String n = part.substring(9).replace("\"", "").trim();
                    if (!n.isEmpty()) {
                        return n;
                    }
                }
            }
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        String n = path.substring(path.lastIndexOf('/') + 1);
        try {
            n = URLDecoder.decode(n, "UTF-8");
        } catch (Exception ignored) {
            // keep the raw name
        }
        return n.isEmpty() ? Long.toString(System.currentTimeMillis()) : n;
    }
}
