/*
 * Forwards the activity and the dark flag unchanged to LightStatusBarUtils.setLightStatusBar,
 * which does all the work.
 */
package com.dranono.android.kunappcollect.utils;

import android.app.Activity;

/**
 * 状态栏字色。
 */
public class StatusBarUtil {

    /**
     * dark 为 true 时状态栏用深色字（浅色背景），false 时用浅色字（深色背景，如弹出遮罩时）。
     */
    public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
        LightStatusBarUtils.setLightStatusBar(activity, dark);
    }
}
