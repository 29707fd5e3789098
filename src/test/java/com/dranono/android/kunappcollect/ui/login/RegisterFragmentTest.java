/*
 * Tests RegisterFragment inside LoginActivity against the test server. The activity is held in an
 * ActivityController so tearDown can take it through destroy. setUp starts LoginActivity with the
 * intent fromMyTab builds, presses register, and waits for the captcha image. view and type reach
 * widgets in whichever fragment is on top. requestSms and fillAndRegister run the form's two
 * stages, with CollectServer supplying the captcha and SMS code it issued, and onPostEvent records
 * PostEvent messages for the checks.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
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
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register from LoginActivity's LoginFragment through RegisterFragment. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    private static final String PHONE = "13900000011";
    private final List<String> posted = new ArrayList<>();
    /**
     * Kept alongside the activity because tearDown needs the controller to pause, stop and destroy
     * it.
     */
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;

    @Subscribe
    public void onPostEvent(PostEvent event) {
        posted.add(event.getMsg());
    }

    /** Opens LoginActivity from the main screen's 我的 tab login prompt, presses 注册 and waits for the captcha picture. */
    @Before
    public void setUp() throws Exception {
        freshServer();
        EventBus.getDefault().register(this);
        // setup() brings LoginActivity to resumed, so its first fragment's buttons can be clicked.
        controller = Robolectric.buildActivity(LoginActivity.class, fromMyTab(LoginActivity.class, R.id.UnLoginWrap)).setup();
        activity = controller.get();
        activity.findViewById(R.id.btn_register).performClick();
        assertTrue(activity.getTopFragment() instanceof RegisterFragment);
        // The captcha is fetched asynchronously, and the tests read CollectServer.lastCaptcha only
        // after this picture arrives.
        waitUntil(() -> ((ImageView) view(R.id.ivAuthPic)).getDrawable() != null);
    }

    @After
    public void tearDown() {
        MainScreenSteps.closeMain();
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy(); // ends the fragment's code-button countdown thread
    }

    private View view(int id) {
        // The lookup starts from the top fragment's view, not the activity, so an id such as
        // btn_register resolves inside the fragment on screen.
        return ((Fragment) activity.getTopFragment()).getView().findViewById(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    /** Types the phone and the captcha shown, asks for the SMS code and waits for the server's answer. */
    private void requestSms(String captcha) throws Exception {
        type(R.id.et_phone, PHONE);
        type(R.id.pic_auth, captcha);
        // Clearing toasts first means the wait below ends on the answer to this request, not on an
        // older toast.
        ShadowToast.reset();
        view(R.id.reg_request_code_btn).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private void fillAndRegister(String sms, String password, String confirm) {
        type(R.id.et_auth, sms);
        type(R.id.et_password, password);
        type(R.id.et_password_confirm, confirm);
        view(R.id.btn_register).performClick();
    }

    @Test
    public void registerStoresTheUserAndMovesOnToRealNameAuthentication() throws Exception {
        requestSms(CollectServer.lastCaptcha());
        // The server accepted the captcha and sent a code, which CollectServer.lastSmsCode now
        // returns for PHONE.
        assertEquals("验证码已发送，请注意查收", ShadowToast.getTextOfLatestToast());
        fillAndRegister(CollectServer.lastSmsCode(PHONE), "newpass1", "newpass1");
        // Registering finishes LoginActivity, and the profile checks below run after that.
        waitUntil(activity::isFinishing);
        UserPreference prefs = UserPreference.getInstance();
        assertEquals(PHONE, prefs.getString("userphone", null));
        assertFalse(prefs.getString("userid", "").isEmpty());
        assertEquals("newpass1", prefs.getString("password", null));
        assertEquals("86", prefs.getString("user_country", null));
        assertTrue(posted.contains("registerSuccess"));
        // Robolectric records the next activity instead of launching it, so its target class is
        // read from the shadow.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RealNameAuthenticationAcivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void protocolLinkOpensTheAgreement() {
        view(R.id.protocol).performClick();
        assertTrue(activity.getTopFragment() instanceof ProtocolFragment);
        WebView web = (WebView) view(R.id.protocol_webview);
        // The agreement page URL is the article-detail base with 725 appended directly, with no
        // separator.
        assertEquals(Constant.URL_GETARTICLEDETAIL + "725", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void smsRequestChecksPhoneAndCaptcha() throws Exception {
        // Invalid phone and empty captcha are caught without a request, so the toasts are asserted
        // straight after each click.
        type(R.id.et_phone, "12345");
        view(R.id.reg_request_code_btn).performClick();
        assertEquals("您输入的手机号格式不对", ShadowToast.getTextOfLatestToast());
        type(R.id.et_phone, PHONE);
        view(R.id.reg_request_code_btn).performClick();
        assertEquals("图形验证码不能为空", ShadowToast.getTextOfLatestToast());
        // A wrong captcha does reach the server, which rejects it.
        requestSms("wrong");
        assertEquals("图片验证码错误", ShadowToast.getTextOfLatestToast());
        // The server issued no SMS code for PHONE after the rejected captcha.
        assertNull(CollectServer.lastSmsCode(PHONE));
    }

    @Test
    public void registerChecksTheFormAndTheSmsCode() throws Exception {
        // One click on an empty form shows all four messages, so every field is checked before the
        // first error stops anything.
        fillAndRegister("", "", "");
        assertTrue(ShadowToast.showedToast("手机号格式不对"));
        assertTrue(ShadowToast.showedToast("密码长度不对"));
        assertTrue(ShadowToast.showedToast("短信验证码不能为空"));
        assertTrue(ShadowToast.showedToast("图形验证码不能为空"));
        // A real SMS code is fetched so the next failures are about the passwords and the code
        // itself.
        requestSms(CollectServer.lastCaptcha());
        ShadowToast.reset();
        fillAndRegister(CollectServer.lastSmsCode(PHONE), "newpass1", "newpass2");
        // The mismatch is caught locally and asserted at once.
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        fillAndRegister("12345", "newpass1", "newpass1"); // the server sends six digits
        // This error comes from the server, so the test waits. The reset just before keeps the
        // earlier mismatch toast from ending the wait.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(UserPreference.getInstance().getString("userid", null));
        assertFalse(posted.contains("registerSuccess"));
        // A rejected code stores nothing, posts no registerSuccess and leaves the screen open.
        assertFalse(activity.isFinishing());
    }
}
