/*
 * Robolectric tests of AccountActivity against the test CollectServer. Each test resets the
 * server, registers and logs in its own phone number, opens the account screen from the avatar row
 * on the main screen's 我的 tab, and checks what the screen, UserPreference and the server end up
 * holding after the nickname, sex or avatar is edited. The open helper starts the main screen once
 * per test and reuses it, and @After closes it through MainScreenSteps. Two of the tests call
 * CollectServer.reset partway through so that the server no longer knows the session while the app
 * still holds the login.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.myTabRow;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit the profile in AccountActivity, opened from the avatar on the main screen's 我的 tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    /**
     * JUnit builds a new instance for each test, so this starts out null in every test.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        freshServer();
    }

    /** Main screen (started once) → 我的 → avatar. */
    private AccountActivity open() throws Exception {
        // The main screen is reused when open is called a second time within the same test.
        if (main == null) {
            main = startMain();
        }
        return MainScreenSteps.open(AccountActivity.class, tap(main, myTabRow(main, R.id.AvaterWrap)));
    }

    @After
    public void closeMainScreen() {
        MainScreenSteps.closeMain();
    }

    @Test
    public void nicknameAndSexAreSavedOnTheServer() throws Exception {
        // Each test uses its own phone number.
        registerAndLogIn("13900000031", "secret1");
        AccountActivity activity = open();
        TextView nickname = activity.findViewById(R.id.nickname);
        TextView sex = activity.findViewById(R.id.sex);
        // Waits for the profile to load; the sex shows 男 before any edit.
        waitUntil(() -> "男".contentEquals(sex.getText()));

        activity.findViewById(R.id.tv_btn_nickname).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText("山雀");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // the screen shows what it read back from URL_GETUSERINFO after URL_SETUSERINFO
        waitUntil(() -> "山雀".contentEquals(nickname.getText()));

        activity.findViewById(R.id.tv_btn_sex).performClick();
        MaterialDialog choice = (MaterialDialog) ShadowDialog.getLatestDialog();
        RecyclerView items = choice.getRecyclerView();
        // The dialog's list is never laid out in this test environment; measuring and laying it
        // out creates the view holders that findViewHolderForAdapterPosition needs.
        items.measure(0, 0);
        items.layout(0, 0, 600, 400);
        // Position 1 is 女, which is stored as "1" in usersex.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> "女".contentEquals(sex.getText()));
        assertEquals("山雀", nickname.getText().toString());
        assertEquals("山雀", UserPreference.getInstance().getString("usernickname", null));
        assertEquals("1", UserPreference.getInstance().getString("usersex", null));
    }

    @Test
    public void pickedAvatarIsUploadedAndServedFromTheMediaHost() throws Exception {
        registerAndLogIn("13900000032", "secret1");
        String userId = UserPreference.getInstance().getString("userid", null);
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // The image is filled with one colour so that the downloaded copy can be compared pixel
        // for pixel.
        BufferedImage picture = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                picture.setRGB(x, y, 0xff2e7d32);
            }
        }
        ImageIO.write(picture, "png", new File(pictures, "avatar.png"));

        AccountActivity activity = open();
        activity.findViewById(R.id.AvaterWrap).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        // The picker already has RESULT_OK after setup; its result intent is passed back as the
        // system would.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // UpYun form upload, then URL_AVATARUPLOAD; the screen closes when the server took the address
        waitUntil(activity::isFinishing);

        // Blanks the stored address so that the wait below only ends once the reopened screen has
        // stored the address fetched again.
        UserPreference.getInstance().putString("userico", "");
        open();
        waitUntil(() -> !UserPreference.getInstance().getString("userico", "").isEmpty());
        String ico = UserPreference.getInstance().getString("userico", null);
        assertTrue(ico, ico.startsWith("http://cloudfile.example/user_img/" + userId + "/avatar/avatar_"));
        assertTrue(ico, ico.endsWith(".png"));
        BufferedImage served;
        // Downloads the file from the returned address and checks its size and centre pixel
        // against the uploaded image.
        try (InputStream in = new URL(ico).openStream()) {
            served = ImageIO.read(in);
        }
        assertNotNull(served);
        assertEquals(40, served.getWidth());
        assertEquals(30, served.getHeight());
        assertEquals(0xff2e7d32, served.getRGB(20, 15));
    }

    @Test
    public void avatarTheServerDidNotSaveIsNotKeptAndTheWaitEnds() throws Exception {
        registerAndLogIn("13900000034", "secret1");
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB), "png", new File(pictures, "avatar.png"));

        AccountActivity activity = open();
        // Waits for the profile to load so that before holds the loaded address.
        waitUntil(() -> "男".contentEquals(((TextView) activity.findViewById(R.id.sex)).getText()));
        String before = UserPreference.getInstance().getString("userico", null);
        CollectServer.reset(); // the server forgets the session: the media host still takes the file, URL_AVATARUPLOAD answers -1
        // Clears earlier toasts so that only the one from this upload can match.
        ShadowToast.reset();
        activity.findViewById(R.id.AvaterWrap).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Dialog wait = ShadowDialog.getLatestDialog(); // 头像上传中
        assertTrue(wait.isShowing());

        waitUntil(() -> ShadowToast.showedToast("您尚未登录，请先登录！"));
        // The stored address is unchanged, the wait dialog closes, and the screen stays open.
        assertEquals(before, UserPreference.getInstance().getString("userico", null));
        waitUntil(() -> !wait.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sessionTheServerNoLongerKnowsShowsTheLoginMessage() throws Exception {
        registerAndLogIn("13900000033", "secret1");
        CollectServer.reset(); // the server forgets the session; the app still holds the login
        // Started after the reset, so the main screen's own not-logged-in toasts come before the
        // ShadowToast.reset below.
        main = startMain(); // its tabs toast their own not-logged-in messages
        ShadowToast.reset();
        // Reuses the main screen started above.
        open();
        waitUntil(() -> ShadowToast.showedToast("您尚未登录，请先登录！"));
    }
}
