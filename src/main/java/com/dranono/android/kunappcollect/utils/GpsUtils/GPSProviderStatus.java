/*
 * Integer codes passed to UpdateGPSProviderStatus; GPSLocation maps provider switches and
 * LocationProvider states onto them.
 */
package com.dranono.android.kunappcollect.utils.GpsUtils;

/**
 * gps变化状态
 */

public class GPSProviderStatus {
    public static final int GPS_ENABLED = 0;
    public static final int GPS_DISABLED = 1;
    public static final int GPS_OUT_OF_SERVICE = 2;
    public static final int GPS_TEMPORARILY_UNAVAILABLE = 3;
    public static final int GPS_AVAILABLE = 4;
}
