/*
 * Service that keeps a close-service receiver registered while it is started and gives bound
 * clients an ILocationServiceAIDL binder. applyNotiKeepMech puts it in the foreground under
 * NOTI_ID and binds the helper service named by its action. Once connected, it passes the
 * notification id to the helper. unApplyNotiKeepMech takes the notification down again, and
 * onDestroy unregisters the receiver and unbinds the helper if it was bound.
 */
package com.dranono.android.kunappcollect.appService;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dranono.android.kunappcollect.ILocationHelperServiceAIDL;
import com.dranono.android.kunappcollect.ILocationServiceAIDL;
import com.dranono.android.kunappcollect.utils.NotificationUtils;

public class NotiService extends Service{
    /**
     * Same value as LocationService.NOTI_ID, so both services post under one notification id.
     */
    public static int NOTI_ID = 443;
    private final String stepServiceName = "com.dranono.android.kunappcollect.stepservice.StepService";
    /**
     * Action used to build the explicit intent that binds the helper service.
     */
    private final String mHelperServiceName = "com.dranono.android.kunappcollect.locationService.LocationHelperService";


    public Binder mBinder;
    private AUtils.CloseServiceReceiver mCloseReceiver;
    private ILocationHelperServiceAIDL mHelperAIDL;
    private ServiceConnection connection;

    public NotiService() {}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("222222222222222", "NotiService" + System.currentTimeMillis());

        // Any earlier registration is removed first, so repeated start commands leave exactly one
        // receiver registered.
        if (mCloseReceiver != null) {
            unregisterReceiver(mCloseReceiver);
        }
        mCloseReceiver = new AUtils.CloseServiceReceiver(this);
        registerReceiver(mCloseReceiver, AUtils.getCloseServiceFilter());
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {

        if (mCloseReceiver != null) {
            unregisterReceiver(mCloseReceiver);
            mCloseReceiver = null;
        }
        // connection is set only once startBindHelperService has run, so a service that never
        // bound skips unbindService.
        if (connection != null) {
            unbindService(connection);
            connection = null;
        }
        super.onDestroy();
    }

    /**
     * 设置service为前台服务，提高优先级
     */
    protected void applyNotiKeepMech() {
        Notification notification = new NotificationUtils(this).getNotification("com.biotracks.LocationService", "LocationService",
                "Biotracks", "定位服务");
        notification.flags = Notification.FLAG_FOREGROUND_SERVICE
                | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
        // Foreground promotion comes first, and the helper is bound only afterwards.
        startForeground(NOTI_ID, notification);
        // 绑定LocationHelperService
        startBindHelperService();

    }


    /**
     * 在NotiService里去取消通知栏
     */
    public void unApplyNotiKeepMech() {
        stopForeground(true);

    }

    public class LocationServiceBinder extends ILocationServiceAIDL.Stub {

        @Override
        public void onFinishBind() {
        }
    }
    private void startBindHelperService() {

        connection = new ServiceConnection() {
            //与LocationHelperService进行绑定
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the helper's binder in the AIDL interface, and the call below can throw
                // RemoteException, which is only printed.
                mHelperAIDL = ILocationHelperServiceAIDL.Stub.asInterface(service);
                try {
                    //传递notification id给HelperService
                    mHelperAIDL.onFinishBind(NOTI_ID);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        //绑定Service
        Intent helperIntent = new Intent();
        helperIntent.setAction(mHelperServiceName);
        // BIND_AUTO_CREATE creates the helper service if it is not already running.
        bindService(AUtils.getExplicitIntent(getApplicationContext(), helperIntent), connection, Context.BIND_AUTO_CREATE);


    }

    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind and then reused, so every client gets the same binder.
        if (mBinder == null) {
            mBinder = new LocationServiceBinder();
        }
        return mBinder;
    }

    @Override
    public void onTrimMemory(int level)
    {

    }

}
