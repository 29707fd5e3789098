/*
 * Reads the device's active network through the context that CommonUtils.getApp returns. Each
 * public check asks for it again, so results follow the current connection and no state is kept. A
 * missing context, service or active network reads as not connected.
 */
package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Network state of the device, read through the application context.
 */
public class NetworkUtils {

    /**
     * Returns null when the app context, the connectivity service or an active network is missing;
     * every caller treats null as offline.
     */
    private static NetworkInfo activeInfo() {
        Context ctx = CommonUtils.getApp();
        if (ctx == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected() {
        NetworkInfo info = activeInfo();
        // Only a connected network of the wifi type counts, so a connected mobile link gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Connected, and not over a 2G mobile link (too slow for the app's requests).
     */
    public static boolean isNetWorkGood() {
        NetworkInfo info = activeInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Any connected network that is not mobile, such as wifi or ethernet, counts as good
        // without a subtype check.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        // For mobile links the listed subtypes give false; every other subtype, unknown ones
        // included, gives true.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return true;
        }
    }
}
