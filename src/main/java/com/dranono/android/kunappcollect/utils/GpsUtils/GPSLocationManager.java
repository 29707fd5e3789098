/*
 * Holds one process-wide instance that registers a GPSLocation with the system LocationManager and
 * removes it again. start checks the GPS switch, the location permissions and which of GPS or
 * network location is on, then picks a provider. It delivers that provider's last known fix at
 * once and then requests periodic updates. stop unregisters the current GPSLocation and the
 * satellite status listener. Scan interval and distance set beforehand apply to the next start.
 */
package com.dranono.android.kunappcollect.utils.GpsUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.config.config;

import java.lang.ref.WeakReference;

/**
 * @类功能 : gps定位
 */

public class GPSLocationManager {

    private static final String GPS_LOCATION_NAME = LocationManager.GPS_PROVIDER;
    /**
     * Replaced on each getInstances(Activity) call and used only by config.openGPS;
     * getInstances(Context) leaves it unchanged.
     */
    private static Activity mActivity;
    private LocationManager locationManager;
    private GPSLocation mGPSLocation;
    private int GPS_REQUEST_CODE = 10912222;
    private static String mProviderName;
    private boolean isGpsEnabled = false;
    private boolean isOpenGpsSet = false;
    /**
     * Created once under objLock; later getInstances calls reuse it, and their context is not used
     * for construction.
     */
    private static GPSLocationManager gpsLocationManager = null;
    private static Object objLock = new Object();
    private long mMinTime;
    private float mMinDistance;
    private GpsStatus gpsStatus;
    private boolean isGetSatellites;
    /**
     * Registered by start only when satellites are requested on the GPS-only branch. On each event
     * it reads the status again from the system, where passing null asks for a new GpsStatus
     * object, and hands it to the current mGPSLocation. Without fine-location permission the event
     * is skipped.
     */
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            if (ActivityCompat.checkSelfPermission(Myapplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            gpsStatus = locationManager.getGpsStatus(null);
            mGPSLocation.onGpsStatusChanged(event, gpsStatus);
        }
    };
    /**
     * The application context of the first caller, so the singleton outlives the screen that made it.
     */
    private WeakReference<Context> mContext;

    private GPSLocationManager(Context context) {
        initData(context);
    }

    private void initData(Context context) {
        mContext = new WeakReference<>(context.getApplicationContext());
        if (mContext.get() != null) {
            locationManager = (LocationManager) mContext.get().getSystemService(Context.LOCATION_SERVICE);
        }
        mProviderName = GPS_LOCATION_NAME;
        isOpenGpsSet = false;
        isGetSatellites = false;
        // Defaults: updates every 500 ms with no minimum distance, GPS as the provider, no prompt
        // to turn GPS on and no satellite listening.
        mMinTime = 500; //每500毫秒刷新一次定位
        mMinDistance = 0;
    }


    public static GPSLocationManager getInstances(Activity context) {
        if (gpsLocationManager == null) {
            synchronized (objLock) {
                if (gpsLocationManager == null) {
                    gpsLocationManager = new GPSLocationManager(context);
                }
            }
        }
        // Unlike the Context overload, this one records the Activity on every call, even when the
        // instance already existed.
        mActivity = context;
        return gpsLocationManager;
    }

    public static GPSLocationManager getInstances(Context context) {
        if (gpsLocationManager == null) {
            synchronized (objLock) {
                if (gpsLocationManager == null) {
                    gpsLocationManager = new GPSLocationManager(context);
                }
            }
        }
        return gpsLocationManager;
    }

    /**
     * 扫描周期
     *
     * @param minTime 刷新间隔（毫秒）
     */
    public void setScanSpan(long minTime) {
        mMinTime = minTime;
    }

    /**
     * 设置刷新距离
     */
    public void setMinDistance(float distance) {
        mMinDistance = distance;
    }

    public void start(GPSLocationListener gpsLocationListener) {
        // Reuses the GPS-prompt and satellite flags from the previous full start call, which are
        // false at first, and always uses positioning mode 0.
        start(gpsLocationListener, isOpenGpsSet, isGetSatellites, 0);
    }


