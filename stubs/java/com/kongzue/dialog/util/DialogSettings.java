// Stand-in for Kongzue DialogV3: global dialog settings.
package com.kongzue.dialog.util;

import android.content.Context;

public class DialogSettings {
    public enum STYLE { STYLE_MATERIAL, STYLE_KONGZUE }

    public enum THEME { LIGHT, DARK }

    public static boolean isUseBlur = false;
    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static THEME theme = THEME.LIGHT;

    public static void init() {
    }

    /** Blur needs RenderScript, which this stand-in never uses. */
    public static boolean checkRenderscriptSupport(Context context) {
        return false;
    }
}
