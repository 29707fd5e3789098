/*
 * Reads region rows (code, Chinese and English names, parent, layer) from region.db, opened
 * through a shared CommonDBHelper. Each lookup locks on the helper and reopens the database if an
 * earlier call closed it. It then runs its query inside a transaction, maps rows with getRecord,
 * ends the transaction and closes the database. Because every lookup closes the connection, the
 * next one depends on the isOpen check to reopen it. On an exception the stack trace is printed
 * and the lookup returns what it collected, which may be an empty list or null.
 */
package com.dranono.android.kunappcollect.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads region records from the region database.
 */
public class RegionAdapter {

    /**
     * getInstance returns the same helper to every RegionAdapter. It is also the lock that
     * serialises their queries.
     */
    private final CommonDBHelper helper;
    private String TABLE_NAME = "region";
    private SQLiteDatabase db;

    private Context mCtx = null;

    public RegionAdapter(Context Ctx) {
        this.mCtx = Ctx;
        helper = CommonDBHelper.getInstance(Ctx, "biotracks/region", "region.db");
        // The database is opened here at construction. The load methods close it when they finish
        // and reopen it on their next call.
        db = helper.getWritableDatabase();

    }

    /**
     * Query a list of columns
     *
     * @return the column names of the region table
     */
    public String[] getColumnNames() {
        String[] cols = null;
        // WHERE 0 matches no rows, so the cursor carries only the table's column names and no data
        // is read.
        Cursor cur = db.rawQuery("select *  from  " + TABLE_NAME + " WHERE 0", null);
        try {
            cols = cur.getColumnNames();
        } finally {
            cur.close();
        }
        return cols;
    }


    public List<RegionRecord> loadRegionList(String regionCode) {
        String[] args = new String[]{regionCode};
        List<RegionRecord> recordList = new ArrayList<RegionRecord>();
        // Locking on the shared helper stops another adapter from closing the database while this
        // one is reading.
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try (Cursor cursor = this.db.query(TABLE_NAME,
                    getColumnNames(), "parent =?", args, null,
                    null, null)) {
                while (cursor.moveToNext()) {
                    RegionRecord rec = getRecord(cursor);
                    recordList.add(rec);
                }

                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                this.db.endTransaction();
                // Every call leaves the database closed, which is why each method checks isOpen
                // before querying.
                this.db.close();
            }
        }

        return recordList;
    }


    /**
     * Returns the first row whose code matches. It returns null when no row matches or when the
     * query throws.
     */
    public RegionRecord loadRegionByCode(String regionCode) {
        String[] args = new String[]{regionCode};

        RegionRecord record = null;
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try (Cursor cursor = this.db.query(TABLE_NAME,
                    getColumnNames(), "code =?", args, null,
                    null, null)) {

                if (cursor.moveToNext()) {
                    record = getRecord(cursor);
                }

                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                this.db.endTransaction();
                this.db.close();
            }
        }

        return record;
    }

    /**
     * key-value query data
     *
     * @param conditionStr order by clause
     * @param limitSQL     limit control statement
     * @param keyValue     key value
     * @return the matching records
     */
    public List<RegionRecord> queryRecordByLike(String conditionStr, String limitSQL,
                                                String keyValue) {
        // The same pattern is bound to all four placeholders. For example, keyValue "ab" matches
        // any row with "ab" anywhere in cnname, code, enname or parent. limitSQL fills the LIMIT
        // slot.
        String[] args = new String[]{"%" + keyValue + "%",
                "%" + keyValue + "%", "%" + keyValue + "%", "%" + keyValue + "%"};

        List<RegionRecord> recordList = new ArrayList<RegionRecord>();
        synchronized (helper) {
            if (!this.db.isOpen()) {
                this.db = helper.getWritableDatabase();
            }
            this.db.beginTransaction();
            try (Cursor cursor = this.db.query(TABLE_NAME, getColumnNames(),
                    "cnname like ? or code like ? or enname like ? or parent like ? ", args, null, null,
                    conditionStr, limitSQL)) {
                while (cursor.moveToNext()) {
                    RegionRecord rec = getRecord(cursor);
                    recordList.add(rec);
                }

                this.db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                this.db.endTransaction();
                this.db.close();
            }
        }

        return recordList;
    }

    public RegionRecord getRecord(Cursor cursor) {
        // Columns are read by position, so the table's first five columns must be code, cnname,
        // enname, parent and layer, in that order, as getColumnNames returns them.
        String code = cursor.getString(0);
        String cnname = cursor.getString(1);
        String enname = cursor.getString(2);
        String parent = cursor.getString(3);
        String layer = cursor.getString(4);

        RegionRecord record = new RegionRecord();
        record.setCode(code);
        record.setCnname(cnname);
        record.setEnname(enname);
        record.setParent(parent);
        record.setLayer(layer);

        return record;
    }

    // opens the database file under the given directory path
    public static class CommonDBHelper extends SQLiteOpenHelper {
        /**
         * The first getInstance call fixes the path and file name. Later calls with other
         * arguments still get that first helper.
         */
        private static CommonDBHelper mInstance = null;

        public CommonDBHelper(Context Ctx, String io_path, String db_name) {
            // Version 1, with empty onCreate and onUpgrade, means the helper creates no tables.
            // region.db must therefore already contain the region table.
            super(new MyContextWrapper(Ctx, io_path), db_name, null, 1);
        }

        public static synchronized CommonDBHelper getInstance(Context Ctx, String io_path, String db_name) {
            if (mInstance == null) {
                mInstance = new CommonDBHelper(Ctx, io_path, db_name);
            }
            return mInstance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
