package com.dranono.android.kunappcollect.appService;

import android.content.Context;

/**
 * Keeps Wi-Fi usable for location while a recording service runs with the screen off.
 */
public interface IWifiAutoCloseDelegate {

    boolean isUseful(Context context);

    void initOnServiceStarted(Context context);

    void releaseOnServiceStopped();
}
