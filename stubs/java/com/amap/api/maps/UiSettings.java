// Stand-in for the AMap 3D map SDK: the map's control switches, kept as given.
package com.amap.api.maps;

public final class UiSettings {
    private boolean mCompassEnabled;
    private boolean mMyLocationButtonEnabled;
    private boolean mRotateGesturesEnabled = true;
    private boolean mScaleControlsEnabled;
    private boolean mZoomControlsEnabled = true;
    private int mLogoLeftMargin;
    private int mLogoBottomMargin;

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return mCompassEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return mMyLocationButtonEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return mRotateGesturesEnabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControlsEnabled = enabled;
    }

    public boolean isScaleControlsEnabled() {
        return mScaleControlsEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return mZoomControlsEnabled;
    }

    /**
     * Both logo margins are only stored and never read in this stub, whereas AMap's UiSettings
     * moves the map's logo on screen by them.
     */
    public void setLogoLeftMargin(int margin) {
        mLogoLeftMargin = margin;
    }

    public void setLogoBottomMargin(int margin) {
        mLogoBottomMargin = margin;
    }
}
