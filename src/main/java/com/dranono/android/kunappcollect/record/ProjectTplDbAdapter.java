/*
 * Stores and reads project collection templates in the projectTpl table, converting between rows
 * and TplProjectArticle objects. editRecord, queryRecordById and the two queryRecordByCondition
 * methods use the db field, which only open() assigns, so open() must be called before them.
 * deleteAll, delete, checkISExist, UpdateRecord and getCount fetch their own database from the
 * helper instead. Every read selects the columns from getColumns() and maps each cursor row
 * through getRecord(). close() closes the helper, so open() has to run again before the db-based
 * methods are used.
 */
package com.dranono.android.kunappcollect.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dranono.android.kunappcollect.entity.TplProjectArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目采集模板
 *
 *
 */
public class ProjectTplDbAdapter {
    /**
     * Column names of projectTpl. getColumns lists all twelve, and getRecord reads each one back
     * by name.
     */
    public static final String KEY_ROWID = "id";
    public static final String KEY_VERSION = "version";
    public static final String KEY_NAME = "name";
    public static final String KEY_NAMEZH = "name_zh";
    public static final String KEY_TPLORDER = "tpl_order";
    public static final String KEY_TPLDESC = "tpl_desc";
    public static final String KEY_TYPE = "type";
    public static final String KEY_BINDCATE = "bind_cate";
    public static final String KEY_BINDCATETAGS = "bind_cate_tags";
    public static final String KEY_FIELDS = "fields";
    public static final String KEY_FIELDLIST = "field_list";
    public static final String KEY_ISLAST = "islast";

    private Context mCtx = null;
    private SQLiteDatabase db;
    /**
     * Shared by both list queries. Each of them replaces it and closes it before returning
     * normally.
     */
    private Cursor allRecordCursor;
    /**
     * Owns the database file. Every method gets its SQLiteDatabase from this helper, either
     * directly or through open().
     */
    private BiotracksCommonDbInit.DatabaseHelper dbHelper;

    public ProjectTplDbAdapter(Context Ctx) {
        this.mCtx = Ctx;
        dbHelper = new BiotracksCommonDbInit.DatabaseHelper(this.mCtx);
    }

    // open the database
    public ProjectTplDbAdapter open() throws SQLException {

        db = dbHelper.getWritableDatabase();

        return this;
    }

    // close the database
    public void close() {
        dbHelper.close();
    }

