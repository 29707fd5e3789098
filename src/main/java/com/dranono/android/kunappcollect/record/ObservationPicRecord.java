/*
 * Holds one observationPic row as filled in by ObservationPicDbAdapter.getRecord, with plain
 * getters and setters and no logic of its own.
 */
package com.dranono.android.kunappcollect.record;

import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.model.ImageItem;

import java.util.List;

public class ObservationPicRecord {
 

    private int id;
    private String desc;
    /**
     * ImageItems parsed from the stored picPath string; stays null when that column is null or
     * empty.
     */
    private List<ImageItem> picPath;
    private String relativeProject;
    private String location;
    /**
     * Built by DataUtil.parseLatLng from the stored latlng text.
     */
    private LatLng latLng;
    /**
     * Kept as ints rather than booleans; the adapter copies them straight from their integer
     * columns.
     */
    private int isAddToMap;
    private int isCultivate;
    private String identify;
    private long addTime;
    
    /**
     * Not a column of observationPic: getColumns() and getRecord() never touch it, so only callers
     * set it.
     */
    private String mType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getRelativeProject() {
        return relativeProject;
    }

    public void setRelativeProject(String relativeProject) {
        this.relativeProject = relativeProject;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
    
    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latlng) {
        this.latLng = latlng;
    }
    

    public int getIsAddToMap() {
		return isAddToMap;
	}

	public void setIsAddToMap(int isAddToMap) {
		this.isAddToMap = isAddToMap;
	}

	public int getIsCultivate() {
		return isCultivate;
	}

	public void setIsCultivate(int isCultivate) {
		this.isCultivate = isCultivate;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}
	

	public long getAddTime() {
		return addTime;
	}

	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	   
	public String getmType() {
		return mType;
	}

	public void setmType(String mType) {
		this.mType = mType;
	}
   
}
