/*
 * Tests real-name authentication for a user that setUp registers and logs in, with onPostEvent
 * collecting PostEvent messages while subscribed. open reaches the screen from the 我的 tab and
 * waits until the profile fetched from the server fills the phone field. The success test fills
 * name and unit, confirms the dialog, and checks the toast, the stored profile and the
 * GetAndUpdateUserInfo event. The failure test checks that bad fields produce their toasts and
 * that no dialog opens.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Dialog;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.dranono.android.kunappcollect.MainScreenSteps.openFromMyTab;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Real-name authentication, opened from the main screen's 我的 tab [实名认证] row by a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class RealNameAuthenticationAcivityTest {
    private static final String PHONE = "13900000031";
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onPostEvent(PostEvent event) {
        posted.add(event.getMsg());
    }

    @Before
    public void setUp() throws Exception {
        freshServer();
        registerAndLogIn(PHONE, "secret1");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        MainScreenSteps.closeMain();
        // The default EventBus outlives the test, so this instance is unsubscribed to stop it
        // receiving later events.
        EventBus.getDefault().unregister(this);
    }

    /** Starts the screen and waits until the server's profile has filled the phone field. */
    private RealNameAuthenticationAcivity open() throws Exception {
        RealNameAuthenticationAcivity activity = openFromMyTab(RealNameAuthenticationAcivity.class, R.id.tv_btn_authenticaton);
        EditText phone = activity.findViewById(R.id.phonenum);
        // The phone field fills in asynchronously. Waiting for it means the fetch is done before
        // the test types into the form or overwrites the field.
        waitUntil(() -> PHONE.equals(phone.getText().toString()));
        return activity;
    }

    @Test
    public void authenticatesTheUserAndTellsTheApp() throws Exception {
        // The -1 default requires uservalidated to be stored as 0 for this new user, not just
        // missing.
        assertEquals(0, UserPreference.getInstance().getInt("uservalidated", -1));
        RealNameAuthenticationAcivity activity = open();
        ((EditText) activity.findViewById(R.id.realname)).setText("张三");
        ((EditText) activity.findViewById(R.id.unit)).setText("昆明植物研究所");
        activity.findViewById(R.id.tv_btn_submit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // the profile fetched after the submit says "validated", which closes the screen
        waitUntil(activity::isFinishing);
        // showedToast searches every toast shown, not only the latest, so the check holds even if
        // other toasts follow.
        assertTrue(ShadowToast.showedToast("认证成功"));
        // The default 0 means this passes only if 1 was actually stored.
        assertEquals(1, UserPreference.getInstance().getInt("uservalidated", 0));
        assertEquals("张三", UserPreference.getInstance().getString("usertruename", null));
        assertTrue(posted.contains("GetAndUpdateUserInfo"));
    }

    @Test
    public void emptyOrBadFieldsShowTheCodesMessagesAndAskNothing() throws Exception {
        RealNameAuthenticationAcivity activity = open();
        // The dialog shown so far is kept so the last checks can prove that submitting bad input
        // opened no confirm dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) activity.findViewById(R.id.realname)).setText(" ");
        ((EditText) activity.findViewById(R.id.phonenum)).setText("12345");
        ((EditText) activity.findViewById(R.id.unit)).setText("");
        // A single click must produce all three toasts below, so the screen reports every bad
        // field rather than stopping at the first. A lone space in the name counts as empty.
        activity.findViewById(R.id.tv_btn_submit).performClick();
        assertTrue(ShadowToast.showedToast("真实姓名不能为空"));
        assertTrue(ShadowToast.showedToast("手机号格式不对"));
        assertTrue(ShadowToast.showedToast("工作单位项不能为空"));
        assertEquals(before, ShadowDialog.getLatestDialog());
        // Validation failures leave the stored status at 0.
        assertEquals(0, UserPreference.getInstance().getInt("uservalidated", -1));
    }
}
