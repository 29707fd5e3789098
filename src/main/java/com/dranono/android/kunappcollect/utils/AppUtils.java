package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dranono.android.kunappcollect.Myapplication;

/**
 * Facts about the installed app package.
 */
public class AppUtils {

    /**
     * versionName of this package, or "" when the package manager cannot report it.
     */
    public static String getAppVersionName() {
        Context context = Myapplication.getContext();
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
