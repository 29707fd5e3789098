// Stand-in for the AMap 3D map SDK: the settings of a mass-point layer, kept as given.
package com.amap.api.maps.model;

public final class MultiPointOverlayOptions {
    BitmapDescriptor icon;
    float anchorU = 0.5f;
    float anchorV = 0.5f;

    public MultiPointOverlayOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MultiPointOverlayOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
