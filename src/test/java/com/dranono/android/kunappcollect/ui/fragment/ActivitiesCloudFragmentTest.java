/*
 * Tests the activities list in two places: the third page of the tab behind the i_record
 * navigation item, and the joined (page 0) and created (page 1) pages of
 * MyActivityPageListActivity. Each test starts from freshServer, whose seeded data the counts rely
 * on: four activities, with activity 1 titled 哀牢山秋季野生菌调查. publish adds activities over HTTP in a
 * user's session before the screens are built. openActivitiesTab, page and listOf find the
 * fragment and its RecyclerView, and waitUntil polls until the asynchronous loads fill the
 * ActivitiesCloudListAdapter.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.ActivityShowDetailActivity;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.MyActivityPageListActivity;
import com.dranono.android.kunappcollect.PubActivitiyPageActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.ActivitiesCloudListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.layout;
import static com.dranono.android.kunappcollect.MainScreenSteps.shownFragment;
import static com.dranono.android.kunappcollect.MainScreenSteps.texts;
import static com.dranono.android.kunappcollect.MainScreenSteps.touchRow;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.session;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Browse the activities, all of them on the 发现 tab, the created and joined ones from 我的 → 我的活动. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesCloudFragmentTest {

    /**
     * Cover image path given as act_images by publish, so each new activity points at a cover the
     * server holds.
     */
    private static final String SEEDED_COVER = "http://cloudfile.media.example/activity_cover/1/cover_1.jpg";

    @Before
    public void setUp() {
        freshServer();
    }

    @Test
    public void allCreatedAndJoinedActivitiesAreListed() throws Exception {
        // The account is validated, the kind the screen lets publish (see
        // myActivitiesNeedALogInAndPublishingThereARealName).
        registerValidatedAndLogIn("13900000501", "secret1");
        String[] me = session("13900000501", "secret1");
        publish(me, "苍山洗马潭徒步");
        // Joins seeded activity 1, which is why the joined page later lists 哀牢山秋季野生菌调查 and the
        // created page only the new one.
        assertTrue(post(Constant.URL_JOINACTIVITY, "id=1&user_sex=" + enc("男") + "&user_truename=" + enc("林间")
                + "&user_phone=13900000501&user_email=&user_intro=", me).contains("\"success\":1"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView all = listOf(openActivitiesTab(main));
        ActivitiesCloudListAdapter adapter = (ActivitiesCloudListAdapter) all.getAdapter();
        // Five rows: the four seeded activities plus the one just published.
        waitUntil(() -> adapter.getData().size() == 5);
        layout(all);
        // newest first: the one just published, open for enrolment; the seeded one of last spring is over
        String first = texts(all.findViewHolderForAdapterPosition(0).itemView), ended = texts(all.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(first, first.startsWith("报名中|所有人可报名|苍山洗马潭徒步|"));
        assertTrue(ended, ended.startsWith("已结束|所有人可报名|高黎贡山春季花卉|"));
        touchRow(all, 0);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityShowDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The new activity gets id 5, after the four seeded ones, and touching its row passes that
        // id as record_id.
        assertEquals(5, detail.getIntExtra("record_id", -1));
        assertEquals(config.CHECK_MODE, detail.getIntExtra("mode", -1));

        ((BottomNavigationViewEx) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_my);
        // The 我的 tab's views appear only after the navigation change is handled, so the test waits
        // for the row before clicking it.
        waitUntil(() -> main.findViewById(R.id.tv_btn_my_act) != null);
        main.findViewById(R.id.tv_btn_my_act).performClick();
        // Robolectric only records the started intent, so the test builds the activity from that
        // intent itself.
        MyActivityPageListActivity mine = Robolectric.buildActivity(MyActivityPageListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ActivitiesCloudListAdapter joined = (ActivitiesCloudListAdapter) listOf(page(mine, 0)).getAdapter();
        waitUntil(() -> joined.getData().size() == 1);
        assertEquals("哀牢山秋季野生菌调查", joined.getData().get(0).get("act_title"));
        ((ViewPager) mine.findViewById(R.id.pager)).setCurrentItem(1);
        ActivitiesCloudListAdapter created = (ActivitiesCloudListAdapter) listOf(page(mine, 1)).getAdapter();
        waitUntil(() -> created.getData().size() == 1);
        assertEquals("苍山洗马潭徒步", created.getData().get(0).get("act_title"));
    }

    @Test
    public void theListPagesByTwenty() throws Exception {
        registerValidatedAndLogIn("13900000502", "secret1");
        String[] me = session("13900000502", "secret1");
        for (int i = 1; i <= 20; i++) publish(me, "样线调查 " + i);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView all = listOf(openActivitiesTab(main));
        ActivitiesCloudListAdapter adapter = (ActivitiesCloudListAdapter) all.getAdapter();
        waitUntil(() -> adapter.getData().size() == 20);
        // Scrolling to the last item and laying out lets the adapter see the end of the list and
        // ask for the next page.
        all.scrollToPosition(adapter.getItemCount() - 1);
        layout(all);
        waitUntil(() -> adapter.getData().size() == 24);
        // Index 23 is the last row; it is the oldest seeded activity because the list runs newest
        // first.
        assertEquals("哀牢山秋季野生菌调查", adapter.getData().get(23).get("act_title"));
    }

    @Test
    public void aListThatFailedToLoadStopsAndIsLoadedAgainFromItsErrorView() throws Exception {
        // The server is stopped before the main screen is built, so the tab's first load fails.
        CollectServer.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ActivitiesCloudFragment tab = openActivitiesTab(main);
        ActivitiesCloudListAdapter adapter = (ActivitiesCloudListAdapter) listOf(tab).getAdapter();
        waitUntil(() -> "加载失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the pull-to-refresh indicator must be stopped, not left spinning.
        assertFalse(((SwipeRefreshLayout) tab.getView().findViewById(R.id.refresh_layout)).isRefreshing());
        // Restarts the server with its seeded data, so the retry below can succeed.
        freshServer();
        ((ViewGroup) adapter.getEmptyView()).getChildAt(0).performClick();
        // The retry brings the four seeded activities.
        waitUntil(() -> adapter.getData().size() == 4);
    }

    @Test
    public void myActivitiesNeedALogInAndPublishingThereARealName() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = new Intent(main, MyActivityPageListActivity.class);
        MyActivityPageListActivity mine = Robolectric.buildActivity(MyActivityPageListActivity.class, open).setup().get();
        ActivitiesCloudListAdapter joined = (ActivitiesCloudListAdapter) listOf(page(mine, 0)).getAdapter();
        waitUntil(() -> "您尚未登录，请先登录！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(joined.getEmptyView()).contains("暂无数据，点击刷新"));

        registerAndLogIn("13900000503", "secret1");
        // A fresh activity from the same intent, so the list loads again now that a user is logged
        // in.
        MyActivityPageListActivity again = Robolectric.buildActivity(MyActivityPageListActivity.class, open).setup().get();
        ActivitiesCloudListAdapter none = (ActivitiesCloudListAdapter) listOf(page(again, 0)).getAdapter();
        waitUntil(() -> texts(none.getEmptyView()).contains("暂无数据，点击刷新"));
        // Clears earlier intents, so the null below proves that the click itself started nothing.
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.title_lly_add).performClick();
        assertEquals("活动只有认证用户才能发布", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());

        registerValidatedAndLogIn("13900000504", "secret1");
        MyActivityPageListActivity validated = Robolectric.buildActivity(MyActivityPageListActivity.class, open).setup().get();
        validated.findViewById(R.id.title_lly_add).performClick();
        Intent pub = shadowOf(validated).getNextStartedActivity();
        assertEquals(PubActivitiyPageActivity.class.getName(), pub.getComponent().getClassName());
        assertEquals(config.ADDNEW_MODE, pub.getIntExtra("mode", -1));
    }

    /** An open activity a year ahead, published over HTTP in this session (the cover is one the server holds). */
    private static void publish(String[] session, String title) throws Exception {
        // Start time in Unix seconds, one year ahead: 365 × 86400 = 31,536,000 s added to now, so
        // the activity is still open for enrolment (报名中).
        long deadline = System.currentTimeMillis() / 1000 + 365 * 86400L;
        // The form body is URL-encoded by hand; act_end_date is one day (86400 s) after the start.
        String reply = post(Constant.URL_ADDACTIVITY, "act_is_ident=0&act_show=1&act_start_date=" + deadline + "&act_end_date=" + (deadline + 86400)
                + "&act_title=" + enc(title) + "&act_desc=&act_start_place=" + enc("大理市") + "&act_to_place=" + enc("苍山")
                + "&act_need_days=1&act_need_money=0&act_insurance=" + enc("无") + "&act_traffic=" + enc("步行")
                + "&act_need_members=5&act_images=" + enc(SEEDED_COVER), session);
        // The reply is the assertion message, so a refused publish shows the server's answer.
        assertTrue(reply, reply.contains("\"success\":1"));
    }

    private static ActivitiesCloudFragment openActivitiesTab(MainActivity main) throws Exception {
        ((BottomNavigationViewEx) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_record);
        // The pager exists only once the navigation change has been applied.
        waitUntil(() -> main.findViewById(R.id.pager) != null);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 of this pager is the activities list.
        return shownFragment(main, ActivitiesCloudFragment.class);
    }

    /** The activities page of MyActivityPageListActivity's pager at this position (0 参加, 1 发布). */
    private static ActivitiesCloudFragment page(MyActivityPageListActivity mine, int position) throws Exception {
        ViewPager pager = mine.findViewById(R.id.pager);
        // One-element array so the lambda can hand the fragment out.
        Fragment[] f = new Fragment[1];
        waitUntil(() -> {
            // Asks the pager's adapter for the fragment at this position on each poll, until that
            // fragment has a view to search.
            f[0] = (Fragment) pager.getAdapter().instantiateItem(pager, position);
            return f[0].getView() != null;
        });
        return (ActivitiesCloudFragment) f[0];
    }

    private static RecyclerView listOf(Fragment f) {
        return f.getView().findViewById(R.id.Recycler);
    }

    private static String enc(String s) throws Exception {
        // Encodes titles and place names so that Chinese text survives in the form body.
        return URLEncoder.encode(s, "UTF-8");
    }
}
