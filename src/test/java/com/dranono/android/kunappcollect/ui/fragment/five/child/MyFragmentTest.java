/*
 * Tests the 我的 profile tab and the user's QR card. Each test resets the server, registers a user
 * (real-name validated or not), builds MainActivity and opens the tab through openMyTab. That
 * helper taps the bottom navigation item and waits for the fragment inside ShibieFourthFragment's
 * child container to have a view. The tests check the profile and local counts after real-name
 * authentication, and pull-to-refresh after a server-side change, after a lost session and with no
 * server. They also check the QR card's content and gallery save, and that the card is refused to
 * unvalidated users. pullDown stands in for a finger and the frame Robolectric never draws, and
 * serverCallAsTheApp changes data through the app's own session cookie.
 */
package com.dranono.android.kunappcollect.ui.fragment.five.child;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.five.ShibieFourthFragment;
import com.dranono.android.kunappcollect.ui.login.RealNameAuthenticationAcivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.yanzhenjie.nohttp.NoHttp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The 我的 tab and the user's QR card, on MyFragment as MainActivity's fourth tab shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real image decoding, as MediaStore's gallery insert needs
public class MyFragmentTest {

    /** Picks the 我的 item of the bottom navigation and returns the MyFragment view it shows. */
    private static View openMyTab(MainActivity main) throws Exception {
        // The tab switch is done through a click, the same path a user takes, and it only begins a
        // fragment change.
        main.findViewById(R.id.i_my).performClick();
        // Fragment transactions finish asynchronously and getView() stays null until the view is
        // created, so both must be non-null before the page is used.
        waitUntil(() -> myFragment(main) != null && myFragment(main).getView() != null);
        return myFragment(main).getView();
    }

