package com.dranono.android.kunappcollect;

import android.app.Application;
import android.content.Intent;

import com.dranono.android.kunappcollect.config.UserPreference;
import com.yanzhenjie.nohttp.NoHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpCookie;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, SplashActivity → InitializeActivity (permissions, silent log-in) → MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Launches the launcher activity, grants what InitializeActivity asks for (if anything) as a user does, and returns
     * the intent InitializeActivity finishes with.
     */
    private static Intent launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        InitializeActivity init = Robolectric.buildActivity(InitializeActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest ask = shadowOf(init).getLastRequestedPermission();
        if (ask != null) {
            // first start: nothing goes on until the user grants all seven
            assertEquals(InitializeActivity.PERMISSIONS.length, ask.requestedPermissions.length);
            assertFalse(init.isFinishing());
            shadowOf(app).grantPermissions(ask.requestedPermissions);
            init.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        }
        waitUntil(init::isFinishing);
        return shadowOf(init).getNextStartedActivity();
    }

    private static boolean hasSession() {
        for (HttpCookie cookie : NoHttp.getCookieStore().getCookies()) {
            if (cookie.getName().equals("PHPSESSID")) return true;
        }
        return false;
    }

    @Test
    public void storedUserIsLoggedInSilentlyThenMainScreen() throws Exception {
        freshServer();
        registerAndLogIn("13900000101", "secret1");
        // the next start: the app keeps the stored user and password, the server's session is gone
        NoHttp.getCookieStore().removeAll();
        Myapplication.getInstance().setBaseUser(null);

        Intent next = launch();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(hasSession());
        assertEquals("13900000101", Myapplication.getInstance().getBaseUser().getUser_phone());
        assertEquals(Myapplication.getInstance().getBaseUser().getUser_id(), UserPreference.getInstance().getString("userid", null));
        Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    @Test
    public void withoutStoredUserStraightToMainScreen() throws Exception {
        freshServer();

        Intent next = launch();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(hasSession());
        assertNull(Myapplication.getInstance().getBaseUser());
    }

    @Test
    public void refusedOrFailedLogInStillOpensMainScreen() throws Exception {
        freshServer();
        registerAndLogIn("13900000102", "secret1");
        NoHttp.getCookieStore().removeAll();
        Myapplication.getInstance().setBaseUser(null);
        UserPreference.getInstance().putString("password", "changed-elsewhere");

        // the server refuses the stored password: its message is shown, the user starts logged out of the server
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(hasSession());

        // no server at all: the request fails and the start goes on
        CollectServer.stop();
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertNull(Myapplication.getInstance().getBaseUser());
    }
}
