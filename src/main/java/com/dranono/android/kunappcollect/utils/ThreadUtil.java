/*
 * Lazily creates one process-wide instance that holds a cached thread pool, which reuses idle
 * threads and starts new ones when needed.
 */
package com.dranono.android.kunappcollect.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for background work.
 */
public class ThreadUtil {

    private static ThreadUtil sInstance;

    private final ExecutorService mPool = Executors.newCachedThreadPool();

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ThreadUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ThreadUtil();
        }
        return sInstance;
    }

    public void execute(Runnable runnable) {
        mPool.execute(runnable);
    }
}
