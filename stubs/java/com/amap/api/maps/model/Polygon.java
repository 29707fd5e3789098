// Stand-in for the AMap 3D map SDK: a polygon on the map, holding its options.
package com.amap.api.maps.model;

import java.util.Collection;
import java.util.List;

public final class Polygon {
    private final PolygonOptions mOptions;
    private final Collection<Polygon> mOwner;

    public Polygon(PolygonOptions options, Collection<Polygon> owner) {
        mOptions = options;
        mOwner = owner;
    }

    public List<LatLng> getPoints() {
        return mOptions.points;
    }

    public PolygonOptions getOptions() {
        return mOptions;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
