/*
 * Stores and loads any model class in one SQLite file. It uses a table named after the class's
 * simple name, and columns that DBHelperTool derives by reflection from the class's public
 * non-static fields. Reads and writes both run on the writable database inside a transaction. The
 * methods close the database after their work, so the next call reopens it through
 * getWritableDatabase, which fires onOpen again. onOpen makes sure this class's table exists,
 * because onCreate runs only when the file is first created and helpers for different classes
 * share that file. Query results are rebuilt as one fresh model instance per row, filled from the
 * cursor by DBHelperTool.
 */
package com.dranono.android.kunappcollect.record;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义一个数据库DBhelper父类,以与具体的表无关的方式存储传进来的任意模型对象
 */
public class DBHelper<T> extends SQLiteOpenHelper {

    /**
     * Used by the query methods to create a new instance for each result row.
     */
    private Class<T> clazz; //模型的class对象

    /**
     * Fixes, once per helper, the field order used both for the table's columns and for the query
     * projection.
     */
    private DBHelperTool helperTool;     //数据库工具类

    /**
     * 表名,取模型的类名
     */
    private final String TABLE_NAME;

    /**
     * A static constant, so every DBHelper, whatever its model class, keeps its table in this same
     * file.
     */
    private static final String DATABASE_NAME = "mydata.db";

    /**
     * Raising it makes SQLiteOpenHelper call onUpgrade once, on whichever helper opens the file
     * first, and that drops and recreates only that helper's table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * 构造方法
     *
     * @param context
     * @param clazz
     */
    public DBHelper(Context context, Class<T> clazz) {
        // The file is not opened or created here; that waits for the first getWritableDatabase
        // call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        //简单获取类名字作为数据表名字
        this.TABLE_NAME = clazz.getSimpleName();
        this.clazz = clazz;
        // Scanning the fields once here means each later call reuses the same column order.
        helperTool = new DBHelperTool<T>(clazz);
    }

    /**
     * 简化外部使用本类（工厂方法）
     *
     * @param context
     * @param clazz
     * @return
     */
    public static <T> DBHelper<T> createDBHelper(Context context, Class<T> clazz) {
        // Each call builds a new helper, so separate instances do not share the lock their
        // synchronized methods take.
        return new DBHelper<T>(context, clazz);
    }

    /**
     * 创建表
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file itself is first created, and then creates only this
        // helper's table.
        helperTool.onCreate(db, TABLE_NAME);
    }

    /**
     * Runs on every open; the sqlite_master lookup finds no row when this class's table is absent,
     * so the table is created in a file that already existed for another model class.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{TABLE_NAME});
        try {
            if (!c.moveToFirst()) {
                helperTool.onCreate(db, TABLE_NAME);
            }
        } finally {
            // Closed in finally so the cursor is released even if creating the table throws.
            c.close();
        }
    }

    /**
     * 更新
     */
    public synchronized int update(T t, String whereClause, String[] whereArgs) {
        //获取可写数据库
        SQLiteDatabase wdb = this.getWritableDatabase();
        //开启事务
        wdb.beginTransaction();
        // Unlike insert and delete, update has no catch, so a SQLException or a failure to open
        // the database reaches the caller; the finally still ends the transaction, which rolls
        // back when setTransactionSuccessful was not reached.
        int num;
        try {
            //更新数据,返回更新的记录条数
            num = wdb.update(TABLE_NAME, helperTool.object2ContentValues(t), whereClause, whereArgs);
            //设置事务标志为成功,结束事务时才会提交
            wdb.setTransactionSuccessful();
        } finally {
            //结束事务,需要先设置事务标志,否则回滚
            wdb.endTransaction();
            //关闭数据库
            wdb.close();
        }
        // Number of rows matched and changed, 0 when none matched; a null whereClause updates
        // every row.
        return num;
    }

