// Stand-in for the AMap 3D map SDK: a line on the map, holding its points and options.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final PolylineOptions mOptions;
    private final Collection<Polyline> mOwner;
    private List<LatLng> mPoints;
    private boolean mVisible;

    public Polyline(PolylineOptions options, Collection<Polyline> owner) {
        mOptions = options;
        mOwner = owner;
        mPoints = new ArrayList<>(options.points);
        mVisible = options.visible;
    }

    public PolylineOptions getOptions() {
        return mOptions;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setPoints(List<LatLng> points) {
        mPoints = new ArrayList<>(points);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
