package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: pick a region from region.db in ChooseRegionActivity, started as ProjectCreatectivity and RecordInputModView start it. */
@RunWith(RobolectricTestRunner.class)
public class ChooseRegionActivityTest {

    private static ChooseRegionActivity open(String regionText, String regionIds, int parentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseRegionActivity.class)
                .putExtra("regionIds", regionIds).putExtra("regionText", regionText).putExtra("parentId", parentId);
        ChooseRegionActivity activity = Robolectric.buildActivity(ChooseRegionActivity.class, intent).setup().get();
        idle(300); // the list loads 220 ms after start
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Clicks the row showing this name, scrolling the list to it as a finger would. */
    private static void tap(ChooseRegionActivity activity, int listId, String name) {
        RecyclerView list = activity.findViewById(listId);
        for (int p = -1; p < list.getAdapter().getItemCount(); p++) {
            if (p >= 0) {
                list.scrollToPosition(p);
                idle(20);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if (name.equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
                    row.performClick();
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
        assertEquals(regionText, data.getStringExtra("regionText"));
        assertEquals(regionIds, data.getStringExtra("regionIds"));
    }

    @Test
    public void fourLevelsDownToAnAreaReturnTheNamesAndCodes() {
        ChooseRegionActivity activity = open("", "", 0);
        tap(activity, R.id.rvNormalList, "中国");
        tap(activity, R.id.rvNormalList, "云南省");
        tap(activity, R.id.rvNormalList, "昆明市");
        assertEquals("中国,云南省,昆明市", ((TextView) activity.findViewById(R.id.region_choose_text)).getText().toString());
        tap(activity, R.id.rvNormalList, "五华区");

        assertResult(activity, "中国,云南省,昆明市,五华区", "100000,530000,530100,530102");
    }

    @Test
    public void aChosenRegionCanBeTakenUpALevelAndConfirmed() {
        // RecordInputModView reopens the picker on the siblings of the deepest chosen level
        ChooseRegionActivity activity = open("中国,云南省,昆明市", "100000,530000,530100", 530000);
        activity.findViewById(R.id.region_higher_level).performClick();
        idle(50);
        activity.findViewById(R.id.region_confirm).performClick();

        assertResult(activity, "中国,云南省", "100000,530000");
    }

    @Test
    public void searchPickReturnsThePathUpToTheTop() {
        ChooseRegionActivity activity = open("", "", 0);
        activity.findViewById(R.id.search_et_input).performClick();
        ((EditText) activity.findViewById(R.id.search_et_input)).setText("勐海");
        idle(150);
        tap(activity, R.id.rvSearchList, "勐海县");

        assertResult(activity, "中国,云南省,西双版纳傣族自治州,勐海县", "100000,530000,532800,532822");
    }

    @Test
    public void searchWithoutMatchOrTextShowsNoMatch() {
        ChooseRegionActivity activity = open("", "", 0);
        activity.findViewById(R.id.search_et_input).performClick();
        EditText input = activity.findViewById(R.id.search_et_input);
        View noMatch = activity.findViewById(R.id.noCont);

        input.setText("巴黎");
        idle(150);
        assertEquals(View.VISIBLE, noMatch.getVisibility());
        assertEquals("无匹配结果", ((TextView) noMatch).getText().toString());

        input.setText("昆明");
        idle(150);
        assertEquals(View.GONE, noMatch.getVisibility());
        input.setText("");
        idle(150);
        assertEquals(View.VISIBLE, noMatch.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
