// Stand-in for the AMap search SDK: one administrative area with its boundary rings ("lon,lat;lon,lat...").
package com.amap.api.services.district;

public class DistrictItem {
    private final String mName;
    private final String[] mBoundary;

    public DistrictItem(String name, String[] boundary) {
        mName = name;
        mBoundary = boundary;
    }

    public String getName() {
        return mName;
    }

    public String[] districtBoundary() {
        return mBoundary;
    }
}
