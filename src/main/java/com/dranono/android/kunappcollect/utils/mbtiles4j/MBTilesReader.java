/*
 * Opens an MBTiles file read-only and looks up tiles by XYZ numbers, turning the row into the TMS
 * row stored in the file. Each lookup returns a TileIterator over its own cursor, which the caller
 * closes; close() then closes the database.
 */
package com.dranono.android.kunappcollect.utils.mbtiles4j;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 以只读方式打开 MBTiles 文件（SQLite 数据库，tiles 表）
 * tile_row 按 MBTiles 规范为 TMS 编号（y 轴向北），调用方传入的是 Google/XYZ 编号（y 轴向南）
 */
public class MBTilesReader {

    private final SQLiteDatabase mDatabase;

    public MBTilesReader(File f) throws MBTilesReadException {
        try {
            // An open failure is rethrown as MBTilesReadException naming the path, so the field is
            // always set once the constructor returns.
            mDatabase = SQLiteDatabase.openDatabase(f.getAbsolutePath(), null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            throw new MBTilesReadException("打开离线地图文件失败：" + f.getAbsolutePath(), e);
        }
    }

    /**
     * @param x    瓦片列号（XYZ）
     * @param y    瓦片行号（XYZ，自北向南）
     * @param zoom 缩放级别
     */
    public TileIterator getTiles(int x, int y, int zoom) throws MBTilesReadException {
        // TMS row = 2^zoom − 1 − y; for example zoom 3, y 2 gives 8 − 1 − 2 = 5.
        long tmsRow = (1L << zoom) - 1 - y;
        try {
            Cursor cursor = mDatabase.rawQuery(
                    "SELECT tile_data FROM tiles WHERE zoom_level = ? AND tile_column = ? AND tile_row = ?",
                    new String[]{String.valueOf(zoom), String.valueOf(x), String.valueOf(tmsRow)});
            return new TileIterator(cursor);
        } catch (SQLException | IllegalStateException e) {
            throw new MBTilesReadException("读取瓦片失败：" + zoom + "/" + x + "/" + y, e);
        }
    }

    /**
     * 关闭离线地图文件
     */
    public void close() {
        mDatabase.close();
    }
}
