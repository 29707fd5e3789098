// Stand-in for the AMap 3D map SDK: a marker animation (only its duration is kept).
package com.amap.api.maps.model.animation;

public abstract class Animation {
    private long mDuration;

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }
}
