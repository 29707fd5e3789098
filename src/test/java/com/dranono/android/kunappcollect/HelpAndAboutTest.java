/*
 * Checks what the main screen's 我的 tab leads to: the help page, the about screen, and the user
 * agreement under settings. It checks their titles and the article ids appended to the
 * article-detail URL. The article helper fetches the loaded address itself over a URL connection
 * to CollectServer, because Robolectric's WebView records only which URL was loaded. The second
 * test opens HelpActivity directly, with the server stopped, then running, then stopped again, to
 * cover the retry view and the cached list.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.ui.fragment.five.ShibieFourthFragment;
import com.dranono.android.kunappcollect.ui.login.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import collectserver.CollectServer;

import static com.dranono.android.kunappcollect.TestSupport.freshServer;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Help, tutorial, user agreement and about, opened from the 我的 tab and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class HelpAndAboutTest {

    private static View openMyTab(MainActivity main) throws Exception {
        main.findViewById(R.id.i_my).performClick();
        // A one-element array lets the lambda store the fragment it finds, since a lambda cannot
        // assign a local variable.
        Fragment[] my = new Fragment[1];
        waitUntil(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // The 我的 page is a child fragment in fl_fourth_container of ShibieFourthFragment,
                // so it is looked up through that fragment's child manager once the parent is
                // added.
                if (f instanceof ShibieFourthFragment && f.isAdded()) my[0] = f.getChildFragmentManager().findFragmentById(R.id.fl_fourth_container);
            }
            // The fragment and its view are created asynchronously after the tab click, so both
            // must exist before the view is returned.
            return my[0] != null && my[0].getView() != null;
        });
        return my[0].getView();
    }

    /** The article page opened from this intent: its toolbar title, and the page the web view loads as the server gives it. */
    private static String[] article(Intent intent) throws Exception {
        ArticleActivity page = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.article_webview)).getLastLoadedUrl();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[4096];
            // Copies 4096 bytes at a time until read reports end of stream, then decodes the whole
            // body as UTF-8 so the Chinese headings compare correctly.
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        // Returns {toolbar title, loaded URL, page body}, the order the tests index as [0], [1],
        // [2].
        return new String[]{((TextView) page.findViewById(R.id.ToolbarTitle)).getText().toString(), url, body.toString("UTF-8")};
    }

    @Test
    public void helpAboutAndAgreementOpenFromTheMyTab() throws Exception {
        freshServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View my = openMyTab(main);
        // Drops any activities started while the main screen loaded, so each
        // getNextStartedActivity below returns the one the preceding click started.
        shadowOf(main).clearNextStartedActivities();

        my.findViewById(R.id.tv_btn_help).performClick();
        String[] help = article(shadowOf(main).getNextStartedActivity());
        assertEquals("使用教程与帮助", help[0]);
        // The help page is article 731 on the server; the user agreement below is 725.
        assertEquals(Constant.URL_GETARTICLEDETAIL + "731", help[1]);
        assertTrue(help[2], help[2].contains("<h3>使用帮助</h3>"));

        my.findViewById(R.id.tv_btn_about).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(main.getString(R.string.app_name), ((TextView) about.findViewById(R.id.aboutAppName)).getText().toString());
        assertEquals("版本 v1.0", ((TextView) about.findViewById(R.id.aboutAppVersion)).getText().toString());

        my.findViewById(R.id.tv_btn_settings).performClick();
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.tv_btn_protocol).performClick();
        String[] protocol = article(shadowOf(settings).getNextStartedActivity());
        assertEquals("用户协议", protocol[0]);
        assertEquals(Constant.URL_GETARTICLEDETAIL + "725", protocol[1]);
        assertTrue(protocol[2], protocol[2].contains("<h3>用户协议</h3>"));
    }

    private static HelpActivity openHelp() {
        return Robolectric.buildActivity(HelpActivity.class, new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)).setup().get();
    }

    /** HelpActivity: nothing in the program opens it (group M); its list of the server's help articles opens each one. */
    @Test
    public void helpListOpensItsArticlesAndIsKeptForOfflineUse() throws Exception {
        freshServer();
        // The server is reset and then stopped at once, so HelpActivity finds neither a server nor
        // a list read before.
        CollectServer.stop();
        HelpActivity help = openHelp();
        // no server and nothing read before: the retry view, which loads the list once the server is back
        View retry = help.findViewById(R.id.noNetwork);
        waitUntil(() -> retry.getVisibility() == View.VISIBLE);
        freshServer();
        // With the server back, one tap on the retry view loads the list of two articles.
        retry.performClick();
        RecyclerView list = help.findViewById(R.id.recy);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        // A manual measure and layout gives the rows view holders, so row 1 can be clicked.
        list.layout(0, 0, 1080, 1920);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        String[] article = article(shadowOf(help).getNextStartedActivity());
        assertEquals("使用帮助", article[0]);
        assertTrue(article[2], article[2].contains("<h3>使用帮助</h3>"));

        // offline again: the list read before comes from the cache
        CollectServer.stop();
        // A second HelpActivity, opened while the server is stopped, still shows two rows, which
        // must come from the list kept after the earlier load.
        RecyclerView offline = openHelp().findViewById(R.id.recy);
        waitUntil(() -> offline.getAdapter().getItemCount() == 2);
    }
}
