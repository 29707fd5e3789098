package com.dranono.android.kunappcollect.utils;

import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        String model = Build.MODEL;
        return model == null ? "" : model.trim();
    }

    public static String getSDKVersionName() {
        return Build.VERSION.RELEASE;
    }
}
