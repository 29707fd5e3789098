// Stand-in for the AMap 3D map SDK: the SDK's offline-map download screen. The stand-in has no offline
// vector data to offer, so it says so and closes.
package com.amap.api.maps.offlinemap;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class OfflineMapActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toast.makeText(this, "离线地图数据不可用", Toast.LENGTH_SHORT).show();
        finish();
    }
}
