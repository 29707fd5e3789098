// Stand-in for the AMap search SDK: one place found by a PoiSearch.
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint mLatLonPoint;
    private final String mTitle;
    private final String mSnippet;
    private String mProvinceName = "";
    private String mCityName = "";
    private String mAdName = "";
    private String mBusinessArea = "";

    /**
     * The id argument is dropped in this stub, while AMap's PoiItem keeps it and returns it from
     * getPoiId.
     */
    public PoiItem(String id, LatLonPoint point, String title, String snippet) {
        mLatLonPoint = point;
        mTitle = title;
        mSnippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return mLatLonPoint;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public String getProvinceName() {
        return mProvinceName;
    }

    public void setProvinceName(String provinceName) {
        mProvinceName = provinceName;
    }

    public String getCityName() {
        return mCityName;
    }

    public void setCityName(String cityName) {
        mCityName = cityName;
    }

    public String getAdName() {
        return mAdName;
    }

    public void setAdName(String adName) {
        mAdName = adName;
    }

    public String getBusinessArea() {
        return mBusinessArea;
    }

    public void setBusinessArea(String businessArea) {
        mBusinessArea = businessArea;
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
