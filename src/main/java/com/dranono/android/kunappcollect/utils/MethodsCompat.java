package com.dranono.android.kunappcollect.utils;

import android.content.Context;

import java.io.File;

/**
 * Version-dependent framework calls.
 */
public class MethodsCompat {

    /**
     * The app's cache folder on external storage (Android 2.2+), or null when there is none.
     */
    public static File getExternalCacheDir(Context context) {
        return context.getExternalCacheDir();
    }
}
