/*
 * Exercises PasswordActivity's password change against the test server for a user that setUp
 * registers and logs in. openPasswordScreen clicks the password row on AccountActivity, builds
 * PasswordActivity from the intent started for a result, and waits for the captcha image. fill
 * types the four fields, using the captcha CollectServer last issued. Changes the server accepts
 * or rejects go through submitAndConfirm, and serverAccepts checks the outcome with a separate
 * HTTP login. Bad input is expected to stop at a toast before any confirm dialog opens.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.openFromMyTab;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change the password: main screen → 我的 avatar → AccountActivity → PasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class PasswordActivityTest {
    private static final String PHONE = "13900000021";

    @Before
    public void setUp() throws Exception {
        freshServer();
        registerAndLogIn(PHONE, "secret1");
    }

    /** Opens PasswordActivity through AccountActivity's password row and waits for the captcha picture. */
    private PasswordActivity openPasswordScreen() throws Exception {
        AccountActivity account = openFromMyTab(AccountActivity.class, R.id.AvaterWrap);
        account.findViewById(R.id.tv_btn_password).performClick();
        // Robolectric records started activities without launching them, so the intent is read
        // from the shadow and its target checked before the screen is built from it by hand.
        Intent started = shadowOf(account).getNextStartedActivityForResult().intent;
        assertEquals(PasswordActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the lifecycle up to resumed, so the screen starts loading its captcha.
        PasswordActivity activity = Robolectric.buildActivity(PasswordActivity.class, started).setup().get();
        ImageView captcha = activity.findViewById(R.id.ivAuthPic);
        // The captcha arrives asynchronously. Waiting for the picture before the tests read
        // CollectServer.lastCaptcha ensures the value belongs to this screen's request.
        waitUntil(() -> captcha.getDrawable() != null);
        return activity;
    }

    private static void fill(PasswordActivity activity, String old, String password, String repeat, String captcha) {
        ((EditText) activity.findViewById(R.id.old_password)).setText(old);
        ((EditText) activity.findViewById(R.id.new_password)).setText(password);
        ((EditText) activity.findViewById(R.id.rep_password)).setText(repeat);
        ((EditText) activity.findViewById(R.id.et_auth)).setText(captcha);
    }

    private static void submitAndConfirm(PasswordActivity activity) {
        // Submitting is expected to open a MaterialDialog, and the cast below takes whatever
        // dialog was shown last, so this helper only suits input that passes the screen's own
        // checks.
        activity.findViewById(R.id.tv_btn_submit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Logs in over HTTP with a fresh session; true when the server accepts the password. */
    private static boolean serverAccepts(String password) throws Exception {
        // The body is joined without URL encoding, which works for the letters and digits used as
        // passwords here.
        return post(Constant.URL_LOGIN, "username=" + PHONE + "&user_country=86&password=" + password).contains("\"success\":1");
    }

    @After
    public void closeMainScreen() {
        MainScreenSteps.closeMain();
    }

    @Test
    public void changesThePasswordAndLogsInAgainWithIt() throws Exception {
        PasswordActivity activity = openPasswordScreen();
        fill(activity, "secret1", "newpass2", "newpass2", CollectServer.lastCaptcha());
        submitAndConfirm(activity);
        waitUntil(activity::isFinishing);
        // The success toast and the stored password are checked once the screen has closed.
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass2", UserPreference.getInstance().getString("password", null));
        assertEquals(PHONE, UserPreference.getInstance().getString("userphone", null));
        // Both directions are checked: the new password logs in and the old one no longer does.
        assertTrue(serverAccepts("newpass2"));
        assertFalse(serverAccepts("secret1"));
    }

    @Test
    public void wrongOldPasswordShowsTheServersMessage() throws Exception {
        PasswordActivity activity = openPasswordScreen();
        fill(activity, "wrong1", "newpass2", "newpass2", CollectServer.lastCaptcha());
        submitAndConfirm(activity);
        // Toasts are not reset in this class, so the wait matches the exact server message instead
        // of any toast, which might be an older one.
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A rejected change must leave both the stored password and the server's password as they
        // were.
        assertEquals("secret1", UserPreference.getInstance().getString("password", null));
        assertTrue(serverAccepts("secret1"));
    }

    @Test
    public void badInputShowsTheCodesMessageAndAsksNothing() throws Exception {
        PasswordActivity activity = openPasswordScreen();
        // Holds the dialog shown so far, possibly none, so the final check proves that no case
        // opened a confirm dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        // Each row breaks one rule starting from otherwise valid input: a lone space as the old
        // password counts as empty, a three-letter new password fails the length rule, the repeat
        // differs, and the captcha is empty.
        String[][] cases = {
                {" ", "newpass2", "newpass2", "1234", "旧密码不能为空"},
                {"secret1", "abc", "abc", "1234", "新密码长度不对"},
                {"secret1", "newpass2", "newpass3", "1234", "两次密码不一致"},
                {"secret1", "newpass2", "newpass2", "", "验证码不能为空"},
        };
        for (String[] c : cases) {
            fill(activity, c[0], c[1], c[2], c[3]);
            activity.findViewById(R.id.tv_btn_submit).performClick();
            // Asserted right after the click with no wait, because these messages come from checks
            // made before any request.
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(before, ShadowDialog.getLatestDialog());
    }
}