    /**
     * @param locationListener 定位回调
     * @param isOpenGpsSet     如果关着,是否让开启gps
     * @param isGetSatellites  是否获取卫星数
     * @param positioningMode  定位方式，为1时优先使用网络定位
     */
    public void start(GPSLocationListener locationListener, boolean isOpenGpsSet, boolean isGetSatellites, int positioningMode) {
        // The flags are saved before any early return, so a later start(listener) repeats them.
        this.isOpenGpsSet = isOpenGpsSet;
        this.isGetSatellites = isGetSatellites;
        if (mContext.get() == null) {
            return;
        }
        isGpsEnabled = locationManager.isProviderEnabled(GPS_LOCATION_NAME);
        // When GPS is off and prompting is requested, only config.openGPS runs and nothing is
        // registered; start must be called again after the user turns GPS on.
        if (!isGpsEnabled && isOpenGpsSet) {
            config.openGPS(mActivity);
            return;
        }
        // Either fine or coarse permission is enough to continue; with neither, the call returns
        // silently.
        if (ActivityCompat.checkSelfPermission(mContext.get(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext.get(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        boolean gpsIsOPen = config.gpsIsOPen(mContext.get());
        boolean networkIsOPen = config.networkIsOPen(mContext.get());
        // Nothing is registered when both switches are off. Each start creates a new GPSLocation
        // and stop removes only the latest one, so call stop before starting again.
        if (gpsIsOPen || networkIsOPen) {
            mGPSLocation = new GPSLocation(locationListener);
            Location location;
            String mLocProvider;
            if (gpsIsOPen && !networkIsOPen) {
                //定位服务Criteria 服务条件
                Criteria criteria = getCriteria();
                //获取符合条件的最佳定位提供者
                mLocProvider = locationManager.getBestProvider(criteria, true);
                //获得GPS定位最后已知的位置
                location = locationManager.getLastKnownLocation(mLocProvider);
                //保存数据
                mProviderName = GPS_LOCATION_NAME;
                //需要卫星数时监听GPS状态
                if (isGetSatellites) {
                    locationManager.addGpsStatusListener(gpsStatusListener);
                }
                // Sends the last known fix right away, and GPSLocation drops it if it is null.
                // Updates then come from the provider the criteria chose, even though
                // mProviderName records GPS.
                mGPSLocation.onLocationChanged(location);
                //传入的minTime为 刷新间隔 （毫秒）   minDistance为 刷新的距离（米）  自己控制
                locationManager.requestLocationUpdates(mLocProvider, mMinTime, mMinDistance, mGPSLocation);
            } else if (!gpsIsOPen) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                //保存数据
                mLocProvider = LocationManager.NETWORK_PROVIDER;
                mProviderName = LocationManager.NETWORK_PROVIDER;
                mGPSLocation.onLocationChanged(location);
                locationManager.requestLocationUpdates(mLocProvider, mMinTime, mMinDistance, mGPSLocation);
            } else {
                // With both sources on, mode 1 tries the network's last fix and falls back to
                // GPS's, and any other mode tries the criteria-chosen provider and falls back to
                // the network. mProviderName follows the chosen fallback and updates are requested
                // on it. No satellite listener is added on this branch.
                if (positioningMode == 1) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);// 最优先的定位方式，网络类型
                    //保存数据
                    mProviderName = LocationManager.NETWORK_PROVIDER;

                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        mProviderName = LocationManager.GPS_PROVIDER;
                    }
                } else {
                    //定位服务Criteria 服务条件
                    Criteria criteria = getCriteria();
                    //获取符合条件的最佳定位提供者
                    mLocProvider = locationManager.getBestProvider(criteria, true);
                    //获得GPS定位最后已知的位置
                    location = locationManager.getLastKnownLocation(mLocProvider);
                    //保存数据
                    mProviderName = LocationManager.GPS_PROVIDER;
                    if (location == null) {
                        // 没获取到GPS位置时，获取网络定位信息
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        mProviderName = LocationManager.NETWORK_PROVIDER;
                    }
                }
                mGPSLocation.onLocationChanged(location);
                locationManager.requestLocationUpdates(mProviderName, mMinTime, mMinDistance, mGPSLocation);
            }
        }
    }

    public void stop() {
        if (mContext.get() == null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(mContext.get(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(mContext.get(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Only the listener from the latest start is removed; mGPSLocation is kept, so stop can be
        // called again.
        if (mGPSLocation != null) {
            locationManager.removeUpdates(mGPSLocation);
            locationManager.removeGpsStatusListener(gpsStatusListener);
        }
    }

    private Criteria getCriteria() {
        //定位服务Criteria 服务条件
        Criteria criteria = new Criteria();
        // Asks for fine accuracy with speed and altitude, allows high power use and cost, and
        // skips bearing; getBestProvider(criteria, true) then picks among enabled providers
        // against these terms.
        criteria.setAccuracy(Criteria.ACCURACY_FINE);// Criteria.ACCURACY_FINE精细的，Criteria.ACCURACY_COARSE模糊的

        // 设置是否要求速度
        criteria.setSpeedRequired(true);
        // 设置是否允许运营商收费
        criteria.setCostAllowed(true);
        // 设置是否需要方位信息
        criteria.setBearingRequired(false);
        // 设置是否需要海拔信息
        criteria.setAltitudeRequired(true);
        // 设置对电源的需求
        criteria.setPowerRequirement(Criteria.POWER_HIGH);
        return criteria;
    }


}
