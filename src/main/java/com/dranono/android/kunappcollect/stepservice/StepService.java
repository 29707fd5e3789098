/*
 * Counts steps with the device's step sensor as a started foreground service and broadcasts the
 * running total. onStartCommand registers a close receiver once, shows the foreground notification
 * and starts a thread that gets the SensorManager and registers the listener. The step counter
 * sensor is preferred and the step detector is the fallback. Every sensor event updates mStep and
 * sends a RECEIVER_STEPACTION broadcast with the count. onDestroy removes the notification,
 * unregisters the listener and receiver, and resets the count to 0.
 */
package com.dranono.android.kunappcollect.stepservice;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

import com.dranono.android.kunappcollect.appService.AUtils;
import com.dranono.android.kunappcollect.appService.NotiService;
import com.dranono.android.kunappcollect.utils.NotificationUtils;

public class StepService extends Service {

    //计步传感器类型 Sensor.TYPE_STEP_COUNTER 或 Sensor.TYPE_STEP_DETECTOR
    private int stepSensorType;

    private int initStepCount; //传感器初始步数
    /**
     * False until the first TYPE_STEP_COUNTER event stores its value in initStepCount.
     */
    private boolean hasRecord;

    private SensorManager mSensorManager = null;
    private Sensor mStepSensor = null;
    /**
     * Steps since the listener was registered, sent in every broadcast.
     */
    private int mStep = 0;

    private AUtils.CloseServiceReceiver mCloseReceiver;

    /**
     * Action of the step broadcast; receivers read the count from the int extra "step".
     */
    public static final String RECEIVER_STEPACTION="step_in_background";

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("BindService—onCreate", "开启计步");
    }

    /**
     * 传感器监听
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (stepSensorType == Sensor.TYPE_STEP_COUNTER) {
                // TYPE_STEP_COUNTER reports a cumulative float total, so the first event only
                // records the baseline. Example: baseline 5000, then 5003 gives mStep 3, then
                // 5004 gives mStep 4: the steps since the service started, as in detector mode.
                int tempStep = (int) event.values[0];
                if (!hasRecord) {
                    hasRecord = true;
                    initStepCount = tempStep;
                } else {
                    mStep = tempStep - initStepCount;
                }

            } else if (stepSensorType == Sensor.TYPE_STEP_DETECTOR) {
                // TYPE_STEP_DETECTOR sends 1.0 for each detected step, each adding one to mStep.
                if (event.values[0] == 1.0) {
                    mStep++;
                }
            }

            //发送步数广播
            sendStepBroadcast();

        }
    };

    /**
     * Runs on the worker thread started by onStartCommand, so it runs again on every start
     * command.
     */
    private void startStepDetector() {
        if (mSensorManager != null) {
            mSensorManager = null;
        }
        // 获取传感器管理器的实例
        mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        addCountStepListener();
    }

    /**
     * 添加传感器监听
     */
    private void addCountStepListener() {
        // When both sensors exist, only the counter is used; with neither, nothing is registered
        // and no step broadcasts are sent.
        Sensor countSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        Sensor detectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        if (countSensor != null) {
            stepSensorType = Sensor.TYPE_STEP_COUNTER;
            mSensorManager.registerListener(mSensorEventListener, countSensor, SensorManager.SENSOR_DELAY_FASTEST);
            Log.i("计步传感器类型", "Sensor.TYPE_STEP_COUNTER");
        } else if (detectorSensor != null) {
            stepSensorType = Sensor.TYPE_STEP_DETECTOR;
            mSensorManager.registerListener(mSensorEventListener, detectorSensor, SensorManager.SENSOR_DELAY_FASTEST);
            Log.i("计步传感器类型", "Sensor.TYPE_STEP_DETECTOR");
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passing true also removes the notification posted in onStartCommand.
        stopForeground(true);
        mStep=0;

        // The listener is unregistered before its reference is dropped, so the sensor stops
        // delivering events.
        if (mSensorEventListener!=null){
            if (mSensorManager!=null){
                mSensorManager.unregisterListener(mSensorEventListener);
            }
            mSensorEventListener=null;
        }
        mSensorManager=null;
        mStepSensor=null;
        // The null check matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (mCloseReceiver!=null){
            unregisterReceiver(mCloseReceiver);
            mCloseReceiver=null;
        }

        Log.d("222222222222222", "StepService onDestroy()"+System.currentTimeMillis());
    }





    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                startStepDetector();
                Log.i("BindService—子线程", "startStepDetector()");

            }
        }).start();

        // Start commands can arrive many times, and the guard keeps the close receiver registered
        // only once.
        if (mCloseReceiver == null) {
            mCloseReceiver = new AUtils.CloseServiceReceiver(this);
            registerReceiver(mCloseReceiver, AUtils.getCloseServiceFilter());
        }

        Log.d("222222222222222", "StepService"+System.currentTimeMillis());

        NotificationUtils notificationUtils = new NotificationUtils(this);
        Notification notification = notificationUtils.getNotification(
                "com.biotracks.LocationService",
                "LocationService", "Biotracks", "寻找卫星中...");
        // These flags mark the notification as a foreground one the user cannot clear, and it
        // alerts only the first time it is posted.
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE
                | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;

        startForeground(NotiService.NOTI_ID, notification);

        // START_STICKY asks the system to recreate the service after it is killed.
        return Service.START_STICKY;
    }


    /**
     * Called from every sensor event, including the first counter event that only records the
     * baseline.
     */
    private void sendStepBroadcast(){
        Intent intent=new Intent(RECEIVER_STEPACTION);
        intent.putExtra("step",mStep);
        System.out.println(mStep+"|step_in_StepService");
        sendBroadcast(intent);


    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and works only through start commands.
        return null;
    }

}
