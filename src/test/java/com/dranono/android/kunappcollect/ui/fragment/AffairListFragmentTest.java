/*
 * Tests AffairListFragment, the affairs feed that openFeed shows on the main screen and that
 * MyAffairPageListActivity shows for the user's own affairs. Paging depends on the server's seeded
 * affairs: twelve, ids 12 down to 1 newest first, ten per page. The main feed adds a banner header
 * as row 0 and a load-more footer as the last row. setUp resets the server, grants location and
 * enables both location providers, so the fixes fed by networkFix reach the app and its ads
 * request. Small helpers find rows, banner pages and adapters, and waitUntil polls until each
 * asynchronous load shows.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.AffairDetailActivity;
import com.dranono.android.kunappcollect.BrowserPicDetailActivity;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.MyAffairPageListActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.VideoDetailActivity;
import com.dranono.android.kunappcollect.adapter.ProjectCloudListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.ui.view.HeartLikeView.LikeView;
import com.dranono.android.kunappcollect.ui.view.imageWatcher.AffairListAdapter;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.zhpan.bannerview.BannerViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import collectserver.CollectServer;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Map;

import static com.dranono.android.kunappcollect.MainScreenSteps.layout;
import static com.dranono.android.kunappcollect.MainScreenSteps.openFeed;
import static com.dranono.android.kunappcollect.MainScreenSteps.shownFragment;
import static com.dranono.android.kunappcollect.MainScreenSteps.texts;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.networkFix;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The affairs feed of the 发现 tab (and 我的动态), paged from the server, with the ad banner; the tab's other pages open. */
@RunWith(RobolectricTestRunner.class)
public class AffairListFragmentTest {

    @Before
    public void setUp() throws Exception {
        freshServer();
        forgetGpsManager();
        grantLocation();
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are enabled so that the app can take a location fix from either one.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    @Test
    public void feedShowsServerPagesAndLoadsMore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openFeed(main).getView().findViewById(R.id.v_recycler);
        AffairListAdapter adapter = (AffairListAdapter) list.getAdapter();
        // First page: ten of the twelve seeded affairs.
        waitUntil(() -> adapter.getData().size() == 10);
        layout(list);
        // row 0 is the banner header, row 1 the newest affair
        assertTrue(texts(list.findViewHolderForAdapterPosition(1).itemView).contains("地衣控|"));
        assertTrue(texts(list.findViewHolderForAdapterPosition(1).itemView).contains("钟花报春，整片山坡都是。|"));

        // Showing the footer triggers page 2, which brings the last two affairs (ids 2 and 1).
        scrollToEnd(list);
        waitUntil(() -> adapter.getData().size() == 12);
        // Item 11 is the last of the twelve and holds the oldest affair, id 1.
        assertEquals("1", adapter.getData().get(11).get("id"));
        scrollToEnd(list);
        // page 3 is empty: the footer says the end is reached
        waitUntil(() -> {
            layout(list);
            View footer = list.findViewHolderForAdapterPosition(adapter.getItemCount() - 1).itemView;
            return footer.findViewById(R.id.load_more_load_end_view2).getVisibility() == View.VISIBLE;
        });
        // The empty page 3 added no items.
        assertEquals(12, adapter.getData().size());
    }

