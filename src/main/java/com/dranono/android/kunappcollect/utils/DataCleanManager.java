package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.os.Environment;

/**
 * Clears the app's cache folders (their contents; the folders stay).
 */
public class DataCleanManager {

    public static void cleanInternalCache(Context context) {
        FileUtil.delAllFile(context.getCacheDir().getPath());
    }

    public static void cleanExternalCache(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalCacheDir() != null) {
            FileUtil.delAllFile(context.getExternalCacheDir().getPath());
        }
    }
}
