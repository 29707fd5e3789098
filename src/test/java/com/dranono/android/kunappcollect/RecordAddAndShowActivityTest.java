/*
 * Exercises a project's record list and record screen against the local collect server.
 * projectWithRecord() starts each test as a fresh install with one new project and one record row
 * written straight into the template's table. openProject() and openRecord() tap through the lists
 * and build the activities each tap starts. upload() runs the detail screen's sync until the
 * server holds the record and the row reads isSync 1. Tests then edit, delete or wipe the local
 * row and check how the local table and the server's stored records end up.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.MyProjectsFragment;
import com.dranono.android.kunappcollect.ui.fragment.RecordListRecyclerViewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.input;
import static com.dranono.android.kunappcollect.MainScreenSteps.startSync;
import static com.dranono.android.kunappcollect.MainScreenSteps.templateName;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * View, edit and delete a record from a project's record list (RecordListRecyclerViewFragment →
 * RecordAddAndShowActivity in CHECK_MODE), and pull a record that only the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordAddAndShowActivityTest {
    /**
     * Table of the template that createProject picks with index 0; projectWithRecord asserts this.
     */
    private static final String TABLE = "tpl_bio_observation";

    @Test
    public void syncedRecordIsEditedThenDeletedHereAndOnTheServer() throws Exception {
        MainActivity main = projectWithRecord("13900000091", "溪边");
        ProjectDetailNewActivity detail = openProject(main);
        upload(detail);
        Map<String, Object> row = onlyRow(detail);
        // After upload the row's sync_id is id + "_" + addTime.
        assertEquals(row.get("id") + "_" + row.get("addTime"), row.get("sync_id"));

        RecordAddAndShowActivity show = openRecord(detail);
        assertEquals("溪边", input(show, "location").getText().toString());
        input(show, "location").setText("溪边林缘");
        // Saving an edited synced record leaves it marked isSync 2 until the next upload.
        show.findViewById(R.id.btn_right2).performClick();
        waitUntil(show::isFinishing);
        row = onlyRow(detail);
        assertEquals("溪边林缘", row.get("location"));
        assertEquals(2, row.get("isSync"));

        show = openRecord(detail);
        // Delete, then confirm; the wait passes only once the server list and the local table are
        // both empty.
        show.findViewById(R.id.deleteBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> CollectServer.stored("records").isEmpty() && records(detail) == 0);
    }

    @Test
    public void recordOnlyOnTheServerIsPulledIntoTheLocalTable() throws Exception {
        MainActivity main = projectWithRecord("13900000092", "石滩");
        upload(openProject(main));
        Map<String, Object> uploaded = onlyRow(main);
        // held here and on the server, the record is listed once (merged by sync_id)
        RecyclerView both = recordList(openProject(main));
        int[] ticks = {0};
        // The lambda first returns true on its 20th call, so waitUntil runs 20 rounds before the
        // count is checked, giving a late merge time to show a duplicate.
        waitUntil(() -> ++ticks[0] == 20);
        assertEquals(1, shown(both));
        // another install of the same user: the record is only on the server
        new CommonDbAdapter(main, TABLE).deleteAll();
        ProjectDetailNewActivity detail = openProject(main);
        // Opening the only listed record, now known only from the server, writes it into the local
        // table.
        RecordAddAndShowActivity show = openRecord(detail);
        assertEquals("石滩", input(show, "location").getText().toString());
        Map<String, Object> row = onlyRow(main);
        // The pulled row keeps the server's sync_id, addTime and project, individual_num 3 from
        // projectWithRecord, and isSync 1.
        assertEquals(uploaded.get("sync_id"), row.get("sync_id"));
        assertEquals(uploaded.get("addTime"), row.get("addTime"));
        assertEquals(uploaded.get("relative_project_id"), row.get("relative_project_id"));
        assertEquals("3", String.valueOf(row.get("individual_num")));
        assertEquals(1, row.get("isSync"));
        // edited and synced again, it stays the one record of the server (its sync_id kept, though its row id is new)
        input(show, "location").setText("石滩边");
        show.findViewById(R.id.btn_right2).performClick();
        waitUntil(show::isFinishing);
        // The upload must find one server record whose values carry the new place, not add a
        // second record.
        upload(detail);
        assertEquals("石滩边", ((Map<?, ?>) CollectServer.stored("records").get(0).get("values")).get("location"));
    }

    @Test
    public void recordInfoReplacesTheLocalRowOnlyWhenTheServerCopyIsNewer() throws Exception {
        MainActivity main = projectWithRecord("13900000093", "溪边");
        ProjectDetailNewActivity detail = openProject(main);
        upload(detail);
        ContentValues edit = new ContentValues();
        edit.put("location", "本地修改");
        edit.put("isSync", 2);
        // A local edit not yet uploaded, with isSync 2 as the record screen would leave it.
        new CommonDbAdapter(main, TABLE).updateRecord("id", onlyRow(main).get("id"), edit);
        RecordAddAndShowActivity show = openRecord(detail);
        int[] ticks = {0};
        // 20 rounds for the record's info request; the local edit must survive because the server
        // copy is not newer.
        waitUntil(() -> ++ticks[0] == 20);
        assertEquals("本地修改", onlyRow(main).get("location"));
        show.finish();

        ContentValues older = new ContentValues();
        // update_time moved 10 back, so the server copy is now the newer one; reopening replaces
        // the row with the server's place and marks it synced.
        older.put("update_time", (int) onlyRow(main).get("update_time") - 10);
        new CommonDbAdapter(main, TABLE).updateRecord("id", onlyRow(main).get("id"), older);
        openRecord(detail);
        waitUntil(() -> "溪边".equals(onlyRow(main).get("location")));
        assertEquals(1, onlyRow(main).get("isSync"));
    }

    @Test
    public void deletingARecordTheServerNoLongerHoldsRemovesTheLocalCopy() throws Exception {
        MainActivity main = projectWithRecord("13900000094", "溪边");
        // uploaded once, since deleted from another install
        ContentValues synced = new ContentValues();
        // Marked as uploaded while the fresh server holds no record, so the delete below finds the
        // record already gone there.
        synced.put("sync_id", onlyRow(main).get("id") + "_" + onlyRow(main).get("addTime"));
        synced.put("isSync", 1);
        new CommonDbAdapter(main, TABLE).updateRecord("id", onlyRow(main).get("id"), synced);
        RecyclerView list = recordList(openProject(main));
        layout(list);
        // Position 1, since position 0 is the project header.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The local row is removed although the server had nothing to delete.
        waitUntil(() -> records(main) == 0);
    }

    // ------------------------------------------------------------------ helpers

    /** A project made from the records tab and one record in it as the record form saves it. */
    private static MainActivity projectWithRecord(String phone, String location) throws Exception {
        freshServer();
        registerValidatedAndLogIn(phone, "secret1");
        // the database of the sandbox outlives a test: start as a fresh install
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "project").deleteAll();
        new BiotracksCommonDbInit.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE);
        MainActivity main = createProject("样线乙");
        // The newest project row by id desc, the one just created.
        Map<String, Object> project = new CommonDbAdapter(main, "project").queryRecordByCondition("id desc", null).get(0);
        assertEquals(TABLE, templateName(main, (int) project.get("tplId")));
        CommonDbAdapter records = new CommonDbAdapter(main, TABLE);
        ContentValues cv = new ContentValues();
        // id, isSync, update_time and sync_id keep their column defaults; every other column
        // starts as an empty string and the values below overwrite some.
        for (String column : records.getColumnNames()) {
            if (!column.equals("id") && !column.equals("isSync") && !column.equals("update_time") && !column.equals("sync_id")) cv.put(column, "");
        }
        // Seconds since the epoch; addTime and coll_date are a minute earlier, for example now
        // 1700000060 gives 1700000000.
        long now = System.currentTimeMillis() / 1000;
        cv.put("relative_project_id", String.valueOf(project.get("id")));
        cv.put("addTime", String.valueOf(now - 60));
        cv.put("coll_date", String.valueOf(now - 60));
        cv.put("lat", "25.1");
        cv.put("lon", "98.7");
        cv.put("individual_num", "3");
        cv.put("location", location);
        records.createRecord(cv);
        return main;
    }

    /** Taps the project in my projects and builds the detail screen it starts, its record list loaded. */
    private static ProjectDetailNewActivity openProject(MainActivity main) throws Exception {
        // The my-projects list, which must show exactly the one project before it is tapped.
        RecyclerView projects = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyProjectsFragment).findFirst().get().getView().findViewById(R.id.recy);
        waitUntil(() -> shown(projects) == 1);
        tap(projects, 0);
        // The tap only records the started intent; the detail activity is built from it here by
        // Robolectric.
        ProjectDetailNewActivity detail = Robolectric.buildActivity(ProjectDetailNewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The record list fragment may not have a view yet, so recordList() is checked for null
        // before counting.
        waitUntil(() -> recordList(detail) != null && shown(recordList(detail)) == 1);
        return detail;
    }

    /** Creating a project as ProjectCreateTest does it: records tab → ChooseRecordTplActivity → ProjectCreatectivity, saved and uploaded. */
    private static MainActivity createProject(String name) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainScreenSteps.createProject(main, 0, name);
        waitUntil(() -> CollectServer.stored("projects").size() == 1);
        return main;
    }

    /** The project's sync as the detail screen starts it, until its record is up. */
    private static void upload(ProjectDetailNewActivity detail) throws Exception {
        startSync(detail);
        // The server must hold one record and the local row must read isSync 1;
        // Integer.valueOf(1).equals also copes with a null value.
        waitUntil(() -> CollectServer.stored("records").size() == 1 && Integer.valueOf(1).equals(onlyRow(detail).get("isSync")));
    }

    /** Taps the first record of the list (row 0 is the project header) and builds the record screen it starts. */
    private static RecordAddAndShowActivity openRecord(ProjectDetailNewActivity detail) throws Exception {
        RecyclerView list = recordList(detail);
        waitUntil(() -> shown(list) == 1);
        tap(list, 1);
        RecordAddAndShowActivity show = Robolectric.buildActivity(RecordAddAndShowActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The location field must exist in the built form and show text, meaning the record has
        // been loaded into it.
        waitUntil(() -> show.findViewById(R.id.viewBaseRoot).findViewWithTag("location") != null
                && input(show, "location").getText().length() > 0);
        return show;
    }

    private static int shown(RecyclerView list) {
        // Counts the adapter's data only, so the header row is not included: one record reads 1.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size();
    }

    private static RecyclerView recordList(ProjectDetailNewActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // Returns null until the fragment has a view, which the wait in openProject relies on.
            if (f instanceof RecordListRecyclerViewFragment && f.getView() != null) return f.getView().findViewById(R.id.scroll);
        }
        return null;
    }

    private static Map<String, Object> onlyRow(Context context) {
        // Newest row first; with one record it is the only row.
        return new CommonDbAdapter(context, TABLE).queryRecordByCondition("id desc", null).get(0);
    }

    private static int records(Context context) {
        return new CommonDbAdapter(context, TABLE).getCount(null, null);
    }

    private static void layout(RecyclerView list) {
        // A RecyclerView creates view holders only once measured and laid out; before that,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    /** A finger tap on an adapter position, as the lists' OnItemClickListener (a touch listener) hears it. */
    private static void tap(RecyclerView list, int position) {
        layout(list);
        touch(list, list.findViewHolderForAdapterPosition(position).itemView);
    }
}
