// Stand-in for the AMap search SDK: an area of interest of a reverse-geocoded address.
package com.amap.api.services.geocoder;

public class AoiItem {
    private final String mAoiName;

    public AoiItem(String aoiName) {
        mAoiName = aoiName;
    }

    public String getAoiName() {
        return mAoiName;
    }
}
