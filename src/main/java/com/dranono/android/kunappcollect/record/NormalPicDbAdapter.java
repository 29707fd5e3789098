/*
 * Stores picture records in the normalpic table and maps each row to a NormalPicRecord through
 * getRecord. Most methods take a database from the shared helper per call, but getall,
 * createrecord and the queryRecordByCondition and queryRecordByGroup methods use the db field set
 * by open(). createRecord(ContentValues) and getAllItems store the helper's database in that field
 * and close it, so open() must run again before the field-based methods. Both getCount methods
 * also close the database they read. Count helpers run count(*) queries filtered by sync flag,
 * track id or LIKE patterns over the related sync-id columns.
 */
package com.dranono.android.kunappcollect.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class NormalPicDbAdapter {

	// Database fields
	public static final String KEY_ADDTIME = "addtime";
	public static final String KEY_PICPATH = "picpath";
	public static final String KEY_DESC = "describe";
	public static final String KEY_PICGPS = "latLng";
	public static final String KEY_CISSYNC = "isSync";
	public static final String KEY_TRACKID = "track_id";
	public static final String KEY_MARKID = "mark_id";
	public static final String KEY_OBSERVATIONID = "observation_id";
	public static final String KEY_ISIDENTIFY = "isIdentify";
	public static final String KEY_IADDRESS = "address";
	public static final String KEY_ISPUBLIC = "isPublic";
	public static final String KEY_ISCULTIVATE = "isCultivate";
	public static final String KEY_FILEPATH = "filePath";
	public static final String KEY_IDENTIFY = "identify";
	public static final String KEY_CLOUDID = "cloudId";
	/**
	 * The rel_* columns are matched with LIKE in getRecordSyncCount and getRelProjectPicCount, so
	 * a pattern with % wildcards can find one id inside the stored text.
	 */
	public static final String KEY_RELPROSYNCID = "rel_project_sync_ids";
	public static final String KEY_SYNCID = "sync_id";
	public static final String KEY_RELRECORDSYNCID = "rel_record_sync_ids";
	public static final String KEY_ISADDTOPROJ = "isAddToProject";

	/**
	 * Shared by the list queries; each one reassigns it and closes it before returning.
	 */
	private Cursor allRecordCursor;

	/**
	 * Set by open(), and also reassigned and then closed by createRecord(ContentValues) and
	 * getAllItems.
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
	public NormalPicDbAdapter(Context ctx) {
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
	public NormalPicDbAdapter open() throws SQLException {
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	public Cursor getall() {
		// Returns an open cursor over every row and column; open() must have run, and the caller
		// owns the cursor and must close it.
		return db.rawQuery("SELECT * FROM normalpic", null);
	}

	public void deleteAll() {

		SQLiteDatabase db = dbHelper.getWritableDatabase();

		// A null where clause removes every row of normalpic.
		db.delete("normalpic", null, null);
	}

	/**
	 * Delete the picture record with the given rowId
	 * 
	 * @param rowId
	 *            id of picture record to delete
	 * @return true if deleted, false otherwise
	 */
	public boolean delete(long rowId) {
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();

		// The id is concatenated into the clause; true means at least one row was removed.
		return sqliteDatabase.delete("normalpic", "id=" + rowId, null) > 0;
	}

	/**
	 * Every picture whose addtime equals date exactly is removed.
	 */
	public boolean deletebydate(long date) {
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
		// Returns true if at least one row had that addtime.
		return sqliteDatabase.delete("normalpic", KEY_ADDTIME + "=" + date, null) > 0;
	}

	public Cursor checkRepeat(String filepath) {
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();

		// Matches picpath exactly, so an empty cursor means no record uses this path yet; the
		// caller must close the returned cursor.
		return sqliteDatabase.query("normalpic", getColumns(), KEY_PICPATH + "=?", new String[] {filepath}, null, null, null);
	}

	public int UpdateEditInfo(int rowId, String editDesc) {
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(KEY_DESC, editDesc);

		return sqliteDatabase.update("normalpic", cv, "id=?", new String[] {String.valueOf(rowId)});

	}

	public int UpdateIdentify(int rowId, String identify) {
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// Identifying a picture always sets isIdentify to 1 together with the identify text.
		cv.put(KEY_ISIDENTIFY, 1);
		cv.put(KEY_IDENTIFY, identify);
		return sqliteDatabase.update("normalpic", cv, "id=?", new String[] {String.valueOf(rowId)});
	}

	public int UpdatePublic(String colname, int rowId, String contentValue) {
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// contentValue holds comma-separated column|value pairs, e.g. "isPublic|1,address|Town"
		// puts isPublic="1" and address="Town", both as strings. A pair without a bar throws
		// ArrayIndexOutOfBoundsException, and a value cannot contain a comma or a bar.
		String[] datas = contentValue.split(",");
		for (int i = 0; i < datas.length; i++) {
			String[] str = (datas[i].split("\\|"));
			cv.put(str[0], str[1]);
		}
		// colname is concatenated as the column compared with rowId, e.g. "id"; the result is the
		// number of rows changed.
		return sqliteDatabase.update("normalpic", cv, colname + "=?", new String[] {String.valueOf(rowId)});
	}

	public int UpdatePublic(String colname, int rowId, ContentValues cv) {
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();

		// Same as the string overload, but the caller builds the ContentValues, so values keep
		// their own types.
		return sqliteDatabase.update("normalpic", cv, colname + "=?", new String[] {String.valueOf(rowId)});
	}

	public long createrecord(String pic, long date, String desc, String gps, int issend, int trackId, int markId, int observationId, int isIdentify,
							 String address, int isPublic, int isCultivate, String filePath, String identify, String cloudId, String syncId, String relProjectSyncIds,
							 String relRecordSyncIds, int isAddToProject) {
		// Inserts through the db field, so open() must have run; issend is stored in isSync, and
		// the result is the new row id or -1 if the insert fails.
		ContentValues cv = new ContentValues();
		cv.put(KEY_PICPATH, pic);
		cv.put(KEY_ADDTIME, date);
		
		cv.put(KEY_DESC, desc);
		cv.put(KEY_PICGPS, gps);
		cv.put(KEY_CISSYNC, issend);
		cv.put(KEY_TRACKID, trackId);
		cv.put(KEY_MARKID, markId);
		cv.put(KEY_OBSERVATIONID, observationId);
		cv.put(KEY_ISIDENTIFY, isIdentify);
		cv.put(KEY_IADDRESS, address);
		cv.put(KEY_ISPUBLIC, isPublic);
		cv.put(KEY_ISCULTIVATE, isCultivate);
		cv.put(KEY_FILEPATH, filePath);
		cv.put(KEY_IDENTIFY, identify);
		cv.put(KEY_CLOUDID, cloudId);
		cv.put(KEY_SYNCID, syncId);
		cv.put(KEY_RELPROSYNCID, relProjectSyncIds);
		cv.put(KEY_RELRECORDSYNCID, relRecordSyncIds);
		cv.put(KEY_ISADDTOPROJ, isAddToProject);
		return db.insert("normalpic", null, cv);

	}

	/**
	 * 插入数据
	 */
	public long createRecord(ContentValues values) {
		// Stays 0 if an exception is thrown before insert returns; insert itself reports failure
		// with -1.
		long result = 0;
		try {
			// Puts a fresh database in the field; after the close below the field holds a closed
			// database until open() runs again.
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			result = db.insert("normalpic", null, values);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
		}
		// Any exception in the block is discarded, so the only sign of failure is a result of 0 or
		// -1.
		return result;
	}

	/*
	 * 查询id对应的项目
	 */
	public NormalPicRecord queryRecordById(int rowId) {
		SQLiteDatabase sqliteDatabase = dbHelper.getWritableDatabase();

		Cursor cursor = sqliteDatabase.query("normalpic", getColumns(), "id=?", new String[] {String.valueOf(rowId)}, null, null, null);

		// Returned unchanged, with default fields, when no row has rowId.
		NormalPicRecord mRecord = new NormalPicRecord();
		if (cursor.moveToNext()) {
			mRecord = getRecord(cursor);

		}
		cursor.close();
		return mRecord;
	}

	public Cursor queryOneRecordById(int rowId) {
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		// Selects only id and track_id; the cursor is already moved to the first row, or is empty
		// when no row matches, and the caller must close it.
		Cursor cursor = sqliteDatabase.rawQuery("select id,track_id from  normalpic WHERE id=" + rowId, null);

		cursor.moveToFirst();
		return cursor;
	}

	public List<NormalPicRecord> queryRecordByCondition(String order, String limit) {

		List<NormalPicRecord> recordList = new ArrayList<NormalPicRecord>();

		allRecordCursor = db.query("normalpic", getColumns(), null, null, null, null, order, limit);

		NormalPicRecord record = new NormalPicRecord();
		while (allRecordCursor.moveToNext()) {
			record = getRecord(allRecordCursor);
			recordList.add(record);
		}
		allRecordCursor.close();
		return recordList;
	}

	/**
	 * 依据过滤条件得到符合条件的NormalPicRecord集合
	 * 
	 * @param str
	 *            条件
	 * @param param
	 *            条件参数
	 */
	public List<NormalPicRecord> queryRecordByCondition3(String str, String[] param) {
		List<NormalPicRecord> recordList = new ArrayList<NormalPicRecord>();

		// str is a where clause with ? placeholders filled from param; null returns every row.
		allRecordCursor = db.query("normalpic", getColumns(), str, param, null, null, null, null);

		NormalPicRecord record = new NormalPicRecord();
		while (allRecordCursor.moveToNext()) {
			record = getRecord(allRecordCursor);
			recordList.add(record);
		}
		allRecordCursor.close();
		return recordList;
	}

	public List<NormalPicRecord> queryRecordByGroup(String order, String limit, String group, String str, String[] param) {

		List<NormalPicRecord> recordList = new ArrayList<NormalPicRecord>();
		// group feeds GROUP BY, so one row comes back per distinct group value, and SQLite takes
		// the other columns from one row of each group.
		allRecordCursor = db.query("normalpic", getColumns(), str, param,// 查询条件
				group, // 分组字段
				null, order, limit);

		while (allRecordCursor.moveToNext()) {
			recordList.add(getRecord(allRecordCursor));
		}
		allRecordCursor.close();

		return recordList;
	}

	public List<NormalPicRecord> queryRecordByGroup2(String order, String limit, String group) {

		List<NormalPicRecord> recordList = new ArrayList<NormalPicRecord>();
		// Same as queryRecordByGroup with no filter.
		allRecordCursor = db.query("normalpic", getColumns(), null, null,// 查询条件
				group, // 分组字段
				null, order, limit);

		while (allRecordCursor.moveToNext()) {
			recordList.add(getRecord(allRecordCursor));
		}
		allRecordCursor.close();

		return recordList;
	}

	public List<NormalPicRecord> getAllItems(String sql, String[] params, String sort, int currentPage, int pageSize) {
		// currentPage counts from 1, e.g. page 3 with pageSize 20 gives offset 40 and LIMIT
		// "40,20", rows 41 to 60.
		int startNumInt = (currentPage - 1) * pageSize;// 开始下标
		String limitNum = startNumInt + "," + pageSize;
		List<NormalPicRecord> recordList = new ArrayList<NormalPicRecord>();
		try {
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// sql and params form the where clause and sort the ORDER BY; the read runs inside a
			// transaction that is marked successful before it ends.
			Cursor cursor = db.query("normalpic", getColumns(), sql, params, null, null, sort, limitNum);
			while (cursor.moveToNext()) {
				recordList.add(getRecord(cursor));
			}
			cursor.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		} catch (Exception e) {
		}
		return recordList;
	}

	/*
	 * 输入一个cursor返回一个NormalPicRecord实例对象
	 */
	public NormalPicRecord getRecord(Cursor cursor) {

		NormalPicRecord record = new NormalPicRecord();

		// The id column is looked up by its literal name, as no constant exists for it.
		record.setId(cursor.getInt(cursor.getColumnIndex("id")));
		record.setIsSync(cursor.getInt(cursor.getColumnIndex(NormalPicDbAdapter.KEY_CISSYNC)));
		record.setmAddDate(cursor.getLong(cursor.getColumnIndex(NormalPicDbAdapter.KEY_ADDTIME)));
		// The picpath column holds a single image item, parsed by DataUtil.parseImageItem.
		record.setmImageItem(DataUtil.parseImageItem(cursor.getString(cursor.getColumnIndex(NormalPicDbAdapter.KEY_PICPATH))));
		record.setmDesc(cursor.getString(cursor.getColumnIndex(NormalPicDbAdapter.KEY_DESC)));
		record.setmLatLng(DataUtil.parseLatLng(cursor.getString(cursor.getColumnIndex(NormalPicDbAdapter.KEY_PICGPS))));
		record.setTrack_id(cursor.getInt(cursor.getColumnIndex(NormalPicDbAdapter.KEY_TRACKID)));
		record.setMark_id(cursor.getInt(cursor.getColumnIndex(NormalPicDbAdapter.KEY_MARKID)));
		record.setObservation_id(cursor.getInt(cursor.getColumnIndex(NormalPicDbAdapter.KEY_OBSERVATIONID)));
		record.setIsIdentify(cursor.getInt(cursor.getColumnIndex(NormalPicDbAdapter.KEY_ISIDENTIFY)));
		record.setAddress(cursor.getString(cursor.getColumnIndex(NormalPicDbAdapter.KEY_IADDRESS)));
		record.setIsPublic(cursor.getInt(cursor.getColumnIndex(NormalPicDbAdapter.KEY_ISPUBLIC)));
		record.setIsCultivate(cursor.getInt(cursor.getColumnIndex(NormalPicDbAdapter.KEY_ISCULTIVATE)));
		record.setFilePath(cursor.getString(cursor.getColumnIndex(NormalPicDbAdapter.KEY_FILEPATH)));
		record.setIdentify(cursor.getString(cursor.getColumnIndex(NormalPicDbAdapter.KEY_IDENTIFY)));
		record.setCloudId(cursor.getString(cursor.getColumnIndex(NormalPicDbAdapter.KEY_CLOUDID)));
		record.setSync_id(cursor.getString(cursor.getColumnIndex(NormalPicDbAdapter.KEY_SYNCID)));
		record.setRel_project_sync_ids(cursor.getString(cursor.getColumnIndex(NormalPicDbAdapter.KEY_RELPROSYNCID)));
		record.setRel_record_sync_ids(cursor.getString(cursor.getColumnIndex(NormalPicDbAdapter.KEY_RELRECORDSYNCID)));
		record.setIsAddToProject(cursor.getInt(cursor.getColumnIndex(NormalPicDbAdapter.KEY_ISADDTOPROJ)));
		return record;
	}

	public int getRecordSyncCount(String trackid) {
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		int count = 0;
		 // trackid is bound unchanged as the LIKE pattern, so without % wildcards from the caller
		 // it matches only a column equal to it, ignoring ASCII case; only rows with isSync 1 are
		 // counted.
		 Cursor cursor = sqliteDatabase.rawQuery("select count(*) from  normalpic WHERE " + NormalPicDbAdapter.KEY_RELRECORDSYNCID + " LIKE ? and " + NormalPicDbAdapter.KEY_CISSYNC + "=1", new String[] { String.valueOf(trackid) });
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		// 关闭游标
		cursor.close();
		return count;
	}

	public int getTrackSyncCount(int trackid) {
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();

		int count = 0;
		// Counts the synced pictures that belong to one track.
		Cursor cursor = sqliteDatabase.rawQuery("select count(*) from  normalpic WHERE track_id=? and " + NormalPicDbAdapter.KEY_CISSYNC + "=1", new String[] { String.valueOf(trackid) });
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		// 关闭游标
		cursor.close();
		return count;
	}

	public int getRelProjectPicCount(String projectSyncId) {
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();

		int count = 0;
		// projectSyncId is the LIKE pattern, so the caller supplies any % wildcards; the count
		// covers synced and unsynced rows.
		Cursor cursor = sqliteDatabase.rawQuery("select count(*) from  normalpic WHERE " + NormalPicDbAdapter.KEY_RELPROSYNCID + " LIKE ?", new String[] {projectSyncId});
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		// 关闭游标
		cursor.close();

		return count;
	}

	/**
	 * 得到记录总数
	 */
	public int getCount() {
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		int count = 0;
		Cursor cursor = sqliteDatabase.rawQuery("select count(*) from  normalpic", null);

		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();
		// The database is closed after counting, unlike the other count methods.
		sqliteDatabase.close();
		return count;
	}

	public int getCount(String where, String[] str) {
		SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
		int count = 0;
		// where is appended directly after WHERE with no space, so it must begin with one, e.g. "
		// track_id=?", with str filling its placeholders.
		Cursor cursor = sqliteDatabase.rawQuery("select count(*) from  normalpic WHERE" + where, str);
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}
		cursor.close();

		 sqliteDatabase.close();
		return count;
	}

	private String[] getColumns(){
		// getRecord reads every column named here, so a column dropped from this list makes
		// getColumnIndex return -1 and the read fail.
		return new String[]{
				"id",
				KEY_ADDTIME,
				KEY_PICPATH,
				KEY_DESC,
				KEY_PICGPS,
				KEY_CISSYNC,
				KEY_TRACKID,
				KEY_MARKID,
				KEY_OBSERVATIONID,
				KEY_ISIDENTIFY,
				KEY_IADDRESS,
				KEY_ISPUBLIC,
				KEY_ISCULTIVATE,
				KEY_FILEPATH,
				KEY_IDENTIFY,
				KEY_CLOUDID,
				KEY_RELPROSYNCID,
				KEY_SYNCID,
				KEY_RELRECORDSYNCID,
				KEY_ISADDTOPROJ
		};
	}
}
