/*
 * A bound service whose binder offers one call, onFinishBind. That call puts the service in the
 * foreground under the caller's notification id and then binds NotiService. Once connected, it
 * calls NotiService's onFinishBind through ILocationServiceAIDL. mConnection is the shared state:
 * it is set while a bind to NotiService is pending or live, and cleared by onDestroy or a
 * disconnect.
 */
package com.dranono.android.kunappcollect.locationService;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dranono.android.kunappcollect.ILocationHelperServiceAIDL;
import com.dranono.android.kunappcollect.ILocationServiceAIDL;
import com.dranono.android.kunappcollect.appService.NotiService;
import com.dranono.android.kunappcollect.utils.NotificationUtils;

/**
 * Companion of NotiService. NotiService binds it and hands over its notification id; this service
 * then runs in the foreground under the same id and binds back to NotiService, so each keeps the
 * other alive while a track is recorded.
 */
public class LocationHelperService extends Service {

    private ServiceConnection mConnection;
    private HelperBinder mBinder;

    /**
     * The binder is created once and returned to every client, so all binds share one
     * HelperBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        if (mBinder == null) {
            mBinder = new HelperBinder();
        }
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // unbindService throws for a connection that was never bound, so it is only called when
        // mConnection is set. Then the foreground notification is removed.
        if (mConnection != null) {
            unbindService(mConnection);
            mConnection = null;
        }
        stopForeground(true);
        super.onDestroy();
    }

    private void startBind() {
        // Repeated onFinishBind calls reuse the existing connection instead of binding NotiService
        // a second time.
        if (mConnection != null) {
            return;
        }
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ILocationServiceAIDL locationAIDL = ILocationServiceAIDL.Stub.asInterface(service);
                try {
                    locationAIDL.onFinishBind();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field lets a later onFinishBind bind again.
                mConnection = null;
            }
        };
        bindService(new Intent(getApplicationContext(), NotiService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    private class HelperBinder extends ILocationHelperServiceAIDL.Stub {

        @Override
        public void onFinishBind(int notiId) throws RemoteException {
            Log.d("LocationHelperService", "onFinishBind " + notiId);
            Notification notification = new NotificationUtils(LocationHelperService.this).getNotification("com.biotracks.LocationService", "LocationService",
                    "Biotracks", "定位服务");
            // Marks the notification as ongoing and not clearable by the user, and alerts only
            // once when it is posted again.
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE
                    | Notification.FLAG_NO_CLEAR | Notification.FLAG_ONLY_ALERT_ONCE;
            // Foreground status is set before binding back. Because startBind returns at once when
            // a connection exists, a repeated call only posts the notification again under the
            // given id.
            startForeground(notiId, notification);
            startBind();
        }
    }
}
