/* Stand-in for AndroidGPX (com.codebutchery.androidgpx): one <trkpt>, its lat and lon attributes in WGS-84 degrees. */
package com.codebutchery.androidgpx.data;

public class GPXTrackPoint {

    private final Float mLatitude;
    private final Float mLongitude;

    public GPXTrackPoint(float latitude, float longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public Float getLatitude() {
        return mLatitude;
    }

    public Float getLongitude() {
        return mLongitude;
    }
}
