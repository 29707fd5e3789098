// Stand-in for the AMap search SDK: global search settings (privacy consent), kept as given.
package com.amap.api.services.core;

import android.content.Context;

public final class ServiceSettings {
    private static boolean sPrivacyShown;
    private static boolean sPrivacyContained;
    private static boolean sPrivacyAgreed;

    private ServiceSettings() {
    }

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
