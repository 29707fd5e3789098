/*
 * Implements Android's LocationListener and passes each callback on to one GPSLocationListener,
 * turning LocationProvider states and provider enable or disable events into GPSProviderStatus
 * codes. GPSLocationManager also calls onGpsStatusChanged to forward satellite status, and it
 * calls onLocationChanged directly with a last known location.
 */
package com.dranono.android.kunappcollect.utils.GpsUtils;

import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;

/**
 * gps定位
 */

public class GPSLocation implements LocationListener {

    private GPSLocationListener mGpsLocationListener;

    public GPSLocation(GPSLocationListener gpsLocationListener) {
        this.mGpsLocationListener = gpsLocationListener;
    }

    /**
     * Not part of LocationListener; it is invoked from GPSLocationManager's GpsStatus.Listener.
     */
    public void onGpsStatusChanged(int gpsStatus, GpsStatus gpsStatus1) {
        mGpsLocationListener.UpdateGPSStatus(gpsStatus, gpsStatus1);
    }

    @Override
    public void onLocationChanged(Location location) {
        // A null location is dropped here, so a missing last known location passed in by
        // GPSLocationManager produces no callback.
        if (location != null) {
            mGpsLocationListener.UpdateLocation(location);
        }
    }

    @Override
    public void onStatusChanged(String s, int status, Bundle bundle) {
        // Provider状态变化时触发此函数
        mGpsLocationListener.UpdateStatus(s, status, bundle);
        // The raw status is always forwarded first; only the three LocationProvider states are
        // mapped, so other values produce no UpdateGPSProviderStatus call.
        switch (status) {
            //服务中
            case LocationProvider.AVAILABLE:
                mGpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_AVAILABLE);
                break;
            //暂停服务
            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                mGpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_TEMPORARILY_UNAVAILABLE);
                break;
            //服务无法使用
            case LocationProvider.OUT_OF_SERVICE:
                mGpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_OUT_OF_SERVICE);
                break;
        }
    }

    @Override
    public void onProviderEnabled(String s) {
        // Provider被enable时触发此函数，比如GPS被打开
        mGpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_ENABLED);
    }

    @Override
    public void onProviderDisabled(String s) {
        // Provider被disable时触发此函数，比如GPS被关闭
        mGpsLocationListener.UpdateGPSProviderStatus(GPSProviderStatus.GPS_DISABLED);
    }

}
