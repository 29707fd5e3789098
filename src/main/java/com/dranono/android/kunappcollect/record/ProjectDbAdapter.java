/*
 * Reads and writes rows of the SQLite table project through the BiotracksCommonDbInit database
 * helper, mapping each row to a ProjectRecord. Inserts go through ContentValues keyed by the KEY_
 * constants, which double as column names. Each row query asks for the projection built by
 * getColumns and turns cursor rows into ProjectRecord objects with getRecord, which looks columns
 * up by name. There are two ways of reaching the database: createrecord, both
 * queryRecordByCondition(orderby, limit) overloads and getAllItems use the db field, so open()
 * must run before them, while the other methods fetch a database from the helper on each call.
 * Counts run raw count(*) SQL with bound arguments.
 */
package com.dranono.android.kunappcollect.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ProjectDbAdapter {
    /**
     * Column of the row id. delete and queryRecordById match on it, and getRecord copies it into
     * ProjectRecord's id.
     */
    public static final String KEY_ROWID = "id";
    public static final String KEY_ADDTIME = "addtime";
    public static final String KEY_LASTCLICKTIME = "lastClickTime";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";//项目类型
    public static final String KEY_REMARKS = "remarks";
    public static final String KEY_TPLID = "tplId";
    public static final String KEY_TPLNAME = "tplName";
    public static final String KEY_FOUNDER = "Founder";
    public static final String KEY_UNIT = "Unit";
    public static final String KEY_ISUPLOAD = "isupload";    //是否已上传过
    public static final String KEY_ISSCANTOCREATE = "isScanToCreate";     //是否通过扫描二维码形式建立
    public static final String KEY_BINDIDENTIFIER = "bindIdentifier";  //是否已绑定其他项目
    public static final String KEY_RECORDUPLOADNUMS = "recordUploadNums";     //已上传记录数
    public static final String KEY_RECORDNUMS = "recordNums";          //记录数

    /**
     * Location columns hold the first and last fix plus a width. They are stored as doubles
     * through ContentValues and read back with getDouble.
     */
    public static final String KEY_FIRSTLAT = "proj_firstlat";
    public static final String KEY_FIRSTLON = "proj_firstlon";
    public static final String KEY_LASTLAT = "proj_lastlat";
    public static final String KEY_LASTLON = "proj_lastlon";
    public static final String KEY_WIDTH = "proj_width";
    public static final String KEY_PROJECTCOVER = "projectCover";
    public static final String KEY_PROJECTCLOUDCOVER = "projectCloudCover";
    /**
     * The video and audio columns are not set by the long createrecord overload, though getRecord
     * reads both; they only get values through the ContentValues insert or an UpdateRecord call.
     */
    public static final String KEY_PROJECTAUDIO = "proj_Audios";
    public static final String KEY_PROJECTVIDEO = "proj_Videos";
    public static final String KEY_PHOTOS = "proj_photos";

    public static final String KEY_USEGRID = "userGrid";  //是否使用网格
    public static final String KEY_CHOOSEAREAIDS = "chooseAreaIds";
    public static final String KEY_CHOOSEAREA = "chooseArea";
    public static final String KEY_ISPHOTOUPLOAD = "isProjPhotosUpload";

    /**
     * getColumns and getRecord read these three columns, but the long createrecord overload never
     * sets them, so rows it inserts hold whatever the table declares for them.
     */
    public static final String KEY_SYNCDATE = "sync_date";
    public static final String KEY_PHOTONUM = "photo_number";
    public static final String KEY_TPLNAMEEN = "tpl_name_en";

    public static final String KEY_SYNCID = "syncId";


    private Context mCtx = null;

    private BiotracksCommonDbInit.DatabaseHelper dbHelper;

    /**
     * Set by open() and null until then. The methods that use it directly throw
     * NullPointerException if open() was skipped.
     */
    private SQLiteDatabase db;

    public ProjectDbAdapter(Context ctx) {
        this.mCtx = ctx;
        dbHelper = new BiotracksCommonDbInit.DatabaseHelper(mCtx);
    }

    /**
     * Gets a writable database from the helper and returns this so calls can be chained, e.g. new
     * ProjectDbAdapter(ctx).open().createrecord(values).
     */
    public ProjectDbAdapter open() throws SQLException {

        db = dbHelper.getWritableDatabase();
        return this;

    }

    /**
     * Closes the helper and with it the database it handed out. The db field still refers to that
     * closed handle, so open() must run again before the methods that use db.
     */
    public void close() {

        dbHelper.close(); //关闭数据库
    }

    /**
     * The long is concatenated into the where clause, so the clause only ever holds digits.
     * Returns true when at least one row was removed and false when no id matched.
     */
    public boolean delete(long rowId) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db.delete("project", KEY_ROWID + "=" + rowId, null) > 0;

    }

    /**
     * Delegates the existence check for a table of the given name to DataUtil.tabbleIsExist on a
     * writable database.
     */
    public boolean checkISExist(String mTABLE_NAME) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return DataUtil.tabbleIsExist(db, mTABLE_NAME);

    }

    /**
     * fieldPairs 形如 "列名|值,列名|值"
     */
    public int UpdateRecord(String column, int value, String fieldPairs) {

        SQLiteDatabase dbsq = dbHelper.getWritableDatabase();
        // Only the value is bound; the column name is concatenated into SQL, so it must be a real
        // column of project. Returns the number of rows updated.
        String whereStr = column + "=?";
        String[] whereArgs = {String.valueOf(value)};
        ContentValues values = new ContentValues();
        // Each pair is split on '|': pair[0] is the column and pair[1] the value, stored as a
        // string. For example "title|Lake,isupload|1" sets title to Lake and isupload to "1". A
        // pair without '|' throws ArrayIndexOutOfBoundsException. A value containing ',' or '|' is
        // cut at that character.
        String[] pairs = fieldPairs.split(",");
        for (int i = 0; i < pairs.length; i++) {
            String[] pair = pairs[i].split("\\|");
            values.put(pair[0], pair[1]);
        }
        return dbsq.update("project", values, whereStr, whereArgs);

    }

    /**
     * Same update, but with caller-built ContentValues, so values keep their Java types instead of
     * all becoming strings.
     */
    public int UpdateRecord(String column, int value, ContentValues values) {

        SQLiteDatabase dbsq = dbHelper.getWritableDatabase();
        String whereStr = column + "=?";
        String[] whereArgs = {String.valueOf(value)};
        return dbsq.update("project", values, whereStr, whereArgs);

    }

    /**
     * String-keyed variant, used when the match value is text such as a syncId; the value is bound
     * as the only argument.
     */
    public int UpdateRecord(String column, String value, ContentValues values) {

        SQLiteDatabase dbsq = dbHelper.getWritableDatabase();
        String whereStr = column + "=?";
        String[] whereArgs = {value};
        return dbsq.update("project", values, whereStr, whereArgs);

    }

    /**
     * Inserts through the db field, so open() must come first. Returns the new row id, or -1 when
     * the insert fails.
     */
    public long createrecord(ContentValues contentvalues) {

        return db.insert("project", null, contentvalues);

    }

    /**
     * Puts the 27 arguments under their KEY_ columns and inserts them through the db field; open()
     * is required. id is not supplied, so the database assigns it, and that id is returned (or -1
     * on failure).
     */
    public long createrecord(long addtime
            , long lastClickTime
            , String title
            , int type
            , String remarks
            , int tplId
            , String tplName
            , String founder
            , String unit
            , String projectCover
            , int isupload
            , int recordNums
            , int recordUploadNums
            , int isScanToCreate
            , String syncId
            , int bindIdentifier
            , double proj_firstlat
            , double proj_firstlon
            , double proj_lastlat
            , double proj_lastlon
            , double proj_width
            , String proj_photos
            , int userGrid
            , String chooseAreaIds
            , String chooseArea
            , int isProjPhotosUpload
            , String projectCloudCover
    ) {

        ContentValues initialvalues = new ContentValues();
        initialvalues.put(KEY_ADDTIME, addtime);
        initialvalues.put(KEY_LASTCLICKTIME, lastClickTime);
        initialvalues.put(KEY_TITLE, title);
        initialvalues.put(KEY_TYPE, type);
        initialvalues.put(KEY_REMARKS, remarks);
        initialvalues.put(KEY_TPLID, tplId);
        initialvalues.put(KEY_TPLNAME, tplName);
        initialvalues.put(KEY_FOUNDER, founder);
        initialvalues.put(KEY_UNIT, unit);
        initialvalues.put(KEY_PROJECTCOVER, projectCover);
        initialvalues.put(KEY_ISUPLOAD, isupload);
        initialvalues.put(KEY_RECORDNUMS, recordNums);
        initialvalues.put(KEY_RECORDUPLOADNUMS, recordUploadNums);
        initialvalues.put(KEY_ISSCANTOCREATE, isScanToCreate);

        initialvalues.put(KEY_SYNCID, syncId);
        initialvalues.put(KEY_BINDIDENTIFIER, bindIdentifier);

        initialvalues.put(KEY_FIRSTLAT, proj_firstlat);
        initialvalues.put(KEY_FIRSTLON, proj_firstlon);
        initialvalues.put(KEY_LASTLAT, proj_lastlat);
        initialvalues.put(KEY_LASTLON, proj_lastlon);
        initialvalues.put(KEY_WIDTH, proj_width);
        initialvalues.put(KEY_PHOTOS, proj_photos);
        initialvalues.put(KEY_USEGRID, userGrid);
        initialvalues.put(KEY_CHOOSEAREAIDS, chooseAreaIds);
        initialvalues.put(KEY_CHOOSEAREA, chooseArea);
        initialvalues.put(KEY_ISPHOTOUPLOAD, isProjPhotosUpload);
        initialvalues.put(KEY_PROJECTCLOUDCOVER, projectCloudCover);

        return db.insert("project", null, initialvalues);

    }

    /**
     * Unlike the tplId, title and where-clause lookups, this never returns null: when no row has
     * this id, the caller gets a fresh ProjectRecord with every field at its Java default.
     */
    public ProjectRecord queryRecordById(int projectId) {

        SQLiteDatabase dbsq = dbHelper.getWritableDatabase();
        String whereStr = KEY_ROWID + "=?";
        String[] strWhere = {String.valueOf(projectId)};
        Cursor cursor = dbsq.query("project", getColumns(), whereStr, strWhere, null, null, null);
        ProjectRecord record = new ProjectRecord();
        // Only the first matching row is copied. The cursor is closed on both branches before
        // returning.
        if (cursor.moveToNext()) {
            record = getRecord(cursor);
            cursor.close();
            return record;
        } else {
            cursor.close();
            return record;
        }
    }

    /**
     * Returns the first project using this template, or null if none does. No order is given, so
     * with several matches the row SQLite yields first wins.
     */
    public ProjectRecord queryRecordByTplId(int tplId) {

        SQLiteDatabase dbsq = dbHelper.getWritableDatabase();
        String whereStr = KEY_TPLID + "=?";
        String[] strWhere = {String.valueOf(tplId)};
        Cursor cursor = dbsq.query("project", getColumns(), whereStr, strWhere, null, null, null);
        ProjectRecord record = new ProjectRecord();
        if (cursor.moveToNext()) {
            record = getRecord(cursor);
            cursor.close();
            return record;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Returns the first project whose title equals the argument, or null when there is none.
     */
    public ProjectRecord queryRecordByTitle(String title) {

        SQLiteDatabase dbsq = dbHelper.getWritableDatabase();
        String whereStr = KEY_TITLE + "=?";
        String[] strWhere = {title};
        Cursor cursor = dbsq.query("project", getColumns(), whereStr, strWhere, null, null, null);
        ProjectRecord record = new ProjectRecord();
        if (cursor.moveToNext()) {
            record = getRecord(cursor);
            cursor.close();
            return record;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * Uses the db field, so open() is needed. A type above 0 filters on that project type; 0 or
     * below returns every row. orderby and limit go into SQL as written. For example, "addtime
     * desc" with "10" gives the ten rows with the largest addtime, and null for either leaves that
     * clause out.
     */
    public List<ProjectRecord> queryRecordByCondition(String orderby, String limit, int type) {

        Cursor cursor = null;
        if (type > 0) {
            String whereStr = KEY_TYPE + "=?";
            String[] strWhere = {String.valueOf(type)};
            cursor = db.query("project", getColumns(), whereStr, strWhere, null, null, orderby, limit);
        } else {
            cursor = db.query("project", getColumns(), null, null, null, null, orderby, limit);
        }
        List<ProjectRecord> records = new ArrayList<ProjectRecord>();
        ProjectRecord record = new ProjectRecord();
        while (cursor.moveToNext()) {
            record = getRecord(cursor);
            records.add(record);
        }
        cursor.close();
        return records;
    }

    /**
     * Same as the type overload, but with no filter at all; it also uses the db field.
     */
    public List<ProjectRecord> queryRecordByCondition(String orderby, String limit) {

        Cursor cursor = null;

        cursor = db.query("project", getColumns(), null, null, null, null, orderby, limit);

        List<ProjectRecord> records = new ArrayList<ProjectRecord>();
        ProjectRecord record = new ProjectRecord();
        while (cursor.moveToNext()) {
            record = getRecord(cursor);
            records.add(record);
        }
        cursor.close();
        return records;
    }

    /**
     * The '?' count of whereClause must equal values.length. Only the first row is returned, or
     * null when none match.
     */
    public ProjectRecord queryRecordByCondition(String whereClause, String values[]) {

        SQLiteDatabase dbsq = dbHelper.getWritableDatabase();
        String whereStr = whereClause;
        String[] strWhere = values;
        // whereClause reaches SQL as written; only the entries of values are bound.
        Cursor cursor = dbsq.query("project", getColumns(), whereStr, strWhere, null, null, null);
        ProjectRecord record = new ProjectRecord();
        if (cursor.moveToNext()) {
            record = getRecord(cursor);
            cursor.close();
            return record;
        } else {
            cursor.close();
            return null;
        }
    }

    /**
     * 分页查询记录
     * selection 查询条件
     * selectionArg 条件值
     * orderby 排序方式
     * pageNo 页码（从1开始）
     * pageSize 每页条数
     * @return List<ProjectRecord>
     */
    public List<ProjectRecord> getAllItems(String selection, Object selectionArg, String orderby, int pageNo, int pageSize) {

        // A non-null selectionArg becomes the single bound argument in its String form, so
        // selection must hold exactly one '?'. With null, selection must hold none.
        String[] strID = selectionArg == null ? null : new String[]{String.valueOf(selectionArg)};
        // Offset of the page's first row. For example, pageNo 3 and pageSize 20 give (3-1)*20 =
        // 40, and limit "40,20" returns rows 41 to 60 in orderby order.
        int pageTotalStrat = (pageNo - 1) * pageSize;
        List<ProjectRecord> records = new ArrayList<ProjectRecord>();
        String limit = pageTotalStrat + "," + pageSize;
        // Uses the db field, so open() must have run.
        Cursor cursor = db.query("project", getColumns(), selection, strID, null, null, orderby, limit);
        ProjectRecord record = new ProjectRecord();
        while (cursor.moveToNext()) {
            record = getRecord(cursor);
            records.add(record);
        }
        cursor.close();
        return records;
    }

    /**
     * Copies the cursor's current row into a new ProjectRecord without moving the cursor. Columns
     * are found by name, so the cursor's projection must contain every KEY_ column read here, as
     * getColumns does. A missing column gives index -1, and reading it fails.
     */
    public ProjectRecord getRecord(Cursor cursor) {

        ProjectRecord record = new ProjectRecord();
        int columnIndex = cursor.getColumnIndex(KEY_ROWID);
        record.setId(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_ADDTIME);
        record.setAddtime(cursor.getLong(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_LASTCLICKTIME);
        record.setLastClickTime(cursor.getLong(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_TITLE);
        record.setTitle(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_TYPE);
        record.setType(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_REMARKS);
        record.setRemarks(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_TPLID);
        record.setTplId(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_TPLNAME);
        record.setTplName(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_FOUNDER);
        record.setFounder(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_UNIT);
        record.setUnit(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_PROJECTCOVER);
        record.setProjectCover(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_ISUPLOAD);
        record.setIsupload(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_RECORDNUMS);
        record.setRecordNums(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_RECORDUPLOADNUMS);
        record.setRecordUploadNums(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_ISSCANTOCREATE);
        record.setIsScanToCreate(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_SYNCID);
        record.setSyncId(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_BINDIDENTIFIER);
        record.setBindIdentifier(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_FIRSTLAT);
        record.setProjFirstlat(cursor.getDouble(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_FIRSTLON);
        record.setProjFirstlon(cursor.getDouble(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_LASTLAT);
        record.setProjLastlat(cursor.getDouble(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_LASTLON);
        record.setProjLastlon(cursor.getDouble(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_WIDTH);
        record.setProjWidth(cursor.getDouble(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_PHOTOS);
        record.setProjPhotos(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_USEGRID);
        record.setUserGrid(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_CHOOSEAREA);
        record.setChooseArea(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_CHOOSEAREAIDS);
        record.setChooseAreaIds(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_ISPHOTOUPLOAD);
        record.setIsProjPhotosUpload(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_SYNCDATE);
        record.setSync_date(cursor.getLong(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_PHOTONUM);
        record.setPhoto_number(cursor.getInt(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_TPLNAMEEN);
        record.setTpl_name_en(cursor.getString(columnIndex));

        columnIndex = cursor.getColumnIndex(KEY_PROJECTCLOUDCOVER);
        record.setProjectCloudCover(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(KEY_PROJECTVIDEO);
        record.setProjVideos(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex(KEY_PROJECTAUDIO);
        record.setProjAudios(cursor.getString(columnIndex));

        return record;
    }

    /**
     * count(*) always produces exactly one row, so moveToFirst succeeds even on an empty table,
     * and the result is then 0.
     */
    public int getCount() {
        SQLiteDatabase dbsq = dbHelper.getReadableDatabase();
        String sql = "select count(*) from  " + "project";
        Cursor cursor = dbsq.rawQuery(sql, null);
        cursor.moveToFirst();//游标开始时不在第一位置的，所以把游标返到第一位置
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Type and title are both bound as strings. A result above 0 means at least one project
     * already has this exact type and title.
     */
    public int getSameCount(int type, String title) {
        SQLiteDatabase dbsq = dbHelper.getReadableDatabase();
        String sql = "select count(*) from  " + "project" + " WHERE " + KEY_TYPE + " = ? And  " + KEY_TITLE + "=?";
        Cursor cursor = dbsq.rawQuery(sql, new String[]{String.valueOf(type), title});
        cursor.moveToFirst();//游标开始时不在第一位置的，所以把游标返到第一位置
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Counts rows whose isupload equals 1, the value ProjectRecord documents as already uploaded.
     */
    public int getSyncCount(){
        SQLiteDatabase dbsq = dbHelper.getReadableDatabase();
        String sql = "select count(*) from  " + "project" + " WHERE " + KEY_ISUPLOAD + " = ?";
        Cursor cursor = dbsq.rawQuery(sql, new String[]{String.valueOf(1)});
        cursor.moveToFirst();//游标开始时不在第一位置的，所以把游标返到第一位置
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Counts rows that carry this syncId; a result above 1 means the same id is stored on several
     * projects.
     */
    public int getSameSyncIDCount(String syncID) {
        SQLiteDatabase dbsq = dbHelper.getReadableDatabase();
        String sql = "select count(*) from  " + "project" + " WHERE " + KEY_SYNCID + " = ?";
        Cursor cursor = dbsq.rawQuery(sql, new String[]{syncID});
        cursor.moveToFirst();//游标开始时不在第一位置的，所以把游标返到第一位置
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * Projection for the row queries. getRecord reads each of these 33 names, so a column added to
     * the table needs an entry here and a matching read in getRecord.
     */
    private String[] getColumns() {
        String[] PROJECT_TABLE_COLUMNS = new String[]{
                KEY_ROWID
                , KEY_ADDTIME
                , KEY_LASTCLICKTIME
                , KEY_TITLE
                , KEY_TYPE
                , KEY_REMARKS
                , KEY_TPLID
                , KEY_TPLNAME
                , KEY_FOUNDER
                , KEY_UNIT
                ,KEY_PROJECTCOVER
                ,KEY_ISUPLOAD
                ,KEY_RECORDUPLOADNUMS
                ,KEY_RECORDNUMS
                ,KEY_ISSCANTOCREATE
                ,KEY_SYNCID
                ,KEY_BINDIDENTIFIER

                ,KEY_FIRSTLAT
                ,KEY_FIRSTLON
                ,KEY_LASTLAT
                ,KEY_LASTLON
                ,KEY_WIDTH
                ,KEY_PHOTOS
                ,KEY_USEGRID
                ,KEY_CHOOSEAREAIDS
                ,KEY_CHOOSEAREA
                ,KEY_ISPHOTOUPLOAD
                ,KEY_SYNCDATE
                ,KEY_PHOTONUM
                ,KEY_TPLNAMEEN

                ,KEY_PROJECTCLOUDCOVER

                ,KEY_PROJECTVIDEO
                ,KEY_PROJECTAUDIO
        };
        return PROJECT_TABLE_COLUMNS;
    }
}
