// Stand-in for the AMap 3D map SDK: a mass-point layer on the map, holding its points.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class MultiPointOverlay {
    private final MultiPointOverlayOptions mOptions;
    private final Collection<MultiPointOverlay> mOwner;
    private List<MultiPointItem> mItems = new ArrayList<>();

    public MultiPointOverlay(MultiPointOverlayOptions options, Collection<MultiPointOverlay> owner) {
        mOptions = options;
        mOwner = owner;
    }

    public MultiPointOverlayOptions getOptions() {
        return mOptions;
    }

    public void setItems(List<MultiPointItem> items) {
        mItems = new ArrayList<>(items);
    }

    public List<MultiPointItem> getItems() {
        return mItems;
    }

    public void remove() {
        mOwner.remove(this);
    }
}
