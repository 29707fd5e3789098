/*
 * Checks that starting MainActivity copies the server's templates, pool, quick-record template ids
 * and template association into the local tables, removes a local template the server no longer
 * lists, and upgrades an older template's record table without losing its rows. Each test empties
 * local state and the server first, seeds local rows, then launches MainActivity and waits,
 * because the app's requests answer on other threads. The expected values are fetched from the
 * same server URLs the app calls, so the assertions hold for whatever data the server holds.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.post;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** At start MainActivity copies the server's pool, templates and template association into the local tables. */
@RunWith(RobolectricTestRunner.class)
public class StartSyncTest {

    /**
     * Posts the form without a session cookie and parses the reply as a JSON object; a reply that
     * is not a JSON object throws and fails the test.
     */
    private static JSONObject server(String url, String form) throws Exception {
        return new JSONObject(post(url, form));
    }

    /**
     * Lists each local template as "id:version", in id order; for example, template 999 at version
     * "1" becomes "999:1", so a rewritten version or a removed template shows up as a changed
     * string.
     */
    private static List<String> localTemplates() {
        ProjectTplDbAdapter templates = new ProjectTplDbAdapter(RuntimeEnvironment.getApplication());
        templates.open();
        List<String> ids = new ArrayList<>();
        for (TplProjectArticle t : templates.queryRecordByCondition("id asc", null)) ids.add(t.getId() + ":" + t.getVersion());
        templates.close();
        return ids;
    }

    /**
     * The where clause carries one placeholder bound to value; null when no row matches, which the
     * waitUntil conditions read as "not yet stored".
     */
    private static String setting(String where, String value) {
        Map<String, Object> row = new CommonDbAdapter(RuntimeEnvironment.getApplication(), "setting").queryRecordByWhere(where, value);
        return row == null ? null : (String) row.get("value");
    }

    /** The app's database lives on external storage, which earlier runs on this device have left: a new install starts without it. */
    private static void freshInstall() {
        // The next open of the app's database creates the tables empty, so the templates and
        // settings of an earlier test cannot satisfy this one's waits.
        SQLiteDatabase.deleteDatabase(new File(config.DATABASE_PATH, "new_biotracks.db"));
    }

    @Test
    public void poolTemplatesAndAssociationAreStoredAndDroppedTemplatesDeleted() throws Exception {
        // Local state is cleared before the server is reset and before anything is seeded; the
        // seeded template below must be the only leftover.
        freshInstall();
        freshServer();
        // a template kept from an earlier start that the server no longer lists
        ProjectTplDbAdapter templates = new ProjectTplDbAdapter(RuntimeEnvironment.getApplication());
        templates.open();
        // Template id 999 at version "1" is absent from the server's list, so the start sync is
        // expected to delete it.
        templates.editRecord(0, 999, "1", "tpl_retired", "停用模板", "9", "", "1", "1|", "{}", "[]", "a", 1);
        templates.close();

        Robolectric.buildActivity(MainActivity.class).setup();
        // All three conditions are awaited together; waiting on just one could reach the
        // assertions before the other writes land.
        waitUntil(() -> setting("module=?", "AssociationTpl") != null && !localTemplates().contains("999:1")
                && setting("module=?", "quikRecordTplIds") != null);

        // The same request the app makes (type -2, limit 100), so the expected list is whatever
        // the server currently offers.
        JSONObject tpl = server(Constant.URL_GETRECORDTPLINFO, "type=-2&limit=100");
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < tpl.getJSONArray("data").length(); i++) {
            JSONObject t = tpl.getJSONArray("data").getJSONObject(i);
            expected.add(t.getString("id") + ":" + t.getString("version"));
        }
        // Both lists are sorted with natural string order, because the server's order need not
        // match the local "id asc" order.
        expected.sort(null);
        List<String> local = localTemplates();
        local.sort(null);
        assertEquals(expected, local);
        // The reply's "special" member is expected verbatim as the quikRecordTplIds setting.
        assertEquals(tpl.get("special").toString(), setting("module=?", "quikRecordTplIds"));
        JSONObject pool = server(Constant.URL_GETRECORDPOOLINFO, "").getJSONObject("data");
        // The pool is looked up by the keys column, unlike the other two settings, and both sides
        // are normalised through JSONObject before comparing.
        assertEquals(pool.toString(), new JSONObject(setting("keys=?", "pool")).toString());
        JSONArray association = server(Constant.URL_ASSOCIATIONTPL, "").getJSONArray("data");
        assertEquals(association.toString(), new JSONArray(setting("module=?", "AssociationTpl")).toString());
    }

    @Test
    public void templateOfAnOlderVersionIsRewrittenAndItsRecordTableUpgraded() throws Exception {
        freshInstall();
        freshServer();
        // Index 1 of the server's template list, so the list needs at least two templates.
        JSONObject tpl = server(Constant.URL_GETRECORDTPLINFO, "type=-2&limit=100").getJSONArray("data").getJSONObject(1);
        String name = tpl.getString("name");
        JSONArray fields = tpl.getJSONArray("fields"), oldFields = new JSONArray();
        // The older version keeps only the first three fields, so the server's later fields are
        // missing from its record table.
        for (int i = 0; i < 3; i++) oldFields.put(fields.get(i));
        // version 0 of the template, with its first three fields, and a record made with it
        ProjectTplDbAdapter templates = new ProjectTplDbAdapter(RuntimeEnvironment.getApplication());
        templates.open();
        // Version "0" differs from the server's version, which is what makes the start rewrite
        // this template.
        templates.editRecord(0, tpl.getInt("id"), "0", name, "旧", "1", "", "1", "", "{}", oldFields.toString(), "photos,ident,coll_no", 1);
        templates.close();
        // Creates the record table named after the template with only the three old columns.
        DataUtil.DbRecordCreateSql(name, oldFields.toString());
        CommonDbAdapter records = new CommonDbAdapter(RuntimeEnvironment.getApplication(), name);
        ContentValues row = new ContentValues();
        row.put("coll_no", "K-001");
        // One record made under the old version, to show the upgrade keeps existing rows.
        records.createRecord(row);

        Robolectric.buildActivity(MainActivity.class).setup();
        // Done once the local template carries the server's id and version.
        waitUntil(() -> localTemplates().contains(tpl.getString("id") + ":" + tpl.getString("version")));

        String lastField = fields.getJSONObject(fields.length() - 1).getString("f");
        // The server's last field has become a column of the record table.
        assertTrue(Arrays.asList(new CommonDbAdapter(RuntimeEnvironment.getApplication(), name).getColumnNames()).contains(lastField));
        List<Map<String, Object>> kept = new CommonDbAdapter(RuntimeEnvironment.getApplication(), name).queryRecordByCondition(null, null);
        // The same single row survives, with its coll_no value unchanged.
        assertEquals(1, kept.size());
        assertEquals("K-001", kept.get(0).get("coll_no"));
    }
}
