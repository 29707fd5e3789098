/*
 * Robolectric tests that drive the mark-point screen the way a user reaches it, through the main
 * screen's map tab, the mark-point list and its [+] button. Each test feeds GPS fixes, types
 * fields, picks a type and a photo, saves, and then checks the rows in the markPoint and normalpic
 * tables with SQL through query. The test instance subscribes to EventBus between emptyTables and
 * close, so the edit and delete events the screen posts end up in events. The private helpers at
 * the end (openNewMarkPoint, fixUntilShown, addPhoto, save, choose) hold the UI steps that the
 * tests share.
 */
package com.dranono.android.kunappcollect;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.event.DelMarkPointEvent;
import com.dranono.android.kunappcollect.event.EditMarkPointEvent;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.ui.fragment.third.child.MapFragment;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.open;
import static com.dranono.android.kunappcollect.MainScreenSteps.openMapTab;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.query;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mark points (地标), from the map tab's mark-point button: the list, then [+] MarkPointActivity. */
@RunWith(RobolectricTestRunner.class)
public class MarkPointActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of this manager is what fixUntilShown hands simulated GPS fixes to.
     */
    private final LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Events in the order they were posted; the edit test reads index 0 as the edit and the last
     * entry as the delete.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void emptyTables() throws Exception {
        forgetGpsManager();
        // A static field, so its value outlives a single test instance unless it is reset here.
        MapFragment.isActive = false;
        SQLiteDatabase db = new BiotracksCommonDbInit.DatabaseHelper(app).getWritableDatabase();
        // Tests read "select id from markPoint" as a single value, so each test must start with no
        // old rows.
        db.delete("markPoint", null, null);
        db.delete("normalpic", null, null);
        db.close();
        freshServer();
        grantLocation();
        // Registered last, once the tables and server are ready, so onEdit and onDelete collect
        // only this test's events.
        EventBus.getDefault().register(this);
    }

    @After
    public void close() {
        // EventBus.getDefault() is a shared instance, so a registration left behind would keep
        // collecting events after this test ends.
        EventBus.getDefault().unregister(this);
        MainScreenSteps.closeMain();
    }

    @Subscribe
    public void onEdit(EditMarkPointEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onDelete(DelMarkPointEvent event) {
        events.add(event);
    }

    @Test
    public void markPointIsSavedWithTypePhotoAndTheDevicesPosition() throws Exception {
        File photo = picture("camp.jpg");
        MarkPointActivity mark = openNewMarkPoint();
        fixUntilShown(mark, 25.0731, 98.6812, 1687.456);
        ((EditText) mark.findViewById(R.id.Name)).setText("二号营地");
        ((EditText) mark.findViewById(R.id.editDes)).setText("溪边平地");
        mark.findViewById(R.id.typeBtn).performClick();
        choose(3);
        assertEquals("营地", ((TextView) mark.findViewById(R.id.typeText)).getText().toString());
        addPhoto(mark);
        save(mark);

        // The expected row shows the altitude 1687.456 stored as 1687.46, the type as list
        // position 3 (shown as 营地), and isAddToMap as 1.
        assertEquals("二号营地|溪边平地|3|25.0731,98.6812|1687.46|1",
                query("select title||'|'||describe||'|'||type||'|'||location||'|'||height||'|'||isAddToMap from markPoint"));
        // The photo row carries the photo's path and the id of the new markPoint row, which is how
        // the two tables are linked.
        assertEquals(photo.getPath() + "|" + query("select id from markPoint"), query("select picpath||'|'||mark_id from normalpic"));
        assertTrue(query("select picPath from markPoint").contains(photo.getPath()));
    }

    @Test
    public void positionCanBeTypedOrPickedOnTheMap() throws Exception {
        MarkPointActivity mark = openNewMarkPoint();
        // locating is given up, then the position is typed (WGS-84)
        mark.findViewById(R.id.loadingWrap).performClick();
        mark.findViewById(R.id.editLoc).performClick();
        AlertDialog typed = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) typed.findViewById(R.id.etLat)).setText("95");
        ((EditText) typed.findViewById(R.id.etLng)).setText("98.5");
        typed.findViewById(R.id.tvSure).performClick();
        // A latitude of 95 is outside -90 to 90, so the toast appears and the dialog must stay
        // open for a new value.
        assertEquals("纬度范围-90~90，经度范围-180~180", ShadowToast.getTextOfLatestToast());
        assertTrue(typed.isShowing());
        ((EditText) typed.findViewById(R.id.etLat)).setText("25.5");
        typed.findViewById(R.id.tvSure).performClick();
        assertEquals(GPSUtil.lat_Letter(25.5) + "\n" + GPSUtil.Lon_Letter(98.5),
                ((TextView) mark.findViewById(R.id.locationcoordinate)).getText().toString());

        // then picked on the map, which works in GCJ-02 and starts from the typed point
        mark.findViewById(R.id.locBtn).performClick();
        ShadowActivity.IntentForResult toPick = shadowOf(mark).getNextStartedActivityForResult();
        CheckLocationActivity pick = open(CheckLocationActivity.class, toPick.intent);
        // The map click takes GCJ-02 coordinates, so the wanted WGS-84 point 25.6,98.4 is
        // converted first; the saved location must come back as 25.6,98.4 within 1e-5.
        double[] gcj = GPSUtil.gps84_To_Gcj02(25.6, 98.4);
        ((MapView) pick.findViewById(R.id.check_map)).getMap().performMapClick(new LatLng(gcj[0], gcj[1]));
        ((CustomToolbarView) pick.findViewById(R.id.Ctoolbar)).getRightView1().performClick();
        // Robolectric does not pass one built activity's result back to another, so the picker's
        // result code and intent are handed to the mark screen here.
        shadowOf(mark).receiveResult(toPick.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());

        ((EditText) mark.findViewById(R.id.Name)).setText("垭口");
        save(mark);
        String[] location = query("select location from markPoint").split(",");
        assertEquals(25.6, Double.parseDouble(location[0]), 1e-5);
        assertEquals(98.4, Double.parseDouble(location[1]), 1e-5);
    }

    @Test
    public void markPointWithoutNameOrPositionIsNotSaved() throws Exception {
        MarkPointActivity mark = openNewMarkPoint();
        fixUntilShown(mark, 25.0, 98.7, 1500);
        ((CustomToolbarView) mark.findViewById(R.id.Ctoolbar)).getRightView2().performClick();
        assertEquals("请先添加一个地名吧", ShadowToast.getTextOfLatestToast());
        ((EditText) mark.findViewById(R.id.Name)).setText("无位置");
        mark.findViewById(R.id.backLoc).performClick();
        ((CustomToolbarView) mark.findViewById(R.id.Ctoolbar)).getRightView2().performClick();
        assertEquals("位置信息不能为空", ShadowToast.getTextOfLatestToast());
        // Neither refused save wrote a row.
        assertEquals("0", query("select count(*) from markPoint"));
    }

    @Test
    public void heightThatIsNoNumberIsRefused() throws Exception {
        MarkPointActivity mark = openNewMarkPoint();
        fixUntilShown(mark, 25.0, 98.7, 1500);
        TextView height = mark.findViewById(R.id.height);
        String shown = height.getText().toString();
        mark.findViewById(R.id.editHeight).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(".");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("请输入有效的海拔", ShadowToast.getTextOfLatestToast());
        // The refused "." must leave the height text exactly as the GPS fix set it.
        assertEquals(shown, height.getText().toString());
    }

    @Test
    public void savedMarkPointIsEditedThenDeleted() throws Exception {
        // The picture must exist on disk before the screen opens.
        picture("well.jpg");
        MarkPointActivity mark = openNewMarkPoint();
        fixUntilShown(mark, 25.1, 98.6, 1600);
        ((EditText) mark.findViewById(R.id.Name)).setText("水井");
        addPhoto(mark);
        save(mark);
        int id = Integer.parseInt(query("select id from markPoint"));

        // the screen opened on the saved row, at list position 2
        Intent edit = new Intent(app, MarkPointActivity.class).putExtra("record_id", id).putExtra("clickpos", 2);
        MarkPointActivity again = Robolectric.buildActivity(MarkPointActivity.class, edit).setup().get();
        assertEquals("水井", ((EditText) again.findViewById(R.id.Name)).getText().toString());
        // The grid holds the one saved photo plus the trailing [+] cell that addPhoto taps, hence
        // the minus one.
        assertEquals(1, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount() - 1);
        again.findViewById(R.id.typeBtn).performClick();
        choose(4);
        ((EditText) again.findViewById(R.id.Name)).setText("老水井");
        save(again);
        assertEquals("老水井|4|25.1,98.6", query("select title||'|'||type||'|'||location from markPoint"));
        // Index 0 must be this edit, so the first save of a new point may post neither event type.
        EditMarkPointEvent edited = (EditMarkPointEvent) events.get(0);
        assertEquals(2, edited.getClickpos());
        assertEquals(id, edited.getDbId());

        // The same intent opens the saved row again; on this screen right view 1 is the delete
        // button.
        MarkPointActivity third = Robolectric.buildActivity(MarkPointActivity.class, edit).setup().get();
        ((CustomToolbarView) third.findViewById(R.id.Ctoolbar)).getRightView1().performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("0", query("select count(*) from markPoint"));
        // Deleting the mark point keeps its photo row, with mark_id set to 0.
        assertEquals("0", query("select mark_id from normalpic"));
        // The last event, not the first, is taken, because the edit event is still in the list.
        DelMarkPointEvent deleted = (DelMarkPointEvent) events.get(events.size() - 1);
        assertEquals(2, deleted.getClickpos());
        assertEquals(id, deleted.getDbId());
    }

    // ---- the run ----

    /** Main screen → 地图 tab → 地标 button → MarkPointListActivity → [+]: the new mark point screen. */
    private MarkPointActivity openNewMarkPoint() throws Exception {
        MainActivity main = startMain();
        MapFragment map = openMapTab(main);
        MarkPointListActivity list = open(MarkPointListActivity.class, tap(main, map.getView().findViewById(R.id.markPointObersavation)));
        return open(MarkPointActivity.class, tap(list, ((CustomToolbarView) list.findViewById(R.id.Ctoolbar)).getRightView1()));
    }

    /** GPS fixes from the device until the screen shows a position (it takes the second one it hears). */
    private void fixUntilShown(MarkPointActivity mark, double lat, double lon, double ele) throws Exception {
        TextView shown = mark.findViewById(R.id.locationcoordinate);
        // The loop ends as soon as a position shows; three tries leave room for the screen to skip
        // the first fix it hears.
        for (int i = 0; i < 3 && shown.getText().length() == 0; i++) {
            // Moving the looper clock on by one second between fixes keeps the fixes apart in
            // time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lon);
            l.setAltitude(ele);
            l.setAccuracy(5f);
            // Both timestamps are set to now, so each fix carries the current wall-clock and
            // elapsed-realtime time.
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).simulateLocation(l);
            // Running the main looper delivers the simulated fix to the screen's listener before
            // the text is checked again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The expected text is built with the same GPSUtil formatting the screen uses, latitude
        // and longitude on separate lines.
        assertEquals(GPSUtil.lat_Letter(lat) + "\n" + GPSUtil.Lon_Letter(lon), shown.getText().toString());
    }

    private File picture(String name) throws Exception {
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, name);
        // A small 40 by 30 RGB JPEG is written for real, so the file whose path ends up in the
        // tables exists.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return photo;
    }

    /** The [+] cell of the photo grid, and the picker's result. */
    private void addPhoto(MarkPointActivity mark) {
        RecyclerView grid = mark.findViewById(R.id.recyclerView);
        // RecyclerView only makes view holders during layout; without measure and layout,
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 400);
        // The last adapter position is the [+] cell, which opens the picker.
        grid.findViewHolderForAdapterPosition(grid.getAdapter().getItemCount() - 1).itemView.performClick();
        answerPicker(mark);
    }

    private void save(MarkPointActivity mark) throws Exception {
        ((CustomToolbarView) mark.findViewById(R.id.Ctoolbar)).getRightView2().performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The tests only query the tables once the screen has begun finishing after the save.
        waitUntil(mark::isFinishing);
    }

    private static void choose(int position) {
        // choose must follow a click that opened a MaterialDialog list, such as typeBtn, because
        // it reads the latest dialog.
        RecyclerView items = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        items.measure(0, 0);
        // The dialog's list gets the same manual layout as the photo grid, so the holder at the
        // given position exists to be clicked.
        items.layout(0, 0, 600, 800);
        items.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
