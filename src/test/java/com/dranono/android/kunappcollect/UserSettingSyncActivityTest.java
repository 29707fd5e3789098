/*
 * Opens the sync settings screen from the main screen's 我的 tab and checks its three auto-sync
 * switches. It checks their starting states, then clicks each row and checks the value stored in
 * UserPreference and the EventBus event posted for it. Last, it reopens the screen to see that the
 * stored choices are shown. The test object registers itself on the default EventBus after the
 * main screen starts and unregisters in tearDown. Its three subscriber methods append "name=value"
 * to posted, so the list records the order in which events arrive.
 */
package com.dranono.android.kunappcollect;

import android.widget.CheckBox;

import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.event.AutoSyncCollectSelectedEvent;
import com.dranono.android.kunappcollect.event.AutoSyncGuijiSelectedEvent;
import com.dranono.android.kunappcollect.event.AutoSyncPicSelectedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.dranono.android.kunappcollect.MainScreenSteps.myTabRow;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The auto-backup switches of UserSettingSyncActivity, opened from the main screen's 我的 tab [同步设置] row. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingSyncActivityTest {
    /**
     * Events in arrival order; only the default ArrayList toString is used to compare them.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onCollect(AutoSyncCollectSelectedEvent event) {
        posted.add("collect=" + event.isSyncCollect());
    }

    @Subscribe
    public void onPic(AutoSyncPicSelectedEvent event) {
        posted.add("pic=" + event.isSyncPic());
    }

    @Subscribe
    public void onGuiji(AutoSyncGuijiSelectedEvent event) {
        posted.add("guiji=" + event.isSyncGuiji());
    }

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        freshServer();
        main = startMain();
        // Registering after startMain means events posted while the main screen starts are never
        // recorded.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        MainScreenSteps.closeMain();
        // Without this the default EventBus, which outlives the test, would keep calling this test
        // object in later tests.
        EventBus.getDefault().unregister(this);
    }

    private UserSettingSyncActivity open() throws Exception {
        // Taps the 同步设置 row of the 我的 tab and hands the result to MainScreenSteps.open to get the
        // started settings screen.
        return MainScreenSteps.open(UserSettingSyncActivity.class, tap(main, myTabRow(main, R.id.tv_btn_sync_set)));
    }

    @Test
    public void rowsFlipTheSwitchesStoreThemAndTellTheApp() throws Exception {
        UserSettingSyncActivity activity = open();
        assertFalse(((CheckBox) activity.findViewById(R.id.Sync_collect)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.wifiSyncPic)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.Sync_guiji)).isChecked());
        // Drops anything posted while the screen opened, so the final list holds only the three
        // clicks.
        posted.clear();

        activity.findViewById(R.id.tv_btn_Sync_collect).performClick();
        activity.findViewById(R.id.tv_btn_wifiSyncPic).performClick();
        activity.findViewById(R.id.tv_btn_Sync_guiji).performClick();

        UserPreference prefs = UserPreference.getInstance();
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the assert instead of passing by default.
        assertTrue(prefs.getBoolean("autoSyncCollect", false));
        assertFalse(prefs.getBoolean("autoWifiSyncPic", true));
        assertFalse(prefs.getBoolean("autoSyncGuiji", true));
        // One event per click, in click order: collect turned on, pic and guiji turned off.
        assertEquals("[collect=true, pic=false, guiji=false]", posted.toString());

        // a reopened screen shows the stored choices
        UserSettingSyncActivity again = open();
        assertTrue(((CheckBox) again.findViewById(R.id.Sync_collect)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.wifiSyncPic)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.Sync_guiji)).isChecked());
    }
}
