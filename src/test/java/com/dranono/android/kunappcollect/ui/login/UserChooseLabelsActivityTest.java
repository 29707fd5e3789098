/*
 * Drives the focus-area picker under Robolectric, starting from the main screen as a user would.
 * setUp resets the server, opens the main screen, deletes any stored FocusAreaJson setting and
 * waits until the template sync has stored nine type 1 templates. It then registers with EventBus
 * so that posted messages are collected. open() taps the 我的 tab's focus row and waits for nine
 * tiles, and tap() clicks a tile by its title. One test picks, unpicks and confirms, then checks
 * the stored JSON, the preference flag, the event and the checked tiles on reopening; the other
 * checks that an empty choice disables confirm.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.dranono.android.kunappcollect.MainScreenSteps.myTabRow;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose focus areas in UserChooseLabelsActivity, opened from the main screen's 我的 tab [关注领域] row. */
@RunWith(RobolectricTestRunner.class)
public class UserChooseLabelsActivityTest {
    /**
     * Holds the message of each PostEvent delivered while this instance is registered; JUnit makes
     * a new instance per test, so each test starts with an empty list.
     */
    private final List<String> posted = new ArrayList<>();

    /**
     * EventBus calls this on the posting thread, its default mode, and only after setUp has
     * registered this instance.
     */
    @Subscribe
    public void onPostEvent(PostEvent event) {
        posted.add(event.getMsg());
    }

    private MainActivity main;

    /**
     * The main screen, once its template sync has brought the server's type 1 (specimen) templates: the nine
     * taxa the screen names. The database lives under config.ROOT_PATH, which keeps the first test's folder for the
     * whole run.
     */
    @Before
    public void setUp() throws Exception {
        freshServer();
        main = startMain();
        // Clears the saved choice so each test starts with nothing checked; since the database
        // outlives a single test, a choice confirmed earlier would otherwise come back checked.
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "setting").delete("module=?", new String[]{"FocusAreaJson"});
        ProjectTplDbAdapter templates = new ProjectTplDbAdapter(RuntimeEnvironment.getApplication());
        // Opens and closes the adapter on every poll so each check sees rows the sync has written
        // since the last poll; the finally closes it even when the query throws.
        waitUntil(() -> {
            templates.open();
            try {
                return templates.queryRecordByCondition2("type = ?", new String[]{"1"}).size() == 9;
            } finally {
                templates.close();
            }
        });
        // Registered last, so events posted during startup and the sync wait above are not
        // collected; a non-sticky event is not delivered to a subscriber that registers later.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        MainScreenSteps.closeMain();
        // Unregisters so that the next test's new instance is the only subscriber collecting
        // events.
        EventBus.getDefault().unregister(this);
    }

    private UserChooseLabelsActivity open() throws Exception {
        UserChooseLabelsActivity activity = MainScreenSteps.open(UserChooseLabelsActivity.class,
                MainScreenSteps.tap(main, myTabRow(main, R.id.tv_btn_focus_set)));
        RecyclerView grid = activity.findViewById(R.id.recy);
        // The adapter is filled only after the screen loads the templates, so the tiles are
        // awaited rather than read at once.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 9);
        return activity;
    }

    private static void tap(UserChooseLabelsActivity activity, String title) {
        // Runs pending main-looper work first so that earlier clicks and adapter updates have
        // taken effect before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recy);
        // Lays the grid out so view holders exist; findViewHolderForAdapterPosition gives null for
        // a position with no bound view.
        MainScreenSteps.layout(grid);
        List<?> rows = ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            // Each adapter row is a map keyed by "title", and the first row whose title matches is
            // clicked.
            if (title.equals(((Map<?, ?>) rows.get(i)).get("title"))) {
                grid.findViewHolderForAdapterPosition(i).itemView.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void pickedAreasAreStoredAndShownCheckedNextTime() throws Exception {
        UserChooseLabelsActivity activity = open();
        TextView focus = activity.findViewById(R.id.FocusBtn);
        // 鸟类 is picked once and 昆虫 is picked and then unpicked, so only 鸟类 should remain chosen.
        tap(activity, "鸟类");
        tap(activity, "昆虫");
        tap(activity, "昆虫");
        assertEquals("确定", focus.getText().toString());
        assertTrue(focus.isClickable());
        focus.performClick();

        assertTrue(activity.isFinishing());
        Map<String, Object> row = new CommonDbAdapter(RuntimeEnvironment.getApplication(), "setting")
                .queryRecordByWhere("module=?", "FocusAreaJson");
        // The unpicked 昆虫 leaves no key, so the JSON holds 鸟类 alone.
        assertEquals("{\"鸟类\":\"262|鸟类\"}", row.get("value"));
        assertTrue(UserPreference.getInstance().getBoolean("isSaveFocusAreaJson", false));
        assertTrue(posted.contains("saveFocusAreaSuccess"));

        UserChooseLabelsActivity again = open();
        List<?> rows = ((BaseQuickAdapter<?, ?>) ((RecyclerView) again.findViewById(R.id.recy)).getAdapter()).getData();
        for (Object r : rows) {
            // every tile is a named taxon
            Map<?, ?> m = (Map<?, ?>) r;
            // The message names the failing tile; isChecked must equal Boolean true for 鸟类 and
            // false for every other tile.
            assertEquals(m.get("title").toString(), "鸟类".equals(m.get("title")), m.get("isChecked"));
        }
        assertEquals("确定", ((TextView) again.findViewById(R.id.FocusBtn)).getText().toString());
    }

    @Test
    public void unpickingEveryAreaDisablesConfirm() throws Exception {
        UserChooseLabelsActivity activity = open();
        TextView focus = activity.findViewById(R.id.FocusBtn);
        tap(activity, "鸟类");
        tap(activity, "鸟类");
        // With the only pick undone, the count reads 0 against the minimum of 1, so the button
        // shows the prompt and stops taking clicks.
        assertEquals("至少选择1个领域（0/1）", focus.getText().toString());
        assertFalse(focus.isClickable());
    }
}
