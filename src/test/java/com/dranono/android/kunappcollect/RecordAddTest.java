/*
 * Checks the record form for a project against the local collect server, and the template tables
 * behind it. Each test logs in a validated user with location granted and collects PostEvent
 * messages. The form tests create a project through the main screen, feed GPS fixes and fill
 * fields through the app's own dialogs, pickers and result activities. They then save and read
 * back the template table, the photo table, the project row and its numbering rule. Two tests
 * build tables straight from template field JSON through DataUtil and read their schema back
 * through columns().
 */
package com.dranono.android.kunappcollect;

import android.app.Dialog;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.GpsStatus;
import android.net.ConnectivityManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.view.RecordIdentityViewModView;
import com.dranono.android.kunappcollect.ui.view.RecordPhotosModView;
import com.xw.repo.BubbleSeekBar;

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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.createProject;
import static com.dranono.android.kunappcollect.MainScreenSteps.identifyAs;
import static com.dranono.android.kunappcollect.MainScreenSteps.input;
import static com.dranono.android.kunappcollect.MainScreenSteps.openRecordForm;
import static com.dranono.android.kunappcollect.MainScreenSteps.picture;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.MainScreenSteps.views;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add a record to a project, from the project's add button on the records tab of the main screen, and its species recognised from the photo. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordAddTest.ShadowTarget28LocationManager.class)
public class RecordAddTest {

    /**
     * The device as this app sees it: Android refuses the GpsStatus listener only to apps that target API 31 or
     * later (change BLOCK_GPS_STATUS_USAGE); this app targets 28. Robolectric refuses it to every app above API 30.
     */
    @Implements(LocationManager.class)
    public static class ShadowTarget28LocationManager extends ShadowLocationManager {
        /**
         * Reports the listener as added, so the form's GPS status registration succeeds instead of
         * being refused.
         */
        @Implementation
        protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
            return true;
        }

