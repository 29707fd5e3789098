/*
 * Hosts the map step where the user picks an offline map area, or shows the stored zoom levels of
 * an existing map. onActivityCreate reads the title, type, record id and mode from the intent and
 * publishes itself through the static instance before initView lays out the screen for that mode.
 * In add mode, the reset and next buttons act on the OfflineMapChooseAreaFragment, found by class.
 * The next button passes the fragment's points and top level to OfflineMapDownloadActivity, which
 * finishes this screen through instance once its file is written.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.base.BaseMainFragment;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.record.OfflineMapDbAdapter;
import com.dranono.android.kunappcollect.record.OfflineMapRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;

public class OfflineMapRangeActivity extends CommonActivity  implements  BaseMainFragment.OnBackToFirstListener{

    private MapView mMapView;
    /**
     * Either config.ADDNEW_MODE, for picking a new area, or config.CHECK_MODE, for viewing a
     * stored record.
     */
    private int mode;
    private AMap mAMap;

    private View panel;
    private View next_btn;
    private View resetBtn;
    private View tipWrap;
    private View tipWrap1;
    private TextView Ddlevel;

    private String offlineMaptTitle;
    private int offlineMapType;
    /**
     * Id of the stored record to show in check mode; it is -1 when the intent lacks it.
     */
    private int record_id;
    private OfflineMapDbAdapter offlineMapDbAdapter;
    private OfflineMapRecord offlineMapRecord;
    private CustomToolbarView Ctoolbar;
    /**
     * Set on every creation and read by the download screen to close this one. onDestroy clears
     * it.
     */
    public static OfflineMapRangeActivity instance;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_offline_map_range);
        Intent intent = getIntent();
        // Set before initView, so the reference exists even if the layout work below throws.
        instance = this;
        if(intent != null){
            offlineMaptTitle = intent.getStringExtra("title");
            offlineMapType = intent.getIntExtra("type", -1);
            record_id =intent.getIntExtra("record_id",-1);
            // An intent without a mode is treated as add mode.
            mode = intent.getIntExtra("mode", config.ADDNEW_MODE);
        }
        initView();
    }

    private void initView(){


        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, offlineMaptTitle);
        Ctoolbar.getRightView1().setVisibility(View.GONE);
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {

            }

            @Override
            public void onRight2Click() {

            }
        });

        panel = findViewById(R.id.panel);
        next_btn = findViewById(R.id.next_btn);
        resetBtn = findViewById(R.id.resetBtn);
        tipWrap = findViewById(R.id.tipWrap);
        this.tipWrap1 = findViewById(R.id.tipWrap1);
        Ddlevel = findViewById(R.id.Ddlevel);


        next_btn.setOnClickListener(clickListener);
        resetBtn.setOnClickListener(clickListener);

        // Any other mode leaves every view at its layout default.
        if(mode == config.ADDNEW_MODE){

            panel.setVisibility(View.VISIBLE);
            tipWrap.setVisibility(View.VISIBLE);
            tipWrap1.setVisibility(View.GONE);

        }else if(mode == config.CHECK_MODE){

            panel.setVisibility(View.GONE);
            tipWrap.setVisibility(View.GONE);
            tipWrap1.setVisibility(View.VISIBLE);
            offlineMapDbAdapter = new OfflineMapDbAdapter(this);
            offlineMapDbAdapter.open();
            // The result is used without a null check, so record_id must name a stored record.
            offlineMapRecord = offlineMapDbAdapter.queryRecordById(record_id);

            Ddlevel.setText("下载层级："+offlineMapRecord.getZindex());

            // The adapter is closed right after the single read; the record stays in a field.
            offlineMapDbAdapter.close();

        }



    }

    /**
     * Both buttons look the fragment up at click time, so it must already be attached.
     */
    private View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.resetBtn:
                    OfflineMapChooseAreaFragment offlineMapChooseAreaFragment =  findFragment(OfflineMapChooseAreaFragment.class);
                    offlineMapChooseAreaFragment.resetRange();
                    break;

                case R.id.next_btn:
                    OfflineMapChooseAreaFragment offlineMapChooseAreaFragment1 =  findFragment(OfflineMapChooseAreaFragment.class);
                    // The fragment decides whether an area has been chosen; if not, only a hint is
                    // shown.
                    if(offlineMapChooseAreaFragment1.checkPub()){
                        Intent intent = new Intent(OfflineMapRangeActivity.this, OfflineMapDownloadActivity.class);
                        ArrayList<LatLng> latLngs =  offlineMapChooseAreaFragment1.getLatlngs();
                        intent.putExtra("title", offlineMaptTitle);
                        intent.putExtra("type", offlineMapType);
                        intent.putParcelableArrayListExtra("latLngs", latLngs);
                        // The record id is forwarded along with the area; in add mode it is
                        // usually -1.
                        intent.putExtra("record_id", record_id);
                        intent.putExtra("currentMaxLevel", offlineMapChooseAreaFragment1.getCurrentMaxLevel());
                        // Request code 100 is used; the download screen closes this one directly
                        // instead of returning a result.
                        startActivityForResult(intent, 100);
                    }else{
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "请先点击地图确定一个下载区域");

                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackToFirstFragment() {
        // Leaving the first fragment closes the whole screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only clears the reference if it still points to this object, so destroying an older copy
        // does not wipe a newer screen's reference.
        if (instance == this) {
            instance = null;
        }
    }


}
