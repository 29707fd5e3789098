/*
 * Lets the user outline an area for offline map tiles by tapping points on an AMap view, or shows
 * a stored area from the offline map database, with downloaded tiles drawn on top. Setup reads the
 * intent extras in onLazyInitView, then waits for onMapLoaded, which posts a message so the
 * handler wires the buttons, starts location or loads the stored area, and adds the tile overlay
 * for the chosen map type. Tapped points are kept as marker ids in tap order plus an
 * id-to-position map, and the line and polygon are rebuilt from them after each tap. Callers read
 * the result through checkPub, getLatlngs and getCurrentMaxLevel, and clear it with resetRange.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.record.OfflineMapDbAdapter;
import com.dranono.android.kunappcollect.record.OfflineMapRecord;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.CustomMapTileProvider;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineMapChooseAreaFragment extends CommonMapViewFrgment {

    private MapView mMapView;
    private AMap mAMap;

    /**
     * Message code sent by onMapLoaded and handled by the handler.
     */
    private static final int AMAP_LOADED = 2;

    private View rootView;

    private Marker PolygonMarker;
    private List<Marker> PolygonMarkers = new ArrayList<>();
    /**
     * Marker ids in tap order; with PolygonLatlngs (marker id to tapped position) this fixes the
     * vertex order used by drawLine, the polygon and getLatlngs. Only addMarker fills both, and
     * resetRange empties both together, so their sizes stay equal.
     */
    private List<String> PolygonIds = new ArrayList<String>();
    private Map<String, LatLng> PolygonLatlngs = new HashMap<String, LatLng>();
    private Polyline PolygonPolyline;
    private Polygon polygon;
    private int polygonLatLngSize;

    /**
     * ADDNEW_MODE lets taps add points; CHECK_MODE draws the stored record instead and ignores
     * taps.
     */
    private int mode;

    private TileOverlay GoogletileOverlay = null;
    private CustomMapTileProvider mTileProvider = null;

    /**
     * Values 1, 2 and 3 pick the tile folder and the letter passed to the tile provider; any other
     * value adds no tile overlay.
     */
    private int offlineMapType;
    private List<LatLng> DbLatlngs;

    private float strokeWidth = 10;
    private int strokeColor = Color.argb(255, 255, 78, 64);
    private int fillColor = Color.argb(20, 0, 0, 0);

    private View cChange, clayout;
    /**
     * The stored record's points after conversion to GCJ-02, used in CHECK_MODE for drawing and
     * for fitting the camera.
     */
    private List<LatLng> Gcj02latLngs = new ArrayList<>();

    private String Directory;
    private String offlineMapTypeStr;
    private OfflineMapDbAdapter offlineMapDbAdapter;

    private int record_id;
    private OfflineMapRecord offlineMapRecord;
    /**
     * True while the plain basemap is shown in place of the offline tiles.
     */
    private boolean iscChange = false;

    /**
     * Polygon vertices in ADDNEW_MODE, rebuilt from the third tap on; stays empty until then.
     */
    private List<LatLng> globalPolygonLatlngs = new ArrayList<>();

    private Polygon polygonTileBg;

    /**
     * Starts at 16 and is replaced by the record's level in CHECK_MODE.
     */
    private int currentMaxLevel = 16;

    public OfflineMapChooseAreaFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_common_mapview, container, false);
        return rootView;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        //获取传入的参数
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            // Missing extras give -1 for the record id and type, and ADDNEW_MODE for the mode.
            record_id = intent.getIntExtra("record_id", -1);
            offlineMapType = intent.getIntExtra("type", -1);
            mode = intent.getIntExtra("mode", config.ADDNEW_MODE);
        }
        mAMap = getMap();
    }

    private void initView() {
        cChange = rootView.findViewById(R.id.cChange);
        clayout = rootView.findViewById(R.id.clayout);

        cChange.setOnClickListener(clickListener);
        clayout.setOnClickListener(clickListener);

    }

    /**
     * One listener serves both buttons: cChange swaps between offline tiles and the plain basemap,
     * clayout fits the camera to the current area.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cChange:
                    // On the way back to tiles a new overlay and provider are built; on the way
                    // out the overlay is removed and the normal map with its labels is shown.
                    if (iscChange == true) {
                        ChangeMapTileOverlay(offlineMapTypeStr);
                        iscChange = false;
                    } else {
                        if (GoogletileOverlay != null) {
                            GoogletileOverlay.remove();
                        }
                        if (polygonTileBg != null) {
                            polygonTileBg.remove();
                            polygonTileBg = null;
                        }
                        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
                        mAMap.showMapText(true);
                        iscChange = true;
                    }
                    break;
                case R.id.clayout:
                    if (mode == config.ADDNEW_MODE) {
                        // Fits the camera around the drawn area with 100 pixels of padding.
                        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(CommonUtils.getBounds(globalPolygonLatlngs), 100));
                    } else if (mode == config.CHECK_MODE) {
                        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(CommonUtils.getBounds(Gcj02latLngs), 100));
                    }
                default:
                    break;
            }
        }
    };

    @Override
    public void onMapLoaded() {
        // Defers the setup to the handler's message queue rather than running it inside the map
        // callback.
        Message message = handler.obtainMessage();
        message.what = AMAP_LOADED;
        handler.sendMessage(message);
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // In CHECK_MODE taps do nothing, so the stored area cannot be edited.
        if (mode == config.ADDNEW_MODE) {
            ChooseTileArea(latLng);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Shows the tapped marker's position; returning true marks the click as consumed so the
        // map's default marker handling does not run.
        ToastUtil.getShortToastByString(Myapplication.getContext(), marker.getPosition() + "");
        return true;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case AMAP_LOADED:
                    // Buttons are wired only once the map has loaded, so their handlers can rely
                    // on mAMap.
                    initView();
                    if (mode == config.ADDNEW_MODE) {
                        try {
                            startSingleLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (mode == config.CHECK_MODE) {

                        offlineMapDbAdapter = new OfflineMapDbAdapter(getActivity());
                        offlineMapDbAdapter.open();
                        // The record's points are converted from WGS84 to GCJ-02 before drawing,
                        // since AMap draws in GCJ-02; the reverse conversion is done in
                        // getLatlngs.
                        offlineMapRecord = offlineMapDbAdapter.queryRecordById(record_id);
                        DbLatlngs = offlineMapRecord.getPolygonPoints();
                        currentMaxLevel = offlineMapRecord.getCurLevel();
                        offlineMapDbAdapter.close();
                        for (int i = 0; i < DbLatlngs.size(); i++) {
                            double[] gcj02Points = GPSUtil.gps84_To_Gcj02(DbLatlngs.get(i).latitude, DbLatlngs.get(i).longitude);
                            LatLng gcj02LatLng = new LatLng(gcj02Points[0], gcj02Points[1]);
                            Gcj02latLngs.add(gcj02LatLng);
                        }
                        drawPolygon(
                                strokeWidth,
                                strokeColor,
                                fillColor,
                                Gcj02latLngs);
                        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(CommonUtils.getBounds(Gcj02latLngs), 100));
                    }


                    // For example type 1 sets the folder to offlineMapGooglePath/GoogleSatellite
                    // and the letter "y" before the overlay is built, so Directory must be set
                    // before ChangeMapTileOverlay runs.
                    if (offlineMapType == 1) {
                        Directory = config.offlineMapGooglePath + "/" + "GoogleSatellite";
                        offlineMapTypeStr = "y";
                        ChangeMapTileOverlay(offlineMapTypeStr);
                    } else if (offlineMapType == 2) {
                        Directory = config.offlineMapGooglePath + "/" + "GoogleTraffic";
                        offlineMapTypeStr = "m";
                        ChangeMapTileOverlay(offlineMapTypeStr);
                    } else if (offlineMapType == 3) {
                        Directory = config.offlineMapGooglePath + "/" + "GoogleTopographic";
                        offlineMapTypeStr = "p";
                        ChangeMapTileOverlay(offlineMapTypeStr);
                    }
                    break;
            }
        }
    };

    /**
     * Each tap adds a marker first, then redraws from all points: one point shows only its marker,
     * two points get a line, and from three on the line is replaced by a filled polygon. For
     * example the third tap draws a three-point line, removes it, collects the three positions in
     * tap order into globalPolygonLatlngs and draws the polygon.
     */
    private void ChooseTileArea(LatLng latLng) {
        addMarker(latLng.latitude, latLng.longitude);

        polygonLatLngSize = PolygonIds.size();
        if (polygonLatLngSize >= 2) {
            drawLine(
                    strokeWidth,
                    strokeColor);
            if (polygonLatLngSize > 2) {
                if (PolygonPolyline != null) {
                    PolygonPolyline.remove();
                }
                globalPolygonLatlngs = new ArrayList<>();
                for (int i = 0; i < PolygonIds.size(); i++) {
                    String id = PolygonIds.get(i);
                    LatLng latLng1 = PolygonLatlngs.get(id);
                    globalPolygonLatlngs.add(latLng1);
                }
                drawPolygon(
                        strokeWidth,
                        strokeColor,
                        fillColor,
                        globalPolygonLatlngs);
            }
        }
    }

    /*
        绘制多边形
     */
    private void drawPolygon(float strokeWidth, int strokeColor, int fillColor, List<LatLng> polygonPoints) {
        // Removing the old shape first keeps at most one polygon drawn by this method on the map.
        if (polygon != null) {
            polygon.remove();
        }
        PolygonOptions polygonOption = new PolygonOptions();
        polygonOption.addAll(polygonPoints);
        polygonOption.strokeColor(strokeColor);
        polygonOption.strokeWidth(strokeWidth);

        polygonOption.fillColor(fillColor);
        polygonOption.zIndex(3);

        polygon = mAMap.addPolygon(polygonOption);
    }

    /**
     * The marker's map-assigned id links the marker to its position and to its place in the tap
     * order; anchor 0.5, 0.5 centres the icon on the tapped point.
     */
    private void addMarker(double lat, double lon) {
        LatLng latLng = new LatLng(lat, lon);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.mark_location);
        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmapDescriptor).anchor(0.5f, 0.5f);
        PolygonMarker = mAMap.addMarker(markerOptions);
        PolygonMarkers.add(PolygonMarker);
        String markerId = PolygonMarker.getId();
        PolygonLatlngs.put(markerId, new LatLng(lat, lon));
        PolygonIds.add(markerId);
    }

    /*
        按选点顺序绘制折线
     */
    private void drawLine(float strokeWidth, int strokeColor) {
        // Replaces the previous line with one through every point in tap order, at the same
        // z-index as the polygon.
        if (PolygonPolyline != null) {
            PolygonPolyline.remove();
        }
        List<LatLng> polylineList = new ArrayList<LatLng>();
        for (int i = 0; i < PolygonIds.size(); i++) {
            polylineList.add(PolygonLatlngs.get(PolygonIds.get(i)));
        }
        PolylineOptions polylineOptions = new PolylineOptions().width(strokeWidth).zIndex(3).color(strokeColor).addAll(polylineList);
        PolygonPolyline = mAMap.addPolyline(polylineOptions);
    }

    /*
        检测是否至少三个点
     */
    public boolean checkPub() {
        // True once at least three points have been tapped, the fewest that make an area.
        if (PolygonMarkers.size() > 2) {
            return true;
        } else {
            return false;
        }
    }

    /*
        获取当前地图最大缩放级别
     */
    public int getCurrentMaxLevel() {
        return currentMaxLevel;
    }

    /*
        获取WGS84坐标的多边形点
     */
    public ArrayList<LatLng> getLatlngs() {
        // Converts each tapped point from GCJ-02 back to WGS84 in tap order, using the size of
        // PolygonLatlngs to index PolygonIds since both lists grow together. In CHECK_MODE no
        // points are tapped, so the result is empty.
        ArrayList<LatLng> latLngs = new ArrayList<>();
        int size = PolygonLatlngs.size();
        for (int i = 0; i < size; i++) {
            double[] gpsPoints = GPSUtil.gcj02_To_Gps84(PolygonLatlngs.get(PolygonIds.get(i)).latitude, PolygonLatlngs.get(PolygonIds.get(i)).longitude);
            LatLng dotPoint = new LatLng(gpsPoints[0], gpsPoints[1]);
            latLngs.add(dotPoint);
        }
        return latLngs;
    }

    /*
        重置选择范围
      */
    public void resetRange() {
        // Removes the shape, line and every marker from the map and empties the point lists, so
        // the next tap starts a new area.
        if (polygon != null) {
            polygon.remove();
        }
        if (PolygonPolyline != null) {
            PolygonPolyline.remove();
        }
        globalPolygonLatlngs = new ArrayList<>();
        if (PolygonMarkers.size() > 0) {
            for (Marker marker : PolygonMarkers) {
                marker.setVisible(false);
                marker.remove();
                marker.destroy();
            }
            PolygonMarkers.clear();
            PolygonIds.clear();
            PolygonLatlngs.clear();
        }
    }


    /**
     * Rebuilds the offline tile layer from every stored record of the current type, with mapName
     * passed through to the tile provider.
     */
    private void ChangeMapTileOverlay(String mapName) {
        // The previous layer is already removed; the files its provider read are closed.
        if (mTileProvider != null) {
            mTileProvider.close();
        }

        if (polygonTileBg != null) {
            polygonTileBg.remove();
            polygonTileBg = null;
        }

        List<OfflineMapRecord> offlineMapRecords = new ArrayList<>();
        OfflineMapDbAdapter adapter = new OfflineMapDbAdapter(getActivity());
        // Records are queried only if the offlineMap table exists; otherwise the provider gets an
        // empty path list.
        if (adapter.checkISExist("offlineMap")) {
            adapter.open();
            offlineMapRecords = adapter.queryRecordByCondition(null, null, offlineMapType);
            adapter.close();
        }

        List<String> mapTileDbPaths = new ArrayList<>();
        for (int i = 0; i < offlineMapRecords.size(); i++) {
            // For example a record titled "A" of type 1 gives
            // offlineMapGooglePath/GoogleSatellite/A.mbtiles.
            String mapTileDbPath = Directory + "/" + offlineMapRecords.get(i).getTitle() + ".mbtiles";
            mapTileDbPaths.add(mapTileDbPath);
        }

        // The provider is kept in mTileProvider so the next rebuild and onDestroy can close it.
        final CustomMapTileProvider customMapTileProvider = new CustomMapTileProvider(mapTileDbPaths, "", mapName);
        mTileProvider = customMapTileProvider;

        TileOverlayOptions options = new TileOverlayOptions();
        // 在地图上添加一个新的图块叠加层
        options.tileProvider(customMapTileProvider)
                .diskCacheEnabled(true)
                .diskCacheDir(Directory + "/" + "TileCache")
                .diskCacheSize(100000)
                .memoryCacheEnabled(true)
                .memCacheSize(100000)
                .zIndex(3);
        // Tiles sit at z-index 3, above the map labels at 2, which are also hidden so they do not
        // show over the offline imagery.
        GoogletileOverlay = mAMap.addTileOverlay(options);// 返回一个TileOverlay对象
        mAMap.setMapTextZIndex(2);
        mAMap.showMapText(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the tile provider when the fragment is destroyed and drops the reference so it is
        // not closed twice.
        if (mTileProvider != null) {
            mTileProvider.close();
            mTileProvider = null;
        }
    }
}
