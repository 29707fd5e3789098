/*
 * Checks ImagePrevViewDelNewActivity in two ways. First it is opened as a user reaches it, from
 * the photo grid of the record form that the map tab's quick button starts; deleting the shown
 * photo must shrink the form's list. Second it is built directly on one already-uploaded photo.
 * There, toggling the public flag and returning an identification must change both the local
 * normalpic row and the media entry on the in-process CollectServer. Each test resets the server
 * and logs a new user in itself.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.ui.view.RecordPhotosModView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;

import collectserver.CollectServer;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.MainScreenSteps.answerPicker;
import static com.dranono.android.kunappcollect.MainScreenSteps.find;
import static com.dranono.android.kunappcollect.MainScreenSteps.waitForTemplates;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One photo of a record in ImagePrevViewDelNewActivity, opened from the record form's RecordPhotosModView. */
@RunWith(RobolectricTestRunner.class)
public class ImagePrevViewDelNewActivityTest {
    /**
     * Each event is flattened to "msg" or "msg=value", so assertions can match a message together
     * with its value.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onPostEvent(PostEvent event) {
        // A null value gives the bare message. Otherwise the value is appended, so
        // delToUpdatePhotos with value 1 becomes "delToUpdatePhotos=1".
        posted.add(event.getMsg() + (event.getValue() == null ? "" : "=" + event.getValue()));
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Measuring and laying the grid out on a 1080 × 1920 area makes it create its row holders.
     * Without this, findViewHolderForAdapterPosition finds no holder.
     */
    private static void click(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void deletingTheShownPhotoTakesItOutOfTheRecordForm() throws Exception {
        freshServer();
        registerAndLogIn("13900000082", "secret1");
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        // These two JPEGs, 40 × 30 and 30 × 40, are what the picture picker returns below.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "flower.jpg"));
        ImageIO.write(new BufferedImage(30, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "leaf.jpg"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The form's fields come from templates, so the start-up sync must have stored some before
        // the form opens.
        waitForTemplates(main);
        // the map tab's quick mark-point button opens the record form
        ((BottomNavigationView) main.findViewById(R.id.BottomNav)).setSelectedItemId(R.id.i_map);
        // Runs the tab switch so the map tab's quick button exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.quikRecordTakePhotosBtn).performClick();
        RecordAddAndShowActivity form = Robolectric.buildActivity(RecordAddAndShowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecordPhotosModView photos = find(form.getWindow().getDecorView(), RecordPhotosModView.class);
        RecyclerView grid = photos.findViewById(R.id.recyclerView);
        // The first grid cell starts the picture picker; answerPicker hands its answer back to the
        // form.
        click(grid, 0);
        answerPicker(form);
        // The picked photos are added asynchronously; two entries show both files arrived.
        waitUntil(() -> photos.getSelList().size() == 2);

        // With two photos in the grid, position 1 is the second photo, which the pager shows as
        // 2/2.
        click(grid, 1);
        Intent shown = shadowOf(form).getNextStartedActivity();
        ImagePrevViewDelNewActivity preview = Robolectric.buildActivity(ImagePrevViewDelNewActivity.class, shown).setup().get();
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_des)).getText().toString());
        assertEquals("the record form shows no identify and public tools", View.GONE, preview.findViewById(R.id.btn_ident).getVisibility());
        // The deleted photo's path is kept so the test can later check it is gone from the form.
        String second = photos.getSelList().get(1).getPath();
        preview.findViewById(R.id.btn_del).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the work the confirm button posts, which finishes the pager and notifies the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        assertTrue(preview.isFinishing());
        assertEquals(1005, shadowOf(preview).getResultCode());
        // mImageItemsSize reports how many photos are left after the delete: 2 − 1 = 1.
        assertEquals(1, shadowOf(preview).getResultIntent().getIntExtra("mImageItemsSize", 0));
        // The failure message lists every event received, to show what arrived instead.
        assertTrue(posted.toString(), posted.contains("delToUpdatePhotos=1"));
        assertEquals(1, photos.getSelList().size());
        assertTrue(!photos.getSelList().get(0).getPath().equals(second));
    }

    /**
     * The pager's identify and public tools on a backed-up photo. Both of the pager's starters pass hidetool,
     * so the program never shows them; they are started here without it.
     */
    @Test
    public void publicFlagAndIdentificationOfABackedUpPhotoReachTheRowAndTheServer() throws Exception {
        freshServer();
        registerAndLogIn("13900000083", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Earlier rows in normalpic are cleared, so the row saved below is the only one and the
        // server's first media entry is its upload.
        new CommonDbAdapter(main, "normalpic").deleteAll();
        File pictures = main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File photo = new File(pictures, "moss.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        SyncUtil.getInstance(main).saveNormalPic(main, photo.getPath(), DateUtil.getUnixCurrentTimeMillis(), "", new LatLng(25.1, 98.6),
                0, 1, 0, "", 1, 0, "", "", "", "", "", "");
        Map<String, Object> params = new HashMap<>();
        params.put("projectSyncId", "");
        // Uploads the table's pending photos with an empty projectSyncId.
        SyncUtil.getInstance(main).updateMediaFile("normalpic", params);
        CommonDbAdapter table = new CommonDbAdapter(main, "normalpic");
        int id = (int) table.queryRecordByWhere("picpath=?", photo.getPath()).get("id");
        // isSync may be stored as a number or a string; String.valueOf compares either form with
        // "1".
        waitUntil(() -> "1".equals(String.valueOf(table.queryRecordById(id).get("isSync"))));
        Map<String, Object> row = table.queryRecordById(id);
        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        item.setDbId(id);
        // The pager needs the cloud id from the uploaded row to reach the server's media entry.
        item.setCloudId((String) row.get("cloudId"));
        item.setIsSync(1);
        // The item starts as public, so one tap on publicStatus must turn it off.
        item.setIsPublic(1);
        ArrayList<ImageItem> items = new ArrayList<>(Arrays.asList(item));
        Intent intent = new Intent(main, ImagePrevViewDelNewActivity.class).putExtra("image_items", items).putExtra("p_position", 0);
        ImagePrevViewDelNewActivity preview = Robolectric.buildActivity(ImagePrevViewDelNewActivity.class, intent).setup().get();

        preview.findViewById(R.id.publicStatus).performClick();
        // The server records the new flag in uf_show; the local row's isPublic must follow.
        waitUntil(() -> "0".equals(String.valueOf(CollectServer.stored("media").get(0).get("uf_show"))));
        assertEquals(0, table.queryRecordById(id).get("isPublic"));
        assertTrue(posted.contains("updateProjectPhotosPublic"));

        // The result carries only the Chinese name, level 4 and Species_id; no Latin name is in
        // it.
        Intent result = new Intent().putExtra("identText", "石耳").putExtra("identLevel", 4).putExtra("Species_id", "1005");
        preview.findViewById(R.id.btn_ident).performClick();
        // The result is returned with 12111 as its result code, the same number IdentifyActivity
        // uses.
        shadowOf(preview).receiveResult(shadowOf(preview).getNextStartedActivityForResult().intent, 12111, result);
        // Even so, the server's ident must come to hold the Latin and Chinese names joined by "|".
        waitUntil(() -> String.valueOf(CollectServer.stored("media").get(0).get("ident")).contains("Umbilicaria esculenta|石耳"));
        assertEquals("石耳", ((TextView) preview.findViewById(R.id.advanced_full_title)).getText().toString());
        // The identify column holds a bracketed list whose last element must be "石耳".
        assertTrue(String.valueOf(table.queryRecordById(id).get("identify")).endsWith(",\"石耳\"]"));
        assertTrue(posted.contains("updateProjectPhotosIdent"));
    }
}