    @Test
    public void itemClicksOpenTheAffairOrItsVideoAndALikeCountsOnItsRow() throws Exception {
        registerAndLogIn("13900000390", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openFeed(main).getView().findViewById(R.id.v_recycler);
        waitUntil(() -> ((AffairListAdapter) list.getAdapter()).getData().size() == 10);
        layout(list);
        // a like on the newest affair (row 1, under the banner) counts on that row, and the server keeps it
        View row = list.findViewHolderForAdapterPosition(1).itemView, next = list.findViewHolderForAdapterPosition(2).itemView;
        // Counts are read before the like: this row must gain one, and the next row must keep its
        // count.
        String likes = text(row, R.id.likeNum), nextLikes = text(next, R.id.likeNum);
        touch(list, row.findViewById(R.id.likeBtn));
        waitUntil(() -> text(row, R.id.likeNum).equals(String.valueOf(Integer.parseInt(likes) + 1)));
        assertTrue(((LikeView) row.findViewById(R.id.lv_likeBtn)).isChecked());
        assertEquals(nextLikes, text(next, R.id.likeNum));
        // Server side check: with "3" likes before, affair 12's detail must show like_num "4".
        String info = post(Constant.URL_GETAFFAIRDETAIL, "id=12");
        assertTrue(info, info.contains("\"like_num\":\"" + (Integer.parseInt(likes) + 1) + "\""));
        layout(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(AffairDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12", detail.getStringExtra("affairId"));
        // The default here is 0, so this passes only if the intent carries topComtPos as -1.
        assertEquals(-1, detail.getIntExtra("topComtPos", 0));
        // affair 11 is a video
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("11", video.getStringExtra("affairId"));
    }

    @Test
    public void bannerShowsTheAdsForTheLocationAndOpensThem() throws Exception {
        // A first fix before the main screen starts.
        networkFix(25.04, 102.71);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AffairListFragment feed = openFeed(main);
        RecyclerView list = feed.getView().findViewById(R.id.v_recycler);
        waitUntil(() -> ((AffairListAdapter) list.getAdapter()).getData().size() == 10);
        BannerViewPager<Map<String, Object>, ?> banner = ((AffairListAdapter) list.getAdapter()).getHeaderLayout().findViewById(R.id.banner_view);
        // Until ads arrive, the banner holds a single item whose ad_data_type is "check".
        assertEquals("check", banner.getList().get(0).get("ad_data_type"));
        // the ads are asked for at the second location fix after page 1; the Yunnan ad only shows inside Yunnan
        networkFix(25.04, 102.71);
        // Three ads come back for this position; the third, 云南野生菌识别月, is shown only inside Yunnan.
        waitUntil(() -> banner.getList().size() == 3);
        assertEquals("高黎贡山观鸟季", banner.getList().get(0).get("ad_name"));
        assertEquals("云南野生菌识别月", banner.getList().get(2).get("ad_name"));
        layout(list);

        // An ad bound to an affair opens AffairDetailActivity with that affair's id, here 4.
        page(banner, "高黎贡山观鸟季").performClick();
        Intent affair = shadowOf(main).getNextStartedActivity();
        assertEquals(AffairDetailActivity.class.getName(), affair.getComponent().getClassName());
        assertEquals("4", affair.getStringExtra("affairId"));
        // An article ad instead opens BrowserPicDetailActivity on the article-detail URL followed
        // by the ad's id, 731.
        page(banner, "使用教程与帮助").performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserPicDetailActivity.class.getName(), link.getComponent().getClassName());
        assertEquals(Constant.URL_GETARTICLEDETAIL + "731", link.getStringExtra("mBoundURL"));
        // Builds the browser from the intent to check that its WebView, the first child of
        // web_view, loaded the same URL.
        BrowserPicDetailActivity browser = Robolectric.buildActivity(BrowserPicDetailActivity.class, link).setup().get();
        assertEquals(Constant.URL_GETARTICLEDETAIL + "731", shadowOf((WebView) ((ViewGroup) browser.findViewById(R.id.web_view)).getChildAt(0)).getLastLoadedUrl());
    }

    @Test
    public void pullToRefreshLoadsTheFirstPageAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AffairListFragment feed = openFeed(main);
        RecyclerView list = feed.getView().findViewById(R.id.v_recycler);
        AffairListAdapter adapter = (AffairListAdapter) list.getAdapter();
        waitUntil(() -> adapter.getData().size() == 10);
        layout(list);
        scrollToEnd(list);
        waitUntil(() -> adapter.getData().size() == 12);
        SwipeRefreshLayout refresh = feed.getView().findViewById(R.id.refresh_layout);
        // SwipeRefreshLayout keeps its refresh listener in the private field mListener; reading it
        // by reflection lets the test run exactly what a pull runs.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Shows the spinner as a pull would, so the wait below also proves the reload turns it
        // off.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Refresh drops page 2: after 12 items the list is back to ten, starting again with the
        // newest affair, id 12.
        waitUntil(() -> adapter.getData().size() == 10 && !refresh.isRefreshing());
        assertEquals("12", adapter.getData().get(0).get("id"));
    }

    @Test
    public void myAffairsNeedALogInAndShowTheEmptyViewWithoutAffairs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationViewEx) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_my);
        waitUntil(() -> main.findViewById(R.id.tv_btn_my_affair) != null);
        main.findViewById(R.id.tv_btn_my_affair).performClick();
        // Robolectric records the started intent; myAffairs builds the screen from it.
        Intent mine = shadowOf(main).getNextStartedActivity();
        assertEquals(MyAffairPageListActivity.class.getName(), mine.getComponent().getClassName());

        AffairListAdapter adapter = myAffairs(mine);
        waitUntil(() -> "您尚未登录，请先登录！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(adapter.getEmptyView()).contains("暂无数据，点击刷新"));
        // the "我的" list has no banner
        assertEquals(0, adapter.getHeaderLayoutCount());

        registerAndLogIn("13900000391", "secret1");
        // Clears the logged-out toast, so the null below shows the logged-in load raised no toast.
        ShadowToast.reset();
        // A fresh activity from the same intent now loads this user's affairs, of which there are
        // none.
        AffairListAdapter logged = myAffairs(mine);
        waitUntil(() -> texts(logged.getEmptyView()).contains("暂无数据，点击刷新"));
        assertEquals(0, logged.getData().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeProjectsAndActivitiesTabsOpen() throws Exception {
        // Seeds exactly one public project, so the projects page must show one row with this name.
        publicProject("13900000392", "怒江峡谷鸟类调查");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFeed(main);
        ViewPager pager = main.findViewById(R.id.pager);
        // Page 1 of the tab's pager is the public projects list, page 2 the activities list.
        pager.setCurrentItem(1);
        ProjectPublicCloudListFragment tab = shownFragment(main, ProjectPublicCloudListFragment.class);
        RecyclerView projects = tab.getView().findViewById(R.id.recy);
        waitUntil(() -> ((ProjectCloudListAdapter) projects.getAdapter()).getData().size() == 1);
        layout(projects);
        assertTrue(texts(projects.findViewHolderForAdapterPosition(0).itemView).contains("怒江峡谷鸟类调查|"));
        pager.setCurrentItem(2);
        shownFragment(main, ActivitiesCloudFragment.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static AffairListAdapter myAffairs(Intent intent) throws Exception {
        // Each call builds a new activity, so the list loads again under whichever user is logged
        // in at that moment.
        MyAffairPageListActivity activity = Robolectric.buildActivity(MyAffairPageListActivity.class, intent).setup().get();
        AffairListFragment feed = shownFragment(activity, AffairListFragment.class);
        return (AffairListAdapter) ((RecyclerView) feed.getView().findViewById(R.id.v_recycler)).getAdapter();
    }

    /** A public project (proj_type 3) that a user made on the server. */
    private static void publicProject(String phone, String name) throws Exception {
        // The same one-element cookie array goes to every call, so the captcha, SMS code,
        // registration and project are all sent as one session.
        String[] cookie = {""};
        post(Constant.URL_GETPICAUTH, "", cookie);
        // Steps run in order: the picture captcha is fetched first, its value sent with the SMS
        // request, then the SMS code used to register.
        post(Constant.URL_GETAPPREGSMS, "phone=" + phone + "&user_country=86&captcha=" + CollectServer.lastCaptcha(), cookie);
        post(Constant.URL_REG, "user_phone=" + phone + "&user_country=86&captcha=" + CollectServer.lastSmsCode(phone)
                + "&user_password=secret1&user_password2=secret1", cookie);
        // proj_type 3 is the public project type.
        String reply = post(Constant.URL_PROJECTADDANDUPDATE, "sync_id=p_" + phone + "&proj_type=3&tpl_id=35&proj_name="
                + URLEncoder.encode(name, "UTF-8"), cookie);
        assertTrue(reply, reply.contains("\"success\":1"));
    }

    /** The banner page that shows the ad of this name (its image carries the name). */
    private static View page(BannerViewPager<?, ?> banner, String adName) {
        // The banner's first child is the ViewPager that holds its pages.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        for (int i = 0; i < banner.getList().size(); i++) {
            // Jumps to each index without animation and lays out, so that index's page view exists
            // to be searched.
            pager.setCurrentItem(i, false);
            layout(pager);
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                // Pages are matched by the content description on banner_image, which carries the
                // ad name.
                if (adName.contentEquals(page.findViewById(R.id.banner_image).getContentDescription())) return page;
            }
        }
        // No page showed this ad, so the banner is missing it.
        throw new AssertionError("no banner page " + adName);
    }

    private static void scrollToEnd(RecyclerView list) {
        // The last adapter position is the load-more footer; laying it out lets the adapter ask
        // for the next page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
    }
}
