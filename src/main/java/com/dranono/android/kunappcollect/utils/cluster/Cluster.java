/*
 * Holds one group built by ClusterOverlay: the position of the item that opened the group, the
 * items that joined it in list order, and the marker added for it, which the overlay's click
 * handler finds again through the marker's object.
 */
package com.dranono.android.kunappcollect.utils.cluster;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个聚合：中心点、其中的点和代表它的地图标记。
 */
public class Cluster {
    private LatLng mLatLng;
    private List<ClusterItem> mClusterItems = new ArrayList<>();
    private Marker mMarker;

    Cluster(LatLng latLng) {
        mLatLng = latLng;
    }

    void addClusterItem(ClusterItem clusterItem) {
        mClusterItems.add(clusterItem);
    }

    public int getClusterCount() {
        return mClusterItems.size();
    }

    public LatLng getCenterLatLng() {
        return mLatLng;
    }

    public List<ClusterItem> getClusterItems() {
        // Returns the list itself, so the click listener receives this same list, not a copy.
        return mClusterItems;
    }

    void setMarker(Marker marker) {
        mMarker = marker;
    }

    public Marker getMarker() {
        return mMarker;
    }
}
