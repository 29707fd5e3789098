/*
 * Tests the update check that MainActivity makes when it starts, under Robolectric. Each test
 * builds MainActivity and waits until the update dialog appears. It then presses the dialog's
 * confirm button and watches for one of two outcomes: an ACTION_VIEW intent that hands the APK to
 * the installer, or a refusal toast with no such intent. `updateDialog` and `installer` are the
 * polling helpers for these steps. `installer` drains the activity's queue of started intents, so
 * each call sees only the activities started since the previous call.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;

import collectserver.UpdateServer;

import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The update check MainActivity makes at start (app 1.0; the update service holds 1.1.0 in update.tsv). */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * The expected bytes of the downloaded 1.1.0 package. The file saved on the device must match
     * this file byte for byte.
     */
    private static final String APK = "stubs/server/collectserver/kunappcollect-1.1.0.apk";

    @Before
    public void setUp() {
        // Runs before each test, so each one starts from the server state that freshServer
        // prepares. The MD5 test publishes a 1.2.0 release on top of that state.
        freshServer();
    }

    /** The update dialog UpdateAppUtils shows on this activity, once it shows. */
    private static Dialog updateDialog(Activity activity) throws Exception {
        // A one-element array lets the lambda store its result, because a lambda can only capture
        // effectively final locals.
        Dialog[] found = new Dialog[1];
        waitUntil(() -> {
            // Only a showing dialog that holds tv_update_content and whose base context is this
            // activity counts. A dialog with the same layout owned by another activity is skipped.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(R.id.tv_update_content) != null
                        && ((ContextWrapper) d.getContext()).getBaseContext() == activity) found[0] = d;
            }
            // waitUntil keeps polling until a match is found. If several dialogs match, the last
            // one in the shown list wins.
            return found[0] != null;
        });
        return found[0];
    }

    /** The install intent (an APK viewed) among the activities main started since the last look, or null. */
    private static Intent installer(MainActivity main) {
        Intent found = null;
        // getNextStartedActivity removes each intent it returns. The loop empties the whole queue
        // and keeps the last ACTION_VIEW intent.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) found = i;
        }
        return found;
    }

    @Test
    public void newerVersionIsOfferedDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        // setup() drives the activity through create, start and resume, and the dialog then shows
        // asynchronously.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog(main);
        assertEquals("1. 项目地图可显示成员位置\n2. 修复离线地图下载中断的问题",
                ((TextView) dialog.findViewById(R.id.tv_update_content)).getText().toString());
        assertEquals("V1.1.0", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());
        assertEquals("下次再说", ((TextView) dialog.findViewById(R.id.btn_update_cancel)).getText().toString());

        dialog.findViewById(R.id.btn_update_sure).performClick();
        Intent[] install = new Intent[1];
        // The assignment inside the lambda both stores the intent and ends the wait once it is
        // non-null.
        waitUntil(() -> (install[0] = installer(main)) != null);
        // The download is expected in the app's own downloads directory, under the file name of
        // the release.
        File apk = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "kunappcollect-1.1.0.apk");
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(Files.readAllBytes(Paths.get(APK)), Files.readAllBytes(apk.toPath()));
        assertFalse(dialog.isShowing());
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apkNotMatchingTheRecordedMd5IsNotInstalled() throws Exception {
        // the operator published a new file but recorded the MD5 of the old one
        String oldMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(APK)))));
        // Publishes 1.2.0 with new bytes but the MD5 of the 1.1.0 file, so the checksum check
        // after the download fails.
        UpdateServer.publish("1.2.0", "修复若干问题", "stand-in release 1.2.0".getBytes("UTF-8"), oldMd5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = updateDialog(main);
        assertEquals("V1.2.0", ((TextView) dialog.findViewById(R.id.tv_version_name)).getText().toString());

        dialog.findViewById(R.id.btn_update_sure).performClick();
        waitUntil(() -> "签名不一致，无法安装".equals(ShadowToast.getTextOfLatestToast()));
        // No install intent was started, so the mismatching file never reaches the installer.
        assertNull(installer(main));
    }
}
