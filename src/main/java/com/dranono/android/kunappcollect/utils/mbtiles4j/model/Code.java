/*
 * Plain holder of a tile number: row, column and zoom, each 0 until set, read and written without
 * range checks.
 */
package com.dranono.android.kunappcollect.utils.mbtiles4j.model;

/**
 * 瓦片编号：GoogleTiles 把瓦片 x 存在 row，瓦片 y 存在 column
 */
public class Code {

    private int row;
    private int column;
    private int zoom;

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }
}
