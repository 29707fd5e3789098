/* Stand-in for the AMap 3D map SDK: converts coordinates to pixels of the map view at the camera it was
 * taken with (Web-Mercator, 256-pixel tiles, turned by the bearing; tilt is not drawn so not applied). */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng latLng) {
        double scale = 256 * Math.pow(2, mCamera.zoom);
        double dx = (latLng.longitude - mCamera.target.longitude) / 360 * scale;
        double dy = (CameraUpdate.mercatorY(latLng.latitude) - CameraUpdate.mercatorY(mCamera.target.latitude)) * scale;
        double rad = Math.toRadians(-mCamera.bearing);
        double x = dx * Math.cos(rad) - dy * Math.sin(rad);
        double y = dx * Math.sin(rad) + dy * Math.cos(rad);
        return new Point((int) Math.round(mWidth / 2.0 + x), (int) Math.round(mHeight / 2.0 + y));
    }
}