    /**
     * 插入一个新纪录
     */
    public synchronized long insert(T t) {
        // Stays 0 when opening the database or inserting throws, since the exception is swallowed;
        // SQLiteDatabase.insert itself returns -1 for a row it could not add.
        long num = 0;
        try {
            SQLiteDatabase wdb = this.getWritableDatabase();
            wdb.beginTransaction();
            try {
                // Only int, String, boolean and long fields are put into the values, so any other
                // columns take their defaults.
                num = wdb.insert(TABLE_NAME, null, helperTool.object2ContentValues(t));
                wdb.setTransactionSuccessful();
            } finally {
                wdb.endTransaction();
                wdb.close();
            }
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * 根据传递的集合,批量插入数据
     */
    public synchronized long insert(List<T> ts) {
        long num = 0;
        try {
            SQLiteDatabase wdb = this.getWritableDatabase();
            // The whole list goes in one transaction, so the rows commit together at
            // endTransaction, and an exception before setTransactionSuccessful rolls back every
            // row of the batch.
            wdb.beginTransaction();
            try {
                for (T t : ts) {
                    num += wdb.insert(TABLE_NAME, null, helperTool.object2ContentValues(t));
                }
                wdb.setTransactionSuccessful();
            } finally {
                wdb.endTransaction();
                wdb.close();
            }
        } catch (Exception e) {
        }
        return num;
    }

    /**
     * 根据条件删除数据
     */
    public synchronized boolean delete(String whereClause, String[] whereArgs) {
        int num = 0;
        try {
            SQLiteDatabase wdb = this.getWritableDatabase();
            wdb.beginTransaction();
            try {
                num = wdb.delete(TABLE_NAME, whereClause, whereArgs);
                wdb.setTransactionSuccessful();
            } finally {
                wdb.endTransaction();
                wdb.close();
            }
        } catch (Exception e) {
            System.out.println("" + e);
        }
        // True when at least one row was deleted; a null whereClause deletes every row, and an
        // exception is printed and yields false.
        return num >= 1;
    }

    /**
     * 查询并且获取到1条件记录,如果大于1条,则默认去第一个记录
     */
    public T querrySingle() {
        // With no selection and no orderBy this returns whichever row SQLite yields first, which
        // is not a defined order.
        return querrySingle(null, null, null, null, null);
    }

    public T querrySingle(String selection, String[] selectionArgs) {
        return querrySingle(selection, selectionArgs, null, null, null);
    }

    public T querrySingle(String selection, String[] selectionArgs, String sortOrder) {
        return querrySingle(selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * 根据满足条件的记录,获取到第一个记录
     */
    public synchronized T querrySingle(String selection, String[] selectionArgs, String groupBy, String having,
                                       String orderBy) {
        // Stays null when no row matches or when anything throws; the error is logged with the
        // table name as tag.
        T t = null;
        try {
            SQLiteDatabase wdb = this.getWritableDatabase();
            wdb.beginTransaction();
            try {
                // The projection is getStringFields(), so cursor column i matches field i, and
                // setObjectData reads by that index.
                Cursor cursor = wdb.query(TABLE_NAME, helperTool.getStringFields(), selection, selectionArgs, groupBy, having, orderBy);
                try {
                    while (cursor.moveToNext()) {
                        // The model needs an accessible no-arg constructor; otherwise the exception is
                        // logged and null is returned.
                        t = clazz.newInstance();
                        helperTool.setObjectData(t, cursor);
                        // Only the first row is used; the loop stops here even if more rows
                        // matched.
                        break;
                    }
                } finally {
                    cursor.close();
                }
                wdb.setTransactionSuccessful();
            } finally {
                wdb.endTransaction();
                wdb.close();
            }
        } catch (Exception e) {
            Log.e(TABLE_NAME, "querrySingle failed", e);
        }
        return t;
    }

    /**
     * With every argument null this returns all rows of the table.
     */
    public List<T> querry() {
        return querry(null, null, null, null, null);
    }

    public List<T> querry(String selection, String[] selectionArgs) {
        return querry(selection, selectionArgs, null, null, null);
    }

    public List<T> querry(String selection, String[] selectionArgs, String sortOrder) {
        return querry(selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * 根据条件查询所有满足的记录
     */
    public synchronized List<T> querry(String selection, String[] selectionArgs, String group, String having,
                                       String sortOrder) {
        // Starts empty, so no match or an early exception yields an empty list, not null; if a row
        // fails partway, the rows already added are still returned.
        List<T> ts = new ArrayList<T>();
        try {
            SQLiteDatabase wdb = this.getWritableDatabase();
            wdb.beginTransaction();
            Cursor cursor = wdb.query(TABLE_NAME, helperTool.getStringFields(), selection, selectionArgs, group, having,
                    sortOrder);
            while (cursor.moveToNext()) {
                T t = clazz.newInstance();
                helperTool.setObjectData(t, cursor);
                ts.add(t);
            }
            cursor.close();
            wdb.setTransactionSuccessful();
            wdb.endTransaction();
            wdb.close();
        } catch (Exception e) {
        }
        return ts;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops only this helper's table, so its rows are lost; onCreate then rebuilds the table
        // from the current public fields.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);

    }

}
