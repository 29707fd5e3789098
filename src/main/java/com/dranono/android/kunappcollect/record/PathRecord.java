/*
 * Holds one track in memory: distance, duration and speed as text, the list of path points with
 * start and end locations, picture groups, the flags stored in the track table, and fields that
 * PathDbAdapter neither reads nor writes, such as the cover image and user details.
 * PathDbAdapter.getRecord() fills it from a row, and callers can grow it with addpoint() and
 * addPicPointsInfo(). toString() and toString2() parse the distance and duration text into a short
 * summary.
 */
package com.dranono.android.kunappcollect.record;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.model.PicPointsInfo;
import com.dranono.android.kunappcollect.utils.DateUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * PathRecord记录轨迹对象参数
 * 
 */
public class PathRecord implements Serializable {
	private int UpPicNum;
	/**
	 * Kept as numeric text; toString() parses both and treats distance as meters, dividing by 1000
	 * to show kilometers.
	 */
	private String mDistance;
	private String mDuration;
	private AMapLocation mStartPoint;			//轨迹起点
	private AMapLocation mEndPoint;				//轨迹终点
	/**
	 * Starts as an empty list so addpoint() works on a new record; setPathline() replaces it with
	 * whatever list it is given.
	 */
	private List<AMapLocation> mPathLinePoints = new ArrayList<AMapLocation>();
	private String mAveragespeed;
	private String mStartDate;	
	private String mEndDate;
	private String mType;
	private long addtime;
	private String guijiName;
	private String desc;
	/**
	 * Raw stored picture strings; getRecord() copies them here and also expands them into
	 * mPicPointsInfo.
	 */
	private String picspath;
	private String picsgps;
	private String imageCover;
    //点位数量
    private String pointnumberCover ;
	/**
	 * Stays empty unless set or added to; getRecord() replaces it only when picspath is not empty.
	 */
	private List<PicPointsInfo> mPicPointsInfo = new ArrayList<PicPointsInfo>();	
	/**
	 * These defaults stay in place on any record whose columns are never read;
	 * queryRecordByCondition() never reads isOver and relies on its default of 1.
	 */
	private int isopen = 1;
	private int isSync = 0;
	private int isOver = 1;
	private int mId = 0;

	private String userAvatar;

	private String userId;

	private String userName;

	public int getUpPicNum() {
		return UpPicNum;
	}
	public void setUpPicNum(int upPicNum) {
		this.UpPicNum = upPicNum;
	}
	public String getPicspath() {
		return picspath;
	}
	public void setPicspath(String picspath) {
		this.picspath = picspath;
	}
	public String getPicsgps() {
		return picsgps;
	}
	public void setPicsgps(String picsgps) {
		this.picsgps = picsgps;
	}
	public int getIsOver() {
		return isOver;
	}
	public void setIsOver(int isOver) {
		this.isOver = isOver;
	}
	public int getIsSync() {
		return isSync;
	}
	public void setIsSync(int isSync) {
		this.isSync = isSync;
	}
	public long getAddtime() {
		return addtime;
	}
	public void setAddtime(long addtime) {
		this.addtime = addtime;
	}
	public int getId() {
		return mId;
	}
	public void setId(int innerID) {
		this.mId = innerID;
	}

	public AMapLocation getStartpoint() {
		return mStartPoint;
	}
	public void setStartpoint(AMapLocation startpoint) {
		this.mStartPoint = startpoint;
	}
	public AMapLocation getEndpoint() {
		return mEndPoint;
	}
	public void setEndpoint(AMapLocation endpoint) {
		this.mEndPoint = endpoint;
	}
	public List<AMapLocation> getPathline() {
		return mPathLinePoints;
	}
	public void setPathline(List<AMapLocation> pathline) {
		this.mPathLinePoints = pathline;
	}