    /**
     * Returns the child fragment held in fl_fourth_container of an added ShibieFourthFragment. It
     * returns null while none is added, which openMyTab's wait treats as not ready yet. isAdded
     * skips an instance still listed but no longer attached.
     */
    private static Fragment myFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShibieFourthFragment && f.isAdded()) {
                return f.getChildFragmentManager().findFragmentById(R.id.fl_fourth_container);
            }
        }
        return null;
    }

    private static String text(View page, int id) {
        // The id must name a TextView or subclass; any other view type throws ClassCastException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * A pull-down gesture on the page, as a finger makes it. The spinner's move into place ends in a drawing pass,
     * which hands the refresh to the page's listener; Robolectric draws no frames, so that last call is made here.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // All events share a down time t and carry increasing event times, so the layout reads one
        // continuous gesture.
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        // Moves from y = 40 to 1000 in 40 px steps (25 moves), a drag far longer than the layout
        // needs to start refreshing.
        for (int y = 40; y <= 1000; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
        // Asserting here makes a gesture that did not start a refresh fail at the gesture rather
        // than at a later timeout.
        assertTrue(layout.isRefreshing());
        // The page's OnRefreshListener sits in SwipeRefreshLayout's private mListener field and is
        // read by reflection; a support-library version that renames that field breaks this
        // helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** A call to the app server in the app's own session, as another device of the same user would change things. */
    private static void serverCallAsTheApp(String url, String form) throws Exception {
        // The PHPSESSID cookie is copied from NoHttp's store, so the server treats this request as
        // the logged-in app's session.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        for (HttpCookie cookie : NoHttp.getCookieStore().getCookies()) {
            if (cookie.getName().equals("PHPSESSID")) c.setRequestProperty("Cookie", cookie.toString());
        }
        // Turning output on makes HttpURLConnection send the form as a POST body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // getResponseCode sends the request and waits for the answer; anything other than 200
        // fails the test at this point.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void profilePageShowsTheUserAndAuthenticatingRefreshesNamesAndCounts() throws Exception {
        // a new install: the app's database on external storage, left by earlier runs, is gone
        SQLiteDatabase.deleteDatabase(new File(config.DATABASE_PATH, "new_biotracks.db"));
        // The server is reset, so the registration below starts from an empty user store.
        freshServer();
        registerAndLogIn("13900000111", "secret1");
        // setup() carries the activity through create, start and resume, so its fragments and
        // views exist.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One track row and one picture row are stored locally and no marker row, so the page
        // should count 1, 1 and 0.
        ContentValues track = new ContentValues();
        track.put("guijiName", "样线一");
        new CommonDbAdapter(main, "track").createRecord(track);
        ContentValues pic = new ContentValues();
        pic.put("id", 1);
        new CommonDbAdapter(main, "normalpic").createRecord(pic);

        // Before authentication the page shows the phone number as the name and the unverified
        // label.
        View page = openMyTab(main);
        assertEquals(View.VISIBLE, page.findViewById(R.id.AvaterWrap).getVisibility());
        assertEquals("13900000111", text(page, R.id.UserName));
        assertEquals("未认证用户", text(page, R.id.UserDesc));

        page.findViewById(R.id.tv_btn_authenticaton).performClick();
        // Robolectric records the started intent without launching it, so the authentication
        // screen is built from that intent.
        RealNameAuthenticationAcivity auth = Robolectric.buildActivity(RealNameAuthenticationAcivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText phone = auth.findViewById(R.id.phonenum);
        // The screen fills the phone field asynchronously; submitting before it is filled would
        // send an empty number.
        waitUntil(() -> phone.getText().length() > 0);
        ((EditText) auth.findViewById(R.id.realname)).setText("林间");
        ((EditText) auth.findViewById(R.id.unit)).setText("植物所");
        // Submitting opens a MaterialDialog, and its positive button confirms the authentication.
        auth.findViewById(R.id.tv_btn_submit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // the screen's GetAndUpdateUserInfo makes the page fetch the profile and count the local tables
        waitUntil(() -> text(page, R.id.UserDesc).equals("认证用户  来自:植物所") && text(page, R.id.picNum).equals("1"));
        // Both counts and the validated badge come from the same refresh the wait above observed.
        assertEquals("1", text(page, R.id.guijiNum));
        assertEquals("0", text(page, R.id.markpointNum));
        assertEquals(View.VISIBLE, page.findViewById(R.id.validatedView).getVisibility());
    }

    @Test
    public void pullToRefreshReadsTheProfileAgain() throws Exception {
        freshServer();
        // A validated user, unlike registerAndLogIn, as the later QR tests also rely on.
        registerValidatedAndLogIn("13900000112", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openMyTab(main);
        assertEquals("13900000112", text(page, R.id.UserName));

        // the nickname is changed on the server, from another device of the same user
        SwipeRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        // The form value is the URL-encoded UTF-8 nickname the next assertions expect.
        serverCallAsTheApp(Constant.URL_SETUSERINFO, "user_nickname=%E5%B1%B1%E9%B9%B0");
        pullDown(refresh);
        waitUntil(() -> text(page, R.id.UserName).equals("山鹰") && !refresh.isRefreshing());
        // The refreshed nickname is also stored in UserPreference under "usernickname", not only
        // shown.
        assertEquals("山鹰", UserPreference.getInstance().getString("usernickname", null));

        // the session has ended on the server: the page says so and keeps what it knows
        NoHttp.getCookieStore().removeAll();
        // With every cookie removed the request carries no session, so the server rejects it; the
        // page shows the not-logged-in toast and keeps the name it has.
        pullDown(refresh);
        waitUntil(() -> "您尚未登录，请先登录！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("山鹰", text(page, R.id.UserName));

        // no server: the retry banner shows
        collectserver.CollectServer.stop();
        // With the server stopped the request fails outright, and the page shows its noNetwork
        // retry banner.
        pullDown(refresh);
        waitUntil(() -> page.findViewById(R.id.noNetwork).getVisibility() == View.VISIBLE);
    }

    @Test
    public void qrCardHoldsTheUserAndSavesToTheGallery() throws Exception {
        freshServer();
        registerValidatedAndLogIn("13900000113", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openMyTab(main);

        page.findViewById(R.id.myQrCode).performClick();
        // The tap shows the card as a popup, and the application shadow hands back the latest one.
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(card.isShowing());
        // Idling the main looper runs the work the popup posted, so the title and the QR file
        // exist before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("林间", ((TextView) card.getContentView().findViewById(R.id.title)).getText().toString());

        // The card's QR picture is written to a fixed path under config.DATABASE_PATH, so each run
        // replaces the same file.
        File jpg = new File(config.DATABASE_PATH + "/my/myQrCode.jpg");
        BufferedImage image = ImageIO.read(jpg);
        int[] pixels = image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        // No character-set hint is given here, unlike the project test's decoder.
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // The code holds the stored user id and the real name, joined by "@|@".
        assertEquals(UserPreference.getInstance().getString("userid", null) + "@|@林间", content);

        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs(); // the camera folder every device has
        card.getContentView().findViewById(R.id.savaToAblum).performClick();
        File[] saved = dcim.listFiles((dir, name) -> name.endsWith(".JPEG"));
        assertEquals(1, saved.length);
        // Native graphics mode means the saved file holds a real image, so ImageIO reads a width
        // above zero.
        assertTrue(ImageIO.read(saved[0]).getWidth() > 0);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // without the camera folder nothing is written, and the user is told so
        for (File f : dcim.listFiles()) f.delete();
        // The folder is deleted once it is empty, so the same tap now has nowhere to write and
        // shows the failure toast.
        dcim.delete();
        card.getContentView().findViewById(R.id.savaToAblum).performClick();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qrCardIsOnlyForRealNameUsers() throws Exception {
        freshServer();
        // registerAndLogIn leaves the user without real-name validation, which is what makes the
        // card refused.
        registerAndLogIn("13900000114", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openMyTab(main);
        // The latest popup is noted before the tap; an equal one after it shows the tap opened
        // none.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        File jpg = new File(config.DATABASE_PATH + "/my/myQrCode.jpg");
        // The QR file is removed first, so its absence afterwards proves the refused tap wrote
        // nothing.
        jpg.delete();

        page.findViewById(R.id.myQrCode).performClick();

        assertEquals("只有实名认证用户才能查看自己的二维码", ShadowToast.getTextOfLatestToast());
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(jpg.exists());
    }
}
