/*
 * Tests the collection-number (coll_no) rule editor and the numbering it drives. setUp resets the
 * server, logs in, grants location and empties the project, identifier and setting tables, and it
 * drops the template's record table. Each test creates a project and opens its record form with a
 * simulated GPS fix. It presses [edit] on coll_no to reach UserSettingIdentifierActivity and
 * changes modules, parts and separator there. It then confirms with pickBtn and hands the editor's
 * result back to the form itself through receiveResult. The assertions check the form field, the
 * single identifier row, the setting row that holds the module list, and the saved records.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.google.zxing.activity.CaptureActivity;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.fragment.RecordListRecyclerViewFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.MainScreenSteps.input;
import static com.dranono.android.kunappcollect.MainScreenSteps.open;
import static com.dranono.android.kunappcollect.MainScreenSteps.openRecordForm;
import static com.dranono.android.kunappcollect.MainScreenSteps.picture;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The collection-number generator of a record. The coll_no field of the record form (RecordInputModView):
 * [edit] → UserSettingIdentifierActivity (modules, separator, order) → the `identifier` row bound to the project, whose
 * counter moves on with each saved record; [scan] → CaptureActivity fills the field from a QR code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordAddTest.ShadowTarget28LocationManager.class)
public class UserSettingIdentifierActivityTest {
    /**
     * The plant specimen template's record table. setUp drops it and rows() reads it.
     */
    private static final String TABLE = "tpl_plant_specimen";

    @Before
    public void setUp() throws Exception {
        freshServer();
        // The server is reset before registering, so the account is created on a fresh server.
        registerValidatedAndLogIn("13900000171", "secret1");
        grantLocation();
        forgetGpsManager();
        // a fresh install: the database outlives a test
        Context app = RuntimeEnvironment.getApplication();
        // The database persists across tests, so these tables are emptied here. onlyIdentifier()
        // relies on this to expect exactly one row.
        new CommonDbAdapter(app, "project").deleteAll();
        new CommonDbAdapter(app, "identifier").deleteAll();
        new CommonDbAdapter(app, "setting").deleteAll();
        // Dropping the record table lets `rows(...).get(0)` be the record saved by the current
        // test.
        new BiotracksCommonDbInit.DatabaseHelper(app).getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    @After
    public void tearDown() {
        // Closes the MainActivity that startMain opened, so that it does not carry over into the
        // next test.
        MainScreenSteps.closeMain();
    }

    @Test
    public void theNumberIsBuiltSavedWithTheRecordAndCountsOnForTheNext() throws Exception {
        MainActivity main = startMain();
        ProjectRecord project = createProject(main, "高黎贡山标本");
        RecordAddAndShowActivity form = openForm(main, project);
        // Until a rule is bound to the project, the number field stays empty.
        assertEquals("", collNo(form).getText().toString());

        ShadowActivity.IntentForResult edit = editNumber(form);
        UserSettingIdentifierActivity rule = openRule(edit);
        // the default combination Biotracks + count 1 is replaced by GLG, the year and a count from 100, joined by "-"
        removeResult(rule, 0);
        removeResult(rule, 0);
        // Kind 1 adds a text module and kind 0 a count module, as addModule describes. Each added
        // module also joins the number.
        addModule(rule, 1, "GLG");
        module(rule, "【年】").performClick();
        addModule(rule, 0, "100");
        // sep1 selects "-" as the separator, as the expected number shows.
        rule.findViewById(R.id.sep1).performClick();
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        assertEquals("GLG-" + year + "-100", ((TextView) rule.findViewById(R.id.CJH)).getText().toString());
        rule.findViewById(R.id.pickBtn).performClick();
        assertTrue(rule.isFinishing());
        // Robolectric does not route activity results by itself, so the finished editor's result
        // is handed to the form by hand.
        shadowOf(form).receiveResult(edit.intent, shadowOf(rule).getResultCode(), shadowOf(rule).getResultIntent());
        assertEquals("GLG-" + year + "-100", collNo(form).getText().toString());

        // the combination is an identifier row, bound to the project; the modules are the setting row
        Map<String, Object> identifier = onlyIdentifier();
        // The project's bound identifier is the id of the only identifier row.
        assertEquals(identifier.get("id"), bound(project));
        assertEquals("-", identifier.get("SepString"));
        assertTrue(modules(), modules().contains("【文本】GLG") && modules().contains("【计数】100"));

        save(form);
        Map<String, Object> first = rows(form).get(0);
        assertEquals("GLG-" + year + "-100", first.get("coll_no"));
        assertEquals("-", first.get("coll_auto_no_sep"));
        // The saved record keeps the rule as JSON whose count is 100, the number this record used.
        assertTrue(String.valueOf(first.get("coll_auto_no")).contains("\"Num\":100"));
        // Saving advances the stored counter to 101 for the next record.
        assertTrue(String.valueOf(onlyIdentifier().get("resultJson")).contains("【计数】101"));

        // the next record of the project gets the next number
        RecordAddAndShowActivity next = openForm(main, project);
        assertEquals("GLG-" + year + "-101", collNo(next).getText().toString());
        save(next);
        // rows() orders by id, so index 1 is the second saved record.
        assertEquals("GLG-" + year + "-101", rows(next).get(1).get("coll_no"));
        assertTrue(String.valueOf(onlyIdentifier().get("resultJson")).contains("【计数】102"));
    }

    @Test
    public void aScannedCodeIsTypedInNumberingAndLeavesTheCounter() throws Exception {
        MainActivity main = startMain();
        ProjectRecord project = createProject(main, "扫码标本");
        RecordAddAndShowActivity form = openForm(main, project);
        // a bound rule: the form shows its number
        ShadowActivity.IntentForResult edit = editNumber(form);
        UserSettingIdentifierActivity rule = openRule(edit);
        // Confirming without changes binds the default combination, which gives Biotracks1.
        rule.findViewById(R.id.pickBtn).performClick();
        shadowOf(form).receiveResult(edit.intent, shadowOf(rule).getResultCode(), shadowOf(rule).getResultIntent());
        assertEquals("Biotracks1", collNo(form).getText().toString());

        // a picture with no code: the scanner stays and says so
        File dcim = form.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // An all-black 200×200 picture that contains no QR code.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", new File(dcim, "blank.png"));
        // The scanner decodes the newest DCIM picture and finds nothing, so it stays open and sets
        // no result.
        CaptureActivity blank = scan(form);
        assertFalse(blank.isFinishing());
        assertEquals("未识别到二维码，请重新扫描", ((TextView) blank.findViewById(R.id.capture_tips)).getText().toString());

        BitMatrix code = new QRCodeWriter().encode("KUN-2024-0042", BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage qr = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // Paints the encoded matrix as black and white pixels so that ImageIO can write a
        // decodable PNG.
        for (int x = 0; x < 300; x++) for (int y = 0; y < 300; y++) qr.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
        File qrFile = new File(dcim, "label.png");
        ImageIO.write(qr, "png", qrFile);
        // The modification time is set a minute ahead, so label.png is newer than blank.png and is
        // the picture chosen.
        qrFile.setLastModified(System.currentTimeMillis() + 60_000L);
        CaptureActivity capture = scan(form);
        assertTrue(capture.isFinishing());
        assertEquals("KUN-2024-0042", collNo(form).getText().toString());
        assertTrue("a scanned number can be typed over", collNo(form).isFocusable());

        save(form);
        Map<String, Object> row = rows(form).get(0);
        assertEquals("KUN-2024-0042", row.get("coll_no"));
        // A scanned number is stored without a rule: coll_auto_no is empty.
        assertEquals("", row.get("coll_auto_no"));
        // The closing quote makes the match exact, so 10 or 100 would not pass. The counter stays
        // at 1.
        assertTrue(String.valueOf(onlyIdentifier().get("resultJson")).contains("【计数】1\""));
    }

    @Test
    public void aCombinationHoldsOneCountOneDateAtMostFourPartsAndIsNeverEmpty() throws Exception {
        MainActivity main = startMain();
        RecordAddAndShowActivity form = openForm(main, createProject(main, "规则标本"));
        UserSettingIdentifierActivity rule = openRule(editNumber(form));
        TextView number = rule.findViewById(R.id.CJH);
        assertEquals("Biotracks1", number.getText().toString());

        // The default combination already holds the count module, so a second count is refused.
        module(rule, "【计数】1").performClick();
        assertEquals("计数模块只能添加一个", ShadowToast.getTextOfLatestToast());
        module(rule, "【年】").performClick();
        // The year module is already in the combination, so the month-day module is refused as a
        // second date.
        module(rule, "【月日】").performClick();
        assertEquals("时间模块只能添加一个", ShadowToast.getTextOfLatestToast());
        addModule(rule, 1, "WZY");
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // With no separator chosen, the parts join directly: Biotracks1, then the year, then WZY.
        assertEquals("Biotracks1" + year + "WZY", number.getText().toString());
        // a fifth part is refused, but the new module stays in the module list (and its setting row)
        addModule(rule, 1, "X");
        assertEquals("最多只能四个模块进行组合", ShadowToast.getTextOfLatestToast());
        assertEquals("Biotracks1" + year + "WZY", number.getText().toString());
        assertTrue(modules().contains("【文本】X"));

        // built-in modules cannot be deleted; added ones can, after a confirmation
        module(rule, "【年】").performLongClick();
        assertEquals("对不起，原始模块不能删除", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        module(rule, "【文本】X").performLongClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(modules().contains("【文本】X"));

        // Four parts are in the combination by now: Biotracks, 1, the year and WZY. Removing
        // position 0 four times clears them all.
        for (int i = 0; i < 4; i++) removeResult(rule, 0);
        assertEquals("", number.getText().toString());
        rule.findViewById(R.id.pickBtn).performClick();
        assertEquals("编号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(rule.isFinishing());
        // An empty number is refused before anything is written, so no identifier row exists.
        assertEquals(0, new CommonDbAdapter(rule, "identifier").getCount(null, null));
    }

    @Test
    public void draggingAPartReordersTheNumberAndAnEqualCombinationReusesItsRow() throws Exception {
        MainActivity main = startMain();
        ProjectRecord project = createProject(main, "排序标本");
        RecordAddAndShowActivity form = openForm(main, project);
        ShadowActivity.IntentForResult edit = editNumber(form);
        UserSettingIdentifierActivity rule = openRule(edit);
        // sep2 selects "&" as the separator.
        rule.findViewById(R.id.sep2).performClick();
        assertEquals("Biotracks&1", ((TextView) rule.findViewById(R.id.CJH)).getText().toString());
        // Moves part 1 (the count) to position 0, so the number begins with the count.
        drag(rule, 1, 0);
        assertEquals("1&Biotracks", ((TextView) rule.findViewById(R.id.CJH)).getText().toString());
        rule.findViewById(R.id.pickBtn).performClick();
        shadowOf(form).receiveResult(edit.intent, shadowOf(rule).getResultCode(), shadowOf(rule).getResultIntent());
        assertEquals("1&Biotracks", collNo(form).getText().toString());
        Object id = onlyIdentifier().get("id");

        // a second project composing the same number is bound to the same row
        ProjectRecord other = createProject(main, "排序标本二");
        RecordAddAndShowActivity second = openForm(main, other);
        ShadowActivity.IntentForResult again = editNumber(second);
        UserSettingIdentifierActivity same = openRule(again);
        same.findViewById(R.id.sep2).performClick();
        drag(same, 1, 0);
        same.findViewById(R.id.pickBtn).performClick();
        shadowOf(second).receiveResult(again.intent, shadowOf(same).getResultCode(), shadowOf(same).getResultIntent());
        // The same combination composed for another project reuses the existing row instead of
        // adding a second one.
        assertEquals(id, onlyIdentifier().get("id"));
        assertEquals(id, bound(other));
    }

    @Test
    public void aNumberWithoutSeparatorKeepsItsFormWhenTheSavedRecordIsOpenedAndEdited() throws Exception {
        MainActivity main = startMain();
        RecordAddAndShowActivity form = openForm(main, createProject(main, "无分隔标本"));
        ShadowActivity.IntentForResult edit = editNumber(form);
        UserSettingIdentifierActivity rule = openRule(edit);
        // sep3 gives "_", and sep4 then removes the separator altogether.
        rule.findViewById(R.id.sep3).performClick();
        assertEquals("Biotracks_1", ((TextView) rule.findViewById(R.id.CJH)).getText().toString());
        rule.findViewById(R.id.sep4).performClick();
        assertEquals("Biotracks1", ((TextView) rule.findViewById(R.id.CJH)).getText().toString());
        rule.findViewById(R.id.pickBtn).performClick();
        shadowOf(form).receiveResult(edit.intent, shadowOf(rule).getResultCode(), shadowOf(rule).getResultIntent());
        save(form);
        assertEquals("Biotracks1", rows(form).get(0).get("coll_no"));

        // the saved record, opened from the project's list (check mode), and its number's editor
        ProjectDetailNewActivity detail = open(ProjectDetailNewActivity.class, shadowOf(form).getNextStartedActivity());
        RecordAddAndShowActivity show = openRecord(detail);
        assertEquals("Biotracks1", collNo(show).getText().toString());
        ShadowActivity.IntentForResult check = editNumber(show);
        // An existing record opens its number editor in check mode.
        assertEquals(config.CHECK_MODE, check.intent.getIntExtra("mode", 0));
        UserSettingIdentifierActivity recordRule = openRule(check);
        assertEquals("Biotracks1", ((TextView) recordRule.findViewById(R.id.CJH)).getText().toString());
        // The editor restores the no-separator choice from the saved record, so sep4 is checked
        // again.
        assertTrue(((RadioButton) recordRule.findViewById(R.id.sep4)).isChecked());
        recordRule.findViewById(R.id.pickBtn).performClick();
        shadowOf(show).receiveResult(check.intent, shadowOf(recordRule).getResultCode(), shadowOf(recordRule).getResultIntent());
        assertEquals("Biotracks1", collNo(show).getText().toString());
        // the record's own number is edited; the project's counter does not move
        assertTrue(String.valueOf(onlyIdentifier().get("resultJson")).contains("【计数】2\""));
    }

    // ------------------------------------------------------------------ helpers

    private static String modules() {
        // The module list is the value column of the setting row whose module is "Identifier",
        // read as a string.
        return String.valueOf(new CommonDbAdapter(RuntimeEnvironment.getApplication(), "setting").queryRecordByWhere("module=?", "Identifier").get("value"));
    }

    /**
     * A finger drag of part from leftwards to the place of part to: held on the part for 150 ms (DragAdapter starts
     * the drag after 100 ms), moved over the other part (ItemTouchHelper swaps them), then let go.
     */
    private static void drag(UserSettingIdentifierActivity rule, int from, int to) throws InterruptedException {
        RecyclerView parts = rule.findViewById(R.id.recy);
        // An exact 1080×400 measure and layout create view holders for both parts, so their
        // positions can be read.
        parts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parts.layout(0, 0, 1080, 400);
        View source = parts.findViewHolderForAdapterPosition(from).itemView;
        View target = parts.findViewHolderForAdapterPosition(to).itemView;
        float x = source.getLeft() + source.getWidth() / 2f, y = source.getTop() + source.getHeight() / 2f;
        // moving left, the part swaps once its left edge passes the other's
        float tx = target.getLeft() + 10;
        long t = SystemClock.uptimeMillis();
        // Presses at the centre of the source part, with t as the gesture's down time for every
        // later event.
        parts.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advances the looper's clock so that posted callbacks run. The sleep covers the
        // wall-clock hold that the next comment mentions.
        idle(150);
        Thread.sleep(150); // DragAdapter times the hold by the wall clock
        // A 1-pixel move after the hold starts the drag before the larger steps.
        parts.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x - 1, y, 0));
        // Four steps carry x a quarter of the way to tx each time. Each step first lays out again,
        // so the swapped positions are seen.
        for (int step = 1; step <= 4; step++) {
            idle(20);
            parts.layout(0, 0, 1080, 400);
            parts.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (tx - x) * step / 4, y, 0));
        }
        parts.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, y, 0));
        // Runs the work the release posts, such as the item's settle animation, before the number
        // is read.
        idle(500);
    }

    /** The project's record list → its first record (row 0 is the project header) → the record in check mode. */
    private static RecordAddAndShowActivity openRecord(ProjectDetailNewActivity detail) throws Exception {
        // Waits until the list exists and its adapter holds the one saved record.
        waitUntil(() -> recordList(detail) != null && ((BaseQuickAdapter<?, ?>) recordList(detail).getAdapter()).getData().size() == 1);
        RecyclerView list = recordList(detail);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 1 is the record, because row 0 is the project header.
        touch(list, list.findViewHolderForAdapterPosition(1).itemView);
        RecordAddAndShowActivity show = open(RecordAddAndShowActivity.class, shadowOf(detail).getNextStartedActivity());
        // The record form fills its fields asynchronously, so the wait lasts until coll_no has a
        // value.
        waitUntil(() -> show.findViewById(R.id.viewBaseRoot).findViewWithTag("coll_no") != null && collNo(show).getText().length() > 0);
        return show;
    }

    private static RecyclerView recordList(ProjectDetailNewActivity detail) {
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            // Only a fragment of this type whose view exists counts; its list has the id scroll.
            if (f instanceof RecordListRecyclerViewFragment && f.getView() != null) return f.getView().findViewById(R.id.scroll);
        }
        return null;
    }

    /** The coll_no field's [edit]: the intent it starts, naming the identifier screen. */
    private static ShadowActivity.IntentForResult editNumber(RecordAddAndShowActivity form) {
        ((View) form.findViewById(R.id.viewBaseRoot).findViewWithTag("coll_no")).findViewById(R.id.editArea).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(form).getNextStartedActivityForResult();
        // Fails at once if [edit] opened a different screen.
        assertEquals(UserSettingIdentifierActivity.class.getName(), edit.intent.getComponent().getClassName());
        return edit;
    }

    /** The identifier screen, once its 220 ms delayed set-up has run. */
    private static UserSettingIdentifierActivity openRule(ShadowActivity.IntentForResult edit) throws Exception {
        UserSettingIdentifierActivity rule = open(UserSettingIdentifierActivity.class, edit.intent);
        // The loading view becomes GONE once the delayed set-up is done.
        waitUntil(() -> rule.findViewById(R.id.onloading).getVisibility() == View.GONE);
        return rule;
    }

    /** The coll_no field's [scan]: CaptureActivity decodes the newest DCIM picture; its result goes back to the form. */
    private static CaptureActivity scan(RecordAddAndShowActivity form) {
        ((View) form.findViewById(R.id.viewBaseRoot).findViewWithTag("coll_no")).findViewById(R.id.scanArea).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(form).getNextStartedActivityForResult();
        CaptureActivity capture = open(CaptureActivity.class, scan.intent);
        // Only a finishing CaptureActivity has set a result, so only then is it forwarded to the
        // form.
        if (capture.isFinishing()) {
            shadowOf(form).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        }
        return capture;
    }

    /** [添加模块] → 计数 (0) or 文本 (1) → the value; the new module also joins the number. */
    private static void addModule(UserSettingIdentifierActivity rule, int kind, String value) {
        rule.findViewById(R.id.tv_btn_add).performClick();
        // The kind list is laid out so that view holders exist at the positions to click.
        RecyclerView kinds = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        kinds.measure(0, 0);
        kinds.layout(0, 0, 600, 400);
        kinds.findViewHolderForAdapterPosition(kind).itemView.performClick();
        // Picking a kind opens a second dialog with a text input, which is now the latest dialog.
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(value);
        input.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The module tag with this text in the module list. */
    private static TextView module(UserSettingIdentifierActivity rule, String text) {
        ViewGroup modules = rule.findViewById(R.id.id_flowlayout);
        for (int i = 0; i < modules.getChildCount(); i++) {
            TextView title = modules.getChildAt(i).findViewById(R.id.tvTitle);
            // Matches on the whole title, so 【文本】X does not match 【文本】XY. The AssertionError
            // reports a module that is missing.
            if (text.contentEquals(title.getText())) return title;
        }
        throw new AssertionError("no module " + text);
    }

    /** The delete mark of a part of the number. */
    private static void removeResult(UserSettingIdentifierActivity rule, int position) {
        RecyclerView parts = rule.findViewById(R.id.recy);
        parts.measure(0, 0);
        // The list is laid out before the lookup because findViewHolderForAdapterPosition needs
        // bound views.
        parts.layout(0, 0, 1080, 400);
        parts.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_edit).performClick();
    }

    private static EditText collNo(RecordAddAndShowActivity form) {
        return input(form, "coll_no");
    }

    /** The fields the template requires besides the number (a camera photo, the category), then [保存]. */
    private static void save(RecordAddAndShowActivity form) throws Exception {
        EditText category = input(form, "coll_cate");
        category.performClick();
        Dialog choice = ShadowDialog.getLatestDialog();
        NumberPicker options = choice.findViewById(R.id.npText);
        // The index of 高山植物 in the picker's displayed values is its value; an absent entry would
        // give -1.
        options.setValue(Arrays.asList(options.getDisplayedValues()).indexOf("高山植物"));
        choice.findViewById(R.id.tvSure).performClick();
        picture("specimen.jpg", 1);
        form.findViewById(R.id.AddPhotos).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(form).getNextStartedActivityForResult();
        PictureSelectorActivity picker = open(PictureSelectorActivity.class, camera.intent);
        // The picker's result is delivered with RESULT_OK, as a camera shot would be.
        shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        form.findViewById(R.id.btn_right2).performClick();
        // The latest toast is the failure message, so a rejected save shows its reason.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), form.isFinishing());
    }

    private static List<Map<String, Object>> rows(Context context) {
        return new CommonDbAdapter(context, TABLE).queryRecordByCondition("id asc", null);
    }

    private static Map<String, Object> onlyIdentifier() {
        List<Map<String, Object>> rows = new CommonDbAdapter(RuntimeEnvironment.getApplication(), "identifier").queryRecordByCondition(null, null);
        // Fails unless exactly one identifier row exists.
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static Object bound(ProjectRecord project) {
        ProjectDbAdapter projects = new ProjectDbAdapter(RuntimeEnvironment.getApplication());
        // The adapter is opened for the query and closed in finally, even if the lookup throws.
        projects.open();
        try {
            return projects.queryRecordById(project.getId()).getBindIdentifier();
        } finally {
            projects.close();
        }
    }

    private static void idle(long ms) {
        // Advances the main looper's virtual clock and runs what is due, without waiting in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static Location location() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(25.0);
        location.setLongitude(98.7);
        location.setAltitude(2100);
        // The fix's time is set to now.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The records tab's project list → the project's add button → the record form, its position fixed by GPS. */
    private static RecordAddAndShowActivity openForm(MainActivity main, ProjectRecord project) throws Exception {
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // A fix is sent before the form opens and again once it is open. The 100 ms idle runs the
        // form's main-thread handling.
        shadowOf(locations).simulateLocation(location());
        RecordAddAndShowActivity form = openRecordForm(main, project);
        shadowOf(locations).simulateLocation(location());
        idle(100);
        return form;
    }

    /** Project creation's steps: records tab [新建] → the plant specimen template (1, it has coll_no) → a project with a cover. */
    private static ProjectRecord createProject(MainActivity main, String title) throws Exception {
        // Template 1 is the plant specimen template, whose form has the coll_no field.
        return MainScreenSteps.createProject(main, 1, title);
    }
}
