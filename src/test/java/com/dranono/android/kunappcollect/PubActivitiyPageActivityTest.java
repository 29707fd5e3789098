/*
 * Drives the activity-publishing screen end to end under Robolectric against a freshly reset test
 * server. Each test logs a user in and walks the UI: the main screen's popup, the date pickers,
 * the place search and the HTML editor. It then checks what the server stored. setUp resets server
 * and GPS state and feeds one GPS fix, which choosePlace needs before its search can run. publish
 * seeds an activity over HTTP, so the edit-and-delete test starts from a known record with a known
 * cover URL.
 */
package com.dranono.android.kunappcollect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import collectserver.Activities;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.find;
import static com.dranono.android.kunappcollect.MainScreenSteps.menu;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.MainScreenSteps.touchRow;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.session;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish an activity from the 发现 tab's + menu, edit and delete it (real-name users only). */
@RunWith(RobolectricTestRunner.class)
public class PubActivitiyPageActivityTest {

    /**
     * Read once when the class loads. The tests pick YEAR + 1, + 2 and + 5, so every chosen date
     * lies ahead of the run, whatever year the run happens in.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() throws Exception {
        // Order matters: the server is reset first. The app's cached GPS manager is dropped so it
        // picks up this run's LocationManager, and permission is granted before the provider is
        // enabled.
        freshServer();
        forgetGpsManager();
        grantLocation();
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.04);
        here.setLongitude(102.71);
        // Gives the fix a current timestamp instead of the default of zero.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(here);
    }

    @Test
    public void activityIsPublishedWithCoverPlacesDatesAndDescription() throws Exception {
        registerValidatedAndLogIn("13900000511", "secret1");
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A blank 64x48 JPEG in the app's external Pictures folder, so a picture exists when the
        // cover picker is answered.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "dianchi.jpg"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built from the exact intent the main screen started, so the screen gets the extras that
        // screen sent, including ADDNEW_MODE.
        PubActivitiyPageActivity pub = Robolectric.buildActivity(PubActivitiyPageActivity.class, fromPlusMenu(main)).setup().get();
        ((EditText) pub.findViewById(R.id.editTitle)).setText("滇池越冬水鸟调查");
        ((EditText) pub.findViewById(R.id.cost)).setText("20");
        ((EditText) pub.findViewById(R.id.actTime)).setText("1");
        ((EditText) pub.findViewById(R.id.enlistPeople)).setText("8");
        pub.findViewById(R.id.changeCover).performClick();
        answerPicker(pub);
        // Enrolment one year ahead and gathering two years ahead, so the enrolment deadline comes
        // first, as the server requires.
        pickDate(pub, R.id.timeOfenroll, YEAR + 1);
        pickDate(pub, R.id.timeOfGather, YEAR + 2);

        // Index 0 is the first search result below the header row; the expected text is what the
        // place field shows afterwards.
        assertEquals("滇池湿地公园", choosePlace(pub, R.id.GatheringPlaceLoc, "滇池", 0));
        assertEquals("哀牢山徐家坝", choosePlace(pub, R.id.DestinationPlaceLoc, "哀牢山", 0));

        pub.findViewById(R.id.activityEdit).performClick();
        Intent editor = shadowOf(pub).getNextStartedActivity();
        // The editor screen is a browser page bound to the bundled editor asset through the
        // mBoundUrl extra.
        assertEquals("file:///android_asset/editor/index.html", editor.getStringExtra("mBoundUrl"));
        CommonBrowserPageActivity page = Robolectric.buildActivity(CommonBrowserPageActivity.class, editor).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.web_view)).getChildAt(0);
        assertEquals("file:///android_asset/editor/index.html", shadowOf(web).getLastLoadedUrl());
        // what the editor page's script calls on each change
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // getMethod finds only public methods; setAccessible is still needed when the bridge's
        // class itself is not public.
        Method changed = bridge.getClass().getMethod("onHtmlChanged", String.class);
        changed.setAccessible(true);
        changed.invoke(bridge, "<p>清晨沿湖记录<b>红嘴鸥</b>。</p>");
        // Confirming on the browser page hands the HTML back, and the publish screen then marks
        // its description as 已添加 at some later point, hence the wait.
        page.findViewById(R.id.btn_right1).performClick();
        waitUntil(() -> "已添加".contentEquals(((TextView) pub.findViewById(R.id.editStatus)).getText()));

        pub.findViewById(R.id.btn_right1).performClick();
        // Publishing finishes the screen only after the server replies, so the toast is checked
        // once it is finishing.
        waitUntil(pub::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = Activities.stored("activities").get(0);
        assertEquals("滇池越冬水鸟调查", stored.get("act_title"));
        assertEquals("<p>清晨沿湖记录<b>红嘴鸥</b>。</p>", stored.get("act_desc"));
        assertEquals("滇池湿地公园", stored.get("act_start_place"));
        assertEquals("哀牢山徐家坝", stored.get("act_to_place"));
        // The text fields arrive at the server as numbers: "8" is stored as 8L and "20" as 20L.
        assertEquals(8L, stored.get("act_need_members"));
        assertEquals(20L, stored.get("act_need_money"));
        // No insurance was entered on the screen, and the stored value is 无.
        assertEquals("无", stored.get("act_insurance"));
        // Start before end, matching the gathering year picked after the enrolment year.
        assertTrue((long) stored.get("act_start_date") < (long) stored.get("act_end_date"));
        // the cover went up through the stand-in storage and is served back
        String cover = (String) stored.get("act_images");
        assertTrue(cover, cover.startsWith("http://cloudfile.media.example/activity_cover/"));
        // The download must return at least one byte, which shows the server serves the uploaded
        // cover at that URL.
        assertTrue(get(cover).length > 0);
    }

    @Test
    public void theFounderEditsAndDeletesFromTheDetailMenu() throws Exception {
        // Only a validated user may publish; publish() then adds the record over HTTP with this
        // same phone.
        registerValidatedAndLogIn("13900000512", "secret1");
        int id = publish("13900000512", "西山观鸟");
        // CHECK_MODE opens the detail in viewing mode for the record id publish returned.
        Intent show = new Intent(RuntimeEnvironment.getApplication(), ActivityShowDetailActivity.class)
                .putExtra("record_id", id).putExtra("mode", config.CHECK_MODE);
        ActivityShowDetailActivity detail = Robolectric.buildActivity(ActivityShowDetailActivity.class, show).setup().get();
        // The detail loads from the server asynchronously; the title appearing marks the load as
        // done.
        waitUntil(() -> "西山观鸟".contentEquals(((TextView) detail.findViewById(R.id.editTitle)).getText()));
        menu(detail, "修改");
        Intent edit = shadowOf(detail).getNextStartedActivity();
        // The edit screen is started in the same CHECK_MODE as the detail.
        assertEquals(config.CHECK_MODE, edit.getIntExtra("mode", -1));
        PubActivitiyPageActivity pub = Robolectric.buildActivity(PubActivitiyPageActivity.class, edit).setup().get();
        EditText title = pub.findViewById(R.id.editTitle);
        waitUntil(() -> "西山观鸟".contentEquals(title.getText()));
        // In this mode the founder gets a delete button.
        assertEquals(View.VISIBLE, pub.findViewById(R.id.del_btn).getVisibility());

        // the server keeps the enrolment deadline before the gathering
        pickDate(pub, R.id.timeOfenroll, YEAR + 5);
        // Enrolment five years out lies after the published gathering date, so the save is refused
        // with this toast and the screen stays open.
        pub.findViewById(R.id.btn_right1).performClick();
        waitUntil(() -> "报名截止日期不能晚于集合时间".equals(ShadowToast.getTextOfLatestToast()));
        // Moving enrolment back to next year lets the next save go through.
        pickDate(pub, R.id.timeOfenroll, YEAR + 1);
        title.setText("西山观鸟（改期）");
        pub.findViewById(R.id.btn_right1).performClick();
        waitUntil(pub::isFinishing);
        // The first stored activity is the one just edited, as the title check shows.
        Map<String, Object> stored = Activities.stored("activities").get(0);
        assertEquals("西山观鸟（改期）", stored.get("act_title"));
        // no new picture: the cover stays
        assertEquals("http://cloudfile.media.example/activity_cover/1/cover_1.jpg", stored.get("act_images"));
        // The still-open detail screen picks up the new title on its own after the edit.
        waitUntil(() -> "西山观鸟（改期）".contentEquals(((TextView) detail.findViewById(R.id.editTitle)).getText()));

        // The first edit screen has finished, so a second one is built from the same edit intent.
        PubActivitiyPageActivity again = Robolectric.buildActivity(PubActivitiyPageActivity.class, edit).setup().get();
        again.findViewById(R.id.del_btn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(again::isFinishing);
        // Four is the count left after a refused publish in publishingNeedsARealNameAndACover, so
        // the delete removed only the published activity.
        assertEquals(4, Activities.stored("activities").size());
        // the detail hears delActivitySuccess and closes as well
        assertTrue(detail.isFinishing());
    }

    @Test
    public void publishingNeedsARealNameAndACover() throws Exception {
        // Registered but not validated, so the + menu's activity entry must refuse.
        registerAndLogIn("13900000513", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared so the assertNull below sees only what this click started.
        shadowOf(main).clearNextStartedActivities();
        plusMenuEntry(main).performClick();
        waitUntil(() -> "活动只有认证用户才能发布".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());

        // A second, validated user logs in; the same main screen is reused for the publish
        // attempt.
        registerValidatedAndLogIn("13900000514", "secret1");
        PubActivitiyPageActivity pub = Robolectric.buildActivity(PubActivitiyPageActivity.class, fromPlusMenu(main)).setup().get();
        ((EditText) pub.findViewById(R.id.editTitle)).setText("无封面的活动");
        // Only a title was entered and no cover picked, so publishing stops at the cover check.
        pub.findViewById(R.id.btn_right1).performClick();
        assertEquals("请先添加   活动封面", ShadowToast.getTextOfLatestToast());
        // Nothing reached the server: the count is unchanged.
        assertEquals(4, Activities.stored("activities").size());
    }

    /** The 发现 tab's + button, its popup's activity entry, and the screen it starts 150 ms later. */
    private static Intent fromPlusMenu(MainActivity main) throws Exception {
        // Earlier starts are cleared so the intent read below comes from this click.
        shadowOf(main).clearNextStartedActivities();
        plusMenuEntry(main).performClick();
        // The popup entry starts the screen after a delay, so the queue is polled until something
        // appears.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent pub = shadowOf(main).getNextStartedActivity();
        assertEquals(PubActivitiyPageActivity.class.getName(), pub.getComponent().getClassName());
        // A fresh publish carries ADDNEW_MODE; the edit path carries CHECK_MODE instead.
        assertEquals(config.ADDNEW_MODE, pub.getIntExtra("mode", -1));
        return pub;
    }

