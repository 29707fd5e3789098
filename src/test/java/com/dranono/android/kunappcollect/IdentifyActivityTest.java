/*
 * Drives IdentifyActivity the way the quick record form opens it and checks what the screen hands
 * back. In most tests that is a result intent under the number 12111; in the direct-entry test it
 * is an EventBus post instead. setUp resets the server and logs a new user in. Then open picks a
 * word list on the spinner, type fills the search box and runs the main looper past the suggestion
 * delay, and pick clicks a result row by its Chinese name. The test object stays registered on the
 * default EventBus for the whole test, so posted gathers the screen's PostEvents.
 */
package com.dranono.android.kunappcollect;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.event.PostEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.dranono.android.kunappcollect.MainScreenSteps.find;
import static com.dranono.android.kunappcollect.MainScreenSteps.findText;
import static com.dranono.android.kunappcollect.MainScreenSteps.openQuickRecord;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Name a species in IdentifyActivity, opened from the ident field of the quick record form (main screen →
 * [+] → 快速记录), which a logged-in user reaches; the cloud word list is chosen on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentifyActivityTest {
    /**
     * Every PostEvent delivered after setUp registers this object, in arrival order. Only the
     * direct-entry test reads it, looking for one message.
     */
    private final List<PostEvent> posted = new ArrayList<>();

    @Subscribe
    public void onPostEvent(PostEvent event) {
        posted.add(event);
    }

    @Before
    public void setUp() throws Exception {
        freshServer();
        registerAndLogIn("13900000051", "secret1");
        // Registered after the login, so events posted while logging in are not recorded here.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The main screens started through openQuickRecord are ended before unregistering, so
        // their tabs stop answering events before the next test begins.
        MainScreenSteps.closeMain();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The screen as the quick record form's ident field opens it: offline word list, the quick template's categories
     * (its bind_cate, "252|真菌,254|高山植物,249|地衣") as searchId, for result 12111; then the word list the user picks.
     */
    private IdentifyActivity open(String wordList) throws Exception {
        RecordAddAndShowActivity form = openQuickRecord();
        waitUntil(() -> form.findViewById(R.id.identWrap) != null); // the form lays out its template's fields 220 ms after start
        Intent started = tap(form, form.findViewById(R.id.identWrap));
        // The form asks for its result under 12111. The tests below expect IdentifyActivity to use
        // that same number as its result code.
        assertEquals(12111, shadowOf(form).getNextStartedActivityForResult().requestCode);
        IdentifyActivity activity = MainScreenSteps.open(IdentifyActivity.class, started);
        // Runs delayed start-up work queued on the main looper before the word-list spinner is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Spinner lists = find(activity.findViewById(R.id.main_search_layout), Spinner.class);
        // Selects every entry equal to wordList, so with duplicates the last one wins. With no
        // match the spinner keeps its current list and the test goes on with it.
        for (int i = 0; i < lists.getCount(); i++) {
            if (wordList.equals(lists.getItemAtPosition(i))) {
                lists.setSelection(i);
            }
        }
        // Lets the spinner's selection listener run and switch the word list before any text is
        // typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return activity;
    }

    private static void type(IdentifyActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_et_input)).setText(text);
        // the search view asks for suggestions 100 ms after the last keystroke
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /** Clicks the row of the result list whose item has this Chinese name; fails when there is none. */
    private static void pick(IdentifyActivity activity, String nameZh) {
        ListView list = activity.findViewById(R.id.search_lv_tips);
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet runs the loop zero times, which ends in the AssertionError
        // below.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (nameZh.equals(((SpeciesListArticle) adapter.getItem(i)).getSpecies_name_zh())) {
                // Passes a freshly built row view (no view to reuse) and the adapter's own id, as
                // a real tap on that row would.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + nameZh);
    }

    @Test
    public void offlineLookupInTheCopiedSpeciesDbReturnsTheNameAsText() throws Exception {
        // Compares only file sizes: the database at config.defaultSpeciesDbPath must be as long as
        // the bundled asset.
        assertEquals("Myapplication copies species.db", new File("src/main/assets/species.db").length(),
                new File(config.defaultSpeciesDbPath).length());
        IdentifyActivity activity = open("离线词库");
        type(activity, "马缨");
        pick(activity, "马缨杜鹃");

        assertTrue(activity.isFinishing());
        assertEquals(12111, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        // An offline hit returns the Latin and Chinese names joined by "|".
        assertEquals("Rhododendron delavayi|马缨杜鹃", data.getStringExtra("identText"));
        // The default of 0 makes a missing extra fail the check instead of passing by accident.
        assertEquals(-1, data.getIntExtra("identLevel", 0));
    }

    @Test
    public void cloudLookupAsksTheRankAndReturnsItsId() throws Exception {
        IdentifyActivity activity = open("云端词库");
        type(activity, "绿绒蒿");
        ListView list = activity.findViewById(R.id.search_lv_tips);
        // Cloud suggestions arrive asynchronously, so the row count is polled until it reaches
        // exactly two.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        pick(activity, "全缘叶绿绒蒿");

        // The rank dialog is taken right after the row click, before idling lets it finish
        // building its list.
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View genus = findText(dialog.getWindow().getDecorView(), "鉴定到属");
        ((View) genus.getParent()).performClick();

        assertEquals(12111, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("绿绒蒿属", data.getStringExtra("identText"));
        // Choosing the genus returns level 3 and the genus id as a string extra. The identText is
        // just the genus's Chinese name, with no "|".
        assertEquals(3, data.getIntExtra("identLevel", 0));
        assertEquals("608", data.getStringExtra("Genus_id"));
    }

    @Test
    public void aNameFoundNowhereIsOfferedAsTypedText() throws Exception {
        IdentifyActivity activity = open("离线词库");
        type(activity, "虎");
        // No species matches 虎, so the list offers the typed word itself as a row with that name.
        pick(activity, "虎");

        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(12111, shadowOf(activity).getResultCode());
        // The Latin part before "|" is empty because the name came from typing, not from the word
        // list.
        assertEquals("|虎", data.getStringExtra("identText"));
        assertEquals(-1, data.getIntExtra("identLevel", 0));
    }

    @Test
    public void cloudWithoutMatchShowsTheRetryView() throws Exception {
        IdentifyActivity activity = open("云端词库");
        type(activity, "不存在的物种");
        View retry = activity.findViewById(R.id.noNetwork);
        // The cloud lookup answers asynchronously, so the test waits until the retry view becomes
        // visible.
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("网络异常，点击重试", ((TextView) retry).getText().toString());
        // The screen stays open so the user can tap to retry.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void directEntryRefusesEmptyTextAndPostsTheTypedWords() throws Exception {
        IdentifyActivity activity = open("离线词库");
        activity.findViewById(R.id.editButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        View ok = dialog.getActionButton(DialogAction.POSITIVE);
        // The positive button stays disabled while the input is empty and turns on once text is
        // set.
        assertFalse("empty text is refused", ok.isEnabled());

        dialog.getInputEditText().setText("某种蘑菇");
        assertTrue(ok.isEnabled());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertTrue(activity.isFinishing());
        // Direct entry finishes with no result intent and sends the words through EventBus
        // instead.
        assertNull(shadowOf(activity).getResultIntent());
        // get() throws if no identifyFragmentEditWords event was posted, failing the test.
        PostEvent words = posted.stream().filter(e -> "identifyFragmentEditWords".equals(e.getMsg())).findFirst().get();
        assertEquals("某种蘑菇", words.getValue());
    }
}
