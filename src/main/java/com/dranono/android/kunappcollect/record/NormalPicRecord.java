/*
 * Holds one row of the normalpic table in memory; NormalPicDbAdapter.getRecord fills every field
 * through the setters, and callers read them back through the matching getters. No getter or
 * setter checks or converts its value. It implements Serializable, so serializing succeeds only if
 * ImageItem and LatLng are serializable as well.
 */
package com.dranono.android.kunappcollect.record;

import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.model.ImageItem;

public class NormalPicRecord implements java.io.Serializable{

	/**
	 * Row id from the id column; 0 on a record built for a missing row.
	 */
	private int mId;
	/**
	 * Value of the addtime column, also used by deletebydate for exact matching.
	 */
	private long mAddDate;
	/**
	 * Parsed from the picpath column by DataUtil.parseImageItem.
	 */
	private ImageItem mImageItem;
	private String mDesc;
	private LatLng mLatLng;// 纬度经度
	private int isSync;// 是否被同步 0-未同步，1-已同步
	private int track_id;// 所属轨迹id
	private int mark_id;// 所属标注点id
	private int observation_id;// 所属观测记录id
	private int isIdentify;// 是否被鉴定 0-未鉴定，1-已鉴定
	private String address;// 拍摄地址
	private int isPublic;// 是否公开 0-不公开，1-公开
	private int isCultivate;// 是否培育 0-未培育，1-已培育
	private String filePath;// 拍摄标本
	private String identify;// 标本鉴定
	private String cloudId;// 云端id
	/**
	 * Text of the sync_id column; the two rel_* fields below are the columns the adapter's count
	 * queries match with LIKE.
	 */
	private String sync_id;
	private String rel_project_sync_ids;
	private String rel_record_sync_ids;
	private int isAddToProject;// 是否属于项目 0-不属于，1-属于
	

	

	/**
	 * Leaves every field at its default, 0 or null, which is what queryRecordById returns when no
	 * row matches.
	 */
	public NormalPicRecord() {

	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public long getmAddDate() {
		return mAddDate;
	}

	public void setmAddDate(long mAddDate) {
		this.mAddDate = mAddDate;
	}

	public String getmDesc() {
		return mDesc;
	}

	public void setmDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public ImageItem getmImageItem() {
		return mImageItem;
	}

	public void setmImageItem(ImageItem mImageItem) {
		this.mImageItem = mImageItem;
	}

	public LatLng getmLatLng() {
		return mLatLng;
	}

	public void setmLatLng(LatLng mLatLng) {
		this.mLatLng = mLatLng;
	}

	public int getIsSync() {
		return isSync;
	}

	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}

	public int getTrack_id() {
		return track_id;
	}

	public void setTrack_id(int track_id) {
		this.track_id = track_id;
	}

	public int getMark_id() {
		return mark_id;
	}

	public void setMark_id(int mark_id) {
		this.mark_id = mark_id;
	}

	public int getObservation_id() {
		return observation_id;
	}

	public void setObservation_id(int observation_id) {
		this.observation_id = observation_id;
	}

	public int getIsIdentify() {
		return isIdentify;
	}

	public void setIsIdentify(int isIdentify) {
		this.isIdentify = isIdentify;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getIsPublic() {
		return isPublic;
	}

	public void setIsPublic(int isPublic) {
		this.isPublic = isPublic;
	}

	public int getIsCultivate() {
		return isCultivate;
	}

	public void setIsCultivate(int isCultivate) {
		this.isCultivate = isCultivate;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getIdentify() {
		return identify;
	}

	public void setIdentify(String identify) {
		this.identify = identify;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getSync_id() {
		return sync_id;
	}

	public void setSync_id(String sync_id) {
		this.sync_id = sync_id;
	}

	public String getRel_project_sync_ids() {
		return rel_project_sync_ids;
	}

	public void setRel_project_sync_ids(String rel_project_sync_ids) {
		this.rel_project_sync_ids = rel_project_sync_ids;
	}

	public String getRel_record_sync_ids() {
		return rel_record_sync_ids;
	}

	public void setRel_record_sync_ids(String rel_record_sync_ids) {
		this.rel_record_sync_ids = rel_record_sync_ids;
	}

	public int getIsAddToProject() {
		return isAddToProject;
	}

	public void setIsAddToProject(int isAddToProject) {
		this.isAddToProject = isAddToProject;
	}

}
