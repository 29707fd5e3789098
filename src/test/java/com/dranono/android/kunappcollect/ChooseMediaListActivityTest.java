/*
 * Drives the identification flow against CollectServer. A user logs in and taps 鉴定 on the second
 * feed row (affair 12), and ChooseMediaListActivity loads that affair's two pictures.
 * IdentifyActivity then supplies a name and rank, and its result is fed back to the chooser by
 * hand. Once the chooser finishes, the tests open the AffairDetailActivity it starts, and they
 * also query the server directly with post to see which picture holds which opinion. Each test
 * registers its own account because setUp resets server, GPS and location state first.
 */
package com.dranono.android.kunappcollect;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.ui.view.imageWatcher.AffairListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import static com.dranono.android.kunappcollect.MainScreenSteps.findText;
import static com.dranono.android.kunappcollect.MainScreenSteps.layout;
import static com.dranono.android.kunappcollect.MainScreenSteps.openFeed;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.session;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An identification opinion on an affair's pictures, from the feed's 鉴定 button through IdentifyActivity. */
@RunWith(RobolectricTestRunner.class)
public class ChooseMediaListActivityTest {
    /**
     * The two pictures of affair 12; the server queries below send them as a JSON array,
     * URL-encoded as a form field.
     */
    private static final String PIC1 = "http://cloudfile.media.example/affairs/12/1.jpg";
    private static final String PIC2 = "http://cloudfile.media.example/affairs/12/2.jpg";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so an opinion posted in one test cannot show up in the other's
        // counts.
        freshServer();
        forgetGpsManager();
        grantLocation();
    }

    @Test
    public void speciesNamedForAllPicturesShowsOnTheAffair() throws Exception {
        registerAndLogIn("13900000421", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChooseMediaListActivity choose = chooseFromFeed(main);
        // both pictures of affair 12 come chosen
        TextView chosen = choose.findViewById(R.id.rightText1);
        // The chooser starts with every picture chosen, and the label shows the count, so reading
        // (2) means both pictures have arrived from the server.
        waitUntil(() -> "已全选(2)".equals(chosen.getText().toString()));

        name(choose, "钟花", "钟花报春", "鉴定到种");
        // After the identify result, the chooser finishes itself and starts AffairDetailActivity
        // with the affair id as a String extra.
        Intent detailIntent = shadowOf(choose).getNextStartedActivity();
        assertTrue(choose.isFinishing());
        assertEquals(AffairDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        assertEquals("12", detailIntent.getStringExtra("affairId"));

        AffairDetailActivity detail = Robolectric.buildActivity(AffairDetailActivity.class, detailIntent).setup().get();
        // The wait is on the adapter's data rather than on views because the list fills
        // asynchronously; two entries match the two pictures named.
        BaseQuickAdapter<?, ?> idents = (BaseQuickAdapter<?, ?>) ((RecyclerView) detail.findViewById(R.id.v_recycler_ident)).getAdapter();
        waitUntil(() -> idents.getData().size() == 2);
        assertEquals("2", ((TextView) detail.findViewById(R.id.IdentifyNum)).getText().toString());
        // Occurrences are counted by splitting with limit -1, which keeps trailing empty pieces,
        // so a match at the very end still counts: "a钟花报春b钟花报春" splits into 3 pieces, giving 2.
        String kept = post(Constant.URL_GETPHOTOSIDENT, "photos=" + URLEncoder.encode("[\"" + PIC1 + "\",\"" + PIC2 + "\"]", "UTF-8"));
        assertEquals(kept, 2, kept.split("\"ident_name_zh\":\"钟花报春\"", -1).length - 1);
        assertTrue(kept, kept.contains("\"ident_name\":\"Primula sikkimensis\""));
    }

    @Test
    public void onlyChosenPicturesAreNamedAndOnlyOnesOwnOpinionIsDeleted() throws Exception {
        // 山野 named the first picture before
        String[] cookie = session("13800000001", "shanye1");
        // A second account names the first picture through its own session cookie before this
        // test's user logs in. The grid therefore shows another user's opinion on row 0, and the
        // detail page gets a row that is not hers.
        post(Constant.URL_POSTPHOTOSIDENT, "level=3&identid=611&special=12&photos=" + URLEncoder.encode("[\"" + PIC1 + "\"]", "UTF-8"), cookie);
        registerAndLogIn("13900000422", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChooseMediaListActivity choose = chooseFromFeed(main);
        TextView chosen = choose.findViewById(R.id.rightText1);
        RecyclerView grid = choose.findViewById(R.id.scroll);
        waitUntil(() -> "已全选(2)".equals(chosen.getText().toString()));
        // the opinions come with a second answer
        waitUntil(() -> {
            // layout is rerun on each poll because findViewHolderForAdapterPosition only finds
            // rows that a layout pass has bound.
            layout(grid);
            return ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.identInfo)).getText().toString()
                    .startsWith("山野：报春花属");
        });

        // the toolbar's right text clears the choice; nothing chosen is refused
        choose.findViewById(R.id.btn_right1).performClick();
        // After the toolbar's right text clears the choice, the label drops its count.
        assertEquals("全选", chosen.getText().toString());
        choose.findViewById(R.id.ident_bar).performClick();
        assertEquals("请先选择图片", ShadowToast.getTextOfLatestToast());

        layout(grid);
        // Tapping the checkbox wrapper of row 1 chooses only the second picture; row 0 stays
        // unchosen.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_checkWrap).performClick();
        name(choose, "绿绒蒿", "多刺绿绒蒿", "鉴定到属");
        String kept = post(Constant.URL_GETPHOTOSIDENT, "photos=" + URLEncoder.encode("[\"" + PIC1 + "\",\"" + PIC2 + "\"]", "UTF-8"));
        // The genus name must appear exactly once across both pictures. Because it comes after the
        // second picture's address in the reply, it belongs to that picture and not to the first.
        assertEquals(kept, 1, kept.split("绿绒蒿属", -1).length - 1);
        assertTrue(kept, kept.indexOf("绿绒蒿属") > kept.indexOf(PIC2));

        // on the affair, the delete button is on her own opinion only
        AffairDetailActivity detail = Robolectric.buildActivity(AffairDetailActivity.class, shadowOf(choose).getNextStartedActivity()).setup().get();
        RecyclerView identList = detail.findViewById(R.id.v_recycler_ident);
        BaseQuickAdapter<?, ?> idents = (BaseQuickAdapter<?, ?>) identList.getAdapter();
        // Two opinion groups come back: row 0 holds the other user's opinion and row 1 this
        // user's.
        waitUntil(() -> idents.getData().size() == 2);
        layout(identList);
        View theirs = ((RecyclerView) identList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.identItem_rv)).getChildAt(0);
        View mine = ((RecyclerView) identList.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.identItem_rv)).getChildAt(0);
        // The other user's delete button is kept in the layout but hidden (INVISIBLE, not GONE).
        assertEquals(View.INVISIBLE, theirs.findViewById(R.id.delIdent).getVisibility());
        // The delete click only opens a MaterialDialog; pressing its POSITIVE button below is what
        // deletes.
        mine.findViewById(R.id.delIdent).performClick();
        ((com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // The list shrinks to one group, and the server no longer returns the genus name for the
        // second picture.
        waitUntil(() -> idents.getData().size() == 1);
        assertFalse(post(Constant.URL_GETPHOTOSIDENT, "photos=" + URLEncoder.encode("[\"" + PIC2 + "\"]", "UTF-8")).contains("绿绒蒿属"));
    }

    // ---------------------------------------------------------------- helpers

    /** Taps 鉴定 on the feed row of affair 12 and builds the ChooseMediaListActivity it starts. */
    private static ChooseMediaListActivity chooseFromFeed(MainActivity main) throws Exception {
        // openFeed returns the feed fragment. Its list is ready once the first page of 10 rows has
        // loaded, and a manual layout then creates the view holders so row 1's 鉴定 button can be
        // clicked.
        RecyclerView feed = openFeed(main).getView().findViewById(R.id.v_recycler);
        waitUntil(() -> ((AffairListAdapter) feed.getAdapter()).getData().size() == 10);
        layout(feed);
        feed.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.indent_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseMediaListActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ChooseMediaListActivity.class, intent).setup().get();
    }

    /** 鉴定 on the chosen pictures: IdentifyActivity (cloud names) with the keyword, the row, the rank; its result goes back. */
    private static void name(ChooseMediaListActivity choose, String keyword, String nameZh, String rank) throws Exception {
        // ident_bar starts IdentifyActivity for a result, and the shadow returns both that intent
        // and its request code.
        choose.findViewById(R.id.ident_bar).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(choose).getNextStartedActivityForResult();
        assertEquals(IdentifyActivity.class.getName(), asked.intent.getComponent().getClassName());
        IdentifyActivity identify = Robolectric.buildActivity(IdentifyActivity.class, asked.intent).setup().get();
        // Advances the main looper by 600 ms of fake time, so work posted during
        // IdentifyActivity's setup runs before the keyword is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((EditText) identify.findViewById(R.id.search_et_input)).setText(keyword);
        ListView list = identify.findViewById(R.id.search_lv_tips);
        // The type check ends the wait only once the tips list holds SpeciesListArticle rows, not
        // just any items.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && list.getAdapter().getItem(0) instanceof SpeciesListArticle);
        ListAdapter adapter = list.getAdapter();
        // Clicks every row whose Chinese species name equals nameZh, passing the row view, its
        // position and its id as a real tap would.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (nameZh.equals(((SpeciesListArticle) adapter.getItem(i)).getSpecies_name_zh())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        // The row click opens the rank dialog. 100 ms of looper time lets its content settle, and
        // the click goes to the parent of the rank's text view, the clickable row.
        Dialog ranks = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((View) findText(ranks.getWindow().getDecorView(), rank).getParent()).performClick();
        assertEquals(12111, shadowOf(identify).getResultCode());
        // Robolectric does not route results between separately built activities, so
        // IdentifyActivity's result code and data are handed to the chooser through receiveResult.
        shadowOf(choose).receiveResult(asked.intent, shadowOf(identify).getResultCode(), shadowOf(identify).getResultIntent());
        // The chooser handles the result asynchronously, so the helper waits until it is
        // finishing.
        waitUntil(choose::isFinishing);
    }
}
