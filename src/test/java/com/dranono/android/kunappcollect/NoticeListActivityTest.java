package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.bingoogolapple.badgeview.BGABadgeImageView;
import cn.bingoogolapple.badgeview.BGABadgeable;
import collectserver.Notices;

import static com.dranono.android.kunappcollect.MainScreenSteps.closeMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.layout;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.MainScreenSteps.touchRow;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.register;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message centre, opened from the notice button of the 发现 tab; its categories, notices and unread counts. */
@RunWith(RobolectricTestRunner.class)
public class NoticeListActivityTest {

    private static final String OWNER = "13900000161", OTHER = "13900000162", PASSWORD = "secret1", SYNC_ID = "1_1700000000";
    /** A picture the server holds, for the owner's affair and activity. */
    private static final String PICTURE = "http://cloudfile.media.example/activity_cover/1/cover_1.jpg";
    /** The categories of the centre's grid, in their order, and the badge types of their unread counts. */
    private static final int COMMENT_TAB = 0, JOIN_TAB = 2, IDENT_TAB = 3;
    private static final int[] BADGES = {131073, 131074, 131075, 131076};

    @Before
    public void freshInstall() {
        Context app = RuntimeEnvironment.getApplication();
        new CommonDbAdapter(app, "project").deleteAll();
        new CommonDbAdapter(app, BiotracksCommonDbInit.BADGE_NUMBER_TABLE_NAME).deleteAll();
    }

