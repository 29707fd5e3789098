package com.dranono.android.kunappcollect.utils;

import android.app.Activity;

/**
 * Window decoration sizes.
 */
public class DecorUtils {

    /**
     * Height in pixels of the status bar (0 if the system does not say), used to pad toolbars
     * under a translucent status bar.
     */
    public static int getStratusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
