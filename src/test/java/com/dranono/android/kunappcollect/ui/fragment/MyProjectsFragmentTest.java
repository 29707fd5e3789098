/*
 * Checks that MyProjectsFragment on the main screen merges the server's project list into the
 * local project table. Each test wipes local state with freshInstall and creates a project through
 * the app so it exists on the server. It then builds a new MainActivity and waits until the
 * fragment's list and the table show the merged result. The first test covers a project that
 * exists only on the server, including re-creation of its template's record table and the sort
 * popup's type filter. The second checks that server data overwrites the local row with the same
 * syncId while local-only rows and columns stay as they were.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.fragments;
import static com.dranono.android.kunappcollect.MainScreenSteps.templateName;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse my projects, the local "project" table merged with the cloud list (project/get_list). */
@RunWith(RobolectricTestRunner.class)
public class MyProjectsFragmentTest {

    @Test
    public void cloudProjectOfAnotherInstallIsListedAndStored() throws Exception {
        freshServer();
        registerValidatedAndLogIn("13900000081", "secret1");
        // The wipe runs before the first project is created too, so the only row queried
        // afterwards is the new project.
        freshInstall();
        ActivityController<MainActivity> first = createProjectThroughTheApp("样线甲");
        Map<String, Object> created = projects(first.get()).get(0);
        // first.get() is still used after destroy, as a context for reading the project table and
        // the template name.
        first.pause().stop().destroy();
        // a fresh install of the same user: no project rows and no record table of the template
        freshInstall();
        // The table name is read after the wipe, and the checkISExist assertion below shows that
        // the merge re-created the table.
        String table = templateName(first.get(), (int) created.get("tplId"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = projectList(main);
        // The server list arrives asynchronously; both the adapter and the table must reach
        // exactly one project.
        waitUntil(() -> shown(list) == 1 && projects(main).size() == 1);
        Map<String, Object> row = projects(main).get(0);
        assertEquals(created.get("syncId"), row.get("syncId"));
        assertEquals("样线甲", row.get("title"));
        assertEquals(created.get("tplId"), row.get("tplId"));
        assertEquals(created.get("type"), row.get("type"));
        // isupload 1 marks the stored row as already on the server.
        assertEquals(1, row.get("isupload"));
        // The local row was wiped, so this Unit value can only have come from the server data.
        assertEquals("植物所", row.get("Unit"));
        assertTrue(new CommonDbAdapter(main, "project").checkISExist(table));
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("样线甲", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.title)).getText().toString());

        // the sort popup's type filter: the project's own type lists it, another type lists nothing
        int type = (int) row.get("type");
        // Popup filter buttons indexed by local type, where type t matches the button at t-1 and t
        // % 3 gives a different type. Example: type 2 first clicks privateProject (2 % 3 = 2),
        // which must list nothing, then publicProject (index 1), which lists the project.
        int[] filters = {R.id.teamProject, R.id.publicProject, R.id.privateProject};
        sortPopupClick(main, filters[type % 3]);
        waitUntil(() -> shown(list) == 0);
        sortPopupClick(main, filters[type - 1]);
        waitUntil(() -> shown(list) == 1);
    }

    @Test
    public void mergeUpdatesTheRowOfTheSameSyncIdAndKeepsLocalOnlyRows() throws Exception {
        freshServer();
        registerValidatedAndLogIn("13900000082", "secret1");
        freshInstall();
        ActivityController<MainActivity> first = createProjectThroughTheApp("样线丙");
        first.pause().stop().destroy();
        CommonDbAdapter table = new CommonDbAdapter(first.get(), "project");
        Map<String, Object> created = projects(first.get()).get(0);
        // Makes the local row stale with a different title and a nonzero recordNums, both of which
        // the merge must overwrite.
        ContentValues stale = new ContentValues();
        stale.put("title", "旧名称");
        stale.put("recordNums", 7);
        table.updateRecord("id", created.get("id"), stale);
        // A row that was never uploaded (isupload 0), with a syncId that the server never
        // received. The merge must leave it in place.
        ContentValues localOnly = new ContentValues();
        localOnly.put("title", "未上传的项目");
        localOnly.put("syncId", "5_1000");
        localOnly.put("tplId", (int) created.get("tplId"));
        localOnly.put("type", 3);
        localOnly.put("isupload", 0);
        localOnly.put("addtime", 1000L);
        localOnly.put("lastClickTime", 1000L);
        table.createRecord(localOnly);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = projectList(main);
        // First waits for the merge to restore the server's title on the created row, then for the
        // list to show both rows.
        waitUntil(() -> "样线丙".equals(projects(main).stream().filter(p -> p.get("id").equals(created.get("id"))).findFirst().get().get("title")));
        waitUntil(() -> shown(list) == 2);
        List<Map<String, Object>> rows = projects(main);
        assertEquals(2, rows.size());
        Map<String, Object> merged = rows.stream().filter(p -> p.get("id").equals(created.get("id"))).findFirst().get();
        // recordNums comes back as 0 from the server data, replacing the stale 7.
        assertEquals(0, merged.get("recordNums"));
        assertEquals("植物所", merged.get("Unit"));
        // columns outside the cloud's keep their local values
        assertEquals(created.get("projectCover"), merged.get("projectCover"));
        assertEquals(created.get("lastClickTime"), merged.get("lastClickTime"));
        assertEquals("未上传的项目", rows.stream().filter(p -> "5_1000".equals(p.get("syncId"))).findFirst().get().get("title"));
    }

    // ------------------------------------------------------------------ helpers

    /** The database of the sandbox outlives a test: start as a fresh install, no projects and no record tables. */
    private static void freshInstall() {
        // Clears the project rows and drops the record tables of the three templates these tests
        // use. IF EXISTS keeps the drop from failing when a table was never created.
        Context app = RuntimeEnvironment.getApplication();
        new CommonDbAdapter(app, "project").deleteAll();
        for (String table : new String[]{"tpl_plant_specimen", "tpl_bio_observation", "tpl_insect_survey"}) {
            new BiotracksCommonDbInit.DatabaseHelper(app).getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    /** Creating a project as ProjectCreateTest does it: records tab → ChooseRecordTplActivity → ProjectCreatectivity, saved and uploaded. */
    private static ActivityController<MainActivity> createProjectThroughTheApp(String name) throws Exception {
        // setup runs the full create, start and resume sequence. The controller is returned so the
        // caller can tear the activity down.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainScreenSteps.createProject(controller.get(), 0, name);
        // Returns only once the server stores a project with this name.
        waitUntil(() -> CollectServer.stored("projects").stream().anyMatch(p -> name.equals(p.get("proj_name"))));
        return controller;
    }

    private static int shown(RecyclerView list) {
        // Counts the items the adapter holds, not the laid-out views.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    /** Opens the sort popup of MyProjectsFragment and clicks one of its items. */
    private static void sortPopupClick(MainActivity main, int item) {
        // Opening the popup must happen right before the lookup, because the item is searched in
        // the latest popup window Robolectric recorded.
        fragments(main, MyProjectsFragment.class).get(0).getView().findViewById(R.id.sorting).performClick();
        shadowOf(main.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }

    private static List<Map<String, Object>> projects(Context context) {
        // Rows are ordered newest id first, so get(0) is the most recently created row.
        return new CommonDbAdapter(context, "project").queryRecordByCondition("id desc", null);
    }

    private static RecyclerView projectList(MainActivity main) {
        return fragments(main, MyProjectsFragment.class).get(0).getView().findViewById(R.id.recy);
    }
}
