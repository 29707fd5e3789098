/*
 * Drives the album screen end to end against CollectServer. Each test saves media into the app's
 * local tables and backs them up through SyncUtil. It may then delete a phone row so that item
 * exists only on the server, opens MyMediaActivity from the main screen and works on one
 * MyMediaFragmentCloud tab. The helpers run in a fixed order: save writes files and rows, backUp
 * waits until the server holds exactly n media and every row is synced, openAlbum waits until the
 * chosen tab lists n sections, and position, select and tap find and act on items by path text.
 * Assertions then compare each section's local or cloud type, the server's stored media and the
 * local rows and files.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.AudioPlayerPage;
import com.dranono.android.kunappcollect.BrowserActivity;
import com.dranono.android.kunappcollect.IdentifyActivity;
import com.dranono.android.kunappcollect.VideoPrevViewActivity;
import com.dranono.android.kunappcollect.config.Constant;
import com.dueeeke.videoplayer.player.VideoView;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.MyMediaActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.RecordSection;
import com.dranono.android.kunappcollect.entity.SpeciesListArticle;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.amap.api.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import collectserver.CollectServer;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.MainScreenSteps.findText;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My album (MyMediaActivity, opened from MyFragment's album row) with its three MyMediaFragmentCloud tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyMediaFragmentCloudTest {
    /**
     * Built fresh in setUp for each test. Its context backs every CommonDbAdapter and SyncUtil
     * call here, and clicking its album row starts the album activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The server reset and the login come before MainActivity is built, so the screen starts
        // with a logged-in user and no stored media.
        freshServer();
        registerAndLogIn("13900000081", "secret1");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the app's database helper outlives one test's application
        for (String table : new String[]{"normalpic", "resourceVideo", "resourceAudio"}) new CommonDbAdapter(main, table).deleteAll();
    }

    /** Pictures saved as MapFragment saves the ones taken on the map, audio as saveProjectMedias saves a clip; their paths. */
    private List<String> save(String... names) throws Exception {
        // Pictures, audio and video all go into the external pictures directory. mkdirs makes sure
        // it exists before ImageIO or Files.write creates a file in it.
        File dir = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            File f = new File(dir, name);
            // One timestamp per file, passed as its row's save time.
            long now = DateUtil.getUnixCurrentTimeMillis();
            // The extension picks the table: .jpg goes to normalpic through saveNormalPic, .mp4
            // goes to resourceVideo, and any other name goes to resourceAudio through
            // saveResourceFree.
            if (name.endsWith(".jpg")) {
                // A real 40×30 RGB JPEG, left all black, so the file can be decoded as an image.
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
                // Every picture gets the same coordinates and the same extra fields; only the path
                // and the time differ between saved rows.
                SyncUtil.getInstance(main).saveNormalPic(main, f.getPath(), now, "", new LatLng(25.1, 98.6), 0, 1, 0, "", 1, 0, "", "", "", "", "", "");
            } else {
                // Six bytes are written, so f.length() below is 6 and the row's size column is
                // nonzero. Video rows get the same bytes.
                Files.write(f.toPath(), new byte[]{'I', 'D', '3', 4, 0, 0});
                ContentValues values = new ContentValues();
                values.put("filePath", f.getPath());
                values.put("duration", 7);
                values.put("size", f.length());
                // Each clip is saved unsynced (isSync 0), public (isPublic 1) and tied to no
                // project or record, which is what backUp's empty projectSyncId selects.
                values.put("isSync", 0);
                values.put("isPublic", 1);
                values.put("rel_project_sync_ids", "");
                values.put("rel_record_sync_ids", "");
                // Only video rows carry a cover column, left empty.
                if (name.endsWith(".mp4")) values.put("cover", "");
                // The last argument names the table, picked by the same extension test as above.
                SyncUtil.getInstance(main).saveResourceFree(main, values, now, name.endsWith(".mp4") ? "resourceVideo" : "resourceAudio");
            }
            paths.add(f.getPath());
        }
        return paths;
    }

    /** Backs up every unsynced medium outside projects through SyncUtil, as a project's sync does; waits for n stored. */
    private void backUp(int n) throws Exception {
        // The call names normalpic, yet the wait below also needs every audio and video row
        // synced, and the audio and video tests rely on that.
        Map<String, Object> params = new HashMap<>();
        params.put("projectSyncId", "");
        SyncUtil.getInstance(main).updateMediaFile("normalpic", params);
        // Polls until the server holds exactly n media and every row of all three tables reports
        // isSync 1. String.valueOf lets the check accept the column as a number or as text. If n
        // differs from the number of media saved so far, the condition never holds.
        waitUntil(() -> CollectServer.stored("media").size() == n && rows("normalpic").stream().allMatch(r -> "1".equals(String.valueOf(r.get("isSync"))))
                && rows("resourceAudio").stream().allMatch(r -> "1".equals(String.valueOf(r.get("isSync"))))
                && rows("resourceVideo").stream().allMatch(r -> "1".equals(String.valueOf(r.get("isSync")))));
    }

    /**
     * Every row of the table, with no selection, order or limit.
     */
    private List<Map<String, Object>> rows(String table) {
        return new CommonDbAdapter(main, table).queryRecordByCondition(null, null, null, null);
    }

    /**
     * The server medium whose uf_src equals the given source, or null once the server has deleted
     * it. Tests pass a synced row's filePath for photos and its fileName for audio.
     */
    private static Map<String, Object> server(String src) {
        return CollectServer.stored("media").stream().filter(m -> src.equals(m.get("uf_src"))).findFirst().orElse(null);
    }

    /** Opens the album from the 我的 tab's album row and returns the tab fragment of this index once it shows n items. */
    private MyMediaFragmentCloud openAlbum(MyMediaActivity[] album, int tab, int n) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_my);
        // Idling the main looper lets the tab switch land, so the 我的 screen's album row exists
        // before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.AlbumBtn).performClick();
        // album[0] works as an out parameter, so the caller can read the activities the album
        // starts and receive their results. The activity is built from the intent that the click
        // started.
        album[0] = Robolectric.buildActivity(MyMediaActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        android.support.v4.view.ViewPager pager = album[0].findViewById(R.id.pager22);
        // The tests use index 0 for photos, 1 for video and 2 for audio. The loop below keeps only
        // the fragment whose getMediasType argument equals this index.
        pager.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        MyMediaFragmentCloud[] found = new MyMediaFragmentCloud[1];
        // Fragments load asynchronously, so this polls. Each round rescans all fragments, keeps
        // the one whose argument matches, and stops once its RecyclerView has an adapter holding
        // exactly n sections.
        waitUntil(() -> {
            for (Fragment f : album[0].getSupportFragmentManager().getFragments()) {
                if (f instanceof MyMediaFragmentCloud && f.getArguments().getInt("getMediasType") == tab) found[0] = (MyMediaFragmentCloud) f;
            }
            return found[0] != null && list(found[0]).getAdapter() != null && data(found[0]).size() == n;
        });
        return found[0];
    }

    private static RecyclerView list(MyMediaFragmentCloud f) {
        return f.getView().findViewById(R.id.recyclerView);
    }

    /**
     * The adapter is cast to MediasListAdapter; getData gives the sections the list shows, in
     * display order.
     */
    private static List<RecordSection> data(MyMediaFragmentCloud f) {
        return ((com.dranono.android.kunappcollect.adapter.MediasListAdapter) list(f).getAdapter()).getData();
    }

    /** The shown item whose file path (local) or URL (cloud) contains this text. */
    private static int position(MyMediaFragmentCloud f, String part) {
        // Checks picpath for photos and filePath for audio and video. The first match wins, so
        // part must be unique among the shown items, and a miss throws instead of returning -1.
        List<RecordSection> d = data(f);
        for (int i = 0; i < d.size(); i++) {
            Map<String, Object> item = (Map<String, Object>) d.get(i).t.get("data");
            if (String.valueOf(item.get("picpath")).contains(part) || String.valueOf(item.get("filePath")).contains(part)) return i;
        }
        throw new AssertionError("no item " + part);
    }

    /** Long-presses an item, as a user selects it. */
    private static void select(MyMediaFragmentCloud f, int position) {
        // Measuring and laying out at 1080×1920 creates view holders. Without a layout pass,
        // findViewHolderForAdapterPosition returns null.
        RecyclerView list = list(f);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The tests call this once per item to build a selection of several items.
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
    }

    /** Taps an item, as the list's touch listener sees a finger. */
    private static void tap(MyMediaFragmentCloud f, int position) {
        // Same layout pass as select, so a view holder exists for the position.
        RecyclerView list = list(f);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        touch(list, list.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Each section's t map holds a type, local or cloud, next to its data map.
     */
    private static String type(Map<String, Object> section) {
        return (String) section.get("type");
    }

    /**
     * Three photos: kept is backed up and still on the phone, elsewhere is backed up and then
     * dropped from the phone, and fresh is only on the phone. The album must show each photo once,
     * identify kept, and delete elsewhere from the server and fresh together with its file.
     */
    @Test
    public void albumShowsLocalAndCloudPhotosOnceDeletesAndIdentifiesTheSelection() throws Exception {
        List<String> backedUp = save("kept.jpg", "elsewhere.jpg");
        backUp(2);
        // the second photo stays only in the cloud (its phone row is gone), a third is taken and not backed up yet
        Map<String, Object> elsewhere = rows("normalpic").stream().filter(r -> backedUp.get(1).equals(r.get("picpath"))).findFirst().get();
        // Deletes only the row. The file stays, so this photo can show only through its server
        // copy.
        new CommonDbAdapter(main, "normalpic").delete((int) elsewhere.get("id"));
        List<String> fresh = save("fresh.jpg");
        // A synced row's filePath holds the source that the server stores as uf_src, while picpath
        // keeps the local file path.
        String keptSrc = (String) rows("normalpic").stream().filter(r -> backedUp.get(0).equals(r.get("picpath"))).findFirst().get().get("filePath");
        String elsewhereSrc = (String) elsewhere.get("filePath");

        MyMediaActivity[] album = new MyMediaActivity[1];
        // Three items: two phone rows plus the cloud-only photo. kept is both on the phone and on
        // the server, yet it appears once.
        MyMediaFragmentCloud photos = openAlbum(album, 0, 3);
        assertEquals("local", type(data(photos).get(position(photos, "kept.jpg")).t));
        assertEquals("cloud", type(data(photos).get(position(photos, elsewhereSrc)).t));
        assertEquals("local", type(data(photos).get(position(photos, "fresh.jpg")).t));
        // totalPic counts the two phone rows (kept, fresh) and totalPicCloud counts the two server
        // media (kept, elsewhere).
        assertEquals("2", ((TextView) photos.getView().findViewById(R.id.totalPic)).getText().toString());
        assertEquals("2", ((TextView) photos.getView().findViewById(R.id.totalPicCloud)).getText().toString());

        // identify the backed-up photo as 松茸 through IdentifyActivity's cloud lookup
        select(photos, position(photos, "kept.jpg"));
        // The fragment starts IdentifyActivity for a result. The test builds that activity from
        // the intent and later feeds its result back by hand.
        photos.getView().findViewById(R.id.Identify).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(album[0]).getNextStartedActivityForResult();
        IdentifyActivity identify = Robolectric.buildActivity(IdentifyActivity.class, asked.intent).setup().get();
        // Timed idles let delayed work on the main looper run, first after startup and then after
        // the text change, so the tip list can fill from the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ((EditText) identify.findViewById(R.id.search_et_input)).setText("松茸");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        ListView tips = identify.findViewById(R.id.search_lv_tips);
        // Exactly one tip is expected for this search term.
        waitUntil(() -> tips.getAdapter() != null && tips.getAdapter().getCount() == 1);
        ListAdapter adapter = tips.getAdapter();
        assertEquals("松茸", ((SpeciesListArticle) adapter.getItem(0)).getSpecies_name_zh());
        // Clicking the tip opens a rank dialog; the click then goes to the parent view of the 鉴定到种
        // text.
        tips.performItemClick(adapter.getView(0, null, tips), 0, adapter.getItemId(0));
        Dialog rank = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((View) findText(rank.getWindow().getDecorView(), "鉴定到种").getParent()).performClick();
        // receiveResult hands the result code and intent of the identify screen to the album
        // activity's result handling.
        shadowOf(album[0]).receiveResult(asked.intent, shadowOf(identify).getResultCode(), shadowOf(identify).getResultIntent());
        // The server stores the identification in the medium's ident field, with the scientific
        // and Chinese names joined by a bar.
        waitUntil(() -> String.valueOf(server(keptSrc).get("ident")).contains("Tricholoma matsutake|松茸"));

        // the answer clears the selection; then select the cloud-only and the fresh photo, delete them
        waitUntil(() -> "鉴定成功".equals(ShadowToast.getTextOfLatestToast()));
        // Both selects come after the toast wait, so kept is no longer selected and survives the
        // delete.
        select(photos, position(photos, elsewhereSrc));
        select(photos, position(photos, "fresh.jpg"));
        // The delete asks for confirmation, and the dialog's positive button starts it.
        photos.getView().findViewById(R.id.bottomDel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Done once the cloud-only medium is gone from the server and the list holds only kept.
        waitUntil(() -> server(elsewhereSrc) == null && data(photos).size() == 1);
        assertFalse("the fresh photo's file goes with its row", new File(fresh.get(0)).exists());
        // One phone row and one server medium remain, and both belong to kept.
        assertEquals(1, rows("normalpic").size());
        assertEquals(1, CollectServer.stored("media").size());
        assertTrue(position(photos, "kept.jpg") == 0);
    }

    /**
     * isClosed and isPublic act on a mixed selection. The server's uf_show goes to 0 or 1 for each
     * selected medium, and the phone row's isPublic follows for the one item that still has a row.
     */
    @Test
    public void closedAndPublicGoToTheServerForBackedUpAndCloudPhotosAndToTheLocalRow() throws Exception {
        List<String> paths = save("mine.jpg", "cloudonly.jpg");
        backUp(2);
        Map<String, Object> gone = rows("normalpic").stream().filter(r -> paths.get(1).equals(r.get("picpath"))).findFirst().get();
        new CommonDbAdapter(main, "normalpic").delete((int) gone.get("id"));
        // get(0) is the only row left, mine, because cloudonly's row was deleted.
        String mineSrc = (String) rows("normalpic").get(0).get("filePath"), cloudSrc = (String) gone.get("filePath");

        MyMediaActivity[] album = new MyMediaActivity[1];
        MyMediaFragmentCloud photos = openAlbum(album, 0, 2);
        select(photos, position(photos, mineSrc));
        select(photos, position(photos, cloudSrc));
        photos.getView().findViewById(R.id.isClosed).performClick();
        // uf_show 0 on the server marks both selected media as closed.
        waitUntil(() -> "0".equals(String.valueOf(server(mineSrc).get("uf_show"))) && "0".equals(String.valueOf(server(cloudSrc).get("uf_show"))));
        assertEquals(0, rows("normalpic").get(0).get("isPublic"));
        // The bottom toolbar is hidden after the action, so the selection has ended.
        assertEquals(View.GONE, photos.getView().findViewById(R.id.bottomToolBar).getVisibility());

        // Waits for the list to reload with both items before selecting again, so the positions
        // refer to current view holders.
        waitUntil(() -> data(photos).size() == 2);
        select(photos, position(photos, mineSrc));
        photos.getView().findViewById(R.id.isPublic).performClick();
        waitUntil(() -> "1".equals(String.valueOf(server(mineSrc).get("uf_show"))));
        // Only mine was selected this time, so cloudonly stays closed.
        assertEquals("0", String.valueOf(server(cloudSrc).get("uf_show")));
        assertEquals(1, rows("normalpic").get(0).get("isPublic"));
    }

    /**
     * Audio tab: song keeps its phone row, while call exists only on the server. Deleting song
     * removes its server medium, its row and its file, which leaves one cloud item.
     */
    @Test
    public void deletingABackedUpAudioRemovesItOnTheServerAndOnThePhone() throws Exception {
        List<String> paths = save("song.mp3", "call.mp3");
        backUp(2);
        Map<String, Object> gone = rows("resourceAudio").stream().filter(r -> paths.get(1).equals(r.get("filePath"))).findFirst().get();
        new CommonDbAdapter(main, "resourceAudio").delete((int) gone.get("id"));
        // For audio rows, fileName is the value that matches the server's uf_src, not filePath.
        String songSrc = (String) rows("resourceAudio").get(0).get("fileName");

        MyMediaActivity[] album = new MyMediaActivity[1];
        MyMediaFragmentCloud audio = openAlbum(album, 2, 2);
        // The cloud-only item is found by its server source, which is the deleted row's fileName.
        assertEquals("cloud", type(data(audio).get(position(audio, (String) gone.get("fileName"))).t));
        select(audio, position(audio, "song.mp3"));
        audio.getView().findViewById(R.id.bottomDel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The phone side is checked before the list. The list reaches one item only in the wait
        // further down.
        waitUntil(() -> server(songSrc) == null && rows("resourceAudio").isEmpty());
        assertFalse(new File(paths.get(0)).exists());
        waitUntil(() -> data(audio).size() == 1);
        assertEquals(1, CollectServer.stored("media").size());
    }

    /**
     * Single-item case: after the delete, the server and the table are empty, and the list must
     * end empty too.
     */
    @Test
    public void deletingTheOnlyBackedUpPhotoEmptiesTheAlbum() throws Exception {
        save("only.jpg");
        backUp(1);
        String src = (String) rows("normalpic").get(0).get("filePath");
        MyMediaActivity[] album = new MyMediaActivity[1];
        MyMediaFragmentCloud photos = openAlbum(album, 0, 1);
        select(photos, 0);
        photos.getView().findViewById(R.id.bottomDel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitUntil(() -> server(src) == null && rows("normalpic").isEmpty());
        // the empty first page of the reload leaves no stale cloud row behind
        waitUntil(() -> data(photos).isEmpty());
    }

    /**
     * While the file exists, a tap opens AudioPlayerPage on the local path. After the file is
     * deleted, the same tap opens BrowserActivity on the medium's cloud page.
     */
    @Test
    public void aBackedUpAudioPlaysFromItsFileAndOpensItsCloudPageOnceTheFileIsGone() throws Exception {
        List<String> paths = save("song.mp3");
        backUp(1);
        // The backup sets cloudId on the row, and it becomes the last segment of the page URL.
        String cloudId = (String) rows("resourceAudio").get(0).get("cloudId");
        MyMediaActivity[] album = new MyMediaActivity[1];
        MyMediaFragmentCloud audio = openAlbum(album, 2, 1);
        tap(audio, 0);
        Intent play = shadowOf(album[0]).getNextStartedActivity();
        // Registers the file with ShadowMediaPlayer as 7000 ms long before the player is built, so
        // preparing it succeeds and the total time reads 00:07.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(paths.get(0)), new ShadowMediaPlayer.MediaInfo(7000, 0));
        AudioPlayerPage player = Robolectric.buildActivity(AudioPlayerPage.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("song.mp3", ((TextView) player.findViewById(R.id.audio_file_name)).getText().toString());
        assertEquals("00:07", ((TextView) player.findViewById(R.id.audio_total_time)).getText().toString());
        ImageView button = player.findViewById(R.id.audio_btn_play);
        // The button shows the pause icon while playing, so this checks that playback started
        // without a click.
        assertEquals("playing", R.drawable.audio_player_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals("paused", R.drawable.audio_player_play, shadowOf(button.getDrawable()).getCreatedFromResId());

        // Removing the file, not the row, is what switches the tap to the cloud page.
        new File(paths.get(0)).delete();
        // the main screen's own prompts (real-name authentication) may have been started meanwhile
        while (shadowOf(album[0]).getNextStartedActivity() != null) ;
        // A second of idling lets pending work finish, so the next started activity comes from
        // this tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(audio, 0);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(album[0]).getNextStartedActivity()).setup().get();
        // The WebView is the first child of the web_view container, not the container itself.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) browser.findViewById(R.id.web_view)).getChildAt(0);
        // The URL is HOST1, then album/photo/mobile/3/id/, then the cloudId.
        assertEquals(Constant.HOST1 + "album/photo/mobile/3/id/" + cloudId, shadowOf(web).getLastLoadedUrl());
        // Opens the URL for real and checks that the page embeds an audio element whose src is the
        // row's fileName.
        try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<audio controls src=\"" + rows("resourceAudio").get(0).get("fileName") + "\""));
        }
    }

    /**
     * Video tab: tapping the backed-up video opens VideoPrevViewActivity. Its player is found by
     * type and must hold the local path and be playing.
     */
    @Test
    public void aBackedUpVideoPlaysInThePager() throws Exception {
        List<String> paths = save("stream.mp4");
        backUp(1);
        MyMediaActivity[] album = new MyMediaActivity[1];
        MyMediaFragmentCloud video = openAlbum(album, 1, 1);
        tap(video, 0);
        VideoPrevViewActivity pager = Robolectric.buildActivity(VideoPrevViewActivity.class, shadowOf(album[0]).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        VideoView<?> player = (VideoView<?>) findType(pager.getWindow().getDecorView(), VideoView.class);
        assertEquals(paths.get(0), player.getUrl());
        assertTrue(player.isPlaying());
    }

    /**
     * Depth-first search of the view tree. It returns the first view that is an instance of type,
     * or null if there is none.
     */
    private static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findType(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
