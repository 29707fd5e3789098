package com.dranono.android.kunappcollect.record;

import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One mark point (a row of the markpoint table): title, description, photos, type (an index into
 * config.markPointType / markPointPics), whether it is shown on the map, time, place and height.
 * A new record is empty but usable: queryRecordById returns one when no row matches.
 */
public class MarkPointRecord {

    private int id;
    private String title = "";
    private String desc = "";
    private List<ImageItem> picPath = new ArrayList<>();
    private int type;
    private int isAddToMap;
    private long addTime;
    private LatLng latLng;
    private double height;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<ImageItem> getPicPath() {
        return picPath;
    }

    public void setPicPath(List<ImageItem> picPath) {
        this.picPath = picPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsAddToMap() {
        return isAddToMap;
    }

    public void setIsAddToMap(int isAddToMap) {
        this.isAddToMap = isAddToMap;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }
}
