/*
 * Exercises the public project list on the home screen's project tab. One user creates projects
 * through the app, the local tables are wiped, and a second user logs in; the tab must then list
 * the server's public projects. Tapping a row builds ProjectDetailNewActivity from the started
 * intent, and joining adds the user to the server's member list and writes a local project row.
 * Network fixes feed the tab its location, the detail screens are kept in a field so tearDown can
 * destroy them, and the sort tabs must reorder the list.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.ProjectCreatectivity;
import com.dranono.android.kunappcollect.ProjectDetailNewActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.ProjectCloudListAdapter;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.login.UserSettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import collectserver.CollectServer;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import static com.dranono.android.kunappcollect.MainScreenSteps.myTabRow;
import static com.dranono.android.kunappcollect.MainScreenSteps.open;
import static com.dranono.android.kunappcollect.MainScreenSteps.openProjectForm;
import static com.dranono.android.kunappcollect.MainScreenSteps.shownFragment;
import static com.dranono.android.kunappcollect.MainScreenSteps.saveWithCover;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.networkFix;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The public projects of the home screen's 项目 tab, sorted by its tabs, and joining one from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ProjectPublicCloudListFragmentTest {

    /**
     * Every detail screen built in a test, collected so tearDown can destroy it. A single test may
     * add more than one.
     */
    private final List<ActivityController<ProjectDetailNewActivity>> details = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test starts with an empty server and no local projects. Location access is prepared
        // and both providers are enabled, so the list can get a position.
        freshServer();
        Context app = RuntimeEnvironment.getApplication();
        new CommonDbAdapter(app, "project").deleteAll();
        forgetGpsManager();
        grantLocation();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // the detail screens listen on EventBus, which outlives a test
        for (ActivityController<ProjectDetailNewActivity> c : details) c.pause().stop().destroy();
        // Ends the main screen that MainScreenSteps started.
        MainScreenSteps.closeMain();
    }

    @Test
    public void userJoinsAnotherUsersPublicProjectAndTheTabsSortTheList() throws Exception {
        registerValidatedAndLogIn("13900000462", "secret1");
        Map<String, Object> older = createPublicProject("滇池湿地鸟类");
        // the newer project is made in a later second (proj_date is in seconds)
        long olderSeconds = (long) CollectServer.stored("projects").get(0).get("proj_date");
        // Busy-waits until the clock passes that second, so the two proj_date values differ and
        // sorting by time has a fixed order.
        waitUntil(() -> System.currentTimeMillis() / 1000 > olderSeconds);
        createPublicProject("西山植物样方");
        // Wiping the rows and record tables leaves the second user with nothing local, so both
        // projects now exist only on the server.
        MainScreenSteps.closeMain();
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "project").deleteAll();
        for (String table : new String[]{"tpl_plant_specimen", "tpl_bio_observation", "tpl_insect_survey"}) {
            new BiotracksCommonDbInit.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + table);
        }
        // A second account, so the projects belong to someone else and the join adds a new member.
        registerAndLogIn("13900000463", "secret1");

        // One fix before the screen starts and a second one right after it.
        networkFix(25.04, 102.71);
        MainActivity main = startMain();
        ProjectPublicCloudListFragment tab = projectsTab(main);
        networkFix(25.05, 102.72); // the tab sends the second fix it hears
        RecyclerView list = tab.getView().findViewById(R.id.recy);
        // Both public projects of the first user must be listed.
        waitUntil(() -> titles(list).size() == 2);

        ProjectDetailNewActivity detail = openItem(main, list, "滇池湿地鸟类");
        detail.findViewById(R.id.joinProject).performClick();
        // The join is done when the server lists two members (creator and joiner) and one local
        // row exists.
        waitUntil(() -> members(older.get("syncId")).size() == 2 && rows(main).size() == 1);
        Map<String, Object> joined = rows(main).get(0);
        assertEquals(older.get("syncId"), joined.get("syncId"));
        assertEquals("滇池湿地鸟类", joined.get("title"));
        assertEquals(older.get("tplId"), joined.get("tplId"));
        assertEquals(2, joined.get("type")); // local type 2: public
        assertEquals(1, joined.get("isupload"));
        waitUntil(() -> "已加入".equals(((TextView) detail.findViewById(R.id.joinProjectText)).getText().toString()));
        // the joined row opens as a project of one's own (the extras 我的项目 gives)
        Intent own = new Intent(main, ProjectDetailNewActivity.class).putExtra("regProjectType", 0);
        // projectCover is the project's cloud cover with the !1280wobless suffix appended.
        android.os.Bundle extras = new android.os.Bundle();
        extras.putInt("TplId", (int) joined.get("tplId"));
        extras.putInt("projectId", (int) joined.get("id"));
        extras.putInt("my_proj_type", 2);
        extras.putString("projectCover", joined.get("projectCloudCover") + "!1280wobless");
        extras.putString("projectSyncId", (String) joined.get("syncId"));
        // Kept in details so tearDown destroys it; the test only needs the build to succeed.
        details.add(Robolectric.buildActivity(ProjectDetailNewActivity.class, own.putExtras(extras)).setup());

        // 人数最多 (sort 0) puts the project with two members first, 时间最近 (sort 1) the newer one
        TabLayout sorts = tab.getView().findViewById(R.id.tb_monetary);
        // Tabs 1 and 3 are selected. Each selection reloads the list, hence the waits on the first
        // title.
        sorts.getTabAt(1).select();
        waitUntil(() -> titles(list).get(0).equals("滇池湿地鸟类"));
        // The row's member text reads 2人参与 for the creator plus the joiner.
        assertEquals("2人参与", memberNum(list, 0));
        sorts.getTabAt(3).select();
        waitUntil(() -> titles(list).get(0).equals("西山植物样方"));
    }

    @Test
    public void joiningNeedsALogin() throws Exception {
        registerValidatedAndLogIn("13900000464", "secret1");
        Map<String, Object> project = createPublicProject("金殿蝴蝶调查");
        MainActivity main = startMain();
        // Logging out goes through the settings row of the 我的 tab and then UserSettingActivity's
        // exit button, which asks for confirmation.
        UserSettingActivity settings = open(UserSettingActivity.class, tap(main, myTabRow(main, R.id.tv_btn_settings)));
        settings.findViewById(R.id.tv_btn_exit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until the login status reads 0 after the exit. The list is then loaded without a
        // login.
        waitUntil(() -> config.loginSuccessStatus() == 0);

        RecyclerView list = projectsTab(main).getView().findViewById(R.id.recy);
        waitUntil(() -> titles(list).size() == 1);
        ProjectDetailNewActivity detail = openItem(main, list, "金殿蝴蝶调查");
        detail.findViewById(R.id.joinProject).performClick();
        // The join is refused with this toast, and the server's member list keeps only the
        // creator.
        assertEquals("无网和非登录状态下不能使用", ShadowToast.getTextOfLatestToast());
        assertEquals(1, members(project.get("syncId")).size());
    }

    // ------------------------------------------------------------------ helpers

    /** Home screen → 项目 tab: the public project list. */
    private static ProjectPublicCloudListFragment projectsTab(MainActivity main) throws Exception {
        ((BottomNavigationViewEx) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_record);
        // The pager appears only after the record tab has built its view, and page 1 holds the
        // public list.
        waitUntil(() -> main.findViewById(R.id.pager) != null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        return shownFragment(main, ProjectPublicCloudListFragment.class);
    }

    /** Taps the row of this title and builds the detail screen it starts (regProjectType 2, the row's project). */
    private ProjectDetailNewActivity openItem(MainActivity main, RecyclerView list, String title) {
        // indexOf gives -1 for an unknown title, and the view holder lookup then fails on a null
        // holder.
        int position = titles(list).indexOf(title);
        layout(list);
        touch(list, list.findViewHolderForAdapterPosition(position).itemView);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ProjectDetailNewActivity.class.getName(), started.getComponent().getClassName());
        // regProjectType 2 and a serialized ProjectRecord with the tapped title are what a cloud
        // list row must send.
        assertEquals(2, started.getIntExtra("regProjectType", 0));
        assertEquals(title, ((ProjectRecord) started.getSerializableExtra("ProjectCloudRecord")).getTitle());
        ActivityController<ProjectDetailNewActivity> c = Robolectric.buildActivity(ProjectDetailNewActivity.class, started).setup();
        details.add(c);
        return c.get();
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (ProjectRecord p : ((ProjectCloudListAdapter) list.getAdapter()).getData()) out.add(p.getTitle());
        return out;
    }

    private static String memberNum(RecyclerView list, int position) {
        layout(list);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.memberNum)).getText().toString();
    }

    /**
     * Lays out at 1080×1920 so view holders exist for the visible rows.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    /**
     * Server projects are matched by sync_id, which holds the local row's syncId.
     */
    @SuppressWarnings("unchecked")
    private static List<String> members(Object syncId) {
        for (Map<String, Object> p : CollectServer.stored("projects")) {
            if (p.get("sync_id").equals(syncId)) return (List<String>) p.get("members");
        }
        throw new AssertionError("no project " + syncId + " on the server");
    }

    private static List<Map<String, Object>> rows(Context context) {
        // Rows are ordered newest id first, so get(0) is the latest row.
        return new CommonDbAdapter(context, "project").queryRecordByCondition("id desc", null);
    }

    /** Creating a project of the type 公共项目: records tab [新建] → ChooseRecordTplActivity → ProjectCreatectivity, saved and uploaded; its local row. */
    private static Map<String, Object> createPublicProject(String name) throws Exception {
        // The server count taken before saving lets the wait detect exactly one new project.
        MainActivity main = startMain();
        int before = CollectServer.stored("projects").size();
        ProjectCreatectivity create = openProjectForm(main, 0, name);
        // publicProject sets the type before saving. The server stores it as proj_type 3, while a
        // joined public project's local row has type 2.
        create.findViewById(R.id.publicProject).performClick();
        saveWithCover(create);
        // Waits until the server has the new project and the newest local row reports isupload 1.
        // Integer.valueOf(1).equals avoids unboxing a column that is still null.
        waitUntil(() -> CollectServer.stored("projects").size() == before + 1 && Integer.valueOf(1).equals(rows(main).get(0).get("isupload")));
        Map<String, Object> row = rows(main).get(0);
        assertEquals(name, row.get("title"));
        assertTrue(CollectServer.stored("projects").stream().anyMatch(p -> row.get("syncId").equals(p.get("sync_id")) && (int) p.get("proj_type") == 3));
        return row;
    }
}
