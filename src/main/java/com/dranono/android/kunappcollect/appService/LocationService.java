/*
 * Runs as a foreground service that receives GPS fixes through a GPSLocationManager listener and
 * turns them into a stored track. Each accepted fix can be appended to the trackTemp table, added
 * to a running distance and written to a record row through PathDbAdapter. On start it reads the
 * minInterval and autoPause settings from the setting table, and resumes the record returned by
 * queryRecordByIsOver or begins a new one. It also listens for auto-pause, restart and step-count
 * broadcasts. SavePath does the per-fix work, and onDestroy and onTaskRemoved both end in
 * TaskRemoved, which stops location and unregisters receivers.
 */
package com.dranono.android.kunappcollect.appService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.PathDbAdapter;
import com.dranono.android.kunappcollect.record.PathRecord;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationListener;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationManager;
import com.dranono.android.kunappcollect.utils.NotificationUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LocationService extends Service {

    /**
     * Action of step-count broadcasts; the receiver reads their int "step" extra into mStep.
     */
    public static final String RECEIVER_STEPACTION = "step_in_background";
    /**
     * Used by startForeground and by every later notify, so each status update replaces the same
     * notification.
     */
    public static int NOTI_ID = 443;
    private Context mContext;
    private DecimalFormat decimalFormat;

    /**
     * True while fixes are being recorded; SavePath turns it off when auto-pause sees no movement
     * or the fix is not from GPS, and getPersistenceRecord turns it on for a resumed record that
     * has a start point.
     */
    private boolean pauseflag;
    private PathRecord record = null;
    /**
     * Base point of the next distance segment, advanced on every GPS fix whose coordinates differ
     * from it.
     */
    private LatLng oldLatLng = null;
    private long mStartTime = 0;
    private long mEndTime = 0;
    private boolean isFirstLatLng = true;
    /**
     * Serialized start point written into the record row; once set it is not replaced, so a
     * resumed record keeps its own.
     */
    private String stratpoint = null;
    private Notification notification;
    private NotificationManager mManager;

    private PathDbAdapter pathDbAdapter;
    /**
     * Seconds between fixes, read from settings; 0 is turned into a 1 s scan span.
     */
    private int minInterval = 0;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private GPSLocationManager gpsLocationManager;
    /**
     * Steps reported since the last GPS fix; SavePath resets it to 0 each time it judges movement.
     */
    private int mStep = 0;
    /**
     * Row id of the record being written; 0 makes the next saveRecord create a row instead of
     * updating one.
     */
    private int UpdateId = 0;
    /**
     * Previous fix that Is_Move compares against during auto-pause.
     */
    private Location Prev_Location = null;
    private int globalGpsSatellite;
    private String gpsTips = "";
    /**
     * When true, saveRecord clears UpdateId after each write so every save creates a new row;
     * getPersistenceRecord sets it false.
     */
    private boolean UpdateOver = false;
    private Intent stepservice = null;


    private float RunTimes = 0;
    /**
     * A single Intent reused for every location broadcast, so extras put on earlier sends remain
     * on it.
     */
    private Intent mIntent = new Intent("location_in_background");
    private boolean globalAutoPauseStatus = true;
    private SQLiteDatabase db;
    private BiotracksCommonDbInit.DatabaseHelper dbHelper;
    /**
     * Elapsed seconds as a string, refreshed by saveRecord through getDuration and shown in the
     * notification.
     */
    private String globalDuration = "0";
    private AUtils.CloseServiceReceiver mCloseReceiver;

    private IWifiAutoCloseDelegate mWifiAutoCloseDelegate = new WifiAutoCloseDelegate();
    private boolean mIsWifiCloseable = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Built here so startForeground in onStartCommand has a notification to show before the
        // first fix replaces its text.
        notification = new NotificationUtils(this).getNotification("com.biotracks.LocationService", "LocationService",
                "Biotracks", "寻找卫星中...");
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE
                | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;

    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            mContext = context;
            Bundle bundle = intent.getExtras();
            try {
                // Dispatches on the action string; an extra-less step broadcast throws on the null
                // bundle and is caught below.
                if (("com.dranono.android.kunappcollect.locationService.LocationService.setAutoPauseStatus").equals(action)) {
                    setAutoPauseStatus();
                } else if(("com.dranono.android.kunappcollect.locationService.LocationService.reStartLocation").equals(action)){
                    reStartLocation();
                }else if (("step_in_background").equals(action)) {
                    mStep = bundle.getInt("step");
                    System.out.println(mStep + "|" + RECEIVER_STEPACTION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // Settings are read from the database on every start command, before any fix can arrive.
        minInterval = get_minInterval();
        globalAutoPauseStatus = get_autoPause();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dranono.android.kunappcollect.locationService.LocationService.setAutoPauseStatus");
        intentFilter.addAction("com.dranono.android.kunappcollect.locationService.LocationService.reStartLocation");
        intentFilter.addAction(RECEIVER_STEPACTION);
        registerReceiver(myReceiver, intentFilter);

        // The blank record is replaced by getPersistenceRecord with the stored record or a new one
        // with a start date.
        record = new PathRecord();
        getPersistenceRecord();
        decimalFormat = new DecimalFormat("0.00");

        gpsLocationManager = GPSLocationManager.getInstances(getApplicationContext());
        // Promotes the service to foreground before location updates begin.
        startForeground(NOTI_ID, notification);

        // The null check keeps the close receiver from being registered twice when the service is
        // started again.
        if (mCloseReceiver == null) {
            mCloseReceiver = new AUtils.CloseServiceReceiver(this);
            registerReceiver(mCloseReceiver, AUtils.getCloseServiceFilter());
        }

        getMyLocationStart();

        if (mWifiAutoCloseDelegate.isUseful(getApplicationContext())) {
            mIsWifiCloseable = true;
            mWifiAutoCloseDelegate.initOnServiceStarted(getApplicationContext());
        }
        Log.d("111111111111111111111", "LocationService:onStartCommand: ");
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    /**
     * Looks up the setting row with keys='minInterval' and returns its value column, or 3 when no
     * row exists. A fresh helper is opened each call, and the database is closed before returning.
     */
    public int get_minInterval() {

        dbHelper = new BiotracksCommonDbInit.DatabaseHelper(getApplicationContext());
        db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from setting WHERE   keys='minInterval'", null);
        // On an empty cursor moveToFirst fails, and the getCount check keeps the default instead
        // of reading a column.
        c.moveToFirst();
        int minInterval = 3;
        if (c.getCount() != 0) {
            minInterval = c.getInt(c.getColumnIndex("value"));
        }
        c.close();
        db.close();

        return minInterval;
    }

    /**
     * Returns true when the autoPause setting is 1 or missing, and false for any other stored
     * value.
     */
    public boolean get_autoPause() {

        dbHelper = new BiotracksCommonDbInit.DatabaseHelper(getApplicationContext());
        db = dbHelper.getReadableDatabase();
        Cursor c = db.rawQuery("select * from setting WHERE   keys='autoPause'", null);
        c.moveToFirst();
        int autoPause = 1;
        if (c.getCount() != 0) {
            autoPause = c.getInt(c.getColumnIndex("value"));
        }
        c.close();
        db.close();
        if (autoPause == 1) {
            return true;
        } else {
            return false;
        }
    }

    private void getMyLocationStart() {

        // The scan span is in milliseconds, for example minInterval 3 gives 3000 ms; a stored 0
        // falls back to 1000 ms.
        minInterval = get_minInterval();
        if (minInterval != 0) {
            gpsLocationManager
                    .setScanSpan(minInterval * 1000);
        } else {
            gpsLocationManager
                    .setScanSpan(1000);
        }
        gpsLocationManager.start(new MyListener(), true, true,
                0);

    }


    private void sendLocationBroadcast(Location location) {
        // A null location sends an error extra only; otherwise the fix is parsed by DataUtil and
        // sent with the current auto-pause flag.
        if (null == location) {
            mIntent.putExtra("error", "定位失败");
        } else {
            mIntent.putExtra("autoPause", globalAutoPauseStatus);
            mIntent.putExtra("result", DataUtil.parseAMapLocation(location));
        }
        sendBroadcast(mIntent);
    }

    private void SavePath(Location location, String location_flag) {

        String firstPoint;
        // Starts from the distance stored in the record, so the notification still shows the saved
        // total when this fix adds nothing.
        double distance = Double.parseDouble((record.getDistance() == null) ? "0" : record.getDistance());
        float duration = Float.parseFloat(globalDuration);

        // Only fixes from the GPS provider are tracked; any other provider just turns recording
        // off and updates the tip text.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {

            LatLng newLatLng = new LatLng(location.getLatitude(),
                    location.getLongitude());

            // With auto-pause on, the first fix only seeds Prev_Location, and later fixes are
            // judged against it before anything is saved.
            if (globalAutoPauseStatus == true) {
                // 自动暂停 与继续监测步数
                if (Prev_Location == null) {
                    Prev_Location = location;
                } else {
                    // 与上一个点相距1米以上或步数不少于2，定义为移动
                    if (Is_Move(Prev_Location, location, 1) || mStep >= 2) {
                        // 移动
                        if (gpsTips.equals("自动暂停中") && pauseflag == false) {
                            pauseflag = true;
                            gpsTips = "自动开始";
                        }
                        Prev_Location = location;
                        mStep = 0;
                    } else {
                        if (pauseflag) {
                            pauseflag = false;
                            gpsTips = "自动暂停中";
                        }
                        Prev_Location = location;
                        mStep = 0;
                        // A still fix returns early, so nothing is saved and the notification text
                        // is not refreshed.
                        return;
                    }
                }
            }

            if (!pauseflag) {
                pauseflag = true;
            }

            // Past this point every GPS fix that was not rejected by auto-pause is treated as
            // recorded.
            gpsTips = "GPS连接成功";
            // On the first accepted fix oldLatLng equals newLatLng, so the check below adds no
            // distance. The point is still stored once, as the start point unless the record
            // resumed has one.
            if (isFirstLatLng) {

                oldLatLng = newLatLng;
                isFirstLatLng = false;

                // The first point is converted with parseAMapLocationToGps84 before being
                // serialized.
                firstPoint = CommonUtils
                        .amapLocationToString(DataUtil
                                .parseAMapLocationToGps84(location));

                if (stratpoint == null) {
                    stratpoint = firstPoint;
                }
                savePointToTrackTempTable(DataUtil.parseAMapLocationToGps84(location));
            }

            // Compares the string forms of the two points, so a fix at identical coordinates adds
            // no distance and is not saved.
            if (!oldLatLng.toString().equals(newLatLng.toString())) {

                // The new total is the stored distance plus this segment in meters; for example, a
                // stored "120.5" plus an 8.3 m segment gives 128.8.
                distance = (Double
                        .parseDouble((record.getDistance() == null) ? "0"
                                : record.getDistance())) + DataUtil.DistanceOfTwoPoints(newLatLng, oldLatLng);
                // Advanced before the accuracy check, so a fix rejected below still becomes the
                // start of the next segment.
                oldLatLng = newLatLng;

                // Only fixes with an accuracy radius of 30 m or less are stored and counted into
                // the saved distance.
                if (location.getAccuracy() <= 30f) {
                    savePointToTrackTempTable(DataUtil.parseAMapLocationToGps84(location));
                    saveRecord(String.valueOf(distance),
                            record.getmStartDate(), record.getmEndDate());

                    // The fix is broadcast only while the app is in the foreground.
                    if (location_flag.equals("foreground")) {
                        sendLocationBroadcast(location);
                    }

                    Log.d("000000000000000", "位置有变化" + UpdateId);

                    // Reloads the record so its distance reflects the value just saved, which the
                    // next call starts from; if the query returns null, the listener stops calling
                    // SavePath.
                    pathDbAdapter = new PathDbAdapter(getApplicationContext());
                    record = pathDbAdapter.queryRecordByIsOver();

                }

            }

            // globalDuration was just refreshed by saveRecord when the fix was stored; otherwise
            // it still holds the last saved value.
            if (record.getDuration() != null) {
                duration = (Float.parseFloat(globalDuration));
            }

        } else {
            if (pauseflag)
                pauseflag = false;
            gpsTips = "等待GPS信号..";
        }

        // Distance is shown in km with two decimals, for example 1234.5 m becomes "1.23",
        // alongside the truncated altitude and the formatted duration.
        String temp = "里程" + decimalFormat.format(distance / 1000) + "km，海拔" + ((int) location.getAltitude()) + "m，耗时" + formatSecond(duration);
        createNotification(temp);
    }


    /**
     * Expects a Float and throws ClassCastException for other boxed types; null gives "0秒". For
     * 3725 s it computes h=1, m=2, s=5 and uses the hour form, and below an hour or a minute the
     * larger units are left out.
     */
    public static String formatSecond(Object second) {
        String output = "0秒";
        if (second != null) {

            float sec = (Float) second;

            Integer h, m, s;

            h = (int) (sec / 3600);
            m = (int) ((sec / 60) - (h * 60));
            s = (int) (sec - (h * 60 * 60) - (m * 60));

            String hms = "";

            if (h > 0) {
                hms = String.format("%1$,d时%2$,d分%3$,d秒", h, m, s);
            } else if (m > 0) {
                hms = String.format("%1$,d分%2$,d秒", m, s);
            } else {
                hms = String.format("%1$,d秒", s);
            }
            output = hms;
        }
        return output;
    }

    private void createNotification(String text) {

        // Builds a new notification and posts it under NOTI_ID, which replaces the foreground one;
        // mManager is kept so TaskRemoved can cancel it.
        notification = new NotificationUtils(this).getNotification("com.biotracks.LocationService", "LocationService",
                "Biotracks", text);
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE
                | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.notify(NOTI_ID, notification);

    }


    private boolean Is_Move(Location ProvLocation, Location myLocation, int distance) {
        LatLng provLatLng = new LatLng(ProvLocation.getLatitude(), ProvLocation.getLongitude());
        LatLng currentLatLng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

        // The double distance is cast to int before the strict comparison, so fractions of a meter
        // are dropped.
        if ((int) (double) DataUtil.DistanceOfTwoPoints(provLatLng, currentLatLng) > distance) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * GPS定位监听器
     */
    class MyListener implements GPSLocationListener {
        @Override
        public void UpdateLocation(Location location) {
            // Adds the configured interval per fix, whatever the real time between fixes.
            RunTimes += minInterval;
            // The app's foreground state picks the flag that decides whether SavePath broadcasts
            // the fix.
            if (!CommonUtils.isAppOnForeground(getApplicationContext())) {
                // record is null after TaskRemoved or after a reload found no record, and then the
                // fix is ignored.
                if (record != null) {
                    SavePath(location, "background");
                }
            } else {
                if (record != null) {
                    SavePath(location, "foreground");
                }
            }
        }

        @Override
        public void UpdateStatus(String provider, int status, Bundle extras) {

            if (LocationManager.GPS_PROVIDER.equals(provider)) {
                Log.i("Service", "gps:" + provider);

            }

        }

        @Override
        public void UpdateGPSProviderStatus(int gpsStatus) {
        }

        @Override
        public void UpdateGPSStatus(int event, GpsStatus gpsStatus) {
        }

    }

    /***
     * 保存记录
     */
    protected void saveRecord(String distance, String startDate, String endDate) {

        pathDbAdapter = new PathDbAdapter(getApplicationContext());

        // Duration is always the time from mStartTime to now, so a resumed record continues from
        // its stored start date.
        globalDuration = getDuration();

        // The first save creates the row and keeps its id, and later saves update that row.
        if (UpdateId == 0) {
            UpdateId = (int) pathDbAdapter.createrecord(DateUtil.getUnixCurrentTimeMillis(), distance,
                    globalDuration, "0", "", stratpoint, "", "",
                    "", startDate, endDate,
                    "", "", 0, 0, 0, 0);

            Log.d("000000000000000", "createrecord" + UpdateId);
        } else {
            pathDbAdapter.UpdateAllInfoExceptPicInfo(
                    UpdateId,
                    distance,
                    globalDuration, "0", "", stratpoint, "",
                    startDate, endDate,
                    "", "", 0, 0, 0);

            Log.d("000000000000000", "UpdateAllInfoExceptPicInfo" + UpdateId);
        }


        if (UpdateOver) {
            UpdateId = 0;
        }

    }

    /**
     * 保存临时轨迹点表.
     */
    private void savePointToTrackTempTable(AMapLocation mLocation) {
        // Each call inserts one serialized point marked isUseful = 1 and closes the database
        // again.
        dbHelper = new BiotracksCommonDbInit.DatabaseHelper(getApplicationContext());
        db = dbHelper.getReadableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("trackPoint", CommonUtils.amapLocationToString(mLocation));
        cv.put("isUseful", 1);
        db.insert("trackTemp", null, cv);
        db.close();
    }

    /**
     * 从临时轨迹点表读取轨迹点，返回查询结果中的最后一个.
     */
    private AMapLocation getPointFromTrackTempTable(String rowid, String[] reduce,
                                                    String limit) {
        // rowid, reduce and limit are passed as the selection, its arguments and the row limit;
        // with no rows the result is an empty AMapLocation with provider "gps".
        dbHelper = new BiotracksCommonDbInit.DatabaseHelper(getApplicationContext());
        db = dbHelper.getReadableDatabase();

        AMapLocation startAMapLocation = new AMapLocation("gps");
        Cursor c = db.query("trackTemp", new String[]{"trackPoint",
                "isUseful"}, rowid, reduce, null, null, null, limit);
        while (c.moveToNext()) {
            String temp = c.getString(c.getColumnIndex("trackPoint"));
            startAMapLocation = DataUtil.parseLocationToGcj02(temp);
        }
        c.close();
        db.close();
        return startAMapLocation;
    }


    private String getDuration() {
        // Also stores the end time, which getAverage divides by; for example, 90500 ms elapsed
        // gives "90.5".
        mEndTime = System.currentTimeMillis();
        return String.valueOf((float) (mEndTime - mStartTime) / 1000);

    }

    private String getAverage(float maxSpeed) {
        // Divides by the span in milliseconds captured by the last getDuration; a zero span gives
        // Infinity or NaN.
        return String.valueOf(maxSpeed / (mEndTime - mStartTime));

    }


    private String getcueDate(long time) {
        // The formatted time becomes the record's start date, which getPersistenceRecord later
        // parses with DateUtil.StringToDate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss ");
        Date date = new Date(time);
        return sdf.format(date);
    }


    private void getPersistenceRecord() {

        pathDbAdapter = new PathDbAdapter(getApplicationContext());
        // A returned record is resumed: its id makes saveRecord update that row, and its start
        // date restores mStartTime.
        record = pathDbAdapter.queryRecordByIsOver();

        if (record != null) {
            UpdateId = record.getId();
            UpdateOver = false;
            mStartTime = DateUtil.StringToDate(record.getmStartDate()).getTime();
            // pauseflag is set to true only for a resumed record that already has a start point,
            // which the record keeps.
            if (record.getStartpoint() == null) {
                return;
            }
            stratpoint = CommonUtils.amapLocationToString(record.getStartpoint());
            pauseflag = true;

        } else {
            // For a new record UpdateId stays 0, so the first saveRecord creates the row.
            record = new PathRecord();
            mStartTime = System.currentTimeMillis();
            record.setmStartDate(getcueDate(mStartTime));

        }

    }


    /***
     * 重新开启定位
     */
    public void reStartLocation() {
        // Stops the current updates before starting again, so a changed minInterval setting is
        // applied.
        if (gpsLocationManager != null) {
            gpsLocationManager.stop();
        }
        getMyLocationStart();
    }

    /***
     * 设置是否自动暂停状态
     */

    public void setAutoPauseStatus() {
        // Rereads the setting so the next SavePath call uses the new value.
        globalAutoPauseStatus = get_autoPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onTaskRemoved also runs TaskRemoved, and the null checks there keep a second run from
        // unregistering receivers again.
        this.TaskRemoved();
    }

    /**
     * 停止定位，注销广播接收器并取消通知。
     */
    private void TaskRemoved() {
        // Passing true also removes the foreground notification.
        stopForeground(true);

        if (gpsLocationManager != null)
            gpsLocationManager.stop();
        mWifiAutoCloseDelegate.releaseOnServiceStopped();
        // Clearing the record makes the listener ignore any fix that still arrives.
        record = null;
        UpdateId = 0;
        RunTimes = 0;

        // Each receiver is set to null after unregistering, so a repeated call skips it.
        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;

        }
        if (mCloseReceiver != null) {
            unregisterReceiver(mCloseReceiver);
            mCloseReceiver = null;

        }
        if (mManager != null) {
            mManager.cancelAll();
        }

        Log.d("222222222222222", "LocationService onDestroy()" + System.currentTimeMillis());
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Ending the task runs the same cleanup as onDestroy.
        this.TaskRemoved();
    }

}
