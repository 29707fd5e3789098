/*
 * Robolectric tests for a project's content screen, ProjectDetailNewActivity. A logged-in user
 * creates a project and adds a record with a photo through the record form, then the tests check
 * the local tabs (records, pictures, videos, audio). After a sync to CollectServer they check the
 * cloud view's tabs and the screens their rows start. Deleting local rows after the sync acts as a
 * second install of the same user, so the same tabs must fill from the server with rows of type
 * "cloud". Each screen made by build is kept in screens and torn down after the test; freshInstall
 * resets the server, the project table, the template table and location state before each one.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.SectionEntity;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.MediasListRecyclerViewFragment;
import com.dranono.android.kunappcollect.ui.fragment.MyProjectsFragment;
import com.dranono.android.kunappcollect.ui.fragment.ObservationRecordFragment;
import com.dranono.android.kunappcollect.ui.fragment.RecordListRecyclerViewFragment;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.identifyAs;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.startSync;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A project's content in ProjectDetailNewActivity, opened from the records tab: the local tabs (records of
 * the template table, pictures / videos / audio of the project), and the cloud view of the uploaded project
 * (ObservationRecordFragment → ProjectDetailTemp / ProjectUserInfo / the record's page).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordAddTest.ShadowTarget28LocationManager.class)
public class ProjectContentTest {
    /**
     * The template table that records are saved into; it is dropped before each test, so record
     * counts start from zero.
     */
    private static final String TABLE = "tpl_bio_observation";

    /**
     * Controllers for every screen build created, so closeScreens can take each one through pause,
     * stop and destroy.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void freshInstall() throws Exception {
        // The server is reset before the project rows are deleted, so each test's server store and
        // project table both start empty.
        freshServer();
        Context app = RuntimeEnvironment.getApplication();
        new CommonDbAdapter(app, "project").deleteAll();
        BiotracksCommonDbInit.DatabaseHelper db = new BiotracksCommonDbInit.DatabaseHelper(app);
        // IF EXISTS keeps the first run, when the table is not yet there, from failing.
        db.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE);
        db.close();
        grantLocation();
        forgetGpsManager();
    }

    @After
    public void closeScreens() {
        // the detail screens and their pages listen on EventBus, which outlives a test
        for (ActivityController<? extends Activity> c : screens) c.pause().stop().destroy();
        screens.clear();
        MainScreenSteps.closeMain();
    }

    @Test
    public void aRecordAndItsPhotoShowInTheLocalTabs() throws Exception {
        // Each test registers a different phone number, so the accounts do not clash.
        registerValidatedAndLogIn("13900000171", "secret1");
        MainActivity main = createProject("样线丙");
        File photo = addRecordWithPhoto(main);
        ProjectDetailNewActivity detail = openProject(main);
        // The newest row of the template table is the record the form just saved.
        Map<String, Object> record = new CommonDbAdapter(main, TABLE).queryRecordByCondition("id desc", null).get(0);

        // 记录: the template table's row, found by the row id it opens
        waitUntil(() -> page(detail, RecordListRecyclerViewFragment.class) != null && items(page(detail, RecordListRecyclerViewFragment.class)).size() == 1);
        RecyclerView records = page(detail, RecordListRecyclerViewFragment.class);
        // Each list row wraps the record as a map under "data" and marks where it came from under
        // "type".
        Map<?, ?> shown = (Map<?, ?>) items(records).get(0).get("data");
        assertEquals("local", items(records).get(0).get("type"));
        assertEquals(record.get("id"), shown.get("id"));
        // Tab labels take the form name, two spaces, the count, and a trailing space.
        assertEquals("记录  1 ", tabText(detail, 0));

        // 图片: the record's photo, a normalpic row of the project
        tab(detail, 1);
        waitUntil(() -> page(detail, MediasListRecyclerViewFragment.class) != null && items(page(detail, MediasListRecyclerViewFragment.class)).size() == 1);
        RecyclerView pictures = page(detail, MediasListRecyclerViewFragment.class);
        assertEquals(photo.getPath(), ((Map<?, ?>) items(pictures).get(0).get("data")).get("picpath"));
        assertEquals("图片  1 ", tabText(detail, 1));

        // 视频 and 音频: nothing of this project in resourceVideo / resourceAudio
        tab(detail, 2);
        // Counts of 0 show that the project has no video or audio rows.
        waitUntil(() -> "视频  0 ".equals(tabText(detail, 2)));
        tab(detail, 3);
        waitUntil(() -> "音频  0 ".equals(tabText(detail, 3)));
    }

    @Test
    public void theUploadedProjectsRecordsSpeciesAndMembersOpenTheirScreens() throws Exception {
        ProjectDetailNewActivity detail = syncedProject("13900000172");
        // The server's stored project and record give the sync ids that the screens' intents must
        // carry.
        String project = (String) CollectServer.stored("projects").get(0).get("sync_id");
        String record = (String) CollectServer.stored("records").get(0).get("sync_id");
        String me = (String) CollectServer.stored("records").get(0).get("user_id");

        // the local detail's [成员] opens the cloud view (regProjectType 1)
        waitUntil(() -> detail.findViewById(R.id.cloudProjectBtn).isShown());
        ProjectDetailNewActivity cloud = build(ProjectDetailNewActivity.class, tap(detail, detail.findViewById(R.id.cloudProjectBtn)));
        // The cloud view is the same activity, started with regProjectType 1.
        assertEquals(1, cloud.getIntent().getIntExtra("regProjectType", 0));
        // The first three cloud tabs each show a count of 1 for the one record, species and
        // member.
        waitUntil(() -> "1".equals(tabNumber(cloud, 0)) && "1".equals(tabNumber(cloud, 1)) && "1".equals(tabNumber(cloud, 2)));

        // 素材 (shown first): the identified species → ProjectDetailTemp, its pictures in the project
        waitUntil(() -> observations(cloud, 1) != null && items(observations(cloud, 1)).size() == 1);
        RecyclerView species = observations(cloud, 1);
        assertEquals("马缨杜鹃", items(species).get(0).get("ident_name_zh"));
        // touch takes an adapter position, which counts section heads that items leaves out, so
        // this position 1 need not be items' index 1.
        Intent temp = touch(cloud, species, 1);
        assertEquals(ProjectDetailTemp.class.getName(), temp.getComponent().getClassName());
        assertEquals(project, temp.getStringExtra("sync_id"));
        // The title combines the Chinese name with the Latin name in parentheses.
        assertEquals("马缨杜鹃(Rhododendron delavayi)", temp.getStringExtra("postTitle"));
        ProjectDetailTemp pictures = build(ProjectDetailTemp.class, temp);
        RecyclerView picList = pictures.findViewById(R.id.scroll);
        waitUntil(() -> items(picList).size() == 1);
        // The picture shown is the one media file the server stored, with uf_cate 1.
        assertEquals(CollectServer.stored("media").get(0).get("uf_src"), items(picList).get(0).get("uf_src"));
        assertEquals(1, items(picList).get(0).get("uf_cate"));

        // 记录: the record → its page in CommonBrowserPageActivity
        tab(cloud, 0);
        waitUntil(() -> observations(cloud, 0) != null && items(observations(cloud, 0)).size() == 1);
        RecyclerView records = observations(cloud, 0);
        // The record page URL is the cloud detail constant with tpl_id=35 and the record's sync
        // id.
        String page = Constant.URL_GETCLOUDRECORDDETAIL + "?tpl_id=35&sync_id=" + record;
        assertRecordPage(page, touch(cloud, records, 1));

        // 观察者: the member → ProjectUserInfo with his records, each opening the same page
        tab(cloud, 2);
        waitUntil(() -> observations(cloud, 2) != null && items(observations(cloud, 2)).size() == 1);
        RecyclerView observers = observations(cloud, 2);
        Intent user = touch(cloud, observers, 2);
        assertEquals(ProjectUserInfo.class.getName(), user.getComponent().getClassName());
        assertEquals(me, user.getStringExtra("uid"));
        assertEquals("林间", user.getStringExtra("user_name"));
        // The observer tab opens ProjectUserInfo with dataType 0 (records); the identifier tab
        // below uses 1 (species).
        assertEquals(0, user.getIntExtra("dataType", -1));
        ProjectUserInfo info = build(ProjectUserInfo.class, user);
        assertEquals("林间", ((TextView) info.findViewById(R.id.t_nickname)).getText().toString());
        RecyclerView mine = info.findViewById(R.id.scroll);
        waitUntil(() -> items(mine).size() == 1);
        assertEquals(record, items(mine).get(0).get("sync_id"));
        // Records listed under the member open the same page as the record tab does.
        assertRecordPage(page, touch(info, mine, 0));
    }

    @Test
    public void theIdentifiersTabOpensTheSpeciesAMemberIdentified() throws Exception {
        ProjectDetailNewActivity detail = syncedProject("13900000173");
        String me = (String) CollectServer.stored("records").get(0).get("user_id");
        waitUntil(() -> detail.findViewById(R.id.cloudProjectBtn).isShown());
        ProjectDetailNewActivity cloud = build(ProjectDetailNewActivity.class, tap(detail, detail.findViewById(R.id.cloudProjectBtn)));

        // 鉴定者 → ProjectUserInfo in its species mode (dataType 1) → ProjectDetailTemp
        tab(cloud, 3);
        waitUntil(() -> observations(cloud, 3) != null && items(observations(cloud, 3)).size() == 1);
        // The identifier listed is the same user who uploaded the record.
        assertEquals(me, items(observations(cloud, 3)).get(0).get("user_id"));
        Intent user = touch(cloud, observations(cloud, 3), 2);
        assertEquals(ProjectUserInfo.class.getName(), user.getComponent().getClassName());
        assertEquals(1, user.getIntExtra("dataType", -1));
        ProjectUserInfo info = build(ProjectUserInfo.class, user);
        RecyclerView species = info.findViewById(R.id.scroll);
        waitUntil(() -> items(species).size() == 1);
        assertEquals("马缨杜鹃", items(species).get(0).get("ident_name_zh"));
        Intent temp = touch(info, species, 0);
        assertEquals(ProjectDetailTemp.class.getName(), temp.getComponent().getClassName());
        assertEquals("马缨杜鹃(Rhododendron delavayi)", temp.getStringExtra("postTitle"));
        // species_id is passed from the row's ident_species_id.
        assertEquals(items(species).get(0).get("ident_species_id"), temp.getStringExtra("species_id"));
    }

    /**
     * Second-install case: the records and pictures tabs must come from the server, as rows of
     * type cloud.
     */
    @Test
    public void aRecordAndPhotoOnlyOnTheServerShowInTheLocalTabsFromTheCloud() throws Exception {
        ProjectDetailNewActivity synced = syncedProject("13900000174");
        String record = (String) CollectServer.stored("records").get(0).get("sync_id");
        // another install of the same user: the project's rows only, its record and photo only on the server
        new CommonDbAdapter(synced, TABLE).deleteAll();
        new CommonDbAdapter(synced, "normalpic").deleteAll();
        // A new main screen is started so that the project list and detail load from the reduced
        // tables.
        ProjectDetailNewActivity detail = openProject(MainScreenSteps.startMain());

        waitUntil(() -> page(detail, RecordListRecyclerViewFragment.class) != null && items(page(detail, RecordListRecyclerViewFragment.class)).size() == 1);
        Map<String, Object> shown = items(page(detail, RecordListRecyclerViewFragment.class)).get(0);
        assertEquals("cloud", shown.get("type"));
        assertEquals(record, ((Map<?, ?>) shown.get("data")).get("sync_id"));
        waitUntil(() -> "记录  1 ".equals(tabText(detail, 0)));

        tab(detail, 1);
        waitUntil(() -> page(detail, MediasListRecyclerViewFragment.class) != null && items(page(detail, MediasListRecyclerViewFragment.class)).size() == 1);
        Map<String, Object> photo = items(page(detail, MediasListRecyclerViewFragment.class)).get(0);
        assertEquals("cloud", photo.get("type"));
        // The cloud picture's path is the server's uf_src with "!236" appended.
        assertEquals(CollectServer.stored("media").get(0).get("uf_src") + "!236", ((Map<?, ?>) photo.get("data")).get("picpath"));
        waitUntil(() -> "图片  1 ".equals(tabText(detail, 1)));
    }

    @Test
    public void anAudioOnlyOnTheServerPlaysFromTheAudioTab() throws Exception {
        registerValidatedAndLogIn("13900000175", "secret1");
        MainActivity main = createProject("鸟鸣样线");
        // syncId of the newest project row, used to link the audio to this project.
        String project = (String) new CommonDbAdapter(main, "project").queryRecordByCondition("id desc", null).get(0).get("syncId");
        File sound = new File(main.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "wren.mp3");
        sound.getParentFile().mkdirs();
        // A six-byte file that begins with the ASCII letters ID3 serves as the audio file.
        Files.write(sound.toPath(), new byte[]{'I', 'D', '3', 4, 0, 0});
        ContentValues values = new ContentValues();
        values.put("filePath", sound.getPath());
        values.put("duration", 7);
        values.put("size", sound.length());
        values.put("isSync", 0);
        values.put("isPublic", 1);
        values.put("rel_project_sync_ids", project);
        values.put("rel_record_sync_ids", "");
        // The values link the audio to the project through rel_project_sync_ids and mark it as not
        // yet synced (isSync 0), so the next sync uploads it.
        SyncUtil.getInstance(main).saveResourceFree(main, values, DateUtil.getUnixCurrentTimeMillis(), "resourceAudio");
        startSync(openProject(main));
        // Waits until the server holds exactly one media file, the audio.
        waitUntil(() -> CollectServer.stored("media").size() == 1);
        // another install of the same user: the audio only on the server
        new CommonDbAdapter(main, "resourceAudio").deleteAll();
        ProjectDetailNewActivity detail = openProject(MainScreenSteps.startMain());

        // Tab 3 is the audio tab, a MediasListRecyclerViewFragment with dataType 3.
        tab(detail, 3);
        waitUntil(() -> page(detail, MediasListRecyclerViewFragment.class) != null && items(page(detail, MediasListRecyclerViewFragment.class)).size() == 1);
        RecyclerView sounds = page(detail, MediasListRecyclerViewFragment.class);
        assertEquals("cloud", items(sounds).get(0).get("type"));
        Intent play = touch(detail, sounds, 1);
        assertEquals(AudioPlayerPage.class.getName(), play.getComponent().getClassName());
        // The player is handed the server's uf_src as its path.
        assertEquals(CollectServer.stored("media").get(0).get("uf_src"), play.getStringExtra("audio_path"));
    }

    // ------------------------------------------------------------------ helpers

    /** A project with a record and its photo, both synced through the app's own sync (the detail's upToCloud → CreateUploadPopup → start). */
    private ProjectDetailNewActivity syncedProject(String phone) throws Exception {
        // Used by the cloud tests: a project with one record and one photo, synced before the
        // test's own steps start.
        registerValidatedAndLogIn(phone, "secret1");
        MainActivity main = createProject("样线丁");
        addRecordWithPhoto(main);
        ProjectDetailNewActivity detail = openProject(main);
        // startSync runs the detail screen's own upload flow.
        startSync(detail);
        // Waits for the server to hold one record and one media file.
        waitUntil(() -> CollectServer.stored("records").size() == 1 && CollectServer.stored("media").size() == 1);
        return detail;
    }

    /** The record page the tap started: the web view loads its URL, and the stand-in's page shows the record. */
    private void assertRecordPage(String url, Intent started) throws Exception {
        // The started intent must target the browser screen and carry the URL under mBoundUrl.
        assertEquals(CommonBrowserPageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("mBoundUrl"));
        CommonBrowserPageActivity browser = build(CommonBrowserPageActivity.class, started);
        // The WebView is the first child of the web_view container, and its last loaded URL must
        // be the same page.
        assertEquals(url, shadowOf((WebView) ((ViewGroup) browser.findViewById(R.id.web_view)).getChildAt(0)).getLastLoadedUrl());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The page is fetched again over HTTP, the same way as fetch in OfflineMapCenterTest, to
        // check the record data it contains.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        String html = body.toString("UTF-8");
        // The HTML must contain the species name, the 林下 location typed into the form, and the
        // uploaded media's uf_src.
        assertTrue(html, html.contains("马缨杜鹃") && html.contains("林下") && html.contains(
                (String) CollectServer.stored("media").get(0).get("uf_src")));
    }

    /** Creating a project: records tab [新建] → ChooseRecordTplActivity → its first template (生物多样性观察) → ProjectCreatectivity, saved and uploaded. */
    private static MainActivity createProject(String name) throws Exception {
        // createProject opens the 新建 flow and saves a project named name from template 0.
        MainActivity main = startMain();
        MainScreenSteps.createProject(main, 0, name);
        // Waits until both the server holds the project and the local row is marked isupload=1.
        waitUntil(() -> CollectServer.stored("projects").size() == 1 && new CommonDbAdapter(main, "project").getCount("isupload=?", new String[]{"1"}) == 1);
        return main;
    }

    /** The project's add button in my projects → the record form: location, a camera photo, an identification in IdentifyActivity, saved. */
    private File addRecordWithPhoto(MainActivity main) throws Exception {
        // The photo is written to the app's external Pictures folder.
        File photo = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "observation.jpg");
        // the camera's picture is the newest file there
        BufferedImage white = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB); // like no species the recogniser knows
        java.awt.Graphics paint = white.getGraphics();
        paint.setColor(java.awt.Color.WHITE);
        paint.fillRect(0, 0, 40, 30);
        ImageIO.write(white, "jpg", photo);
        // The modification time is set 60,000 ms ahead of now.
        photo.setLastModified(System.currentTimeMillis() + 60_000L);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // A location is simulated before the form opens and again after it is built, so the form's
        // latlon field gets a fix.
        shadowOf(locations).simulateLocation(location());
        RecyclerView projects = projectList(main);
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) projects.getAdapter()).getData().size() == 1);
        projects.measure(0, 0);
        projects.layout(0, 0, 1080, 1920);
        RecordAddAndShowActivity form = build(RecordAddAndShowActivity.class, tap(main, projects.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addBtn)));
        idle(300); // the form is built 220 ms after start
        // The second fix arrives after the form is built, and 100 ms of idling lets the form
        // handle it before the assert.
        shadowOf(locations).simulateLocation(location());
        idle(100);
        // Latitude 25.0 and longitude 102.7 from location() show as N25.000000,E102.700000, with
        // six decimals.
        assertEquals("N25.000000,E102.700000", ((TextView) ((View) form.findViewById(R.id.viewBaseRoot).findViewWithTag("latlon"))
                .findViewById(R.id.inputArea)).getText().toString());
        ((EditText) ((View) form.findViewById(R.id.viewBaseRoot).findViewWithTag("location")).findViewById(R.id.inputArea)).setText("林下");
        form.findViewById(R.id.AddPhotos).performClick();
        answerPicker(form);
        TextView identText = form.findViewById(R.id.identText);
        // The hint 暂无结果 shows that recognition of the white photo has finished, so the
        // identification can be chosen by hand.
        waitUntil(() -> "暂无结果".equals(String.valueOf(identText.getHint())));

        form.findViewById(R.id.identWrap).performClick();
        identifyAs(form, "马缨", "马缨杜鹃");

        // btn_right2 saves the record; a finishing form means the save went through, and the toast
        // explains it if not.
        form.findViewById(R.id.btn_right2).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), form.isFinishing());
        return photo;
    }

    /** Taps the project in my projects and builds the detail screen it starts. */
    private ProjectDetailNewActivity openProject(MainActivity main) throws Exception {
        // Position 0, since each test has just one project.
        return build(ProjectDetailNewActivity.class, touch(main, projectList(main), 0));
    }

    private static RecyclerView projectList(MainActivity main) {
        // Takes the first MyProjectsFragment; get() throws if main holds none.
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyProjectsFragment).findFirst().get().getView().findViewById(R.id.recy);
    }

    private <T extends Activity> T build(Class<T> screen, Intent started) {
        // Checking the component first fails with a clear message when a tap started a different
        // screen.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume; the controller is kept so closeScreens can destroy
        // it.
        ActivityController<T> c = Robolectric.buildActivity(screen, started).setup();
        screens.add(c);
        return c.get();
    }

    /** A finger tap on an adapter position, as the lists' OnItemClickListener (a touch listener) hears it; the screen it starts. */
    private static Intent touch(Activity activity, RecyclerView list, int position) {
        // Lays the list out first, so the view holder at this position exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The tap goes through the list's touch handling, because the item click listener reacts
        // to touch events.
        MainScreenSteps.touch(list, list.findViewHolderForAdapterPosition(position).itemView);
        // Returns the next intent started from this activity, or null if the tap started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The rows of a list (section heads left out), as the maps the screen holds. */
    private static List<Map<String, Object>> items(RecyclerView list) {
        List<Map<String, Object>> rows = new ArrayList<>();
        // Every adapter item is cast to SectionEntity; heads are skipped, and rows are unwrapped
        // from t.
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
            @SuppressWarnings("unchecked")
            SectionEntity<Map<String, Object>> s = (SectionEntity<Map<String, Object>>) o;
            if (!s.isHeader) rows.add(s.t);
        }
        return rows;
    }

    private static void tab(ProjectDetailNewActivity detail, int position) {
        ((SmartTabLayout) detail.findViewById(R.id.sliding_tabs)).getTabAt(position).performClick();
        idle(100);
    }

    private static String tabText(ProjectDetailNewActivity detail, int position) {
        // Reads the tab's text1 label, e.g. "记录  1 ".
        return ((TextView) ((SmartTabLayout) detail.findViewById(R.id.sliding_tabs)).getTabAt(position).findViewById(R.id.text1)).getText().toString();
    }

    private static String tabNumber(ProjectDetailNewActivity detail, int position) {
        // Reads only the tab's number view, which the cloud view fills with its counts.
        return ((TextView) ((SmartTabLayout) detail.findViewById(R.id.sliding_tabs)).getTabAt(position).findViewById(R.id.number)).getText().toString();
    }

    /** The list of the shown local page of this kind, or null while it is not built. */
    private static RecyclerView page(ProjectDetailNewActivity detail, Class<? extends Fragment> kind) {
        // Tabs 1–3 all show a MediasListRecyclerViewFragment and differ only by their dataType
        // argument; matching it to the pager's current item picks the one shown, e.g. dataType 3
        // after tab(detail, 3).
        ViewPager pager = detail.findViewById(R.id.pager);
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.getView() != null && f.getArguments().getInt("dataType") == pager.getCurrentItem()) {
                return f.getView().findViewById(R.id.scroll);
            }
        }
        return null;
    }

    /** The list of the cloud page at this position, or null while it is not built. */
    private static RecyclerView observations(ProjectDetailNewActivity cloud, int position) {
        // Matches dataType to the position without checking the pager, so the page is found once
        // built, even if it is not the tab shown.
        for (Fragment f : cloud.getSupportFragmentManager().getFragments()) {
            if (f instanceof ObservationRecordFragment && f.getView() != null && f.getArguments().getInt("dataType") == position) {
                return f.getView().findViewById(R.id.scroll);
            }
        }
        return null;
    }

    private static Location location() {
        // A fixed GPS fix: 25.0 N, 102.7 E, altitude 1893.4, stamped with the current time.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.0);
        location.setLongitude(102.7);
        location.setAltitude(1893.4);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
