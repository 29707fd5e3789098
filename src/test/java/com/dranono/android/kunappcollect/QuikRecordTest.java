/*
 * Drives the quick-record flow against the local collect server. setUp registers a fresh user,
 * grants location, drops the quick table, empties the photo and observation tables, resets the
 * chosen quick template to the first one and feeds a fixed GPS fix. Each test opens the form from
 * the main screen, fills it through fill() and saves. It then reads the quick table through
 * quickRows(), the records tab through quickList() and quickFragment(), and the server's stored
 * lists. PostEvent messages arrive through EventBus into posted, and both sync() and several
 * assertions depend on which messages have arrived.
 */
package com.dranono.android.kunappcollect;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.RecordListCommonFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.input;
import static com.dranono.android.kunappcollect.MainScreenSteps.picture;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.session;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The quick record (pseudo-project 9999), the quick-record list and switching the quick template, and
 * syncing quick records and their photos through CreateUploadPopup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordAddTest.ShadowTarget28LocationManager.class)
public class QuikRecordTest {
    /**
     * Quick template table that setUp drops and quickRows() reads; the second sync test also edits
     * it directly.
     */
    private static final String QUICK = "tpl_quick_record";

    /**
     * Synchronized because a PostEvent may be posted from a background task while the test thread
     * reads or clears the list.
     */
    private final List<String> posted = Collections.synchronizedList(new ArrayList<>());

    @Subscribe
    public void onPostEvent(PostEvent event) {
        posted.add(event.getMsg());
    }

