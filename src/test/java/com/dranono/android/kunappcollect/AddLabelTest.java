/*
 * Covers AddLabel as the project form's founder button opens it. Each test reaches the screen
 * through open(), which clicks chooseFounder on a fresh ProjectCreatectivity and builds AddLabel
 * from the intent started for request code 102. Tests then drive the search box with type(), or
 * tap a recent person. result() checks that the screen finished with code 102. It then reads the
 * single picked PersonnelType back out of a parcelled copy of the result intent. setUp signs a new
 * account in before each test, and closeMainScreen shuts the main screen afterwards.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.config.ListDataSave;
import com.dranono.android.kunappcollect.model.PersonnelType;
import com.dranono.android.kunappcollect.model.Personnelbean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.MainScreenSteps.openProjectCreate;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job: pick a person (server user/ufilter) or type a name in AddLabel, opened from the project form's founder button
 * (main screen → [新建] → template → ProjectCreatectivity [chooseFounder]), for result 102.
 */
@RunWith(RobolectricTestRunner.class)
public class AddLabelTest {

    @Before
    public void setUp() throws Exception {
        // Resets the server first, so the registration that follows always starts from an empty
        // account store.
        freshServer();
        registerValidatedAndLogIn("13900000041", "secret41");
    }

    /**
     * Asserts request code 102 here, so a change to the form's request code fails at the click
     * rather than later inside result().
     */
    private static AddLabel open() throws Exception {
        ProjectCreatectivity form = openProjectCreate();
        form.findViewById(R.id.chooseFounder).performClick();
        // Takes the intent the form last started for a result; the form's own result handling is
        // not run.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(102, started.requestCode);
        return MainScreenSteps.open(AddLabel.class, started.intent);
    }

    private static void type(AddLabel activity, String text) {
        ((EditText) activity.findViewById(R.id.search_et_input)).setText(text);
        // the search view asks for suggestions 100 ms after the last keystroke
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    /** The picked person as ProjectCreatectivity.onActivityResult reads it, after the result crossed a Parcel as it does on a device. */
    @SuppressWarnings("unchecked")
    private static PersonnelType result(AddLabel activity) {
        // finish() must already have been called; reading the result before then would see no
        // result intent.
        assertTrue(activity.isFinishing());
        // The result code is 102 too, the same number as the request code, so both are asserted.
        assertEquals(102, shadowOf(activity).getResultCode());
        Parcel parcel = Parcel.obtain();
        shadowOf(activity).getResultIntent().writeToParcel(parcel, 0);
        // After writing, the parcel's position is at its end; without rewinding to 0,
        // createFromParcel would read nothing.
        parcel.setDataPosition(0);
        Intent data = Intent.CREATOR.createFromParcel(parcel);
        // Gives the unparcelled extras a class loader that can load the app's PersonnelType;
        // getSerializableExtra needs it to deserialize the list.
        data.setExtrasClassLoader(AddLabel.class.getClassLoader());
        List<PersonnelType> list = (List<PersonnelType>) data.getSerializableExtra("Personnel_list");
        // The screen returns a list, but a single pick must put exactly one person in it.
        assertEquals(1, list.size());
        return list.get(0);
    }

    @After
    public void closeMainScreen() {
        MainScreenSteps.closeMain();
    }

    @Test
    public void aPersonFoundOnTheServerComesBackWithTheirId() throws Exception {
        AddLabel activity = open();
        View addNew = activity.findViewById(R.id.SearchNoPitchForAddTextWrap2);
        ListView list = activity.findViewById(R.id.search_lv_tips);

        type(activity, "张");
        // A one-character query only matches partly, so the test waits for at least one suggestion
        // before it looks at the add-new row.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("no exact name yet, so the typed text is offered", View.VISIBLE, addNew.getVisibility());

        type(activity, "张伟");
        // Once the typed text equals a server user's full name, the add-new row is hidden; the
        // test waits for GONE rather than asserting straight away.
        waitUntil(() -> addNew.getVisibility() == View.GONE);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        // Clicks the only suggestion the way a finger would, passing its row view, position 0 and
        // the adapter's item id.
        list.performItemClick(adapter.getView(0, null, list), 0, adapter.getItemId(0));

        PersonnelType person = result(activity);
        // A server match comes back with its server id, here 1, and with the unit and masked phone
        // the server returned.
        assertEquals(1, person.getId());
        assertEquals("张伟", person.getTruename());
        assertEquals("昆明植物研究所", person.getUnit());
        assertEquals("138*****001", person.getPhone());
    }

    @Test
    public void aNameNobodyHasShowsNoMatchAndIsAddedAsText() throws Exception {
        AddLabel activity = open();
        type(activity, "刘备");
        View noMatch = activity.findViewById(R.id.search_resuilt_nocontent);
        // With no match the no-content view appears, and the typed name is echoed into
        // SearchNoPitchForAddText.
        waitUntil(() -> noMatch.getVisibility() == View.VISIBLE);
        assertEquals("刘备", ((TextView) activity.findViewById(R.id.SearchNoPitchForAddText)).getText().toString());

        activity.findViewById(R.id.SearchNoPitchForAddTextWrap).performClick();

        PersonnelType person = result(activity);
        // A typed name has no server account, so its id is 0 and its unit is the placeholder text.
        assertEquals(0, person.getId());
        assertEquals("刘备", person.getTruename());
        assertEquals("暂无", person.getUnit());
    }

    @Test
    public void aRecentlyAddedPersonCanBePickedAgain() throws Exception {
        // RecordAddAndShowActivity keeps each picked member under "collectPersonnel"
        new ListDataSave(Myapplication.getInstance(), "collect").setDataList("collectPersonnel",
                Collections.singletonList(new Personnelbean(3, "王芳", "地衣控", "13800000003", "西南林业大学")));
        AddLabel activity = open();
        // Runs the main looper's pending work so recy2 has bound and laid out its first child
        // before getChildAt(0) is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        RecyclerView recent = activity.findViewById(R.id.recy2);
        assertEquals("王芳", ((TextView) recent.getChildAt(0).findViewById(R.id.trueName)).getText().toString());
        recent.getChildAt(0).performClick();

        PersonnelType person = result(activity);
        // A recent person keeps the id stored with them, 3 here, not 0 as a typed name would get.
        assertEquals(3, person.getId());
        assertEquals("王芳", person.getTruename());
    }
}
