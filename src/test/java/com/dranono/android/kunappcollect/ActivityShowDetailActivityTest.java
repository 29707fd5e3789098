/*
 * Robolectric tests drive the activity detail screen and the screens it starts, and check both
 * on-screen texts and toasts and the server's stored rows through Activities.stored. Each test
 * sets up accounts and activities through TestSupport helpers and the private publish and enrol,
 * which post over HTTP. Screens are then built from the intents the previous screen started, and
 * waitUntil waits out asynchronous loads. Before a test adds anything, the store holds four
 * activities and three enrolments, which is why the index and size asserts use 3, 4 and 5.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.ui.fragment.ActivitiesCloudFragment;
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

import java.net.URLEncoder;
import java.util.Map;

import static com.dranono.android.kunappcollect.MainScreenSteps.layout;
import static com.dranono.android.kunappcollect.MainScreenSteps.menu;
import static com.dranono.android.kunappcollect.MainScreenSteps.shownFragment;
import static com.dranono.android.kunappcollect.MainScreenSteps.texts;
import static com.dranono.android.kunappcollect.MainScreenSteps.touchRow;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.logIn;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.session;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** View an activity, enrol and cancel, the founder confirms, closes and deletes; the comments page. */
@RunWith(RobolectricTestRunner.class)
public class ActivityShowDetailActivityTest {

    /**
     * Two accounts: FOUNDER publishes activities and MEMBER enrols in them, both with the same
     * password.
     */
    private static final String FOUNDER = "13900000521", MEMBER = "13900000522";

    @Before
    public void setUp() {
        // Runs before each test, so the stored rows every test counts start from the state
        // freshServer gives.
        freshServer();
    }

