// Stand-in for the AMap 3D map SDK: the map controller. It keeps what the code hands it (markers, lines,
// polygons, tile layers, mass points, camera, display settings), fires the listeners the way the SDK
// does, and shows the device location from the AMapLocationClient stand-in. It draws nothing.
package com.amap.api.maps;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMultiPointClickListener {
        boolean onPointClick(MultiPointItem item);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(android.location.Location location);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<Polygon> mPolygons = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private final List<MultiPointOverlay> mMultiPointOverlays = new ArrayList<>();
    /** AMap's opening view: Beijing at zoom 10. */
    private CameraPosition mCamera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMapTextShown = true;
    private int mMapTextZIndex;
    private boolean mCustomEnabled;
    private boolean mLoaded;
    private MyLocationStyle mMyLocationStyle = new MyLocationStyle();
    private AMapLocationClient mMyLocationClient;
    private android.location.Location mMyLocation;
    private OnCameraChangeListener mCameraChangeListener;
    private OnMapClickListener mMapClickListener;
    private OnMapLoadedListener mMapLoadedListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMultiPointClickListener mMultiPointClickListener;
    private OnMyLocationChangeListener mMyLocationChangeListener;

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mMapView.getWidth(), mMapView.getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, mPolylines);
        mPolylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, mPolygons);
        mPolygons.add(polygon);
        return polygon;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(options, mTileOverlays);
        mTileOverlays.add(overlay);
        return overlay;
    }

    public MultiPointOverlay addMultiPointOverlay(MultiPointOverlayOptions options) {
        MultiPointOverlay overlay = new MultiPointOverlay(options, mMultiPointOverlays);
        mMultiPointOverlays.add(overlay);
        return overlay;
    }

    /** The visible markers whose position lies inside the map's view at the current camera. */
    public List<Marker> getMapScreenMarkers() {
        int w = mMapView.getWidth();
        int h = mMapView.getHeight();
        double scale = 256 * Math.pow(2, mCamera.zoom);
        double cx = (mCamera.target.longitude + 180) / 360 * scale;
        double cy = CameraUpdate.mercatorY(mCamera.target.latitude) * scale;
        List<Marker> result = new ArrayList<>();
        for (Marker marker : mMarkers) {
            LatLng p = marker.getPosition();
            if (!marker.isVisible() || p == null) {
                continue;
            }
            double dx = (p.longitude + 180) / 360 * scale - cx;
            double dy = CameraUpdate.mercatorY(p.latitude) * scale - cy;
            if (w == 0 || h == 0 || (Math.abs(dx) <= w / 2.0 && Math.abs(dy) <= h / 2.0)) {
                result.add(marker);
            }
        }
        return result;
    }

    /** Stand-in only: everything on the map, for reading what the code drew. */
    public List<Marker> getMarkers() {
        return mMarkers;
    }

    public List<Polyline> getPolylines() {
        return mPolylines;
    }

    public List<Polygon> getPolygons() {
        return mPolygons;
    }

    public List<TileOverlay> getTileOverlays() {
        return mTileOverlays;
    }

    public List<MultiPointOverlay> getMultiPointOverlays() {
        return mMultiPointOverlays;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.apply(mCamera, mMapView.getWidth(), mMapView.getHeight());
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
            mCameraChangeListener.onCameraChangeFinish(mCamera);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * durationMs is ignored and nothing is animated: the camera jumps at once and
     * callback.onFinish runs before this returns, with onCancel never called, whereas the SDK
     * moves the camera over durationMs and reports onFinish or onCancel when the move ends.
     */
    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void clear() {
        clear(false);
    }

    /**
     * keepMyLocationOverlay is ignored: the location display is not among the cleared lists and
     * keeps running either way, while in the SDK clear(false) also removes the my-location marker.
     */
    public void clear(boolean keepMyLocationOverlay) {
        mMarkers.clear();
        mPolylines.clear();
        mPolygons.clear();
        mTileOverlays.clear();
        mMultiPointOverlays.clear();
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public int getMapType() {
        return mMapType;
    }

    public void showMapText(boolean show) {
        mMapTextShown = show;
    }

    public boolean isMapTextShown() {
        return mMapTextShown;
    }

    public void setMapTextZIndex(int zIndex) {
        mMapTextZIndex = zIndex;
    }

    public void setMapCustomEnable(boolean enable) {
        mCustomEnabled = enable;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return mMyLocationStyle;
    }

    /** Starts or stops following the device location (from the AMapLocationClient stand-in). */
    public void setMyLocationEnabled(boolean enabled) {
        if (!enabled) {
            stopMyLocation();
            return;
        }
        if (mMyLocationClient != null) {
            return;
        }
        try {
            mMyLocationClient = new AMapLocationClient(mMapView.getContext());
        } catch (Exception e) {
            return;
        }
        mMyLocationClient.setLocationOption(new AMapLocationClientOption()
                .setInterval(mMyLocationStyle.getInterval()).setLocationCacheEnable(true));
        mMyLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                onMyLocation(location);
            }
        });
        mMyLocationClient.startLocation();
    }

    private void onMyLocation(AMapLocation location) {
        Bundle extras = new Bundle();
        extras.putInt(MyLocationStyle.ERROR_CODE, location.getErrorCode());
        extras.putString(MyLocationStyle.ERROR_INFO, location.getErrorInfo());
        extras.putInt(MyLocationStyle.LOCATION_TYPE, location.getLocationType());
        location.setExtras(extras);
        boolean first = mMyLocation == null;
        if (location.getErrorCode() == 0) {
            mMyLocation = location;
            int type = mMyLocationStyle.getMyLocationType();
            // Only FOLLOW recentres on every fix, and LOCATE only on the first fix with error code
            // 0; other types, such as LOCATION_ROTATE, which the SDK also keeps centred on each
            // fix, leave the camera alone here.
            if (type == MyLocationStyle.LOCATION_TYPE_FOLLOW || (first && type == MyLocationStyle.LOCATION_TYPE_LOCATE)) {
                moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            }
        }
        if (mMyLocationChangeListener != null) {
            mMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    public android.location.Location getMyLocation() {
        return mMyLocation;
    }

    boolean isMyLocationActive() {
        return mMyLocationClient != null;
    }

    void stopMyLocation() {
        if (mMyLocationClient != null) {
            mMyLocationClient.onDestroy();
            mMyLocationClient = null;
        }
    }

    void onLoaded() {
        mLoaded = true;
        if (mMapLoadedListener != null) {
            mMapLoadedListener.onMapLoaded();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mMapLoadedListener = listener;
        if (mLoaded && listener != null) {
            listener.onMapLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMultiPointClickListener(OnMultiPointClickListener listener) {
        mMultiPointClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationChangeListener = listener;
    }

    /** Stand-in only: a tap on the map at a coordinate. */
    public void performMapClick(LatLng latLng) {
        if (mMapClickListener != null) {
            mMapClickListener.onMapClick(latLng);
        }
    }

    /** Stand-in only: a tap on a marker; returns whether the listener consumed it. */
    public boolean performMarkerClick(Marker marker) {
        return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
    }

    /** Stand-in only: a tap on a mass point. */
    public boolean performPointClick(MultiPointItem item) {
        return mMultiPointClickListener != null && mMultiPointClickListener.onPointClick(item);
    }
}
