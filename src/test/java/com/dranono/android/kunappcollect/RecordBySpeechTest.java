/*
 * Runs voice record entry end to end under Robolectric. Each test creates a project, opens a fresh
 * main screen, sets the sentence the speech engine will report through EventManagerFactory, taps
 * the project's speech button and inspects the form and popup that follow. createProject deletes
 * every speechList row, and openBySpeech and waitForSpeechExamples wait until the next main screen
 * has refetched the rows for template 35. So a project must be created before the main screen
 * under test is built. The heard sentence is shared static state and is reset after every test.
 */
package com.dranono.android.kunappcollect;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.baidu.speech.EventManagerFactory;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;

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

import java.time.Duration;
import java.util.List;
import java.util.Map;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.input;
import static com.dranono.android.kunappcollect.MainScreenSteps.projectRow;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Add a record by voice, from the project's speech button on the records tab: the speech popup hears a
 * sentence, the template's speech example (speech/list, kept in speechList) picks the fields it fills.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordAddTest.ShadowTarget28LocationManager.class)
public class RecordBySpeechTest {

    @Before
    public void setUp() throws Exception {
        freshServer();
        registerValidatedAndLogIn("13900000082", "secret82");
        // Location and audio permissions are granted up front so neither the form's location fix
        // nor the speech popup stops at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO);
        forgetGpsManager();
    }

    @After
    public void tearDown() {
        // The heard sentence is static, so clearing it keeps one test's sentence from leaking into
        // the next.
        EventManagerFactory.setHeardText(null);
    }

