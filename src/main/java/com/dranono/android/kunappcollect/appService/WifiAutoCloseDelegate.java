/*
 * Keeps one process-wide Wi-Fi lock in high-performance mode while a recording service runs.
 * initOnServiceStarted creates the lock on first use and acquires it unless already held, and
 * releaseOnServiceStopped lets it go. isUseful only reports whether Wi-Fi is switched on.
 */
package com.dranono.android.kunappcollect.appService;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * Holds a Wi-Fi lock while a recording service runs, so the system does not switch Wi-Fi off when
 * the screen goes dark and network positioning keeps working.
 */
public class WifiAutoCloseDelegate implements IWifiAutoCloseDelegate {

    private static final String TAG = "WifiAutoCloseDelegate";
    /**
     * Static, so every instance and every service start share this one lock instead of creating
     * another.
     */
    private static WifiManager.WifiLock sWifiLock;

    @Override
    public boolean isUseful(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    @Override
    public void initOnServiceStarted(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        try {
            if (sWifiLock == null) {
                sWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
                // Not reference-counted, so one release frees the lock however many times it was
                // acquired.
                sWifiLock.setReferenceCounted(false);
            }
            if (!sWifiLock.isHeld()) {
                sWifiLock.acquire();
            }
        } catch (SecurityException e) {
            // If the system refuses the lock with a SecurityException, it is logged and the
            // service keeps running without it.
            Log.e(TAG, "wifi lock: " + e.getMessage());
        }
    }

    @Override
    public void releaseOnServiceStopped() {
        // The isHeld check turns a stop without a start, or a second stop, into a no-op.
        if (sWifiLock != null && sWifiLock.isHeld()) {
            sWifiLock.release();
        }
    }
}
