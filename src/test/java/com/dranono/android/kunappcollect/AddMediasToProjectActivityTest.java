/*
 * Tests AddMediasToProjectActivity, reached from a project row's add-photos button or from a
 * project's detail popup. setUp empties the local media and project tables and drops the template
 * tables, then resets the server. createProject then builds each project through the real form and
 * waits until it is uploaded. Every screen a test builds goes through build(), which records its
 * controller in started so tearDown can destroy it. Media come in through answerPicker. Saving
 * with btn_right2 writes rows that are checked by the target project's syncId.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.MyProjectsFragment;
import com.dranono.android.kunappcollect.ui.view.RecordAddToProjectModView;
import com.dranono.android.kunappcollect.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.find;
import static com.dranono.android.kunappcollect.MainScreenSteps.identifyAs;
import static com.dranono.android.kunappcollect.MainScreenSteps.openProjectForm;
import static com.dranono.android.kunappcollect.MainScreenSteps.saveWithCover;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a batch of media (photos, videos or audio) to a project, with identification, through AddMediasToProjectActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddMediasToProjectActivityTest {

    /**
     * Controllers of every activity built through build(); tearDown drives each through pause,
     * stop and destroy and then clears the list, so no screen carries over into the next test.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the sandbox's database outlives a test: start as a fresh install
        for (String table : new String[]{"project", "normalpic", "resourceVideo", "resourceAudio"}) {
            // deleteAll on each media and project table, so row counts and "id desc" lookups see
            // only this test's rows.
            new CommonDbAdapter(app, table).deleteAll();
        }
        for (String table : new String[]{"tpl_plant_specimen", "tpl_bio_observation", "tpl_insect_survey"}) {
            // IF EXISTS keeps the drop from failing when a template table was never created in
            // this sandbox.
            new BiotracksCommonDbInit.DatabaseHelper(app).getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + table);
        }
        freshServer();
    }

    @After
    public void tearDown() {
        // these screens listen on EventBus, which outlives a test
        for (ActivityController<? extends Activity> c : started) c.pause().stop().destroy();
        started.clear();
        MainScreenSteps.closeMain();
    }

    @Test
    public void photosFromTheProjectListGoToTheChosenProjectWithTheIdentification() throws Exception {
        registerValidatedAndLogIn("13900001101", "secret1");
        MainActivity main = startMain();
        Map<String, Object> first = createProject(main, "样线甲");
        // a project's sync id is its founder and creation second: the second project is made in a later second
        waitUntil(() -> DateUtil.getUnixCurrentTimeMillis() > Long.parseLong(String.valueOf(first.get("addtime"))));
        Map<String, Object> second = createProject(main, "样线乙");

        // records tab: the first project's [添加照片]
        RecyclerView list = projectList(main);
        // Both projects must be in the adapter before rows are laid out and looked up.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 2);
        // findViewHolderForAdapterPosition returns null until the list has been measured and laid
        // out.
        layout(list);
        // position() finds the row by id instead of assuming an order for the two projects.
        list.findViewHolderForAdapterPosition(position(list, first.get("id"))).itemView.findViewById(R.id.addPhotosBtn).performClick();
        AddMediasToProjectActivity add = build(AddMediasToProjectActivity.class, shadowOf(main).getNextStartedActivity());
        TextView target = add.findViewById(R.id.shareToText);
        assertEquals("样线甲", target.getText().toString());

        // the camera (stand-in: the newest picture); the first photo is sent for recognition, which finds nothing
        File photo = picture("primula.jpg", 1);
        add.findViewById(R.id.AddPhotos).performClick();
        // 909 is the request code the add-photos button uses; answerPicker answers that request
        // with the picture just written.
        assertEquals(909, answerPicker(add).requestCode);
        TextView identText = add.findViewById(R.id.identText);
        // The recogniser's empty answer shows as the hint, not the text, of identText.
        waitUntil(() -> "暂无结果".equals(String.valueOf(identText.getHint())));

        // identification to species in IdentifyActivity
        add.findViewById(R.id.identWrap).performClick();
        // Searches for the first term and picks the full species name, which then fills identText.
        identifyAs(add, "马缨", "马缨杜鹃");
        assertEquals("马缨杜鹃", identText.getText().toString());

        // another target project through ChooseProjectActivity
        find(add.getWindow().getDecorView(), RecordAddToProjectModView.class).findViewById(R.id.Wrap).performClick();
        Intent choosing = shadowOf(add).getNextStartedActivity();
        // The chooser is told which project is current, here still the first one.
        assertEquals(first.get("id"), choosing.getIntExtra("chooseProjectid", 0));
        ChooseProjectActivity choose = build(ChooseProjectActivity.class, choosing);
        RecyclerView projects = choose.findViewById(R.id.recy);
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) projects.getAdapter()).getData().size() == 2);
        layout(projects);
        // The second project is found by its id, because the list's order is not assumed.
        touch(projects, projects.findViewHolderForAdapterPosition(position(projects, second.get("id"))).itemView);
        // Picking a project finishes the chooser; its answer renames the form's target project.
        waitUntil(choose::isFinishing);
        assertEquals("样线乙", target.getText().toString());

        // btn_right2 saves the batch and closes the screen.
        add.findViewById(R.id.btn_right2).performClick();
        assertTrue(add.isFinishing());
        assertEquals("已添加1个图片到项目", ShadowToast.getTextOfLatestToast());
        // Looks the photo up under the second project's sync id, the one chosen last, not the one
        // the screen opened with.
        List<Map<String, Object>> rows = new CommonDbAdapter(main, "normalpic").queryRecordListByWhere("rel_project_sync_ids=?",
                new String[]{(String) second.get("syncId")});
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        assertEquals(photo.getPath(), row.get("picpath"));
        // A photo added straight to a project has no record, so its record sync ids are empty.
        assertEquals("", row.get("rel_record_sync_ids"));
        assertEquals("1", String.valueOf(row.get("isAddToProject")));
        assertEquals("1", String.valueOf(row.get("isIdentify")));
        // describe holds the latin name and the chosen name joined by "|".
        assertEquals("Rhododendron delavayi|马缨杜鹃", row.get("describe"));
        // the identification as the ident view holds it: id, science level (-1: a name from the word list), category,
        // identifier, date, …, "latin|name"
        String identification = String.valueOf(row.get("identify"));
        // Only the date field varies from run to run, so the pattern fixes every other field and
        // lets that one be any digits and dashes.
        assertTrue(identification, identification.matches("\\[\"0\",\"-1\",\"5\",\"林间\",\"[-0-9]+\",\"1\",\"0\",\"0\",\"Rhododendron delavayi\\|马缨杜鹃\"\\]"));
        // The first project must get nothing, which proves the chooser moved the photo rather than
        // copying it.
        assertTrue(new CommonDbAdapter(main, "normalpic").queryRecordListByWhere("rel_project_sync_ids=?",
                new String[]{(String) first.get("syncId")}).isEmpty());
    }

    @Test
    public void audioFromTheProjectScreenIsConvertedToMp3AndKept() throws Exception {
        registerValidatedAndLogIn("13900001102", "secret1");
        MainActivity main = startMain();
        Map<String, Object> project = createProject(main, "鸟鸣样线");
        // The app's external Music folder may not exist yet in the sandbox, so it is created
        // before the file is written.
        File music = main.getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        music.mkdirs();
        // 19 ASCII bytes, so the size column is expected to read "19".
        byte[] sound = "RIFF a wren at dawn".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(music, "wren.wav").toPath(), sound);

        // records tab: the project → its screen → [+] → 添加音频
        ProjectDetailNewActivity detail = openProject(main);
        // The detail screen's takePhotos button opens a popup list of media kinds; index 2 is the
        // audio entry, checked by its label first.
        detail.findViewById(R.id.takePhotos).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popList);
        assertEquals("添加音频", items.getAdapter().getItem(2));
        // performItemClick with a null view still reaches the list's item-click listener for
        // position 2.
        items.performItemClick(null, 2, 2);
        Intent next = shadowOf(detail).getNextStartedActivity();
        // mType tells AddMediasToProjectActivity which kind of media the form collects.
        assertEquals("音频", next.getStringExtra("mType"));
        AddMediasToProjectActivity add = build(AddMediasToProjectActivity.class, next);

        // the audio grid's add tile → the gallery (stand-in: the newest sound)
        // the media grid is the first row of the form, the identification and project rows follow it
        RecyclerView grid = ((android.view.ViewGroup) add.findViewById(R.id.viewTopRoot)).getChildAt(0).findViewById(R.id.recyclerView);
        layout(grid);
        // Position 0 is the add tile, which starts the audio picker.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // 9988 is the audio picker's request code; answerPicker answers it with the sound written
        // above.
        assertEquals(9988, answerPicker(add).requestCode);

        add.findViewById(R.id.btn_right2).performClick();
        assertTrue(add.isFinishing());
        assertEquals("已添加1个音频到项目", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> rows = new CommonDbAdapter(main, "resourceAudio").queryRecordListByWhere("rel_project_sync_ids=?",
                new String[]{(String) project.get("syncId")});
        assertEquals(1, rows.size());
        File kept = new File((String) rows.get(0).get("filePath"));
        // Canonical paths are compared, so relative or symlinked forms of the converter folder
        // still match.
        assertEquals(new File(config.defaultAudioConverterPath).getCanonicalPath(), kept.getParentFile().getCanonicalPath());
        assertTrue(kept.getName(), kept.getName().matches("converter\\d+\\.mp3"));
        // The kept file holds exactly the bytes written, and the size column equals their count,
        // here 19.
        assertTrue(java.util.Arrays.equals(sound, Files.readAllBytes(kept.toPath())));
        assertEquals(String.valueOf(sound.length), String.valueOf(rows.get(0).get("size")));
        assertEquals("1", String.valueOf(rows.get(0).get("isAddToProject")));
    }

    @Test
    public void nothingIsSavedWithoutMedia() throws Exception {
        registerValidatedAndLogIn("13900001103", "secret1");
        MainActivity main = startMain();
        Map<String, Object> project = createProject(main, "空样线");
        RecyclerView list = projectList(main);
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addPhotosBtn).performClick();
        AddMediasToProjectActivity add = build(AddMediasToProjectActivity.class, shadowOf(main).getNextStartedActivity());

        add.findViewById(R.id.btn_right2).performClick();
        // Saving with an empty grid only shows the toast; the screen stays open and no row is
        // written.
        assertEquals("请先添加素材", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(new CommonDbAdapter(main, "normalpic").queryRecordListByWhere("rel_project_sync_ids=?",
                new String[]{(String) project.get("syncId")}).isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /** Project creation's steps: records tab [新建] → ChooseRecordTplActivity → ProjectCreatectivity, saved and uploaded; the new row. */
    private static Map<String, Object> createProject(MainActivity main, String name) throws Exception {
        int before = CollectServer.stored("projects").size();
        saveWithCover(openProjectForm(main, 0, name));
        // before is read before saving, so the wait only passes once this project has arrived.
        waitUntil(() -> CollectServer.stored("projects").size() == before + 1);
        CommonDbAdapter projects = new CommonDbAdapter(main, "project");
        // Integer.valueOf(1).equals stays false, with no exception, while the flag is null or not
        // yet 1.
        waitUntil(() -> Integer.valueOf(1).equals(projects.queryRecordByCondition("id desc", null).get(0).get("isupload")));
        return projects.queryRecordByCondition("id desc", null).get(0);
    }

    /** Taps the project in my projects and builds the detail screen it starts. */
    private ProjectDetailNewActivity openProject(MainActivity main) throws Exception {
        RecyclerView projects = projectList(main);
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) projects.getAdapter()).getData().size() == 1);
        layout(projects);
        touch(projects, projects.findViewHolderForAdapterPosition(0).itemView);
        return build(ProjectDetailNewActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private <T extends Activity> T build(Class<T> screen, Intent intent) {
        // Fails with the expected and actual class names when the tap started some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() runs create, start, resume and the first layout, so findViewById works on the
        // returned activity.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        started.add(c);
        return c.get();
    }

    private static RecyclerView projectList(MainActivity main) {
        // Takes the first MyProjectsFragment among the main screen's fragments; get() throws if
        // none is attached.
        return main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyProjectsFragment).findFirst().get().getView().findViewById(R.id.recy);
    }

    /**
     * Scans the adapter's rows until one's "id" equals the given id. Integer and Long ids never
     * compare equal, and an absent id runs off the list with an IndexOutOfBoundsException.
     */
    private static int position(RecyclerView list, Object id) {
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        int position = 0;
        while (!id.equals(((Map<?, ?>) rows.get(position)).get("id"))) position++;
        return position;
    }

    /** A picture as the camera leaves it: the newest file in the app's Pictures folder. */
    private static File picture(String name, int minutesAhead) throws Exception {
        return MainScreenSteps.picture(name, minutesAhead, 0xffffff); // white: like no species the recogniser knows
    }

    private static void idle(long ms) {
        // Runs every main-looper task due within the next ms milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void layout(RecyclerView list) {
        // measure(0, 0) passes an unspecified size spec; the fixed 1080×1920 layout then binds
        // every row that fits on screen.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }
}