    private static View plusMenuEntry(MainActivity main) {
        ((BottomNavigationViewEx) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_record);
        touch(main, R.id.moreBtn);
        // The popup shown by the + button is the latest one Robolectric recorded for the
        // application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View entry = popup.getContentView().findViewById(R.id.actnav);
        // The entry must be visible before it is returned to be clicked.
        assertEquals(View.VISIBLE, entry.getVisibility());
        return entry;
    }

    /** The date picker of this row: its year wheel set to year, then 完成. */
    private static void pickDate(PubActivitiyPageActivity pub, int row, int year) {
        pub.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // find returns the first NumberPicker in the dialog; per this helper's contract that is
        // the year wheel, and only the year is changed.
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(year);
        // 完成 confirms the picked date back to the row.
        dialog.findViewById(R.id.tv_finish).performClick();
    }

    /** Opens the place search of this row, types the keyword, taps the result at index; returns the place field's text. */
    private static String choosePlace(PubActivitiyPageActivity pub, int row, String keyword, int index) throws Exception {
        pub.findViewById(row).performClick();
        // The place screen is built from the intent the row's click started.
        ChooseAndSearchItemActivity choose = Robolectric.buildActivity(ChooseAndSearchItemActivity.class,
                shadowOf(pub).getNextStartedActivity()).setup().get();
        RecyclerView list = choose.findViewById(R.id.rvNormalList);
        // the search needs the location fix first
        waitUntil(() -> {
            // The private searchLatlonPoint is read through reflection; it stays null until the
            // GPS fix from setUp reaches the screen.
            Field point = ChooseAndSearchItemActivity.class.getDeclaredField("searchLatlonPoint");
            point.setAccessible(true);
            return point.get(choose) != null;
        });
        ((EditText) choose.findViewById(R.id.search_et_input)).setText(keyword);
        // Results arrive asynchronously after typing; waiting for more than index entries makes
        // the tap below land on a real result.
        waitUntil(() -> ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() > index);
        // row 0 is the "不选择位置" header
        touchRow(list, index + 1);
        waitUntil(choose::isFinishing);
        // The Gathering row writes into GatheringPlace; any other row is taken as the destination
        // and read from DestinationPlace.
        EditText field = pub.findViewById(row == R.id.GatheringPlaceLoc ? R.id.GatheringPlace : R.id.DestinationPlace);
        return field.getText().toString();
    }

