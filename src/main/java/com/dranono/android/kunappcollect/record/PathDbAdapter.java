/*
 * Maps rows of the SQLite track table to PathRecord objects and back: the create, update and
 * delete methods build ContentValues from the KEY_ column constants, and the query methods read
 * rows through getColumns() and getRecord(). Every insert, update, delete and query method other
 * than getall() fetches the database from the shared helper, wraps its work in a transaction and
 * closes the handle before returning, so these calls need no open() first and can run in any
 * order. Exceptions inside their try blocks are caught and show up only as the default return
 * value: 0, false, null, an unfilled record or a partly filled list.
 */
package com.dranono.android.kunappcollect.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dranono.android.kunappcollect.model.PicPointsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the track table. The query and update methods fetch their own handle from the
 * helper and close it when done; getall() fetches it too and leaves it open for its cursor.
 */
public class PathDbAdapter {
	// track表的字段
	public static final String KEY_ADDTIME = "addtime";
	/**
	 * Column names of the track table, used by every ContentValues and query in this class; the
	 * key column has no constant and is written literally as "id".
	 */
	public static final String KEY_DISTANCE = "distance";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_SPEED = "averagespeed";
	public static final String KEY_LINE = "pathline";
	public static final String KEY_STRAT = "stratpoint";
	public static final String KEY_END = "endpoint";
	public static final String KEY_SDATE = "sdate";
	public static final String KEY_EDATE = "edate";

