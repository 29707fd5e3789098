/*
 * Tests one feed affair end to end: its detail screen, the replies screen for a comment, the video
 * detail screen, and deleting content. setUp resets the server and the GPS state and grants
 * location. Each test signs in, builds MainActivity, and opens an affair through openFromFeed.
 * That helper waits for the feed's ten rows, then scrolls to, lays out and clicks the given row.
 * Input goes through the latest dialog or popup shown, with say() typing replies. Server state is
 * then checked by calling the same endpoints directly through post().
 */
package com.dranono.android.kunappcollect;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.adapter.CommonCommentAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.ui.view.imageWatcher.AffairListAdapter;
import com.dranono.android.kunappcollect.utils.videoUtils.PreloadManager;
import com.dranono.android.kunappcollect.utils.videoUtils.Tiktok2Adapter;
import com.dueeeke.videoplayer.player.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static com.dranono.android.kunappcollect.MainScreenSteps.find;
import static com.dranono.android.kunappcollect.MainScreenSteps.findText;
import static com.dranono.android.kunappcollect.MainScreenSteps.layout;
import static com.dranono.android.kunappcollect.MainScreenSteps.openFeed;
import static com.dranono.android.kunappcollect.MainScreenSteps.texts;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.logIn;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.session;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One affair opened from the 发现 feed: its pictures and comments, commenting, replying, likes, deleting one's own. */
@RunWith(RobolectricTestRunner.class)
public class AffairDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        freshServer();
        // Forgets the GPS manager so one held from an earlier test is not reused, then grants
        // location before any screen asks for it.
        forgetGpsManager();
        grantLocation();
    }

    @Test
    public void affairShowsItsPicturesAndTakesACommentAndLikes() throws Exception {
        registerAndLogIn("13900000411", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // feed row 1 is the newest affair, 12: two pictures, no comments yet
        AffairDetailActivity detail = openFromFeed(main, 1);
        // Waits for the affair's text, because the detail screen fills its views after a server
        // reply.
        waitUntil(() -> "钟花报春，整片山坡都是。".equals(text(detail, R.id.t_content)));
        // visibleChildren counts only VISIBLE children, so picture slots left hidden for this
        // affair do not count.
        assertEquals(2, visibleChildren(detail.findViewById(R.id.l_pictures)));
        assertEquals("云南省丽江市玉龙雪山", text(detail, R.id.locationAddress));
        // The like count starts at 7; the affair like below must raise it to 8.
        assertEquals("7", text(detail, R.id.likeBtnText1));
        CommonCommentAdapter comments = (CommonCommentAdapter) ((RecyclerView) detail.findViewById(R.id.v_recycler)).getAdapter();
        // With no comments the adapter's empty view shows the "none yet" text.
        waitUntil(() -> texts(comments.getEmptyView()).contains("暂无"));

        // addReply opens the reply dialog that say() fills and sends.
        detail.findViewById(R.id.addReply).performClick();
        say("这片是高山报春吗？");
        waitUntil(() -> comments.getData().size() == 1);
        assertEquals("这片是高山报春吗？", comments.getData().get(0).get("comment_contents"));
        assertEquals("1", text(detail, R.id.CommentNum));

        detail.findViewById(R.id.lv_likeBtn).performClick();
        waitUntil(() -> "8".equals(text(detail, R.id.likeBtnText1)));
        RecyclerView list = detail.findViewById(R.id.v_recycler);
        layout(list);
        // The comment row's own like button is inside the item view, so the list is laid out first
        // to create the holder.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.likeBtn).performClick();
        waitUntil(() -> "1".equals(comments.getData().get(0).get("comment_likes")));
        // comment_likes is compared as the string "1", but like_status as the integer 1, matching
        // the types the adapter's row map holds.
        assertEquals(1, comments.getData().get(0).get("like_status"));

        // what the server keeps: the comment, the affair's like, and the feed counts follow
        String info = post(Constant.URL_GETAFFAIRDETAIL, "id=12");
        // The server's detail carries the counts as quoted strings, so the match includes the
        // quotes.
        assertTrue(info, info.contains("\"like_num\":\"8\"") && info.contains("\"comment_num\":\"1\""));
        String list2 = post(Constant.URL_GETAFFAIRCOMMENT, "id=12&page=1&limit=20");
        assertTrue(list2, list2.contains("这片是高山报春吗？") && list2.contains("\"comment_likes\":\"1\""));
    }

    @Test
    public void replyToACommentAndInItsRepliesScreen() throws Exception {
        registerAndLogIn("13900000412", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // affair 7 (row 6) has four comments; the first, "海拔多少？", is 观鸟人's
        AffairDetailActivity detail = openFromFeed(main, 6);
        RecyclerView list = detail.findViewById(R.id.v_recycler);
        CommonCommentAdapter comments = (CommonCommentAdapter) list.getAdapter();
        waitUntil(() -> comments.getData().size() == 4);
        layout(list);
        // Clicking a comment row, not its like button, opens a reply dialog aimed at that comment.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        say("大概四千米。");
        waitUntil(() -> "1".equals(comments.getData().get(0).get("comment_reply_num")));
        // The list is laid out again so row 0 is rebound with the new reply count before moreComt
        // is read.
        layout(list);
        View more = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.moreComt);
        assertEquals("查看全部1条回复 >", ((TextView) more).getText().toString());
        // The "see all replies" link starts CommentReplyListActivity for that comment.
        more.performClick();

        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentReplyListActivity.class.getName(), intent.getComponent().getClassName());
        CommentReplyListActivity replies = Robolectric.buildActivity(CommentReplyListActivity.class, intent).setup().get();
        BaseQuickAdapter<?, ?> replyList = (BaseQuickAdapter<?, ?>) ((RecyclerView) replies.findViewById(R.id.v_recycler)).getAdapter();
        waitUntil(() -> replyList.getData().size() == 1);
        // com_cont on the replies screen shows the parent comment being answered.
        assertEquals("海拔多少？", ((TextView) replies.findViewById(R.id.com_cont)).getText().toString());
        replies.findViewById(R.id.addReply).performClick();
        say("谢谢，下次去看看。");
        waitUntil(() -> replyList.getData().size() == 2);
        // A reply sent from the replies screen raises its count from 1 to 2.
        assertEquals("2", ((TextView) replies.findViewById(R.id.CommentNum)).getText().toString());

        // both replies answer 观鸟人's comment on the server
        String kept = post(Constant.URL_GETCOMMENTREPLYLIST, "id=7&commentid=" + comments.getData().get(0).get("comment_id"));
        assertTrue(kept, kept.contains("大概四千米。") && kept.contains("谢谢，下次去看看。"));
        // Counts occurrences by splitting with limit -1, which keeps trailing empty parts: "aXbX"
        // split on X gives ["a","b",""], so 3 minus 1 gives 2.
        assertEquals(2, kept.split("\"comment_reply_username\":\"观鸟人\"", -1).length - 1);
    }

    /** A comment with more replies than the replies screen's page of 20: reaching the end lists the rest, each once. */
    @Test
    public void repliesBeyondTheFirstPageAreListedOnce() throws Exception {
        registerAndLogIn("13900000416", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This first opening only reads the comment id that the 25 replies will answer.
        CommonCommentAdapter first = (CommonCommentAdapter) ((RecyclerView) openFromFeed(main, 6).findViewById(R.id.v_recycler)).getAdapter();
        waitUntil(() -> first.getData().size() == 4);
        String commentId = (String) first.getData().get(0).get("comment_id");
        String[] me = session("13900000416", "secret1");
        // Posts replies "1" to "25" directly to the server as the signed-in user.
        for (int i = 1; i <= 25; i++) post(Constant.URL_AFFAIRCOMMENTREPLY, "id=7&replay_id=" + commentId + "&comment_contents=" + i, me);

        // The affair is opened again, so the detail and the replies screen load the 25 new replies
        // fresh.
        AffairDetailActivity detail = openFromFeed(main, 6);
        RecyclerView list = detail.findViewById(R.id.v_recycler);
        CommonCommentAdapter comments = (CommonCommentAdapter) list.getAdapter();
        waitUntil(() -> comments.getData().size() == 4);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.moreComt).performClick();
        CommentReplyListActivity replies = Robolectric.buildActivity(CommentReplyListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView replyView = replies.findViewById(R.id.v_recycler);
        BaseQuickAdapter<?, ?> replyList = (BaseQuickAdapter<?, ?>) replyView.getAdapter();
        // The first page holds 20 of the 25 replies.
        waitUntil(() -> replyList.getData().size() == 20);
        // CommentNum shows the server's total of 25, not the 20 rows loaded.
        assertEquals("25", ((TextView) replies.findViewById(R.id.CommentNum)).getText().toString());
        // the list lies in a scroll view, so all its rows and the load-more row are laid out
        replyView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        // The 40000-pixel layout brings the load-more row on screen, which asks for page 2.
        replyView.layout(0, 0, 1080, 40000);
        // Waiting for at least 25 rows, then asserting exactly 25 with 25 distinct ids, would
        // catch a page loaded twice or a row repeated.
        waitUntil(() -> replyList.getData().size() >= 25);
        Set<Object> ids = new HashSet<>();
        for (Object row : replyList.getData()) ids.add(((Map<?, ?>) row).get("comment_id"));
        assertEquals(25, replyList.getData().size());
        assertEquals(25, ids.size());
        assertEquals("25", ((TextView) replies.findViewById(R.id.CommentNum)).getText().toString());
    }

    @Test
    public void videoAffairPlaysAndShowsItsComments() throws Exception {
        registerAndLogIn("13900000413", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = openFeed(main).getView().findViewById(R.id.v_recycler);
        // The video detail is started from feed row 2; the feed must hold its ten rows first.
        waitUntil(() -> ((AffairListAdapter) feed.getAdapter()).getData().size() == 10);
        layout(feed);
        // row 2 is affair 11, a video
        feed.findViewHolderForAdapterPosition(2).itemView.performClick();
        VideoDetailActivity video = Robolectric.buildActivity(VideoDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // A one-element array, so the lambda can keep the VideoView it finds for the assertions
        // after the wait.
        VideoView<?>[] player = new VideoView<?>[1];
        // Waits both for the player to exist in the view tree and for it to report playing.
        waitUntil(() -> (player[0] = find(video.getWindow().getDecorView(), VideoView.class)) != null && player[0].isPlaying());
        // the video comes from the server, through the preload cache
        String source = "http://cloudfile.media.example/affairs/11/video.avi";
        // The player's URL is the preload manager's play URL for the source, and the source counts
        // as preloaded.
        assertEquals(PreloadManager.getInstance(video).getPlayUrl(source), player[0].getUrl());
        assertTrue(PreloadManager.getInstance(video).isPreloaded(source));

        // The page's ViewHolder is stored as the tag of the player's grandparent view.
        Tiktok2Adapter.ViewHolder page = (Tiktok2Adapter.ViewHolder) ((View) player[0].getParent().getParent()).getTag();
        assertEquals("溪边的白顶溪鸲在点尾。", page.mTitle.getText().toString());
        page.heartIcon.performClick();
        // The heart raises the video affair's like count to 43.
        waitUntil(() -> "43".equals(page.heartNum.getText().toString()));
        page.comBtn.performClick();
        CommonCommentAdapter comments = (CommonCommentAdapter) ((RecyclerView) video.findViewById(R.id.v_recycler)).getAdapter();
        waitUntil(() -> comments.getData().size() == 1);
        assertEquals("拍得真稳。", comments.getData().get(0).get("comment_contents"));
        // The like reached the server's copy of affair 11 as well.
        assertTrue(post(Constant.URL_GETAFFAIRDETAIL, "id=11").contains("\"like_num\":\"43\""));
    }

    @Test
    public void onlyOnesOwnCommentsAndAffairsCanBeDeleted() throws Exception {
        // 地衣控 posted affairs 12 and 7
        logIn("13800000003", "diyi33");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 小蘑菇's affair 10 (row 3) offers her no delete
        AffairDetailActivity other = openFromFeed(main, 3);
        waitUntil(() -> "苞叶雪莲，像一盏灯笼。".equals(text(other, R.id.t_content)));
        // btn_more is hidden on an affair that another user posted.
        assertEquals(View.GONE, other.findViewById(R.id.btn_more).getVisibility());

        AffairDetailActivity detail = openFromFeed(main, 6);
        RecyclerView list = detail.findViewById(R.id.v_recycler);
        CommonCommentAdapter comments = (CommonCommentAdapter) list.getAdapter();
        waitUntil(() -> comments.getData().size() == 4);
        // btn_more shows on the signed-in user's own affair.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_more).getVisibility());
        // of affair 7's comments the first is 观鸟人's, the second hers
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mBtn).performClick();
        // Another user's comment offers only the report and cancel entries, so no delete entry
        // appears in the dialog.
        assertEquals("举报（暂不可用）|取消|", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().dismiss();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.mBtn).performClick();
        // Own comment: choose the delete entry, then confirm in the MaterialDialog that follows.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The deleted comment leaves the list, the server's comment list and the count, 4 becoming
        // 3.
        waitUntil(() -> comments.getData().size() == 3);
        assertFalse(post(Constant.URL_GETAFFAIRCOMMENT, "id=7&page=1&limit=20").contains("四千二左右。"));
        assertEquals("3", text(detail, R.id.CommentNum));

        detail.findViewById(R.id.btn_more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popList);
        // Popup item 0 is the delete entry for the affair; its confirmation then finishes the
        // detail screen.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(detail::isFinishing);
        // After deletion the server's detail call answers with success 0.
        assertTrue(post(Constant.URL_GETAFFAIRDETAIL, "id=7").startsWith("{\"success\":0"));
    }

    // ---------------------------------------------------------------- helpers

    private static void click(View root, String text) {
        // findText finds a view in root that shows this text; a miss fails with the missing text
        // named instead of a NullPointerException.
        View v = findText(root, text);
        if (v == null) throw new AssertionError("no " + text);
        v.performClick();
    }

    /** Clicks the feed row at this adapter position and builds the AffairDetailActivity it starts. */
    private static AffairDetailActivity openFromFeed(MainActivity main, int position) throws Exception {
        RecyclerView feed = openFeed(main).getView().findViewById(R.id.v_recycler);
        waitUntil(() -> ((AffairListAdapter) feed.getAdapter()).getData().size() == 10);
        // Scrolls to the row before layout, so rows further down also get a view holder.
        feed.scrollToPosition(position);
        layout(feed);
        feed.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checks that the tap started AffairDetailActivity before building it from the intent.
        assertEquals(AffairDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AffairDetailActivity.class, intent).setup().get();
    }

    /** Types into the reply box that is showing and sends it. */
    private static void say(String words) {
        // Uses whichever dialog was shown last, so it must follow the click that opened the reply
        // box.
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.addedittext1)).setText(words);
        box.findViewById(R.id.addReply).performClick();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int visibleChildren(ViewGroup g) {
        // Counts only VISIBLE children; GONE and INVISIBLE ones are left out.
        int n = 0;
        for (int i = 0; i < g.getChildCount(); i++) {
            if (g.getChildAt(i).getVisibility() == View.VISIBLE) n++;
        }
        return n;
    }
}
