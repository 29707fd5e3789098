/*
 * Robolectric tests that drive the map tab of MainActivity through a whole track recording,
 * checking the trackTemp, track and normalpic tables, the GPX file and the map's polylines and
 * markers at each step. The tests feed simulated GPS fixes, pause and resume, take a photo, count
 * steps, stop, and then save or discard the track. Most tests begin with openMapAndStartRecording,
 * which confirms the start dialog and then calls startServices; startServices builds
 * LocationService and StepService from the intents the app queued, because Robolectric does not
 * run started services by itself. The fix helper moves the main looper clock forward before each
 * simulated location and idles the looper afterwards, so the service's listener and broadcasts
 * have run before any assertion. The @Before step clears the three tables and the static state,
 * and the @After step tears down the main screen if one was opened.
 */
package com.dranono.android.kunappcollect.ui.fragment.third.child;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.dranono.android.kunappcollect.AddPicToLineActivity;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.SaveRecordActivity;
import com.dranono.android.kunappcollect.appService.LocationService;
import com.dranono.android.kunappcollect.appService.WifiAutoCloseDelegate;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.stepservice.StepService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.openMapTab;
import static com.dranono.android.kunappcollect.MainScreenSteps.waitForTemplates;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.query;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Recording a track and taking photos into the running track, from the map tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class TrackRecordTest {
    /**
     * Base wall-clock time for fixes: fix n is stamped T0 + 5000·(n+1), so fix 0 is T0+5 s and fix
     * 4 is T0+25 s.
     */
    private static final long T0 = 1700000000000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The LocationManager the shadow simulates fixes on, which is the one the app's services see.
     */
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Kept so that closeMain and stopServices can drive the lifecycles later; these stay null in
     * tests that never open the main screen.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    private MapFragment map;
    private ServiceController<LocationService> location;
    private ServiceController<StepService> steps;

    /** The app's singletons outlive a test: the GPS manager holds the previous run's LocationManager. */
    @Before
    public void newDevice() throws Exception {
        forgetGpsManager();
        // A static flag, so it carries over between tests in the same JVM unless it is reset here.
        MapFragment.isActive = false;
        // the database lies under config.ROOT_PATH, fixed for the whole run
        SQLiteDatabase db = new BiotracksCommonDbInit.DatabaseHelper(app).getWritableDatabase();
        // Every count and query in the tests assumes these three tables start empty.
        db.delete("track", null, null);
        db.delete("trackTemp", null, null);
        db.delete("normalpic", null, null);
        db.close();
    }

    /** Closing the screen unregisters its fragments from EventBus. */
    @After
    public void closeMain() {
        // Null in fixesTooCloseOrTooCoarseAreNotAdded, which starts only the location service.
        if (mainController != null) {
            mainController.pause().stop().destroy();
        }
    }

    @Test
    public void trackIsRecordedPausedResumedAndSavedAsGpx() throws Exception {
        openMapAndStartRecording();
        // The fixes are 0.0002° of latitude apart, about 22 m, with 5 m accuracy, and each one is
        // stored as one trackTemp row.
        fix(25.0000, 98.7000, 1500, 0);
        fix(25.0002, 98.7000, 1502, 1);
        fix(25.0004, 98.7000, 1504, 2);
        assertEquals(3, trackTempCount());
        // the line is drawn from the fixes the service broadcasts, from the second one on
        assertEquals(2, polyline().getPoints().size());

        // pause: the close broadcast stops both services, a fix while paused goes nowhere
        map.getView().findViewById(R.id.pause).performClick();
        // Lets the close broadcast reach the services so that they stop themselves.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(location.get()).isStoppedBySelf());
        assertTrue(shadowOf(steps.get()).isStoppedBySelf());
        // Stopping itself does not release the lock; it is held until the service is destroyed by
        // stopServices, as the next assertion checks.
        assertTrue(wifiLock().isHeld());
        stopServices();
        assertFalse(wifiLock().isHeld());
        // No service is listening now, so this fix adds no row.
        fix(25.0006, 98.7000, 1506, 3);
        assertEquals(3, trackTempCount());

        // resume restarts them on the open track row, from where the device is now
        map.getView().findViewById(R.id.pause).performClick();
        // Asserts that resuming queued the location service and then the step service again, and
        // runs them.
        startServices();
        fix(25.0008, 98.7000, 1508, 4);
        // The count is 5 rather than 4 because the restarted service also stores the device's
        // current location, the 25.0006 fix sent while paused, which is why 25.0006 appears in the
        // GPX below.
        assertEquals(5, trackTempCount());
        // The start point is still 25.0, so resuming reused the open row (isOver=0) instead of
        // creating a new track.
        assertEquals(String.valueOf(25.0), query("select stratpoint from track where isOver=0").split(",")[0]);

        map.getView().findViewById(R.id.stop).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The first service stopped after confirming is the location service.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        stopServices();
        // The map started SaveRecordActivity for a result; the test builds it from that exact
        // intent.
        ShadowActivity.IntentForResult toSave = shadowOf(main).getNextStartedActivityForResult();
        SaveRecordActivity save = Robolectric.buildActivity(SaveRecordActivity.class, toSave.intent).setup().get();
        ((EditText) save.findViewById(R.id.guijiName)).setText("怒江样线");
        ((EditText) save.findViewById(R.id.editDes)).setText("雨季第一次");
        shadowOf(save).clickMenuItem(R.id.action_pub);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Saving finishes the screen asynchronously, so the test waits before reading its result.
        waitUntil(save::isFinishing);
        // Hands the save screen's result back to the main screen, as the system would.
        shadowOf(main).receiveResult(toSave.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());

        // The file name is the track name that was typed in, placed under
        // config.defaultTracksPath.
        File gpx = new File(config.defaultTracksPath, "怒江样线.gpx");
        String content = new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8);
        // The longitude is fixed at 98.7 and the speed at 1.5, both set by fix; elevation and time
        // are captured for the checks below.
        Matcher points = Pattern.compile("<trkpt lat=\"([0-9.]+)\" lon=\"98.7\"><ele>([0-9.]+)</ele><time>([^<]+)</time><speed>1.5</speed></trkpt>")
                .matcher(content);
        // Points come in recording order, with elevation 1500 + 2·i, so i=3 gives 1506.0, and each
        // time must end in Z.
        String[] lats = {"25.0", "25.0002", "25.0004", "25.0006", "25.0008"};
        for (int i = 0; i < lats.length; i++) {
            assertTrue(content, points.find());
            assertEquals(lats[i], points.group(1));
            assertEquals(String.valueOf(1500.0 + 2 * i), points.group(2));
            assertTrue(points.group(3).endsWith("Z"));
        }
        // There are exactly five points: no sixth trkpt.
        assertFalse(points.find());

        assertEquals("怒江样线|雨季第一次|1|" + gpx.getPath(), query("select guijiName||'|'||describe||'|'||isOver||'|'||pathFile from track"));
        // Four gaps of 0.0002° latitude at about 111 km per degree are about 22.2 m each, which
        // gives about 89 m, hence the 85–95 window.
        float distance = Float.parseFloat(query("select distance from track"));
        assertTrue(String.valueOf(distance), distance > 85 && distance < 95);
        assertTrue(Float.parseFloat(query("select duration from track")) >= 0);
        // Saving empties trackTemp and removes the line from the map.
        assertEquals(0, trackTempCount());
        assertTrue(((AMap) amap()).getPolylines().isEmpty());
    }

    @Test
    public void photoTakenDuringRecordingIsAMarkerAndAPictureOfTheTrack() throws Exception {
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "flower.jpg");
        // A plain 40×30 JPEG in the app's external Pictures directory, for the picker to find.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        openMapAndStartRecording();
        fix(25.0000, 98.7000, 1500, 0);
        fix(25.0002, 98.7000, 1502, 1);
        fix(25.0004, 98.7000, 1504, 2);

        map.getView().findViewById(R.id.takePhotos).performClick();
        answerPicker(main);
        AddPicToLineActivity add = Robolectric.buildActivity(AddPicToLineActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(add).clickMenuItem(R.id.action_pub);
        // The marker is added asynchronously after publishing, so the test waits until exactly one
        // exists.
        waitUntil(() -> markersTitled("picMaker") == 1);

        // The loop keeps the last match; the wait above ensures there is only one.
        Marker marker = null;
        for (Marker m : amap().getMarkers()) {
            if ("picMaker".equals(m.getTitle())) {
                marker = m;
            }
        }
        // The line holds two points after three fixes, so index 1 is the latest fix, and the photo
        // marker is placed there.
        assertEquals(polyline().getPoints().get(1).toString(), marker.getPosition().toString());
        String trackId = query("select id from track where isOver=0");
        // The picture row links the photo's path to the id of the open track.
        assertEquals(photo.getPath() + "|" + trackId, query("select picpath||'|'||track_id from normalpic"));

        // the photo stays with the track once it is saved
        map.getView().findViewById(R.id.stop).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult toSave = shadowOf(main).getNextStartedActivityForResult();
        // Skips the save screen and injects a successful result with the name, description and
        // isopen extras directly.
        shadowOf(main).receiveResult(toSave.intent, SaveRecordActivity.REQUEST_SAVERECORDOK,
                new Intent().putExtra("guijiName", "带照片").putExtra("desc", "").putExtra("isopen", 1));
        // After saving, the picture row still points at the same track id, and the track's
        // picspath begins with the photo path.
        assertEquals(photo.getPath() + "|" + trackId, query("select picpath||'|'||track_id from normalpic"));
        assertTrue(query("select picspath from track").startsWith(photo.getPath()));
    }

    /** A step counter reports the device's total: the steps broadcast are those since recording started. */
    @Test
    public void theStepCounterCountsFromTheStartOfRecording() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Without a step counter registered on the shadow SensorManager, StepService would have no
        // sensor to listen to.
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
        openMapAndStartRecording();
        // StepService registers its listener after start-up, so the test waits for that before
        // sending events.
        waitUntil(() -> !shadowOf(sensors).getListeners().isEmpty());
        // The sensor reports the device's running total: 5004 − 5000, the first reading, gives the
        // 4 steps expected below.
        for (float total : new float[]{5000, 5003, 5004}) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(counter, new float[]{total})
                    .setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
        }
        // Keeps only the latest step broadcast, which carries the final count.
        Intent last = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (StepService.RECEIVER_STEPACTION.equals(sent.getAction())) last = sent;
        }
        assertEquals(4, last.getIntExtra("step", -1));
    }

    @Test
    public void fixesTooCloseOrTooCoarseAreNotAdded() throws Exception {
        grantLocation();
        // Sent before the service exists: the service still stores it as the first point, 25.0, as
        // the query below shows.
        fix(25.0000, 98.7000, 1500, 0);
        // Started directly with no intent, without the main screen.
        location = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        advance();
        fix(25.000005, 98.7000, 1500, 1);       // half a metre: standing still
        fix(25.0002, 98.7000, 1502, 2, 40f);    // 22 m on, but only 40 m accurate
        // substr up to the first comma takes the latitude part of each trackPoint, so only 25.0
        // has been kept at this point.
        assertEquals("25.0", query("select group_concat(substr(trackPoint, 1, instr(trackPoint, ',') - 1)) from trackTemp"));
        fix(25.0004, 98.7000, 1504, 3);
        // 25.0004 is about 44 m from 25.0 with 5 m accuracy, so it is added.
        assertEquals("25.0,25.0004", query("select group_concat(substr(trackPoint, 1, instr(trackPoint, ',') - 1)) from trackTemp"));
    }

    @Test
    public void trackLeftOnTheSaveScreenIsDiscarded() throws Exception {
        openMapAndStartRecording();
        fix(25.0000, 98.7000, 1500, 0);
        fix(25.0002, 98.7000, 1502, 1);
        map.getView().findViewById(R.id.stop).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowActivity.IntentForResult toSave = shadowOf(main).getNextStartedActivityForResult();
        SaveRecordActivity save = Robolectric.buildActivity(SaveRecordActivity.class, toSave.intent).setup().get();
        // The back key on the save screen asks for confirmation; confirming discards the track.
        save.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(save::isFinishing);
        shadowOf(main).receiveResult(toSave.intent, shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());

        // Nothing is stored: no track row, and trackTemp is emptied.
        assertEquals("0", query("select count(*) from track"));
        assertEquals(0, trackTempCount());
    }

    @Test
    public void stopBeforeAnyFixSavesNothing() throws Exception {
        openMapAndStartRecording();
        map.getView().findViewById(R.id.stop).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Drains every activity started for a result and checks that none of them is the save
        // screen.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertFalse(SaveRecordActivity.class.getName().equals(next.intent.getComponent().getClassName()));
        }
        assertEquals("0", query("select count(*) from track"));
        // The start button is visible again, ready for a new recording.
        assertTrue(map.getView().findViewById(R.id.openBtn2).isShown());
    }

    @Test
    public void tappingTheStartMarkerOpensNothing() throws Exception {
        openMapAndStartRecording();
        fix(25.0000, 98.7000, 1500, 0);
        fix(25.0002, 98.7000, 1502, 1);
        // The start marker is the one with no title; the loop keeps the last such marker.
        Marker start = null;
        for (Marker m : amap().getMarkers()) {
            if (m.getTitle() == null) {
                start = m;
            }
        }
        assertNotNull(start);
        // Clears earlier launches so that the next check sees only what the tap starts.
        shadowOf(main).clearNextStartedActivities();
        // the start marker has no title: the tap is consumed and opens nothing
        assertTrue(amap().performMarkerClick(start));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    // ---- the run ----

    private void openMapAndStartRecording() throws Exception {
        // Order matters: the server and permission must be ready before the main screen is set up,
        // and the services are only queued once the start dialog is confirmed.
        freshServer();
        grantLocation();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        waitForTemplates(main);
        map = openMapTab(main);
        map.getView().findViewById(R.id.openBtn2).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        startServices();
    }

    /** The services the map started, run as the system runs them. */
    private void startServices() {
        // The map queues the location service first and the step service second; the assertions
        // fail on any other order.
        Intent first = shadowOf(app).getNextStartedService();
        Intent second = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), first.getComponent().getClassName());
        assertEquals(StepService.class.getName(), second.getComponent().getClassName());
        location = Robolectric.buildService(LocationService.class, first).create().startCommand(0, 1);
        steps = Robolectric.buildService(StepService.class, second).create().startCommand(0, 1);
        // Runs the work the services posted to the main looper during start-up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void stopServices() {
        // Destroying the services runs their onDestroy, which is what releases the Wi-Fi lock in
        // the pause step.
        location.destroy();
        steps.destroy();
    }

    /** The Wi-Fi lock a recording holds, kept by the location service's Wi-Fi delegate. */
    private static WifiManager.WifiLock wifiLock() throws Exception {
        // The field is private and static, so reflection reads it with a null receiver.
        Field lock = WifiAutoCloseDelegate.class.getDeclaredField("sWifiLock");
        lock.setAccessible(true);
        return (WifiManager.WifiLock) lock.get(null);
    }

    /** A GPS fix as the device reports it, a few seconds after the previous one. */
    private void fix(double lat, double lon, double ele, int n) {
        fix(lat, lon, ele, n, 5f);
    }

    /**
     * Each fix moves the looper clock forward 4 s, so elapsed realtime grows between fixes while
     * the wall time follows T0 + 5 s·(n+1).
     */
    private void fix(double lat, double lon, double ele, int n, float accuracy) {
        advance();
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(ele);
        l.setAccuracy(accuracy);
        l.setSpeed(1.5f);
        l.setTime(T0 + 5000L * (n + 1));
        // Elapsed realtime comes from the shadow clock that advance moves forward.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        // Runs the location callbacks and any broadcasts they send before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private AMap amap() {
        return ((MapView) map.getView().findViewById(R.id.amap)).getMap();
    }

    private com.amap.api.maps.model.Polyline polyline() {
        // Fails unless there is exactly one line on the map.
        assertEquals(1, amap().getPolylines().size());
        return amap().getPolylines().get(0);
    }

    private int markersTitled(String title) {
        int n = 0;
        for (Marker m : amap().getMarkers()) {
            if (title.equals(m.getTitle())) {
                n++;
            }
        }
        return n;
    }

    private int trackTempCount() {
        // query returns text, so the count is parsed.
        return Integer.parseInt(query("select count(*) from trackTemp"));
    }
}