	public String getDistance() {
		return mDistance;
	}
	public void setDistance(String distance) {
		this.mDistance = distance;
	}
	public String getDuration() {
		return mDuration;
	}
	public void setDuration(String duration) {
		this.mDuration = duration;
	}
	public String getAveragespeed() {
		return mAveragespeed;
	}
	public void setAveragespeed(String averagespeed) {
		this.mAveragespeed = averagespeed;
	}
	public String getmStartDate() {
		return mStartDate;
	}
	public void setmStartDate(String startDate) {
		this.mStartDate = startDate;
	}
	public String getmEndDate() {
		return mEndDate;
	}
	public void setmEndDate(String endDate) {
		this.mEndDate = endDate;
	}
	/**
	 * Appends to whatever list mPathLinePoints holds at the time, including a list passed to
	 * setPathline().
	 */
	public void addpoint(AMapLocation location) {
		this.mPathLinePoints.add(location);
	}
	public void addPicPointsInfo(PicPointsInfo location) {
		this.mPicPointsInfo.add(location);
	}
	public List<PicPointsInfo> getmPicPointsInfo() {
		return mPicPointsInfo;
	}
	public void setmPicPointsInfo(List<PicPointsInfo> mPicPointsInfo) {
		this.mPicPointsInfo = mPicPointsInfo;
	}
	public String getmType() {
		return mType;
	}
	public void setmType(String mType) {
		this.mType = mType;
	}
	public String getGuijiName() {
		return guijiName;
	}
	public void setGuijiName(String guijiName) {
		this.guijiName = guijiName;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIsopen() {
		return isopen;
	}
	public void setIsopen(int isopen) {
		this.isopen = isopen;
	}
	
	public String getPointnumberCover() {
		return pointnumberCover;
	}
	public void setPointnumberCover(String pointnumberCover) {
		this.pointnumberCover = pointnumberCover;
	}

	public String getImageCover() {
		return imageCover;
	}
	public void setImageCover(String imageCover) {
		this.imageCover = imageCover;
	}
	
	public String getUserAvatar() {
		return userAvatar;
	}
	public void setUserAvatar(String userAvatar) {
		this.userAvatar = userAvatar;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}

	private String pathFile;
	public String getPathFile() {
		return pathFile;
	}
	public void setPathFile(String pathFile) {
		this.pathFile = pathFile;
	}
	
	/**
	 * Formats to one decimal place: a stored distance of "1534" becomes 1.534 and prints as "1.5".
	 */
	DecimalFormat decimalFormat=new DecimalFormat("0.0");
	@Override
	public String toString() {
		// Throws if distance or duration is null or not numeric, because both go straight to
		// Double.parseDouble().
		String pointCountStr = "坐标点:" + getPathline().size() + ", ";
		String distanceStr = "里程:"
				+ decimalFormat.format((Double.parseDouble(getDistance()) / 1000))
				+ "km, ";
		String durationStr = "耗时:"
				+ DateUtil.formatSecond(Double.parseDouble(getDuration()));
		return pointCountStr + distanceStr + durationStr;
	}
	
	/**
	 * Same summary as toString() but without the point count.
	 */
	public String toString2() {
		String distanceStr = "里程:"
				+ decimalFormat.format((Double.parseDouble(getDistance()) / 1000))
				+ "km, ";
		String durationStr = "耗时:"
				+ DateUtil.formatSecond(Double.parseDouble(getDuration()));
		return distanceStr + durationStr;
	}

	// 暂时无用
	private float getsDistance(List<AMapLocation> mlocation) {
		// Adds up DataUtil.DistanceOfTwoPoints over each consecutive pair, so n points give n-1
		// segments; a null list, an empty list and a single point all return 0.
		float distance = 0.0f;
		if (mlocation == null || mlocation.size() == 0) {
			return 0.0f;
		}
		for (int i = 0; i < mlocation.size() - 1; i++) {
			AMapLocation firstLatLng = mlocation.get(i);
			AMapLocation secondLatLng = mlocation.get(i + 1);
			distance += DataUtil.DistanceOfTwoPoints(new LatLng(firstLatLng
					.getLatitude(), firstLatLng.getLongitude()), new LatLng(
					secondLatLng.getLatitude(), secondLatLng.getLongitude()));
		}
		return distance;
	}
}
