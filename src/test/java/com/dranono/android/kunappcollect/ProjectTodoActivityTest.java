/*
 * Exercises the project cloud view and ProjectTodoActivity against CollectServer. One test opens
 * the discussion page and posts to it with the web view's cookie. Two check that the cloud buttons
 * only toast, and start nothing, while the server lacks the project. Two more walk photos through
 * the three review tabs, once as owner and once as a member. Photos reach the server through
 * SyncUtil, and the member's rights come from direct posts or a scanned QR code. Each step waits
 * on the server's stored media rows and on the tab adapters, and controllers from build() are kept
 * in screens for close().
 */
package com.dranono.android.kunappcollect;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.entity.RecordSection;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.MediaFragmentCloud;
import com.dranono.android.kunappcollect.ui.fragment.MyProjectsFragment;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.google.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.findText;
import static com.dranono.android.kunappcollect.MainScreenSteps.photos;
import static com.dranono.android.kunappcollect.MainScreenSteps.qrCodePicture;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.register;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.session;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discussion page of an uploaded project and the manager's review of the project's media in
 * ProjectTodoActivity's MediaFragmentCloud tabs, from the project's cloud view (ProjectDetailNewActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectTodoActivityTest {
    /**
     * Two accounts: the owner creates and manages the project, the member joins it and identifies.
     */
    private static final String OWNER = "13900000191", MEMBER = "13900000192";
    /**
     * Controllers from build(), in build order, for close() to destroy.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshInstall() {
        // Reuses the detail-screen test's local cleanup, then also empties the local normalpic
        // media table that syncPhotos fills.
        new ProjectDetailNewActivityTest().freshInstall();
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "normalpic").deleteAll();
    }

    @After
    public void close() {
        // these screens listen on EventBus, which outlives a test
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        screens.clear();
        // Main screens started outside build() are closed through MainScreenSteps instead.
        MainScreenSteps.closeMain();
    }

    @Test
    public void theDiscussionPageOfAnUploadedProjectListsAndTakesMessages() throws Exception {
        freshServer();
        registerValidatedAndLogIn(OWNER, "secret1");
        // createProject makes and uploads the project; openProject and cloudView then bring up its
        // cloud view.
        ProjectDetailNewActivity cloud = cloudView(openProject(ProjectDetailNewActivityTest.createProject("讨论样地")));
        cloud.findViewById(R.id.leveMessage).performClick();
        Intent discuss = shadowOf(cloud).getNextStartedActivity();
        // The server's id for the project, which the discussion URL ends with.
        String id = String.valueOf(CollectServer.stored("projects").get(0).get("id"));
        // The URL is the discussion constant, then /5/id/, then the project id.
        assertEquals(Constant.URL_GETCLOUDLEAVEMESSAGEDETAIL + "/5/id/" + id, discuss.getStringExtra("mBoundUrl"));
        assertEquals("项目讨论", discuss.getStringExtra("mBoundTit"));
        CommonBrowserPageActivity page = build(CommonBrowserPageActivity.class, discuss);
        // The page hosts its WebView as the first child of web_view; the shadow records the URL it
        // last loaded.
        String url = shadowOf((WebView) ((ViewGroup) page.findViewById(R.id.web_view)).getChildAt(0)).getLastLoadedUrl();
        assertEquals(discuss.getStringExtra("mBoundUrl"), url);

        // Reads the cookie the app stored for that URL, so the posts below go in under the owner's
        // session.
        String[] owner = {android.webkit.CookieManager.getInstance().getCookie(url)}; // what the web view sends with the page
        // An empty post fetches the page, which shows the empty text while there is no message
        // yet.
        assertTrue(post(url, "", owner).contains("暂无留言"));
        // The comment is posted URL-encoded as comment_contents, and the page sent back lists it
        // after the poster's bolded name.
        String html = post(url, "comment_contents=" + URLEncoder.encode("明早八点集合", "UTF-8"), owner);
        assertTrue(html, html.contains("<b>林间</b>：明早八点集合") && !html.contains("暂无留言"));
        // kept per project: a new visit shows it
        assertTrue(post(url, "", owner).contains("明早八点集合"));
    }

    @Test
    public void theDiscussionWaitsUntilTheCloudRecordHasCome() throws Exception {
        freshServer();
        registerValidatedAndLogIn(OWNER, "secret1");
        ProjectDetailNewActivity local = openProject(ProjectDetailNewActivityTest.createProject("消失的样地"));
        // Waits for the cloud button before the project is removed, so the button is showing while
        // the server still had it.
        waitUntil(() -> local.findViewById(R.id.cloudProjectBtn).getVisibility() == View.VISIBLE);
        // meanwhile the project went on the server (its creator left it on another phone)
        String reply = post(Constant.URL_EXITPROJECT, "sync_id=" + CollectServer.stored("projects").get(0).get("sync_id"), session(OWNER, "secret1"));
        // The reply JSON must report success; the reply itself is the failure message.
        assertTrue(reply, reply.contains("\"success\":1"));
        local.findViewById(R.id.cloudProjectBtn).performClick();
        // The cloud view opens and asks the server for the project, which no longer exists.
        ProjectDetailNewActivity cloud = build(ProjectDetailNewActivity.class, shadowOf(local).getNextStartedActivity());
        waitUntil(() -> ShadowToast.showedToast("项目不存在"));
        while (shadowOf(cloud).getNextStartedActivity() != null) ;
        cloud.findViewById(R.id.leveMessage).performClick();
        // While the project is missing, the tap only toasts.
        assertEquals("请稍等", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cloud).getNextStartedActivity());
    }

    @Test
    public void aBannerProjectMissingOnTheServerAsksToWait() throws Exception {
        freshServer();
        registerValidatedAndLogIn(OWNER, "secret1");
        // opened as the feed's banner opens a project ad: type 2 and the ad's sync id
        Intent ad = new Intent(RuntimeEnvironment.getApplication(), ProjectDetailNewActivity.class)
                .putExtra("regProjectType", 2).putExtra("sync_id", "no-such-project");
        // The server has no project with that sync id, so loading ends in the missing-project
        // toast.
        ProjectDetailNewActivity cloud = build(ProjectDetailNewActivity.class, ad);
        waitUntil(() -> ShadowToast.showedToast("项目不存在"));
        cloud.findViewById(R.id.joinProject).performClick();
        assertEquals("请稍等", ShadowToast.getTextOfLatestToast());
        cloud.findViewById(R.id.leveMessage).performClick();
        assertEquals("请稍等", ShadowToast.getTextOfLatestToast());
        // Neither tap started a screen.
        assertNull(shadowOf(cloud).getNextStartedActivity());
    }

    @Test
    public void theManagerIdentifiesAcceptsRejectsClosesAndDeletesTheProjectMedia() throws Exception {
        freshServer();
        // The member is registered but not logged in; its session is fetched later with session().
        register(MEMBER, "secret1");
        registerValidatedAndLogIn(OWNER, "secret1");
        MainActivity main = ProjectDetailNewActivityTest.createProject("审核样地");
        ProjectDetailNewActivity local = openProject(main);
        // Four photos synced to the server; src holds their local file paths in the order a, b, c,
        // d.
        List<String> src = syncPhotos(main, "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        // a member identifies c and d (pending a manager's review)
        String syncId = (String) CollectServer.stored("projects").get(0).get("sync_id");
        // A separate session for the member, used for direct server calls while the app stays
        // logged in as the owner.
        String[] member = session(MEMBER, "secret1");
        // The member joins the project by posting join=1 with its sync id.
        post(Constant.URL_PROJECTADDANDUPDATE, "join=1&sync_id=" + syncId, member);
        // Identifies c and d by their server uf_id values, sent as a URL-encoded JSON array; level
        // and identid go as they are.
        String reply = post(Constant.URL_NEEDPOSTPHOTOSIDENT, "ids=" + URLEncoder.encode("[\"" + ufId(src.get(2)) + "\",\"" + ufId(src.get(3)) + "\"]", "UTF-8")
                + "&level=4&identid=1005&sync_id=" + syncId, member);
        assertTrue(reply, reply.contains("\"success\":1"));

        ProjectTodoActivity todo = openTodo(local);
        // Waits for 2 unidentified (a, b), 2 pending (c, d) and 0 confirmed.
        MediaFragmentCloud[] tabs = tabs(todo, 2, 2, 0);
        MediaFragmentCloud unidentified = tabs[0], pending = tabs[1], confirmed = tabs[2];
        // For the manager, the unidentified tab offers identify-and-confirm and hides plain
        // identify.
        assertEquals(View.VISIBLE, unidentified.getView().findViewById(R.id.identyConfirmBtn).getVisibility());
        assertEquals(View.GONE, unidentified.getView().findViewById(R.id.identyBtn).getVisibility());

        // 鉴定并确认 a as 松茸 (IdentifyActivity)
        select(unidentified, position(unidentified, src.get(0)));
        // Items are always located by path, since a tab's order can change after each reload.
        unidentified.getView().findViewById(R.id.identyConfirmBtn).performClick();
        identify(todo, "松茸");
        // ident_state 2 on the server marks a as identified and confirmed in one step.
        waitUntil(() -> "2".equals(server(src.get(0)).get("ident_state")));
        assertTrue(String.valueOf(server(src.get(0)).get("ident")).contains("Tricholoma matsutake|松茸"));
        // a moved from unidentified to confirmed: 1, 2, 1.
        shows(tabs, 1, 2, 1);

        // 待审核: c accepted, d wrong (back to the unidentified)
        ((ViewPager) todo.findViewById(R.id.pager22)).setCurrentItem(1);
        select(pending, position(pending, src.get(2)));
        pending.getView().findViewById(R.id.confirmBtns).performClick();
        // Confirms the accept dialog.
        positive();
        waitUntil(() -> "2".equals(server(src.get(2)).get("ident_state")));
        waitUntil(() -> ShadowToast.showedToast("审核成功"));
        // c is now confirmed: 1 unidentified, 1 pending, 2 confirmed.
        shows(tabs, 1, 1, 2);
        select(pending, position(pending, src.get(3)));
        pending.getView().findViewById(R.id.unAcceptBtns).performClick();
        positive();
        // A rejected identification puts d back at ident_state 0.
        waitUntil(() -> "0".equals(server(src.get(3)).get("ident_state")));
        // d is back among the unidentified: 2, 0, 2.
        shows(tabs, 2, 0, 2);

        // 已确认 (a, c): closed, then c public again, then a deleted
        ((ViewPager) todo.findViewById(R.id.pager22)).setCurrentItem(2);
        // Selects both confirmed items, a and c, before closing them.
        select(confirmed, 0);
        select(confirmed, 1);
        confirmed.getView().findViewById(R.id.isClosed).performClick();
        // Closing sets uf_show to 0 for both selected items.
        waitUntil(() -> "0".equals(String.valueOf(server(src.get(0)).get("uf_show"))) && "0".equals(String.valueOf(server(src.get(2)).get("uf_show"))));
        // c is located again by path before it is made public.
        select(confirmed, position(confirmed, src.get(2)));
        confirmed.getView().findViewById(R.id.isPublic).performClick();
        waitUntil(() -> "1".equals(String.valueOf(server(src.get(2)).get("uf_show"))));
        // Making c public leaves a closed.
        assertEquals("0", String.valueOf(server(src.get(0)).get("uf_show")));
        select(confirmed, position(confirmed, src.get(0)));
        // Delete asks for confirmation before a is removed.
        confirmed.getView().findViewById(R.id.bottomDel).performClick();
        positive();
        // server() returns null once a's row is gone.
        waitUntil(() -> server(src.get(0)) == null);
        shows(tabs, 2, 0, 1);
        // Three of the four media rows remain on the server.
        assertEquals(3, CollectServer.stored("media").size());
    }

    @Test
    public void aMemberIdentifiesButOnlyAManagerReviews() throws Exception {
        freshServer();
        registerValidatedAndLogIn(OWNER, "secret1");
        MainActivity owner = ProjectDetailNewActivityTest.createProject("成员样地");
        List<String> src = syncPhotos(owner, "e.jpg");
        // The owner's local project row, whose fields make up the join code.
        Map<String, Object> p = ProjectDetailNewActivityTest.projects(owner).get(0);
        // Seven fields, each followed by "@|@", including the last one; scanToJoin turns this
        // string into a QR picture.
        String code = p.get("syncId") + "@|@" + p.get("title") + "@|@" + p.get("Founder") + "@|@" + p.get("Unit") + "@|@" + p.get("type")
                + "@|@" + p.get("tplId") + "@|@" + p.get("tplName") + "@|@";
        // Closes the owner's screens and wipes the local data, so the member starts as on a new
        // install while the server keeps the project and the photo.
        MainScreenSteps.closeMain();
        freshInstall();
        registerValidatedAndLogIn(MEMBER, "secret1");
        MainActivity main = scanToJoin(code);

        ProjectTodoActivity todo = openTodo(openProject(main));
        // The member sees the one unidentified photo; pending and confirmed are empty.
        MediaFragmentCloud[] tabs = tabs(todo, 1, 0, 0);
        MediaFragmentCloud unidentified = tabs[0], pending = tabs[1];
        // Without manager rights, the identify-and-confirm button is hidden.
        assertEquals(View.GONE, unidentified.getView().findViewById(R.id.identyConfirmBtn).getVisibility());
        select(unidentified, 0);
        unidentified.getView().findViewById(R.id.identyBtn).performClick();
        identify(todo, "松茸");
        // ident_state 1 leaves the member's identification waiting for review.
        waitUntil(() -> "1".equals(server(src.get(0)).get("ident_state")));
        waitUntil(() -> ShadowToast.showedToast("鉴定成功"));
        // The photo moved to pending: 0, 1, 0.
        shows(tabs, 0, 1, 0);
        ((ViewPager) todo.findViewById(R.id.pager22)).setCurrentItem(1);

        // the accept button is there, the server refuses a member's review
        select(pending, 0);
        pending.getView().findViewById(R.id.confirmBtns).performClick();
        positive();
        waitUntil(() -> ShadowToast.showedToast("只有项目管理员才能审核"));
        // The refused review leaves the state at 1.
        assertEquals("1", server(src.get(0)).get("ident_state"));
    }

    // ------------------------------------------------------------------ helpers

    private <T extends android.app.Activity> T build(Class<T> screen, Intent intent) {
        // Fails first if the intent targets another screen, naming both classes.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        // Registered for teardown in close().
        screens.add(c);
        return c.get();
    }

    /** Taps the project in my projects (records tab) and builds the detail screen it starts. */
    private ProjectDetailNewActivity openProject(MainActivity main) throws Exception {
        RecyclerView projects = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MyProjectsFragment).findFirst().get().getView().findViewById(R.id.recy);
        // Waits until the single project has loaded.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) projects.getAdapter()).getData().size() == 1);
        // The local touch overload lays the list out before touching.
        touch(projects, 0);
        return build(ProjectDetailNewActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** The local detail's [cloudProjectBtn] (shown once project/newinfo answered): the cloud view, its project loaded. */
    private ProjectDetailNewActivity cloudView(ProjectDetailNewActivity local) throws Exception {
        waitUntil(() -> local.findViewById(R.id.cloudProjectBtn).getVisibility() == View.VISIBLE);
        local.findViewById(R.id.cloudProjectBtn).performClick();
        ProjectDetailNewActivity cloud = build(ProjectDetailNewActivity.class, shadowOf(local).getNextStartedActivity());
        // The cloud view is ready once its title is filled and the cloud button reads 审核.
        waitUntil(() -> !((TextView) cloud.findViewById(R.id.title)).getText().toString().isEmpty()
                && "审核".equals(((TextView) cloud.findViewById(R.id.cloudProjectBtnText)).getText().toString()));
        return cloud;
    }

    /** The member joins by the records tab's [扫一扫]: the project's QR code in the gallery, CaptureActivity's result. */
    private MainActivity scanToJoin(String code) throws Exception {
        qrCodePicture(code);
        MainActivity main = MainScreenSteps.startMain();
        main.findViewById(R.id.btn_scan).performClick();
        // The scan button starts CaptureActivity for a result; its request intent is reused to
        // deliver that result.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        CaptureActivity capture = build(CaptureActivity.class, scan.intent);
        // Handing the scan result to the main screen performs the join.
        shadowOf(main).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Joined once the local list has a first project whose isupload equals Integer 1; the
        // comparison needs the stored value to be an Integer.
        waitUntil(() -> !ProjectDetailNewActivityTest.projects(main).isEmpty()
                && Integer.valueOf(1).equals(ProjectDetailNewActivityTest.projects(main).get(0).get("isupload")));
        return main;
    }

    /** Cloud view → [cloudProjectBtn] (审核) → ProjectTodoActivity. */
    private ProjectTodoActivity openTodo(ProjectDetailNewActivity local) throws Exception {
        ProjectDetailNewActivity cloud = cloudView(local);
        cloud.findViewById(R.id.cloudProjectBtn).performClick();
        return build(ProjectTodoActivity.class, shadowOf(cloud).getNextStartedActivity());
    }

    /** Photos taken into the project (AddMediasToProjectActivity's save) and backed up by the app's media sync; their URLs. */
    private static List<String> syncPhotos(MainActivity main, String... names) throws Exception {
        ArrayList<ImageItem> items = photos(names);
        Map<String, Object> p = ProjectDetailNewActivityTest.projects(main).get(0);
        // Stores the items as media of the local project row, under its local id.
        SyncUtil.getInstance(main).saveProjectMedias(main, "", items, "图片", (int) p.get("id"), "", "");
        Map<String, Object> params = new HashMap<>();
        params.put("projectSyncId", p.get("syncId"));
        // Uploads the normalpic table's media, tagged with the project's server id.
        SyncUtil.getInstance(main).updateMediaFile("normalpic", params);
        // Counts all server media, so this relies on the server holding none before the upload.
        waitUntil(() -> CollectServer.stored("media").size() == names.length);
        List<String> src = new ArrayList<>();
        for (ImageItem item : items) {
            // Maps each photo back to the filePath in its normalpic row, found by picpath, keeping
            // the order of names.
            src.add((String) new CommonDbAdapter(main, "normalpic").queryRecordByWhere("picpath=?", item.path).get("filePath"));
        }
        return src;
    }

    private static Map<String, Object> server(String src) {
        // The server media row whose uf_src equals src, or null when there is none.
        return CollectServer.stored("media").stream().filter(m -> src.equals(m.get("uf_src"))).findFirst().orElse(null);
    }

    private static String ufId(String src) {
        // The server's uf_id for that photo, as text; the photo must already be on the server.
        return String.valueOf(server(src).get("uf_id"));
    }

    /**
     * The three tabs (未鉴定, 待审核, 已确认), each shown once, as a user looks at them, until its first page (n items) is
     * there; back on the first. A tab loads when first shown, and again on each change a tab posts (updateBioType).
     */
    private static MediaFragmentCloud[] tabs(ProjectTodoActivity todo, int... n) throws Exception {
        // Tabs are matched by their dataType argument, in pager order.
        String[] types = {"未鉴定", "待审核", "已确认"};
        MediaFragmentCloud[] found = new MediaFragmentCloud[3];
        ViewPager pager = todo.findViewById(R.id.pager22);
        for (int i = 0; i < 3; i++) {
            // Copied because the lambdas need an effectively final index.
            int index = i;
            // Showing a tab makes the pager create it and start its first load.
            pager.setCurrentItem(i);
            waitFor(() -> {
                for (Fragment f : todo.getSupportFragmentManager().getFragments()) {
                    // Searched again on every poll, since the pager may not have created the tab
                    // yet.
                    if (f instanceof MediaFragmentCloud && types[index].equals(f.getArguments().getString("dataType"))) found[index] = (MediaFragmentCloud) f;
                }
                // Ready when the fragment exists, has a view and shows n[index] items.
                return found[index] != null && found[index].getView() != null && shows(found[index], n[index]);
            }, () -> index + ": " + (found[index] == null || found[index].getView() == null ? "none" : data(found[index]).size() + " shown"));
        }
        // Tests start on the first tab.
        pager.setCurrentItem(0);
        return found;
    }

    /** Waits until the tabs show these numbers of items. */
    private static void shows(MediaFragmentCloud[] tabs, int... n) throws Exception {
        // Waits for all three tabs at once, since one change can move an item between two of them.
        waitFor(() -> shows(tabs[0], n[0]) && shows(tabs[1], n[1]) && shows(tabs[2], n[2]),
                () -> data(tabs[0]).size() + "/" + data(tabs[1]).size() + "/" + data(tabs[2]).size() + " shown");
    }

    /** n items, or (n = 0) the list's "no data" view. */
    private static boolean shows(MediaFragmentCloud f, int n) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter();
        // For n = 0 an empty list is not enough: the adapter must also have its empty view with
        // R.id.pic, so the check passes only after that view is set.
        return adapter.getData().size() == n && (n > 0 || adapter.getEmptyView() != null && adapter.getEmptyView().findViewById(R.id.pic) != null);
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> c, java.util.function.Supplier<String> what) throws Exception {
        try {
            TestSupport.waitUntil(c);
        } catch (AssertionError e) {
            // Rethrown with the caller's description and every server media row, with the original
            // error kept as the cause.
            throw new AssertionError(what.get() + " " + CollectServer.stored("media"), e);
        }
    }

    private static List<RecordSection> data(MediaFragmentCloud f) {
        // Unchecked cast: the list's adapter is taken to hold RecordSection items.
        return ((BaseQuickAdapter<RecordSection, ?>) ((RecyclerView) f.getView().findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    private static int position(MediaFragmentCloud f, String src) {
        List<RecordSection> d = data(f);
        for (int i = 0; i < d.size(); i++) {
            // Matches on a prefix of the item's picpath, so a path that extends src still counts;
            // the first match wins.
            if (String.valueOf(((Map<String, Object>) d.get(i).t.get("data")).get("picpath")).startsWith(src)) return i;
        }
        // Fails the test when no item matches.
        throw new AssertionError("no item " + src);
    }

    /** Long-presses an item, as a user selects it. */
    private static void select(MediaFragmentCloud f, int position) {
        RecyclerView list = f.getView().findViewById(R.id.recyclerView);
        // Laid out at 1080×1920 so the holder for the position exists.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // A long press selects the item.
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
    }

    /**
     * Clicks the positive button of the latest dialog, which must be a MaterialDialog.
     */
    private static void positive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The IdentifyActivity the tab started: the cloud lookup of name, 鉴定到种, its result handed back. */
    private void identify(ProjectTodoActivity todo, String name) throws Exception {
        // The request intent both builds IdentifyActivity and later carries its result back.
        ShadowActivity.IntentForResult asked = shadowOf(todo).getNextStartedActivityForResult();
        IdentifyActivity identify = build(IdentifyActivity.class, asked.intent);
        // Runs looper tasks due within 600 ms before typing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((EditText) identify.findViewById(R.id.search_et_input)).setText(name);
        // Gives 150 ms to delayed tasks posted on the text change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ListView tips = identify.findViewById(R.id.search_lv_tips);
        // The lookup must settle on exactly one suggestion.
        waitUntil(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
        ListAdapter adapter = tips.getAdapter();
        // Clicks row 0, passing the adapter's own item id.
        tips.performItemClick(adapter.getView(0, null, tips), 0, adapter.getItemId(0));
        // The rank dialog is taken before idling; its 鉴定到种 row is then clicked through the text's
        // parent view.
        Dialog rank = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((View) findText(rank.getWindow().getDecorView(), "鉴定到种").getParent()).performClick();
        shadowOf(todo).receiveResult(asked.intent, shadowOf(identify).getResultCode(), shadowOf(identify).getResultIntent());
    }

    private static void touch(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Touches through MainScreenSteps once the layout pass has bound the holder.
        MainScreenSteps.touch(list, list.findViewHolderForAdapterPosition(position).itemView);
    }
}
