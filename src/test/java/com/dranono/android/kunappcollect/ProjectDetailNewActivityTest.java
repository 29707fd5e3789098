/*
 * Robolectric tests for the project detail screen's overflow menu. In the owner test, the owner
 * creates a project, edits it, clears its cache and deletes it. In the member test, a second
 * account joins by QR code, adds a photo, is refused the edit and leaves by deleting. The static
 * helpers chain in a fixed order: createProject, then openProject, then menu; projects reads the
 * local table at each check. Every detail screen that openProject builds goes into the static list
 * `details`, and the @After method destroys them all.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.MyProjectsFragment;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.google.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.open;
import static com.dranono.android.kunappcollect.MainScreenSteps.picture;
import static com.dranono.android.kunappcollect.MainScreenSteps.qrCodePicture;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.startSync;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.session;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit, delete and clear the cache of a project from the menu of ProjectDetailNewActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProjectDetailNewActivityTest {

    @Before
    public void freshInstall() {
        // Empties the local project table and drops three template tables; `IF EXISTS` means a
        // table that is already gone causes no error.
        Context app = RuntimeEnvironment.getApplication();
        new CommonDbAdapter(app, "project").deleteAll();
        // The member test calls this method again partway through, to give the second account an
        // empty local store.
        for (String table : new String[]{"tpl_plant_specimen", "tpl_bio_observation", "tpl_insect_survey"}) {
            new BiotracksCommonDbInit.DatabaseHelper(app).getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    /**
     * It is static because the static openProject adds to it; it holds each controller so teardown
     * can end that screen's lifecycle.
     */
    private static final List<ActivityController<ProjectDetailNewActivity>> details = new ArrayList<>();

    @After
    public void closeMain() {
        // the detail screens listen on EventBus, which outlives a test
        for (ActivityController<ProjectDetailNewActivity> c : details) c.pause().stop().destroy();
        // Clearing the list stops the next test from destroying these controllers a second time.
        details.clear();
        MainScreenSteps.closeMain();
    }

    @Test
    public void ownerEditsClearsTheCacheAndDeletesAnUploadedProject() throws Exception {
        freshServer();
        registerValidatedAndLogIn("13900000141", "secret1");
        MainActivity main = createProject("样线甲");
        ProjectDetailNewActivity detail = openProject(main);

        // 修改项目: ProjectCreatectivity in CHECK_MODE, saved, the change uploaded; the region chosen before stays
        ContentValues region = new ContentValues();
        // The region is written straight into the row and is never typed in the form, so the later
        // checks show that saving the edit keeps it.
        region.put("chooseArea", "云南省,昆明市");
        region.put("chooseAreaIds", "25,2510");
        // Element 0 is the newest row; this test has exactly one project.
        new CommonDbAdapter(main, "project").updateRecord("id", projects(main).get(0).get("id"), region);
        // Menu item 0 is edit, item 1 is delete and item 2 is clear cache, as these steps use
        // them.
        menu(detail, 0);
        ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(ProjectCreatectivity.class.getName(), edit.intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the edit screen has to be built from
        // that intent by hand.
        ProjectCreatectivity create = Robolectric.buildActivity(ProjectCreatectivity.class, edit.intent).setup().get();
        assertEquals("样线甲", ((EditText) create.findViewById(R.id.Name)).getText().toString());
        ((EditText) create.findViewById(R.id.Name)).setText("样线甲二");
        create.findViewById(R.id.save_btn).performClick();
        // The save has to finish the form before the server is polled for the renamed project.
        waitUntil(create::isFinishing);
        waitUntil(() -> "样线甲二".equals(CollectServer.stored("projects").get(0).get("proj_name")));
        assertEquals("样线甲二", projects(main).get(0).get("title"));
        assertEquals("云南省,昆明市", projects(main).get(0).get("chooseArea"));
        assertEquals("25,2510", projects(main).get(0).get("chooseAreaIds"));
        // the detail re-reads its row 200 ms after updateProjectRecord
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));

        // 清除缓存
        menu(detail, 2);
        // The exact toast text is what confirms the cache was cleared.
        assertEquals("清除成功，请重新打开本项目", ShadowToast.getTextOfLatestToast());

        // 删除项目: uploaded, so recordtpl/exit_proj first (the creator leaving deletes it there), then the local row
        menu(detail, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Both sides have to empty: the server's project store and the local project table.
        waitUntil(() -> CollectServer.stored("projects").isEmpty() && projects(main).isEmpty());
        assertTrue(detail.isFinishing());
    }

    /** Joining by the records tab's [扫一扫] → CaptureActivity, then the member's rules of the menu: no edit, delete leaves the project. */
    @Test
    public void memberJoinsByQrCodeCannotEditAndDeletingLeaves() throws Exception {
        freshServer();
        registerValidatedAndLogIn("13900000142", "secret1");
        MainActivity owner = createProject("样线乙");
        Map<String, Object> p = projects(owner).get(0);
        // Seven fields from the owner's local row are each followed by "@|@", so the code has
        // seven separators, including a trailing one. It is built now, before the local store is
        // wiped.
        String code = p.get("syncId") + "@|@" + p.get("title") + "@|@" + p.get("Founder") + "@|@" + p.get("Unit") + "@|@" + p.get("type")
                + "@|@" + p.get("tplId") + "@|@" + p.get("tplName") + "@|@";
        // Closes the owner's screen, wipes local state and logs in a second account, so the same
        // process now plays the member.
        MainScreenSteps.closeMain();
        freshInstall();
        registerValidatedAndLogIn("13900000143", "secret1");
        // The code is staged before the scan starts, so the capture screen finishes as soon as it
        // opens, as asserted below.
        qrCodePicture(code);

        MainActivity main = startMain();
        main.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        CaptureActivity capture = open(CaptureActivity.class, scan.intent);
        assertTrue(capture.isFinishing());
        // The capture result is passed back to the main screen by hand, because Robolectric does
        // not deliver it.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Joined means the server lists two members (owner and member), and the member's local row
        // exists with isupload equal to 1.
        waitUntil(() -> ((List<?>) CollectServer.stored("projects").get(0).get("members")).size() == 2
                && !projects(main).isEmpty() && Integer.valueOf(1).equals(projects(main).get(0).get("isupload")));
        // The joined row keeps the owner's sync id, so both accounts refer to one project.
        assertEquals(p.get("syncId"), projects(main).get(0).get("syncId"));
        assertEquals("样线乙", CollectServer.stored("projects").get(0).get("proj_name"));

        // the owner renames it on the server; the member's detail follows the server's answer, still a team project
        String[] ownerPhone = session("13900000142", "secret1");
        Map<String, Object> onServer = CollectServer.stored("projects").get(0);
        // Type, template and sync id are copied from the stored record, so only the name changes;
        // the name is URL-encoded because it is not ASCII.
        post(Constant.URL_PROJECTADDANDUPDATE, "sync_id=" + onServer.get("sync_id") + "&proj_type=" + onServer.get("proj_type")
                + "&tpl_id=" + onServer.get("tpl_id") + "&proj_name=" + URLEncoder.encode("样线乙二", "UTF-8"), ownerPhone);
        ProjectDetailNewActivity detail = openProject(main);
        waitUntil(() -> "样线乙二".equals(((TextView) detail.findViewById(R.id.title)).getText().toString()));
        assertTrue(((TextView) detail.findViewById(R.id.infoText)).getText().toString().endsWith(" · 团队项目"));

        // the member's photo (detail [+] → 添加照片) goes up with the detail's sync, as the owner's would
        picture("member.jpg", 1);
        detail.findViewById(R.id.takePhotos).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popList))
                .performItemClick(null, 0, 0);
        AddMediasToProjectActivity add = open(AddMediasToProjectActivity.class, shadowOf(detail).getNextStartedActivity());
        add.findViewById(R.id.AddPhotos).performClick();
        answerPicker(add);
        add.findViewById(R.id.btn_right2).performClick();
        startSync(detail);
        // Exactly one media record is stored, the member's photo.
        waitUntil(() -> CollectServer.stored("media").size() == 1);

        menu(detail, 0);
        assertEquals("不是你创建的项目，你无权修改", ShadowToast.getTextOfLatestToast());
        menu(detail, 1);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Leaving drops the member list back to one while the project stays on the server; only
        // the member's local row is removed.
        waitUntil(() -> ((List<?>) CollectServer.stored("projects").get(0).get("members")).size() == 1 && projects(main).isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    private static void menu(ProjectDetailNewActivity detail, int item) {
        ((CustomToolbarView) detail.findViewById(R.id.Ctoolbar)).getRightView2().performClick();
        // The menu is read from the application's most recent popup window.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popList);
        // The same index is passed as both position and id.
        list.performItemClick(null, item, item);
    }

    /** Creating a project: records tab [新建] → ChooseRecordTplActivity → ProjectCreatectivity, saved and uploaded. */
    static MainActivity createProject(String name) throws Exception {
        // The wait needs at least one template whose detail row already has fields, because the
        // project form uses template 0. The adapter is opened and closed on every poll, and the
        // finally block closes it even when the query throws.
        MainActivity main = startMain();
        ProjectTplDbAdapter templates = new ProjectTplDbAdapter(main);
        waitUntil(() -> {
            templates.open();
            try {
                return templates.getCount() > 0 && templates.queryRecordById(templates.queryRecordByCondition("", "").get(0).getId()).getFields() != null;
            } finally {
                templates.close();
            }
        });
        MainScreenSteps.createProject(main, 0, name);
        // The wait needs exactly one project on the server and the newest local row marked
        // uploaded, so the server has to start this test empty.
        waitUntil(() -> CollectServer.stored("projects").size() == 1 && Integer.valueOf(1).equals(projects(main).get(0).get("isupload")));
        return main;
    }

    /** Taps the project in my projects and builds the detail screen it starts. */
    static ProjectDetailNewActivity openProject(MainActivity main) throws Exception {
        // `get()` throws if the main screen has no MyProjectsFragment attached.
        RecyclerView projects = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyProjectsFragment).findFirst().get().getView().findViewById(R.id.recy);
        // The wait is for exactly one entry; a second project would make the tap below ambiguous.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) projects.getAdapter()).getData().size() == 1);
        // Without measure and layout, the lookup of adapter position 0 returns no view holder, so
        // there would be nothing to tap.
        layout(projects);
        touch(projects, projects.findViewHolderForAdapterPosition(0).itemView);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailNewActivity.class.getName(), started.getComponent().getClassName());
        // `setup()` takes the detail screen through create, start and resume.
        ActivityController<ProjectDetailNewActivity> c = Robolectric.buildActivity(ProjectDetailNewActivity.class, started).setup();
        // It is recorded here so that teardown can destroy it.
        details.add(c);
        return c.get();
    }

    static List<Map<String, Object>> projects(Context context) {
        // The rows come back newest first, so callers read index 0 as the latest project.
        return new CommonDbAdapter(context, "project").queryRecordByCondition("id desc", null);
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        // Fixed bounds of 1080 by 1920 give the list room to place its rows.
        list.layout(0, 0, 1080, 1920);
    }
}
