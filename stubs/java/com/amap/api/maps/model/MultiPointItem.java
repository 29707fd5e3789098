// Stand-in for the AMap 3D map SDK: one point of a mass-point layer.
package com.amap.api.maps.model;

public class MultiPointItem {
    private LatLng mLatLng;
    private Object mObject;
    private String mTitle;

    public MultiPointItem(LatLng latLng) {
        mLatLng = latLng;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    public void setLatLng(LatLng latLng) {
        mLatLng = latLng;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
