/* Stand-in for AndroidGPX (com.codebutchery.androidgpx): a parsed GPX file, as the tracks it holds. */
package com.codebutchery.androidgpx.data;

import java.util.ArrayList;
import java.util.List;

public class GPXDocument {

    private final List<GPXTrack> mTracks = new ArrayList<>();

    public List<GPXTrack> getTracks() {
        return mTracks;
    }

    public void addTrack(GPXTrack track) {
        mTracks.add(track);
    }
}