        /**
         * Nothing to remove, since the shadow kept no listener.
         */
        @Implementation
        protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        }
    }

    /**
     * Message of each PostEvent raised while the test is registered, in arrival order.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onPostEvent(PostEvent event) {
        posted.add(event.getMsg());
    }

    @Before
    public void setUp() throws Exception {
        freshServer();
        registerValidatedAndLogIn("13900000081", "secret81");
        grantLocation();
        forgetGpsManager();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default bus is shared by the whole process, so a registration left in place would
        // receive the next test's events.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aSpecimenRecordWithPhotoAndIdentificationIsSavedInTheTemplateTable() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A project on template 1, whose records go to tpl_plant_specimen and whose detail intent
        // later carries TplId 1.
        ProjectRecord project = createProject(main, 1, "高黎贡山标本");
        File photo = picture("specimen.jpg", 1);
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(location(25.0, 102.7, 1893.4));

        RecordAddAndShowActivity form = openRecordForm(main, project);
        // The fix is fed again once the form is open; after the 100 ms idle, latlon shows it with
        // N/E prefixes and six decimals.
        shadowOf(locations).simulateLocation(location(25.0, 102.7, 1893.4));
        idle(100);
        assertEquals("N25.000000,E102.700000", input(form, "latlon").getText().toString());

        // collection number: prefix and counter, kept as the project's numbering rule
        input(form, "coll_no").performClick();
        // The numbering dialog: prefix GLG and counter 7 give GLG7, and the rule's counter moves
        // on to 8 after the save.
        Dialog number = ShadowDialog.getLatestDialog();
        ((EditText) number.findViewById(R.id.prefix)).setText("GLG");
        ((EditText) number.findViewById(R.id.num)).setText("7");
        number.findViewById(R.id.tvSure).performClick();
        assertEquals("GLG7", input(form, "coll_no").getText().toString());

        // a second collector typed in AddLabel (the logged-in user is the first)
        form.findViewById(R.id.addPeople).performClick();
        // The add-people button opens a popup; its normal entry starts AddLabel for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addPeopleNormal).performClick();
        ShadowActivity.IntentForResult addLabel = shadowOf(form).getNextStartedActivityForResult();
        AddLabel people = Robolectric.buildActivity(AddLabel.class, addLabel.intent).setup().get();
        ((EditText) people.findViewById(R.id.search_et_input)).setText("刘备");
        // The typed name has no search match, so the no-result view appears and its add-as-text
        // entry is used.
        waitUntil(() -> people.findViewById(R.id.search_resuilt_nocontent).getVisibility() == View.VISIBLE);
        people.findViewById(R.id.SearchNoPitchForAddTextWrap).performClick();
        // The result AddLabel set is handed to the form directly, because both activities are
        // built separately and nothing routes the result.
        shadowOf(form).receiveResult(addLabel.intent, shadowOf(people).getResultCode(), shadowOf(people).getResultIntent());

        // date through the time picker: 2024-05-12 09:30:00
        input(form, "coll_date").performClick();
        // The picker's wheels in the order year, month, day, hour, minute, second; its month 5
        // matches Calendar.MAY below, so the month wheel counts from 1.
        List<NumberPicker> wheels = views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class);
        int[] when = {2024, 5, 12, 9, 30, 0};
        for (int i = 0; i < 6; i++) {
            wheels.get(i).setValue(when[i]);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_finish).performClick();

        // region through ChooseRegionActivity (its result intent as the picker returns it)
        input(form, "region_id").performClick();
        ShadowActivity.IntentForResult region = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ChooseRegionActivity.class.getName(), region.intent.getComponent().getClassName());
        // The result comes back under the form's CHOOSEREGION code; the last region id, 530102, is
        // the district_id checked later.
        shadowOf(form).receiveResult(region.intent, RecordAddAndShowActivity.CHOOSEREGION, new Intent()
                .putExtra("regionText", "中国,云南省,昆明市,五华区").putExtra("regionIds", "100000,530000,530100,530102"));

        input(form, "altitude_low").setText("2150");
        input(form, "location").setText("百花岭");
        input(form, "remark").setText("果期");
        choose(input(form, "coll_cate"), "高山植物");
        choose(input(form, "habitat"), "草甸");
        // The select is the inputArea inside the view tagged life_form.
        choose(((View) form.findViewById(R.id.viewBaseRoot).findViewWithTag("life_form")).findViewById(R.id.inputArea), "灌木");
        ((View) form.findViewById(R.id.viewBaseRoot).findViewWithTag("is_flower")).findViewById(R.id.StatusControl).performClick();
        // the template's category tags for 高山植物: 花色 (select) and 株高 (text)
        choose(((View) form.findViewById(R.id.viewTagsRoot).findViewWithTag("31")).findViewById(R.id.inputArea), "红");
        ((EditText) ((View) form.findViewById(R.id.viewTagsRoot).findViewWithTag("32")).findViewById(R.id.inputArea)).setText("35");

        // specimen units (grouplayer1): two seek bars and the molecule choice
        input(form, "specimen_unit").performClick();
        Dialog units = ShadowDialog.getLatestDialog();
        List<BubbleSeekBar> bars = views(units.getWindow().getDecorView(), BubbleSeekBar.class);
        // Values 3 and 2 and the first radio choice are saved as sheet_num 3, dna_num 2 and
        // molecule 1.
        bars.get(0).setProgress(3);
        bars.get(1).setProgress(2);
        views(units.getWindow().getDecorView(), RadioGroup.class).get(0).getChildAt(0).performClick();
        units.findViewById(R.id.tvSure).performClick();

        // a photo from the camera; the recognition service offers the species nearest its colour (dark: 云南松)
        form.findViewById(R.id.AddPhotos).performClick();
        answerPicker(form);
        TextView identText = form.findViewById(R.id.identText);
        // Recognition answers asynchronously, so the identification text is awaited.
        waitUntil(() -> "云南松".equals(identText.getText().toString()));

        // identification in IdentifyActivity, started by the ident view
        form.findViewById(R.id.identWrap).performClick();
        identifyAs(form, "马缨", "马缨杜鹃");
        assertEquals("马缨杜鹃", identText.getText().toString());

        form.findViewById(R.id.btn_right2).performClick();
        assertTrue(form.isFinishing());

        List<Map<String, Object>> rows = new CommonDbAdapter(form, "tpl_plant_specimen").queryRecordListByWhere("relative_project_id=?",
                new String[]{String.valueOf(project.getId())});
        assertEquals(1, rows.size());
        Map<String, Object> row = rows.get(0);
        // Photo rows link to the record by this key, id + "_" + addTime.
        String key = row.get("id") + "_" + row.get("addTime");
        Calendar date = Calendar.getInstance();
        // clear() leaves milliseconds at zero, so the expected value is exactly that second once
        // divided by 1000.
        date.clear();
        date.set(2024, Calendar.MAY, 12, 9, 30, 0);
        assertEquals("GLG7", row.get("coll_no"));
        // The pattern only requires both collector names, in this order, somewhere in the stored
        // text.
        assertTrue(String.valueOf(row.get("memb")), String.valueOf(row.get("memb")).matches(".*\"林间\".*\"刘备\".*"));
        assertEquals(String.valueOf(date.getTimeInMillis() / 1000), String.valueOf(row.get("coll_date")));
        // the location's GCJ-02 pair (CommonDbAdapter reads REAL columns as floats)
        assertEquals(24.997004, ((Number) row.get("lat")).doubleValue(), 1e-5);
        assertEquals(102.701415, ((Number) row.get("lon")).doubleValue(), 1e-5);
        assertEquals("中国,云南省,昆明市,五华区", row.get("region_name"));
        assertEquals("530102", String.valueOf(row.get("district_id")));
        assertEquals("2150", String.valueOf(row.get("altitude_low")));
        assertEquals("百花岭", row.get("location"));
        // Select inputs store option ids, not labels: 254, 4 and 2 here; coll_tagval pairs each
        // tag id with its value, with option 1 for tag 31 and the typed text for tag 32.
        assertEquals("254", String.valueOf(row.get("coll_cate")));
        assertEquals("[[\"31\",\"1\"],[\"32\",\"35\"]]", row.get("coll_tagval"));
        assertEquals("4", String.valueOf(row.get("habitat")));
        assertEquals("2", String.valueOf(row.get("life_form")));
        assertEquals("1", String.valueOf(row.get("is_flower")));
        assertEquals("3|2|1", row.get("sheet_num") + "|" + row.get("dna_num") + "|" + row.get("molecule"));
        assertEquals("果期", row.get("remark"));
        assertTrue(String.valueOf(row.get("ident")), String.valueOf(row.get("ident")).endsWith("\"Rhododendron delavayi|马缨杜鹃\"]"));

        // the photo's media row, linked to the record and the project
        List<Map<String, Object>> pics = new CommonDbAdapter(form, "normalpic").queryRecordListByWhere("rel_record_sync_ids=?", new String[]{key});
        assertEquals(1, pics.size());
        assertEquals(photo.getPath(), pics.get(0).get("picpath"));
        assertEquals(project.getSyncId(), pics.get(0).get("rel_project_sync_ids"));
        // photos holds the file path, then "|" and the media row's id + "_" + addtime.
        assertEquals(photo.getPath() + "|" + pics.get(0).get("id") + "_" + pics.get(0).get("addtime"), row.get("photos"));

        ProjectDbAdapter projects = new ProjectDbAdapter(form);
        projects.open();
        // The project's record count rises to 1, and its numbering rule is read next.
        assertEquals(1, projects.queryRecordById(project.getId()).getRecordNums());
        int rule = projects.queryRecordById(project.getId()).getBindIdentifier();
        projects.close();
        assertTrue("the numbering rule counts on", String.valueOf(new CommonDbAdapter(form, "identifier").queryRecordById(rule).get("resultJson")).contains("【计数】8"));

        assertTrue(posted.contains("createRecord"));
        // After the save the form starts the project's detail screen with the project and template
        // ids.
        Intent detail = shadowOf(form).getNextStartedActivity();
        assertEquals(ProjectDetailNewActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(project.getId(), detail.getIntExtra("projectId", 0));
        assertEquals(1, detail.getIntExtra("TplId", 0));
    }

    @Test
    public void aRequiredFieldLeftEmptyStopsTheSaveAndNamesTheField() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProjectRecord project = createProject(main, 1, "无名山标本");
        RecordAddAndShowActivity form = openRecordForm(main, project);

        touch(form, R.id.btn_right2);
        // The photo is checked before the collection number, so it is the first missing field
        // reported.
        assertEquals("请先补全必填项【照片】", ShadowToast.getTextOfLatestToast());

        picture("specimen.jpg", 1);
        form.findViewById(R.id.AddPhotos).performClick();
        answerPicker(form);
        touch(form, R.id.btn_right2);
        // the collection number has no custom title, so the message uses the pool's name
        assertEquals("请先补全必填项【采集号】", ShadowToast.getTextOfLatestToast());

        assertFalse(form.isFinishing());
        // No row for the project and no createRecord event: the save stopped.
        assertEquals(0, new CommonDbAdapter(form, "tpl_plant_specimen").getCount(String.valueOf(project.getId())));
        assertFalse(posted.contains("createRecord"));
        // 返回 with a photo chosen asks before the form is left unsaved
        ShadowToast.reset();
        touch(form, R.id.btn_back);
        assertEquals("您确定不保存吗？", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // No toast appears; leaving is asked about in a dialog instead.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The first photo is recognised by the picture service; its best species is offered first, chosen and saved. */
    @Test
    public void theFirstPhotoIsRecognisedAndTheChosenSpeciesIsSavedInTheRecord() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Template 35, whose records go to tpl_bio_observation.
        ProjectRecord project = createProject(main, 35, "马缨杜鹃观察");
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(location(25.0, 102.7, 1893.4));
        RecordAddAndShowActivity form = openRecordForm(main, project);
        shadowOf(locations).simulateLocation(location(25.0, 102.7, 1893.4));
        idle(100);

        // A one-colour picture; the last argument is its RGB colour.
        picture("red.jpg", 1, 0xc8102e);
        RecyclerView offered = takePhoto(form);
        // The offered species fill the list asynchronously.
        waitUntil(() -> offered.getAdapter() != null && offered.getAdapter().getItemCount() > 0);
        // Laid out so the offered rows have view holders to read and click.
        offered.measure(0, 0);
        offered.layout(0, 0, 1080, 1920);
        // the flower red comes nearest 马缨杜鹃, then the pink of 滇山茶; the other species are too far
        assertEquals(2, offered.getAdapter().getItemCount());
        assertEquals("马缨杜鹃|Rhododendron delavayi|滇山茶", text(offered, 0, R.id.tit) + "|" + text(offered, 0, R.id.sub) + "|" + text(offered, 1, R.id.tit));
        offered.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("马缨杜鹃", ((TextView) form.findViewById(R.id.identText)).getText().toString());

        form.findViewById(R.id.btn_right2).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), form.isFinishing());
        List<Map<String, Object>> rows = new CommonDbAdapter(form, "tpl_bio_observation").queryRecordListByWhere("relative_project_id=?",
                new String[]{String.valueOf(project.getId())});
        assertEquals(1, rows.size());
        String ident = String.valueOf(rows.get(0).get("ident"));
        // The stored ident ends with the scientific name, the Chinese name and a score written as
        // 0.9 followed by any digits.
        assertTrue(ident, ident.matches(".*\"Rhododendron delavayi\\|马缨杜鹃\\|0\\.9\\d*\"\\]"));
    }

    /** The recognition's fail path: a picture like none of the service's species, or no network, leaves the view empty. */
    @Test
    public void aPhotoNotRecognisedLeavesTheIdentificationEmpty() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProjectRecord project = createProject(main, 35, "雪地观察");
        RecordAddAndShowActivity form = openRecordForm(main, project);
        TextView identText = form.findViewById(R.id.identText);

        picture("snow.jpg", 1, 0xffffff);
        RecyclerView offered = takePhoto(form);
        // The failure posts RecognizePicListFail; the hint then shows the no-result text and
        // nothing is offered.
        waitUntil(() -> posted.contains("RecognizePicListFail"));
        assertEquals("暂无结果", String.valueOf(identText.getHint()));
        assertEquals("", identText.getText().toString());
        assertEquals(0, offered.getAdapter().getItemCount());

        // a long press asks again; offline the request is not made
        posted.clear();
        ConnectivityManager cm = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the retry must fail without making a request.
        shadowOf(cm).setActiveNetworkInfo(null);
        RecyclerView photos = views(form.getWindow().getDecorView(), RecordPhotosModView.class).get(0).findViewById(R.id.recyclerView);
        photos.measure(0, 0);
        photos.layout(0, 0, 1080, 1920);
        // A long press on the first photo asks for recognition again.
        photos.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        waitUntil(() -> posted.contains("RecognizePicListFail"));
        assertEquals("暂无结果", String.valueOf(identText.getHint()));
        assertEquals(0, offered.getAdapter().getItemCount());
    }

    /** The camera's photo into the form; returns the identification view's list of offered species. */
    private static RecyclerView takePhoto(RecordAddAndShowActivity form) {
        form.findViewById(R.id.AddPhotos).performClick();
        answerPicker(form);
        // The inner list of the first RecordIdentityViewModView holds the offered species.
        return views(form.getWindow().getDecorView(), RecordIdentityViewModView.class).get(0).findViewById(R.id.recy);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /** Column name → declared type and default, as SQLite reports them. */
    private static Map<String, String> columns(String table) {
        Map<String, String> columns = new java.util.LinkedHashMap<>();
        SQLiteDatabase db = new BiotracksCommonDbInit.DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                columns.put(c.getString(1), c.getString(2).trim() + (c.isNull(4) ? "" : " " + c.getString(4)));
            }
        }
        return columns;
    }

    /** The field pool and the templates, as MainActivity fetches them from the server at start. */
    private static String templateFields(int tplId) throws Exception {
        // Starting the main screen fetches the field pool and templates; the wait needs both the
        // template row and a non-empty pool.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProjectTplDbAdapter templates = new ProjectTplDbAdapter(main);
        waitUntil(() -> {
            // The adapter is opened and closed on every poll, so no connection stays open between
            // rounds.
            templates.open();
            try {
                return templates.queryRecordById(tplId) != null && DataUtil.getFieldPool().length() > 0;
            } finally {
                templates.close();
            }
        });
        templates.open();
        String fields = templates.queryRecordById(tplId).getFields();
        templates.close();
        return fields;
    }

    @Test
    public void aTemplateTableTakesItsColumnTypesFromThePool() throws Exception {
        // Builds a table from template 1's fields and reads its schema back.
        DataUtil.DbRecordCreateSql("tpl_rule_create", templateFields(1));
        Map<String, String> columns = columns("tpl_rule_create");

        // the fixed columns, then one column per stored field: groups (latlon, region_id, specimen_unit) give their children
        assertEquals(Arrays.asList("id", "addTime", "sync_id", "relative_project_id", "isSync", "update_time", "UploadPicNum",
                "photos", "ident", "coll_auto_no", "coll_auto_no_sep", "coll_no", "memb", "coll_date", "lat", "lon", "region_name",
                "country_id", "province_id", "city_id", "district_id", "altitude_low", "location", "coll_tagval", "coll_cate",
                "habitat", "life_form", "is_flower", "sheet_num", "dna_num", "molecule", "coll_from", "remark", "audios", "videos"),
                new ArrayList<>(columns.keySet()));
        assertEquals("TEXT", columns.get("location"));             // varchar
        assertEquals("TEXT", columns.get("memb"));                 // json
        assertEquals("INTEGER", columns.get("coll_date"));         // int; "{date|now|…}" is no default
        assertEquals("INTEGER '0'", columns.get("country_id"));    // int with the pool's default
        assertEquals("INTEGER '3'", columns.get("molecule"));      // tinyint with the template's default
        assertEquals("INTEGER '1'", columns.get("coll_from"));     // tinyint, always 1
        assertEquals("REAL '0'", columns.get("lat"));              // decimal
        assertEquals("INTEGER 0", columns.get("UploadPicNum"));
    }

    @Test
    public void anUpgradeKeepsTheRowsAndAddsTheNewFields() throws Exception {
        // Loads the field pool and templates; the fields it returns are not needed here.
        templateFields(35);
        // Two text fields before the upgrade; after it, a latlon group of lat and lon, plus
        // individual_num with default 1.
        String old = "[{\"f\":\"location\",\"type\":0,\"default\":\"\"},{\"f\":\"remark\",\"type\":0,\"default\":\"\"}]";
        String now = "[{\"f\":\"location\",\"type\":0,\"default\":\"\"},{\"f\":\"remark\",\"type\":0,\"default\":\"\"},"
                + "{\"f\":\"latlon\",\"type\":1,\"default\":\"\",\"child\":[{\"f\":\"lat\",\"type\":0,\"default\":\"\"},"
                + "{\"f\":\"lon\",\"type\":0,\"default\":\"\"}]},{\"f\":\"individual_num\",\"type\":0,\"default\":\"1\"}]";
        DataUtil.DbRecordCreateSql("tpl_upgrade", old);
        ContentValues row = new ContentValues();
        row.put("addTime", "1700000000");
        row.put("relative_project_id", "3");
        row.put("location", "百花岭");
        row.put("remark", "旧记录");
        long id = new CommonDbAdapter(RuntimeEnvironment.getApplication(), "tpl_upgrade").createRecord(row);

        // Upgrades the table to the new field list; the existing row must keep its id and values.
        DataUtil.DbRecordUpgradeSql("", "tpl_upgrade", now);

        assertTrue(columns("tpl_upgrade").keySet().containsAll(Arrays.asList("lat", "lon", "individual_num")));
        SQLiteDatabase db = new BiotracksCommonDbInit.DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT id, addTime, relative_project_id, location, remark, lat, lon, individual_num FROM tpl_upgrade", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(id, c.getLong(0));
            assertEquals("1700000000|3|百花岭|旧记录", c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
            // new columns start from their defaults
            assertEquals(0.0, c.getDouble(5), 0);
            // lat is a REAL column, so its default comes back as a float.
            assertEquals(Cursor.FIELD_TYPE_FLOAT, c.getType(5));
            // individual_num starts from its field default, 1.
            assertEquals(1, c.getInt(7));
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Location location(double lat, double lon, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Opens the choice dialog of a select input and confirms the option with this label. */
    private static void choose(View input, String label) {
        input.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker options = dialog.findViewById(R.id.npText);
        // The label's position among the displayed values becomes the picker value, which selects
        // that label when the picker's minimum is 0; a missing label gives -1.
        options.setValue(Arrays.asList(options.getDisplayedValues()).indexOf(label));
        dialog.findViewById(R.id.tvSure).performClick();
        // Confirms that the select now shows the chosen label.
        assertEquals(label, ((TextView) input).getText().toString());
    }
}
