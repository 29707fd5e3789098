/*
 * Creates a project through the main screen's project form using the first template and a given
 * name, then saves it. The test waits until the collect server holds exactly one project. It
 * checks that the server copy has that name and carries the same sync id as the newest local
 * project row.
 */
package com.dranono.android.kunappcollect;

import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.MainScreenSteps.openProjectForm;
import static com.dranono.android.kunappcollect.MainScreenSteps.saveWithCover;
import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.registerValidatedAndLogIn;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

/** Create a project from a template, from the records tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ProjectCreateTest {

    @Test
    public void projectFromTemplateIsSavedAndUploaded() throws Exception {
        // The wait below expects exactly one stored project, so the server has to start this test
        // with none.
        freshServer();
        registerValidatedAndLogIn("13900000071", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        saveWithCover(openProjectForm(main, 0, "高黎贡山样线"));

        ProjectDbAdapter projects = new ProjectDbAdapter(main);
        // the project row, uploaded through SyncUtil.UpLoadProject once MyProjectsFragment hears addProjectRecord
        waitUntil(() -> CollectServer.stored("projects").size() == 1);
        // Index 0 is safe because the wait above confirmed there is exactly one stored project.
        Map<String, Object> stored = CollectServer.stored("projects").get(0);
        assertEquals("高黎贡山样线", stored.get("proj_name"));
        // The adapter is opened just for the query and closed right after it.
        projects.open();
        // With "id desc" ordering, element 0 is the row with the highest id, which is the project
        // just saved.
        ProjectRecord local = projects.queryRecordByCondition("id desc", (String) null).get(0);
        projects.close();
        // A matching sync id ties the local row to the uploaded server record.
        assertEquals(local.getSyncId(), stored.get("sync_id"));
    }
}
