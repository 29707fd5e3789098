/*
 * The overlay groups items by getPosition only; items whose position is null are skipped.
 */
package com.dranono.android.kunappcollect.utils.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 参与聚合的一个点。
 */
public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getmPhotos();

    String getmTpl();

    String getmLinkid();
}
