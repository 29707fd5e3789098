package com.dranono.android.kunappcollect.utils.videoUtils;

import android.content.Context;
import android.util.Log;

import com.dranono.android.kunappcollect.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Fetches the videos of the pages around the one playing into the app's cache, so that the next
 * page plays from a local file. Tasks are keyed by video url and know the page position they
 * belong to; while the pager moves they are paused and afterwards resumed in the scroll direction.
 */
public class PreloadManager {

    private static final String TAG = "PreloadManager";
    private static final String CACHE_DIR = "video-preload";

    private static PreloadManager sPreloadManager;

    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    private final Map<String, PreloadTask> mPreloadTasks = new LinkedHashMap<>();
    private final File mCacheDir;
    private boolean mIsStartPreload = true;

    private PreloadManager(Context context) {
        mCacheDir = new File(context.getCacheDir(), CACHE_DIR);
    }

    public static synchronized PreloadManager getInstance(Context context) {
        if (sPreloadManager == null) {
            sPreloadManager = new PreloadManager(context.getApplicationContext());
        }
        return sPreloadManager;
    }

    /**
     * Queues the video of one page. Only remote videos are fetched; local files play as they are.
     */
    public synchronized void addPreloadTask(String rawUrl, int position) {
        if (!isRemote(rawUrl) || isPreloaded(rawUrl)) {
            return;
        }
        PreloadTask task = new PreloadTask(rawUrl, position);
        PreloadTask old = mPreloadTasks.put(rawUrl, task);
        if (old != null) {
            old.cancel();
        }
        if (mIsStartPreload) {
            task.execute();
        }
    }

    public synchronized void removePreloadTask(String rawUrl) {
        PreloadTask task = mPreloadTasks.remove(rawUrl);
        if (task != null) {
            task.cancel();
        }
    }

    public synchronized void removeAllPreloadTask() {
        for (PreloadTask task : mPreloadTasks.values()) {
            task.cancel();
        }
        mPreloadTasks.clear();
    }

    /**
     * Stops the fetches on the side the pager is moving away from: before the page when scrolling
     * forward, after it when scrolling back.
     */
    public synchronized void pausePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = false;
        for (PreloadTask task : mPreloadTasks.values()) {
            boolean behind = isReverseScroll ? task.mPosition >= position : task.mPosition <= position;
            if (behind) {
                task.cancel();
            }
        }
    }

    /**
     * Starts the fetches on the side the pager is moving to: after the page when scrolling
     * forward, before it when scrolling back.
     */
    public synchronized void resumePreload(int position, boolean isReverseScroll) {
        mIsStartPreload = true;
        for (PreloadTask task : mPreloadTasks.values()) {
            boolean ahead = isReverseScroll ? task.mPosition < position : task.mPosition > position;
            if (ahead && !isPreloaded(task.mRawUrl)) {
                task.execute();
            }
        }
    }

    /**
     * The path of the fetched file when the whole video is in the cache, otherwise the url itself.
     */
    public String getPlayUrl(String rawUrl) {
        if (isPreloaded(rawUrl)) {
            return getCacheFile(rawUrl).getAbsolutePath();
        }
        return rawUrl;
    }

    public boolean isPreloaded(String rawUrl) {
        return isRemote(rawUrl) && getCacheFile(rawUrl).exists();
    }

    private static boolean isRemote(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    private File getCacheFile(String rawUrl) {
        return new File(mCacheDir, MD5.getMD5(rawUrl));
    }

    private class PreloadTask implements Runnable {
        private final String mRawUrl;
        private final int mPosition;
        private Future<?> mFuture;
        private volatile boolean mCanceled;

        PreloadTask(String rawUrl, int position) {
            mRawUrl = rawUrl;
            mPosition = position;
        }

        void execute() {
            if (mFuture != null && !mFuture.isDone()) {
                return;
            }
            mCanceled = false;
            mFuture = mExecutorService.submit(this);
        }

        void cancel() {
            mCanceled = true;
            if (mFuture != null) {
                mFuture.cancel(false);
            }
        }

        @Override
        public void run() {
            if (mCanceled || isPreloaded(mRawUrl)) {
                return;
            }
            File target = getCacheFile(mRawUrl);
            File part = new File(mCacheDir, target.getName() + ".part");
            HttpURLConnection connection = null;
            try {
                if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
                    return;
                }
                connection = (HttpURLConnection) new URL(mRawUrl).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return;
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (mCanceled) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                }
                if (!mCanceled) {
                    part.renameTo(target);
                }
            } catch (Exception e) {
                Log.w(TAG, "preload " + mRawUrl, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                if (part.exists()) {
                    part.delete();
                }
            }
        }
    }
}
