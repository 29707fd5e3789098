/*
 * Drives the records tab end to end under Robolectric to check a project's QR share. It resets the
 * test server and the local project table, registers a validated user, creates a team project
 * through the main screen, and taps the QR button on that project's list row. The popup's title is
 * checked. The JPEG the app writes under config.DATABASE_PATH is decoded with ZXing and compared
 * with fields of the newest project row joined by "@|@". The test then lays out the popup, taps
 * its save button and expects one non-empty .JPEG in DCIM plus the success toast.
 * ShadowGalleryMedia lets that gallery insert work in the JVM, and closeMain shuts the main screen
 * after each test.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.MainScreenSteps;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaStore;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import collectserver.CollectServer;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.MainScreenSteps.startMain;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share a project's QR code from the records tab (MyProjectsFragment [erweimaBtn]). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProjectQrCodeShareTest.ShadowGalleryMedia.class)
public class ProjectQrCodeShareTest {

    /**
     * Robolectric's native ImageDecoder opens no file source (MediaStore.Images.Media.insertImage(cr, path, ..) reads
     * the saved picture through one); the picture is read as BitmapFactory reads it and handed to the Bitmap overload.
     */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGalleryMedia extends ShadowMediaStore.ShadowImages.ShadowMedia {
        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            // The Bitmap overload has a different signature, so this call goes to that method and
            // does not come back into this shadow.
            return MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeFile(imagePath), name, description);
        }
    }

    @After
    public void closeMain() {
        // JUnit runs @After after each test whether it passed or failed, so a failed assertion
        // still closes the main screen.
        MainScreenSteps.closeMain();
    }

    @Test
    public void qrCodeCarriesTheProjectForJoiningAndIsSavedToTheGallery() throws Exception {
        freshServer();
        // Emptying the local project table leaves the new project as the only row, which the
        // size() == 1 waits and the get(0) reads rely on.
        new CommonDbAdapter(RuntimeEnvironment.getApplication(), "project").deleteAll();
        registerValidatedAndLogIn("13900000461", "secret1");
        MainActivity main = createProject("样线丙");
        // "id desc" puts the highest id first, so get(0) is the project just created; its stored
        // fields build the expected QR text below.
        Map<String, Object> p = new CommonDbAdapter(main, "project").queryRecordByCondition("id desc", null).get(0);

        RecyclerView list = myProjects(main);
        // The list fills asynchronously, so the test waits until the adapter holds exactly the one
        // project.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        // Robolectric runs no layout pass by itself; measuring and laying out at 1080 x 1920
        // creates the row holder that findViewHolderForAdapterPosition(0) needs, which would
        // otherwise be null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        File qr = new File(config.DATABASE_PATH + "/project/projectQrCode.jpg");
        // The old QR file is removed so the decode reads only a picture written by this click, not
        // one left by an earlier run.
        qr.delete();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.erweimaBtn).performClick();

        // The click shows a popup, and the application shadow hands back the most recently shown
        // one.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("样线丙", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.iv_qr_code).getVisibility());
        // the code holds what CaptureActivity hands SyncUtil.JoinToCreateProject: the project has no area, so the last field is empty
        assertEquals(p.get("syncId") + "@|@样线丙@|@" + p.get("Founder") + "@|@" + p.get("Unit") + "@|@" + p.get("type") + "@|@"
                + p.get("tplId") + "@|@" + p.get("tplName") + "@|@", decode(qr));

        // 保存到相册: what the popup's image view draws goes into DCIM as a JPEG
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // mkdirs makes sure listFiles has a folder to read, and emptying it lets the .JPEG count
        // below be exactly the file this save writes.
        dcim.mkdirs();
        for (File f : dcim.listFiles()) f.delete();
        // Width exactly 1080 and height at most 1920 give the popup's views a real size before the
        // save draws them.
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        popup.layout(0, 0, popup.getMeasuredWidth(), popup.getMeasuredHeight());
        popup.findViewById(R.id.savaToAblum).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = dcim.listFiles((d, name) -> name.endsWith(".JPEG"));
        assertEquals(1, saved.length);
        // A length above zero shows picture data was written, not just an empty file created.
        assertTrue(saved[0].length() > 0);
    }

    // ------------------------------------------------------------------ helpers

    private static String decode(File jpg) throws Exception {
        // Decoding: ImageIO turns the JPEG into ARGB pixels, RGBLuminanceSource into brightness,
        // HybridBinarizer into black and white, and QRCodeReader reads the code with a UTF-8 hint
        // so the Chinese project name comes back intact.
        BufferedImage img = ImageIO.read(jpg);
        // Offset 0 and scan width img.getWidth() give one row-major array of width * height
        // pixels.
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)));
        return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-8")).getText();
    }

    /**
     * Scans the activity's fragments for MyProjectsFragment and returns its list; when none is
     * present the test fails with an AssertionError instead of a null pointer.
     */
    private static RecyclerView myProjects(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MyProjectsFragment) return f.getView().findViewById(R.id.recy);
        }
        throw new AssertionError("no records tab");
    }

    /** Creating a project: records tab [新建] → ChooseRecordTplActivity → ProjectCreatectivity (a team project), saved and uploaded. */
    private static MainActivity createProject(String name) throws Exception {
        MainActivity main = startMain();
        MainScreenSteps.createProject(main, 0, name);
        // Waits for both sides: exactly one project on the server and the newest local row marked
        // uploaded. Integer.valueOf(1).equals is false for a null, Long or String value rather
        // than throwing.
        waitUntil(() -> CollectServer.stored("projects").size() == 1
                && Integer.valueOf(1).equals(new CommonDbAdapter(main, "project").queryRecordByCondition("id desc", null).get(0).get("isupload")));
        return main;
    }
}
