/*
 * Robolectric tests that drive the offline-map screens reached from the 我的 tab. They cover drawing
 * an area and downloading its satellite tiles into an MBTiles file, resuming a stopped area,
 * opening the AMap city-data screen and the notes page, and downloading, stopping and deleting
 * overlay files. Each test first calls freshServer, and clearOfflineData empties the offlineMap
 * and offlineOverlay tables and their folders beforehand, so row counts and file checks start from
 * nothing. The tables, folders and CollectServer are shared between tests, so that cleanup has to
 * run before each one. Helpers lay lists out, read the single map row, and fetch bytes over HTTP
 * so the app's results can be compared with what the server serves.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Tile;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileProvider;
import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.dranono.android.kunappcollect.config.config;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.OfflineMapDbAdapter;
import com.dranono.android.kunappcollect.record.OfflineMapRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.mbtiles4j.GoogleTiles;
import com.dranono.android.kunappcollect.utils.mbtiles4j.MBTilesWriter;
import com.xw.repo.BubbleSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.closeMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.open;
import static com.dranono.android.kunappcollect.MainScreenSteps.openFromMyTab;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Offline map areas, overlays and their downloads, and the explanation page, from OfflineMapCenterActivity as the 我的 tab opens it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapCenterTest {

    /**
     * The folder where area downloads are written and later opened by file name, e.g. 植物园.mbtiles,
     * so the test can read the tiles straight from the database file.
     */
    private static final String SATELLITE = config.offlineMapGooglePath + "/GoogleSatellite";

    @Before
    public void clearOfflineData() {
        // the provider the manifest declares gives OkDownload its context; Robolectric installs no providers itself
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.dranono.android.kunappcollect.com.liulishuo.okdownload");
        // Clearing both tables is what lets onlyMap demand exactly one row and the overlay test
        // count exactly two rows.
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "offlineMap").deleteAll();
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "offlineOverlay").deleteAll();
        // The folders go too, so a file left by an earlier test cannot pass an exists check or be
        // counted as already downloaded.
        FileUtil.deleteFile(config.offlineMapGooglePath);
        FileUtil.deleteFile(config.offlineOverlayPath);
    }

    @After
    public void tearDown() {
        // Runs after every test, whichever screens it opened.
        closeMain();
    }

    /**
     * A RecyclerView binds no view holders until it is measured and laid out; measuring with 0
     * (unspecified) and laying out at a fixed 1080×1920 makes findViewHolderForAdapterPosition
     * return rows instead of null. Returns the same list, so calls can chain.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * Reads the newest row with a limit of 1, so the size is 0 or 1 and the assert fails only
     * while the table is empty; the finally closes the adapter even when that assert throws, which
     * matters inside waitUntil, where it may be retried.
     */
    private static OfflineMapRecord onlyMap(Context context) {
        OfflineMapDbAdapter maps = new OfflineMapDbAdapter(context);
        maps.open();
        try {
            List<OfflineMapRecord> all = maps.queryRecordByCondition("id desc", null, 1);
            assertEquals(1, all.size());
            return all.get(0);
        } finally {
            maps.close();
        }
    }

    /**
     * Reads the whole response in 4096-byte chunks; the loop ends when read returns -1 at end of
     * stream.
     */
    private static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The device's storage: 16 GiB, 8 GiB of it free (Robolectric's default storage has none). */
    private static void deviceStorage() {
        // The arguments are block count, free blocks and available blocks: 4<<20 = 4,194,304 and
        // 2<<20 = 2,097,152 blocks, which at ShadowStatFs's 4096-byte blocks is 16 GiB total and 8
        // GiB free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 << 20, 2 << 20, 2 << 20);
        // the maps' folder, set once in the run's first test, where the download checks its free space for each tile's length
        ShadowStatFs.registerStats(config.offlineMapGooglePath, 4 << 20, 2 << 20, 2 << 20);
    }

    /**
     * Full path: draw a triangle, download levels 2–10 under a name, check the file's tiles, size
     * and metadata, serve them back through the check-mode layer, then delete the row and its
     * file.
     */
    @Test
    public void offlineSatelliteAreaIsDownloadedIntoMbtilesServedToTheMapAndDeleted() throws Exception {
        freshServer();
        deviceStorage();
        OfflineMapCenterActivity center = openFromMyTab(OfflineMapCenterActivity.class, R.id.tv_btn_offlinemap_set);
        OfflineMapListActivity list = open(OfflineMapListActivity.class, tap(center, center.findViewById(R.id.tv_btn_g_wx)));
        OfflineMapRangeActivity range = open(OfflineMapRangeActivity.class,
                tap(list, ((CustomToolbarView) list.findViewById(R.id.Ctoolbar)).getRightView1()));

        // three taps on the map north-east of Kunming, then 下一步
        OfflineMapChooseAreaFragment area = range.findFragment(OfflineMapChooseAreaFragment.class);
        AMap map = area.getMap();
        // Clicks are made only after the choose-area map has its tile overlay, i.e. once the
        // fragment has set the map up.
        waitUntil(() -> !map.getTileOverlays().isEmpty());
        map.performMapClick(new LatLng(25.150, 102.730));
        map.performMapClick(new LatLng(25.150, 102.760));
        map.performMapClick(new LatLng(25.130, 102.745));
        // Three clicks give one polygon, the area that 下一步 passes on.
        assertEquals(1, map.getPolygons().size());
        OfflineMapDownloadActivity download = open(OfflineMapDownloadActivity.class, tap(range, range.findViewById(R.id.next_btn)));

        // max zoom 10: the estimate follows the seek bar
        ((BubbleSeekBar) download.findViewById(R.id.SeekBar)).setProgress(10);
        TextView tips = download.findViewById(R.id.LevelTips);
        // The estimate is filled in asynchronously and is ready once it begins with "(".
        waitUntil(() -> tips.getText().toString().startsWith("("));
        ((EditText) download.findViewById(R.id.Name)).setText("植物园");
        ((CustomToolbarView) download.findViewById(R.id.Ctoolbar)).getRightView1().performClick();
        // Passing the latest toast as the message shows why saving failed when the screen stays
        // open.
        assertTrue(ShadowToast.getTextOfLatestToast(), download.isFinishing());
        assertTrue(range.isFinishing());

        // the list starts the new row's download at once; every tile ends up in the MBTiles file
        OfflineMapRecord[] row = new OfflineMapRecord[1];
        // The one-element array lets the lambda keep the last row it read, so the asserts below
        // use the finished row without querying again.
        waitUntil(() -> (row[0] = onlyMap(list)).getDownLoadStatus() == 1);
        assertEquals("植物园", row[0].getTitle());
        // The levels are stored as a comma-separated list of every zoom from 2 through the chosen
        // maximum of 10.
        assertEquals("2,3,4,5,6,7,8,9,10", row[0].getZindex());
        assertEquals(row[0].getTotalTileNums(), row[0].getDownLaodTileNums());
        // The on-screen estimate begins with the same tile count that the row stores as its total.
        assertTrue(tips.getText().toString(), tips.getText().toString().startsWith("(" + row[0].getTotalTileNums() + "瓦片"));
        File mbtiles = new File(SATELLITE, "植物园.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(mbtiles.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // The file holds one tiles row per counted tile, so the total stored in the row is exactly
        // what was written.
        assertEquals(row[0].getTotalTileNums(), DatabaseUtils.longForQuery(db, "SELECT count(*) FROM tiles", null));
        // the size the row keeps and shows is the bytes its tiles hold
        assertEquals(DatabaseUtils.longForQuery(db, "SELECT sum(length(tile_data)) FROM tiles", null), row[0].getDownLoadSize());
        // The MBTiles metadata carries the area's name under the key 'name'.
        assertEquals("植物园", DatabaseUtils.stringForQuery(db, "SELECT value FROM metadata WHERE name = 'name'", null));
        db.close();

        // the finished row opens the area in check mode, whose tile layer reads the local tiles, with no server
        RecyclerView recy = laidOut(list.findViewById(R.id.recy));
        // The list was not laid out before, so laidOut above is needed for this view holder to
        // exist.
        recy.findViewHolderForAdapterPosition(0).itemView.performClick();
        OfflineMapRangeActivity check = open(OfflineMapRangeActivity.class, shadowOf(list).getNextStartedActivity());
        AMap checkMap = check.findFragment(OfflineMapChooseAreaFragment.class).getMap();
        waitUntil(() -> !checkMap.getTileOverlays().isEmpty());
        TileOverlay layer = checkMap.getTileOverlays().get(0);
        // coordiante2Code returns the tile column and row joined by "_", here for a point inside
        // the drawn area at zoom 10.
        String[] code = GoogleTiles.coordiante2Code(25.14, 102.745, 10).split("_");
        int x = Integer.parseInt(code[0]), y = Integer.parseInt(code[1]);
        // The bytes the server serves for that tile are taken first; stopping the server
        // afterwards means the layer's tile can only come from the local file.
        byte[] served = fetch("http://mt1.google.cn/vt/lyrs=y&x=" + x + "&y=" + y + "&z=10");
        CollectServer.stop();
        Tile local = layer.getTile(x, y, 10);
        assertArrayEquals(served, local.data);
        // Zoom 11 is above the downloaded maximum of 10, so the layer returns NO_TILE.
        assertSame(TileProvider.NO_TILE, layer.getTile(x, y, 11));

        // a long press deletes the row and its file
        recy.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Opens its own adapter to confirm that the confirmed long press removed the row from the
        // table.
        OfflineMapDbAdapter maps = new OfflineMapDbAdapter(list);
        maps.open();
        assertEquals(0, maps.queryRecordByCondition("id desc", null, 1).size());
        maps.close();
        assertFalse(mbtiles.exists());
    }

    /**
     * Resume case: a row that claims 5 tiles done and an MBTiles file holding none, started from
     * the list's button.
     */
    @Test
    public void stoppedAreaResumesWithTheTilesItStillLacks() throws Exception {
        freshServer();
        deviceStorage();
        OfflineMapCenterActivity center = openFromMyTab(OfflineMapCenterActivity.class, R.id.tv_btn_offlinemap_set);
        // a levels 2–10 area whose download stopped after its first 5 tiles, as the list keeps it
        int total = 0;
        // The total is the sum of getMercatorSize over zooms 2 to 10 for the same bounds the row
        // stores, so it matches what a full download of that area would count.
        for (int z = 2; z <= 10; z++) total += GoogleTiles.getMercatorSize(102.73, 102.76, 25.13, 25.15, z);
        OfflineMapDbAdapter maps = new OfflineMapDbAdapter(center);
        maps.open();
        // The row is created with the area's bounds, the level list and the summed total, and with
        // 5 as the count of tiles already downloaded.
        maps.createrecord(System.currentTimeMillis() / 1000, "半途", "2,3,4,5,6,7,8,9,10", 0, 1, "", total, 5, 0, 0L,
                25.15, 25.13, 102.76, 102.73, 10, "");
        maps.close();
        // Creates the area's MBTiles file with no tiles in it, so the resumed download writes into
        // an existing file.
        new MBTilesWriter(new File(SATELLITE, "半途.mbtiles")).close();

        OfflineMapListActivity list = open(OfflineMapListActivity.class, tap(center, center.findViewById(R.id.tv_btn_g_wx)));
        RecyclerView recy = list.findViewById(R.id.recy);
        // Waits for both the adapter to hold the row and a layout to bind its view holder.
        waitUntil(() -> recy.getAdapter().getItemCount() == 1 && laidOut(recy).findViewHolderForAdapterPosition(0) != null);
        TextView start = recy.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dlBtn);
        assertEquals("开始", start.getText().toString());
        start.performClick();
        // The button's label switches from 开始 to 暂停 as soon as it is tapped.
        assertEquals("暂停", start.getText().toString());

        waitUntil(() -> onlyMap(list).getDownLoadStatus() == 1);
        // The row ends with every tile counted while the file holds total − 5 tiles: only the
        // tiles past the 5 already counted were fetched. For example, a total of 120 leaves 115
        // tiles in the file.
        assertEquals(total, onlyMap(list).getDownLaodTileNums());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(SATELLITE + "/半途.mbtiles", null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(total - 5, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM tiles", null));
        db.close();
    }

    /**
     * The AMap city button starts OfflineMapActivity for a result, and the size label is
     * recomputed from the AMap folder when that result arrives.
     */
    @Test
    public void amapCityButtonOpensTheAmapOfflineScreenAndItsDataSizeShowsOnReturn() throws Exception {
        freshServer();
        deviceStorage();
        OfflineMapCenterActivity center = openFromMyTab(OfflineMapCenterActivity.class, R.id.tv_btn_offlinemap_set);
        center.findViewById(R.id.tv_btn_a_city).performClick();
        ShadowActivity.IntentForResult started = shadowOf(center).getNextStartedActivityForResult();
        // The city screen is started with request code 4, the code the result below is delivered
        // for.
        assertEquals(4, started.requestCode);
        OfflineMapActivity amap = open(OfflineMapActivity.class, started.intent);
        // In this environment the city screen reports that offline data is unavailable and
        // finishes at once.
        assertEquals("离线地图数据不可用", ShadowToast.getTextOfLatestToast());
        assertTrue(amap.isFinishing());

        // city data the SDK keeps in the app's AMap folder is counted when its screen returns
        File city = new File(config.offlineMapAmapPath + "/data_v6/map/kunming.dat");
        city.getParentFile().mkdirs();
        // 2048 zero bytes give a known size that the label must show in FileUtil's format.
        Files.write(city.toPath(), new byte[2048]);
        // Delivering the result calls the center's onActivityResult, which must re-read the folder
        // even though the result is RESULT_CANCELED with no data.
        shadowOf(center).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(FileUtil.formatFileSize(2048), ((TextView) center.findViewById(R.id.offlineMapAmapSize)).getText().toString());
    }

    /**
     * Unlike the download tests, this one does not call deviceStorage, since it starts no
     * download.
     */
    @Test
    public void toolbarInfoButtonShowsTheOfflineMapNotes() throws Exception {
        freshServer();
        OfflineMapCenterActivity center = openFromMyTab(OfflineMapCenterActivity.class, R.id.tv_btn_offlinemap_set);
        ((CustomToolbarView) center.findViewById(R.id.Ctoolbar)).getRightView1().performClick();
        MessageActivity notes = open(MessageActivity.class, shadowOf(center).getNextStartedActivityForResult().intent);
        assertEquals("说明", ((CustomToolbarView) notes.findViewById(R.id.Ctoolbar)).getTitleView().getText().toString());
        assertTrue(((TextView) notes.findViewById(R.id.messageCont)).getText().toString().contains("2.离线地图下载注意事项"));
    }

    /**
     * Overlay rows come from the server's system layers; each row downloads a kml into its own
     * folder, can be stopped and restarted, and a confirmed long press deletes only the file.
     */
    @Test
    public void systemOverlaysAreListedDownloadedStoppedRedownloadedAndDeleted() throws Exception {
        freshServer();
        OfflineMapCenterActivity center = openFromMyTab(OfflineMapCenterActivity.class, R.id.tv_btn_offlinemap_set);
        OfflineOverlayListActivity overlays = open(OfflineOverlayListActivity.class, tap(center, center.findViewById(R.id.tv_btn_kml)));
        RecyclerView recy = overlays.findViewById(R.id.recy);
        // the server's two system layers become offlineOverlay rows, listed from the table
        waitUntil(() -> recy.getAdapter().getItemCount() >= 2 && laidOut(recy).findViewHolderForAdapterPosition(1) != null);
        CommonDbAdapter rows = new CommonDbAdapter(overlays, "offlineOverlay");
        // Both system layers are stored under user_id 1.
        assertEquals(2, rows.getCount("user_id = ?", new String[]{"1"}));
        assertEquals("高黎贡山国家级自然保护区边界", text(recy, 0, R.id.tit));
        assertEquals("待下载", text(recy, 0, R.id.upStatus));

        // 下载 on both rows: each file lands in its row's folder under the system overlay folder
        laidOut(recy).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dlBtn).performClick();
        recy.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.dlBtn).performClick();
        // Each file lands under common/ in a folder named after its list position (0 and 1), with
        // the layer's own file name.
        File first = new File(config.offlineOverlayPath + "/common/0/gaoligongshan.kml");
        File second = new File(config.offlineOverlayPath + "/common/1/xishuangbanna-plots.kml");
        // Row ids 1 and 2 are the two stored layers; a downloadStatus of 1 on both means both
        // downloads finished.
        waitUntil(() -> status(rows, 1) == 1 && status(rows, 2) == 1);
        String kml = new String(fetch("http://api.collector.example/map_layer/file/id/1/gaoligongshan.kml"), "UTF-8");
        assertEquals(kml, new String(Files.readAllBytes(first.toPath()), "UTF-8"));
        assertTrue(second.exists());
        // The row keeps the file's absolute path in filePath.
        assertEquals(first.getAbsolutePath(), rows.queryRecordById(1).get("filePath"));
        assertEquals("已下载", text(recy, 0, R.id.upStatus));

        // the next tap stops the row's download, the one after downloads it again
        first.delete();
        recy.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dlBtn).performClick();
        recy.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dlBtn).performClick();
        waitUntil(first::exists);

        // a long press deletes the download: the file goes, the row stays to be downloaded again
        recy.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The file is removed, but the row stays with a downloadStatus of 0 and its list label
        // returns to 待下载.
        assertEquals("已删除下载包", ShadowToast.getTextOfLatestToast());
        assertFalse(first.exists());
        assertEquals(0, status(rows, 1));
        waitUntil(() -> "待下载".equals(text(recy, 0, R.id.upStatus)));
    }

    /**
     * The stored value is unboxed to int, so it must come back as an Integer.
     */
    private static int status(CommonDbAdapter rows, int id) {
        return (int) rows.queryRecordById(id).get("downLoadStatus");
    }

    /**
     * Lays the list out before each read, because rows may have been rebound since the last
     * layout.
     */
    private static String text(RecyclerView recy, int position, int id) {
        RecyclerView.ViewHolder holder = laidOut(recy).findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }
}