    @Before
    public void setUp() throws Exception {
        freshServer();
        registerAndLogIn("13900000151", "secret1");
        grantLocation();
        forgetGpsManager();
        // a fresh install: no quick-record table yet, the first quick template chosen
        new BiotracksCommonDbInit.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("DROP TABLE IF EXISTS " + QUICK);
        // Clears photo rows that an earlier test may have left in the shared database.
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "normalpic").deleteAll();
        CommonDbAdapter observations = new CommonDbAdapter(RuntimeEnvironment.getApplication(), "tpl_bio_observation");
        // The observation table may not exist yet, so it is only emptied when checkISExist reports
        // it.
        if (observations.checkISExist("tpl_bio_observation")) observations.deleteAll();
        // Index 0 selects the first quick template, which the first test expects to be TplId 19.
        com.dranono.android.kunappcollect.config.UserPreference.getInstance().putInt("quikRecordSelectedWhich", 0);
        // A fix is fed to the shadow LocationManager before any form opens; fill() feeds another
        // once the form is up.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here());
        // Registered after the setup steps, so posted holds only events raised from here on.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // EventBus.getDefault() is one process-wide bus, so a registration left in place would
        // keep receiving the next test's events.
        EventBus.getDefault().unregister(this);
        MainScreenSteps.closeMain();
    }

    @Test
    public void aQuickRecordFromThePlusMenuIsKeptUnderTheQuickProject() throws Exception {
        // Opened as the plus menu opens it; the intent carries the quick pseudo-project and the
        // template at index 0.
        RecordAddAndShowActivity form = MainScreenSteps.openQuickRecord();
        assertEquals(9999, form.getIntent().getIntExtra("projectId", 0));
        assertEquals(19, form.getIntent().getIntExtra("TplId", 0));
        fill(form, "路边");
        // btn_right2 saves; isFinishing shows that the form closed itself after a successful save.
        form.findViewById(R.id.btn_right2).performClick();
        assertTrue(form.isFinishing());

        List<Map<String, Object>> rows = quickRows(form);
        assertEquals(1, rows.size());
        assertEquals("路边", rows.get(0).get("location"));
        // here() gives latitude 25.1; the 0.01 delta allows for a converted coordinate, as
        // RecordAddTest sees 25.0 stored as about 24.997.
        assertEquals(25.1, ((Number) rows.get(0).get("lat")).doubleValue(), 0.01);
        assertTrue(posted.contains("createQuikRecord"));
    }

    @Test
    public void theRecordsTabListsQuickRecordsAndSwitchesTheQuickTemplate() throws Exception {
        RecordAddAndShowActivity form = MainScreenSteps.openQuickRecord();
        fill(form, "桥头");
        form.findViewById(R.id.btn_right2).performClick();
        MainActivity main = MainScreenSteps.startMain();
        RecyclerView list = quickList(main);
        // One row, the record just saved; shown() is -1 until an adapter exists, so an unbuilt
        // list cannot satisfy the wait.
        waitUntil(() -> shown(list) == 1);

        main.findViewById(R.id.btn_changeTpl).performClick();
        // The template choice dialog, which must offer exactly two quick templates.
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, choice.getItems().size());
        int observation = choice.getItems().indexOf("生物多样性观察");
        // The dialog's list has no child views until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null before that.
        choice.getRecyclerView().measure(0, 0);
        choice.getRecyclerView().layout(0, 0, 1080, 1920);
        choice.getRecyclerView().findViewHolderForAdapterPosition(observation).itemView.performClick();
        // Confirming the choice must post updateQuikRecordTypeDatas; the quick list is then
        // rebuilt for TplId 35.
        choice.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        assertTrue(posted.contains("updateQuikRecordTypeDatas"));
        // quickFragment returns the last added fragment, so this waits for the rebuilt list and
        // not the old one.
        waitUntil(() -> quickFragment(main) != null && quickFragment(main).getArguments().getInt("TplId") == 35);
        RecyclerView other = quickFragment(main).getView().findViewById(R.id.recy);
        // The saved record was written under template 19, so the list of template 35 shows no
        // rows.
        waitUntil(() -> other.getAdapter() != null && ((BaseQuickAdapter<?, ?>) other.getAdapter()).getData().isEmpty());
        // the form opened now writes to the chosen template
        assertEquals(35, MainScreenSteps.openQuickRecord().getIntent().getIntExtra("TplId", 0));
    }

    @Test
    public void syncingQuickRecordsSendsRecordAndPhotoThenUpdatesTheRecord() throws Exception {
        RecordAddAndShowActivity form = MainScreenSteps.openQuickRecord();
        File photo = picture("lichen.jpg", 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the form is built 220 ms after start
        form.findViewById(R.id.AddPhotos).performClick();
        answerPicker(form);
        fill(form, "崖壁");
        form.findViewById(R.id.btn_right2).performClick();
        MainActivity main = MainScreenSteps.startMain();
        quickList(main);

        // sync() clears posted and waits for AllSyncTaskCompelete, so the checks below see the
        // finished upload.
        sync(main);
        Map<String, Object> row = quickRows(main).get(0);
        assertEquals(1, row.get("isSync"));
        // sync_id is built as id + "_" + addTime; for example id 1 and addTime 1700000000 give
        // "1_1700000000".
        assertEquals(row.get("id") + "_" + row.get("addTime"), row.get("sync_id"));
        assertEquals(1, CollectServer.stored("records").size());
        Map<String, Object> record = CollectServer.stored("records").get(0);
        assertEquals(1, record.get("special"));
        assertEquals("崖壁", ((Map<?, ?>) record.get("values")).get("location"));
        assertEquals(1, CollectServer.stored("media").size());
        // The photo row is found by its file path; String.valueOf lets an integer 1 or a text "1"
        // both match.
        Map<String, Object> pic = new CommonDbAdapter(main, "normalpic").queryRecordByWhere("picpath=?", photo.getPath());
        assertEquals("1", String.valueOf(pic.get("isSync")));
        assertTrue(posted.contains("updateUploadTypeListUI"));

        // edited afterwards, the second sync updates the server's record instead of adding one
        ContentValues edit = new ContentValues();
        edit.put("location", "崖壁下");
        // isSync 2 is the state a synced record is left in after it is edited on the record
        // screen, as RecordAddAndShowActivityTest checks.
        edit.put("isSync", 2);
        new CommonDbAdapter(main, QUICK).updateRecord("id", row.get("id"), edit);
        sync(main);
        // Still one record and one media item: the second sync changed the server copy in place
        // and did not send the photo again.
        assertEquals(1, CollectServer.stored("records").size());
        assertEquals("崖壁下", ((Map<?, ?>) CollectServer.stored("records").get(0).get("values")).get("location"));
        assertEquals(1, CollectServer.stored("media").size());
    }

    @Test
    public void theQuickRecordPageOpensBeforeAnyTemplateIsStored() throws Exception {
        // offline before the first template sync: no template in the local table
        CollectServer.stop();
        // With the server stopped and the template table emptied, no quick template is available
        // to the records page.
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "projectTpl").deleteAll();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_record);
        ViewPager pager = main.findViewById(R.id.pager22);
        pager.setCurrentItem(1);
        // One second of looper time for any delayed page setup; the pager must stay on page 1 with
        // no quick fragment added.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, pager.getCurrentItem());
        assertNull(quickFragment(main));
    }

    @Test
    public void deletingAQuickRecordAlreadyGoneFromTheCloudClosesTheWaitDialog() throws Exception {
        RecordAddAndShowActivity form = MainScreenSteps.openQuickRecord();
        fill(form, "溪边");
        form.findViewById(R.id.btn_right2).performClick();
        MainActivity main = MainScreenSteps.startMain();
        RecyclerView list = quickList(main);
        sync(main);
        // The sync_id the first sync gave the row, used to delete the server copy directly.
        String syncId = (String) quickRows(main).get(0).get("sync_id");
        // the same user deleted it from another phone
        String reply = post(Constant.URL_DELCLOUDRECORDINFO2, "id=" + syncId + "&tpl=19", session("13900000151", "secret1"));
        // The reply doubles as the failure message, so a refused delete shows what the server
        // answered.
        assertTrue(reply, reply.contains("\"success\":1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list's first-time "数据处理中" notice has closed

        // Laid out so the first row has a view holder to long-press.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // A long press asks whether to delete; the POSITIVE button confirms.
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The wait dialog shown while the delete runs; it must close even though the server no
        // longer holds the record.
        Dialog deleting = ShadowDialog.getLatestDialog();
        assertTrue(deleting.isShowing());
        waitUntil(() -> quickRows(main).isEmpty());
        assertFalse(deleting.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** Location from the GPS and the place typed. */
    private static void fill(RecordAddAndShowActivity form, String place) throws Exception {
        LocationManager locations = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        // 300 ms lets the form finish its delayed setup before the fix is sent; 100 ms more
        // delivers the fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        shadowOf(locations).simulateLocation(here());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The place is typed only after latlon shows text, so the fix has reached the form first.
        waitUntil(() -> input(form, "latlon").getText().length() > 0);
        input(form, "location").setText(place);
    }

    private static Location here() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.1);
        location.setLongitude(98.7);
        location.setAltitude(1500);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Rows of the quick pseudo-project 9999, with the project id passed as text.
     */
    private static List<Map<String, Object>> quickRows(Context context) {
        return new CommonDbAdapter(context, QUICK).queryRecordListByWhere("relative_project_id=?", new String[]{"9999"});
    }

    /** The records tab's 我的记录 page (QuikRecordAllFragment): the quick template's list. */
    private static RecyclerView quickList(MainActivity main) throws Exception {
        // Page 1 of the records tab's pager holds the quick list; the wait needs both the fragment
        // and its view.
        ViewPager pager = main.findViewById(R.id.pager22);
        pager.setCurrentItem(1);
        waitUntil(() -> quickFragment(main) != null && quickFragment(main).getView() != null);
        return quickFragment(main).getView().findViewById(R.id.recy);
    }

    /**
     * Returns the last added RecordListCommonFragment, or null if none is added; after a template
     * switch the last one found is the current list.
     */
    private static RecordListCommonFragment quickFragment(MainActivity main) {
        RecordListCommonFragment found = null;
        for (RecordListCommonFragment f : MainScreenSteps.fragments(main, RecordListCommonFragment.class)) {
            if (f.isAdded()) found = f;
        }
        return found;
    }

    private static int shown(RecyclerView list) {
        // -1 before an adapter is set, so a wait for a count cannot pass on an unbuilt list.
        return list.getAdapter() == null ? -1 : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** The records tab's upload button (quick records) → CreateUploadPopup → start, until the sync is complete. */
    private void sync(MainActivity main) throws Exception {
        // Cleared so the wait below sees this sync's completion and not an earlier one.
        posted.clear();
        main.findViewById(R.id.btn_upload).performClick();
        // The upload button opens a popup window, which the application shadow records as the
        // latest one.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.stratSyncBtn).performClick();
        waitUntil(() -> posted.contains("AllSyncTaskCompelete"));
    }
}
