package com.dranono.android.kunappcollect.utils.GpsUtils;

import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;

/**
 * gps定位回调接口
 */

public interface GPSLocationListener {

    //定位服务状态变化
    public void UpdateStatus(String provider, int status, Bundle extras);

    //位置变化
    public void UpdateLocation(Location location);

    //gps状态变化
    public void UpdateGPSProviderStatus(int gpsStatusStatus);

    //卫星状态变化
    public void UpdateGPSStatus(int event, GpsStatus gpsStatus);
}
