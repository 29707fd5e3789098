/*
 * Tests the forgotten-password path inside LoginActivity. setUp registers PHONE with oldpass1,
 * starts the activity through an ActivityController and opens ForgetFragment.
 * openResetAndRequestSms types the phone, moves on to ResetFragment, waits for the captcha image
 * and requests an SMS code with the captcha CollectServer last issued. view and type act on the
 * fragment on top, so the same ids reach whichever screen is showing. The tests either reset and
 * log in again, or walk the reset form's checks one field at a time.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.event.PostEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.fromMyTab;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.register;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Reset a forgotten password from LoginFragment through ForgetFragment and ResetFragment. */
@RunWith(RobolectricTestRunner.class)
public class ResetFragmentTest {
    private static final String PHONE = "13900000021";
    private final List<String> posted = new ArrayList<>();
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Subscribe
    public void onPostEvent(PostEvent event) {
        posted.add(event.getMsg());
    }

    /** Registers PHONE, opens LoginActivity from the main screen's 我的 tab login prompt and presses 忘记密码. */
    @Before
    public void setUp() throws Exception {
        freshServer();
        // The account exists but is not logged in, so the login prompt on the 我的 tab opens
        // LoginActivity.
        register(PHONE, "oldpass1");
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(LoginActivity.class, fromMyTab(LoginActivity.class, R.id.UnLoginWrap)).setup();
        activity = controller.get();
        activity.findViewById(R.id.btn_forget).performClick();
        assertTrue(activity.getTopFragment() instanceof ForgetFragment);
    }

    @After
    public void tearDown() {
        MainScreenSteps.closeMain();
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy(); // ends the fragment's code-button countdown thread
    }

    private View view(int id) {
        return ((Fragment) activity.getTopFragment()).getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Moves on to ResetFragment for PHONE, waits for the captcha picture and asks for the SMS code with it. */
    private void openResetAndRequestSms() throws Exception {
        type(R.id.et_phone, PHONE);
        view(R.id.btn_next).performClick();
        // A valid phone moves straight to ResetFragment, so the captcha wait below looks at that
        // fragment's picture.
        assertTrue(activity.getTopFragment() instanceof ResetFragment);
        waitUntil(() -> ((ImageView) view(R.id.ivAuthPic)).getDrawable() != null);
        type(R.id.pic_auth, CollectServer.lastCaptcha());
        ShadowToast.reset();
        view(R.id.reg_request_code_btn).performClick();
        // The reset before the click ensures the wait ends on the answer to this SMS request.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码发送成功，请注意查收", ShadowToast.getTextOfLatestToast());
    }

    private void logIn(String password) {
        type(R.id.et_password, password);
        ShadowToast.reset();
        view(R.id.btn_login).performClick();
    }

    @Test
    public void resetReturnsToLoginWithThePhoneAndOnlyTheNewPasswordWorks() throws Exception {
        openResetAndRequestSms();
        type(R.id.et_yzm, CollectServer.lastSmsCode(PHONE));
        type(R.id.et_password, "newpass1");
        view(R.id.btn_reset).performClick();
        // A successful reset keeps LoginActivity open and returns to LoginFragment, so the test
        // waits for the fragment to change, not for the activity to finish.
        waitUntil(() -> activity.getTopFragment() instanceof LoginFragment);
        assertEquals("密码重设成功，请登录", ShadowToast.getTextOfLatestToast());
        // LoginFragment's account field is pre-filled with the phone the reset was made for.
        assertEquals(PHONE, ((EditText) view(R.id.et_account)).getText().toString());

        // et_password and btn_login now resolve inside LoginFragment. The old password must be
        // refused before the new one is tried.
        logIn("oldpass1");
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        logIn("newpass1");
        // Only the new password gets through, which finishes the activity and posts loginSuccess.
        waitUntil(activity::isFinishing);
        assertTrue(posted.contains("loginSuccess"));
    }

    @Test
    public void forgetAndResetCheckTheirInput() throws Exception {
        type(R.id.et_phone, "12345");
        view(R.id.btn_next).performClick();
        // The phone format is checked locally, and the flow stays on ForgetFragment.
        assertEquals("您输入的手机号格式不对", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTopFragment() instanceof ForgetFragment);

        openResetAndRequestSms();
        // Each click fails at the next check in turn, in this order: SMS code, then new password,
        // then captcha. Each field is then fixed so the following rule can show.
        view(R.id.btn_reset).performClick();
        assertEquals("短信验证码不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.et_yzm, "12345"); // the server sends six digits
        view(R.id.btn_reset).performClick();
        assertEquals("新密码不能为空", ShadowToast.getTextOfLatestToast());
        type(R.id.et_password, "newpass1");
        // This clears the captcha that openResetAndRequestSms typed, to reach the captcha check.
        type(R.id.pic_auth, "");
        view(R.id.btn_reset).performClick();
        assertEquals("图形验证码不能为空", ShadowToast.getTextOfLatestToast());

        // Any non-empty captcha passes the local check, so this request reaches the server, which
        // rejects the five-digit SMS code and leaves ResetFragment on top.
        type(R.id.pic_auth, "1234");
        ShadowToast.reset();
        view(R.id.btn_reset).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getTopFragment() instanceof ResetFragment);
    }
}
