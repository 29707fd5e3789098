/*
 * Writes metadata and tiles into an MBTiles file through one SQLite connection per absolute path,
 * kept in a static map and shared by every writer for that path. database() reuses that connection
 * while it is open and the file still exists; otherwise it creates the parent directories, opens
 * or creates the file and makes sure both tables and their unique indexes exist. Map and
 * connections are only touched under the class lock. close() removes and closes the shared
 * connection, so other writers on that path open a new one on their next call.
 */
package com.dranono.android.kunappcollect.utils.mbtiles4j;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.dranono.android.kunappcollect.utils.mbtiles4j.model.MetadataEntry;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 写 MBTiles 文件（SQLite 数据库：metadata 表和 tiles 表），文件不存在时新建
 * tile_row 按 MBTiles 规范存 TMS 编号（y 轴向北），与 MBTilesReader 一致
 * 同一文件的多个 MBTilesWriter 共用一个数据库连接，close() 时关闭
 */
public class MBTilesWriter {

    /**
     * Keyed by absolute path; entries leave in close() and when opening fails.
     */
    private static final Map<String, SQLiteDatabase> sDatabases = new HashMap<>();

    private final File mFile;

    public MBTilesWriter(File f) throws MBTilesWriteException {
        mFile = f;
        // Opened here so a bad path fails in the constructor, not on the first write.
        database();
    }

    public void addMetadataEntry(MetadataEntry entry) throws MBTilesWriteException {
        synchronized (MBTilesWriter.class) {
            SQLiteDatabase db = database();
            try {
                // One transaction for all pairs: either every value of the entry is stored or none
                // is.
                db.beginTransaction();
                try {
                    for (Map.Entry<String, String> pair : entry.getKeyValuePairs().entrySet()) {
                        // The unique index on name turns a repeated key into a replacement of the
                        // old value.
                        db.execSQL("INSERT OR REPLACE INTO metadata (name, value) VALUES (?, ?)",
                                new Object[]{pair.getKey(), pair.getValue()});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } catch (SQLException e) {
                throw new MBTilesWriteException("写入离线地图信息失败：" + mFile.getAbsolutePath(), e);
            }
        }
    }

    /**
     * 参数顺序同调用方：缩放级别、瓦片 y、瓦片 x（Google/XYZ 编号，y 自北向南）
     */
    public void addTile(byte[] data, long zoom, long y, long x) throws MBTilesWriteException {
        // Zoom is kept within 0 to 30 so 1L << zoom stays well inside long range, and x and y must
        // lie in 0 to 2^zoom − 1; for zoom 2 that is 0 to 3.
        if (zoom < 0 || zoom > 30 || y < 0 || y >= (1L << zoom) || x < 0 || x >= (1L << zoom)) {
            throw new MBTilesWriteException("瓦片编号超出范围：" + zoom + "/" + x + "/" + y,
                    new IllegalArgumentException());
        }
        // Turns XYZ into TMS: zoom 2, y 0 is stored as row 3.
        long tmsRow = (1L << zoom) - 1 - y;
        synchronized (MBTilesWriter.class) {
            SQLiteDatabase db = database();
            try {
                // A tile with the same zoom, column and row replaces the old one through the
                // unique tile_index.
                SQLiteStatement statement = db.compileStatement(
                        "INSERT OR REPLACE INTO tiles (zoom_level, tile_column, tile_row, tile_data) VALUES (?, ?, ?, ?)");
                try {
                    statement.bindLong(1, zoom);
                    statement.bindLong(2, x);
                    statement.bindLong(3, tmsRow);
                    statement.bindBlob(4, data);
                    statement.executeInsert();
                } finally {
                    // Closed in finally so a failed insert still releases the statement.
                    statement.close();
                }
            } catch (SQLException e) {
                throw new MBTilesWriteException("写入瓦片失败：" + zoom + "/" + x + "/" + y, e);
            }
        }
    }

    public File close() {
        synchronized (MBTilesWriter.class) {
            // Removing the entry makes the next database() call for this path open a new
            // connection.
            SQLiteDatabase db = sDatabases.remove(mFile.getAbsolutePath());
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return mFile;
    }

    private SQLiteDatabase database() throws MBTilesWriteException {
        synchronized (MBTilesWriter.class) {
            String path = mFile.getAbsolutePath();
            SQLiteDatabase db = sDatabases.get(path);
            // The exists check catches a file deleted while its connection stayed open; that
            // connection is closed and the file created again.
            if (db != null && db.isOpen() && mFile.exists()) {
                return db;
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
            db = null;
            try {
                File parent = mFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                db = SQLiteDatabase.openDatabase(path, null,
                        SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY
                                | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                db.execSQL("CREATE TABLE IF NOT EXISTS metadata (name TEXT, value TEXT)");
                // The unique indexes are what make INSERT OR REPLACE in addMetadataEntry and
                // addTile replace rows instead of adding duplicates.
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS name ON metadata (name)");
                db.execSQL("CREATE TABLE IF NOT EXISTS tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
                db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS tile_index ON tiles (zoom_level, tile_column, tile_row)");
            } catch (SQLException e) {
                // Drops the entry so later calls do not find a connection that failed to set up.
                sDatabases.remove(path);
                if (db != null && db.isOpen()) {
                    db.close();
                }
                throw new MBTilesWriteException("打开离线地图文件失败：" + path, e);
            }
            sDatabases.put(path, db);
            return db;
        }
    }
}
