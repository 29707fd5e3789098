/* Stand-in for AndroidGPX (com.codebutchery.androidgpx): one <trk> of a GPX file, as its segments. */
package com.codebutchery.androidgpx.data;

import java.util.ArrayList;
import java.util.List;

public class GPXTrack {

    private final List<GPXSegment> mSegments = new ArrayList<>();

    public List<GPXSegment> getSegments() {
        return mSegments;
    }

    public void addSegment(GPXSegment segment) {
        mSegments.add(segment);
    }
}
