/*
 * Reads and writes rows of the markPoint table through a shared database helper, turning each row
 * into a MarkPointRecord. Write, delete and count methods take a database from the helper on each
 * call. queryRecordById and both queryRecordByCondition methods use the db field instead, so
 * open() must run before them. Every read selects the nine columns from getColumns() and hands the
 * cursor row to getRecord, which fills the record field by field and parses the picture list and
 * location through DataUtil.
 */
package com.dranono.android.kunappcollect.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dranono.android.kunappcollect.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class MarkPointDbAdapter {

	// Database fields
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESC = "describe";
	public static final String KEY_PICPATH = "picPath";
	public static final String KEY_TYPE = "type";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_ISADDTOMAP = "isAddToMap";
	public static final String KEY_ADDTIME = "addTime";
	/**
	 * Some update and query filters use the literal "id", so that text must stay equal to this
	 * value.
	 */
	public static final String KEY_ROWID = "id";

	/**
	 * Reused by both queryRecordByCondition methods; each call replaces it and closes it before
	 * returning, so no cursor stays open between calls.
	 */
	private Cursor allRecordCursor;

	/**
	 * Set only by open(); the methods that query through this field throw a NullPointerException
	 * if open() was never called.
	 */
	private SQLiteDatabase db;
	private Context mCtx = null;

	private BiotracksCommonDbInit.DatabaseHelper dbHelper;

	/**
	 * Constructor - takes the context to allow the database to be
	 * opened/created
	 * 
	 * @param ctx
	 *            the Context within which to work
	 */
	public MarkPointDbAdapter(Context ctx) {
		this.mCtx = ctx;
		dbHelper = new BiotracksCommonDbInit.DatabaseHelper(mCtx);
	}

	/**
	 * Open the database. If it cannot be opened, try to create a new
	 * instance of the database. If it cannot be created, throw an exception to
	 * signal the failure
	 * 
	 * @return this (self reference, allowing this to be chained in an
	 *         initialisation call)
	 * @throws SQLException
	 *             if the database could be neither opened or created
	 */
	public MarkPointDbAdapter open() throws SQLException {

		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		// Closing the helper also closes the database it handed out, so open() must run again
		// before the field-based queries are used.
		dbHelper.close();
	}

	public void deleteAll() {

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// A null where clause removes every row of markPoint.
		db.delete("markPoint", null, null);
	}

	/**
	 * Delete the mark point with the given rowId
	 * 
	 * @param rowId
	 *            id of mark point to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean delete(long rowId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The id is concatenated into the clause; the result is true when at least one row
		// matched, so an unknown id gives false.
		return db.delete("markPoint", KEY_ROWID + "=" + rowId, null) > 0;
	}

	/**
	 * 检查表是否存在
	 * 
	 * @param tableName
	 *            表名
	 */
	public boolean checkISExist(String tableName) {
		return DataUtil.tabbleIsExist(dbHelper.getWritableDatabase(), tableName);
	}

	public int UpdatePicPathInfo(long rowId, String picPath) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put(KEY_PICPATH, picPath);

		// Changes only the picPath column and returns the number of rows updated, 0 when no row
		// has that id.
		return db.update("markPoint", cv, "id=?", new String[] {String.valueOf(rowId)});

	}


	/**
	 * @param EditOrAdd
	 *            0 插入新纪录，其他值更新旧的纪录
	 * @param updateId
	 *            旧的纪录数据的id
	 */
	public long editRecord(int EditOrAdd, int updateId,String title, String describe, String picPath, int type, String location, double height, int isAddToMap, long dbaddtime) {
		// All eight columns are written in both branches, so an update overwrites every field of
		// the row, not only the ones that changed.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put(KEY_TITLE, title);
		cv.put(KEY_DESC, describe);
		cv.put(KEY_PICPATH, picPath);
		cv.put(KEY_TYPE, type);
		cv.put(KEY_HEIGHT, height);
		cv.put(KEY_LOCATION, location);
		cv.put(KEY_ISADDTOMAP, isAddToMap);
		cv.put(KEY_ADDTIME, dbaddtime);

		// EditOrAdd 0 inserts and returns the new row id, or -1 if the insert fails; any other
		// value updates the row with updateId and returns the changed-row count, e.g. 1 for an
		// existing id and 0 for an unknown one.
		if (EditOrAdd == 0) {
			return db.insert("markPoint", null, cv);
		} else {
			return db.update("markPoint", cv, "id=?", new String[] {String.valueOf(updateId)});
		}
		

	}

	/*
	 * 查询id对应的项目
	 */
	public MarkPointRecord queryRecordById(int rowId) {
		// Uses the db field, so open() is required first.
		Cursor cursor = db.query("markPoint", getColumns(), "id=?", new String[] {String.valueOf(rowId)}, null, null, null);
		// When no row matches, this default-constructed record is returned, so the result is never
		// null.
		MarkPointRecord mRecord = new MarkPointRecord();
		if (cursor.moveToNext()) {
			mRecord = getRecord(cursor);

		}
		cursor.close();
		return mRecord;
	}

	public List<MarkPointRecord> queryRecordByCondition(String order, String limit) {

		List<MarkPointRecord> recordList = new ArrayList<MarkPointRecord>();

		// order and limit go straight into ORDER BY and LIMIT, and null means no ordering or no
		// limit; e.g. order "addTime desc" with limit "10" gives the ten newest rows.
		allRecordCursor = db.query("markPoint", getColumns(), null, null, null, null, order, limit);

		MarkPointRecord record = new MarkPointRecord();
		while (allRecordCursor.moveToNext()) {
			record = getRecord(allRecordCursor);
			recordList.add(record);
		}
		allRecordCursor.close();
		return recordList;
	}


	public List<MarkPointRecord> queryRecordByCondition2(String where, String[] selectionArgs) {

		List<MarkPointRecord> recordList = new ArrayList<MarkPointRecord>();

		// where uses ? placeholders filled from selectionArgs in order; a null where returns every
		// row.
		allRecordCursor = db.query("markPoint", getColumns(), where, selectionArgs, null, null, null, null);

		MarkPointRecord record = new MarkPointRecord();
		while (allRecordCursor.moveToNext()) {
			record = getRecord(allRecordCursor);
			recordList.add(record);
		}
		allRecordCursor.close();
		return recordList;
	}

	/*
	 * 输入一个cursor返回一个MarkPointRecord实例对象
	 */
	public MarkPointRecord getRecord(Cursor cursor) {

		MarkPointRecord record = new MarkPointRecord();

		record.setId(cursor.getInt(cursor.getColumnIndex(MarkPointDbAdapter.KEY_ROWID)));
		record.setTitle(cursor.getString(cursor.getColumnIndex(MarkPointDbAdapter.KEY_TITLE)));
		record.setDesc(cursor.getString(cursor.getColumnIndex(MarkPointDbAdapter.KEY_DESC)));
		String picPathStr=cursor.getString(cursor.getColumnIndex(MarkPointDbAdapter.KEY_PICPATH));
		// A null or empty picPath leaves the record's picture list unset rather than setting an
		// empty list.
		if (picPathStr!=null&&!picPathStr.equals("")) {
			List<ImageItem> picPathList=new ArrayList<ImageItem>();
			// parseImageItems2 runs again for each size check and each element, so the string is
			// parsed anew on every pass.
			for (int i = 0; i < DataUtil.parseImageItems2(picPathStr).size(); i++) {
				picPathList.add(DataUtil.parseImageItems2(picPathStr).get(i));
			}
			record.setPicPath(picPathList);
		}
		record.setType(cursor.getInt(cursor.getColumnIndex(MarkPointDbAdapter.KEY_TYPE)));
		record.setIsAddToMap(cursor.getInt(cursor.getColumnIndex(MarkPointDbAdapter.KEY_ISADDTOMAP)));
		record.setAddTime(cursor.getLong(cursor.getColumnIndex(MarkPointDbAdapter.KEY_ADDTIME)));
		record.setLatLng(DataUtil.parseLatLng(cursor.getString(cursor.getColumnIndex(MarkPointDbAdapter.KEY_LOCATION))));
		record.setHeight(cursor.getDouble(cursor.getColumnIndex(MarkPointDbAdapter.KEY_HEIGHT)));
		return record;
	}

	/**
	 * 得到记录总数
	 */
	public int getCount() {
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		int count = 0;
		// count(*) always yields one row, so count ends as the row total, 0 for an empty table.
		Cursor cursor = sqliteDatabase.rawQuery("select count(*) from  markPoint", null);

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}


	/**
	 * getRecord looks each column up by name, so the order of this array does not matter to it.
	 */
	private String[] getColumns(){
		return new String[]{
				KEY_ROWID,
				KEY_TITLE,
				KEY_DESC,
				KEY_PICPATH,
				KEY_TYPE,
				KEY_LOCATION,
				KEY_HEIGHT,
				KEY_ISADDTOMAP,
				KEY_ADDTIME,
		};
	}
}
