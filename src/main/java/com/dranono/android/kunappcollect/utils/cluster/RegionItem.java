/*
 * Point handed to ClusterOverlay, set once in the constructor with no setters. The overlay groups
 * by position alone; title, photos, template and link id reach the click listener inside the
 * cluster's item list.
 */
package com.dranono.android.kunappcollect.utils.cluster;

import com.amap.api.maps.model.LatLng;

/**
 * 地图上的一条云端记录：位置、鉴定名称、照片、模板和记录 id。
 */
public class RegionItem implements ClusterItem {
    private LatLng mLatLng;
    private String mTitle;
    private String mPhotos;
    private String mTpl;
    private String mLinkid;
    private boolean mIsSelf;

    public RegionItem(LatLng latLng, String title, String photos, String tpl, String linkid, boolean isSelf) {
        mLatLng = latLng;
        mTitle = title;
        mPhotos = photos;
        mTpl = tpl;
        mLinkid = linkid;
        mIsSelf = isSelf;
    }

    @Override
    public LatLng getPosition() {
        return mLatLng;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getmPhotos() {
        return mPhotos;
    }

    @Override
    public String getmTpl() {
        return mTpl;
    }

    @Override
    public String getmLinkid() {
        return mLinkid;
    }

    /**
     * Not part of ClusterItem, so code holding a ClusterItem must cast to RegionItem to read it.
     */
    public boolean isSelf() {
        return mIsSelf;
    }
}
