/*
 * Wraps create, read, update, delete, count and paging operations on one SQLite table, named at
 * construction, and returns rows as maps from column name to value. Every data method runs the
 * same sequence: lock on the shared database helper, reopen the database if an earlier call closed
 * it, run the statement inside a transaction, mark it successful, then end the transaction and
 * close the database. Because each call closes the connection, the db field is reassigned on the
 * next call. Read methods convert rows through getRecord, which uses getColumnNames to learn the
 * table's columns, so both run while the database is open. Most errors are printed and turned into
 * a default result.
 */
package com.dranono.android.kunappcollect.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库通用操作
 *
 */
public class CommonDbAdapter {
    /**
     * Used only to obtain the helper in the constructor; no other method reads it.
     */
    private Context mCtx;

    /**
     * The table every statement targets. It is concatenated directly into SQL text in the count
     * and column queries, so it must be a plain table name.
     */
    private String TABLE_NAME;

    // 数据库操作辅助工具
    private final BiotracksCommonDbInit.DatabaseHelper helper;
    /**
     * The current connection. Each operation closes it in its finally block, and the next
     * operation replaces it from the helper when isOpen() reports it closed.
     */
    private SQLiteDatabase db;

    /**
     * 构造函数
     *
     */
    public CommonDbAdapter(Context ctx, String keyTableName) {
        this.mCtx = ctx;
        this.TABLE_NAME = keyTableName;
       // The helper object is also the lock for every operation. Adapters holding the same helper
       // instance, even for different tables, therefore run their statements one at a time.
       helper =   BiotracksCommonDbInit.DatabaseHelper.getInstance(mCtx);
        // Opens the connection at once, so getColumnNames can run right after construction.
        this.db = helper.getWritableDatabase();
    }

    /**
     * 返回当前适配器实例
     *
     * @return CommonDbAdapter
     * @throws SQLException
     */
    public CommonDbAdapter open() throws SQLException {
        // Opens nothing. The connection is opened in the constructor and reopened on demand by
        // each operation, so calling open() is optional.
        return this;
    }

    /**
     * 关闭数据库
     *
     */
    public void close() {
        // Closes through the helper rather than the db field. Later operations still work because
        // they reopen through getWritableDatabase when the field's connection reports closed.
        helper.close();
    }