    /**
     * A null where clause removes every row of projectTpl, but the table itself stays.
     */
    public void deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("projectTpl", null, null);
    }

    // /*********************************数据库操作功能*************************************/
    // delete the corresponding row of the record
    public boolean delete(long rowId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // rowId is a long written straight into the clause as a number. The result is true when at
        // least one row had that id.
        return db.delete("projectTpl",
                KEY_ROWID + "=" + rowId, null) > 0;
    }

    /**
     * Works for any table name, not only projectTpl. The check itself is done by
     * DataUtil.tabbleIsExist.
     */
    public boolean checkISExist(String TABLE_NAME) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return DataUtil.tabbleIsExist(db, TABLE_NAME);
    }

    // update the rows whose column equals id; fieldPairs holds
    // comma-separated "column|value" pairs
    public int UpdateRecord(String column, int id, String fieldPairs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues newValues = new ContentValues();
        // For example, "name|A,version|2" becomes name=A and version=2. A pair without '|' makes
        // kvs[1] throw ArrayIndexOutOfBoundsException. Only the first two parts of a pair are
        // used, so a value cannot hold ',' or '|'. Every value is stored as a string.
        String[] namess = fieldPairs.split(",");
        for (int i = 0; i < namess.length; i++) {
            String[] kvs = namess[i].split("\\|");
            newValues.put(kvs[0], kvs[1]);
        }
        String[] updates = {String.valueOf(id)};
        // column is put into the WHERE clause as is, and id is bound as its value. Returns the
        // number of rows changed.
        return db.update("projectTpl", newValues, column
                + "=?", updates);
    }

    /**
     * When type is 0 the method inserts a row and returns its row id, or -1 if the insert fails.
     * Any other type updates the row with a matching id and returns the count of changed rows.
     * Don't confuse type with tpltype, which is the template's own type column. The method uses
     * db, so open() must have run.
     */
    public long editRecord(int type, int id, String version, String name,
                           String name_zh, String tpl_order, String tpl_desc, String tpltype, String bind_cate,
                           String bind_cate_tags, String fields, String field_list, int islast) {
        ContentValues initiValues = new ContentValues();
        // The id is always put in the values, so an insert stores the caller's id in the id
        // column.
        initiValues.put(KEY_ROWID, id);
        initiValues.put(KEY_VERSION, version);
        initiValues.put(KEY_NAME, name);
        initiValues.put(KEY_NAMEZH, name_zh);
        initiValues.put(KEY_TPLORDER, tpl_order);
        initiValues.put(KEY_TPLDESC, tpl_desc);
        initiValues.put(KEY_TYPE, tpltype);
        initiValues.put(KEY_BINDCATE, bind_cate);
        initiValues.put(KEY_BINDCATETAGS, bind_cate_tags);
        initiValues.put(KEY_FIELDS, fields);
        initiValues.put(KEY_FIELDLIST, field_list);
        initiValues.put(KEY_ISLAST, islast);

        if (type == 0) {
            return db.insert("projectTpl", null,
                    initiValues);
        } else {
            String[] updates = {String.valueOf(id)};
            return db.update("projectTpl",
                    initiValues, KEY_ROWID + "=?", updates);
        }
    }

    // query the database for single record by using the method of rowid
    public TplProjectArticle queryRecordById(int rowid) {
        // Returns null when no row matches. If several rows share the id, only the first one is
        // read.
        String[] condiyionStr = {String.valueOf(rowid)};
        Cursor result = db.query("projectTpl", getColumns(), KEY_ROWID
                + "=?", condiyionStr, null, null, null);

        TplProjectArticle rec = new TplProjectArticle();
        if (result.moveToNext()) {
            rec = getRecord(result);
        } else {
            rec = null;
        }
        result.close();
        return rec;
    }

    // query all records with the given order and limit
    public List<TplProjectArticle> queryRecordByCondition(String sortFinalStr, String limitStr) {

        List<TplProjectArticle> recordList = new ArrayList<TplProjectArticle>();
        // sortFinalStr fills the ORDER BY slot and limitStr fills the LIMIT slot. For example,
        // limitStr "20" returns at most 20 rows. The field allRecordCursor is replaced on
        // every call.
        allRecordCursor = db.query("projectTpl", getColumns(), null, null, null, null,
                sortFinalStr, limitStr);
        TplProjectArticle rec = new TplProjectArticle();
        while (allRecordCursor.moveToNext()) {
            rec = getRecord(allRecordCursor);
            recordList.add(rec);
        }
        allRecordCursor.close();
        return recordList;
    }

    // query the database according to the Condition
    public List<TplProjectArticle> queryRecordByCondition2(
            String conditionStr, String[] conditionstrs) {

        List<TplProjectArticle> recordList = new ArrayList<TplProjectArticle>();
        // conditionStr is a WHERE clause whose ? placeholders are filled in order from
        // conditionstrs; for example, "type=?" with {"1"}. A null conditionStr returns all rows,
        // in no set order.
        allRecordCursor = db.query("projectTpl", getColumns(), conditionStr, conditionstrs, null, null,
                null, null);
        TplProjectArticle rec = new TplProjectArticle();
        while (allRecordCursor.moveToNext()) {
            rec = getRecord(allRecordCursor);
            recordList.add(rec);
        }
        allRecordCursor.close();
        return recordList;
    }

    // Select the data records from the obtained cursor
    public TplProjectArticle getRecord(Cursor cursor) {
        // Columns are looked up by name, so the cursor must contain all twelve columns from
        // getColumns(). A missing column gives index -1, and the read then fails.
        TplProjectArticle record = new TplProjectArticle();
        record.setId(cursor.getInt(cursor
                .getColumnIndex(ProjectTplDbAdapter.KEY_ROWID)));
        record.setVersion(cursor.getString(cursor
                .getColumnIndex(ProjectTplDbAdapter.KEY_VERSION)));
        record.setName(cursor.getString(cursor
                .getColumnIndex(ProjectTplDbAdapter.KEY_NAME)));
        record.setName_zh(cursor.getString(cursor
                .getColumnIndex(ProjectTplDbAdapter.KEY_NAMEZH)));
        record.setTpl_order(cursor.getString(cursor
                .getColumnIndex(ProjectTplDbAdapter.KEY_TPLORDER)));
        record.setTpl_desc(cursor.getString(cursor
                .getColumnIndex(ProjectTplDbAdapter.KEY_TPLDESC)));
        record.setType(cursor.getString(cursor
                .getColumnIndex(ProjectTplDbAdapter.KEY_TYPE)));
        record.setBind_cate(cursor
                .getString(cursor.getColumnIndex(ProjectTplDbAdapter.KEY_BINDCATE)));
        record.setBind_cate_tags(cursor
                .getString(cursor.getColumnIndex(ProjectTplDbAdapter.KEY_BINDCATETAGS)));
        record.setFields(cursor.getString(cursor
                .getColumnIndex(ProjectTplDbAdapter.KEY_FIELDS)));
        record.setField_list(cursor.getString(cursor
                .getColumnIndex(ProjectTplDbAdapter.KEY_FIELDLIST)));
        // id and islast are read as ints; every other field is read as a string.
        record.setIslast(cursor.getInt(cursor
                .getColumnIndex(ProjectTplDbAdapter.KEY_ISLAST)));
        return record;
    }

    public int getCount() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // count(*) always yields exactly one row, so moveToFirst succeeds even on an empty table
        // and count is then 0.
        Cursor cursor = db.rawQuery("select count(*) from  "
                + "projectTpl" + "", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    private String[] getColumns() {
        // This order fixes the column order of query results. getRecord reads by name, so
        // reordering the list does not change the mapping.
        return new String[]{KEY_ROWID, KEY_VERSION, KEY_NAME, KEY_NAMEZH,
                KEY_TPLORDER, KEY_TPLDESC, KEY_TYPE, KEY_BINDCATE, KEY_BINDCATETAGS, KEY_FIELDS, KEY_FIELDLIST, KEY_ISLAST};
    }
}
