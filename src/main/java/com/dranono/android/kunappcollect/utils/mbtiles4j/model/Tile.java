/*
 * Wraps the tile bytes as read from the cursor; the array is kept as given.
 */
package com.dranono.android.kunappcollect.utils.mbtiles4j.model;

/**
 * tiles 表中一个瓦片的图片数据
 */
public class Tile {

    private final byte[] data;

    public Tile(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
