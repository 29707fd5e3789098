/*
 * Reads rows of the species table from a SQLite file opened through one process-wide helper, and
 * turns each row into a map of label, Latin name, id, probability and checked flag. Each query
 * method locks on the shared helper and reopens the database if an earlier call closed it. It then
 * reads inside a transaction, converts rows with getRecord, and closes the cursor and the database
 * before returning. Errors are printed, not thrown, so callers get null or a partial or empty
 * list.
 */
package com.dranono.android.kunappcollect.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeciesAdapter {
    private Context mCtx = null;
    private SQLiteDatabase db;
    private final CommonDBHelper helper;
    private String TABLE_NAME = "species";

    public SpeciesAdapter(Context context) {
        this.mCtx = context;
        // The helper is a singleton, so the directory and file names here only take effect on the
        // first call in the process.
        this.helper = CommonDBHelper.getInstance(context, "biotracks/my", "species.db");
        this.db = this.helper.getWritableDatabase();
    }

    public String[] getColumnNames() {
        // WHERE 0 matches no rows, but the cursor still reports every column of the table, which
        // becomes the projection for the queries below.
        String selectSql = "select *  from  " + TABLE_NAME
                + " WHERE 0";
        Cursor cursor = db.rawQuery(selectSql, null);
        try {
            return cursor.getColumnNames();
        } finally {
            cursor.close();
        }
    }

    public Map<String, Object> loadSpeciesByCode(String code) {
        Map<String, Object> map = null;
        // Every adapter gets the same helper instance, so locking on it serializes all adapters'
        // use of the database.
        synchronized (helper) {
            // Each query closes the database when it ends, so the next call has to reopen it here.
            if (!this.db.isOpen()) {
                this.db = this.helper.getWritableDatabase();
            }
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // Only the first matching row is used; if no code matches, map stays null.
                cursor = this.db.query(this.TABLE_NAME, getColumnNames(), "code =?", new String[]{code}, null, null, null);
                if (cursor.moveToNext()) {
                    map = getRecord(cursor);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // A failure skips setTransactionSuccessful, so the transaction is ended without
                // success and null or the rows read so far are returned.
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
                // Closing after every call is why each method starts by checking isOpen.
                db.close();
            }
        }
        return map;

    }

    /**
     * The selection is passed to query with its selectionArgs bound to the ? placeholders; limit
     * is a string such as "20".
     */
    public List<Map<String, Object>> queryRecordByLike(String selection, String orderBy,
                                                       String limit, String[] selectionArgs) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (this.helper) {
            if (!this.db.isOpen()) {
                this.db = this.helper.getWritableDatabase();
            }
            db.beginTransaction();
            Cursor cursor = null;
            try {
                cursor = this.db.query(
                        this.TABLE_NAME,
                        getColumnNames(), selection, selectionArgs, null, null,
                        orderBy, limit);
                while (cursor.moveToNext()) {
                    list.add(getRecord(cursor));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
                db.close();
            }
        }
        return list;
    }

    public List<Map<String, Object>> queryRecordBySql(String sql) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (this.helper) {
            if (!this.db.isOpen()) {
                this.db = this.helper.getWritableDatabase();
            }
            db.beginTransaction();
            Cursor cursor = null;
            try {
                // The SQL runs as given with no bound arguments, and its result must include the
                // cnname, enname and id columns that getRecord reads.
                cursor = this.db.rawQuery(sql, null);
                while (cursor.moveToNext()) {
                    list.add(getRecord(cursor));
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
                db.close();
            }
        }
        return list;
    }

    public Map<String, Object> getRecord(Cursor cursor) {
        final String sLabel = cursor.getString(cursor.getColumnIndex("cnname"));
        final String sLatin = cursor.getString(cursor.getColumnIndex("enname"));
        final int id = cursor.getInt(cursor.getColumnIndex("id"));
        // Only the row at cursor position 0 is marked Checked, so in a list the first result is
        // preselected.
        boolean isChecked = cursor.getPosition() == 0;

        Map<String, Object> map = new HashMap<>();
        map.put("sLabel", sLabel);
        map.put("sLatin", sLatin);
        map.put("id", id);
        // Every row gets dProb -1.0, since this table has no probability column.
        map.put("dProb", -1.0);
        map.put("Checked", isChecked);
        return map;
    }

    public static class CommonDBHelper extends SQLiteOpenHelper {
        private static CommonDBHelper mInstance = null;



        public CommonDBHelper(Context context, String dirName, String dbName) {
            // Database version is fixed at 1, so onUpgrade is never triggered by a version change.
            super(new MyContextWrapper(context, dirName), dbName, null, 1);
        }

        public static synchronized CommonDBHelper getInstance(Context context, String dirName, String dbName) {
            CommonDBHelper commonDBHelper;
            synchronized (CommonDBHelper.class) {
                // After the first call, later arguments are ignored and the existing instance is
                // returned.
                if (mInstance == null) {
                    mInstance = new CommonDBHelper(context, dirName, dbName);
                }
                commonDBHelper = mInstance;
            }
            return commonDBHelper;
        }

        /**
         * No tables are created here, so the queries rely on a species table already present in
         * the file.
         */
        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onCreate(SQLiteDatabase database) {
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }
}
