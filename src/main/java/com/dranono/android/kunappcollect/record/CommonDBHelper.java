/*
 * Holds one SQLite helper shared across the process. getInstance creates it on first use, using
 * double-checked locking on a volatile field. closeDb closes that helper and clears the field, so
 * the next getInstance call opens a new one. The create and upgrade hooks define no tables.
 */
package com.dranono.android.kunappcollect.record;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CommonDBHelper extends SQLiteOpenHelper {
    private static volatile CommonDBHelper helper;
    private static final int DB_VERSION = 1;
    public static CommonDBHelper getInstance(Context context, String dbName) {
        if (helper == null) {
            synchronized(CommonDBHelper.class) {
                if (helper == null) {
                    // Passing the application context keeps the helper from holding an activity.
                    // dbName counts only here: once a helper exists, later calls get it whatever
                    // name they pass.
                    helper = new CommonDBHelper(context.getApplicationContext(), dbName);
                }
            }
        }
        return helper;
    }
    public static synchronized void closeDb() {
        if(helper!=null){
            helper.close();
        }
        helper=null;
    }
    public CommonDBHelper(Context context, String name) {
        this(context, name, null, DB_VERSION);
    }
    public CommonDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
