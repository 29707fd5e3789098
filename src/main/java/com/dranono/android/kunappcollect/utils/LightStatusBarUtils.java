package com.dranono.android.kunappcollect.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Status-bar icon colour.
 */
public class LightStatusBarUtils {

    /**
     * dark = true gives dark icons (for a light status bar), false light icons. Android 6+.
     */
    public static void setLightStatusBar(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
