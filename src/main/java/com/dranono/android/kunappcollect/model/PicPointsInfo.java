package com.dranono.android.kunappcollect.model;

import com.amap.api.location.AMapLocation;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The photos taken at one point of a track: where they were taken and the pictures themselves.
 * Kept in a PathRecord, which is Serializable.
 */
public class PicPointsInfo implements Serializable {

    private AMapLocation mPicPoint;
    private ArrayList<ImageItem> selImageList = new ArrayList<>();

    public AMapLocation getmPicPoint() {
        return mPicPoint;
    }

    public void setmPicPoint(AMapLocation picPoint) {
        mPicPoint = picPoint;
    }

    public ArrayList<ImageItem> getSelImageList() {
        return selImageList;
    }

    public void setSelImageList(ArrayList<ImageItem> selImageList) {
        this.selImageList = selImageList;
    }
}