    /** The screens a test opened: they listen to EventBus until destroyed, and would answer the next test's events. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        closeMain();
    }

    @Test
    public void joinNoticeOpensTheProjectAndIsRead() throws Exception {
        String owner = ownerWithProjectJoinedByAnother();
        MainActivity main = startMain();
        waitUntil(() -> new CommonDbAdapter(main, "project").queryRecordByWhere("syncId=?", SYNC_ID) != null);

        NoticeListActivity centre = openCentre(main);
        // no announcement yet: the welcome line
        RecyclerView announcements = centre.findViewById(R.id.recy);
        waitUntil(() -> data(announcements).size() == 1);
        assertEquals("欢迎成为Biotracks用户", data(announcements).get(0).get("title"));

        NoticeBranchListActivity branch = open(NoticeBranchListActivity.class, touch(centre, header(centre), JOIN_TAB));
        assertEquals("加入", ((TextView) branch.findViewById(R.id.title)).getText().toString());
        RecyclerView notices = branch.findViewById(R.id.Recycler);
        waitUntil(() -> data(notices).size() == 1);
        layout(notices);
        BGABadgeImageView avatar = notices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.avater_pic);
        assertTrue(avatar.isShowBadge());
        // the joiner's name over the notice
        assertEquals(OTHER, ((TextView) notices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());

        Intent target = touch(branch, notices, 0);
        assertEquals(SYNC_ID, target.getStringExtra("sync_id"));
        ProjectDetailNewActivity project = open(ProjectDetailNewActivity.class, target);
        TextView name = project.findViewById(R.id.title);
        waitUntil(() -> "样线乙".equals(name.getText().toString()));
        assertFalse(avatar.isShowBadge());
        waitUntil(() -> notice(owner, 3).getInt("status") == 1);
    }

    @Test
    public void unreadCountsFallAsNoticesAreReadAndClearAllReadsEverything() throws Exception {
        String owner = ownerWithProjectJoinedByAnother();
        String[] taken = affairAndActivityTakenUpByAnother(owner);
        Notices.announce("系统维护", "今晚停机一小时");
        MainActivity main = startMain();
        NoticeListActivity centre = openCentre(main);
        RecyclerView announcements = centre.findViewById(R.id.recy);
        waitUntil(() -> data(announcements).size() == 1 && "系统维护".equals(data(announcements).get(0).get("title")));
        assertEquals(false, data(announcements).get(0).get("hasChecked"));

        // two comments (one a reply), two likes (the affair, the comment), two joins (the project, the activity), one
        // identification; a pull asks the server for the counts (jpush/message_count), and each cell and the notice button show them
        assertEquals("2 2 2 1", counts(owner));
        pullDown(centre.findViewById(R.id.refresh_layout));
        RecyclerView header = header(centre);
        int[] unread = {2, 2, 2, 1};
        for (int tab = COMMENT_TAB; tab <= IDENT_TAB; tab++) {
            int cell = tab;
            waitUntil(() -> badge(BADGES[cell]) == unread[cell] && badgeOf(header, cell).isShowBadge());
        }
        BGABadgeable button = main.findViewById(R.id.noticeIcon);
        waitUntil(() -> button.isShowBadge());

        // each category lists the other's notices, newest first; reading one lowers its count, and it opens what it is about
        for (int tab = COMMENT_TAB; tab <= IDENT_TAB; tab++) {
            int cell = tab;
            NoticeBranchListActivity branch = open(NoticeBranchListActivity.class, touch(centre, header, tab));
            RecyclerView notices = branch.findViewById(R.id.Recycler);
            waitUntil(() -> data(notices).size() == unread[cell]);
            layout(notices);
            assertEquals(OTHER, ((TextView) notices.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
            Intent target = touch(branch, notices, 0);
            if (tab == JOIN_TAB) {
                assertEquals(ActivityShowDetailActivity.class.getName(), target.getComponent().getClassName());
                assertEquals(Integer.parseInt(taken[1]), target.getIntExtra("record_id", -1));
            } else {
                assertEquals(AffairDetailActivity.class.getName(), target.getComponent().getClassName());
                assertEquals(taken[0], target.getStringExtra("affairId"));
            }
            waitUntil(() -> badge(BADGES[cell]) == unread[cell] - 1);
        }
        waitUntil(() -> !badgeOf(header, IDENT_TAB).isShowBadge());
        assertEquals("1 1 1 0", counts(owner));

        // 全部已读 on the centre marks the rest read on the server too, the announcement with them
        centre.findViewById(R.id.btn_clear).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> announcement(owner).getInt("status") == 1);
        waitUntil(() -> !button.isShowBadge());
        assertEquals("0 0 0 0", counts(owner));
    }

    @Test
    public void clearingOneCategoryReadsOnlyThatCategory() throws Exception {
        String owner = ownerWithProjectJoinedByAnother();
        Notices.announce("系统维护", "今晚停机一小时");
        MainActivity main = startMain();
        NoticeListActivity centre = openCentre(main);
        NoticeBranchListActivity branch = open(NoticeBranchListActivity.class, touch(centre, header(centre), JOIN_TAB));
        waitUntil(() -> data(branch.findViewById(R.id.Recycler)).size() == 1);

        branch.findViewById(R.id.btn_clear).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> notice(owner, 3).getInt("status") == 1);
        assertEquals(0, announcement(owner).getInt("status"));
    }

    // ------------------------------------------------------------------ helpers

    /** Builds the screen the intent names, as the system would, after checking it names that screen. */
    private <T extends Activity> T open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, started).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * The app's user (OWNER, logged in) has a team project on the server; another user joins it, which makes the
     * owner's join notice. Returns the owner's session on the server.
     */
    private static String ownerWithProjectJoinedByAnother() throws Exception {
        freshServer();
        registerValidatedAndLogIn(OWNER, PASSWORD);
        String owner = logIn(OWNER);
        String created = post(owner, Constant.URL_PROJECTADDANDUPDATE, "sync_id=" + SYNC_ID + "&proj_name=样线乙&proj_type=2&tpl_id=1");
        assertTrue(created, created.contains("\"success\":1"));
        register(OTHER, PASSWORD);
        String joined = post(logIn(OTHER), Constant.URL_PROJECTADDANDUPDATE, "sync_id=" + SYNC_ID + "&join=1");
        assertTrue(joined, joined.contains("\"success\":1"));
        return owner;
    }

    /**
     * The owner publishes an affair, comments on it and opens an activity; the other user likes the affair and the
     * owner's comment, comments on the affair, answers the comment, identifies the affair's picture and enrols in the
     * activity, all through the server's routes. Returns the affair's id and the activity's.
     */
    private static String[] affairAndActivityTakenUpByAnother(String owner) throws Exception {
        String affair = post(owner, Constant.HOST3 + "affairs/affairs_add", "type=2&sync_id=1_1700000100&content=" + enc("翠湖的红嘴鸥")
                + "&location=&photos=" + enc("[\"" + PICTURE + "\"]"));
        assertTrue(affair, affair.contains("\"success\":1"));
        String affairId = new JSONObject(affair).getJSONObject("data").getString("id");
        String comment = post(owner, Constant.URL_ADDAFFAIRCOMMENT, "id=" + affairId + "&comment_contents=" + enc("今早拍的"));
        String commentId = new JSONObject(comment).getJSONObject("data").getString("comment_id");
        long deadline = System.currentTimeMillis() / 1000 + 365 * 86400L;
        String activity = post(owner, Constant.URL_ADDACTIVITY, "act_is_ident=0&act_show=1&act_start_date=" + deadline + "&act_end_date="
                + (deadline + 86400) + "&act_title=" + enc("翠湖观鸥") + "&act_desc=" + enc("清晨看红嘴鸥") + "&act_start_place=" + enc("翠湖公园")
                + "&act_to_place=" + enc("翠湖公园") + "&act_need_days=1&act_need_money=0&act_insurance=" + enc("无") + "&act_traffic="
                + enc("步行") + "&act_need_members=5&act_images=" + enc(PICTURE));
        assertTrue(activity, activity.contains("\"success\":1"));
        String activityId = new JSONObject(activity).getJSONObject("data").getString("act_id");

        String other = logIn(OTHER);
        String[] replies = {
                post(other, Constant.URL_LIKEAFFAIR, "id=" + affairId),
                post(other, Constant.URL_ADDAFFAIRCOMMENT, "id=" + affairId + "&comment_contents=" + enc("好漂亮")),
                post(other, Constant.URL_AFFAIRCOMMENTREPLY, "id=" + affairId + "&replay_id=" + commentId + "&replay_userid=0&comment_contents=" + enc("在哪个湖边？")),
                post(other, Constant.URL_AFFAIRCOMMENTLIKE, "id=" + commentId),
                post(other, Constant.URL_POSTPHOTOSIDENT, "level=3&identid=611&special=" + affairId + "&photos=" + enc("[\"" + PICTURE + "\"]")),
                post(other, Constant.URL_JOINACTIVITY, "id=" + activityId + "&user_sex=" + enc("男") + "&user_truename=" + enc("周然")
                        + "&user_phone=" + OTHER + "&user_email=&user_intro=")};
        for (String reply : replies) assertTrue(reply, reply.contains("\"success\":1"));
        return new String[]{affairId, activityId};
    }

    /** Main screen → 发现 → the notice button: the message centre. */
    private NoticeListActivity openCentre(MainActivity main) throws Exception {
        main.findViewById(R.id.i_record).performClick();
        View button = main.findViewById(R.id.noticeIcon);
        waitUntil(button::isShown);
        return open(NoticeListActivity.class, tap(main, button));
    }

    private static RecyclerView header(NoticeListActivity centre) throws Exception {
        // the category grid is the list's header, added once the first page is in
        waitUntil(() -> {
            layout(centre.findViewById(R.id.recy));
            return centre.findViewById(R.id.recycler_view_1) != null;
        });
        return centre.findViewById(R.id.recycler_view_1);
    }

    private static BGABadgeImageView badgeOf(RecyclerView header, int cell) {
        return header.getChildAt(cell).findViewById(R.id.bdgPic);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> data(RecyclerView list) {
        return ((BaseQuickAdapter<Map<String, Object>, ?>) list.getAdapter()).getData();
    }

    /** Taps a row as the list's touch listener sees a finger; returns the screen the tap started from activity, or null. */
    private static Intent touch(Activity activity, RecyclerView list, int position) throws Exception {
        touchRow(list, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A pull-down gesture, with the refresh handed to the listener as the (undrawn) spinner would. */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int y = 40; y <= 1000; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static int badge(int type) {
        Map<String, Object> row = new CommonDbAdapter(RuntimeEnvironment.getApplication(), BiotracksCommonDbInit.BADGE_NUMBER_TABLE_NAME)
                .queryRecordByWhere("type=?", type);
        return row == null ? -1 : ((Number) row.get("count")).intValue();
    }

    // ------------------------------------------------------------------ the server, as another client sees it

    private static JSONObject notice(String session, int behavior) throws Exception {
        return new JSONObject(post(session, Constant.URL_GETPUSERNOTICE, "page=1&limit=20&type=1&behavior=" + behavior)).getJSONArray("data").getJSONObject(0);
    }

    private static JSONObject announcement(String session) throws Exception {
        JSONArray rows = new JSONObject(post(session, Constant.URL_GETPUSERNOTICE, "page=1&limit=20&type=2&behavior=9")).getJSONArray("data");
        return rows.getJSONObject(0);
    }

    /** The unread comments, likes, joins and identifications, as "comment like join ident". */
    private static String counts(String session) throws Exception {
        JSONObject d = new JSONObject(post(session, Constant.URL_GETMESSAGESTATUSCOUNT, "")).getJSONObject("data");
        return d.getInt("comment") + " " + d.getInt("like") + " " + d.getInt("join") + " " + d.getInt("ident");
    }

    /** A session of this user on the server, apart from the app's. */
    private static String logIn(String phone) throws Exception {
        return TestSupport.session(phone, PASSWORD)[0];
    }

    private static String post(String session, String url, String form) throws Exception {
        return TestSupport.post(url, form, new String[]{session});
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
