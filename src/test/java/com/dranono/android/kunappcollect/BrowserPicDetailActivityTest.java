/*
 * Opens BrowserPicDetailActivity twice under Robolectric with the extras a feed banner supplies:
 * once with an address ending in a picture suffix and once with a page address. Each case checks
 * which of pic_view and web_view is shown, and the page case also checks the URL its WebView was
 * last told to load.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** From a photo or the feed's banner: BrowserPicDetailActivity shows a picture address as a picture and any other address as a page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserPicDetailActivityTest {

    /**
     * Each call builds and sets up a fresh activity, so the two cases share no state.
     */
    private static BrowserPicDetailActivity open(String url) {
        // the extras AffairListFragment gives for a banner
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserPicDetailActivity.class)
                .putExtra("mBoundURL", url).putExtra("mBoundTitle", "高山花卉").putExtra("mBoundType", 9);
        return Robolectric.buildActivity(BrowserPicDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aPictureAddressShowsThePictureAndAPageAddressThePage() {
        BrowserPicDetailActivity picture = open("http://cloudfile.media.example/ad/banner.JPG!740");
        assertEquals(View.VISIBLE, picture.findViewById(R.id.pic_view).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.web_view).getVisibility());

        BrowserPicDetailActivity page = open("http://api.collector.example/appui/article_info/id/731");
        assertEquals(View.GONE, page.findViewById(R.id.pic_view).getVisibility());
        // The WebView is not the web_view view itself but its first child, so the lookup goes
        // through ViewGroup.getChildAt(0) before reading the last loaded URL from its shadow.
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) page.findViewById(R.id.web_view)).getChildAt(0);
        assertEquals("http://api.collector.example/appui/article_info/id/731", shadowOf(web).getLastLoadedUrl());
    }
}
