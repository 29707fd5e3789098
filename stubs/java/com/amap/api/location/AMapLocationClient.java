// Stand-in for the AMap location SDK: the location client. Fixes come from Android's LocationManager
// (which a Robolectric run can set): the last known fix first, then the updates of the GPS provider (and
// the network provider unless the mode is Device_Sensors), turned into GCJ-02 AMapLocations. Without
// permission or providers the listener gets one AMapLocation with an error code.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocation mLastLocation;
    private boolean mStarted;

    private final LocationListener mSystemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(toAMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            mOption = option;
        }
    }

    public void startLocation() {
        stopLocation();
        mStarted = true;
        if (mLocationManager == null) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "定位服务不可用");
            return;
        }
        try {
            Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null && mOption.mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
                last = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (last != null && (mOption.locationCacheEnable || mOption.onceLocation)) {
                final AMapLocation cached = toAMapLocation(last);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(cached);
                    }
                });
            }
            if (mOption.onceLocation && last != null) {
                return;
            }
            // GPS is requested in every mode here, Battery_Saving included, whereas the SDK's
            // Battery_Saving mode locates by network only, without GPS.
            boolean requested = request(LocationManager.GPS_PROVIDER);
            if (mOption.mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors) {
                requested |= request(LocationManager.NETWORK_PROVIDER);
            }
            if (!requested) {
                deliverError(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "没有可用的定位来源");
            }
        } catch (SecurityException e) {
            deliverError(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "缺少定位权限");
        }
    }

    private boolean request(String provider) {
        try {
            mLocationManager.requestLocationUpdates(provider, mOption.interval, 0f, mSystemListener,
                    Looper.getMainLooper());
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public void stopLocation() {
        mStarted = false;
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mSystemListener);
        }
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Returns only the last fix this client has delivered, or null before the first one; the SDK's
     * method can also return a location it cached earlier.
     */
    public AMapLocation getLastKnownLocation() {
        return mLastLocation;
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private void deliverError(int code, String info) {
        final AMapLocation error = new AMapLocation("lbs");
        error.setErrorCode(code);
        error.setErrorInfo(info);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLocationChanged(error);
                }
            }
        });
    }

    private void deliver(AMapLocation location) {
        if (!mStarted) {
            return;
        }
        mLastLocation = location;
        if (mOption.onceLocation) {
            stopLocation();
        }
        if (mListener != null) {
            mListener.onLocationChanged(location);
        }
    }

    /** A system fix as AMap reports it: GCJ-02 coordinates, type GPS for the GPS provider. */
    public static AMapLocation toAMapLocation(Location location) {
        AMapLocation aMapLocation = new AMapLocation(location);
        double[] gcj = Gcj02.fromWgs84(location.getLatitude(), location.getLongitude());
        aMapLocation.setLatitude(gcj[0]);
        aMapLocation.setLongitude(gcj[1]);
        boolean gps = LocationManager.GPS_PROVIDER.equals(location.getProvider());
        aMapLocation.setLocationType(gps ? AMapLocation.LOCATION_TYPE_GPS : AMapLocation.LOCATION_TYPE_WIFI);
        Bundle extras = location.getExtras();
        if (extras != null) {
            aMapLocation.setSatellites(extras.getInt("satellites"));
        }
        return aMapLocation;
    }
}
