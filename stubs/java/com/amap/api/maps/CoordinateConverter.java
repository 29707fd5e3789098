// Stand-in for the AMap 3D map SDK: coordinate checks; AMap data covers the area where GCJ-02 applies.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.location.Gcj02;

public class CoordinateConverter {
    public CoordinateConverter(Context context) {
    }

    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return !Gcj02.outOfChina(latitude, longitude);
    }
}
