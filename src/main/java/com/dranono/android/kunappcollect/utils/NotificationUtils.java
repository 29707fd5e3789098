/*
 * Builds low-priority, ongoing notifications on a channel the caller names. getNotification first
 * makes sure that channel exists on Android 8 and later, then builds the notification through
 * NotificationCompat with the launcher icon. When the package has a launch intent, tapping the
 * notification runs it. The notification manager is looked up once and cached for later calls.
 */
package com.dranono.android.kunappcollect.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dranono.android.kunappcollect.R;

/**
 * Builds the ongoing notifications of the recording services. From Android 8 the channel is
 * created on first use; tapping the notification brings the app to the front.
 */
public class NotificationUtils extends ContextWrapper {

    /**
     * Filled lazily by getManager and only read through it.
     */
    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);
    }

    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    /**
     * Runs on every getNotification call; creating a channel whose id already exists does not
     * reset it. Below Android 8 nothing is created and NotificationCompat ignores the channel id.
     */
    private void createNotificationChannel(String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW);
            channel.setShowBadge(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            getManager().createNotificationChannel(channel);
        }
    }

    public Notification getNotification(String channelId, String channelName, String title, String content) {
        createNotificationChannel(channelId, channelName);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW);
        // Null when the package has no launcher activity; the notification is then built without a
        // content intent, so a tap does nothing.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            // NEW_TASK is needed to start an activity from outside an activity.
            // RESET_TASK_IF_NEEDED makes the tap act like the launcher icon, bringing an existing
            // task forward.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // FLAG_IMMUTABLE exists from Android 6. Request code 0 with UPDATE_CURRENT means every
            // notification from this helper shares one pending intent, which is refreshed in
            // place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                flags |= PendingIntent.FLAG_IMMUTABLE;
            }
            builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, launchIntent, flags));
        }
        return builder.build();
    }
}
