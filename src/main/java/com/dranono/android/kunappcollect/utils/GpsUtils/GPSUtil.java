package com.dranono.android.kunappcollect.utils.GpsUtils;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Coordinate helpers: conversion between WGS-84 (GPS) and GCJ-02 (the AMap map system), the
 * hemisphere-letter texts shown for a position, and rounding. Results are {lat, lon}.
 */
public class GPSUtil {

    private static final double PI = Math.PI;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /** The last shown latitude / longitude texts, shared by the screens that show a position. */
    public static String latLetter = "";
    public static String lonLetter = "";

    public static boolean outOfChina(double lat, double lon) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    public static double[] gps84_To_Gcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double[] d = delta(lat, lon);
        return new double[]{lat + d[0], lon + d[1]};
    }

    /** The inverse of gps84_To_Gcj02 to within a few metres (one correction step). */
    public static double[] gcj02_To_Gps84(double lat, double lon) {
        if (outOfChina(lat, lon)) {
            return new double[]{lat, lon};
        }
        double[] d = delta(lat, lon);
        return new double[]{lat - d[0], lon - d[1]};
    }

    private static double[] delta(double lat, double lon) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLon};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }

    /** A latitude as text with its hemisphere letter, e.g. 25.0406 gives "N25.040600". */
    public static String lat_Letter(double lat) {
        return (lat < 0 ? "S" : "N") + String.format(Locale.US, "%.6f", Math.abs(lat));
    }

    /** A longitude as text with its hemisphere letter, e.g. 102.7123 gives "E102.712300". */
    public static String Lon_Letter(double lon) {
        return (lon < 0 ? "W" : "E") + String.format(Locale.US, "%.6f", Math.abs(lon));
    }

    public static double retain2(double value) {
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double retain6(double value) {
        return new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
