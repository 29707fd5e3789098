/*
 * Shows a short toast from any thread by posting it to the main looper when the caller is not on
 * that thread.
 */
package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts; safe to call from any thread (the toast is shown on the main thread).
 */
public class ToastUtil {

    /**
     * Bound to the main looper when the class loads, so posted runnables run on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static void getShortToastByString(final Context context, final String text) {
        if (context == null) {
            return;
        }
        // On the main thread the toast appears at once; otherwise it appears later, and the
        // context stays referenced until the runnable runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            sMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