    @Test
    public void aMemberEnrolsAndTheFounderConfirms() throws Exception {
        registerValidatedAndLogIn(FOUNDER, "secret1");
        // identOnly 0, so a member who is not identified may enrol. The returned value is the
        // server's act_id.
        int id = publish(FOUNDER, "翠湖红嘴鸥观察", 0);
        registerAndLogIn(MEMBER, "secret1");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = activitiesTab(main);
        // Five rows means the four seeded activities plus the one just published. The adapter
        // fills asynchronously, hence the wait.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 5);
        touchRow(list, 0);
        // Row 0 is the new activity, as the act_id check on the form intent below shows.
        Intent show = shadowOf(main).getNextStartedActivity();
        ActivityShowDetailActivity detail = open(show);
        // Nobody has enrolled yet, so the button offers to enrol and the count is 0.
        assertEquals("立即报名", text(detail, R.id.joinControlBtn));
        assertEquals("0 人报名", text(detail, R.id.allEnrollNum));
        // The description WebView is the first child of the R.id.webview container. Its shadow
        // records the HTML given to loadData, which must keep the markup that publish sent.
        WebView description = (WebView) ((ViewGroup) detail.findViewById(R.id.webview)).getChildAt(0);
        assertTrue(shadowOf(description).getLastLoadData().data.contains("<p>清晨在<b>翠湖</b>看红嘴鸥。</p>"));

        detail.findViewById(R.id.joinControlBtn).performClick();
        Intent fill = shadowOf(detail).getNextStartedActivity();
        assertEquals(id, fill.getIntExtra("act_id", -1));
        JoinActivityFillDataActivity join = Robolectric.buildActivity(JoinActivityFillDataActivity.class, fill).setup().get();
        // The form fills in the phone of the member who is logged in.
        assertEquals(MEMBER, text(join, R.id.user_phone));
        ((EditText) join.findViewById(R.id.user_truename)).setText("周然");
        ((EditText) join.findViewById(R.id.user_email)).setText("zhouran@example.org");
        ((EditText) join.findViewById(R.id.user_intro)).setText("拍鸟五年。");
        join.findViewById(R.id.tv_btn_sex).performClick();
        MaterialDialog sex = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Measuring and laying out the dialog's list by hand lets findViewHolderForAdapterPosition
        // return a holder; without a layout pass it returns null.
        sex.getRecyclerView().measure(0, 0);
        sex.getRecyclerView().layout(0, 0, 600, 400);
        // Position 1 is stored as user_sex 1 and shows as 女 in the founder's list below.
        sex.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        join.findViewById(R.id.joinControlBtn).performClick();
        waitUntil(join::isFinishing);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        // Index 3 is the fourth row, after the three seeded enrolments. sign_status 0 means not
        // confirmed yet.
        Map<String, Object> enrolment = Activities.stored("enrolments").get(3);
        assertEquals("周然", enrolment.get("user_truename"));
        assertEquals(1, enrolment.get("user_sex"));
        assertEquals(0, enrolment.get("sign_status"));
        // the detail hears controlSuccess and reloads
        waitUntil(() -> "1 人报名".equals(text(detail, R.id.allEnrollNum)));
        assertEquals("0 人确定", text(detail, R.id.confirmEnrollNum));

        // The same show intent reopens the detail as the founder, whose enrolment list is checked
        // next.
        logIn(FOUNDER, "secret1");
        ActivityShowDetailActivity mine = open(show);
        mine.findViewById(R.id.userListView).performClick();
        Intent members = shadowOf(mine).getNextStartedActivity();
        Activity_Enroll_List_Activity enrolled = Robolectric.buildActivity(Activity_Enroll_List_Activity.class, members).setup().get();
        RecyclerView rows = enrolled.findViewById(R.id.Recycler);
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
        // Lays the rows out so the holder at position 0 exists.
        layout(rows);
        assertTrue(texts(rows.findViewHolderForAdapterPosition(0).itemView).contains("周然|女|"));
        touchRow(rows, 0);
        Intent check = shadowOf(enrolled).getNextStartedActivity();
        // fromType 1 opens the form for the founder to check, with the confirm button shown.
        assertEquals(1, check.getIntExtra("fromType", -1));
        JoinActivityFillDataActivity confirm = Robolectric.buildActivity(JoinActivityFillDataActivity.class, check).setup().get();
        assertEquals("拍鸟五年。", text(confirm, R.id.user_intro));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.confirmBtn).getVisibility());
        confirm.findViewById(R.id.confirmBtn).performClick();
        waitUntil(confirm::isFinishing);
        assertEquals("确定成功", ShadowToast.getTextOfLatestToast());
        // Confirming turns sign_status from 0 to 1 on the same row.
        assertEquals(1, Activities.stored("enrolments").get(3).get("sign_status"));
        // Progress is confirmed over needed. One confirmed out of the act_need_members=5 that
        // publish sends reads 1/5. Both screens still open update without being reopened.
        waitUntil(() -> "1/5".equals(text(mine, R.id.enrollProgress)));
        waitUntil(() -> texts(rows).contains("已确定|"));
    }

    @Test
    public void aMemberCancelsFromTheDetailOnceConfirmedAndFromTheListBefore() throws Exception {
        registerValidatedAndLogIn(FOUNDER, "secret1");
        int id = publish(FOUNDER, "翠湖红嘴鸥观察", 0);
        registerAndLogIn(MEMBER, "secret1");
        String[] member = session(MEMBER, "secret1");
        enrol(member, id);
        // The confirm call takes the sign_id of the member's enrolment, which is the fourth stored
        // row.
        int sign = (int) Activities.stored("enrolments").get(3).get("sign_id");
        assertTrue(post(Constant.URL_CONFIRMJOINACTIVITY, "id=" + sign, session(FOUNDER, "secret1")).contains("\"success\":1"));

        Intent show = detailOf(id);
        ActivityShowDetailActivity detail = open(show);
        // A confirmed member cancels from the detail itself, after a confirmation dialog.
        assertEquals("取消报名", text(detail, R.id.joinControlBtn));
        detail.findViewById(R.id.joinControlBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "立即报名".equals(text(detail, R.id.joinControlBtn)));
        assertEquals("已取消报名", ShadowToast.getTextOfLatestToast());
        // Cancelling removes the enrolment row, leaving only the three seeded ones.
        assertEquals(3, Activities.stored("enrolments").size());

        // not yet confirmed: the member's own row in the list opens the form with 取消报名
        enrol(member, id);
        detail.findViewById(R.id.more_member).performClick();
        Activity_Enroll_List_Activity enrolled = Robolectric.buildActivity(Activity_Enroll_List_Activity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView rows = enrolled.findViewById(R.id.Recycler);
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
        touchRow(rows, 0);
        Intent own = shadowOf(enrolled).getNextStartedActivity();
        // fromType 0 opens the member's own form, which offers cancelling instead of confirming.
        assertEquals(0, own.getIntExtra("fromType", -1));
        JoinActivityFillDataActivity form = Robolectric.buildActivity(JoinActivityFillDataActivity.class, own).setup().get();
        form.findViewById(R.id.cancelBtn).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(form::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Activities.stored("enrolments").size());
        // With its only enrolment gone, the list shows its empty view.
        waitUntil(() -> texts(((BaseQuickAdapter<?, ?>) rows.getAdapter()).getEmptyView()).contains("暂无数据，点击刷新"));
    }

    @Test
    public void onlyTheFounderClosesReopensAndDeletes() throws Exception {
        registerValidatedAndLogIn(FOUNDER, "secret1");
        int id = publish(FOUNDER, "翠湖红嘴鸥观察", 0);
        ActivityShowDetailActivity detail = open(detailOf(id));
        // Closing stores act_show 0 on the published activity, which sits at index 0 of the stored
        // activities.
        menu(detail, "关闭");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "已关闭".equals(text(detail, R.id.joinControlBtn)));
        assertEquals(0, Activities.stored("activities").get(0).get("act_show"));
        menu(detail, "开放");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> "立即报名".equals(text(detail, R.id.joinControlBtn)));

        registerAndLogIn(MEMBER, "secret1");
        ActivityShowDetailActivity other = open(detailOf(id));
        // For anyone but the founder, the menu button only toasts that there is no menu.
        other.findViewById(R.id.btn_right2).performClick();
        assertEquals("暂无菜单", ShadowToast.getTextOfLatestToast());

        logIn(FOUNDER, "secret1");
        ActivityShowDetailActivity again = open(detailOf(id));
        menu(again, "删除");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(again::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Deleting leaves the four seeded activities.
        assertEquals(4, Activities.stored("activities").size());
    }

    @Test
    public void enrolmentIsStoppedWhereTheRulesSay() throws Exception {
        registerValidatedAndLogIn(FOUNDER, "secret1");
        // identOnly 1, so only identified users may enrol.
        int id = publish(FOUNDER, "翠湖红嘴鸥观察", 1);
        // the founder's own activity: the form opens, the server refuses
        JoinActivityFillDataActivity own = fillFor(open(detailOf(id)));
        own.findViewById(R.id.joinControlBtn).performClick();
        waitUntil(() -> "不能报名自己发起的活动".equals(ShadowToast.getTextOfLatestToast()));

        registerAndLogIn(MEMBER, "secret1");
        // identified users only, and this member is not
        ActivityShowDetailActivity identOnly = open(detailOf(id));
        assertEquals("认证用户可报名", text(identOnly, R.id.indent_req));
        // Clears the starts left over from opening, so the assertNull below sees only this click.
        shadowOf(identOnly).clearNextStartedActivities();
        identOnly.findViewById(R.id.joinControlBtn).performClick();
        assertEquals("该活动只有认证用户才能加入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(identOnly).getNextStartedActivity());
        // past the enrolment deadline (seeded 3) and over (seeded 4): the button does nothing
        ActivityShowDetailActivity gathering = open(detailOf(3));
        assertEquals("活动集合中", text(gathering, R.id.joinControlBtn));
        gathering.findViewById(R.id.joinControlBtn).performClick();
        assertNull(shadowOf(gathering).getNextStartedActivity());
        assertEquals("活动结束", text(open(detailOf(4)), R.id.joinControlBtn));
        // enrolled already (seeded 1, not confirmed yet): a second form is refused
        enrol(session(MEMBER, "secret1"), 1);
        // After an HTTP enrolment the detail still offers to enrol, so the refusal of the second
        // form can only come from the server.
        ActivityShowDetailActivity seeded = open(detailOf(1));
        assertEquals("立即报名", text(seeded, R.id.joinControlBtn));
        JoinActivityFillDataActivity twice = fillFor(seeded);
        twice.findViewById(R.id.joinControlBtn).performClick();
        waitUntil(() -> "您已报名该活动".equals(ShadowToast.getTextOfLatestToast()));
        // someone else's enrolment is not shown to a member
        seeded.findViewById(R.id.userListView).performClick();
        Activity_Enroll_List_Activity enrolled = Robolectric.buildActivity(Activity_Enroll_List_Activity.class,
                shadowOf(seeded).getNextStartedActivity()).setup().get();
        RecyclerView rows = enrolled.findViewById(R.id.Recycler);
        // Three rows are listed. Touching row 0 only toasts and starts no screen.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 3);
        touchRow(rows, 0);
        assertEquals("您无权查看Ta的报名信息或您未登录！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(enrolled).getNextStartedActivity());
    }

    @Test
    public void theCommentsPageOpensFromTheDetail() throws Exception {
        // No account is logged in during this test.
        ActivityShowDetailActivity detail = open(detailOf(1));
        detail.findViewById(R.id.Act_comment).performClick();
        Intent comments = shadowOf(detail).getNextStartedActivity();
        assertEquals("活动评论", comments.getStringExtra("mBoundTit"));
        CommonBrowserPageActivity page = Robolectric.buildActivity(CommonBrowserPageActivity.class, comments).setup().get();
        String url = shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.web_view)).getChildAt(0)).getLastLoadedUrl();
        // The page loads the message-detail address ending in activity id 1. Its reply must hold
        // the seeded question and answer.
        assertEquals(Constant.URL_GETCLOUDLEAVEMESSAGEDETAIL + "/7/id/1", url);
        String html = post(url, "");
        // The html doubles as the assert message, so a failure shows what the page held.
        assertTrue(html, html.contains("需要带采集袋吗？") && html.contains("带上，统一编号。"));
    }

    /** The detail screen as the list starts it, with its activity loaded. */
    private static ActivityShowDetailActivity open(Intent show) throws Exception {
        // setup takes the screen through create, start and resume.
        ActivityShowDetailActivity detail = Robolectric.buildActivity(ActivityShowDetailActivity.class, show).setup().get();
        // The title and the enrolment count fill asynchronously; an empty text means the load is
        // not done.
        waitUntil(() -> !text(detail, R.id.editTitle).isEmpty() && !text(detail, R.id.allEnrollNum).isEmpty());
        return detail;
    }

    private static Intent detailOf(int id) {
        // Builds the detail intent directly for an activity id, without going through a list.
        return new Intent(RuntimeEnvironment.getApplication(), ActivityShowDetailActivity.class)
                .putExtra("record_id", id).putExtra("mode", config.CHECK_MODE).putExtra("pubType", "全部");
    }

    /** The enrolment form the detail's 立即报名 opens, filled in (the sex as the profile has it). */
    private static JoinActivityFillDataActivity fillFor(ActivityShowDetailActivity detail) {
        // Clicking 立即报名 starts the form. The sex is written into its text view instead of being
        // picked in the dialog.
        detail.findViewById(R.id.joinControlBtn).performClick();
        JoinActivityFillDataActivity join = Robolectric.buildActivity(JoinActivityFillDataActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) join.findViewById(R.id.user_truename)).setText("周然");
        ((EditText) join.findViewById(R.id.user_phone)).setText(MEMBER);
        ((TextView) join.findViewById(R.id.sex)).setText("男");
        return join;
    }

    private static RecyclerView activitiesTab(MainActivity main) throws Exception {
        ((BottomNavigationViewEx) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_record);
        waitUntil(() -> main.findViewById(R.id.pager) != null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        return shownFragment(main, ActivitiesCloudFragment.class).getView().findViewById(R.id.Recycler);
    }

    /** An open activity a year ahead published over HTTP by this user, with a cover the server holds; its id. */
    private static int publish(String phone, String title, int identOnly) throws Exception {
        // Seconds since the epoch plus 365 days, that is 31,536,000 seconds. The end date is one
        // day later.
        long deadline = System.currentTimeMillis() / 1000 + 365 * 86400L;
        String reply = post(Constant.URL_ADDACTIVITY, "act_is_ident=" + identOnly + "&act_show=1&act_start_date=" + deadline
                + "&act_end_date=" + (deadline + 86400) + "&act_title=" + enc(title) + "&act_desc=" + enc("<p>清晨在<b>翠湖</b>看红嘴鸥。</p>")
                + "&act_start_place=" + enc("翠湖公园") + "&act_to_place=" + enc("翠湖公园") + "&act_need_days=1&act_need_money=0&act_insurance="
                + enc("无") + "&act_traffic=" + enc("步行") + "&act_need_members=5&act_images="
                + enc("http://cloudfile.media.example/activity_cover/1/cover_1.jpg"), session(phone, "secret1"));
        assertTrue(reply, reply.contains("\"success\":1"));
        // Keeps the digits after act_id; for example, {"success":1,"act_id":5} gives 5.
        return Integer.parseInt(reply.replaceAll(".*\"act_id\":(\\d+).*", "$1"));
    }

    private static void enrol(String[] session, int id) throws Exception {
        // Always enrols as MEMBER with sex 男 and an empty email and intro. The session decides
        // which login the server sees.
        String reply = post(Constant.URL_JOINACTIVITY, "id=" + id + "&user_sex=" + enc("男") + "&user_truename=" + enc("周然")
                + "&user_phone=" + MEMBER + "&user_email=&user_intro=", session);
        assertTrue(reply, reply.contains("\"success\":1"));
    }

    private static String enc(String s) throws Exception {
        // Values are URL-encoded as UTF-8 so the Chinese text reaches the server intact.
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String text(android.app.Activity a, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not in the screen.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
