// Stand-in for the AMap 3D map SDK: a camera change, worked out against the current camera and the size
// of the map (Web-Mercator, 256-pixel tiles).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    enum Kind {POSITION, LATLNG, LATLNG_ZOOM, ZOOM_BY, TILT, BEARING, BOUNDS}

    private final Kind mKind;
    private final CameraPosition mPosition;
    private final LatLng mLatLng;
    private final LatLngBounds mBounds;
    private final float mValue;
    private final int[] mPadding;

    CameraUpdate(Kind kind, CameraPosition position, LatLng latLng, LatLngBounds bounds, float value, int[] padding) {
        mKind = kind;
        mPosition = position;
        mLatLng = latLng;
        mBounds = bounds;
        mValue = value;
        mPadding = padding;
    }

    CameraPosition apply(CameraPosition cur, int width, int height) {
        switch (mKind) {
            case POSITION:
                return mPosition;
            case LATLNG:
                return new CameraPosition(mLatLng, cur.zoom, cur.tilt, cur.bearing);
            case LATLNG_ZOOM:
                return new CameraPosition(mLatLng, mValue, cur.tilt, cur.bearing);
            case ZOOM_BY:
                return new CameraPosition(cur.target, cur.zoom + mValue, cur.tilt, cur.bearing);
            case TILT:
                return new CameraPosition(cur.target, cur.zoom, mValue, cur.bearing);
            case BEARING:
                return new CameraPosition(cur.target, cur.zoom, cur.tilt, mValue);
            default:
                return fitBounds(cur, width, height);
        }
    }

    private CameraPosition fitBounds(CameraPosition cur, int width, int height) {
        LatLng sw = mBounds.southwest;
        LatLng ne = mBounds.northeast;
        double north = mercatorY(ne.latitude);
        double south = mercatorY(sw.latitude);
        LatLng center = new LatLng(latitude((north + south) / 2), (sw.longitude + ne.longitude) / 2);
        double spanX = (ne.longitude - sw.longitude) / 360.0 * 256;
        double spanY = Math.abs(south - north) * 256;
        double w = Math.max(1, width - mPadding[0] - mPadding[1]);
        double h = Math.max(1, height - mPadding[2] - mPadding[3]);
        double scale = Math.min(spanX > 0 ? w / spanX : Double.MAX_VALUE, spanY > 0 ? h / spanY : Double.MAX_VALUE);
        float zoom = scale == Double.MAX_VALUE ? 20f : (float) (Math.log(scale) / Math.log(2));
        return new CameraPosition(center, zoom, cur.tilt, cur.bearing);
    }

    /** Mercator y in [0, 1] (0 at the north edge). */
    static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.05, Math.min(85.05, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double latitude(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