    @Test
    public void aSpokenSentenceFillsTheSpeciesAndCountAndTheRecordIsSaved() throws Exception {
        ProjectRecord project = createProject(35, "翠湖观鸟");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // A fix is simulated before the form exists; it is sent again once the form is open, and
        // the test waits for the form's latlon field to fill from it.
        shadowOf(locations).simulateLocation(location(25.05, 102.70));

        EventManagerFactory.setHeardText("绿孔雀数量十二");
        RecordAddAndShowActivity form = openBySpeech(main, project);
        shadowOf(locations).simulateLocation(location(25.05, 102.70));
        waitUntil(() -> input(form, "latlon").getText().length() > 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View panel = popup.getContentView();
        // The confirm button appears only once the sentence matched an example; the second test
        // shows it staying GONE without a match.
        waitUntil(() -> panel.findViewById(R.id.confirmSpeech).getVisibility() == View.VISIBLE);
        assertEquals("绿孔雀数量十二", ((TextView) panel.findViewById(R.id.recogText)).getText().toString());
        // the example the sentence matched is marked in the popup's list
        List<Map<String, Object>> examples = ((BaseQuickAdapter<Map<String, Object>, ?>) ((RecyclerView) panel.findViewById(R.id.recy)).getAdapter()).getData();
        // Template 35 has exactly one speech example, and the heard sentence marks it checked.
        assertEquals(1, examples.size());
        assertEquals(true, examples.get(0).get("isChecked"));

        // Confirming closes the popup and fills the form: the count becomes 12 in individual_num,
        // and the species goes to identText.
        panel.findViewById(R.id.confirmSpeech).performClick();
        assertFalse(popup.isShowing());
        assertEquals("12", input(form, "individual_num").getText().toString());
        assertEquals("绿孔雀", ((TextView) form.findViewById(R.id.identText)).getText().toString());

        // btn_right2 saves the record; if the form does not finish, the latest toast text becomes
        // the assertion message.
        form.findViewById(R.id.btn_right2).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), form.isFinishing());
        // Saved records live in the template's table, tpl_bio_observation, and are found by the
        // project id.
        List<Map<String, Object>> rows = new CommonDbAdapter(form, "tpl_bio_observation").queryRecordListByWhere("relative_project_id=?",
                new String[]{String.valueOf(project.getId())});
        assertEquals(1, rows.size());
        assertEquals("12", String.valueOf(rows.get(0).get("individual_num")));
        // the species part went through the local species search: latin name and label
        assertTrue(String.valueOf(rows.get(0).get("ident")), String.valueOf(rows.get(0).get("ident")).contains("\"Pavo muticus|绿孔雀|"));
    }

    @Test
    public void silenceAndASentenceWithoutTheExampleWordFillNothing() throws Exception {
        ProjectRecord project = createProject(35, "滇池观鸟");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // With no sentence set, the popup reports silence through its fixed message instead of
        // filling anything.
        EventManagerFactory.setHeardText(null);
        RecordAddAndShowActivity form = openBySpeech(main, project);
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TextView heard = panel.findViewById(R.id.recogText);
        waitUntil(() -> "好像还没说话".equals(heard.getText().toString()));

        // retry: the sentence lacks the example's key word 数量
        EventManagerFactory.setHeardText("绿孔雀十二只");
        panel.findViewById(R.id.recogBtn).performClick();
        // Both conditions are needed: the new text alone can show before recognition ends, and
        // recogBtn visible again marks the end.
        waitUntil(() -> "绿孔雀十二只".equals(heard.getText().toString()) && panel.findViewById(R.id.recogBtn).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, panel.findViewById(R.id.confirmSpeech).getVisibility());
        assertEquals("1", input(form, "individual_num").getText().toString()); // the template's default
        // No species was picked, so identText stays empty.
        assertEquals("", ((TextView) form.findViewById(R.id.identText)).getText().toString());
    }

    @Test
    public void retryAndCloseBeforeThePopupsSetupNeitherCrashNorStartListening() throws Exception {
        ProjectRecord project = createProject(35, "洱海观鸟");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        EventManagerFactory.setHeardText("绿孔雀数量十二");
        openBySpeech(main, project);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View panel = popup.getContentView();
        TextView heard = panel.findViewById(R.id.recogText);
        assertEquals("", heard.getText().toString()); // the popup's 300 ms setup has not run yet
        // Retry and close are tapped before the delayed setup, the window in which the popup has
        // no listener yet.
        panel.findViewById(R.id.recogBtn).performClick();
        panel.findViewById(R.id.closePanel).performClick();
        assertFalse(popup.isShowing());

        // Two seconds is well past the 300 ms setup, so any listening it had scheduled would have
        // run and set the heard text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", heard.getText().toString()); // the closed popup never listened
    }

    @Test
    public void aTemplateWithoutSpeechExamplesOffersNoVoiceEntry() throws Exception {
        // Template 73 has no speech examples in speechList.
        ProjectRecord project = createProject(73, "蝴蝶调查");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait is on template 35's rows, which shows the example sync has finished, so the
        // absence of rows for 73 is final.
        waitForSpeechExamples();

        // Drains every activity started so far, so the null check below sees only what the speech
        // tap starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens the earlier steps started
        }
        speechButton(main, project).performClick();
        // The toast replaces the form; nothing is started.
        assertEquals("暂不可用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The records tab's project list (MyProjectsFragment) → the project's speech button → the form in voice mode. */
    private static RecordAddAndShowActivity openBySpeech(MainActivity main, ProjectRecord project) throws Exception {
        waitForSpeechExamples();
        speechButton(main, project).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordAddAndShowActivity.class.getName(), next.getComponent().getClassName());
        // audioType 1 is the extra that opens the form in voice mode; 0 is the fallback if it is
        // absent.
        assertEquals(1, next.getIntExtra("audioType", 0));
        RecordAddAndShowActivity form = Robolectric.buildActivity(RecordAddAndShowActivity.class, next).setup().get();
        // the form, and with it the speech popup, is built 220 ms after start
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        return form;
    }

    /** speech/list, fetched at start after the cloud project list (project/get_list), has filled speechList. */
    private static void waitForSpeechExamples() throws Exception {
        // createProject deleted every speechList row, so any row for template 35 means the new
        // main screen has refetched the examples.
        waitUntil(() -> new CommonDbAdapter(RuntimeEnvironment.getApplication(), "speechList").getCount("speech_tpl = ?", new String[]{"35"}) > 0);
    }

    private static View speechButton(MainActivity main, ProjectRecord project) throws Exception {
        return projectRow(main, project).findViewById(R.id.speechBtn);
    }

    private static Location location(double lat, double lon) {
        // A full GPS fix with altitude and the current time, used with simulateLocation.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(1890);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Project creation's steps: a project of template tplId with a cover, made from the records tab and uploaded; then the app is closed. */
    private static ProjectRecord createProject(int tplId, String title) throws Exception {
        // A separate main screen is used only to create the project; it is destroyed once the
        // server holds the project, so the test's own main screen starts a new sync.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ProjectRecord project = MainScreenSteps.createProject(controller.get(), tplId, title);
        // Waits on the server's stored projects by name, since upload runs asynchronously.
        waitUntil(() -> CollectServer.stored("projects").stream().anyMatch(p -> title.equals(p.get("proj_name"))));
        controller.pause().stop().destroy();
        // the next main screen's project sync clears the examples and fetches them again: its rows are the ones to wait for
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "speechList").deleteAll();
        return project;
    }
}
