/*
 * Lets the user pick one point on an AMap map and returns it as a result. Every time the camera
 * stops, the centre becomes the chosen point: a marker is placed there, its WGS-84 form is shown
 * as text, and a reverse geocode request fills in the address later. A map tap only animates the
 * camera, so taps and drags reach the same choosePoint path. The toolbar's first right button
 * returns the chosen GCJ-02 point and address, or asks for a point if none has been chosen yet.
 * The MapView gets each lifecycle call forwarded, as AMap's MapView requires.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

/**
 * Point picker on the map: the point under the centre pin (moved by dragging or tapping the map) is
 * returned as GCJ-02 mMyBackLatitude/mMyBackLongitude with its address mMyBackDesc. The start point
 * comes in mMyLatitude/mMyLongitude (GCJ-02, or WGS-84 when GpsType is 84); 0,0 starts at the
 * device location.
 */
public class CheckLocationActivity extends CommonActivity implements AMap.OnCameraChangeListener, AMap.OnMapClickListener {
    private CustomToolbarView Ctoolbar;
    private MapView mMapView;
    private AMap mAMap;
    private TextView mAddressText;
    private TextView mLatLngText;
    private Marker mCenterMarker;
    /**
     * GCJ-02 point of the last camera stop; null until the camera has stopped once, which blocks
     * returning a result.
     */
    private LatLng mChosenLatLng;
    /**
     * Address of mChosenLatLng; reset to empty on every new point and filled when the geocode
     * answer comes back.
     */
    private String mChosenDesc = "";
    /**
     * Stays null if GeocodeSearch could not be created; choosePoint then skips the address lookup.
     */
    private GeocodeSearch mGeocodeSearch;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_check_location);
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "选择位置");
        // The first right button returns the point; the second does nothing.
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
                backWithLocation();
            }

            @Override
            public void onRight2Click() {
            }
        });
        mAddressText = findViewById(R.id.check_address);
        mLatLngText = findViewById(R.id.check_latlng);
        mMapView = findViewById(R.id.check_map);
        // The MapView must receive onCreate with the saved state before getMap is used.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.setOnCameraChangeListener(this);
        mAMap.setOnMapClickListener(this);
        try {
            mGeocodeSearch = new GeocodeSearch(this);
            mGeocodeSearch.setOnGeocodeSearchListener(geocodeSearchListener);
        } catch (AMapException e) {
            e.printStackTrace();
        }

        Bundle bundle = getIntent().getExtras();
        double lat = 0;
        double lng = 0;
        if (bundle != null) {
            lat = bundle.getDouble("mMyLatitude", 0);
            lng = bundle.getDouble("mMyLongitude", 0);
            // Only a WGS-84 start that isn't 0,0 is converted, so 0,0 still means "no start point"
            // below.
            if (bundle.getInt("GpsType", 0) == 84 && (lat != 0 || lng != 0)) {
                double[] gcj = GPSUtil.gps84_To_Gcj02(lat, lng);
                lat = gcj[0];
                lng = gcj[1];
            }
        }
        // No start point: the map locates the device once, and the camera stop that follows picks
        // that spot.
        if (lat == 0 && lng == 0) {
            mAddressText.setText("正在定位…");
            mAMap.setMyLocationStyle(new MyLocationStyle().myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE));
            mAMap.setMyLocationEnabled(true);
        } else {
            // A given start point is shown at zoom 16; choosePoint runs when the camera reports
            // the stop.
            mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 16));
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        choosePoint(position.target);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Animating rather than choosing directly keeps the pin at the centre and lets
        // onCameraChangeFinish do the picking.
        mAMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
    }

    private void choosePoint(LatLng latLng) {
        mChosenLatLng = latLng;
        // The old address is cleared at once, so a result returned before the geocode answer
        // carries an empty description.
        mChosenDesc = "";
        if (mCenterMarker == null) {
            mCenterMarker = mAMap.addMarker(new MarkerOptions().position(latLng).title("选择的位置"));
        } else {
            mCenterMarker.setPosition(latLng);
        }
        // Only the displayed text is WGS-84; mChosenLatLng and the returned result stay GCJ-02.
        double[] wgs = GPSUtil.gcj02_To_Gps84(latLng.latitude, latLng.longitude);
        mLatLngText.setText(GPSUtil.lat_Letter(wgs[0]) + "," + GPSUtil.Lon_Letter(wgs[1]));
        mAddressText.setText("正在获取地址…");
        if (mGeocodeSearch != null) {
            // Asks for the address within 200 m of the point, with the point given in AMap's own
            // (GCJ-02) coordinates.
            RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latLng.latitude, latLng.longitude), 200, GeocodeSearch.AMAP);
            mGeocodeSearch.getFromLocationAsyn(query);
        }
    }

    private GeocodeSearch.OnGeocodeSearchListener geocodeSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
            // Any failure code or missing part of the answer gives an empty description and a "no
            // address" message.
            if (rCode == AMapException.CODE_AMAP_SUCCESS && result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                mChosenDesc = result.getRegeocodeAddress().getFormatAddress();
                mAddressText.setText(mChosenDesc);
            } else {
                mChosenDesc = "";
                mAddressText.setText("未获取到地址");
            }
        }

        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
        }
    };

    private void backWithLocation() {
        if (mChosenLatLng == null) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先在地图上选择位置");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Returned coordinates are the map's GCJ-02 values, as chosen.
        bundle.putDouble("mMyBackLatitude", mChosenLatLng.latitude);
        bundle.putDouble("mMyBackLongitude", mChosenLatLng.longitude);
        bundle.putString("mMyBackDesc", mChosenDesc);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
