/*
 * Started service that reads a Control value from the "Key" extra of its start intent and acts on
 * it: START only logs, PAUSE does nothing, and STOP stops the service. It returns START_NOT_STICKY
 * and returns no binder to clients.
 */
package com.dranono.android.kunappcollect.appService;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class MainBackgroundSevice extends Service {
    private int startId;
    private IBinder myBinder;

    public enum Control {
        START, PAUSE, STOP
    }

    @Override
    public void onCreate() {
        myBinder = new MyBinder();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept so stop() ends the service only if no newer start request has arrived since.
        this.startId = startId;
        Bundle bundle = intent.getExtras();

        // A start intent without extras or without a Control value is ignored.
        if (bundle != null) {
            Control control = (Control) bundle.getSerializable("Key");
            if (control != null) {
                switch (control) { // 看看收到了什么指令
                    case START:
                        autoSyncStart();
                        break;
                    case PAUSE:
                        autoSyncPause();
                        break;
                    case STOP:
                        stop();
                        break;
                    default:
                        break;
                }
            }
        }
        return START_NOT_STICKY;// Service 被系统杀死后不自动重启
    }


    private void autoSyncPause() {}

    private void autoSyncStart() {
        Log.d("LLLLLLLLLLLLLLLLLL", "autoSyncStart: ");
    }

    private void stop() {
        stopSelf(startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the MyBinder made in onCreate is never given to a client.
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind is not called for later binds.
        return false;
    }

    public class MyBinder extends Binder {
        MainBackgroundSevice getService() {
            return MainBackgroundSevice.this;
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
