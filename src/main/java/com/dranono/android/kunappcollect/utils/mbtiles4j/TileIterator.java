/*
 * Walks the cursor returned by MBTilesReader.getTiles, making one Tile from column 0 of each row;
 * the caller closes it when done.
 */
package com.dranono.android.kunappcollect.utils.mbtiles4j;

import android.database.Cursor;

import com.dranono.android.kunappcollect.utils.mbtiles4j.model.Tile;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * 遍历 MBTilesReader 查询出的瓦片，用完须 close
 */
public class TileIterator implements Iterator<Tile> {

    private final Cursor mCursor;

    TileIterator(Cursor cursor) {
        mCursor = cursor;
    }

    @Override
    public boolean hasNext() {
        // A new cursor sits before the first row at position −1, so with one row hasNext is true
        // until next moves to 0; a closed cursor has no more tiles.
        return !mCursor.isClosed() && mCursor.getPosition() < mCursor.getCount() - 1;
    }

    @Override
    public Tile next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        mCursor.moveToNext();
        return new Tile(mCursor.getBlob(0));
    }

    /**
     * Repeated calls do nothing once the cursor is closed.
     */
    public void close() {
        if (!mCursor.isClosed()) {
            mCursor.close();
        }
    }
}
