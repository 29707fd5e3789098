/*
 * Robolectric tests of the update check on UserSettingActivity against the test server. With the
 * package's own version, the server's answer appears in an update dialog offering V1.1.0; with
 * versionName set to 1.1.0, only a toast appears and no update dialog is shown. openSettings
 * builds a fresh MainActivity, selects its "my" tab and starts the settings screen from the intent
 * the tab queued, and updateDialog finds the dialog by its content view and its owning activity.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The update check from the settings: UserSettingActivity[tv_btn_checkupdate], opened from the "my" tab's settings row. */
@RunWith(RobolectricTestRunner.class)
public class CheckUpdateTest {

    @Before
    public void setUp() {
        freshServer();
    }

    /** MainActivity, its "my" tab, then the settings screen MyFragment[tv_btn_settings] starts. */
    private static UserSettingActivity openSettings() throws Exception {
        // Each call builds its own MainActivity, which is not torn down afterwards.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_my);
        // The tab's views appear only after the selection is handled, so the test waits for the
        // settings row.
        waitUntil(() -> main.findViewById(R.id.tv_btn_settings) != null);
        main.findViewById(R.id.tv_btn_settings).performClick();
        return Robolectric.buildActivity(UserSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The update dialog UpdateAppUtils shows on this activity, or null. */
    private static Dialog updateDialog(Activity activity) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Both conditions are needed: the dialog must have the update content view and its
            // base context must be this activity, so dialogs shown by other activities do not
            // match.
            if (d.isShowing() && d.findViewById(R.id.tv_update_content) != null
                    && ((ContextWrapper) d.getContext()).getBaseContext() == activity) return d;
        }
        return null;
    }

    @Test
    public void checkUpdateOffersTheNewerVersion() throws Exception {
        UserSettingActivity settings = openSettings();
        // With no override, the package reports version 1.0.
        assertEquals("当前版本：v1.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
        settings.findViewById(R.id.tv_btn_checkupdate).performClick();
        waitUntil(() -> updateDialog(settings) != null);
        Dialog dialog = updateDialog(settings);
        assertEquals("版本更新啦", ((TextView) dialog.findViewById(R.id.tv_update_title)).getText().toString());
        assertEquals("V1.1.0", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("1. 项目地图可显示成员位置\n2. 修复离线地图下载中断的问题",
                ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
    }

    @Test
    public void sameVersionAsTheServiceIsUpToDate() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Set before the settings screen opens, so the check sends 1.1.0, the same version the
        // server offers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "1.1.0";
        UserSettingActivity settings = openSettings();
        settings.findViewById(R.id.tv_btn_checkupdate).performClick();
        waitUntil(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // No dialog containing update content was shown at all.
        assertEquals(0, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_update_content) != null).count());
    }
}
