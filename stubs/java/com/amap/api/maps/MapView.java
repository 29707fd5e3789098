// Stand-in for the AMap 3D map SDK: the map view, a plain FrameLayout holding an AMap. It reports the map
// as loaded once onCreate has run, and stops the location display when paused or destroyed.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap mMap = new AMap(this);
    private boolean mWasLocating;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mMap.onLoaded();
            }
        });
    }

    public void onResume() {
        if (mWasLocating) {
            mWasLocating = false;
            mMap.setMyLocationEnabled(true);
        }
    }

    public void onPause() {
        mWasLocating = mMap.isMyLocationActive();
        mMap.stopMyLocation();
    }

    public void onDestroy() {
        mWasLocating = false;
        mMap.stopMyLocation();
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
