package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.adapter.ProjectListAdapter;
import com.dranono.android.kunappcollect.entity.RecordTplSection;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.AffairListFragment;
import com.dranono.android.kunappcollect.ui.fragment.third.ShibieThirdFragment;
import com.dranono.android.kunappcollect.ui.fragment.third.child.MapFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.luck.picture.lib.PictureSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's way from the main screen to the screens the tests open: the tabs, rows and buttons, and the intents they
 * start; with the finger's taps, layout and view lookups these steps share.
 */
public final class MainScreenSteps {

    private static final List<ActivityController<MainActivity>> started = new ArrayList<>();

    private MainScreenSteps() {
    }

    /**
     * Starts the main screen as InitializeActivity does and waits until its template sync from the server has
     * passed (MainActivity posts needUpdateRecordTpl after each pass; the database outlives a test, so rows alone
     * do not tell).
     */
    public static MainActivity startMain() throws Exception {
        SyncDone done = new SyncDone();
        EventBus.getDefault().register(done);
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            started.add(controller);
            waitUntil(() -> done.passed);
            return controller.get();
        } finally {
            EventBus.getDefault().unregister(done);
        }
    }

    /**
     * Ends the main screens this test started (call it from @After): EventBus outlives a test, and their tabs would
     * still answer its events (sync, uploads) in the next one.
     */
    public static void closeMain() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    public static final class SyncDone {
        volatile boolean passed;

        @Subscribe
        public void onPostEvent(PostEvent event) {
            if ("needUpdateRecordTpl".equals(event.getMsg())) {
                passed = true;
            }
        }
    }

    /** Taps the 我的 tab and waits until MyFragment shows the row; returns that row. */
    public static View myTabRow(MainActivity main, int rowId) throws Exception {
        main.findViewById(R.id.i_my).performClick();
        waitUntil(() -> main.findViewById(rowId) != null && main.findViewById(rowId).isShown());
        return main.findViewById(rowId);
    }

    /** Taps the 发现 tab and waits until its feed (动态, the pager's first page) shows; returns that AffairListFragment. */
    public static AffairListFragment openFeed(MainActivity main) throws Exception {
        ((BottomNavigationViewEx) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_record);
        return shownFragment(main, AffairListFragment.class);
    }

    /** Waits until the screen holds a fragment of that type (searched as fragments does) with a view; the first such. */
    public static <T extends Fragment> T shownFragment(FragmentActivity screen, Class<T> type) throws Exception {
        List<T> shown = new ArrayList<>();
        waitUntil(() -> {
            for (T f : fragments(screen, type)) {
                if (f.getView() != null) shown.add(f);
            }
            return !shown.isEmpty();
        });
        return shown.get(0);
    }

    /** The fragments of that type the screen holds: its own, and those of its added fragments' child managers, depth first. */
    public static <T extends Fragment> List<T> fragments(FragmentActivity screen, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(screen.getSupportFragmentManager(), type, found);
        return found;
    }

    private static <T extends Fragment> void collect(FragmentManager manager, Class<T> type, List<T> found) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) found.add(type.cast(f));
            if (f.isAdded()) collect(f.getChildFragmentManager(), type, found);
        }
    }

    /** Taps the 地图 tab and waits until ShibieThirdFragment holds the map; returns that MapFragment. */
    public static MapFragment openMapTab(MainActivity main) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_map);
        waitUntil(() -> main.findFragment(ShibieThirdFragment.class) != null
                && main.findFragment(ShibieThirdFragment.class).getChildFragmentManager().getFragments().size() > 0);
        return (MapFragment) main.findFragment(ShibieThirdFragment.class).getChildFragmentManager().getFragments().get(0);
    }

    /** Taps view and returns the intent the tap started from activity (startActivity or startActivityForResult). */
    public static Intent tap(Activity activity, View view) {
        view.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull("the tap started no screen", started);
        return started;
    }

    /** Builds the screen the intent names, as the system would, after checking it names that screen. */
    public static <T extends Activity> T open(Class<T> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Main screen → 我的 → the row: the intent for the screen, checked to name it. */
    public static Intent fromMyTab(Class<? extends Activity> screen, int rowId) throws Exception {
        MainActivity main = startMain();
        Intent started = tap(main, myTabRow(main, rowId));
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    /** Main screen → 我的 → the row: the screen it starts. */
    public static <T extends Activity> T openFromMyTab(Class<T> screen, int rowId) throws Exception {
        return open(screen, fromMyTab(screen, rowId));
    }

    /**
     * Main screen → records tab [新建] → ChooseRecordTplActivity → its first template → ProjectCreatectivity, as a user
     * goes; needs a real-name authenticated user.
     */
    public static ProjectCreatectivity openProjectCreate() throws Exception {
        MainActivity main = startMain();
        ChooseRecordTplActivity choose = open(ChooseRecordTplActivity.class, tap(main, main.findViewById(R.id.btn_create)));
        RecyclerView list = choose.findViewById(R.id.recy);
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // row 0 is the first category's head, row 1 its first template
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        return open(ProjectCreatectivity.class, shadowOf(choose).getNextStartedActivity());
    }

    /** Waits until the start-up sync has put templates into the local table, as the records tab's [新建] needs. */
    public static void waitForTemplates(Context context) throws Exception {
        ProjectTplDbAdapter templates = new ProjectTplDbAdapter(context);
        waitUntil(() -> {
            templates.open();
            try {
                return templates.getCount() > 0;
            } finally {
                templates.close();
            }
        });
    }

    /** The name of the local template tplId. */
    public static String templateName(Context context, int tplId) {
        ProjectTplDbAdapter templates = new ProjectTplDbAdapter(context);
        templates.open();
        try {
            return templates.queryRecordById(tplId).getName();
        } finally {
            templates.close();
        }
    }

    /**
     * Project creation's steps on this main screen's records tab: [新建] → the template tplId (0: the first one) → the title and a
     * cover picture → saved; returns, when the form has closed, the new project's local row. Needs a real-name
     * authenticated user.
     */
    public static ProjectRecord createProject(MainActivity main, int tplId, String title) throws Exception {
        saveWithCover(openProjectForm(main, tplId, title));
        ProjectDbAdapter projects = new ProjectDbAdapter(main);
        projects.open();
        try {
            return projects.queryRecordByCondition("id desc", (String) null).get(0);
        } finally {
            projects.close();
        }
    }

    /** The first part of creating a project: [新建] → the template tplId (0: the first one) → ProjectCreatectivity with this title typed. */
    public static ProjectCreatectivity openProjectForm(MainActivity main, int tplId, String title) throws Exception {
        waitForTemplates(main);
        ChooseRecordTplActivity choose = open(ChooseRecordTplActivity.class, tap(main, main.findViewById(R.id.btn_create)));
        RecyclerView list = choose.findViewById(R.id.recy);
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<?> rows = ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        int row = 1; // row 0 is the first category's head, row 1 its first template
        while (tplId != 0 && (((RecordTplSection) rows.get(row)).isHeader || ((RecordTplSection) rows.get(row)).t.getId() != tplId)) {
            row++;
        }
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        ProjectCreatectivity create = open(ProjectCreatectivity.class, shadowOf(choose).getNextStartedActivity());
        ((EditText) create.findViewById(R.id.Name)).setText(title);
        return create;
    }

    /** The rest of creating a project: a cover picture through the picker, then saved; returns when the form has closed. */
    public static void saveWithCover(ProjectCreatectivity create) throws Exception {
        picture("cover.jpg", 0);
        create.findViewById(R.id.changeCover).performClick();
        answerPicker(create);
        create.findViewById(R.id.btn_right1).performClick();
        waitUntil(create::isFinishing);
    }

    /** The picture picker this screen has just started for a result: built, and its answer handed back; the request. */
    public static ShadowActivity.IntentForResult answerPicker(Activity screen) {
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return pick;
    }

    /** The records tab's project list (MyProjectsFragment): the row of this project, once the list shows it, laid out. */
    public static View projectRow(MainActivity main, ProjectRecord project) throws Exception {
        RecyclerView list = views(main.getWindow().getDecorView(), RecyclerView.class).stream()
                .filter(v -> v.getAdapter() instanceof ProjectListAdapter).findFirst().get();
        waitUntil(() -> ((ProjectListAdapter) list.getAdapter()).getData().stream().anyMatch(r -> r.get("id").equals(project.getId())));
        List<Map<String, Object>> rows = ((ProjectListAdapter) list.getAdapter()).getData();
        int position = 0;
        while (!rows.get(position).get("id").equals(project.getId())) {
            position++;
        }
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Records tab → the project's add button → the record form (RecordAddAndShowActivity), once it is built. */
    public static RecordAddAndShowActivity openRecordForm(MainActivity main, ProjectRecord project) throws Exception {
        RecordAddAndShowActivity form = open(RecordAddAndShowActivity.class, tap(main, projectRow(main, project).findViewById(R.id.addBtn)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the form is built 220 ms after start
        return form;
    }

    /** The record form's input of this template field (the field row is tagged with the field's name). */
    public static EditText input(RecordAddAndShowActivity form, String field) {
        return ((View) form.findViewById(R.id.viewBaseRoot).findViewWithTag(field)).findViewById(R.id.inputArea);
    }

    /**
     * The IdentifyActivity that screen started for a result (cloud names): keyword typed into its search, the species
     * row nameZh tapped, its result handed back to screen.
     */
    public static void identifyAs(Activity screen, String keyword, String nameZh) throws Exception {
        ShadowActivity.IntentForResult ident = shadowOf(screen).getNextStartedActivityForResult();
        IdentifyActivity identify = Robolectric.buildActivity(IdentifyActivity.class, ident.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((EditText) identify.findViewById(R.id.search_et_input)).setText(keyword);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ListView tips = identify.findViewById(R.id.search_lv_tips);
        int tip = 0;
        while (!nameZh.equals(((SpeciesListArticle) tips.getAdapter().getItem(tip)).getSpecies_name_zh())) {
            tip++;
        }
        tips.performItemClick(tips.getAdapter().getView(tip, null, tips), tip, tip);
        shadowOf(screen).receiveResult(ident.intent, shadowOf(identify).getResultCode(), shadowOf(identify).getResultIntent());
    }

    /** Measures and lays the view out at the size of a 1080 × 1920 screen (the tests' screens are not drawn). */
    public static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * A finger's tap (down, up 50 ms later) on the middle of where v is drawn, handed to receiver (a list, or the
     * screen's decor view), which passes it on as a device does: to the view on top there, or a list's touch listener.
     */
    public static void touch(View receiver, View v) {
        int[] from = new int[2], at = new int[2];
        receiver.getLocationInWindow(from);
        v.getLocationInWindow(at);
        float x = at[0] - from[0] + v.getWidth() / 2f, y = at[1] - from[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        receiver.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        receiver.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle(); // a view posts its click
    }

    /** A finger's tap on the screen's view of this id, where the screen draws it. */
    public static void touch(Activity screen, int id) {
        shadowOf(Looper.getMainLooper()).idle(); // the screen's pending layout
        touch(screen.getWindow().getDecorView(), screen.findViewById(id));
    }

    /** Lays the list out as a screen (layout) and touches its row at this adapter position. */
    public static void touchRow(RecyclerView list, int position) {
        layout(list);
        touch(list, list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Opens the screen's ⋮ menu (btn_right2) and taps the entry with this text. */
    public static void menu(Activity screen, String entry) {
        screen.findViewById(R.id.btn_right2).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.popList);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (entry.equals(items.getAdapter().getItem(i))) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** The texts of the TextViews under v, each followed by "|", depth first; "" for no view. */
    public static String texts(View v) {
        if (v == null) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The first view of that type in the tree under view (depth first), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first TextView in the tree under view (depth first) that shows exactly this text, or null. */
    public static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The views of that type in the tree under view, depth first. */
    public static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** A picture as the camera leaves it: the newest file in the app's Pictures folder, dated minutesAhead from now. */
    public static File picture(String name, int minutesAhead) throws Exception {
        return picture(name, minutesAhead, 0);
    }

    /** The same, all of one colour (RGB). */
    public static File picture(String name, int minutesAhead, int rgb) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 40; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "jpg", file);
        file.setLastModified(System.currentTimeMillis() + minutesAhead * 60_000L);
        return file;
    }

    /** Pictures of these names written into the app's Pictures folder, as the ImageItems the app's pickers hand on. */
    public static ArrayList<ImageItem> photos(String... names) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        ArrayList<ImageItem> items = new ArrayList<>();
        for (String name : names) {
            File f = new File(dir, name);
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
            ImageItem item = new ImageItem();
            item.path = f.getPath();
            items.add(item);
        }
        return items;
    }

    /** A QR code of this text as the gallery's picture DCIM/qr.png, where the records tab's [扫一扫] looks for it. */
    public static void qrCodePicture(String text) throws Exception {
        File dcim = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400, hints);
        BufferedImage img = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
        ImageIO.write(img, "png", new File(dcim, "qr.png"));
    }

    /** The project's sync as its detail screen starts it: upToCloud → CreateUploadPopup → start. */
    public static void startSync(ProjectDetailNewActivity detail) {
        detail.findViewById(R.id.upToCloud).performClick();
        shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.stratSyncBtn).performClick();
    }

    /** Main screen → the centre [+] → 快速记录: the quick record form (RecordAddAndShowActivity); needs a login. */
    public static RecordAddAndShowActivity openQuickRecord() throws Exception {
        MainActivity main = startMain();
        touch(main, R.id.moreBtn);
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.recordnav).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the menu opens the form 150 ms later
        return open(RecordAddAndShowActivity.class, shadowOf(main).getNextStartedActivity());
    }
}
