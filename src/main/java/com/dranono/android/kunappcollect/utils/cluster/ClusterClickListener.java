/*
 * Called by ClusterOverlay.onMarkerClick with the clicked marker and the item list of its cluster.
 */
package com.dranono.android.kunappcollect.utils.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 点击聚合标记的回调，带上该聚合中的所有点。
 */
public interface ClusterClickListener {

    void onClick(Marker marker, List<ClusterItem> clusterItems);
}
