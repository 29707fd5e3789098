// Stand-in for the AMap 3D map SDK: makes CameraUpdates.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(CameraUpdate.Kind.POSITION, position, null, null, 0, null);
    }

    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate(CameraUpdate.Kind.LATLNG, null, latLng, null, 0, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(CameraUpdate.Kind.LATLNG_ZOOM, null, latLng, null, zoom, null);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(CameraUpdate.Kind.ZOOM_BY, null, null, null, 1, null);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(CameraUpdate.Kind.ZOOM_BY, null, null, null, -1, null);
    }

    public static CameraUpdate changeTilt(float tilt) {
        return new CameraUpdate(CameraUpdate.Kind.TILT, null, null, null, tilt, null);
    }

    public static CameraUpdate changeBearing(float bearing) {
        return new CameraUpdate(CameraUpdate.Kind.BEARING, null, null, null, bearing, null);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBoundsRect(bounds, padding, padding, padding, padding);
    }

    public static CameraUpdate newLatLngBoundsRect(LatLngBounds bounds, int left, int right, int top, int bottom) {
        return new CameraUpdate(CameraUpdate.Kind.BOUNDS, null, null, bounds, 0, new int[]{left, right, top, bottom});
    }
}
