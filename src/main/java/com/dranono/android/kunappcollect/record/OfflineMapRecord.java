/*
 * Plain holder for one offline map download, with no logic between its fields. Values come from a
 * database row or from the download code, and are read back through the getters. Nothing here
 * keeps the fields consistent with each other. The bounding box is not derived from polygonPoints,
 * and the downloaded tile count is not capped at totalTileNums, so whoever sets them must keep
 * them in step.
 */
package com.dranono.android.kunappcollect.record;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * One offline map area (a row of the offlineMap table): its polygon and bounding box, tile folder,
 * zoom levels and download progress. mType marks the list's footer rows ("加载更多", "没有更多了").
 */
public class OfflineMapRecord {

    private int id;
    private long addtime;
    /**
     * Null until set; none of the String fields has a default.
     */
    private String title;
    /**
     * Held as text, not a number, and this class never parses it.
     */
    private String zindex;
    private long size;
    private int type;
    /**
     * Starts as an empty list, so getPolygonPoints returns null only after setPolygonPoints(null).
     * The setter stores the caller's list itself, so later edits to that list show up here.
     */
    private List<LatLng> polygonPoints = new ArrayList<>();
    private String path;
    private int totalTileNums;
    /**
     * Counted separately from totalTileNums with no upper bound here, so a caller working out
     * progress, such as 250 of 1000, gets the numbers as they were set.
     */
    private int downLaodTileNums;
    private int downLoadStatus;
    private long downLoadSize;
    /**
     * The four edges are independent doubles: nothing here checks that latNorth is at least
     * latSouth or that lonEast is at least lonWest.
     */
    private double latNorth;
    private double latSouth;
    private double lonEast;
    private double lonWest;
    /**
     * No range is enforced on the level; it defaults to 0 like the other int fields.
     */
    private int curLevel;
    private String remaindTileStr;
    /**
     * Null by default, so rows that were never given a marker compare as null, not as an empty
     * string.
     */
    private String mType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getAddtime() {
        return addtime;
    }

    public void setAddtime(long addtime) {
        this.addtime = addtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getZindex() {
        return zindex;
    }

    public void setZindex(String zindex) {
        this.zindex = zindex;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<LatLng> getPolygonPoints() {
        return polygonPoints;
    }

    public void setPolygonPoints(List<LatLng> polygonPoints) {
        this.polygonPoints = polygonPoints;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTotalTileNums() {
        return totalTileNums;
    }

    public void setTotalTileNums(int totalTileNums) {
        this.totalTileNums = totalTileNums;
    }

    public int getDownLaodTileNums() {
        return downLaodTileNums;
    }

    public void setDownLaodTileNums(int downLaodTileNums) {
        this.downLaodTileNums = downLaodTileNums;
    }

    public int getDownLoadStatus() {
        return downLoadStatus;
    }

    public void setDownLoadStatus(int downLoadStatus) {
        this.downLoadStatus = downLoadStatus;
    }

    public long getDownLoadSize() {
        return downLoadSize;
    }

    public void setDownLoadSize(long downLoadSize) {
        this.downLoadSize = downLoadSize;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public void setLatNorth(double latNorth) {
        this.latNorth = latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public void setLatSouth(double latSouth) {
        this.latSouth = latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public void setLonEast(double lonEast) {
        this.lonEast = lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    public void setLonWest(double lonWest) {
        this.lonWest = lonWest;
    }

    public int getCurLevel() {
        return curLevel;
    }

    public void setCurLevel(int curLevel) {
        this.curLevel = curLevel;
    }

    public String getRemaindTileStr() {
        return remaindTileStr;
    }

    public void setRemaindTileStr(String remaindTileStr) {
        this.remaindTileStr = remaindTileStr;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }
}