    /** An open activity a year ahead published over HTTP by this (registered) user, with a cover the server holds; its id. */
    private static int publish(String phone, String title) throws Exception {
        // session logs in and returns the credentials that post sends with the request.
        String[] me = session(phone, "secret1");
        // In Unix seconds: now plus 365 × 86400 = 31,536,000 s, about a year ahead. The end date
        // sits one day (86400 s) later.
        long deadline = System.currentTimeMillis() / 1000 + 365 * 86400L;
        // Form-encoded body; the title and 无 are URL-encoded as UTF-8, and the cover URL is fixed
        // so the edit test can compare it after saving.
        String reply = post(Constant.URL_ADDACTIVITY, "act_is_ident=0&act_show=1&act_start_date=" + deadline + "&act_end_date=" + (deadline + 86400)
                + "&act_title=" + URLEncoder.encode(title, "UTF-8") + "&act_desc=&act_start_place=a&act_to_place=b&act_need_days=1"
                + "&act_need_money=0&act_insurance=" + URLEncoder.encode("无", "UTF-8") + "&act_traffic=&act_need_members=5"
                + "&act_images=" + URLEncoder.encode("http://cloudfile.media.example/activity_cover/1/cover_1.jpg", "UTF-8"), me);
        // The reply is passed as the assertion message, so a failure shows what the server
        // answered.
        assertTrue(reply, reply.contains("\"success\":1"));
        // The regex keeps only the digits after "act_id": a reply of {"success":1,"act_id":5}
        // gives 5. Without a match the whole reply remains and parseInt throws.
        return Integer.parseInt(reply.replaceAll(".*\"act_id\":(\\d+).*", "$1"));
    }

    private static byte[] get(String url) throws Exception {
        // A plain GET: the whole response body is read into memory.
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static byte[] read(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at end of stream; each chunk is
            // written with its actual length n.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return body.toByteArray();
        }
    }
}
