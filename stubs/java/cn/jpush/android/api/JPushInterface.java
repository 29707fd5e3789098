// Stand-in for the JPush SDK: a push service that keeps what it is given. init() gives this install a
// registration id; the alias set for the user is stored (SharedPreferences "jpush_stand_in"). A custom
// message a run pushes (pushMessage) reaches the app as JPush's example receiver hands it on.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    /** The in-app action (with the extras "title", "message", "extras") under which JPush's example receiver passes a custom message on. */
    private static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    private static boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context) {
        getRegistrationID(context);
    }

    /** The id the push service knows this install by (made on first use, then kept). */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
    }

    /**
     * Stand-in only: the push service delivers a custom message sent to alias (null: to every
     * device). It is handed on inside the app as JPush's example receiver does; true when it was
     * for this device and a receiver of the app took it.
     */
    public static boolean pushMessage(Context context, String alias, String title, String message, String extras) {
        if (alias != null && !alias.equals(getStoredAlias(context))) {
            return false;
        }
        Intent intent = new Intent(MESSAGE_RECEIVED_ACTION);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("extras", extras);
        return LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    /** Stand-in only: the alias now set, or null. */
    public static String getStoredAlias(Context context) {
        return prefs(context).getString("alias", null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
