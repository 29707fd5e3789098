/*
 * Checks LoginActivity's login against the test server after opening it from the 我的 tab. A correct
 * password stores the profile in UserPreference and posts loginSuccess and updateLoginInfo; a
 * wrong one shows the server's message and stores nothing. setUp registers an account without
 * logging in and subscribes onPostEvent so PostEvent messages land in posted. logIn fills the form
 * and clicks login, and each test then waits for the asynchronous result.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.widget.EditText;

import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.event.PostEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dranono.android.kunappcollect.MainScreenSteps.openFromMyTab;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.register;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log in from LoginActivity, opened from the main screen's 我的 tab login prompt (MyFragment.dologin). */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onPostEvent(PostEvent event) {
        posted.add(event.getMsg());
    }

    @Before
    public void setUp() throws Exception {
        freshServer();
        register("13900000001", "secret1");
        EventBus.getDefault().register(this);
    }

    /**
     * Returns as soon as the click is made, before the server answers, so callers must wait for
     * the activity to finish or for a toast.
     */
    private LoginActivity logIn(String account, String password) throws Exception {
        LoginActivity activity = openFromMyTab(LoginActivity.class, R.id.UnLoginWrap);
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        // Clearing earlier toasts means a caller waiting for a non-null toast can only be
        // satisfied by a toast that follows this click.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @After
    public void closeMainScreen() {
        MainScreenSteps.closeMain();
    }

    @Test
    public void logInStoresTheProfileAndTellsTheApp() throws Exception {
        LoginActivity activity = logIn("13900000001", "secret1");
        waitUntil(activity::isFinishing);
        UserPreference prefs = UserPreference.getInstance();
        assertEquals("13900000001", prefs.getString("userphone", null));
        // The default "" makes a missing userid fail this check in the same way an empty one does.
        assertFalse(prefs.getString("userid", "").isEmpty());
        assertEquals("secret1", prefs.getString("password", null));
        // The country code is stored even though the form only receives account and password.
        assertEquals("86", prefs.getString("user_country", null));
        assertTrue(posted.contains("loginSuccess"));
        assertTrue(posted.contains("updateLoginInfo"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() throws Exception {
        LoginActivity activity = logIn("13900000001", "wrong");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // The null default requires the key to be absent, not merely empty, after a rejected
        // login.
        assertNull(UserPreference.getInstance().getString("userid", null));
        // After a rejected login the screen stays open so the user can try again.
        assertFalse(activity.isFinishing());
        assertFalse(posted.contains("loginSuccess"));
    }
}
