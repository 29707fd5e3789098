/*
 * Pair of doubles read and written through getters and setters; both start at 0.0 and no range is
 * checked.
 */
package com.dranono.android.kunappcollect.utils.mbtiles4j.model;

/**
 * 经纬度坐标（或墨卡托坐标的 x/y）
 */
public class Coordinate {

    private double lon;
    private double lat;

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
