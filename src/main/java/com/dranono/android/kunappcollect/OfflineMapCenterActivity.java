/*
 * Shows how much device storage is used and how large each offline map and overlay folder is, and
 * opens the screens that manage them. onActivityCreate sets the layout, registers with EventBus
 * and calls initView, which binds views and click handlers and starts the first size scan.
 * updateFileAllSize measures everything on a ThreadUtil worker and then writes the results to the
 * views on the UI thread. Sizes are refreshed in two cases: on return from request code 4, which
 * only updates the AMap figure, or when a PostEvent with message "updateFileAllSize" arrives. The
 * EventBus registration lasts until onDestroy.
 */
package com.dranono.android.kunappcollect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapActivity;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.ThreadUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OfflineMapCenterActivity extends CommonActivity {

    private CustomToolbarView Ctoolbar;
    private View tv_btn_a_city;
    private View tv_btn_g_wx;
    private View tv_btn_g_city;
    private View tv_btn_g_dx;
    private View tv_btn_kml;
    private View tv_btn_my_kml;

    /**
     * Display targets for updateFileAllSize. All of them are bound in initView, so no update may
     * run before initView has finished.
     */
    private ProgressBar progressMem;
    private TextView FreeMem;
    private TextView totalMem;
    private TextView offlineMapAmapSize;
    private TextView offlineMapgooglewxSize;
    private TextView offlineMapgooglecitySize;
    private TextView offlineMapgoogledxSize;

    private TextView useMem;
    private TextView kmlSize;
    private TextView myKmlSize;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // The layout must be set before initView calls findViewById, or every lookup would return
        // null.
        setContentView(R.layout.activity_offline_map_setting);
        // Paired with the unregister in onDestroy. EventBus throws if the same object registers
        // twice, so this must run only once per instance.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "离线地图和覆盖物");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onRight1Click() {
                // Opens the help screen with ContentType 1. Request code 100 has no case in
                // onActivityResult, so returning from it refreshes nothing.
                Intent intent = new Intent(OfflineMapCenterActivity.this, MessageActivity.class);
                intent.putExtra("title", "说明");
                intent.putExtra("ContentType", 1);
                startActivityForResult(intent, 100);
            }

            @Override
            public void onRight2Click() {

            }

            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }
        });

        tv_btn_a_city = findViewById(R.id.tv_btn_a_city);
        tv_btn_g_wx = findViewById(R.id.tv_btn_g_wx);
        tv_btn_g_city = findViewById(R.id.tv_btn_g_city);
        tv_btn_g_dx = findViewById(R.id.tv_btn_g_dx);
        tv_btn_kml = findViewById(R.id.tv_btn_kml);
        tv_btn_my_kml = findViewById(R.id.tv_btn_my_kml);
        FreeMem = findViewById(R.id.FreeMem);
        totalMem = findViewById(R.id.totalMem);
        offlineMapAmapSize = findViewById(R.id.offlineMapAmapSize);
        offlineMapgooglewxSize = findViewById(R.id.offlineMapgooglewxSize);
        offlineMapgooglecitySize = findViewById(R.id.offlineMapgooglecitySize);
        offlineMapgoogledxSize = findViewById(R.id.offlineMapgoogledxSize);
        progressMem = findViewById(R.id.progressMem);
        useMem = findViewById(R.id.useMem);
        kmlSize = findViewById(R.id.kmlSize);
        myKmlSize = findViewById(R.id.myKmlSize);

        tv_btn_a_city.setOnClickListener(clickListener);
        tv_btn_g_wx.setOnClickListener(clickListener);
        tv_btn_g_city.setOnClickListener(clickListener);
        tv_btn_g_dx.setOnClickListener(clickListener);
        tv_btn_kml.setOnClickListener(clickListener);
        tv_btn_my_kml.setOnClickListener(clickListener);
        // Called last, because the UI runnable it posts writes to every view bound above.
        updateFileAllSize();

    }


    /**
     * 更新文件总大小
     */
    private void updateFileAllSize() {
        // Summing folder sizes walks the file tree, so it runs on a worker thread and not on the
        // UI thread.
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Used bytes are total minus available.
                double size = FileUtil.getMemoryTotalSize() - FileUtil.getMemoryAvailaleSize();
                // Used fraction of storage. For example, 64 GB total and 16 GB available gives 48
                // GB used and usedRatio = 0.75.
                float usedRatio = (float) (size * 1.0 / FileUtil.getMemoryTotalSize());
                // Each value is formatted on the worker thread and held in an effectively final
                // local, so the UI runnable can capture it.
                String totalMemSize = FileUtil.formatFileSize(FileUtil.getMemoryTotalSize());
                String FreeMemSize = FileUtil.formatFileSize(FileUtil.getMemoryAvailaleSize());
                String AmapSize = FileUtil.formatFileSize(FileUtil.getFileAllSize(config.offlineMapAmapPath + "/data_v6/map"));
                String googlewxSize = FileUtil.formatFileSize(FileUtil.getFileAllSize(config.offlineMapGooglePath + "/GoogleSatellite"));
                String googlecitySize = FileUtil.formatFileSize(FileUtil.getFileAllSize(config.offlineMapGooglePath + "/GoogleTraffic"));
                String googledxSize = FileUtil.formatFileSize(FileUtil.getFileAllSize(config.offlineMapGooglePath + "/GoogleTopographic"));
                String kmlSizes = FileUtil.formatFileSize(FileUtil.getFileAllSize(config.offlineOverlayPath + "/common"));
                String myKmlSizes = FileUtil.formatFileSize(FileUtil.getFileAllSize(config.offlineOverlayPath + "/my"));
                // Android views may only be changed on the UI thread, so the results are handed
                // back through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        totalMem.setText(totalMemSize);
                        FreeMem.setText(FreeMemSize);
                        offlineMapAmapSize.setText(AmapSize);
                        offlineMapgooglewxSize.setText(googlewxSize);
                        offlineMapgooglecitySize.setText(googlecitySize);
                        offlineMapgoogledxSize.setText(googledxSize);
                        kmlSize.setText(kmlSizes);
                        myKmlSize.setText(myKmlSizes);
                        // The int cast truncates. For example, a ratio of 0.756 gives 75.6, which
                        // becomes 75.
                        progressMem.setProgress((int) (usedRatio * 100.0F));
                    }
                });
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 4, used for the AMap offline screen, triggers a refresh here, and it
        // refreshes only the AMap size, synchronously on this thread. Returns from codes 1 to 3
        // change nothing in this method.
        if (requestCode == 4) {
            offlineMapAmapSize.setText(FileUtil.formatFileSize(FileUtil.getFileAllSize(config.offlineMapAmapPath + "/data_v6/map")));
        }
    }

    /**
     * No thread mode is given, so the event is delivered on the posting thread. That works here
     * because updateFileAllSize moves to a worker and then back to the UI thread by itself.
     */
    @Subscribe
    public void onUpdateEvent(PostEvent event) {
        // A switch on a String throws NullPointerException if getMsg returns null. Messages other
        // than "updateFileAllSize" are ignored.
        switch (event.getMsg()) {
            case "updateFileAllSize":
                updateFileAllSize();
                break;
        }
    }


    /**
     * Field initializers run during construction, before onActivityCreate, so this listener is
     * already non-null when initView attaches it, even though it is declared later in the file.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Suppresses the lint warning about switching on resource ids that may not be compile-time
        // constants.
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_btn_a_city:

                    // Opens the AMap SDK's own offline map screen. Request code 4 is the one
                    // onActivityResult checks for.
                    Intent intent0 = new Intent(OfflineMapCenterActivity.this, OfflineMapActivity.class);
                    startActivityForResult(intent0, 4);
                    break;
                case R.id.tv_btn_g_wx:
                    // The extra "type" values 1, 2 and 3 go with the three Google layer titles and
                    // are sent with request codes 1, 2 and 3.
                    Intent intent1 = new Intent(OfflineMapCenterActivity.this, OfflineMapListActivity.class);
                    intent1.putExtra("title", "谷歌卫星图");
                    intent1.putExtra("type", 1);
                    startActivityForResult(intent1, 1);
                    break;
                case R.id.tv_btn_g_city:
                    Intent intent2 = new Intent(OfflineMapCenterActivity.this, OfflineMapListActivity.class);
                    intent2.putExtra("title", "谷歌城市交通图");
                    intent2.putExtra("type", 2);
                    startActivityForResult(intent2, 2);
                    break;
                case R.id.tv_btn_g_dx:
                    Intent intent3 = new Intent(OfflineMapCenterActivity.this, OfflineMapListActivity.class);
                    intent3.putExtra("title", "谷歌地形图");
                    intent3.putExtra("type", 3);
                    startActivityForResult(intent3, 3);
                    break;
                case R.id.tv_btn_kml:
                    // The overlay list uses type 1 with the system overlay title and type 2 with
                    // the personal one. Both share request code 3 with the terrain screen.
                    Intent intent5 = new Intent(OfflineMapCenterActivity.this, OfflineOverlayListActivity.class);
                    intent5.putExtra("title", "系统覆盖物");
                    intent5.putExtra("type", 1);
                    startActivityForResult(intent5, 3);
                    break;
                case R.id.tv_btn_my_kml:
                    Intent intent6 = new Intent(OfflineMapCenterActivity.this, OfflineOverlayListActivity.class);
                    intent6.putExtra("title", "我的覆盖物");
                    intent6.putExtra("type", 2);
                    startActivityForResult(intent6, 3);
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering drops the bus's reference to this activity, so no further events reach a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
    }
}
