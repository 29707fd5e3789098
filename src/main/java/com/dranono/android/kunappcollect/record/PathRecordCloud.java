package com.dranono.android.kunappcollect.record;

/**
 * One track of the cloud lists: a PathRecord whose id, distance and duration are read and set
 * under the m-prefixed names the list code uses.
 */
public class PathRecordCloud extends PathRecord {

    public int getmId() {
        return getId();
    }

    public void setmId(int mId) {
        setId(mId);
    }

    public String getmDistance() {
        return getDistance();
    }

    public void setmDistance(String distance) {
        setDistance(distance);
    }

    public String getmDuration() {
        return getDuration();
    }

    public void setmDuration(String duration) {
        setDuration(duration);
    }
}
