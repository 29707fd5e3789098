/*
 * Checks the clear-cache action of the settings screen under Robolectric. The test puts one
 * 4096-byte file into a thumbs folder of both the internal and the external cache, then opens the
 * screen from the main screen's 我的 tab. It confirms the dialog and waits for the success toast. It
 * then checks that both files are gone, that the internal cache folder still exists and that the
 * shown size changed; the main screen is closed after each test.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Application;
import android.os.Environment;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.dranono.android.kunappcollect.MainScreenSteps.openFromMyTab;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Clear the cache from UserSettingActivity, opened from the main screen's 我的 tab [设置] row. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {

    /**
     * Writes a 4096-byte file of zeros one folder down, so clearing has to remove nested files and
     * not only the top level; mkdirs also succeeds in effect when the folder already exists.
     */
    private static File fill(File dir, String name) throws Exception {
        File sub = new File(dir, "thumbs");
        sub.mkdirs();
        File file = new File(sub, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        }
        return file;
    }

    @After
    public void closeMainScreen() {
        MainScreenSteps.closeMain();
    }

    @Test
    public void confirmedClearEmptiesTheInternalAndExternalCache() throws Exception {
        freshServer();
        // Reports external storage as mounted, so code that checks Environment's state before
        // using the external cache goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        File internal = fill(app.getCacheDir(), "a.jpg");
        File external = fill(app.getExternalCacheDir(), "b.jpg");
        UserSettingActivity activity = openFromMyTab(UserSettingActivity.class, R.id.tv_btn_settings);
        TextView size = activity.findViewById(R.id.tvCache);
        String before = size.getText().toString();
        // The seeded files must give a non-zero size, so the comparison after clearing means
        // something.
        assertNotEquals("0KB", before);

        activity.findViewById(R.id.tv_btn_qchc).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否清空缓存？", confirm.getTitleView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        // The toast marks the end of the clear, so the file checks below wait for it.
        waitUntil(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(internal.exists());
        assertFalse(external.exists());
        // Clearing empties the cache folder but leaves the folder itself in place.
        assertTrue(app.getCacheDir().isDirectory());
        assertNotEquals(before, size.getText().toString());
    }
}
