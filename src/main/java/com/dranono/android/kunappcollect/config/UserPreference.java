package com.dranono.android.kunappcollect.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dranono.android.kunappcollect.Myapplication;

/**
 * 用户持久化存储: the one SharedPreferences file for login data and settings.
 * The preferences are looked up from the application on every call, so the singleton can be
 * created before Myapplication has set its context.
 */
public class UserPreference {

    private static final String PREFS_NAME = "user_preference";

    private static UserPreference sInstance;

    private UserPreference() {
    }

    public static synchronized UserPreference getInstance() {
        if (sInstance == null) {
            sInstance = new UserPreference();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return Myapplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
