/*
 * Drives the project map end to end under Robolectric. Each test registers a user on a fresh
 * CollectServer, creates a project, stores three observations locally, syncs them from the detail
 * screen, and then opens the map from [checkArea]. It then checks the clusters, the heat map, the
 * member panel and the species filter. Every controller a test builds goes into screens so close()
 * can tear it down, and freshInstall() wipes the shared sandbox tables first. The waits poll the
 * server's stored rows and the UI, so the steps must run in order: create, record, sync, open.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.Marker;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.MyProjectsFragment;
import com.dranono.android.kunappcollect.ui.fragment.RecordListRecyclerViewFragment;
import com.dranono.android.kunappcollect.utils.cluster.Cluster;
import com.dranono.android.kunappcollect.utils.cluster.ClusterItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.findText;
import static com.dranono.android.kunappcollect.MainScreenSteps.startSync;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A project's synced records on its map (ProjectDetailNewActivity [checkArea] → ProjectMapActivity /
 * ProjectMapFragment, map/project_record): clusters, heat map, the members panel, the species filter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ProjectMapActivityTest {
    /**
     * Local table for the observations; record() writes rows into it, and freshInstall() drops it
     * so each test starts with none.
     */
    private static final String TABLE = "tpl_bio_observation";
    /**
     * Stored in the ident column as scientific name, a bar, then the Chinese name; the filter test
     * compares cluster item titles against this exact string.
     */
    private static final String INTEGRIFOLIA = "Meconopsis integrifolia|全缘叶绿绒蒿";

    /**
     * Every ActivityController built in a test, in build order, so close() can pause, stop and
     * destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshInstall() {
        // the database of the sandbox outlives a test
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "project").deleteAll();
        // Drops the observation table outright, so no row from an earlier test can reach the
        // counts below.
        new BiotracksCommonDbInit.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    @After
    public void close() {
        // screens listen on EventBus, which outlives a test
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        screens.clear();
    }

    @Test
    public void syncedRecordsAreClusteredAndHeatMappedOnTheProjectMap() throws Exception {
        // Each test uses its own phone number for the account it registers.
        ProjectMapActivity map = projectMap("13900000181");
        ProjectMapFragment fragment = fragment(map);
        AMap amap = fragment.getMap();

        // Three records, one recorder, and all three by the signed-in user, read off the panel's
        // counters.
        assertEquals("3", text(map, R.id.recordNum));
        assertEquals("1", text(map, R.id.recorderNum));
        assertEquals("3", text(map, R.id.selfNum));
        // the heat map holds every point
        assertEquals(1, amap.getTileOverlays().size());
        // The heat map's provider holds one entry per synced record, here 3.
        assertEquals(3, ((HeatmapTileProvider) amap.getTileOverlays().get(0).getOptions().getTileProvider()).getData().size());
        // the two records a hundred metres apart are one cluster, the far one another
        assertEquals("[1, 2]", counts(amap));

        // the member panel: the one author with the count of his records
        List<?> members = ((BaseQuickAdapter<?, ?>) ((RecyclerView) map.findViewById(R.id.v_recycler)).getAdapter()).getData();
        // One row, since a single account wrote all three records; its nums value is that record
        // count as a string.
        assertEquals(1, members.size());
        assertEquals("3", ((Map<?, ?>) members.get(0)).get("nums"));

        // a cluster of one record opens that record's page
        Marker single = amap.getMarkers().stream().filter(m -> ((Cluster) m.getObject()).getClusterCount() == 1).findFirst().get();
        // The cluster of one holds the far record alone; its link id is compared with the server's
        // sync id below.
        ClusterItem far = ((Cluster) single.getObject()).getClusterItems().get(0);
        assertTrue(amap.performMarkerClick(single));
        // The tap starts the browser page; this takes the next intent from the shadow's queue of
        // started activities.
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(CommonBrowserPageActivity.class.getName(), page.getComponent().getClassName());
        // Finds the server copy of the far record by the place name record() stored in its values.
        Map<String, Object> stored = CollectServer.stored("records").stream()
                .filter(r -> "远处".equals(((Map<?, ?>) r.get("values")).get("location"))).findFirst().get();
        // The marker's link id must equal the server's sync id, so the page opened is that
        // record's.
        assertEquals(far.getmLinkid(), stored.get("sync_id"));
        // The detail page URL carries the template id and the record's sync id.
        assertEquals("http://api.collector.example/record/mobile_detail?tpl_id=35&id=" + stored.get("sync_id"), page.getStringExtra("mBoundUrl"));
    }

    @Test
    public void theSpeciesFilterKeepsOnlyItsRecordsAndTheMemberRowTogglesHisPoints() throws Exception {
        ProjectMapActivity map = projectMap("13900000182");
        ProjectMapFragment fragment = fragment(map);
        AMap amap = fragment.getMap();

        // [结果筛选] → IdentifyActivity (cloud list) → 全缘叶绿绒蒿 at species rank
        map.findViewById(R.id.fliter_sp_btn).performClick();
        // The filter button starts IdentifyActivity for a result; the request intent is kept so
        // the result can be handed back with it.
        ShadowActivity.IntentForResult pick = shadowOf(map).getNextStartedActivityForResult();
        // Built from the request intent but not added to screens, so close() does not tear this
        // one down.
        IdentifyActivity identify = Robolectric.buildActivity(IdentifyActivity.class, pick.intent).setup().get();
        // Runs the main looper's tasks that fall due within 600 ms, before the search text is set.
        idle(600);
        ((EditText) identify.findViewById(R.id.search_et_input)).setText("绿绒蒿");
        // Moves the clock 150 ms past the text change so delayed tasks it posted can run before
        // the tips are polled.
        idle(150);
        ListView tips = identify.findViewById(R.id.search_lv_tips);
        // Waits for two suggestions; the loop below finds the row by Chinese name rather than
        // relying on its position.
        waitUntil(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 2);
        int row = 0;
        while (!"全缘叶绿绒蒿".equals(((SpeciesListArticle) tips.getAdapter().getItem(row)).getSpecies_name_zh())) row++;
        // Clicks the found row, passing its position as the id as well.
        tips.performItemClick(tips.getAdapter().getView(row, null, tips), row, row);
        // Lets the rank dialog that the click opens come up before it is searched.
        idle(100);
        ((View) findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "鉴定到种").getParent()).performClick();
        // Hands IdentifyActivity's result code and data to the map as onActivityResult would
        // receive them, which applies the filter.
        shadowOf(map).receiveResult(pick.intent, shadowOf(identify).getResultCode(), shadowOf(identify).getResultIntent());

        // the two integrifolia records, far apart: two clusters of one, no heat map
        assertEquals("Meconopsis integrifolia  2条", text(map, R.id.filterText));
        assertEquals("[1, 1]", counts(amap));
        assertTrue(amap.getTileOverlays().isEmpty());
        // Every remaining marker's first item must be an integrifolia record, so the horridula one
        // is gone.
        for (Marker m : amap.getMarkers()) {
            assertEquals(INTEGRIFOLIA, ((Cluster) m.getObject()).getClusterItems().get(0).getTitle());
        }

        // clearing the filter shows all again
        map.findViewById(R.id.filterTextClear).performClick();
        // Back to the full set: the near pair merged into one cluster, the far record alone.
        assertEquals("[1, 2]", counts(amap));
        // The heat map returns with all 3 points.
        assertEquals(3, ((HeatmapTileProvider) amap.getTileOverlays().get(0).getOptions().getTileProvider()).getData().size());

        // the member's row unchecked takes his points off, checked again puts them back
        RecyclerView members = map.findViewById(R.id.v_recycler);
        // The list needs a layout pass before findViewHolderForAdapterPosition has holders to
        // return.
        layout(members);
        members.findViewHolderForAdapterPosition(0).itemView.performClick();
        // With the only member hidden, no marker is left, so counts gives an empty list.
        assertEquals("[]", counts(amap));
        members.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("[1, 2]", counts(amap));
    }

    // ------------------------------------------------------------------ helpers

    /**
     * A project with three observations, synced through the detail screen's upload (two of 全缘叶绿绒蒿 far apart,
     * one of 多刺绿绒蒿 a hundred metres from the first), then [checkArea] → the map screen, its points loaded.
     */
    private ProjectMapActivity projectMap(String phone) throws Exception {
        freshServer();
        registerValidatedAndLogIn(phone, "secret1");
        MainActivity main = createProject("绿绒蒿样线");
        // Ordered by id descending, so element 0 is the newest project, the one just created.
        Map<String, Object> project = new CommonDbAdapter(main, "project").queryRecordByCondition("id desc", null).get(0);
        // The first two points differ by 0.001 degree in each direction, which makes them the near
        // pair; 25.500/99.200 is far from both.
        record(main, project, 25.100, 98.700, INTEGRIFOLIA, "近处");
        record(main, project, 25.101, 98.701, "Meconopsis horridula|多刺绿绒蒿", "近处旁");
        record(main, project, 25.500, 99.200, INTEGRIFOLIA, "远处");
        ProjectDetailNewActivity detail = openProject(main);
        startSync(detail);
        // Waits on both ends: three records on the server and all three marked isSync=1 locally,
        // so the map reads synced data.
        waitUntil(() -> CollectServer.stored("records").size() == 3
                && new CommonDbAdapter(main, TABLE).getCount("isSync=?", new String[]{"1"}) == 3);

        detail.findViewById(R.id.checkArea).performClick();
        // The [checkArea] tap must start the map screen with the project's server id as proj_id.
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(ProjectMapActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(project.get("syncId"), started.getStringExtra("proj_id"));
        ActivityController<ProjectMapActivity> c = Robolectric.buildActivity(ProjectMapActivity.class, started).setup();
        // Registered for teardown in close().
        screens.add(c);
        // The map loads its points asynchronously; returning only once a marker exists lets the
        // tests read clusters straight away.
        waitUntil(() -> !fragment(c.get()).getMap().getMarkers().isEmpty());
        return c.get();
    }

    private static void record(Context context, Map<String, Object> project, double lat, double lon, String species, String place) {
        CommonDbAdapter records = new CommonDbAdapter(context, TABLE);
        ContentValues cv = new ContentValues();
        // Seconds since the epoch; both timestamps are set one minute before now.
        long now = System.currentTimeMillis() / 1000;
        // Links the record to the local project row id, stored as text.
        cv.put("relative_project_id", String.valueOf(project.get("id")));
        cv.put("addTime", String.valueOf(now - 60));
        cv.put("coll_date", String.valueOf(now - 60));
        cv.put("lat", lat);
        cv.put("lon", lon);
        cv.put("individual_num", "1");
        cv.put("location", place);
        // A nine-slot JSON string array with the species in the last slot, which the map uses as
        // the cluster item title.
        cv.put("ident", "[\"\",\"4\",\"\",\"\",\"\",\"1\",\"\",\"\",\"" + species + "\"]");
        records.createRecord(cv);
    }

    private static ProjectMapFragment fragment(ProjectMapActivity map) {
        // Looks the fragment up by its layout id; the cast passes a null through if none is found.
        return (ProjectMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.projectMapFragment);
    }

    /** The point counts of the cluster markers on the map, smallest first. */
    private static String counts(AMap amap) {
        // Sorting makes the string independent of marker order: one cluster of two and one of one
        // gives "[1, 2]", and no markers gives "[]".
        return amap.getMarkers().stream().map(m -> ((Cluster) m.getObject()).getClusterCount()).sorted()
                .collect(Collectors.toList()).toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs every task that falls due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Creating a project as ProjectCreateTest does it: records tab → ChooseRecordTplActivity → ProjectCreatectivity, saved and uploaded. */
    private MainActivity createProject(String name) throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(mc);
        MainActivity main = mc.get();
        MainScreenSteps.createProject(main, 0, name);
        // Waits until the server holds exactly one project, the upload of this one.
        waitUntil(() -> CollectServer.stored("projects").size() == 1);
        return main;
    }

    /** Taps the project in my projects and builds the detail screen it starts, its record list loaded. */
    private ProjectDetailNewActivity openProject(MainActivity main) throws Exception {
        // Reaches my projects' list through the fragment manager; get() fails the test if that
        // fragment is absent.
        RecyclerView projects = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyProjectsFragment).findFirst().get().getView().findViewById(R.id.recy);
        // Waits until the single project has loaded into the adapter.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) projects.getAdapter()).getData().size() == 1);
        layout(projects);
        touch(projects, projects.findViewHolderForAdapterPosition(0).itemView);
        ActivityController<ProjectDetailNewActivity> c = Robolectric.buildActivity(ProjectDetailNewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        screens.add(c);
        // recordList stays null until the fragment's view exists, so it is checked before the
        // adapter is read; the three rows are the records from record().
        waitUntil(() -> recordList(c.get()) != null && ((BaseQuickAdapter<?, ?>) recordList(c.get()).getAdapter()).getData().size() == 3);
        return c.get();
    }

    private static RecyclerView recordList(ProjectDetailNewActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // Skips fragments that have no view yet, so callers get null until one is created.
            if (f instanceof RecordListRecyclerViewFragment && f.getView() != null) return f.getView().findViewById(R.id.scroll);
        }
        return null;
    }

    private static void layout(RecyclerView list) {
        // Measures with 0 specs, then lays out at 1080×1920 px, which is the 360dp×640dp screen of
        // @Config at the xxhdpi factor of 3, so view holders get bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }
}
