package com.dranono.android.kunappcollect.appService;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;

/**
 * Helpers shared by the track recording services: the close-service broadcast and turning an
 * action intent into an explicit one for bindService.
 */
public class AUtils {

    public static final String CLOSE_BRODECAST_INTENT_ACTION_NAME = "com.dranono.android.kunappcollect.appService.CloseService";

    public static Intent getCloseBrodecastIntent() {
        return new Intent(CLOSE_BRODECAST_INTENT_ACTION_NAME);
    }

    public static IntentFilter getCloseServiceFilter() {
        return new IntentFilter(CLOSE_BRODECAST_INTENT_ACTION_NAME);
    }

    /**
     * Resolves the service that answers the action of implicitIntent inside this app. When no
     * single service answers it, the intent is limited to this package instead.
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        Intent explicitIntent = new Intent(implicitIntent);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        if (resolveInfo != null && resolveInfo.size() == 1 && resolveInfo.get(0).serviceInfo != null) {
            ServiceInfo serviceInfo = resolveInfo.get(0).serviceInfo;
            explicitIntent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        } else {
            explicitIntent.setPackage(context.getPackageName());
        }
        return explicitIntent;
    }

    /**
     * Stops the service it was made for when the close broadcast arrives.
     */
    public static class CloseServiceReceiver extends BroadcastReceiver {

        private Service mService;

        public CloseServiceReceiver(Service service) {
            this.mService = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mService == null) {
                return;
            }
            if (CLOSE_BRODECAST_INTENT_ACTION_NAME.equals(intent.getAction())) {
                mService.stopSelf();
            }
        }
    }
}
