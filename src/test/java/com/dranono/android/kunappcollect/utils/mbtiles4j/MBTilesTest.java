/*
 * Writes small MBTiles files into a temporary folder with MBTilesWriter and checks them in two
 * ways. One way reads them back through MBTilesReader; the other runs SQL directly on the file to
 * see the rows stored in the tiles and metadata tables. The tests cover tile lookup and
 * replacement, the TMS row flip, metadata overwriting, and the refusal of out-of-range tiles and
 * of a missing file.
 */
package com.dranono.android.kunappcollect.utils.mbtiles4j;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dranono.android.kunappcollect.utils.mbtiles4j.model.MetadataEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

/** The MBTiles files of an offline map area: tiles written by the download and read back by the map's tile layer, and their metadata. */
@RunWith(RobolectricTestRunner.class)
public class MBTilesTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards, so no file carries over between
     * tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the data of the first tile at x, y and zoom, or null when there is none; the
     * iterator is closed in every case.
     */
    private static byte[] read(MBTilesReader reader, int x, int y, int zoom) throws Exception {
        TileIterator tiles = reader.getTiles(x, y, zoom);
        try {
            return tiles.hasNext() ? tiles.next().getData() : null;
        } finally {
            tiles.close();
        }
    }

    /**
     * Maps column 0 to column 1 of each result row, with a repeated key keeping the last row's
     * value; the read-only open means the check cannot change the file.
     */
    private static Map<String, String> rows(File file, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Map<String, String> out = new HashMap<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) out.put(c.getString(0), c.getString(1));
        } finally {
            db.close();
        }
        return out;
    }

    @Test
    public void tilesAreReadBackByZoomXAndYAndStoredInTmsRows() throws Exception {
        File file = new File(folder.getRoot(), "area.mbtiles");
        MBTilesWriter writer = new MBTilesWriter(file);
        // the download hands zoom, y, x; x 5 / y 2 and its mirror x 2 / y 5 at zoom 3
        writer.addTile(new byte[]{1}, 3, 2, 5);
        writer.addTile(new byte[]{2}, 3, 5, 2);
        writer.addTile(new byte[]{3}, 3, 2, 5); // the same tile again replaces it
        writer.close();

        MBTilesReader reader = new MBTilesReader(file);
        // The later write of x 5 / y 2 has replaced the first one.
        assertArrayEquals(new byte[]{3}, read(reader, 5, 2, 3));
        assertArrayEquals(new byte[]{2}, read(reader, 2, 5, 3));
        // The same x and y at zoom 4 has no tile, because zoom is part of the key.
        assertEquals(null, read(reader, 5, 2, 4));
        TileIterator none = reader.getTiles(0, 0, 3);
        assertFalse(none.hasNext());
        // An iterator with no rows throws on next() instead of returning null.
        assertThrows(NoSuchElementException.class, none::next);
        none.close();

        // the file follows the MBTiles rule: tile_row counts from the south (TMS), 2^3 - 1 - 2 = 5
        Map<String, String> stored = rows(file, "SELECT tile_column || '/' || tile_row, hex(tile_data) FROM tiles WHERE zoom_level = 3");
        // There are two rows, not three, because the repeat replaced its row; x 2 / y 5 is flipped
        // to row 2^3 - 1 - 5 = 2, giving the key 2/2, and hex() of the byte 3 reads 03.
        assertEquals(2, stored.size());
        assertEquals("03", stored.get("5/5"));
        assertEquals("02", stored.get("2/2"));
    }

    @Test
    public void metadataIsKeptAsNameValueRowsTheLastValueWinning() throws Exception {
        File file = new File(folder.getRoot(), "meta.mbtiles");
        MBTilesWriter writer = new MBTilesWriter(file);
        MetadataEntry md = new MetadataEntry();
        md.setTilesetName("植物园");
        md.setTilesetType(MetadataEntry.TileSetType.OVERLAY);
        md.setTilesetVersion("0.1.0");
        md.setTileMimeType(MetadataEntry.TileMimeType.JPG);
        md.setTilesetBounds(-180, -85, 180, 85);
        writer.addMetadataEntry(md);
        MetadataEntry renamed = new MetadataEntry();
        renamed.setTilesetName("植物园二");
        writer.addMetadataEntry(renamed);
        // close() returns the file it wrote.
        assertEquals(file, writer.close());

        Map<String, String> meta = rows(file, "SELECT name, value FROM metadata");
        // The second entry sets only the name, yet the first entry's other values remain, because
        // rows are replaced per name, not per entry.
        assertEquals("植物园二", meta.get("name"));
        assertEquals("overlay", meta.get("type"));
        assertEquals("0.1.0", meta.get("version"));
        assertEquals("jpg", meta.get("format"));
        // The bounds are written as doubles joined by commas, in the order they were passed.
        assertEquals("-180.0,-85.0,180.0,85.0", meta.get("bounds"));
        // There are five rows (name, type, version, format and bounds), so nothing is written for
        // fields left unset.
        assertEquals(5, meta.size());
    }

    @Test
    public void tilesOutsideTheirZoomAndMissingFilesAreRefused() throws Exception {
        MBTilesWriter writer = new MBTilesWriter(new File(folder.getRoot(), "bad.mbtiles"));
        // At zoom 2 the columns run from 0 to 3 (2^2 of them), so x 4 is refused, and y -1 is
        // refused for being below zero.
        assertThrows(MBTilesWriteException.class, () -> writer.addTile(new byte[]{1}, 2, 0, 4));
        assertThrows(MBTilesWriteException.class, () -> writer.addTile(new byte[]{1}, 2, -1, 0));
        writer.close();
        // Opening a file that does not exist fails in the constructor rather than creating an
        // empty database.
        assertThrows(MBTilesReadException.class, () -> new MBTilesReader(new File(folder.getRoot(), "missing.mbtiles")));
    }
}
