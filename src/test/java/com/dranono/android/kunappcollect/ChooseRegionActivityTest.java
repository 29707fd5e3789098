/*
 * Tests ChooseRegionActivity both as the project form opens it and with the extras a record form
 * supplies. Each test reaches the picker, walks or searches region levels by tapping rows, then
 * checks what the activity returns as it finishes: result code 1122, with names in regionText and
 * codes in regionIds. Both lists are comma-joined and ordered from the top level down. The main
 * screen reached through the project form is closed after each test.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static com.dranono.android.kunappcollect.MainScreenSteps.openProjectCreate;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: pick a region from region.db in ChooseRegionActivity, opened from the project form's area button (main screen →
 * [新建] → template → ProjectCreatectivity → 按行政区设置), for result 1122.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseRegionActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts on a reset server with a new validated account logged in, which
        // openProjectCreate needs to reach the project form.
        freshServer();
        registerValidatedAndLogIn("13900000061", "secret1");
    }

    /** The picker as the project form opens it: [区域] → the dialog's 按行政区设置. */
    private static ChooseRegionActivity openFromProjectForm() throws Exception {
        ProjectCreatectivity form = openProjectCreate();
        form.findViewById(R.id.chooseAreaBtn).performClick();
        RecyclerView choices = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        // The dialog's RecyclerView has no size until it is measured and laid out by hand; only
        // then does position 0, 按行政区设置, have a view holder to click.
        choices.measure(0, 0);
        choices.layout(0, 0, 600, 400);
        choices.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        // 1122 serves as the request code here and as the result code assertResult expects.
        assertEquals(1122, started.requestCode);
        return open(started.intent);
    }

    private static ChooseRegionActivity open(Intent intent) {
        ChooseRegionActivity activity = MainScreenSteps.open(ChooseRegionActivity.class, intent);
        idle(300); // the list loads 220 ms after start
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks the row showing this name, scrolling the list to it as a finger would. */
    private static void tap(ChooseRegionActivity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        // p starts at -1, so the first pass checks the rows already on screen without scrolling.
        // Each later pass scrolls to one adapter position and gives the rows 20 ms to rebind,
        // since only attached children are searched. If no pass finds the name, the helper fails
        // with an AssertionError.
        for (int p = -1; p < list.getAdapter().getItemCount(); p++) {
            if (p >= 0) {
                list.scrollToPosition(p);
                idle(20);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (name.equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
                    row.performClick();
                    // 50 ms lets the click's posted work run, whether that is loading the next
                    // level or finishing with a result.
                    idle(50);
                    return;
                }
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static void assertResult(ChooseRegionActivity activity, String regionText, String regionIds) {
        assertTrue(activity.isFinishing());
        assertEquals(1122, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // Names and codes pair up by position, e.g. the fourth name 五华区 goes with the fourth code
        // 530102.
        assertEquals(regionText, data.getStringExtra("regionText"));
        assertEquals(regionIds, data.getStringExtra("regionIds"));
    }

    @After
    public void closeMainScreen() {
        MainScreenSteps.closeMain();
    }

    @Test
    public void fourLevelsDownToAnAreaReturnTheNamesAndCodes() throws Exception {
        ChooseRegionActivity activity = openFromProjectForm();
        tap(activity, R.id.rvNormalList, "中国");
        tap(activity, R.id.rvNormalList, "云南省");
        tap(activity, R.id.rvNormalList, "昆明市");
        // Below the area level, a tap descends and appends to the path text instead of returning.
        assertEquals("中国,云南省,昆明市", ((TextView) activity.findViewById(R.id.region_choose_text)).getText().toString());
        // Tapping an area-level row ends the walk and returns all four levels.
        tap(activity, R.id.rvNormalList, "五华区");

        assertResult(activity, "中国,云南省,昆明市,五华区", "100000,530000,530100,530102");
    }

    @Test
    public void aChosenRegionCanBeTakenUpALevelAndConfirmed() {
        // RecordInputModView (a record form's region field) reopens the picker with these extras, on the siblings of
        // the deepest chosen level; the project form always reopens it at the top
        ChooseRegionActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), ChooseRegionActivity.class)
                .putExtra("regionIds", "100000,530000,530100").putExtra("regionText", "中国,云南省,昆明市").putExtra("parentId", 530000));
        // Going up a level drops the deepest chosen level, turning the three-level path into two,
        // and confirm then returns that shorter path.
        activity.findViewById(R.id.region_higher_level).performClick();
        idle(50);
        activity.findViewById(R.id.region_confirm).performClick();

        assertResult(activity, "中国,云南省", "100000,530000");
    }

    @Test
    public void searchPickReturnsThePathUpToTheTop() throws Exception {
        ChooseRegionActivity activity = openFromProjectForm();
        activity.findViewById(R.id.search_et_input).performClick();
        ((EditText) activity.findViewById(R.id.search_et_input)).setText("勐海");
        // 150 ms of looper time lets the search run on the typed text before its result rows are
        // read.
        idle(150);
        tap(activity, R.id.rvSearchList, "勐海县");

        // Typing only part of the county name still returns the full path from the top, prefecture
        // included.
        assertResult(activity, "中国,云南省,西双版纳傣族自治州,勐海县", "100000,530000,532800,532822");
    }

    @Test
    public void searchWithoutMatchOrTextShowsNoMatch() throws Exception {
        ChooseRegionActivity activity = openFromProjectForm();
        activity.findViewById(R.id.search_et_input).performClick();
        EditText input = activity.findViewById(R.id.search_et_input);
        View noMatch = activity.findViewById(R.id.noCont);

        input.setText("巴黎");
        idle(150);
        // A name absent from region.db shows the noCont view with its no-match text.
        assertEquals(View.VISIBLE, noMatch.getVisibility());
        assertEquals("无匹配结果", ((TextView) noMatch).getText().toString());

        input.setText("昆明");
        idle(150);
        assertEquals(View.GONE, noMatch.getVisibility());
        // Clearing the text shows the no-match view again instead of the full list, and the picker
        // stays open.
        input.setText("");
        idle(150);
        assertEquals(View.VISIBLE, noMatch.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