    /**
     * 删除所有资源
     *
     *
     */
    public void deleteAll() {
        // Removes every row of this table, because a null WHERE clause passed to delete matches
        // all rows.
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            // Standard Android transaction pattern: changes commit only if
            // setTransactionSuccessful is reached before endTransaction. An exception skips that
            // call, so endTransaction rolls back.
            this.db.beginTransaction();
            try {
                this.db.delete(TABLE_NAME, null, null);
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                // Closing after every operation is why each method starts with the isOpen check.
                this.db.close();
            }
        }
    }

    /**
     * 按传递的ID删除资源
     *
     * @param rowId 需要删除的资源id
     * @return true：删除成功；false：删除失败
     */
    public boolean delete(long rowId) {
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            boolean isDelete = false; // 操作是否成功的标识
            try {
                // The id is written into the clause, so rowId 12 gives "id=12". The result is true
                // only when at least one row was removed, and it stays false if the delete throws.
                isDelete = this.db.delete(TABLE_NAME, "id" + "=" + rowId, null) > 0;
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return isDelete;
        }
    }

    /**
     * 按照条件删除属性
     *
     * @param where     删除条件
     * @param whereArgs 对应参数
     */
    public synchronized boolean delete(String where, String[] whereArgs) {
        // Locks on this adapter (the method is synchronized) and also on the helper. Other
        // adapters that share the helper are therefore excluded as well.
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            int count = 0;
            try {
                // A null where deletes every row, and whereArgs fill the ? placeholders in order.
                // A failure leaves count at 0, so the method returns false.
                count = this.db.delete(TABLE_NAME, where, whereArgs);
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return count >= 1;
        }
    }

    /**
     * 按照sql语句删除
     *
     * @param sql sql语句，须是class对应的表的相关sql语句
     * @return 是否成功 true：成功，false:失败
     */
    public synchronized boolean deleteBySql(String sql) {
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            int count = 0;
            try {
                // The argument becomes the WHERE clause of a delete on this table, not a full
                // statement, and it takes no bound arguments. For example, "isSync=1" deletes all
                // rows with that value.
                count = this.db.delete(TABLE_NAME, sql, null);
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return count >= 1;
        }
    }

    /**
    * 用来判断是否存在表
    */
    public boolean checkISExist(String tabname) {
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            boolean isExist = false;
            try {
                // The existence check is handed to DataUtil with the open connection. The
                // transaction only brackets the lookup, and any exception leaves the result false.
                isExist = DataUtil.tabbleIsExist(db, tabname);

                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return isExist;
        }
    }


    /**
     * 根据字段值更新记录
     *
     * @param whereCause 字段名，按 字段名 = ? 匹配
     * @param whereValue 字段值
     * @param values     修改的字段信息
     * @return 受影响的行数
     */
    public int updateRecord(String whereCause, Object whereValue, ContentValues values) {
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            int count = 0;
            try {
                // An empty ContentValues skips the update, so the method returns 0 without
                // touching the table.
                if (values.size() > 0) {
                    // Builds a single-column equality match: whereCause "id" with whereValue 7
                    // gives "id=?" bound to "7". String.valueOf turns a null whereValue into the
                    // text "null".
                    count = this.db.update(TABLE_NAME, values, whereCause + "=?",
                            new String[]{String.valueOf(whereValue)});
                }
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return count;
        }
    }

    /**
     * 根据条件修改记录
     *
     * @param where         修改记录的条件
     * @param values        条件参数（String[]）
     * @param contentValues 修改的字段信息
     * @return 受影响的行数
     */
    public int updateRecordByWhere(String where, Object values, ContentValues contentValues) {
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            int count = 0;
            try {
                if (contentValues.size() > 0) {
                    // values must really be a String[] or null. Any other object fails the cast,
                    // the exception is printed, and 0 is returned.
                    count = this.db.update(TABLE_NAME, contentValues, where,
                            (String[]) values);
                }
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return count;
        }
    }

    /**
     * 创建资源
     *
     * @param values 属性值
     * @return 新创建资源对应的标识
     */
    public long createRecord(ContentValues values) {
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            long id = 0;
            try {
                // insert reports its own failures by returning -1. The value 0 is returned only
                // when an exception escaped insert.
                id = this.db.insert(TABLE_NAME, null, values);
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return id;
        }
    }

    /**
     * 根据id获取记录
     *
     * @param rowId 需要查询的资源id
     * @return Map<String, Object> 返回查找的集合
     */
    public Map<String, Object> queryRecordById(int rowId) {
        synchronized (helper) {
            Map<String, Object> record = null;
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try {
                // Selects the columns found by getColumnNames for the row whose id equals rowId.
                // Only the first match is converted, and null is returned when no row matches.
                try (Cursor mCursor = this.db.query(TABLE_NAME, this.getColumnNames(), "id" +
                                " =?",
                        new String[]{String.valueOf(rowId)}, null, null, null)) {
                    if (mCursor.moveToNext()) {
                        record = getRecord(mCursor);
                    }
                    // Try-with-resources closes the cursor before the outer finally ends the
                    // transaction and closes the database.
                    this.db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return record;
        }
    }

    /**
     * 按条件查询最近一条记录
     *
     * @param where   查询条件
     * @param orderBy 排序条件
     * @param limit   返回数据总条数
     */
    public Map<String, Object> queryLastRecord(String where, Object values, String orderBy, String limit) {
        synchronized (helper) {
            Map<String, Object> record = null;
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try {
                // The single condition value is wrapped as one argument, so where must contain
                // exactly one ? placeholder. For example, values 3 becomes {"3"}.
                String[] strs = new String[]{String.valueOf(values)};

                try (Cursor mCursor = this.db.query(TABLE_NAME, this.getColumnNames(),
                        where, strs, null, null, orderBy, limit)) {
                    // Only the first row of the ordered result is kept, so orderBy decides which
                    // record counts as the latest. limit only caps how many rows the cursor holds.
                    if (mCursor.moveToNext()) {
                        record = getRecord(mCursor);
                    }
                    this.db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return record;
        }
    }

    /**
     * 按条件查询记录
     *
     * @param orderByCause 排序条件
     * @param limitCause   返回的总数据条数
     * @return List<Map<String, Object>> 返回查找的集合
     */
    public List<Map<String, Object>> queryRecordByCondition(String orderByCause, String limitCause) {
        synchronized (helper) {
            List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try {
                // No WHERE clause, so the whole table is read. The two strings become the ORDER BY
                // and LIMIT parts, and a null leaves that part out.
                try (Cursor mCursor = this.db.query(TABLE_NAME, this.getColumnNames(), null, null, null, null,
                        orderByCause, limitCause)) {
                    while (mCursor.moveToNext()) {
                        records.add(getRecord(mCursor));
                    }
                    this.db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return records;
        }
    }

    /**
     * 按条件查询记录
     *
     * @param where   查询条件 where语句
     * @param orderBy 排序条件 order by语句
     * @param limit   返回的总数据条数
     */
    public List<Map<String, Object>> queryRecordByCondition(String where, String[] values,
                                                            String orderBy, String limit) {
        synchronized (helper) {
            List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try {
                try (Cursor mCursor = this.db.query(TABLE_NAME, this.getColumnNames(),
                        where, values, null, null, orderBy, limit)) {
                    while (mCursor.moveToNext()) {
                        records.add(getRecord(mCursor));
                    }
                    this.db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return records;
        }
    }

    /**
    * 根据SQL语句查询
    * @param sql
    * @return List<Map<String, Object>>
    */
    public List<Map<String, Object>> queryRecordBySql(String sql) {
        synchronized (helper) {
            List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try {
                // The SQL runs as given, with no bound arguments. getRecord then looks up this
                // table's columns by name in the result, so a query lacking one of them fails at
                // that lookup and the rows read so far are returned.
                try (Cursor mCursor = this.db.rawQuery(sql, null)) {
                    while (mCursor.moveToNext()) {
                        records.add(getRecord(mCursor));
                    }
                    this.db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return records;
        }
    }

    /**
     * 按照条件查询记录
     *
     * @param where
     * @param values
     * @return List<Map<String, Object>>
     */
    public List<Map<String, Object>> queryRecordListByWhere(String where, String[] values) {
        synchronized (helper) {
            List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try {
                // Works like the four-argument queryRecordByCondition, with no ordering or limit.
                try (Cursor mCursor = this.db.query(TABLE_NAME, this.getColumnNames(), where,
                        values, null, null, null, null)) {
                    while (mCursor.moveToNext()) {
                        records.add(getRecord(mCursor));
                    }
                    this.db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return records;
        }

    }

    /**
     * 按照条件查询一条记录
     *
     * @param where  查询条件
     * @param values 条件值
     * @return Map<String, Object>
     */
    public Map<String, Object> queryRecordByWhere(String where, Object values) {
        // Built before taking the lock because it needs no database. where must hold exactly one ?
        // placeholder.
        String[] strs = new String[]{String.valueOf(values)};

        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            Map<String, Object> record = null;
            try {
                try (Cursor mCursor = this.db.query(TABLE_NAME, this.getColumnNames(), where,
                        strs, null, null, null, null)) {
                    // Walks through all matches and overwrites record each time. The last row in
                    // cursor order is returned, or null when nothing matches.
                    while (mCursor.moveToNext()) {
                        record = getRecord(mCursor);
                    }
                    this.db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return record;
        }
    }


    /**
     * 按条件获取分页 或 根据主键Id查询  进行分页
     */
    public List<Map<String, Object>> getAllItems(String selection, Object selectionArgs,
                                                 String orderBy, int pageNum, int pageSize) {
        // The selection value is wrapped as a single bound argument, so selection must contain
        // exactly one ?.
        String[] strs = new String[]{String.valueOf(selectionArgs)};
        // Converts the 1-based page number to a row offset: pageNum 3 with pageSize 20 gives
        // offset 40.
        int offset = (pageNum - 1) * pageSize;
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();

        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try {
                try (Cursor mCursor = this.db.query(TABLE_NAME, getColumnNames(), selection,
                        strs, null, null, orderBy, offset + "," + pageSize)) {
                    while (mCursor.moveToNext()) {
                        records.add(getRecord(mCursor));
                    }
                    this.db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return records;
        }
    }

    /**
     * 按条件获取分页
     */
    public List<Map<String, Object>> getAllItems(String selection, String[] selectionArgs,
                                                 String orderBy, int pageNum, int pageSize) {
        // Same paging arithmetic as the other getAllItems, but the caller supplies the full
        // argument array. That array may be null when selection has no placeholders.
        int offset = (pageNum - 1) * pageSize;
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();

        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try {
                try (Cursor mCursor = this.db.query(TABLE_NAME, getColumnNames(), selection,
                        selectionArgs, null, null, orderBy, offset + "," + pageSize)) {
                    while (mCursor.moveToNext()) {
                        records.add(getRecord(mCursor));
                    }
                    this.db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return records;
        }
    }


    /**
     * 根据记录游标,获取有值的字段和值
     *
     * @param mCursor 记录游标
     * @return Map<String, Object> 返回获取的字段的映射map
     */
    public Map<String, Object> getRecord(Cursor mCursor) {
        Map<String, Object> map = new HashMap<String, Object>();
        String fieldName = "";
        int idx = 0;
        // Iterates the table's own columns, not the cursor's, so the cursor must contain every one
        // of them. getColumnNames is called again on each pass, and each call queries the
        // database.
        for (int i = 0; i < this.getColumnNames().length; i++) {
            fieldName = this.getColumnNames()[i];
            idx = mCursor.getColumnIndex(fieldName);
            // Only INTEGER, REAL and TEXT values are copied, as Integer, Float and String. NULL
            // and BLOB columns are left out of the map, so a missing key means the column held one
            // of those.
            if (mCursor.getType(idx) == Cursor.FIELD_TYPE_INTEGER) {
                map.put(fieldName, mCursor.getInt(idx));
            } else if (mCursor.getType(idx) == Cursor.FIELD_TYPE_FLOAT) {
                map.put(fieldName, mCursor.getFloat(idx));
            } else if (mCursor.getType(idx) == Cursor.FIELD_TYPE_STRING) {
                map.put(fieldName, mCursor.getString(idx));
            }
        }
        return map;
    }

    /**
     * 统计所有数量
     *
     * @param where
     * @param selectionArgs
     */
    public int getCount(String where, String[] selectionArgs) {
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            int count = 0;
            Cursor cursor = null;
            try {
                // The WHERE clause is used whenever where is non-null. selectionArgs may be null
                // when the clause holds its values inline.
                if (where != null) {
                    // The clause is appended after WHERE as raw text, and selectionArgs fill its
                    // placeholders.
                    cursor = this.db.rawQuery("select count(*) from  " + TABLE_NAME + " WHERE " + where, selectionArgs);
                } else {
                    cursor = this.db.rawQuery("select count(*) from  " + TABLE_NAME, null);
                }
                // Errors while reading the count are printed and leave 0. An exception from
                // rawQuery itself still reaches the caller, after the outer finally ends the
                // transaction and closes the database.
                try {
                    cursor.moveToFirst();
                    // count(*) always yields exactly one row, so column 0 of the first row is the
                    // total.
                    count = cursor.getInt(0);
                    this.db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return count;
        }

    }

    /**
     * 统计某项目的资源总数
     *
     * @param projectId
     * @return int 返回总数
     */
    public int getCount(String projectId) {
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            int count = 0;
            // Counts rows whose relative_project_id equals projectId, which is passed as a bound
            // argument.
            try (Cursor cursor = this.db.rawQuery("select count(*) from  " + TABLE_NAME +
                            " WHERE " + "relative_project_id" + " = ?",
                    new String[]{projectId})) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return count;
        }
    }

    /**
     * 查询某项目的已同步的资源总数
     *
     * @param projectId 项目id
     * @return int 已同步资源总数
     */
    public int getSyncCount(String projectId) {
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            int count = 0;
            try (Cursor cursor = this.db.rawQuery("select count(*) from  " + TABLE_NAME +
                    " WHERE " + "isSync" + " = ? and " + "relative_project_id" + " = ?",
                    new String[]{String.valueOf(1), projectId})) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return count;
        }
    }

    /**
     * 统计所有数量
     *
     * @param sql
     */
    public int getCountBySql(String sql) {
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            int count = 0;
            // The statement runs as given, and column 0 of its first row is taken as the count. A
            // statement that returns no rows makes getInt throw, which leaves 0.
            try (Cursor cursor = this.db.rawQuery(sql, null)) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.db.endTransaction();
                this.db.close();
            }
            return count;
        }
    }

    /**
     * 获取表中所有字段名
     *
     * @return String[] 表中所有字段名
     */
    public String[] getColumnNames() {

        String[] columnNames = null;
        // WHERE 0 returns no rows, only the column layout
        try (Cursor c = db.rawQuery("select *  from  " + TABLE_NAME + " WHERE 0", null)) {
            // Reads db without reopening it, so it must run while the connection is open, as it
            // does inside the query methods. The names come back in the table's column order.
            columnNames = c.getColumnNames();
        }
        return columnNames;
    }

}
