/*
 * Drives logout for a logged-in user from two entry points and checks the result both on the
 * device and on the server. setUp registers and logs in a user, then subscribes this instance to
 * EventBus so that onPostEvent records each PostEvent message in posted. tearDown closes the main
 * screen and unsubscribes. Both tests click the exit control and pass the activity to
 * confirmAndCheckLoggedOut, which confirms the dialog and checks the cleared preferences, the
 * posted event, and the server's answer to userInfoOfAppSession for the cookie NoHttp holds.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.yanzhenjie.nohttp.NoHttp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static com.dranono.android.kunappcollect.MainScreenSteps.myTabRow;
import static com.dranono.android.kunappcollect.MainScreenSteps.open;
import static com.dranono.android.kunappcollect.MainScreenSteps.openFromMyTab;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Log out from UserSettingActivity, opened from the main screen's 我的 tab [设置] row, or from AccountActivity. */
@RunWith(RobolectricTestRunner.class)
public class LogOutTest {
    private static final String PHONE = "13900000041";
    /**
     * onPostEvent fills this list on the posting thread. The tests only check membership, so order
     * and duplicates do not matter.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onPostEvent(PostEvent event) {
        posted.add(event.getMsg());
    }

    @Before
    public void setUp() throws Exception {
        freshServer();
        registerAndLogIn(PHONE, "secret1");
        // Events posted before this call are not delivered to onPostEvent, so any updateLoginInfo
        // found later has to come from the test body rather than from the login in setUp.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        MainScreenSteps.closeMain();
        // EventBus.getDefault() is shared by every test in the process, so an instance left
        // registered would keep collecting events into a list nobody reads.
        EventBus.getDefault().unregister(this);
    }

    /** The server's answer to get_userinfo for the app's own session cookie. */
    private static String userInfoOfAppSession() throws Exception {
        // A raw HttpURLConnection bypasses the app's request code, so the only session the request
        // carries is the cookies copied in below.
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.URL_GETUSERINFO).openConnection();
        // Each cookie NoHttp stored for this URI becomes a Cookie header, so the server sees the
        // app's own session. With no stored cookies, the request is sent with no session at all.
        for (HttpCookie cookie : NoHttp.getCookieStore().get(new URI(Constant.URL_GETUSERINFO))) {
            c.addRequestProperty("Cookie", cookie.toString());
        }
        c.setRequestMethod("POST");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, and the loop stops on any count that is
            // not above zero.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        // The body is decoded as UTF-8 so that the contains checks on the JSON text compare plain
        // strings.
        return body.toString("UTF-8");
    }

    @Test
    public void logOutEndsTheSessionAndClearsTheProfile() throws Exception {
        // Precondition: the session from setUp is live on the server, so the later -1 check shows
        // that the logout, and not an earlier state, ended it.
        assertTrue(userInfoOfAppSession().contains("\"success\":1"));
        UserSettingActivity activity = openFromMyTab(UserSettingActivity.class, R.id.tv_btn_settings);
        View exit = activity.findViewById(R.id.tv_btn_exit);
        // The exit control must be visible for a logged-in user before it is clicked.
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        confirmAndCheckLoggedOut(activity);
    }

    /** The same from 我的 → avatar → 个人信息's 退出登录; the 我的 tab then shows the logged-out state. */
    @Test
    public void logOutFromTheAccountScreen() throws Exception {
        // The MainActivity reference is kept so its 我的 tab can still be inspected after
        // AccountActivity finishes.
        MainActivity main = startMain();
        AccountActivity account = open(AccountActivity.class, tap(main, myTabRow(main, R.id.AvaterWrap)));
        touch(account, R.id.tv_btn_exit);
        confirmAndCheckLoggedOut(account);
        // The tab may not switch to the logged-out row straight away, so the test polls for it
        // before checking that the avatar row is hidden.
        waitUntil(() -> main.findViewById(R.id.UnLoginWrap).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.AvaterWrap).getVisibility());
    }

    /** Taps 退出 in the "确定退出？" dialog, then checks the screen closes, the profile is cleared and the session ended. */
    private void confirmAndCheckLoggedOut(Activity activity) throws Exception {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Waiting for the screen to finish ensures the logout has been handled before the stored
        // values are read.
        waitUntil(activity::isFinishing);
        UserPreference prefs = UserPreference.getInstance();
        // The keys must be present but empty: a missing key would return the defaults null and -1
        // and fail these four checks.
        assertEquals("", prefs.getString("userid", null));
        assertEquals("", prefs.getString("userphone", null));
        assertEquals("", prefs.getString("password", null));
        assertEquals(0, prefs.getInt("uservalidated", -1));
        // The app is told about the logout through this message on EventBus.
        assertTrue(posted.contains("updateLoginInfo"));
        // The same cookie that gave success 1 before the logout must now give -1.
        assertTrue(userInfoOfAppSession().contains("\"success\":-1"));
    }
}
