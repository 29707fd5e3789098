/*
 * Converts between location, media and personnel objects and the delimited strings stored in
 * records. Points are written as "lat,lng" or "lat|lng", lists are joined with ",", tracks with
 * ";", and media entries take the form path|rowid_time. The media parsers look up each record id
 * in local SQLite tables (normalpic, resourceVideo, resourceAudio) to drop deleted items and to
 * fill in cover, duration or sync ids. The remaining helpers build and migrate per-template record
 * tables: template JSON goes through fieldsToFieldListNeed, then fieldListCreateSqlString, which
 * loads the field pool once and asks fieldCreateSqlString for each column's type and default.
 * Every method is static and the class keeps no state.
 */
package com.dranono.android.kunappcollect.record;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.api.trace.TraceLocation;
import com.luck.picture.lib.entity.LocalMedia;
import com.dranono.android.kunappcollect.ChooseDialog.JsonTools;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.model.AudioItem;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.PersonnelType;
import com.dranono.android.kunappcollect.model.Photo;
import com.dranono.android.kunappcollect.model.PicPointsInfo;
import com.dranono.android.kunappcollect.model.VideoItem;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataUtil {

	/**
	 * 转化为轨迹对象列表
	 * 
	 * @param locations
	 * @return
	 */
	public static List<TraceLocation> parseTraceLocationList(List<AMapLocation> locations) {
		// Copies bearing, latitude, longitude, speed and time from each fix, in list order;
		// altitude, accuracy and provider are not carried over. A null list gives an empty list
		// rather than null, but every element must be non-null.
		List<TraceLocation> traceLocations = new ArrayList<TraceLocation>();
		if (locations == null) {
			return traceLocations;
		}
		for (int i = 0; i < locations.size(); i++) {
			TraceLocation traceLocation = new TraceLocation();
			AMapLocation location = locations.get(i);
			traceLocation.setBearing(location.getBearing());
			traceLocation.setLatitude(location.getLatitude());
			traceLocation.setLongitude(location.getLongitude());
			traceLocation.setSpeed(location.getSpeed());
			traceLocation.setTime(location.getTime());
			traceLocations.add(traceLocation);
		}
		return traceLocations;
	}

	/**
	 * Single-fix form of parseTraceLocationList that copies the same five fields; location must be
	 * non-null.
	 */
	public static TraceLocation parseTraceLocation(AMapLocation location) {
		TraceLocation traceLocation = null;
		traceLocation = new TraceLocation();
		traceLocation.setBearing(location.getBearing());
		traceLocation.setLatitude(location.getLatitude());
		traceLocation.setLongitude(location.getLongitude());
		traceLocation.setSpeed(location.getSpeed());
		traceLocation.setTime(location.getTime());
		return traceLocation;
	}

	/**
	 * Passes latitude and longitude through GPSUtil.gps84_To_Gcj02, reading index 0 as latitude
	 * and index 1 as longitude. The "gps" given to the constructor is then replaced by setProvider
	 * with the source fix's provider. Bearing, speed, time, altitude and accuracy are copied
	 * unchanged.
	 */
	public static AMapLocation parseAMapLocation(Location location) {
		AMapLocation aMapLocation = new AMapLocation("gps");
		double[] latlog = GPSUtil.gps84_To_Gcj02(location.getLatitude(), location.getLongitude());
		aMapLocation.setBearing(location.getBearing());
		aMapLocation.setLatitude(latlog[0]);
		aMapLocation.setLongitude(latlog[1]);
		aMapLocation.setSpeed(location.getSpeed());
		aMapLocation.setTime(location.getTime());
		aMapLocation.setAltitude(location.getAltitude());
		aMapLocation.setAccuracy(location.getAccuracy());
		aMapLocation.setProvider(location.getProvider());
		return aMapLocation;
	}

	/**
	 * Same copy as parseAMapLocation, but the coordinates are kept exactly as the platform fix
	 * reported them, with no GPSUtil conversion.
	 */
	public static AMapLocation parseAMapLocationToGps84(Location location) {
		AMapLocation aMapLocation = new AMapLocation("gps");
		aMapLocation.setBearing(location.getBearing());
		aMapLocation.setLatitude(location.getLatitude());
		aMapLocation.setLongitude(location.getLongitude());
		aMapLocation.setSpeed(location.getSpeed());
		aMapLocation.setTime(location.getTime());
		aMapLocation.setAltitude(location.getAltitude());
		aMapLocation.setAccuracy(location.getAccuracy());
		aMapLocation.setProvider(location.getProvider());
		return aMapLocation;
	}

	/**
	 * 转化为绘制轨迹所用的点
	 * 
	 * @param locations
	 * @return
	 */
	public static List<LatLng> parseLatLngList(List<AMapLocation> locations) {
		// Keeps the coordinates as stored; parseLatLngListToGcj02 is the variant that applies the
		// GPSUtil conversion. A null list yields an empty list.
		List<LatLng> latLngs = new ArrayList<LatLng>();
		if (locations == null) {
			return latLngs;
		}
		for (int i = 0; i < locations.size(); i++) {
			AMapLocation location = locations.get(i);
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			LatLng latLng = new LatLng(latitude, longitude);
			latLngs.add(latLng);
		}
		return latLngs;
	}

	/**
	 * Each point goes through GPSUtil.gps84_To_Gcj02 before it becomes a LatLng. Passing fixes
	 * already converted, such as those from parseAMapLocation, applies the conversion a second
	 * time.
	 */
	public static List<LatLng> parseLatLngListToGcj02(List<AMapLocation> locations) {
		List<LatLng> latLngs = new ArrayList<LatLng>();
		if (locations == null) {
			return latLngs;
		}
		for (int i = 0; i < locations.size(); i++) {
			AMapLocation location = locations.get(i);
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();
			double[] latlog = GPSUtil.gps84_To_Gcj02(latitude, longitude);
			LatLng latLng = new LatLng(latlog[0], latlog[1]);
			latLngs.add(latLng);
		}
		return latLngs;
	}

	/**
	 * 解析AMapLocation[latitude=22.7420;longitude=121.640000;time=1386692153000;
	 * speed=11.960000;bearing=13.000000]
	 * 
	 * @param str
	 *            格式是纬度,经度,provider,time,speed,bearing 或 纬度,经度 或 纬度,经度,time,speed,altitude
	 */
	public static AMapLocation parseLocation(String str) {
		AMapLocation locData = null;
		// Null, empty and "[]" all mean no location. Any item count other than 6, 2 or 5 falls
		// through every branch and returns null, and parseLocations relies on that null to drop
		// the segment.
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		// The number of comma items picks the layout. "30.5,114.2" has 2 items and gives a "gps"
		// fix with only coordinates. "30.5,114.2,1000,,12.5" has 5 items: time 1000, speed left
		// unset because item 3 is empty, and altitude 12.5. Only the speed of the 5-item layout
		// may be empty; any other non-numeric item throws NumberFormatException.
		String[] items = str.split(",");
		if (items.length == 6) {
			// In the 6-item layout, item 2 is the provider, used for both the constructor and
			// setProvider, and item 3 is the time.
			locData = new AMapLocation(items[2]);
			locData.setProvider(items[2]);
			locData.setLatitude(Double.parseDouble(items[0]));
			locData.setLongitude(Double.parseDouble(items[1]));
			locData.setTime(Long.parseLong(items[3]));
			locData.setSpeed(Float.parseFloat(items[4]));
			locData.setBearing(Float.parseFloat(items[5]));
		} else if (items.length == 2) {
			locData = new AMapLocation("gps");
			locData.setLatitude(Double.parseDouble(items[0]));
			locData.setLongitude(Double.parseDouble(items[1]));
		} else if (items.length == 5) {
			locData = new AMapLocation("gps");
			locData.setLatitude(Double.parseDouble(items[0]));
			locData.setLongitude(Double.parseDouble(items[1]));
			locData.setTime(Long.parseLong(items[2]));
			if (!items[3].equals(""))
				locData.setSpeed(Float.parseFloat(items[3]));
			locData.setAltitude(Double.parseDouble(items[4]));
		}
		return locData;
	}

	public static AMapLocation parseLocationToGcj02(String str) {
		AMapLocation locData = null;
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		String[] items = str.split(",");
		// The conversion runs before the item count is checked. The string therefore needs at
		// least two numeric items even when its count matches none of the layouts and null is
		// returned.
		double[] latlog = GPSUtil.gps84_To_Gcj02(Double.parseDouble(items[0]), Double.parseDouble(items[1]));
		if (items.length == 6) {
			locData = new AMapLocation(items[2]);
			locData.setProvider(items[2]);
			locData.setLatitude(latlog[0]);
			locData.setLongitude(latlog[1]);
			locData.setTime(Long.parseLong(items[3]));
			locData.setSpeed(Float.parseFloat(items[4]));
			locData.setBearing(Float.parseFloat(items[5]));
		} else if (items.length == 2) {
			locData = new AMapLocation("gps");
			locData.setLatitude(latlog[0]);
			locData.setLongitude(latlog[1]);
		} else if (items.length == 5) {
			locData = new AMapLocation("gps");
			locData.setLatitude(latlog[0]);
			locData.setLongitude(latlog[1]);
			locData.setTime(Long.parseLong(items[2]));
			if (!items[3].equals(""))
				locData.setSpeed(Float.parseFloat(items[3]));
			locData.setAltitude(Double.parseDouble(items[4]));
		}
		return locData;
	}

	/**
	 * Reads the same three layouts as parseLocation, but into a platform Location instead of an
	 * AMapLocation, with no coordinate conversion.
	 */
	public static Location parseNorLocation(String str) {
		Location locData = null;
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		String[] items = str.split(",");
		if (items.length == 6) {
			locData = new Location(items[2]);
			locData.setProvider(items[2]);
			locData.setLatitude(Double.parseDouble(items[0]));
			locData.setLongitude(Double.parseDouble(items[1]));
			locData.setTime(Long.parseLong(items[3]));
			locData.setSpeed(Float.parseFloat(items[4]));
			locData.setBearing(Float.parseFloat(items[5]));
		} else if (items.length == 2) {
			locData = new Location("gps");
			locData.setLatitude(Double.parseDouble(items[0]));
			locData.setLongitude(Double.parseDouble(items[1]));
		} else if (items.length == 5) {
			locData = new Location("gps");
			locData.setLatitude(Double.parseDouble(items[0]));
			locData.setLongitude(Double.parseDouble(items[1]));
			locData.setTime(Long.parseLong(items[2]));
			if (!items[3].equals(""))
				locData.setSpeed(Float.parseFloat(items[3]));
			locData.setAltitude(Double.parseDouble(items[4]));
		}
		return locData;
	}

	/**
	 * 将地图坐标由gps84转换为gcj02，正常地图定位存的数据为gps84
	 * 
	 * @param str
	 * @return
	 */
	public static AMapLocation parseLocation_gps84_To_Gcj02(String str) {
		// Same steps as parseLocationToGcj02: the coordinates are converted first, then the item
		// count picks the 6-, 2- or 5-item layout, and any other count returns null.
		AMapLocation locData = null;
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		String[] items = str.split(",");
		double[] latlog = GPSUtil.gps84_To_Gcj02(Double.parseDouble(items[0]), Double.parseDouble(items[1]));
		if (items.length == 6) {
			locData = new AMapLocation(items[2]);
			locData.setProvider(items[2]);
			locData.setLatitude(latlog[0]);
			locData.setLongitude(latlog[1]);
			locData.setTime(Long.parseLong(items[3]));
			locData.setSpeed(Float.parseFloat(items[4]));
			locData.setBearing(Float.parseFloat(items[5]));
		} else if (items.length == 2) {
			locData = new AMapLocation("gps");
			locData.setLatitude(latlog[0]);
			locData.setLongitude(latlog[1]);
		} else if (items.length == 5) {
			locData = new AMapLocation("gps");
			locData.setLatitude(latlog[0]);
			locData.setLongitude(latlog[1]);
			locData.setTime(Long.parseLong(items[2]));
			if (!items[3].equals(""))
				locData.setSpeed(Float.parseFloat(items[3]));
			locData.setAltitude(Double.parseDouble(items[4]));
		}
		return locData;
	}

	/**
	 * Reads only the first two comma items as latitude and longitude, so the 2-, 5- and 6-item
	 * location strings all yield their point here. A string with fewer than two items throws.
	 */
	public static LatLng parseLatLng(String str) {
		LatLng locData = null;
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		String[] items = str.split(",");
		locData = new LatLng(Double.parseDouble(items[0]), Double.parseDouble(items[1]));
		return locData;
	}

	/**
	 * 
	 * @param str
	 * @param separator
	 *            纬度与经度的分隔符
	 * @return
	 */
	public static LatLng parseLatLng(String str, String separator) {
		// String.split treats separator as a regular expression. The "|" written by
		// getLatlngItemString must therefore be passed as "\\|", since a bare "|" would split
		// between every character.
		LatLng locData = null;
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		String[] items = str.split(separator);
		locData = new LatLng(Double.parseDouble(items[0]), Double.parseDouble(items[1]));
		return locData;
	}

	public static ArrayList<AMapLocation> parseLocations(String str) {
		// Segments are separated by ";" and each is parsed with parseLocation. Segments that give
		// null are skipped, such as the empty one in "30.5,114.2;;31.0,115.0", so that input
		// yields two fixes. str must be non-null.
		ArrayList<AMapLocation> mapLocations = new ArrayList<AMapLocation>();
		AMapLocation locData = null;
		String[] mapLocationStrings = str.split(";");
		for (int i = 0; i < mapLocationStrings.length; i++) {
			locData = null;
			locData = parseLocation(mapLocationStrings[i]);
			if (locData != null) {
				mapLocations.add(locData);
			}
		}
		return mapLocations;
	}

	/**
	 * 将地图坐标由gps84转换为gcj02，正常地图定位存的数据为gps84
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<AMapLocation> parseLocations_gps84_To_Gcj02(String str) {
		// Same loop as parseLocations, but each segment goes through parseLocation_gps84_To_Gcj02,
		// so every kept fix has converted coordinates.
		ArrayList<AMapLocation> mapLocations = new ArrayList<AMapLocation>();
		AMapLocation locData = null;
		String[] mapLocationStrings = str.split(";");
		for (int i = 0; i < mapLocationStrings.length; i++) {
			locData = null;
			locData = parseLocation_gps84_To_Gcj02(mapLocationStrings[i]);
			if (locData != null) {
				mapLocations.add(locData);
			}
		}
		return mapLocations;
	}

	/**
	 * 字符串转化为ImageItem列表
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<ImageItem> parseImageItems(String str) {
		// Entries are comma-separated and may carry a "|" suffix; only the text before the first
		// "|" becomes the path. "a.jpg|12_1000" and "a.jpg" therefore give the same item. Unlike
		// parseImageItemsExist, no database lookup is made here.
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		ImageItem imageItem = null;
		String[] itemStrings = str.split(",");
		for (int i = 0; i < itemStrings.length; i++) {
			imageItem = null;
			String[] parts = itemStrings[i].split("\\|");
			imageItem = parseImageItem(parts[0]);
			if (imageItem != null) {
				imageItems.add(imageItem);
			}
		}
		return imageItems;
	}

	/**
	 * 返回存在于normal收集当中的图片集合（跳过删除的图片）
	 */
	public static ArrayList<ImageItem> parseImageItemsExist(String str) {
		// Each entry must have the form path|rowid_time, because parts[1] is read unconditionally.
		// The rowid before the first "_" is checked with checkPicRecordItemExist, which opens the
		// picture adapter once per entry.
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		ImageItem imageItem = null;
		String[] itemStrings = str.split(",");
		for (int i = 0; i < itemStrings.length; i++) {
			imageItem = null;
			String[] parts = itemStrings[i].split("\\|");
			imageItem = parseImageItem(parts[0]);
			if (imageItem != null && checkPicRecordItemExist(parts[1].split("_")[0])) {
				imageItems.add(imageItem);
			}
		}
		return imageItems;
	}

	/**
	 * 返回存在于normal收集当中的图片集合（跳过删除的图片）
	 */
	public static String parseImageItemsStringExist(String str) {
		// Returns the input entries unchanged and in their original order, minus those whose
		// picture row no longer exists. For "a.jpg|12_1000,b.jpg|13_1001" with row 13 gone, the
		// result is "a.jpg|12_1000". When nothing survives the result is an empty string, while
		// null, empty or "[]" input returns null.
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		StringBuffer keptItems = new StringBuffer();
		String[] itemStrings = str.split(",");
		for (int i = 0; i < itemStrings.length; i++) {
			String[] parts = itemStrings[i].split("\\|");
			int partslength = parts.length;
			String picrecordid = parts[1].split("_")[0];

			if (checkPicRecordItemExist(picrecordid)) {
				keptItems.append(itemStrings[i]);
				keptItems.append(",");
			}
		}
		// Every kept entry adds a trailing comma, so the last character is removed only when
		// something was kept.
		String str2 = keptItems.toString();
		if (str2.length() == 0) {
			return "";
		}
		return str2.substring(0, str2.length() - 1);

	}

	/**
	 * A row counts as present when the record returned for it has a non-null image item. rowid
	 * must parse as an int.
	 */
	public static boolean checkPicRecordItemExist(String rowid) {
		boolean ItemExist = false;

		NormalPicDbAdapter dbAdapter = new NormalPicDbAdapter(CommonUtils.getApp());
		dbAdapter.open();
		if (dbAdapter.queryRecordById(Integer.parseInt(rowid)).getmImageItem() != null) {
			ItemExist = true;
		}
		dbAdapter.close();
		return ItemExist;
	}

	/**
	 * Here a row counts as present only when its filePath column is a non-empty string; tablename
	 * chooses the table, for example resourceVideo or resourceAudio. The row map returned for
	 * rowid must be non-null.
	 */
	public static boolean checkResourceRecordItemExist(String rowid, String tablename) {
		boolean ItemExist = false;

		CommonDbAdapter dbAdapter = new CommonDbAdapter(CommonUtils.getApp(), tablename);
		Map<String, Object> recmap = dbAdapter.queryRecordById(Integer.parseInt(rowid));
		String filePathStr = (String) recmap.get("filePath");
		if (filePathStr != null && !filePathStr.equals("")) {
			ItemExist = true;
		}
		return ItemExist;
	}

	/**
	 * 返回视频集合（跳过记录中已删除的视频），每项格式为 路径|记录id_时间
	 */
	public static ArrayList<VideoItem> parseVideoItemsExist(String str) {
		// Entries with a "|" are checked against resourceVideo and dropped when that row has no
		// file path. Entries without one, such as a bare "v.mp4", are added with record id "0" and
		// are not checked.
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		ArrayList<VideoItem> videoItems = new ArrayList<VideoItem>();
		VideoItem videoItem = null;
		String[] itemStrings = str.split(",");
		for (int i = 0; i < itemStrings.length; i++) {
			videoItem = null;
			String[] parts = itemStrings[i].split("\\|");
			if (parts.length > 1) {
				// parseVideoItem reads the same row for cover and duration, so each entry with a
				// record part queries resourceVideo twice.
				videoItem = parseVideoItem(parts[0], parts[1].split("_")[0]);
				// 是视频的情况
				if (videoItem != null && checkResourceRecordItemExist(parts[1].split("_")[0], "resourceVideo")) {
					videoItems.add(videoItem);
				}
			} else {
				// A blank path here makes parseVideoItem return null, and that null is still added
				// to the list.
				videoItem = parseVideoItem(parts[0], "0");
				videoItems.add(videoItem);
			}

		}
		return videoItems;
	}

	/**
	 * 返回音频集合（跳过记录中已删除的音频），每项格式为 路径|记录id_时间
	 */
	public static ArrayList<AudioItem> parseAudioItemsExist(String str) {
		// Same rules as parseVideoItemsExist, applied to resourceAudio. Entries with a record part
		// are kept only when that row still has a file path; entries without one get record id "0"
		// and are added unchecked.
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		ArrayList<AudioItem> audioItems = new ArrayList<AudioItem>();
		AudioItem audioItem = null;
		String[] itemStrings = str.split(",");
		for (int i = 0; i < itemStrings.length; i++) {
			audioItem = null;
			String[] parts = itemStrings[i].split("\\|");
			if (parts.length > 1) {
				audioItem = parseAudioItem(parts[0], parts[1].split("_")[0]);
				if (audioItem != null && checkResourceRecordItemExist(parts[1].split("_")[0], "resourceAudio")) {
					audioItems.add(audioItem);
				}

			} else {
				audioItem = parseAudioItem(parts[0], "0");
				audioItems.add(audioItem);
			}

		}
		return audioItems;
	}

	/**
	 * 从一堆图片名称，获取syncid的项
	 * 
	 * @param str
	 * @return
	 */
	public static String parseImageItemsSyncID(String username, String str) {
		// Each entry must look like name|rowid_time, and the normalpic row for rowid decides what
		// goes into the result. Its sync_id is used when set, else its filePath, else
		// username_rowid_time. For example, user "u" and entry "a.jpg|12_1000" with neither column
		// set gives "u_12_1000".
		CommonDbAdapter dbAdapter = new CommonDbAdapter(CommonUtils.getApp(), "normalpic");
		String[] itemStrings = str.split(",");
		StringBuilder strBuf = new StringBuilder();
		for (int i = 0; i < itemStrings.length; i++) {
			String[] parts = itemStrings[i].split("\\|");
			String piccodestring = parts[1];
			String rowid = piccodestring.split("_")[0];
			Map<String, Object> mediaMap = dbAdapter.queryRecordById(Integer.parseInt(rowid));
			// 取图片的syncid
			String picsyncid = (String) mediaMap.get("sync_id");
			// 取图片的filepath
			String picfilepath = (String) mediaMap.get("filePath");
			if (picsyncid == null || picsyncid.equals("")) {
				if (picfilepath == null || picfilepath.equals("")) {
					strBuf.append(username + "_" + piccodestring);
					strBuf.append(",");
				} else {
					strBuf.append(picfilepath);
					strBuf.append(",");
				}
			} else {
				strBuf.append(picsyncid);
				strBuf.append(",");
			}

		}
		// The result keeps the input order and count, one item per entry. str must hold at least
		// one entry; an empty string still fails when parts[1] is read.
		String str2 = strBuf.toString();

		return str2.substring(0, str2.length() - 1);

	}

	/**
	 * 从一堆音频名称，获取syncid的项
	 * 
	 * @param str
	 * @return
	 */
	public static String parseImageItemsSyncIDAudio(String username, String str) {
		// Audio version of parseImageItemsSyncID using resourceAudio. It uses sync_id when set,
		// otherwise "audio_" + username + "_" + rowid_time, with no filePath fallback. Entry
		// "r.aac|4_1000" for user "u" with no sync_id gives "audio_u_4_1000".
		CommonDbAdapter dbAdapter = new CommonDbAdapter(CommonUtils.getApp(), "resourceAudio");
		String[] itemStrings = str.split(",");
		StringBuilder strBuf = new StringBuilder();
		for (int i = 0; i < itemStrings.length; i++) {
			String[] parts = itemStrings[i].split("\\|");
			String piccodestring = parts[1];
			String rowid = piccodestring.split("_")[0];
			Map<String, Object> mediaMap = dbAdapter.queryRecordById(Integer.parseInt(rowid));
			// 取音频的syncid
			String syncid = (String) mediaMap.get("sync_id");
			if (syncid == null || syncid.equals("")) {
				strBuf.append("audio" + "_" + username + "_" + piccodestring);
				strBuf.append(",");
			} else {
				strBuf.append(syncid);
				strBuf.append(",");
			}

		}
		String str2 = strBuf.toString();

		return str2.substring(0, str2.length() - 1);

	}

	/**
	 * 字符串转化为ImageItem列表(无后缀)
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<ImageItem> parseImageItemsPure(String str) {
		// Unlike parseImageItems, the whole entry becomes the path with no "|" stripping. Blank
		// entries are dropped, so "a.jpg,,b.jpg" yields two items, and input "[]" yields an empty
		// list rather than null.
		if (str == null || str.equals("")) {
			return null;
		}
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		ImageItem imageItem = null;
		String[] itemStrings = str.split(",");
		for (int i = 0; i < itemStrings.length; i++) {
			imageItem = null;
			imageItem = parseImageItem(itemStrings[i]);
			if (imageItem != null) {
				imageItems.add(imageItem);
			}
		}
		return imageItems;
	}

	/**
	 * 转化LocalMedia为ImageItem
	 * 
	 * @param list
	 * @return
	 */
	public static ArrayList<ImageItem> parseLocalMediaImageItems(List<LocalMedia> list) {
		// Null or empty input returns null rather than an empty list. Each media path goes through
		// parseImageItem, which drops empty paths.
		if (list == null || list.size() == 0) {
			return null;
		}
		ArrayList<ImageItem> imageItems = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			ImageItem imageItem = null;
			imageItem = parseImageItem(list.get(i).getPath());
			if (imageItem != null) {
				imageItems.add(imageItem);
			}
		}
		return imageItems;
	}

	/**
	 * 转化LocalMedia为VideoItem
	 * 
	 * @param list
	 * @return
	 */
	public static ArrayList<VideoItem> parseLocalMediaVideoItems(List<LocalMedia> list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		// Copies path, duration, width and height from each picker entry. No database lookup is
		// made, and cover and isCompressed are not set here.
		ArrayList<VideoItem> videoItems = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			VideoItem item = new VideoItem();
			item.filePath = list.get(i).getPath();
			item.duration = list.get(i).getDuration();
			item.width = list.get(i).getWidth();
			item.height = list.get(i).getHeight();
			videoItems.add(item);
		}
		return videoItems;
	}

	/**
	 * 转化LocalMedia为AudioItem
	 * 
	 * @param list
	 * @return
	 */
	public static ArrayList<AudioItem> parseLocalMediaAudioItems(List<LocalMedia> list) {
		if (list == null || list.size() == 0) {
			return null;
		}
		// Copies only the path and duration of each entry.
		ArrayList<AudioItem> audiooItems = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			AudioItem item = new AudioItem();
			item.filePath = list.get(i).getPath();
			item.duration = list.get(i).getDuration();
			audiooItems.add(item);
		}
		return audiooItems;
	}

	/**
	 * parse the image item from the string, using the part before the first '|' as the path.
	 * 
	 * @param str
	 * @return
	 */
	public static ImageItem parseImageItem(String str, int what) {
		// The path is the text before the first "|", or the whole string when there is none. A
		// string built by GetPathAndRowid therefore reads back to its path.
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		String[] parts = str.split("\\|");
		ImageItem imageItem = new ImageItem();
		imageItem.path = parts[0];
		return imageItem;
	}

	/**
	 * parse the image item from the string.
	 * 
	 * @param str
	 * @return
	 */
	public static ImageItem parseImageItem(String str) {
		// Keeps the whole string as the path. Null, empty and "[]" give null, which the list
		// parsers use to drop entries.
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		ImageItem imageItem = new ImageItem();
		imageItem.path = str;
		return imageItem;
	}

	public static VideoItem parseVideoItem(String filepath, String recordID) {
		// A blank path returns null before any lookup is made. Otherwise the resourceVideo row for
		// recordID supplies cover and duration. recordID must parse as an int; "0" is what the
		// list parsers pass when an entry has no record part.
		if (filepath == null || filepath.equals("") || filepath.equals("[]")) {
			return null;
		}
		VideoItem videoItem = new VideoItem();
		CommonDbAdapter dbAdapter = new CommonDbAdapter(CommonUtils.getApp(), "resourceVideo");
		Map<String, Object> mediaMap = dbAdapter.queryRecordById(Integer.parseInt(recordID));
		// Items parsed here are always marked compressed, whereas parseLocalMediaVideoItems does
		// not set this flag.
		videoItem.isCompressed = true;
		videoItem.filePath = filepath;
		if (mediaMap != null) {
			videoItem.cover = (String) mediaMap.get("cover");
			// The cast unboxes the map value, so duration must be stored in the map as an Integer,
			// and a missing key throws.
			videoItem.duration = (int) mediaMap.get("duration");
		}

		return videoItem;
	}

	public static AudioItem parseAudioItem(String filepath, String recordID) {
		// Audio counterpart of parseVideoItem: the resourceAudio row for recordID supplies only
		// the duration, and a null row leaves it unset.
		if (filepath == null || filepath.equals("") || filepath.equals("[]")) {
			return null;
		}
		AudioItem audioItem = new AudioItem();
		CommonDbAdapter dbAdapter = new CommonDbAdapter(CommonUtils.getApp(), "resourceAudio");
		Map<String, Object> mediaMap = dbAdapter.queryRecordById(Integer.parseInt(recordID));
		audioItem.filePath = filepath;
		if (mediaMap != null) {
			audioItem.duration = (int) mediaMap.get("duration");
		}

		return audioItem;
	}

	/**
	 * 人员字符串转化为人员列表
	 * 
	 * @param str
	 * @return
	 */
	public static List<PersonnelType> parsePersonnels(String str) {
		// Entries are id|truename joined by commas, the form getPersonnelsString writes; names
		// must not contain "," or "|" to read back as written. A blank entry, as in "3|a,,5|b",
		// adds a null element instead of being skipped.
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		List<PersonnelType> personnel = new ArrayList<PersonnelType>();
		PersonnelType pt = null;
		String[] itemStrings = str.split(",");
		for (int i = 0; i < itemStrings.length; i++) {
			pt = parsePersonnelItem(itemStrings[i]);
			personnel.add(pt);
		}
		return personnel;
	}

	/**
	 * @param str
	 *            id|truename
	 * @return
	 */
	public static PersonnelType parsePersonnelItem(String str) {
		if (str == null || str.equals("") || str.equals("[]")) {
			return null;
		}
		// parts[0] must be an integer and parts[1] must exist, so an entry without "|" throws.
		String[] parts = str.split("\\|");
		return new PersonnelType(Integer.parseInt(parts[0]), parts[1]);
	}

	/**
	 * 字符串转化为ImageItem列表
	 * 
	 * @param str
	 * @return
	 */
	public static ArrayList<ImageItem> parseImageItems2(String str) {
		// Like parseImageItems, but relies on parseImageItem(str, what) to strip any "|" suffix.
		// Blank entries are dropped, and "[]" on its own yields an empty list.
		if (str == null || str.equals("")) {
			return null;
		}
		ArrayList<ImageItem> imageItems = new ArrayList<ImageItem>();
		ImageItem imageItem = null;
		String[] itemStrings = str.split(",");
		for (int i = 0; i < itemStrings.length; i++) {
			imageItem = null;
			imageItem = parseImageItem(itemStrings[i], 1);
			if (imageItem != null) {
				imageItems.add(imageItem);
			}
		}
		return imageItems;
	}

	/**
	 * 生成记录个格式字符串信息
	 */
	public static String getLatLngsString(ArrayList<LatLng> latlngs) {
		// Points are joined with ",", while each point uses "|" between latitude and longitude, as
		// in "30.5|114.2,31.0|115.0". A single item reads back with parseLatLng(str, "\\|").
		if (latlngs == null || latlngs.size() == 0) {
			return "";
		}
		StringBuilder strBuf = new StringBuilder();
		for (int i = 0; i < latlngs.size(); i++) {
			strBuf.append(getLatlngItemString(latlngs.get(i)));
			strBuf.append(",");
		}
		String str = strBuf.toString();
		return str.substring(0, str.length() - 1);
	}

	/**
	 * 生成一个经纬度字符串对应一个点的经纬度
	 * 
	 * @param latlng
	 * @return
	 */
	public static String getLatlngItemString(LatLng latlng) {
		// A null point gives an empty item, which still takes a slot in the string joined by
		// getLatLngsString.
		if (latlng == null) {
			return "";
		}
		return latlng.latitude + "|" + latlng.longitude;
	}

	public static String getPersonnelsString(List<PersonnelType> persennels) {
		// A null or empty list gives "", which parsePersonnels turns back into null.
		if (persennels == null || persennels.size() == 0) {
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		PersonnelType pt = null;
		for (int i = 0; i < persennels.size(); i++) {
			pt = persennels.get(i);
			strBuf.append(getPersonnelItemString(pt));
			strBuf.append(",");
		}
		String str = strBuf.toString();
		return str.substring(0, str.length() - 1);
	}

	/**
	 * 生成一个人员字符串，格式为 id|truename
	 * 
	 * @param pt
	 * @return
	 */
	public static String getPersonnelItemString(PersonnelType pt) {
		if (pt == null) {
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		// Writes id|truename; a null truename is appended as the text "null".
		strBuf.append(String.valueOf(pt.getId()));
		strBuf.append("|");
		strBuf.append(pt.getTruename());
		return strBuf.toString();
	}

	/**
	 * 人员的ID与名字生成为列表
	 * 
	 * @param persennels
	 * @return
	 */
	public static List<String[]> getPersonnelsMapList(List<PersonnelType> persennels) {
		// persennels must be non-null; each person becomes a two-element array holding the id as
		// text and the truename.
		List<String[]> persennelsMap = new ArrayList<String[]>();
		PersonnelType pt = null;
		for (int i = 0; i < persennels.size(); i++) {
			pt = persennels.get(i);
			persennelsMap.add(getPersonnelMap(pt));
		}
		return persennelsMap;
	}

	/**
	 * 人员的ID与名字转化为Map
	 * 
	 * @param pt
	 * @return
	 */
	public static String[] getPersonnelMap(PersonnelType pt) {
		String[] persennelMap = new String[2];
		persennelMap[0] = String.valueOf(pt.getId());
		persennelMap[1] = pt.getTruename();
		return persennelMap;
	}

	/**
	 * 角色的ID与名字生成为列表
	 * 
	 * @param persennels
	 * @return
	 */
	public static List<String[]> getIdentifyMapList(List<PersonnelType> persennels) {
		// Builds the same id and truename arrays as getPersonnelsMapList, through getIdentifyMap.
		List<String[]> persennelsMap = new ArrayList<String[]>();
		PersonnelType pt = null;
		for (int i = 0; i < persennels.size(); i++) {
			pt = persennels.get(i);
			persennelsMap.add(getIdentifyMap(pt));
		}
		return persennelsMap;
	}

	/**
	 * 角色的ID与名字转化为Map
	 * 
	 * @param pt
	 * @return
	 */
	public static String[] getIdentifyMap(PersonnelType pt) {
		String[] persennelMap = new String[2];
		persennelMap[0] = String.valueOf(pt.getId());
		persennelMap[1] = pt.getTruename();
		return persennelMap;
	}

	/**
	 * 将按轨迹分组（;分隔）的字符串合并为逗号分隔的字符串
	 * 
	 * @param str
	 * @return
	 */
	public static String getPicPointsPath(String str) {
		// Splitting on ";" and rejoining each track's items with "," turns the track separators
		// into commas, so "a,b;c" becomes "a,b,c". An empty track, as in "a;;c", leaves an empty
		// item and gives "a,,c". A trailing ";" adds nothing, because split drops trailing empty
		// strings.
		if (str == null || str.equals("")) {
			return "";
		}
		StringBuilder strBuf = new StringBuilder();
		String[] tracks = str.split(";");
		for (int i = 0; i < tracks.length; i++) {
			StringBuilder allpicpathBuf = new StringBuilder();
			String[] allpicpath = tracks[i].split(",");
			for (int j = 0; j < allpicpath.length; j++) {
				allpicpathBuf.append(allpicpath[j]);
				allpicpathBuf.append(",");
			}
			if (!allpicpathBuf.toString().equals("")) {
				allpicpathBuf.delete(allpicpathBuf.length() - 1, allpicpathBuf.length());
			}
			strBuf.append(allpicpathBuf);
			strBuf.append(",");
		}

		String str2 = strBuf.toString();
		return str2.substring(0, str2.length() - 1);
	}

	/**
	 * 获取所有图片的数量
	 * 
	 * @return
	 */
	public static int getPicsSize(List<PicPointsInfo> picPointsInfos) {
		// Adds up the sizes of all non-null selected image lists; null or empty input gives 0.
		int count = 0;
		if (picPointsInfos == null || picPointsInfos.size() == 0) {
			return count;
		}
		for (int i = 0; i < picPointsInfos.size(); i++) {
			if (picPointsInfos.get(i).getSelImageList() != null) {
				count += picPointsInfos.get(i).getSelImageList().size();
			}

		}
		return count;
	}

	/**
	 * 将PathRecordCloudPic转化为照片浏览所需的实例
	 * 
	 * @param photoItems
	 * @return
	 */
	public static ArrayList<Photo> parsePhotoItems(List<PathRecordCloudPic> photoItems) {
		// Thumbnail and medium use the stored path as is. The large URL takes the text before
		// "!m320" and appends "!1280n", so "x.jpg!m320" becomes "x.jpg!1280n". A path without
		// "!m320" simply gets the suffix appended.
		if (photoItems == null || photoItems.size() == 0) {
			return null;
		}
		ArrayList<Photo> photos = new ArrayList<>();
		for (int i = 0; i < photoItems.size(); i++) {
			Photo photo = new Photo();
			String path = photoItems.get(i).getImagePath();
			photo.setThumbnailUrl(path);
			photo.setMediumUrl(path);
			String pathprefix = path.split("!m320")[0];
			photo.setLargeUrl(pathprefix + "!1280n");
			photos.add(photo);
		}
		return photos;
	}

	/**
	 * 计算两地的距离
	 * 
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static float DistanceOfTwoPoints(LatLng p1, LatLng p2) {
		// Location.distanceBetween writes the distance in meters into distance[0]; both points
		// must be non-null.
		float mdis = 0;
		float[] distance = new float[1];
		android.location.Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, distance);
		mdis = distance[0];
		return mdis;

	}

	/*
	 * 格式化照片路径与表中的Rowid
	 */
	public static String GetPathAndRowid(String path, String rowid) {
		// Produces the path|rowid form, which parseImageItem(str, what) and parseImageItems split
		// back at the first "|".
		return path + "|" + rowid;

	}

	public static String getPicMapsString(List<Map<String, Object>> picMaps) {
		// Joins the "picpath" values in list order; a row without that key contributes the text
		// "null".
		if (picMaps == null || picMaps.size() == 0) {
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < picMaps.size(); i++) {
			strBuf.append((String) picMaps.get(i).get("picpath"));
			strBuf.append(",");
		}
		String str = strBuf.toString();
		return str.substring(0, str.length() - 1);
	}

	/**
	 * 将查询的照片、音视频记录拼成 名称|id_addtime 的字符串
	 *
	 */
	public static String getMediaMapsNewString(List<Map<String, Object>> picMaps, String tablename) {
		// Each row becomes name|id_addtime, the form read back by the *Exist parsers and
		// parseImageItemsSyncID. A row with id 5, addtime 1000 and name "a.jpg" gives
		// "a.jpg|5_1000".
		if (picMaps == null || picMaps.size() == 0) {
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < picMaps.size(); i++) {
			// 音视频取filePath列，其它取picpath列
			String nameColumnName = "picpath";
			if (tablename.equals("normalpic")) {
				nameColumnName = "picpath";
			} else if (tablename.equals("resourceVideo")) {
				nameColumnName = "filePath";
			} else {
				nameColumnName = "picpath";
			}
			if (tablename.equals("resourceAudio")) {
				nameColumnName = "filePath";
			}
			String medianame = (String) picMaps.get(i).get(nameColumnName);
			// The id part is read with the keys "id" and "addtime"; a missing key appears as
			// "null" in the item.
			String mediaId = picMaps.get(i).get("id") + "_" + picMaps.get(i).get("addtime");
			strBuf.append(medianame + "|" + mediaId);
			strBuf.append(",");
		}
		String str = strBuf.toString();
		return str.substring(0, str.length() - 1);
	}

	/**
	 * Joins paths in order with ","; the result reads back with parseImageItemsPure.
	 */
	public static String getPicsString(ArrayList<ImageItem> picItems) {
		if (picItems == null || picItems.size() == 0) {
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < picItems.size(); i++) {
			strBuf.append(picItems.get(i).path);
			strBuf.append(",");
		}
		String str = strBuf.toString();
		return str.substring(0, str.length() - 1);
	}

	/**
	 * Same join as the ArrayList overload; Java selects this one for List arguments that are not
	 * declared as ArrayList.
	 */
	public static String getPicsString(List<ImageItem> picItems) {
		if (picItems == null || picItems.size() == 0) {
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < picItems.size(); i++) {
			strBuf.append(picItems.get(i).path);
			strBuf.append(",");
		}
		String str = strBuf.toString();
		return str.substring(0, str.length() - 1);
	}

	/**
	 * Joins audio file paths with "," without a record part, so parseAudioItemsExist treats each
	 * item as having record id "0".
	 */
	public static String getAudioString(ArrayList<AudioItem> auidoItems) {
		if (auidoItems == null || auidoItems.size() == 0) {
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < auidoItems.size(); i++) {
			strBuf.append(auidoItems.get(i).filePath);
			strBuf.append(",");
		}
		String str = strBuf.toString();
		return str.substring(0, str.length() - 1);
	}

	/**
	 * Same join for video paths; items read back through parseVideoItemsExist get record id "0".
	 */
	public static String getVideoString(ArrayList<VideoItem> videoItems) {
		if (videoItems == null || videoItems.size() == 0) {
			return "";
		}
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < videoItems.size(); i++) {
			strBuf.append(videoItems.get(i).filePath);
			strBuf.append(",");
		}
		String str = strBuf.toString();
		return str.substring(0, str.length() - 1);
	}

	/**
	 * Produces lat,lng, the 2-item layout that parseLocation and parseLatLng read back; locData
	 * must be non-null.
	 */
	public static String getLocationString(Location locData) {
		String str = "";
		str += locData.getLatitude() + ",";
		str += locData.getLongitude();
		return str;
	}

	/**
	 * Produces the same lat,lng text from a LatLng.
	 */
	public static String getLocationString(LatLng locData) {
		String str = "";
		str += locData.latitude + ",";
		str += locData.longitude;
		return str;
	}

	/**
	 * 检测模板是否存在图片单元
	 * true代表有收集项含有图片信息采集项
	 */
	public static boolean checkHasPhotosModView(Context context, int tpl_id) {
		// 获取表结构所有字段
		ProjectTplDbAdapter tplDbAdapterProjectTpl = new ProjectTplDbAdapter(context);
		// The template row is read and the adapter closed before any parsing, so only the fields
		// JSON string is used afterwards. tpl_id must match a row, because the returned record is
		// dereferenced.
		tplDbAdapterProjectTpl.open();
		TplProjectArticle queryrecord = tplDbAdapterProjectTpl.queryRecordById(tpl_id);
		tplDbAdapterProjectTpl.close();
		String fields = queryrecord.getFields();
		boolean hasPhotosModView = false;

		try {
			// Entries with an empty style or type 2 are skipped, the same filter
			// getFieldNameByViewStyle uses; any remaining entry with style "photos" sets the flag.
			// A malformed entry stops the walk, and the result then reflects only the entries read
			// before it.
			JSONArray arr = new JSONArray(fields);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject e = arr.getJSONObject(i);
				int type = e.getInt("type");
				String style = e.getString("style");
				if (style.equals("") || type == 2) {
					continue;
				}
				switch (style) {
					case "photos":
						hasPhotosModView = true;
						break;
					default:
						break;
				}

			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return hasPhotosModView;

	}

	/**
	 * 判断表是否存在
	 * 
	 */
	public static boolean tabbleIsExist(SQLiteDatabase db, String tabName) {
		// Counts sqlite_master rows of type table that have the trimmed name. A null name or any
		// query failure gives false, and the exception is swallowed.
		boolean result = false;
		if (tabName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select count(*) as c from Sqlite_master  where type ='table' and name = ? ",
					new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
		} catch (Exception e) {

		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * LIMIT 0 returns no rows, but the cursor still lists every column, so getColumnIndex returns
	 * -1 only when the column is absent. Errors are logged and give false.
	 */
	private static boolean checkColumnExist1(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			// 只取表结构，不取数据
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			Log.d("checkColumnExist1", "checkColumnExists1..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Searches for the column name anywhere in the stored CREATE statement using LIKE. It
	 * therefore also matches longer names or text that contain it, such as "no" inside "coll_no",
	 * and LIKE ignores ASCII case in SQLite.
	 */
	private static boolean checkColumnExists2(SQLiteDatabase db, String tableName, String columnName) {
		boolean result = false;
		Cursor cursor = null;
		try {
			String sql = "select * from sqlite_master where name = ? and sql like ?";
			cursor = db.rawQuery(sql, new String[] { tableName, "%" + columnName + "%" });
			result = null != cursor && cursor.moveToFirst();
		} catch (Exception e) {
			Log.d("checkColumnExists2", "checkColumnExists2..." + e.getMessage());
		} finally {
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 收集表创建sql
	 * 
	 * @param tablenew
	 * @param fields
	 */
	public static final void DbRecordCreateSql(String tablenew, String fields) {

		// fields is the template JSON. It is flattened into name|default items and then turned
		// into the column list, which always begins with the fixed id, addTime, sync_id,
		// relative_project_id, isSync and update_time columns.
		String fieldlistall = fieldListCreateSqlString(fieldsToFieldListNeed(fields, false)); // 构造建表语句中的字段部分（字段及类型）
		BiotracksCommonDbInit.DatabaseHelper databaseHelper = new BiotracksCommonDbInit.DatabaseHelper(
				CommonUtils.getApp());
		SQLiteDatabase dbnew = databaseHelper.getWritableDatabase();
		// IF NOT EXISTS leaves an existing table with its old columns; DbRecordUpgradeSql is what
		// rebuilds a table.
		String sql = "CREATE TABLE IF NOT EXISTS " + tablenew + " (" + fieldlistall + ")";
		try {
			dbnew.execSQL(sql);
		} finally {
			dbnew.close();
		}

	}

	/**
	 * tpl_project表字段升级时，在原有基础形成sql基础上形成新的参数
	 * 
	 * @param tablename
	 *            旧表名，为空时在tablenew上原地升级
	 * @param tablenew
	 * @param fields
	 */
	public static final void DbRecordUpgradeSql(String tablename, String tablenew, String fields) {
		BiotracksCommonDbInit.DatabaseHelper databaseHelper = new BiotracksCommonDbInit.DatabaseHelper(
				CommonUtils.getApp());
		// Column names come from the table that holds the data: tablenew itself when tablename is
		// empty, otherwise tablename. An empty tablename must be "" rather than null, because
		// equals is called on it.
		SQLiteDatabase dbnew = databaseHelper.getWritableDatabase();
		String columnnames = "";
		if (tablename.equals("")) {
			columnnames = getColumnNames(dbnew, tablenew);
		} else {
			columnnames = getColumnNames(dbnew, tablename);
		}

		// 修改表名
		String tablebackup = tablenew + "_temp";

		// Two views of the same template: the bare names decide which columns are copied, and the
		// name|default items build the new table's column definitions.
		String fieldlistnew = fieldsToFieldListNeed(fields, true); // 新的表结构字段序列(仅字段名)
		String fieldlistall = fieldListCreateSqlString(fieldsToFieldListNeed(fields, false)); // 构造建表语句中的字段部分（字段及类型）
		String[] fieldlistnewarr = fieldlistnew.split(",");

		// The copied column list starts with the fixed columns, and update_time is added only when
		// the source column text contains it. A template field is copied only when it is one of
		// the source's columns.
		StringBuilder sbf = new StringBuilder();
		sbf.append("id");
		sbf.append(",");
		sbf.append("addTime");
		sbf.append(",");
		sbf.append("sync_id");
		sbf.append(",");
		sbf.append("relative_project_id");
		sbf.append(",");
		sbf.append("isSync");
		sbf.append(",");
		if (columnnames.contains("update_time")) {
			sbf.append("update_time");
			sbf.append(",");
		}
		for (int i = 0; i < fieldlistnewarr.length; i++) {
			String data = fieldlistnewarr[i];
			// A field counts as present when it is one of the source's columns. Only such fields
			// are copied; new fields start from their column defaults.
			if (java.util.Arrays.asList(columnnames.split(",")).contains(data)) {

				sbf.append(quoteIdentifier(data));
				sbf.append(",");
				// A photos field brings its UploadPicNum counter along, and coll_no brings
				// coll_auto_no and coll_auto_no_sep. These are the same extra columns that
				// fieldListCreateSqlString creates next to those fields.
				if (data.contains("photos")) {
					// 字段是照片时,需要把照片数字段加进去
					sbf.append("UploadPicNum");
					sbf.append(",");
				}
				if (data.equals("coll_no")) {
					// 字段是采集号时,需要把自动编号字段加进去
					sbf.append("coll_auto_no");
					sbf.append(",");
					sbf.append("coll_auto_no_sep");
					sbf.append(",");
				}
			}

		}
		String str = sbf.toString();
		// Removes the trailing comma; the list is never empty because the fixed columns are always
		// present. The same list is used on both sides of INSERT ... SELECT, so values pair up by
		// column name.
		String fullcolumns = str.substring(0, str.length() - 1);
		if (tablename.equals("")) {
			// In-place path: clear any leftover _temp table, move the current table aside,
			// recreate it with the new definition, copy the shared columns back, then drop the
			// aside copy. The order matters because the new table reuses the old name.
			if (tabbleIsExist(dbnew, tablebackup)) {
				dbnew.execSQL(" DROP TABLE " + tablebackup);
			}
			dbnew.execSQL("ALTER TABLE " + tablenew + " RENAME TO " + tablebackup);

			String sql2 = "CREATE TABLE " + tablenew + " (" + fieldlistall + ")";
			dbnew.execSQL(sql2);

			String sql = "INSERT INTO " + tablenew + " (" + fullcolumns + ")  SELECT " + fullcolumns + " FROM "
					+ tablebackup;
			dbnew.execSQL(sql);

			// 删除备份表
			sql = " DROP TABLE " + tablebackup;
			dbnew.execSQL(sql);
		} else {
			// Separate-table path: create tablenew, copy the shared columns from tablename, then
			// drop tablename. tablenew must not exist yet, because this CREATE has no IF NOT
			// EXISTS.
			String sql2 = "CREATE TABLE " + tablenew + " (" + fieldlistall + ")";
			dbnew.execSQL(sql2);
			String sql = "INSERT INTO " + tablenew + " (" + fullcolumns + ")  SELECT " + fullcolumns + " FROM "
					+ tablename;
			dbnew.execSQL(sql);
			sql = " DROP TABLE " + tablename;
			dbnew.execSQL(sql);
		}

	}

	/**
	 * 将收集项JSON转化为字段列表
	 * 
	 * @param juserjson
	 * @param forUpgrade
	 *            true时只输出字段名，false时输出 字段名|默认值，默认值不能带花括号
	 * @return
	 */
	public static String fieldsToFieldListNeed(String juserjson, boolean forUpgrade) {

		// Entries of type 0 or 2 become fields directly. Any other type contributes only those of
		// its child entries whose type is 0 or 2, and such an entry without children adds nothing.
		String rstr = "";
		JSONArray arr;
		try {
			StringBuilder sb = new StringBuilder();
			arr = new JSONArray(juserjson);
			for (int i = 0; i < arr.length(); i++) {
				JSONObject object = arr.getJSONObject(i);
				// Each entry needs "f", "type" and "default"; a missing key throws JSONException,
				// which leaves the result as "". Defaults containing "{data" or "{date" are
				// cleared, and a top-level coll_from always gets the default "1".
				String fjsonstr = object.getString("f");
				int typejsonstr = object.getInt("type");
				String defaultstr = object.getString("default");
				// 默认值要判断是否含有动态关键词，如果有动态关键词则修改为空
				if (defaultstr.contains("{data") || defaultstr.contains("{date")) {
					defaultstr = ""; // 默认值原先的格式可能为：{date yyyy-mm-dd}
				}
				if (fjsonstr.equals("coll_from")) { // 这里要设置默认值
					defaultstr = "1";
				}

				// 类型为0或2的字段直接加入，其它类型取其子字段
				if (!(typejsonstr == 0 || typejsonstr == 2)) {
					if (object.has("child")) {
						JSONArray arrchild = object.getJSONArray("child");
						for (int j = 0; j < arrchild.length(); j++) {
							JSONObject objectchild = arrchild.getJSONObject(j);
							String fjsonstrchild = objectchild.getString("f");
							int typejsonstrchild = objectchild.getInt("type");
							String defaultstrchild = objectchild.getString("default");
							// 默认值要判断是否含有动态关键词，如果有动态关键词则修改为空
							if (defaultstrchild.contains("{data") || defaultstrchild.contains("{date")) {
								defaultstrchild = ""; // 默认值原先的格式可能为：{date yyyy-mm-dd}
							}
							// 只加入类型为0或2的子字段
							if (typejsonstrchild == 0 || typejsonstrchild == 2) {
								if (forUpgrade) { // 供升级项目字段时调用
									sb.append(fjsonstrchild); // 不带默认值
									sb.append(",");
								} else { // 非升级字段时,用于查询收集页面的默认值
									sb.append(fjsonstrchild);
									sb.append("|");
									sb.append(defaultstrchild);
									sb.append(",");
								}
							}
						}
					}
				} else {
					if (forUpgrade) { // 供升级项目字段时调用
						sb.append(fjsonstr); // 不带默认值
						sb.append(",");
					} else { // 非升级字段时,用于查询收集页面的默认值
						sb.append(fjsonstr);
						sb.append("|");
						sb.append(defaultstr);
						sb.append(",");
					}
				}
			}
			// Example: a type 0 entry "name" with default "x" and a type 1 entry whose type 2
			// child "a" has default "{date yyyy-mm-dd}" give "name,a" for upgrades and "name|x,a|"
			// otherwise. Input that yields no fields leaves sb empty, and the trim then throws
			// StringIndexOutOfBoundsException, which the JSONException handler does not catch.
			rstr = sb.toString();
			rstr = rstr.substring(0, rstr.length() - 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return rstr;

	}

	/**
	 * 构造int,double,varchar类型的sql建库语句
	 * 
	 * @param result
	 * @return
	 */
	public static String fieldListCreateSqlString(String result) {
		// 用默认值检测项目的数据类型
		JSONObject pool = getFieldPool();
		// 获取list中所有选取的收集项
		StringBuilder sbfend = new StringBuilder();
		// result is the name|default list from fieldsToFieldListNeed. The fixed columns come
		// first, then each field's definition. UploadPicNum is added before any field whose name
		// contains "photos", and coll_auto_no and coll_auto_no_sep are added before coll_no.
		String[] fieldlistnewarr = result.split(",");
		sbfend.append("id INTEGER PRIMARY KEY AUTOINCREMENT");
		sbfend.append(",");
		sbfend.append("addTime TEXT");
		sbfend.append(",");
		sbfend.append("sync_id TEXT");
		sbfend.append(",");
		sbfend.append("relative_project_id TEXT");
		sbfend.append(",");
		sbfend.append("isSync INTEGER DEFAULT 0");
		sbfend.append(",");
		sbfend.append("update_time INTEGER DEFAULT 0");
		sbfend.append(",");

		for (int k = 0; k < fieldlistnewarr.length; k++) {
			String data = fieldlistnewarr[k];
			// The name is the text before the first "|" and the default is the text after it.
			// "name|" and "name" both give an empty default, which lets the pool's default apply.
			String fieldseg = data.split("\\|")[0];
			String defvalue = "";
			if (data.split("\\|").length > 1) {
				defvalue = data.split("\\|")[1];
			}
			if (fieldseg.contains("photos")) {
				// 字段是照片时,需要把照片数字段加进去
				sbfend.append("UploadPicNum  INTEGER DEFAULT 0");
				sbfend.append(",");
			}
			if (fieldseg.equals("coll_no")) {
				// 字段是采集号时,需要把自动编号字段加进去
				sbfend.append("coll_auto_no  TEXT");
				sbfend.append(",");
				sbfend.append("coll_auto_no_sep  TEXT");
				sbfend.append(",");
			}

			sbfend.append(fieldCreateSqlString(fieldseg, defvalue, pool));
		}
		String fieldsall = sbfend.toString();
		// Each definition ends with a comma, so removing the last character leaves a complete
		// list; the fixed columns guarantee it is never empty.
		fieldsall = fieldsall.substring(0, fieldsall.length() - 1);

		return fieldsall;
	}

	/**
	 * 获取创建sql建库时字段+数据类型
	 * 
	 * @param fieldsegs
	 *            字段名
	 * @param defstr
	 *            默认值
	 * @param pool
	 *            字段名字池
	 * @return
	 */
	public static String fieldCreateSqlString(String fieldsegs, String defstr, JSONObject pool) {
		StringBuilder sbfsplit = new StringBuilder();
		String segStringCreate = "";
		String fieldCreate = "";

		try {
			// Because of the break, the loop body runs at most once; with an empty pool it never
			// runs, and the field is written with no type or default. A field missing from the
			// pool makes getJSONObject throw, which leaves fieldCreate empty.
			for (int j = 0; j < pool.length(); j++) {
				// 从存取的字段数据中取默认值数据
				String defstrseg = pool.getJSONObject(fieldsegs).getString("default");
				// 默认值要修正为统一默认值
				if (!defstr.equals("")) {
					// A non-empty default from the template overrides the pool's default.
					defstrseg = defstr;
				} else if (defstrseg.equals("")) {
					defstrseg = "";
				}

				String datatypes = pool.getJSONObject(fieldsegs).getString("datatype");
				// int, tinyint, smallint and bigint become INTEGER, varchar and json become TEXT,
				// and decimal becomes REAL, each with a DEFAULT when a default is known; any other
				// datatype becomes TEXT with no default. sqlEscapeString quotes the default, so
				// field "age" of type int with default 0 gives "age" followed by INTEGER DEFAULT
				// '0' and a comma.
				if (datatypes.equals("int") || datatypes.equals("tinyint") || datatypes.equals("smallint")
						|| datatypes.equals("bigint")) { // 数字型
					if (!defstrseg.equals("")) {
						segStringCreate = "  INTEGER DEFAULT " + DatabaseUtils.sqlEscapeString(defstrseg);
					} else {
						segStringCreate = "  INTEGER  ";
					}
				}

				else if (datatypes.equals("varchar") || datatypes.equals("json")) { // 字符型，json也设置为text
					if (!defstrseg.equals("")) {
						segStringCreate = " TEXT DEFAULT " + DatabaseUtils.sqlEscapeString(defstrseg);
					} else {
						segStringCreate = " TEXT  ";
					}
				}

				else if (datatypes.equals("decimal")) { // 小数型
					if (!defstrseg.equals("")) {
						segStringCreate = "  REAL  DEFAULT " + DatabaseUtils.sqlEscapeString(defstrseg);
					} else {
						segStringCreate = "  REAL  ";
					}
				}

				else { // 其它
					segStringCreate = "  TEXT  ";
				}

				break; // 只循环一次可以找到所有字段名称、数据类型和默认值
			}
			fieldCreate = quoteIdentifier(fieldsegs) + segStringCreate;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		sbfsplit.append(fieldCreate).append(",");
		return sbfsplit.toString();
	}

	/**
	 * Wraps the name in double quotes and doubles any quote inside it, so field names that are SQL
	 * keywords or contain quotes still form valid identifiers.
	 */
	private static String quoteIdentifier(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * 根据数据库名称和表名获取字段列表
	 * 
	 * @param db
	 * @param tableName
	 * @return
	 */
	public static String getColumnNames(SQLiteDatabase db, String tableName) {
		// WHERE 0 selects no rows but still exposes the column names. They are returned
		// comma-joined, the form DbRecordUpgradeSql splits on "," to test membership.
		String[] columnNames = null;
		Cursor cursor = db.rawQuery("select *  from  " + tableName + " WHERE 0", null);
		try {
			columnNames = cursor.getColumnNames();
		} finally {
			cursor.close();
		}

		StringBuilder sbfnames = new StringBuilder();
		for (int i = 0; i < columnNames.length; i++) {
			sbfnames.append(columnNames[i]).append(",");
		}
		String columnstr = sbfnames.toString();

		return columnstr.substring(0, columnstr.length() - 1);
	}

	/**
	 * 获取本地数据库中版本号
	 * 
	 * @param db
	 * @param tableName
	 * @param tpl_id
	 * @return
	 */
	public static String getDbVersion(SQLiteDatabase db, String tableName, int tpl_id) {
		String where = "tpl_id = ?";
		String[] args = { String.valueOf(tpl_id) };
		// Reads version from the first row whose tpl_id matches; no match gives an empty string.
		Cursor cursor = db.query(tableName, new String[] { "version" }, where, args, null, null, null);
		String dbVersion = "";
		if (cursor.moveToNext()) {
			dbVersion = cursor.getString(cursor.getColumnIndex("version"));
		}
		cursor.close();
		return dbVersion;
	}

	/**
	 * 获取固定的名称池
	 * 
	 * @return
	 */
	public static JSONObject getFieldPool() {
		// The pool is a JSON object keyed by field name whose entries are read for default,
		// datatype and name. It comes from the setting row whose keys is 'pool', or from
		// JsonTools.getJson with "pool.txt" when that row is missing; JSON that fails to parse
		// leaves an empty object.
		JSONObject pool = new JSONObject();
		BiotracksCommonDbInit.DatabaseHelper databaseHelper = new BiotracksCommonDbInit.DatabaseHelper(
				Myapplication.getContext());
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from setting WHERE   keys='pool'", null);
		// When the query returns no rows, moveToFirst just leaves the cursor unpositioned, and the
		// count check below then selects the fallback.
		cursor.moveToFirst();
		try {
			if (cursor.getCount() != 0) {
				pool = new JSONObject(cursor.getString(cursor.getColumnIndex("value")));
			} else {
				String jsonStr = JsonTools.getJson(Myapplication.getContext(), "pool.txt");
				pool = new JSONObject(jsonStr);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		db.close();
		return pool;
	}

	/**
	 * 根据名称池获取字段名称
	 * 
	 * @return
	 */
	public static String getFieldNameZhFromPool(String fieldname) {
		// Loads the pool the same way as getFieldPool, then returns the "name" of the entry for
		// fieldname. A missing field or bad JSON gives an empty string.
		JSONObject pool = new JSONObject();
		BiotracksCommonDbInit.DatabaseHelper databaseHelper = new BiotracksCommonDbInit.DatabaseHelper(
				Myapplication.getContext());
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from setting WHERE   keys='pool'", null);
		cursor.moveToFirst();
		String namezh = "";
		try {
			if (cursor.getCount() != 0) {
				pool = new JSONObject(cursor.getString(cursor.getColumnIndex("value")));
			} else {
				String jsonStr = JsonTools.getJson(Myapplication.getContext(), "pool.txt");
				pool = new JSONObject(jsonStr);
			}
			JSONObject rec = pool.getJSONObject(fieldname);
			namezh = rec.getString("name");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		cursor.close();
		db.close();
		return namezh;
	}

	/**
	 * 根据项目模板收集项控件style样式获取字段名称
	 * 
	 * @return
	 */
	public static Map<String, Object> getFieldNameByViewStyle(JSONArray arr) {
		// Maps each field name to an object holding its style and data, skipping entries whose
		// style is empty or whose type is 2. Every entry needs the f, type, style and data keys;
		// the first entry lacking any of them stops the walk, and the map keeps what was added
		// before it.
		Map<String, Object> fieldnameMap = new HashMap<>();
		try {
			for (int k = 0; k < arr.length(); k++) {
				JSONObject e = arr.getJSONObject(k);

				String fieldname = e.getString("f");
				int type = e.getInt("type");
				String style = e.getString("style");
				String datakey = e.getString("data");
				// data说明：
				// 1. 针对单选或多选类型控件，data存放的是选择内容，格式为复合，如：XZ-宣城|BZ-宿州|...
				// 2. 对于加密选项，data存放的是加密的键key
				// 3. 其它情况下，data一般为空字符串
				// 单选选项，取值 select ，多选选项，取值 selectmulti，加密选项，取值 safe

				if (style.equals("") || type == 2) {
					continue;
				}

				JSONObject fieldstyle = new JSONObject();
				fieldstyle.put("style", style);
				fieldstyle.put("data", "");
				if (!datakey.equals("")) {
					fieldstyle.put("data", datakey);
				}
				fieldnameMap.put(fieldname, fieldstyle);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fieldnameMap;
	}

	/**
	 * 根据项目模板收集项控件style样式获取字段名称
	 * 
	 * @return
	 */
	public static Map<String, Object> getFieldNameByViewStyleOld(JSONArray arr) {
		// Keys the map by style, with the field name as value, and also by field name, with its
		// data as value, when that data is non-empty. Both kinds of key share one map, so a later
		// field with the same style replaces the earlier one.
		Map<String, Object> fieldnameMap = new HashMap<>();
		try {
			for (int k = 0; k < arr.length(); k++) {
				JSONObject e = arr.getJSONObject(k);

				String fieldname = e.getString("f");
				int type = e.getInt("type");
				String style = e.getString("style");
				String datakey = e.getString("data");
				// data说明：
				// 1. 针对单选或多选类型控件，data存放的是选择内容，格式为复合，如：XZ-宣城|BZ-宿州|...
				// 2. 对于加密选项，data存放的是加密的键key
				// 3. 其它情况下，data一般为空字符串
				// 单选选项，取值 select ，多选选项，取值 selectmulti，加密选项，取值 safe

				if (style.equals("") || type == 2) {
					continue;
				}
				fieldnameMap.put(style, fieldname);
				if (!datakey.equals("")) {
					fieldnameMap.put(fieldname, datakey);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return fieldnameMap;
	}

	/**
	 * 获得View里面所有class与指定class相同的子View（递归）
	 * 
	 * @param view
	 * @param clazz
	 *            （子类View的class）
	 * @return List<View>
	 */
	public static List<View> getAllChildViews(View view, Class<?> clazz) {

		// Walks the tree depth-first, adding each matching child before the matches beneath it.
		// The test is exact class equality, so subclasses of clazz are not collected, and view
		// itself is never tested.
		List<View> t = new ArrayList<View>();
		if (view instanceof ViewGroup) {
			ViewGroup vp = (ViewGroup) view;
			for (int i = 0; i < vp.getChildCount(); i++) {
				View child = vp.getChildAt(i);
				if (child.getClass().equals(clazz)) {
					t.add(child);
				}
				t.addAll(getAllChildViews(child, clazz));
			}
		}
		return t;
	}
}
