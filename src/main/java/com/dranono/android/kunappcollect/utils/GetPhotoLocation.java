package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.util.Log;

import com.amap.api.maps.model.LatLng;

import java.io.IOException;

/**
 * The position (WGS84) and time a photo was taken, read from its EXIF data.
 */
public class GetPhotoLocation {

    private static final String TAG = "GetPhotoLocation";

    /**
     * The photo's GPS position, or (0, 0) when it has none or cannot be read.
     */
    public static LatLng getPhotoLocation(String path, Context context) {
        ExifInterface exif = readExif(path);
        if (exif != null) {
            float[] latLong = new float[2];
            if (exif.getLatLong(latLong)) {
                return new LatLng(latLong[0], latLong[1]);
            }
        }
        return new LatLng(0.0, 0.0);
    }

    /**
     * The EXIF date taken, "yyyy:MM:dd HH:mm:ss"; "" when there is none.
     */
    public static String getPhotoDatetime(String path, Context context) {
        ExifInterface exif = readExif(path);
        if (exif == null) {
            return "";
        }
        String time = exif.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL);
        if (time == null || time.isEmpty()) {
            time = exif.getAttribute(ExifInterface.TAG_DATETIME);
        }
        return time == null ? "" : time;
    }

    private static ExifInterface readExif(String path) {
        if (path == null || !FileUtil.fileExists(path)) {
            return null;
        }
        try {
            return new ExifInterface(path);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "readExif " + path + ": " + e.getMessage());
            return null;
        }
    }
}
