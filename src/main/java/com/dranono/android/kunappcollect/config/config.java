package com.dranono.android.kunappcollect.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;

/**
 * App-wide settings: storage paths, mode and request codes, login state.
 * All app files live under the external storage root in "biotracks"; record.MyContextWrapper
 * opens its databases below the same root, so the region and species paths here match it.
 */
public class config {

    /** External storage root that every app folder below hangs from. */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath();

    public static final String DATABASE_PATH = ROOT_PATH + "/biotracks";
    // Callers append ".nomedia" or a file name, so these two end with "/".
    public static final String defaultAudioPath = DATABASE_PATH + "/audio/";
    public static final String defaultVideoPath = DATABASE_PATH + "/video/";
    public static final String defaultAudioConverterPath = DATABASE_PATH + "/audio_converter";
    public static final String defaultVideoCompressPath = DATABASE_PATH + "/video_compress";
    public static final String defaultTracksPath = DATABASE_PATH + "/tracks";
    public static final String defaultTracksExportPath = DATABASE_PATH + "/tracks_export";
    public static final String offlineMapAmapPath = DATABASE_PATH + "/amap";
    public static final String offlineMapGooglePath = DATABASE_PATH + "/offlinemap";
    public static final String offlineOverlayPath = DATABASE_PATH + "/overlay";
    /** A file: the default picture copied from the asset no_photo_thumb2.png. */
    public static final String defaultMapPicPath = DATABASE_PATH + "/my/no_photo_thumb2.png";
    public static final String defaultRegionPath = DATABASE_PATH + "/region";
    public static final String defaultRegionDbPath = defaultRegionPath + "/region.db";
    public static final String defaultSpeciesPath = DATABASE_PATH + "/my";
    public static final String defaultSpeciesDbPath = defaultSpeciesPath + "/species.db";

    // Record screen modes, carried as the "mode" extra and returned as a result code, so none is
    // 0 or -1 (RESULT_CANCELED / RESULT_OK).
    public static final int ADDNEW_MODE = 1;
    public static final int CHECK_MODE = 2;
    public static final int COPYLASTRECORD_MODE = 3;

    // Cloud project types (the server's proj_type and "type" parameter).
    public static final int PROJECT_TYPE_PRIVATE = 1;
    public static final int PROJECT_TYPE_TEAM = 2;
    public static final int PROJECT_TYPE_PUBLIC = 3;

    public static final int REQUEST_SCAN_CODE = 0x300;
    public static final int REQUEST_SCAN_CODE_COLL_MEMBER = 0x301;
    public static final int REQUEST_SCAN_CODE_COLL_NO = 0x302;
    public static final int REQUEST_EDIT_COLL_NO = 0x303;
    /** Result code of the QR scanner. */
    public static final int RESULT_SCAN_OK = 161;

    // Request signs (used to cancel running requests) and upload kinds.
    public static final int UPLOADPICSIGN = 2001;
    public static final int UPLOADPIC_TO_RECOGNIZE = 2002;
    public static final int UPLOADPIC_TYPE_ACTIVITY_COVER = 1;
    public static final int UPLOADPIC_TYPE_PATH_PIC = 2;

    public static final int recordMaxImgCount = 9;

    // Mark point kinds: the label and the icon of each, indexed by the markpoint row's type.
    public static final String[] markPointType = {"标记点", "采集点", "观察点", "营地", "水源", "危险区域", "其他"};
    public static final int[] markPointPics = {R.drawable.markpoint_type_0, R.drawable.markpoint_type_1,
            R.drawable.markpoint_type_2, R.drawable.markpoint_type_3, R.drawable.markpoint_type_4,
            R.drawable.markpoint_type_5, R.drawable.markpoint_type_6};

    /**
     * 1 when a user is logged in (a user id is stored), otherwise 0.
     */
    public static int loginSuccessStatus() {
        String userid = UserPreference.getInstance().getString("userid", "");
        return userid == null || userid.isEmpty() ? 0 : 1;
    }

    /**
     * The app's versionName, "" if it cannot be read.
     */
    public static String getVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A message with one "确定" button.
     */
    public static void commonDialog(Context context, String msg) {
        commonDialog2(context, "提示", msg);
    }

    public static void commonDialog2(Context context, String title, String msg) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        new MaterialDialog.Builder(context)
                .title(title)
                .content(msg)
                .positiveText("确定")
                .show();
    }

    /**
     * The GPS location provider is on.
     */
    public static boolean gpsIsOPen(Context context) {
        LocationManager lm = locationManager(context);
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The network location provider is on.
     */
    public static boolean networkIsOPen(Context context) {
        LocationManager lm = locationManager(context);
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Location can be had: GPS or network positioning is on.
     */
    public static boolean isGPSOPenALL(Context context) {
        return gpsIsOPen(context) || networkIsOPen(context);
    }

    /**
     * Asks the user to switch positioning on and opens the location settings on "去设置". Without
     * an activity the settings are opened straight away.
     */
    public static void openGPS(final Activity activity) {
        if (activity == null) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Context app = Myapplication.getInstance();
            if (app != null) {
                try {
                    app.startActivity(intent);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .title("提示")
                .content("定位服务未开启，请打开GPS或网络定位")
                .positiveText("去设置")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                })
                .show();
    }

    private static LocationManager locationManager(Context context) {
        if (context == null) {
            return null;
        }
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
