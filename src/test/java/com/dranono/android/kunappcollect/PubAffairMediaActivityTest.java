/*
 * Exercises the affair publishing screen for picture and video posts under Robolectric. Each test
 * opens it through openPublish from the main screen's popup, fills text, answers the media picker
 * and may choose a place. It then checks the rows the app wrote to its local database and the
 * server's answer from its detail endpoint. The class-level Config replaces Android's Geocoder
 * with PlacesGeocoder, so place lookups resolve one named place. The daily-limit test writes
 * affair rows directly to reach the limit.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.AffairListFragment;
import com.dranono.android.kunappcollect.ui.view.imageWatcher.AffairListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.layout;
import static com.dranono.android.kunappcollect.MainScreenSteps.openFeed;
import static com.dranono.android.kunappcollect.MainScreenSteps.touch;
import static com.dranono.android.kunappcollect.TestSupport.forgetGpsManager;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.grantLocation;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publish a picture or video affair from the main screen's + on the 发现 tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PubAffairMediaActivityTest.PlacesGeocoder.class)
public class PubAffairMediaActivityTest {

    /**
     * Resets the server, the app's cached GPS manager and the location permission; unlike the
     * activity tests, no fix is fed here, and the picture test supplies its own.
     */
    @Before
    public void setUp() throws Exception {
        freshServer();
        forgetGpsManager();
        grantLocation();
    }

    @Test
    public void pictureAffairWithAPlaceIsPublished() throws Exception {
        registerAndLogIn("13900000431", "secret1");
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // A blank 64x48 JPEG in the app's external Pictures folder, so the gallery picker has a
        // picture to return.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "primula.jpg"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feed fragment is kept so its adapter can be checked after publishing.
        AffairListFragment feed = openFeed(main);

        PubAffairMediaActivity pub = openPublish(main, R.id.picnav);
        ((EditText) pub.findViewById(R.id.editTitle)).setText("山坡上的钟花报春。");
        RecyclerView photos = pub.findViewById(R.id.recyclerView);
        // A layout pass is needed before findViewHolderForAdapterPosition returns any holder.
        layout(photos);
        // the grid's only tile is the add tile: the gallery
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        answerPicker(pub);

        // the place screen searches once the device has a fix
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(27.1);
        fix.setLongitude(100.2);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix is fed before the place screen opens, so its search can begin.
        shadowOf(locations).simulateLocation(fix);
        pub.findViewById(R.id.locationAddress).performClick();
        ChooseAndSearchItemActivity place = Robolectric.buildActivity(ChooseAndSearchItemActivity.class,
                shadowOf(pub).getNextStartedActivity()).setup().get();
        ((EditText) place.findViewById(R.id.search_et_input)).setText("玉龙雪山");
        RecyclerView places = place.findViewById(R.id.rvNormalList);
        // Exactly one result, matching the single address PlacesGeocoder gives for this keyword.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) places.getAdapter()).getData().size() == 1);
        layout(places);
        // row 0 is "不选择位置"
        touch(places, places.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(place.isFinishing());
        // The address's feature name is what the publish screen shows.
        assertEquals("玉龙雪山景区", ((TextView) pub.findViewById(R.id.locationAddressText)).getText().toString());

        pub.findViewById(R.id.btn_pub).performClick();
        // Asserted without waiting: the screen saves locally and finishes at once, and uploading
        // goes on afterwards.
        assertTrue(pub.isFinishing());
        // Sorted by id descending with a limit of "1", so this is the newest affair row.
        Map<String, Object> affair = new CommonDbAdapter(main, "affair").queryRecordByCondition(null, null, "id desc", "1").get(0);
        assertEquals("山坡上的钟花报春。", affair.get("describe"));
        assertEquals("玉龙雪山景区", affair.get("location"));

        // pictures first (SyncUtil.updateMediaFile), then the text (postAffairText); the feed reloads
        AffairListAdapter list = (AffairListAdapter) ((RecyclerView) feed.getView().findViewById(R.id.v_recycler)).getAdapter();
        // The feed's top item must carry the server id the test expects and be flagged as
        // published.
        waitUntil(() -> "13".equals(String.valueOf(list.getData().get(0).get("id"))) && (Boolean) list.getData().get(0).get("isPubSuccess"));
        // Pictures link to their affair by "<id>_<addtime>"; affair 7 added at 1000 would give
        // "7_1000".
        Map<String, Object> photo = new CommonDbAdapter(main, "normalpic").queryRecordByCondition("rel_record_sync_ids = ?",
                new String[]{affair.get("id") + "_" + affair.get("addtime")}, null, null).get(0);
        // isSync 1 marks the picture as uploaded.
        assertEquals("1", String.valueOf(photo.get("isSync")));
        assertEquals(1, ((List<?>) list.getData().get(0).get("pictureOriList")).size());
        assertEquals(photo.get("filePath"), ((List<?>) list.getData().get(0).get("pictureOriList")).get(0));
        // The affair row itself is marked synced once its text is posted.
        assertEquals("1", String.valueOf(new CommonDbAdapter(main, "affair").queryRecordById(((Number) affair.get("id")).intValue()).get("isSync")));
        String info = post(Constant.URL_GETAFFAIRDETAIL, "id=13");
        // The server holds the text, the place, type 2 for a picture affair and the uploaded
        // picture's path.
        assertTrue(info, info.contains("\"content\":\"山坡上的钟花报春。\"") && info.contains("\"location\":\"玉龙雪山景区\"")
                && info.contains("\"type\":\"2\"") && info.contains((String) photo.get("filePath")));
    }

    @Test
    public void videoAffairIsPublishedWithItsCover() throws Exception {
        registerAndLogIn("13900000432", "secret1");
        File movies = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        movies.mkdirs();
        // The clip is only text bytes; the test reads the same bytes back from the server later.
        Files.write(new File(movies, "dipper.mp4").toPath(), "a short clip".getBytes(StandardCharsets.UTF_8));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AffairListFragment feed = openFeed(main);

        PubAffairMediaActivity pub = openPublish(main, R.id.videonav);
        RecyclerView videos = pub.findViewById(R.id.recyclerView);
        layout(videos);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        // answerPicker returns the request it answered; the assertion pins its request code.
        assertEquals(9987, answerPicker(pub).requestCode);
        // ComPressVideo keeps the clip and draws its cover off the main thread; the button darkens when it is done
        TextView button = pub.findViewById(R.id.btn_pub_text);
        // Publishing is only attempted after the cover is ready, shown by the button's text
        // turning to color_232323.
        waitUntil(() -> button.getCurrentTextColor() == pub.getResources().getColor(R.color.color_232323));
        ((EditText) pub.findViewById(R.id.editTitle)).setText("河乌潜水。");
        pub.findViewById(R.id.btn_pub).performClick();

        AffairListAdapter list = (AffairListAdapter) ((RecyclerView) feed.getView().findViewById(R.id.v_recycler)).getAdapter();
        waitUntil(() -> "13".equals(String.valueOf(list.getData().get(0).get("id"))));
        // The newest resourceVideo row holds in fileName the URL the clip was uploaded to.
        Map<String, Object> clip = new CommonDbAdapter(main, "resourceVideo").queryRecordByCondition(null, null, "id desc", "1").get(0);
        String url = (String) clip.get("fileName");
        assertEquals("a short clip", new String(read(url), StandardCharsets.UTF_8));
        // Video affairs are type 1 in the feed, and the feed item's video equals the uploaded URL.
        assertEquals("1", list.getData().get(0).get("type"));
        assertEquals(url, list.getData().get(0).get("video"));
        // the cover is uploaded after the clip
        waitUntil(() -> !post(Constant.URL_GETAFFAIRDETAIL, "id=13").replaceAll(".*\"video_cover\":\"([^\"]*)\".*", "$1").isEmpty());
        String info = post(Constant.URL_GETAFFAIRDETAIL, "id=13");
        assertTrue(info, info.contains("\"content\":\"河乌潜水。\"") && info.contains("\"video\":\"" + url + "\""));
        String cover = info.replaceAll(".*\"video_cover\":\"([^\"]*)\".*", "$1");
        // ImageIO.read gives null for bytes it cannot decode, so a non-null result shows the cover
        // is a real image.
        assertTrue(cover, ImageIO.read(new java.io.ByteArrayInputStream(read(cover))) != null);
    }

    @Test
    public void fiveAffairsADayAreTheMost() throws Exception {
        registerAndLogIn("13900000433", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFeed(main);
        // the app's database lives in external storage, which the tests of this run share
        new CommonDbAdapter(main, "affair").deleteAll();
        // Unix seconds, the same unit affairRow stores in addtime.
        long now = System.currentTimeMillis() / 1000;
        // four today and one yesterday (UTC days): a fifth may go out today
        affairRow(main, now - 86400);
        for (int i = 0; i < 4; i++) affairRow(main, now);
        // With four today, opening the screen is still allowed: openPublish succeeds.
        openPublish(main, R.id.picnav);

        // A fifth row today reaches the limit of five.
        affairRow(main, now);
        touch(main, R.id.moreBtn);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.videonav).performClick();
        // The video entry is refused with this toast.
        assertEquals("每人每天只能发布5篇动态", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> true);
        // Drains every started intent; none may be the publish screen.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(!i.getComponent().getClassName().equals(PubAffairMediaActivity.class.getName()));
        }
    }

    // ---------------------------------------------------------------- helpers

    /** The device's geocoder: it knows one place by name (Robolectric's answers no name lookups). */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Ignores the coordinates and answers with the named place, so any fix resolves to it.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return getFromLocationName("玉龙雪山", max);
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Any other name yields an empty list, and max is never applied.
            List<Address> out = new ArrayList<>();
            if (!"玉龙雪山".equals(name)) return out;
            Address a = new Address(Locale.CHINA);
            // The feature name is the text the place screen offers and the publish screen shows.
            a.setFeatureName("玉龙雪山景区");
            a.setAdminArea("云南省");
            a.setLocality("丽江市");
            a.setSubLocality("玉龙纳西族自治县");
            a.setAddressLine(0, "云南省丽江市玉龙纳西族自治县");
            a.setLatitude(27.1);
            a.setLongitude(100.2);
            out.add(a);
            return out;
        }
    }

    /** An affair the app kept as published at this time (Unix seconds). */
    private static void affairRow(Context context, long addtime) {
        // Rows written through the app's own CommonDbAdapter, so the app's daily count sees them
        // like real affairs.
        ContentValues v = new ContentValues();
        v.put("describe", "早前的动态");
        v.put("addtime", addtime);
        v.put("type", 1);
        new CommonDbAdapter(context, "affair").createRecord(v);
    }

    private static byte[] read(String url) throws Exception {
        // URL.openStream performs a GET; the body is read fully into memory.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies 4096-byte chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            return body.toByteArray();
        }
    }

    /** The + of the main screen on the 发现 tab, then the popup's picture or video entry; builds the screen it opens. */
    private static PubAffairMediaActivity openPublish(MainActivity main, int entry) throws Exception {
        touch(main, R.id.moreBtn);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The entry must be visible before it is clicked, so a hidden entry fails here.
        assertEquals(View.VISIBLE, popup.findViewById(entry).getVisibility());
        popup.findViewById(entry).performClick();
        // the entry opens the screen 150 ms after the popup closes; what the main screen started before is passed over
        Intent[] next = new Intent[1];
        // Each poll drains the whole queue and keeps the last publish-screen intent. The
        // one-element array lets the lambda set it, because a lambda cannot assign a local.
        waitUntil(() -> {
            for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(PubAffairMediaActivity.class.getName())) next[0] = i;
            }
            return next[0] != null;
        });
        // Built from the captured intent so the screen gets the extras the main screen sent.
        return Robolectric.buildActivity(PubAffairMediaActivity.class, next[0]).setup().get();
    }
}
