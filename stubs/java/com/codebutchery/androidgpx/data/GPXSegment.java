/* Stand-in for AndroidGPX (com.codebutchery.androidgpx): one <trkseg> of a GPX track, as its points in file order. */
package com.codebutchery.androidgpx.data;

import java.util.ArrayList;
import java.util.List;

public class GPXSegment {

    private final List<GPXTrackPoint> mTrackPoints = new ArrayList<>();

    public List<GPXTrackPoint> getTrackPoints() {
        return mTrackPoints;
    }

    public void addPoint(GPXTrackPoint point) {
        mTrackPoints.add(point);
    }
}
