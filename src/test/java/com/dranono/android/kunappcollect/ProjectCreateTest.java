package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.luck.picture.lib.PictureSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import collectserver.CollectServer;

import javax.imageio.ImageIO;

import static com.dranono.android.kunappcollect.MainScreenSteps.waitForTemplates;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job B1: create a project from a template, from the records tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProjectCreateTest {

    @Test
    public void projectFromTemplateIsSavedAndUploaded() throws Exception {
        freshServer();
        registerValidatedAndLogIn("13900000071", "secret1");
        File pictures = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(pictures, "cover.jpg"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForTemplates(main);
        main.findViewById(R.id.btn_create).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        ChooseRecordTplActivity choose = Robolectric.buildActivity(ChooseRecordTplActivity.class, next).setup().get();
        RecyclerView list = choose.findViewById(R.id.recy);
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // row 0 is the first category's head, row 1 its first template
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        ProjectCreatectivity create = Robolectric.buildActivity(ProjectCreatectivity.class,
                shadowOf(choose).getNextStartedActivity()).setup().get();
        ((EditText) create.findViewById(R.id.Name)).setText("高黎贡山样线");
        create.findViewById(R.id.changeCover).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        shadowOf(create).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        create.findViewById(R.id.btn_right1).performClick();
        waitUntil(create::isFinishing);

        ProjectDbAdapter projects = new ProjectDbAdapter(main);
        // the project row, uploaded through SyncUtil.UpLoadProject once MyProjectsFragment hears addProjectRecord
        waitUntil(() -> CollectServer.stored("projects").size() == 1);
        Map<String, Object> stored = CollectServer.stored("projects").get(0);
        assertEquals("高黎贡山样线", stored.get("proj_name"));
        projects.open();
        ProjectRecord local = projects.queryRecordByCondition("id desc", (String) null).get(0);
        projects.close();
        assertEquals(local.getSyncId(), stored.get("sync_id"));
    }
}
