/*
 * Checks that starting the main screen after a fresh server and login reports one device to the
 * collect server, carrying the push registration id and the stored user id, and then sets the push
 * alias to that user id. A message pushed to that alias must show one toast with its message and
 * extras. A push to any other alias returns false and shows no further toast.
 */
package com.dranono.android.kunappcollect;

import android.content.Context;
import android.os.Looper;

import com.dranono.android.kunappcollect.config.UserPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import collectserver.Notices;

import static com.dranono.android.kunappcollect.MainScreenSteps.closeMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen registers the device and the user's alias for push, and shows a pushed message. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @After
    public void tearDown() {
        closeMain();
    }

    @Test
    public void deviceAndAliasAreRegisteredAndAPushedMessageIsShown() throws Exception {
        freshServer();
        registerAndLogIn("13900000171", "secret1");
        Context app = RuntimeEnvironment.getApplication();
        // The user id the login stored; both the device row and the push alias are compared with
        // it.
        String userId = UserPreference.getInstance().getString("userid", null);
        startMain();

        // Waits for exactly one device report; get(0) below relies on that single entry.
        waitUntil(() -> Notices.devices().size() == 1);
        Map<String, Object> device = Notices.devices().get(0);
        assertEquals(JPushInterface.getRegistrationID(app), device.get("registerid"));
        assertEquals(userId, device.get("user_id"));
        assertEquals("2", device.get("system"));
        // the alias follows 5 s after the start
        waitUntil(() -> userId.equals(JPushInterface.getStoredAlias(app)));

        assertTrue(JPushInterface.pushMessage(app, userId, "鉴定", "您的照片有了新的鉴定", "{\"type\":\"affairs\",\"id\":\"12\"}"));
        // Runs the main looper's queued work so the toast posted for the message exists before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("message : 您的照片有了新的鉴定\nextras : {\"type\":\"affairs\",\"id\":\"12\"}\n", ShadowToast.getTextOfLatestToast());
        // Count taken after the first toast, so the push to another alias can be checked to add
        // none.
        int shown = ShadowToast.shownToastCount();

        // a message for another user's alias does not reach this device
        assertFalse(JPushInterface.pushMessage(app, "999", "鉴定", "别人的消息", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }
}
