// Stand-in for the AMap 3D map SDK: global map settings (offline data folder, privacy consent), kept as given.
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    /** Folder of the offline map data. */
    public static String sdcardDir = "";

    private static boolean sPrivacyShown;
    private static boolean sPrivacyContained;
    private static boolean sPrivacyAgreed;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        sPrivacyContained = isContains;
        sPrivacyShown = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        sPrivacyAgreed = isAgree;
    }

    /** Stand-in only: whether the privacy terms were shown, contained and agreed to. */
    public static boolean isPrivacyAgreed() {
        return sPrivacyShown && sPrivacyContained && sPrivacyAgreed;
    }
}
