/*
 * Builds ImagePrevViewActivity straight from intents shaped like its callers' and checks the page
 * counter, the location button and the result code. The second test follows the location button
 * into PicLocationMap. It checks that the single marker and the camera target sit where GPSUtil's
 * WGS-84 to GCJ-02 conversion, rounded by retain6, puts the photo. MainScreenSteps.photos writes
 * the small JPEGs; no server or login is needed.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.dranono.android.kunappcollect.MainScreenSteps.photos;
import static com.dranono.android.kunappcollect.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A track marker's photos in ImagePrevViewActivity, and one photo's point in PicLocationMap. */
@RunWith(RobolectricTestRunner.class)
public class ImagePrevViewActivityTest {

    @Test
    public void markerPhotosPageWithoutTheLocationButton() throws Exception {
        // the extras PathLinePicPreviewActivity gives
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePrevViewActivity.class)
                .putExtra("image_items", photos("a.jpg", "b.jpg")).putExtra("selected_image_position", 1).putExtra("ShowPicType", 1);
        ImagePrevViewActivity pager = Robolectric.buildActivity(ImagePrevViewActivity.class, intent).setup().get();
        // selected_image_position counts from zero, so position 1 of two photos reads 2/2.
        assertEquals("2/2", ((TextView) pager.findViewById(R.id.tv_des)).getText().toString());
        assertEquals(View.GONE, pager.findViewById(R.id.btn_loc).getVisibility());
        pager.findViewById(R.id.btn_back).performClick();
        // The back button sets result code 1005.
        assertEquals(1005, shadowOf(pager).getResultCode());
    }

    /** Nothing passes haslocationIcon yet; with it the location button opens the photo's point on the map. */
    @Test
    public void locationButtonShowsThePhotoOnTheMapAtItsConvertedPoint() throws Exception {
        ArrayList<ImageItem> items = photos("c.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePrevViewActivity.class)
                .putExtra("image_items", items).putExtra("ShowPicType", 1).putExtra("haslocationIcon", true)
                .putExtra("picLat", 25.03).putExtra("piclon", 102.7).putExtra("createTime", 1700000000L);
        ImagePrevViewActivity pager = Robolectric.buildActivity(ImagePrevViewActivity.class, intent).setup().get();
        pager.findViewById(R.id.btn_loc).performClick();
        // The map screen is built from the intent the location button just started.
        PicLocationMap map = Robolectric.buildActivity(PicLocationMap.class, shadowOf(pager).getNextStartedActivity()).setup().get();
        List<Marker> markers = ((MapView) map.findViewById(R.id.map)).getMap().getMarkers();
        // The map adds its marker asynchronously, so the test polls until exactly one is present.
        waitUntil(() -> markers.size() == 1);
        double[] gcj = GPSUtil.gps84_To_Gcj02(25.03, 102.7);
        LatLng at = markers.get(0).getPosition();
        // The 1e-9 tolerance means the marker must equal the converted point after retain6
        // rounding, not merely lie near it.
        assertEquals(GPSUtil.retain6(gcj[0]), at.latitude, 1e-9);
        assertEquals(GPSUtil.retain6(gcj[1]), at.longitude, 1e-9);
        assertEquals(GPSUtil.retain6(gcj[0]), ((MapView) map.findViewById(R.id.map)).getMap().getCameraPosition().target.latitude, 1e-9);
        assertTrue(((TextView) map.findViewById(R.id.count)).getText().toString().startsWith("坐标:"));
        assertTrue(((TextView) map.findViewById(R.id.time)).getText().toString().startsWith("拍摄时间:2023-11-1"));
    }
}
