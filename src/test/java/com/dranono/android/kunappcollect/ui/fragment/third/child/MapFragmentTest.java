/*
 * Tests the main map tab under Robolectric. openMap resets the server, builds MainActivity through
 * a controller kept in a field so @After can pause, stop and destroy it, waits for templates and
 * opens the map tab. The layer test writes a one-tile MBTiles file and its offline-area row, then
 * picks layers from the drawer's grid. Position 3 adds one tile overlay serving the offline tile
 * inside the area and a 256-pixel online tile beside it; position 1 switches to AMap satellite and
 * removes overlays. Both picks are stored in amapDataType, and the keep-screen-on switch toggles
 * the window flag. The location test feeds a GPS fix, checks centring on its GCJ-02 position, and
 * checks that zoom-in stops at 20.
 */
package com.dranono.android.kunappcollect.ui.fragment.third.child;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.TileOverlay;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.record.OfflineMapDbAdapter;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.mbtiles4j.MBTilesWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import static com.dranono.android.kunappcollect.MainScreenSteps.openMapTab;
import static com.dranono.android.kunappcollect.MainScreenSteps.waitForTemplates;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main map, its layers from the drawer, my location and zoom. */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private MapFragment map;

    @After
    public void closeMain() {
        // Pausing, stopping and destroying in order takes the activity down through its normal
        // lifecycle before the next test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void layerChosenInTheDrawerShowsGoogleTilesFromTheOfflineArea() throws Exception {
        // an offline satellite area downloaded before: its row and its MBTiles file
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The area file sits in a GoogleSatellite folder under config.offlineMapGooglePath.
        File dir = new File(config.offlineMapGooglePath, "GoogleSatellite");
        dir.mkdirs();
        File area = new File(dir, "高黎贡.mbtiles");
        // Deleting first makes the writer start a new file instead of opening one left by an
        // earlier run.
        area.delete();
        MBTilesWriter writer = new MBTilesWriter(area);
        // The tile stored at zoom 12 with 1650 and 3218 is the one read back below as
        // getTile(3218, 1650, 12); the bytes are compared as given, so they need not form a whole
        // image.
        writer.addTile(png, 12, 1650, 3218);
        writer.close();
        // A row for the area is recorded next to its file, with the file's length passed as sizes.
        OfflineMapDbAdapter areas = new OfflineMapDbAdapter(app);
        areas.open();
        areas.createrecord(System.currentTimeMillis(), "高黎贡", "12", area.length(), 1, "", 1, 1, 1, area.length(),
                25.9, 25.8, 98.9, 98.8, 12, "");
        areas.close();
        openMap();

        // Clicking clayout brings up the layers drawer, whose grid is then searched for inside
        // dl_left.
        map.getView().findViewById(R.id.clayout).performClick();
        RecyclerView layers = layerGrid(main.findViewById(R.id.dl_left));
        // Measuring and laying out the grid creates the row holders that
        // findViewHolderForAdapterPosition needs.
        layers.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        layers.layout(0, 0, 600, 1200);
        layers.findViewHolderForAdapterPosition(3).itemView.performClick();   // 谷歌卫星图

        // Exactly one overlay: the Google layer adds its tiles as a single overlay on the map.
        assertEquals(1, amap().getTileOverlays().size());
        // The stored tile comes back byte for byte; the neighbouring tile at 1651 has no stored
        // entry, so it is fetched online.
        TileOverlay tiles = amap().getTileOverlays().get(0);
        assertArrayEquals(png, tiles.getTile(3218, 1650, 12).data);
        // outside the offline area the online tile server (its stand-in) gives the 256 x 256 tile
        assertEquals(256, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(tiles.getTile(3218, 1651, 12).data)).getWidth());
        // The Google layer hides AMap's own map labels.
        assertFalse(amap().isMapTextShown());
        // The stored choice equals the picked grid position: 3 here, and 1 after the next pick.
        assertEquals(3, UserPreference.getInstance().getInt("amapDataType", 0));

        // The grid is laid out again before the next pick, as the first pick may have changed it.
        layers.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        layers.layout(0, 0, 600, 1200);
        layers.findViewHolderForAdapterPosition(1).itemView.performClick();   // 高德卫星图
        // Picking AMap satellite sets the map type and removes the Google overlay, so no tile
        // overlay remains.
        assertEquals(AMap.MAP_TYPE_SATELLITE, amap().getMapType());
        assertTrue(amap().getTileOverlays().isEmpty());
        assertEquals(1, UserPreference.getInstance().getInt("amapDataType", 0));

        ((SwitchCompat) main.findViewById(R.id.AlLight)).setChecked(true);
        // FLAG_KEEP_SCREEN_ON is one bit of the window flags, so the mask tests it alone;
        // setChecked fires the switch's listener without a click.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        ((SwitchCompat) main.findViewById(R.id.AlLight)).setChecked(false);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void myLocationButtonCentresTheMapAndZoomStopsAtTheEdge() throws Exception {
        // The permission is granted before the map opens, so the location request can start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openMap();
        // Time, elapsed-realtime and accuracy are all set, which Android requires of a complete
        // Location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.5);
        fix.setLongitude(98.8);
        fix.setAccuracy(4f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Four seconds of main-looper time let the fix be delivered and any delayed handling run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // The map works in GCJ-02 coordinates, so the expected centre is the WGS-84 fix converted.
        double[] gcj = GPSUtil.gps84_To_Gcj02(25.5, 98.8);

        // Moving the camera far away first makes centring on the fix observable.
        amap().moveCamera(com.amap.api.maps.CameraUpdateFactory.changeLatLng(new com.amap.api.maps.model.LatLng(30, 100)));
        map.getView().findViewById(R.id.location).performClick();
        // A tolerance of 1e-4 degrees allows for rounding in the conversion.
        assertEquals(gcj[0], amap().getCameraPosition().target.latitude, 1e-4);
        assertEquals(gcj[1], amap().getCameraPosition().target.longitude, 1e-4);

        float zoom = amap().getCameraPosition().zoom;
        // One tap of jia raises the zoom by exactly one level.
        map.getView().findViewById(R.id.jia).performClick();
        assertEquals(zoom + 1, amap().getCameraPosition().zoom, 1e-3);
        // Tapping until zoom 20 reaches the top; jia is then disabled, and a single jian tap
        // enables it again.
        while (amap().getCameraPosition().zoom < 20f) {
            map.getView().findViewById(R.id.jia).performClick();
        }
        assertFalse(map.getView().findViewById(R.id.jia).isEnabled());
        map.getView().findViewById(R.id.jian).performClick();
        assertTrue(map.getView().findViewById(R.id.jia).isEnabled());
    }

    /**
     * Each test calls this itself, after any setup that must be in place before the activity
     * starts.
     */
    private void openMap() throws Exception {
        freshServer();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        waitForTemplates(main);
        map = openMapTab(main);
    }

    /** The drawer's layer grid (the fragments hold other lists of the same id). */
    private static RecyclerView layerGrid(View view) {
        // Depth-first search returning the first RecyclerView with a GridLayoutManager, or null if
        // the tree has none.
        if (view instanceof RecyclerView && ((RecyclerView) view).getLayoutManager() instanceof GridLayoutManager) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = layerGrid(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The AMap instance comes fresh from the fragment's MapView on each call.
     */
    private AMap amap() {
        return ((MapView) map.getView().findViewById(R.id.amap)).getMap();
    }
}
