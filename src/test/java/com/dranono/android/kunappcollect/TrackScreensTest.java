/*
 * Drives track recording and the track screens end to end under Robolectric. A test starts
 * MainActivity, opens the map tab, starts recording, builds LocationService and StepService from
 * the intents the app started, feeds GPS locations through the shadow LocationManager, then stops
 * and saves the track through SaveRecordActivity. The saved track is then opened from the 我的 tab's
 * GuijiActivity, whose local and cloud tabs list the tracks. Helpers share state through fields:
 * the main screen, map tab, service controllers, the GuijiActivity and a location counter, so
 * startRecording must come before any location is fed and stopAndSave after them. Each test starts
 * with empty track tables, default track settings, a reset server and location permission granted.
 */
package com.dranono.android.kunappcollect;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.dranono.android.kunappcollect.appService.LocationService;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.stepservice.StepService;
import com.dranono.android.kunappcollect.ui.fragment.third.child.MapFragment;
import com.dranono.android.kunappcollect.wxdemo.ImagePickerAdapter;

import collectserver.Tracks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.myTabRow;
import static com.dranono.android.kunappcollect.MainScreenSteps.open;
import static com.dranono.android.kunappcollect.MainScreenSteps.openMapTab;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.query;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Track settings, local tracks (view, replay, edit, export, delete, marker photos) and cloud tracks (the upload,
 * list, detail, delete), from the 我的 tab's rows, on tracks recorded through the map tab.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {
    /**
     * Base of the simulated locations' timestamps; each location is stamped 5000 ms after the
     * previous one.
     */
    private static final long T0 = 1700000000000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private MainActivity main;
    private MapFragment map;
    private ServiceController<LocationService> location;
    private ServiceController<StepService> steps;
    /**
     * Set by openLocalTrack and reused by later steps of the same test to reach the list tabs;
     * null until then.
     */
    private GuijiActivity tracks;
    /**
     * Number of locations fed so far in this test; JUnit makes a new instance per test, so it
     * starts at 0 each time.
     */
    private int fixes;

    @Before
    public void emptyTables() throws Exception {
        // The GPS helper singleton would otherwise keep the previous test's application.
        forgetGpsManager();
        // A static flag that outlives a test, reset to false before each one.
        MapFragment.isActive = false;
        SQLiteDatabase db = new BiotracksCommonDbInit.DatabaseHelper(app).getWritableDatabase();
        db.delete("track", null, null);
        db.delete("trackTemp", null, null);
        db.delete("normalpic", null, null);
        // Only the three track settings are removed, so their defaults (auto-pause on, for one)
        // apply; other setting rows stay.
        db.delete("setting", "keys in ('minInterval', 'autoPause', 'guijiLineType')", null);
        db.close();
        freshServer();
        grantLocation();
    }

    @After
    public void close() {
        // Runs after each test, also after failures, so the next test starts without this one's
        // main screen.
        MainScreenSteps.closeMain();
    }

    @Test
    public void localTrackIsShownExportedAndDeleted() throws Exception {
        main = startMain();
        // Recorded without a photo; the returned file is where the saved GPX is expected.
        File gpx = recordTrack("江边样线", false);
        RecordShowActivity show = openLocalTrack(0);

        Polyline line = trackLine(show);
        // One point per fed location: recordTrack feeds four.
        assertEquals(4, line.getPoints().size());
        // the GPX points, shifted to the map's GCJ-02 frame: 22 m apart northwards
        assertEquals(0.0006, line.getPoints().get(3).latitude - line.getPoints().get(0).latitude, 0.00001);
        // The title shows the name given when saving.
        assertEquals("江边样线", ((TextView) show.findViewById(R.id.tit)).getText().toString());

        show.findViewById(R.id.title_lly_more).performClick();
        // The overflow menu is a popup window; its export item writes the GPX under the export
        // path, named after the track.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.PopexportLine).performClick();
        File exported = new File(config.defaultTracksExportPath, "江边样线.gpx");
        assertTrue(exported.exists());
        // The export is a byte-for-byte copy of the saved GPX.
        assertArrayEquals(Files.readAllBytes(gpx.toPath()), Files.readAllBytes(exported.toPath()));

        show.findViewById(R.id.title_lly_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.PopdeleLine).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Runs the work the delete posted to the main looper before the database and file are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the database row, the GPX file and closes the screen.
        assertEquals("0", query("select count(*) from track"));
        assertFalse(gpx.exists());
        assertTrue(show.isFinishing());
    }

    @Test
    public void settingsReachTheRunningRecorder() throws Exception {
        main = startMain();
        startRecording();
        // The first location after starting is stored as the first point.
        fix(25.0000, 98.7000, 1500);
        // auto-pause (the default): 1.5 m on is standing still
        fix(25.0000135, 98.7000, 1500);
        // Only the first location was stored; the second, about 1.5 m away, was dropped.
        assertEquals("1", query("select count(*) from trackTemp"));

        // Opens the track settings from the 我的 tab's row.
        UserSettingGuijiActivity settings = open(UserSettingGuijiActivity.class, tap(main, myTabRow(main, R.id.tv_btn_giji_set)));
        // The interval dialog is a single-choice list; position 4 is the choice checked below as
        // 10 s.
        settings.findViewById(R.id.tv_btn_interval).performClick();
        choose(4); // 10秒
        // Toggles auto-pause; no dialog follows.
        settings.findViewById(R.id.tv_btn_autoPause).performClick();
        settings.findViewById(R.id.tv_btn_lineType).performClick();
        choose(2); // 纹理
        // Lets the settings writes and the service's new location request run.
        shadowOf(Looper.getMainLooper()).idle();

        // The inner select orders by keys, so group_concat yields autoPause, guijiLineType,
        // minInterval in that order.
        assertEquals("autoPause=0,guijiLineType=纹理,minInterval=10",
                query("select group_concat(keys||'='||value) from (select * from setting"
                + " where keys in ('minInterval', 'autoPause', 'guijiLineType') order by keys)"));
        assertEquals("10秒", ((TextView) settings.findViewById(R.id.myinterval)).getText().toString());
        // the service asked the device again, every 10 s, and no longer pauses
        List<LocationRequest> requests = shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER);
        // The newest GPS request asks for one location every 10000 ms.
        assertEquals(10000, requests.get(requests.size() - 1).getIntervalMillis());
        fix(25.000027, 98.7000, 1500);
        // With auto-pause off, a location about 3 m from the first is now stored.
        assertEquals("2", query("select count(*) from trackTemp"));

        // the saved track is drawn in the texture style, 48 wide (the coloured styles are 20)
        fix(25.0004, 98.7000, 1504);
        // A fourth location far enough away, then the track is saved under this name.
        stopAndSave("纹理样线");
        // The first polyline of the saved track is drawn 48 wide.
        assertEquals(48f, trackLine(openLocalTrack(0)).getOptions().getWidth(), 0f);
    }

    @Test
    public void editedTrackShowsItsNewNameOnTheScreenAndInTheList() throws Exception {
        main = startMain();
        recordTrack("旧名", false);
        RecordShowActivity show = openLocalTrack(0);
        trackLine(show);
        show.findViewById(R.id.title_lly_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.PopeditLine).performClick();
        // The edit screen is started for a result, which Robolectric does not deliver by itself;
        // it is handed back below.
        ShadowActivity.IntentForResult toEdit = shadowOf(show).getNextStartedActivityForResult();
        EditPathLineActivity edit = open(EditPathLineActivity.class, toEdit.intent);
        assertEquals("旧名", ((EditText) edit.findViewById(R.id.guijiName)).getText().toString());
        ((EditText) edit.findViewById(R.id.guijiName)).setText("新名");
        ((EditText) edit.findViewById(R.id.editDes)).setText("改过");
        // Saving the edit goes through the menu item and a confirming dialog.
        shadowOf(edit).clickMenuItem(R.id.action_pub);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(edit::isFinishing);
        // Gives the track screen the edit's result code and intent, as the platform would on
        // return.
        shadowOf(show).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // Both the new name and the description reach the track table.
        assertEquals("新名|改过", query("select guijiName||'|'||describe from track"));
        assertEquals("新名", ((TextView) show.findViewById(R.id.tit)).getText().toString());
        // The GuijiActivity opened by openLocalTrack, still alive under the track screen.
        RecyclerView list = tabList(tracks, GuijiLocalFragment.class);
        // The list refreshes asynchronously, so the new name is awaited; contentEquals compares
        // the CharSequence text.
        waitUntil(() -> "新名".contentEquals(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tit)).getText()));
    }

    @Test
    public void replayMovesTheMarkerToTheEnd() throws Exception {
        main = startMain();
        recordTrack("回放", false);
        RecordShowActivity show = openLocalTrack(0);
        Polyline line = trackLine(show);
        AMap map = ((MapView) show.findViewById(R.id.map)).getMap();
        LatLng end = line.getPoints().get(line.getPoints().size() - 1);
        // Before the replay exactly one marker sits on the last point.
        assertEquals(1, markersAt(map, end));
        show.findViewById(R.id.displaybtn).performClick();
        // Waits until the replay button is clickable again, taken here as the end of the replay.
        waitUntil(() -> show.findViewById(R.id.displaybtn).isClickable());
        // the moving marker has joined the end marker
        assertEquals(2, markersAt(map, end));
    }

    @Test
    public void photoPointOfATrackOpensItsPictures() throws Exception {
        main = startMain();
        recordTrack("带照片", true);
        RecordShowActivity show = openLocalTrack(0);
        trackLine(show);
        AMap map = ((MapView) show.findViewById(R.id.map)).getMap();
        // Photo markers carry the title "picMaker".
        Marker photo = marker(map, "picMaker");
        // performMarkerClick returns true when the screen handled the click.
        assertTrue(map.performMarkerClick(photo));
        PathLinePicDetailActivity detail = open(PathLinePicDetailActivity.class, shadowOf(show).getNextStartedActivity());
        List<ImageItem> shown = ((ImagePickerAdapter) ((RecyclerView) detail.findViewById(R.id.addPicRecy)).getAdapter()).getImages();
        assertEquals(1, shown.size());
        // The detail screen shows the one picture whose path the normalpic table holds.
        assertEquals(query("select picpath from normalpic"), shown.get(0).path);
    }

    @Test
    public void uploadedTrackIsListedShownAndDeletedInTheCloud() throws Exception {
        // The upload needs a logged-in user with a server session.
        registerAndLogIn("13900000611", "secret1");
        main = startMain();
        recordTrack("云端样线", true);
        RecordShowActivity local = openLocalTrack(0);
        Polyline localLine = trackLine(local);
        LatLng localPhoto = marker(((MapView) local.findViewById(R.id.map)).getMap(), "picMaker").getPosition();
        // the upload the local screen offers: the text, then the pictures
        local.checkUpToCloud();
        // The single track and single picture row are joined, so this holds only once both are
        // marked synced.
        waitUntil(() -> "1|1".equals(query("select t.isSync||'|'||p.isSync from track t, normalpic p")));
        // The server holds exactly one track, under the saved name.
        assertEquals(1, Tracks.stored().size());
        assertEquals("云端样线", Tracks.stored().get(0).get("guijiName"));

        ((ViewPager) tracks.findViewById(R.id.guijiViewPager)).setCurrentItem(1);
        // The cloud tab's fragment and list exist only after the pager moved to it.
        RecyclerView list = tabList(tracks, GuijiCloudFragment.class);
        // Waits for one or two rows; fewer means the list has not loaded yet.
        waitUntil(() -> list.getAdapter().getItemCount() > 0 && list.getAdapter().getItemCount() < 3);
        list.measure(0, 0);
        // Without a measure and layout, the RecyclerView has no view holders and
        // findViewHolderForAdapterPosition returns null.
        list.layout(0, 0, 1080, 1920);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("云端样线", ((TextView) row.findViewById(R.id.tit)).getText().toString());
        row.performClick();
        // Tapping the cloud row opens the same track screen class, fed from the server.
        RecordShowActivity cloud = open(RecordShowActivity.class, shadowOf(tracks).getNextStartedActivity());
        // the same line and photo point as the local screen draws (whose GPX reader keeps floats), from the
        // uploaded WGS-84 points
        Polyline cloudLine = trackLine(cloud);
        assertEquals(4, cloudLine.getPoints().size());
        // The 1e-5 tolerance absorbs the float precision of the local screen's GPX points.
        assertEquals(localLine.getPoints().get(3).latitude, cloudLine.getPoints().get(3).latitude, 1e-5);
        assertEquals(localLine.getPoints().get(3).longitude, cloudLine.getPoints().get(3).longitude, 1e-5);
        // Both screens compute the same distance text.
        assertEquals(((TextView) local.findViewById(R.id.tvDistance)).getText().toString(),
                ((TextView) cloud.findViewById(R.id.tvDistance)).getText().toString());
        AMap map = ((MapView) cloud.findViewById(R.id.map)).getMap();
        Marker cloudPhoto = marker(map, "picMaker");
        assertEquals(localPhoto.latitude, cloudPhoto.getPosition().latitude, 1e-5);
        assertEquals(localPhoto.longitude, cloudPhoto.getPosition().longitude, 1e-5);
        assertTrue(map.performMarkerClick(cloudPhoto));
        PathLinePicPreviewActivity preview = open(PathLinePicPreviewActivity.class, shadowOf(cloud).getNextStartedActivity());
        // The preview gets the pictures as a serializable list extra; the cast is unchecked.
        List<ImageItem> pictures = (List<ImageItem>) preview.getIntent().getSerializableExtra("mBoundObjectImageList");
        assertEquals(1, pictures.size());
        // The cloud screen shows the picture by its server URL, not by a local path.
        assertTrue(pictures.get(0).path.startsWith("http://cloudfile.media.example/"));

        // A long click followed by the positive button deletes the track on the server.
        row.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Done once the server holds no tracks.
        waitUntil(() -> Tracks.stored().isEmpty());
    }

    // ---- the run ----

    /** Records four fixes 22 m apart through the map tab and saves the track under this name. */
    private File recordTrack(String name, boolean withPhoto) throws Exception {
        startRecording();
        for (int i = 0; i < 4; i++) {
            // Latitudes 25.0000, 25.0002, 25.0004 and 25.0006 with elevations 1500 to 1506; 0.0002
            // degrees of latitude is about 22 m.
            fix(25.0000 + 0.0002 * i, 98.7000, 1500 + 2 * i);
            // The photo is taken after the third location.
            if (withPhoto && i == 2) {
                takePhoto();
            }
        }
        return stopAndSave(name);
    }

    private void startRecording() throws Exception {
        map = openMapTab(main);
        // The open button asks for confirmation before recording starts.
        map.getView().findViewById(R.id.openBtn2).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Robolectric only records started services; the next recorded intent is expected to be
        // LocationService's, then StepService's, the order the app starts them in.
        location = Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        steps = Robolectric.buildService(StepService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Runs what the services posted while starting, before the first location arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File stopAndSave(String name) throws Exception {
        // Stop asks for confirmation; the services are destroyed afterwards as the platform would
        // after stopping them.
        map.getView().findViewById(R.id.stop).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        location.destroy();
        steps.destroy();
        // The map tab starts the save screen for a result, which is built here and later returned
        // by hand.
        ShadowActivity.IntentForResult toSave = shadowOf(main).getNextStartedActivityForResult();
        SaveRecordActivity save = Robolectric.buildActivity(SaveRecordActivity.class, toSave.intent).setup().get();
        ((EditText) save.findViewById(R.id.guijiName)).setText(name);
        // Publishing asks for confirmation before the track is written.
        shadowOf(save).clickMenuItem(R.id.action_pub);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(save::isFinishing);
        // Hands the save screen's result back to the main screen, as the platform would on return.
        shadowOf(main).receiveResult(toSave.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
        // The saved GPX is expected under the tracks path, named after the track.
        return new File(config.defaultTracksPath, name + ".gpx");
    }

    private void takePhoto() throws Exception {
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A 40 by 30 black JPEG in the app's pictures folder, for the picker to return.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "flower.jpg"));
        map.getView().findViewById(R.id.takePhotos).performClick();
        // answerPicker answers the picker the button opened, which leads the main screen to start
        // AddPicToLineActivity.
        answerPicker(main);
        AddPicToLineActivity add = Robolectric.buildActivity(AddPicToLineActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(add).clickMenuItem(R.id.action_pub);
        // Done once the picture's row is stored.
        waitUntil(() -> "1".equals(query("select count(*) from normalpic")));
    }

    private void fix(double lat, double lon, double ele) {
        // Moves the main looper's clock 4 s before each location, so time-based work in the app
        // sees time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(ele);
        l.setAccuracy(5f);
        l.setSpeed(1.5f);
        // The counter is incremented first: the first location is stamped T0 + 5000, the second T0
        // + 10000.
        l.setTime(T0 + 5000L * ++fixes);
        // Stamped with the current elapsed realtime, so the location is not treated as old.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // Runs the listeners the simulated location posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 我的 → 轨迹 → GuijiActivity → its local tab → the row at this position: the track screen it starts. */
    private RecordShowActivity openLocalTrack(int position) throws Exception {
        tracks = open(GuijiActivity.class, tap(main, myTabRow(main, R.id.GuijiBtn)));
        RecyclerView list = tabList(tracks, GuijiLocalFragment.class);
        // The list loads asynchronously; waits until the wanted row exists.
        waitUntil(() -> list.getAdapter().getItemCount() > position);
        list.measure(0, 0);
        // Lays the list out so its rows have view holders to click.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return open(RecordShowActivity.class, shadowOf(tracks).getNextStartedActivity());
    }

    /**
     * The pager creates its fragments and their views later, so the fragment, its view and its
     * list are awaited.
     */
    private RecyclerView tabList(GuijiActivity tracks, Class<? extends Fragment> tab) throws Exception {
        waitUntil(() -> fragment(tracks, tab) != null && fragment(tracks, tab).getView() != null
                && fragment(tracks, tab).getView().findViewById(R.id.recy) != null);
        return fragment(tracks, tab).getView().findViewById(R.id.recy);
    }

    /**
     * Returns the first fragment of the given class, or null while the pager has not created it.
     */
    private static Fragment fragment(GuijiActivity tracks, Class<? extends Fragment> tab) {
        for (Fragment f : tracks.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static Polyline trackLine(RecordShowActivity show) throws Exception {
        AMap map = ((MapView) show.findViewById(R.id.map)).getMap();
        // The track line is drawn asynchronously; the first polyline is the track.
        waitUntil(() -> !map.getPolylines().isEmpty());
        return map.getPolylines().get(0);
    }

    /** Picks the row of the single-choice dialog just shown. */
    private static void choose(int position) {
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        items.measure(0, 0);
        // The dialog's list needs a layout before its row at this position has a view holder.
        items.layout(0, 0, 600, 800);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static int markersAt(AMap map, LatLng position) {
        int n = 0;
        for (Marker m : map.getMarkers()) {
            // Positions are compared by their string forms, so only exactly equal coordinates
            // count.
            if (m.getPosition().toString().equals(position.toString())) {
                n++;
            }
        }
        return n;
    }

    /** The map's marker with this title, once the screen has drawn it (photo markers wait for their thumbnail). */
    private static Marker marker(AMap map, String title) throws Exception {
        // A one-element array lets the lambda hand back the marker; if several share the title,
        // the last one found is kept.
        Marker[] found = new Marker[1];
        waitUntil(() -> {
            for (Marker m : map.getMarkers()) {
                if (title.equals(m.getTitle())) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
