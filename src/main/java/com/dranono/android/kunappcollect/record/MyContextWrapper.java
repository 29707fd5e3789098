/*
 * Resolves every database name to config.ROOT_PATH/dirName/name instead of the app's private
 * database folder. Both openOrCreateDatabase overloads go through getDatabasePath, so the folder
 * is created before SQLite opens the file. The mode argument is ignored.
 */
package com.dranono.android.kunappcollect.record;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.dranono.android.kunappcollect.config.config;

import java.io.File;

/**
 * Context for SQLiteOpenHelper that keeps its databases in a folder on external storage,
 * e.g. new MyContextWrapper(ctx, "biotracks/region") opens region.db as
 * &lt;external storage&gt;/biotracks/region/region.db (config.defaultRegionDbPath).
 */
public class MyContextWrapper extends ContextWrapper {

    private final String mDirName;

    public MyContextWrapper(Context base, String dirName) {
        super(base);
        this.mDirName = dirName;
    }

    @Override
    public File getDatabasePath(String name) {
        // The folder is checked and created on each lookup, so deleting it while the app runs does
        // not break the next open.
        File dir = new File(config.ROOT_PATH, mDirName);
        if (!dir.exists()) {
            // mkdirs also creates missing parent folders, so a nested dirName works on first use.
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The file path comes from getDatabasePath, so the folder exists by the time SQLite opens
        // the file.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        // Uses the same path routing as the overload above, and passes errorHandler on to SQLite
        // so it is called if the database is corrupt.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getPath(), factory, errorHandler);
    }
}
