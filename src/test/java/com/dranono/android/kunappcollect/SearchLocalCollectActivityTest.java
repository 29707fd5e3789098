/*
 * Checks the records tab's local search against the collect table. setUp empties that table and
 * inserts three rows: two share a district, and one has surroundings that hold the second keyword.
 * The test opens the search screen from the main screen's search field, types keywords and reads
 * the result fragment's list and total. type() sets the text and then advances the main looper
 * past the search delay, so every assertion sees the finished search. tearDown closes the main
 * screen.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.ui.fragment.SearchLocalCollectPagerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.dranono.android.kunappcollect.MainScreenSteps.open;
import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.MainScreenSteps.tap;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search the local collection records (the `collect` table the upgrade script makes) from the records tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocalCollectActivityTest {

    @Before
    public void setUp() {
        freshServer();
        // The app's own database helper is opened directly, and collect is emptied so the counts
        // rest only on the three rows below.
        SQLiteDatabase db = new BiotracksCommonDbInit.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.delete("collect", null, null);
        insert(db, "松茸", "香格里拉", "松林下");
        insert(db, "鸡枞", "楚雄", "白蚁巢上");
        insert(db, "牛肝菌", "香格里拉", "栎林");
    }

    @After
    public void tearDown() {
        MainScreenSteps.closeMain();
    }

    @Test
    public void aKeywordFindsTheLocalRecordsThatHoldIt() throws Exception {
        MainActivity main = startMain();
        // Tapping the main screen's search field starts SearchLocalCollectActivity, which open
        // builds for the test.
        SearchLocalCollectActivity search = open(SearchLocalCollectActivity.class, tap(main, main.findViewById(R.id.search_index_input)));
        EditText input = search.findViewById(R.id.search_et_input);

        type(input, "香格里拉");
        // The result page is a fragment found by type, since its view holds the list and the
        // total.
        SearchLocalCollectPagerFragment results = results(search);
        RecyclerView list = results.getView().findViewById(R.id.recy);
        // The district value appears in two of the three rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("本次搜索共为您找到 2 条结果", ((TextView) results.getView().findViewById(R.id.totalRecord)).getText().toString());

        type(input, "白蚁");
        // This word is only in the second row's surroundings, so the search also covers that
        // column; the list object is reused across searches.
        assertEquals(1, list.getAdapter().getItemCount());

        type(input, "竹荪");
        // With no match the list empties and the noNetwork view is shown as the empty state.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, results.getView().findViewById(R.id.noNetwork).getVisibility());
    }

    /** Typing: the search runs 100 ms after the last change. */
    private static void type(EditText input, String text) {
        input.setText(text);
        // 200 ms is twice the 100 ms delay, so the pending search has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static void insert(SQLiteDatabase db, String name, String district, String surroundings) {
        ContentValues row = new ContentValues();
        row.put("addtime", System.currentTimeMillis());
        row.put("collectLocalName", name);
        row.put("collectDistrict", district);
        row.put("collectSurroundings", surroundings);
        row.put("collectTime", "2024-08-01");
        row.put("collectPersonnel", "1|林间");
        // These text columns get empty strings, not nulls.
        for (String empty : new String[]{"collectArticleID", "collectTowns", "collectPlace", "collectFieldIdent", "collectPicpath"}) {
            row.put(empty, "");
        }
        row.put("collectHeight", 3100f);
        db.insert("collect", null, row);
    }

    private static SearchLocalCollectPagerFragment results(SearchLocalCollectActivity search) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchLocalCollectPagerFragment) return (SearchLocalCollectPagerFragment) f;
        }
        // Fails the test when no result fragment has been added.
        throw new AssertionError("no result page");
    }
}