	/**
	 * picspath holds ';'-separated segments, and getRecord() pairs each segment by index with a
	 * location parsed from picsgps, so these two columns must stay in step.
	 */
	public static final String KEY_LINETITLE = "guijiName";
	public static final String KEY_LINEDESC = "describe";
	public static final String KEY_PICSGPS = "picsgps";
	public static final String KEY_PICSPATH = "picspath";
	public static final String KEY_CISOVER = "isOver";
	public static final String KEY_CUPPICNUM = "UpPicNum";
	public static final String KEY_CISSYNC = "isSync";
	public static final String KEY_PUBLIC = "publicOpen";
	public static final String KEY_PATHFILE = "pathFile";
	/**
	 * Created once in the constructor and shared by all methods; each method asks it for a
	 * database again instead of reusing the db field.
	 */
	private BiotracksCommonDbInit.DatabaseHelper dbHelper;
	/**
	 * Reassigned by every database method, so it holds whichever handle was fetched last.
	 */
	private SQLiteDatabase db;
	private Context mCtx = null;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public PathDbAdapter(Context ctx) {
		this.mCtx = ctx;
		dbHelper = new BiotracksCommonDbInit.DatabaseHelper(mCtx);
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new instance
	 * of the database. If it cannot be created, throw an exception to signal
	 * the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public PathDbAdapter open() throws SQLException {
		// Only sets db and returns this; the other methods fetch their own handle, so open() is
		// not a precondition for any of them.
		db = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * 关闭db
	 */
	public void close() {
		// Closes through the helper, not through the db field; close any cursor returned by
		// getall() before calling this.
		dbHelper.close();
	}

	/**
	 * 获取所有记录,及其信息
	 * 
	 * @return Cursor over all notes
	 */
	public Cursor getall() {
		Cursor cur = null;
		// Fetches the handle from the helper again, since the other methods close it; the caller
		// owns the returned cursor and must close it.
		db = dbHelper.getWritableDatabase();
		// Returns every row, finished or not, unlike queryRecordByCondition(), which keeps only
		// rows with isOver = 1.
		cur = db.rawQuery("SELECT * FROM track", null);
		return cur;
	}

	/**
	 * 删除指定的轨迹记录
	 * 
	 * @param id
	 */
	public boolean delete(long id) {
		// True only when at least one row with this id was removed; a missing id and a caught
		// exception both give false.
		boolean result = false;
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			int check = db.delete("track", "id=" + id, null);
			if (check > 0)
				result = true;
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 更新照片位置
	 * 
	 * @param id
	 * @param picGps
	 */
	public int UpdatePhotoGps(int id, String picGps) {
		// Returns the row count from update(); this is 0 when no row has this id or when an
		// exception is caught.
		int result = 0;
		ContentValues cv = new ContentValues();
		// Replaces the whole picsgps value; getRecord() indexes it alongside picspath, so both
		// must describe the same number of pictures.
		cv.put(KEY_PICSGPS, picGps);
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(id) };
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			result = db.update("track", cv, whereClause, whereArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 更新指定轨迹记录的照片路径
	 * 
	 * @param id
	 * @param picPath
	 */
	public int UpdatePhoto(int id, String picPath) {
		// Same pattern as UpdatePhotoGps() but for picspath; an empty string makes getRecord()
		// skip building picture info for this row.
		int result = 0;
		ContentValues cv = new ContentValues();
		cv.put(KEY_PICSPATH, picPath);
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(id) };
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			result = db.update("track", cv, whereClause, whereArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 更新轨迹名称、描述、公开及同步状态
	 * 
	 * @param id
	 * @param guijiName
	 * @param desc
	 * @param publicopen
	 * @param isSync
	 */
	public int UpdateEditInfo(int id, String guijiName, String desc,
			int publicopen, int isSync) {
		// Writes only these four columns; distance, path, point and picture columns keep their
		// stored values.
		int result = 0;
		ContentValues cv = new ContentValues();
		cv.put(KEY_LINETITLE, guijiName);
		cv.put(KEY_LINEDESC, desc);
		cv.put(KEY_PUBLIC, publicopen);
		cv.put(KEY_CISSYNC, isSync);
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(id) };
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			result = db.update("track", cv, whereClause, whereArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Writes only isSync; queryRecordByIsUpload() selects rows by this flag combined with isOver.
	 */
	public int UpdateSync(int id, int sync) {
		int result = 0;
		ContentValues cv = new ContentValues();
		cv.put(KEY_CISSYNC, sync);
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(id) };
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			result = db.update("track", cv, whereClause, whereArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Writes only UpPicNum, which createrecord() sets first; returns the update() row count, or 0
	 * on a caught exception.
	 */
	public int UpdateUpPicNum(int id, int UpPicNum) {
		int result = 0;
		ContentValues cv = new ContentValues();
		cv.put(KEY_CUPPICNUM, UpPicNum);
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(id) };
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			result = db.update("track", cv, whereClause, whereArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}
		return result;
	}

	// fieldPairs格式: "列名|值,列名|值"
	public int UpdateRecord(String pk, int vk, String fieldPairs) {
		int result = 0;
		ContentValues cv = new ContentValues();
		// Parsing runs outside the try, so malformed input throws to the caller.
		// "guijiName|Walk,isSync|1" stores guijiName="Walk" and isSync="1", with every value
		// stored as a string. "" or "isSync" without a '|' throws ArrayIndexOutOfBoundsException
		// at s[1]. In "a|b|c" the "c" is dropped, and a ',' inside a value starts a new pair.
		String[] sContent = fieldPairs.split(",");
		for (int i = 0; i < sContent.length; i++) {
			String[] s = sContent[i].split("\\|");
			cv.put(s[0], s[1]);
		}
		// pk is a column name joined into the clause, while vk is bound as an argument; for
		// example pk "id" and vk 5 give "id=?" with ["5"].
		String whereClause = pk + "=?";
		String[] whereArgs = { String.valueOf(vk) };
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// The inner finally ends the transaction and closes the handle even when update()
			// throws; without setTransactionSuccessful() the change is rolled back.
			try {
				result = db.update("track", cv, whereClause, whereArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				db.close();
			}
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Overwrites every column except id, addtime, UpPicNum and pathFile, including both picture
	 * columns.
	 */
	public int UpdateAllInfo(int id, String distance, String duration,
			String averagespeed, String pathline, String stratpoint,
			String endpoint, String picsgps, String picspath, String sdate,
			String edate, String guijiName, String desc, int publicOpen,
			int isSync, int isOver) {
		int result = 0;
		ContentValues cv = new ContentValues();
		cv.put(KEY_DISTANCE, distance);
		cv.put(KEY_DURATION, duration);
		cv.put(KEY_SPEED, averagespeed);
		cv.put(KEY_LINE, pathline);
		cv.put(KEY_STRAT, stratpoint);
		cv.put(KEY_PICSGPS, picsgps);
		cv.put(KEY_PICSPATH, picspath);
		cv.put(KEY_END, endpoint);
		cv.put(KEY_SDATE, sdate);
		cv.put(KEY_EDATE, edate);
		cv.put(KEY_LINETITLE, guijiName);
		cv.put(KEY_LINEDESC, desc);
		cv.put(KEY_PUBLIC, publicOpen);
		cv.put(KEY_CISSYNC, isSync);
		cv.put(KEY_CISOVER, isOver);
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(id) };
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			result = db.update("track", cv, whereClause, whereArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * Same as UpdateAllInfo() but also leaves picsgps and picspath as they are.
	 */
	public int UpdateAllInfoExceptPicInfo(int id, String distance,
			String duration, String averagespeed, String pathline,
			String stratpoint, String endpoint, String sdate, String edate,
			String guijiName, String desc, int publicOpen, int isSync,
			int isOver) {
		int result = 0;
		ContentValues cv = new ContentValues();
		cv.put(KEY_DISTANCE, distance);
		cv.put(KEY_DURATION, duration);
		cv.put(KEY_SPEED, averagespeed);
		cv.put(KEY_LINE, pathline);
		cv.put(KEY_STRAT, stratpoint);
		cv.put(KEY_END, endpoint);
		cv.put(KEY_SDATE, sdate);
		cv.put(KEY_EDATE, edate);
		cv.put(KEY_LINETITLE, guijiName);
		cv.put(KEY_LINEDESC, desc);
		cv.put(KEY_PUBLIC, publicOpen);
		cv.put(KEY_CISSYNC, isSync);
		cv.put(KEY_CISOVER, isOver);
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(id) };
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			result = db.update("track", cv, whereClause, whereArgs);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}
		return result;
	}

	/**
	 * 新建record记录
	 * 
	 * @param addtime
	 *            - KEY_ADDTIME
	 * @param distance
	 *            - KEY_DISTANCE
	 * @param duration
	 *            - KEY_DURATION
	 * @param averagespeed
	 *            - KEY_SPEED
	 * @param pathline
	 *            - KEY_LINE
	 * @param stratpoint
	 *            - KEY_STRAT
	 * @param endpoint
	 *            - KEY_END
	 * @param picsgps
	 *            - KEY_PICSGPS
	 * @param picspath
	 *            - KEY_PICSPATH
	 * @param sdate
	 *            - KEY_SDATE
	 * @param edate
	 *            - KEY_EDATE
	 * @param guijiName
	 *            - KEY_LINETITLE
	 * @param desc
	 *            - KEY_LINEDESC
	 */
	public long createrecord(long addtime, String distance, String duration,
			String averagespeed, String pathline, String stratpoint,
			String endpoint, String picsgps, String picspath, String sdate,
			String edate, String guijiName, String desc, int publicOpen,
			int isSync, int isOver, int UpPicNum) {
		// Returns the new row id from insert(), -1 if SQLite reports a failed insert, or 0 if an
		// exception is caught; pathFile is not written here.
		long rowId = 0;
		ContentValues cv = new ContentValues();
		cv.put(KEY_ADDTIME, addtime);
		cv.put(KEY_DISTANCE, distance);
		cv.put(KEY_DURATION, duration);
		cv.put(KEY_SPEED, averagespeed);
		cv.put(KEY_LINE, pathline);
		cv.put(KEY_STRAT, stratpoint);
		cv.put(KEY_PICSGPS, picsgps);
		cv.put(KEY_PICSPATH, picspath);
		cv.put(KEY_END, endpoint);
		cv.put(KEY_SDATE, sdate);
		cv.put(KEY_EDATE, edate);
		cv.put(KEY_LINETITLE, guijiName);
		cv.put(KEY_LINEDESC, desc);
		cv.put(KEY_PUBLIC, publicOpen);
		cv.put(KEY_CISSYNC, isSync);
		cv.put(KEY_CISOVER, isOver);
		cv.put(KEY_CUPPICNUM, UpPicNum);
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			rowId = db.insert("track", null, cv);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}
		return rowId;
	}

	/**
	 * 根据id值返回pathRecord对象
	 * 
	 * @param id
	 */
	public PathRecord queryRecordById(int id) {
		// Returns the mapped row, null when no row has this id, or an unfilled PathRecord if an
		// exception is thrown before a row is mapped.
		String whereClause = "id=?";
		String[] whereArgs = { String.valueOf(id) };
		PathRecord mPathRecord = new PathRecord();
		Cursor cursor = null;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.query("track", getColumns(), whereClause, whereArgs,
					null, null, null);
			if (cursor.moveToNext()) {
				mPathRecord = getRecord(cursor);
			} else {
				mPathRecord = null;
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}
		return mPathRecord;
	}

	/**
	 * 根据条件返回pathRecord对象，--每页多少条；--当前第几页
	 * 
	 * @param ORDERBY
	 * @param LIMIT
	 */
	public List<PathRecord> queryRecordByCondition(String ORDERBY, String LIMIT) {
		List<PathRecord> list = new ArrayList<PathRecord>();
		// Lists only rows with isOver = 1. ORDERBY and LIMIT go straight into the SQL: ORDERBY
		// "addtime desc" with LIMIT "20,10" skips 20 rows and returns the next 10, the third page
		// of ten.
		String whereClause = KEY_CISOVER + "=?";
		String[] whereArgs = { String.valueOf(1) };
		Cursor cursor = null;

		try {

			db = dbHelper.getReadableDatabase();
			db.beginTransaction();

			cursor = db.query("track", getColumns(), whereClause, whereArgs,
					null, null, ORDERBY, LIMIT);
			try {

			while (cursor.moveToNext()) {
				// Builds a lighter record than getRecord(). It does not read pathline,
				// averagespeed, the start and end points or the raw picture strings, and isOver
				// keeps its default of 1, which matches the filter.
				PathRecord record = new PathRecord();
				record.setAddtime(cursor.getLong(cursor
						.getColumnIndex(KEY_ADDTIME)));
				record.setUpPicNum(cursor.getInt(cursor
						.getColumnIndex(KEY_CUPPICNUM)));
				record.setId(cursor.getInt(cursor
						.getColumnIndex("id")));
				record.setIsSync(cursor.getInt(cursor
						.getColumnIndex(KEY_CISSYNC)));
				record.setDistance(cursor.getString(cursor
						.getColumnIndex(KEY_DISTANCE)));
				record.setDuration(cursor.getString(cursor
						.getColumnIndex(KEY_DURATION)));
				record.setmStartDate(cursor.getString(cursor
						.getColumnIndex(KEY_SDATE)));
				record.setmEndDate(cursor.getString(cursor
						.getColumnIndex(KEY_EDATE)));
				record.setGuijiName(cursor.getString(cursor
						.getColumnIndex(KEY_LINETITLE)));
				record.setDesc(cursor.getString(cursor
						.getColumnIndex(KEY_LINEDESC)));

				String picspath = cursor.getString(cursor
						.getColumnIndex(KEY_PICSPATH));
				record.setIsopen(cursor.getInt(cursor
						.getColumnIndex(KEY_PUBLIC)));

				List<PicPointsInfo> PicPointsInfoList = new ArrayList<PicPointsInfo>();
				String picspoint = cursor.getString(cursor
						.getColumnIndex(KEY_PICSGPS));
				// A null picspath throws here; the finally then closes everything and the outer
				// catch returns the records already added.
				if (!picspath.equals("")) {
					// One PicPointsInfo per ';' segment of picspath, each paired by index with a
					// location from picsgps, as in getRecord().
					for (int i = 0; i < picspath.split(";").length; i++) {
						PicPointsInfo picPointsInfo = new PicPointsInfo();
						picPointsInfo.setmPicPoint(DataUtil.parseLocations(
								picspoint).get(i));
						picPointsInfo.setSelImageList(DataUtil
								.parseImageItems(picspath.split(";")[i]));
						PicPointsInfoList.add(picPointsInfo);
					}
					record.setmPicPointsInfo(PicPointsInfoList);
				}

				record.setPathFile(cursor.getString(cursor
						.getColumnIndex(KEY_PATHFILE)));
				list.add(record);
			}
			// Marked successful only after every row has been read; the finally ends the
			// transaction and closes the cursor and handle on both paths.
			db.setTransactionSuccessful();
			} finally {
				cursor.close();
				db.endTransaction();
				db.close();
			}
		} catch (Exception e) {

		}
		return list;
	}

	/**
	 * Returns the first row with isOver = 0, or null when there is none; no order is given, so if
	 * several rows match, the database chooses which one comes first.
	 */
	public PathRecord queryRecordByIsOver() {
		String whereClause = KEY_CISOVER + "=?";
		String[] whereArgs = { "0" };
		PathRecord rtn = new PathRecord();
		Cursor cursor = null;
		try {

			db = dbHelper.getReadableDatabase();
			db.beginTransaction();

			cursor = db.query("track", getColumns(), whereClause, whereArgs,
					null, null, null);
			if (cursor.moveToNext()) {
				rtn = getRecord(cursor);
			} else {
				rtn = null;
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}

		return rtn;
	}

	/**
	 * Returns every row matching both flags, each mapped in full by getRecord(); an exception
	 * partway through returns the rows already added.
	 */
	public List<PathRecord> queryRecordByIsUpload(int over, int isSync) {
		List<PathRecord> list = new ArrayList<PathRecord>();
		String whereClause = KEY_CISOVER + "=? AND " + KEY_CISSYNC + "=?";
		String[] whereArgs = { String.valueOf(over), String.valueOf(isSync) };
		Cursor cursor = null;
		try {

			db = dbHelper.getReadableDatabase();
			db.beginTransaction();

			cursor = db.query("track", getColumns(), whereClause, whereArgs,
					null, null, null);
			while (cursor.moveToNext()) {
				PathRecord record = new PathRecord();
				record = getRecord(cursor);
				list.add(record);
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}

		return list;
	}

	/**
	 * Maps the cursor's current row. The cursor must already be positioned on a row and must
	 * contain every column from getColumns(), because getColumnIndex() returns -1 for a missing
	 * column and the following get call then fails.
	 */
	public PathRecord getRecord(Cursor cursor) {

		PathRecord record = new PathRecord();
		record.setAddtime(cursor.getLong(cursor.getColumnIndex(KEY_ADDTIME)));
		record.setId(cursor.getInt(cursor.getColumnIndex("id")));
		record.setUpPicNum(cursor.getInt(cursor.getColumnIndex(KEY_CUPPICNUM)));
		record.setIsSync(cursor.getInt(cursor.getColumnIndex(KEY_CISSYNC)));
		record.setDistance(cursor.getString(cursor.getColumnIndex(KEY_DISTANCE)));
		record.setDuration(cursor.getString(cursor.getColumnIndex(KEY_DURATION)));
		record.setmStartDate(cursor.getString(cursor.getColumnIndex(KEY_SDATE)));
		record.setmEndDate(cursor.getString(cursor.getColumnIndex(KEY_EDATE)));
		record.setPathline(DataUtil.parseLocations(cursor.getString(cursor
				.getColumnIndex(KEY_LINE))));
		record.setGuijiName(cursor.getString(cursor
				.getColumnIndex(KEY_LINETITLE)));
		record.setDesc(cursor.getString(cursor.getColumnIndex(KEY_LINEDESC)));
		record.setAveragespeed(cursor.getString(cursor
				.getColumnIndex(KEY_SPEED)));
		record.setPicsgps(cursor.getString(cursor.getColumnIndex(KEY_PICSGPS)));
		record.setPicspath(cursor.getString(cursor.getColumnIndex(KEY_PICSPATH)));
		String picspoint = cursor.getString(cursor
				.getColumnIndex(KEY_PICSGPS));
		String picspath = cursor.getString(cursor
				.getColumnIndex(KEY_PICSPATH));

		record.setIsopen(cursor.getInt(cursor.getColumnIndex(KEY_PUBLIC)));

		List<PicPointsInfo> PicPointsInfoList = new ArrayList<PicPointsInfo>();
		// Pictures are paired by index: picspath "a;b" gives two PicPointsInfo, the first with
		// location 0 of the parsed picsgps and images parsed from "a", the second with location 1
		// and "b". Trailing empty segments are dropped by split, so "a;" gives one. picsgps must
		// parse to at least as many locations as there are segments, or get(i) throws. An empty
		// picspath leaves the default empty list.
		if (!picspath.equals("")) {
			for (int i = 0; i < picspath.split(";").length; i++) {
				PicPointsInfo picPointsInfo = new PicPointsInfo();
				picPointsInfo.setmPicPoint(DataUtil.parseLocations(picspoint).get(i));
				picPointsInfo.setSelImageList(DataUtil.parseImageItems(picspath
						.split(";")[i]));
				PicPointsInfoList.add(picPointsInfo);
			}
			record.setmPicPointsInfo(PicPointsInfoList);
		}

		// Start and end points are each parsed from a single stored string, unlike pathline, which
		// parses into a list.
		record.setStartpoint(DataUtil.parseLocation(cursor.getString(cursor
				.getColumnIndex(KEY_STRAT))));
		record.setEndpoint(DataUtil.parseLocation(cursor.getString(cursor
				.getColumnIndex(KEY_END))));
		record.setIsOver(cursor.getInt(cursor.getColumnIndex(KEY_CISOVER)));
		record.setPathFile(cursor.getString(cursor
				.getColumnIndex(KEY_PATHFILE)));
		return record;
	}

	/**
	 * 获取所有record记录数量
	 */
	public int getCount() {
		// Counts every row, finished or not; returns 0 if the query throws.
		Cursor cursor = null;
		int count = 0;
		try {
			db = dbHelper.getReadableDatabase();
			db.beginTransaction();
			cursor = db.rawQuery("select count(*) from  track", null);
			cursor.moveToFirst();
			count = cursor.getInt(0);
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {

		}

		return count;
	}

	/**
	 * Projection used by all four query methods. Columns are looked up by name, so their order
	 * here does not matter, but dropping one breaks getRecord() and queryRecordByCondition().
	 */
	private String[] getColumns() {
		String[] columns = new String[] { PathDbAdapter.KEY_ADDTIME,
				"id", PathDbAdapter.KEY_DISTANCE,
				PathDbAdapter.KEY_DURATION, PathDbAdapter.KEY_SPEED,
				PathDbAdapter.KEY_LINE, PathDbAdapter.KEY_STRAT,
				PathDbAdapter.KEY_END, PathDbAdapter.KEY_PICSGPS,
				PathDbAdapter.KEY_PICSPATH,
				PathDbAdapter.KEY_SDATE, PathDbAdapter.KEY_EDATE,
				PathDbAdapter.KEY_LINETITLE, PathDbAdapter.KEY_LINEDESC,
				PathDbAdapter.KEY_PUBLIC, PathDbAdapter.KEY_CISSYNC,
				PathDbAdapter.KEY_CISOVER, PathDbAdapter.KEY_CUPPICNUM,
				PathDbAdapter.KEY_PATHFILE };
		return columns;
	}
}
