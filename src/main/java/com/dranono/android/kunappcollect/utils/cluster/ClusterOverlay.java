/*
 * Groups the items greedily by screen distance: each item, in list order, joins the first cluster
 * whose opening item lies on screen closer than the radius, otherwise it opens a new cluster at
 * its own position. Each regrouping removes the markers added before and adds one marker per
 * cluster, whose icon is a text view with the count over the renderer's background, cached by
 * count. The overlay registers itself as the map's marker click listener and passes clicks on
 * cluster markers to the ClusterClickListener. After onDestroy, camera events no longer regroup.
 */
package com.dranono.android.kunappcollect.utils.cluster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 点聚合图层：按屏幕上的像素距离把点分组，每组在第一个点的位置加一个标记，
 * 标记背景由 ClusterRender 按点数给出，点数大于 1 时标出点数。相机变化结束后由调用方
 * 通过 CameraChangeFinishEvent 传入新的聚合半径重新聚合。
 */
public class ClusterOverlay implements AMap.OnMarkerClickListener {
    private AMap mAMap;
    private Context mContext;
    private List<ClusterItem> mClusterItems;
    private List<Cluster> mClusters = new ArrayList<>();
    private List<Marker> mAddMarkers = new ArrayList<>();
    private int mClusterSize;
    private ClusterClickListener mClusterClickListener;
    private ClusterRender mClusterRender;
    /**
     * Icons keyed by item count, at most 80 entries; emptied when the renderer changes so old
     * backgrounds are not reused.
     */
    private LruCache<Integer, BitmapDescriptor> mLruCache = new LruCache<Integer, BitmapDescriptor>(80);
    /**
     * Set by onDestroy; CameraChangeFinishEvent checks it before regrouping.
     */
    private boolean mIsCanceled = false;

    /**
     * @param clusterSize 聚合半径，单位像素
     */
    public ClusterOverlay(AMap amap, List<ClusterItem> clusterItems, int clusterSize, Context context) {
        mAMap = amap;
        mContext = context;
        // Copied, so later changes to the caller's list do not change the grouping; null becomes
        // an empty list.
        mClusterItems = clusterItems != null ? new ArrayList<>(clusterItems) : new ArrayList<ClusterItem>();
        mClusterSize = clusterSize;
        // Replaces any marker click listener already set on this map.
        mAMap.setOnMarkerClickListener(this);
        assignClusters();
    }

    public void setOnClusterClickListener(ClusterClickListener clusterClickListener) {
        mClusterClickListener = clusterClickListener;
    }

    /**
     * 设置后已加上的聚合标记也换成新的背景。
     */
    public void setClusterRenderer(ClusterRender render) {
        mClusterRender = render;
        // Cached icons were built with the old renderer, so they are dropped before the existing
        // markers get new icons.
        mLruCache.evictAll();
        for (Cluster cluster : mClusters) {
            if (cluster.getMarker() != null) {
                cluster.getMarker().setIcon(getBitmapDes(cluster.getClusterCount()));
            }
        }
    }

    public void CameraChangeFinishEvent(int clusterSize) {
        if (mIsCanceled) {
            return;
        }
        mClusterSize = clusterSize;
        assignClusters();
    }

    public void onDestroy() {
        mIsCanceled = true;
        removeMarkers();
        mClusters.clear();
        mClusterItems.clear();
        mLruCache.evictAll();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers added by addSingleClusterToMap carry a Cluster as their object; other
        // markers return false and are left to the map.
        Object object = marker.getObject();
        if (!(object instanceof Cluster)) {
            return false;
        }
        if (mClusterClickListener != null) {
            mClusterClickListener.onClick(marker, ((Cluster) object).getClusterItems());
        }
        // True marks the click as handled even when no listener is set.
        return true;
    }

    private void assignClusters() {
        // Old markers and clusters go first, so each call rebuilds all groups from all items at
        // the current projection.
        removeMarkers();
        mClusters.clear();
        // Screen point of each cluster's opening item, kept at the same index as mClusters.
        List<Point> centers = new ArrayList<>();
        Projection projection = mAMap.getProjection();
        for (ClusterItem clusterItem : mClusterItems) {
            LatLng latLng = clusterItem.getPosition();
            if (latLng == null) {
                continue;
            }
            // Distances are in screen pixels, so the same items group differently at another zoom
            // level.
            Point point = projection.toScreenLocation(latLng);
            Cluster cluster = null;
            for (int i = 0; i < mClusters.size(); i++) {
                Point center = centers.get(i);
                // Measured to the opening item only; with radius 100, items at x 0, 90 and 180 on
                // one row give two clusters: 90 joins the first, 180 is 180 away from it and opens
                // a new one.
                if (Math.hypot(point.x - center.x, point.y - center.y) < mClusterSize) {
                    cluster = mClusters.get(i);
                    break;
                }
            }
            if (cluster == null) {
                cluster = new Cluster(latLng);
                mClusters.add(cluster);
                centers.add(point);
            }
            cluster.addClusterItem(clusterItem);
        }
        for (Cluster cluster : mClusters) {
            addSingleClusterToMap(cluster);
        }
    }

    private void addSingleClusterToMap(Cluster cluster) {
        MarkerOptions markerOptions = new MarkerOptions();
        // Centred anchor puts the middle of the icon on the cluster position.
        markerOptions.anchor(0.5f, 0.5f)
                .icon(getBitmapDes(cluster.getClusterCount()))
                .position(cluster.getCenterLatLng());
        Marker marker = mAMap.addMarker(markerOptions);
        // Links marker and cluster both ways, for onMarkerClick and setClusterRenderer.
        marker.setObject(cluster);
        cluster.setMarker(marker);
        mAddMarkers.add(marker);
    }

    private void removeMarkers() {
        for (Marker marker : mAddMarkers) {
            marker.remove();
        }
        mAddMarkers.clear();
    }

    private BitmapDescriptor getBitmapDes(int num) {
        BitmapDescriptor bitmapDescriptor = mLruCache.get(num);
        if (bitmapDescriptor == null) {
            TextView textView = new TextView(mContext);
            // A single item gets no number, only the background.
            if (num > 1) {
                textView.setText(String.valueOf(num));
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            // Without a renderer or drawable the icon is the white text alone.
            if (mClusterRender != null) {
                Drawable drawable = mClusterRender.getDrawAble(num);
                if (drawable != null) {
                    textView.setBackground(drawable);
                }
            }
            bitmapDescriptor = BitmapDescriptorFactory.fromView(textView);
            // A null descriptor is not cached, so the next call for this count builds it again.
            if (bitmapDescriptor != null) {
                mLruCache.put(num, bitmapDescriptor);
            }
        }
        return bitmapDescriptor;
    }
}
