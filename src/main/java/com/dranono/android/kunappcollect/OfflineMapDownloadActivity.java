/*
 * Lets the user name an offline map area and choose its top zoom level, estimates the tile count
 * and storage size for the chosen points, and on confirmation creates a database record and an
 * MBTiles file for the area. initView reads the title, map type, area points and starting top
 * level from the intent, then picks the storage folder and per-tile size from the type. It also
 * wires the seek bar so every move reruns CalculateLevelInfo. That method fills shared fields
 * (bounds, totalCount, DbZindex, predictSize) that CheckPub and downLoadTile read later, so an
 * estimate must exist before the toolbar action is pressed. CheckPub gates the write on the name,
 * free storage and the network, and downLoadTile ends by posting an event and closing this screen
 * and the range screen.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.model.LatLng;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.AddOfflineMapEvent;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.OfflineMapDbAdapter;
import com.dranono.android.kunappcollect.record.OfflineMapRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.utils.mbtiles4j.GoogleTiles;
import com.dranono.android.kunappcollect.utils.mbtiles4j.MBTilesWriter;
import com.dranono.android.kunappcollect.utils.mbtiles4j.model.MetadataEntry;
import com.xw.repo.BubbleSeekBar;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class OfflineMapDownloadActivity extends CommonActivity {


    /**
     * Folder for the .mbtiles file, chosen by map type in initView; it stays null for any type
     * other than 1, 2 or 3.
     */
    private String Directory ;

    private TextView Name;

    private BubbleSeekBar seekBar;

    private TextView LevelTips ;

    /**
     * Highest zoom level to include; it is seeded from the intent and then kept in step with the
     * seek bar.
     */
    private int currentMaxLevel = 16;

    private CustomToolbarView Ctoolbar;

    private String offlineMaptTitle;

    private int offlineMapType;

    /**
     * Points of the chosen area, taken from the range screen; CalculateLevelInfo reads index 0, so
     * the list must not be empty.
     */
    private ArrayList<LatLng> latLngs;

    private long record_id;

    private double maxLng;

    private double minLng;

    private double minLat;

    private double maxLat;

    /**
     * Tile count summed over levels 2 through currentMaxLevel by the last CalculateLevelInfo run.
     */
    private int totalCount;

    /**
     * Comma-separated list of the included zoom levels, for example "2,3,4" for a top level of 4,
     * stored with the record.
     */
    private String DbZindex;

    private String MBTilesFilePath;

    /**
     * totalCount times unitSize; CheckPub compares it with free storage and downLoadTile saves it
     * with the record.
     */
    private long predictSize;

    /**
     * Per-tile size estimate for the map type; an unknown type leaves it 0, which makes every
     * estimate 0.
     */
    private long unitSize;

    /**
     * Kept as a field so that onDestroy can close the adapter that downLoadTile opens and leaves
     * open.
     */
    private OfflineMapDbAdapter offlineMapDbAdapter;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
           setContentView(R.layout.activity_offline_map_download);
           initView();
    }

    private void initView(){
        Intent intent = getIntent();
        if(intent != null){
            offlineMaptTitle = intent.getStringExtra("title");
            // The default of -1 matches none of the type branches below.
            offlineMapType = intent.getIntExtra("type", -1);
            latLngs = intent.getParcelableArrayListExtra("latLngs");
            currentMaxLevel =intent.getIntExtra("currentMaxLevel",16);
        }
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, offlineMaptTitle + "下载");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
                CheckPub();
            }

            @Override
            public void onRight2Click() {

            }
        });

        Name = findViewById(R.id.Name);

        seekBar = findViewById(R.id.SeekBar);

        LevelTips = findViewById(R.id.LevelTips);

        // The range of 2 to 19 bounds the levels that CalculateLevelInfo loops over, and the
        // minimum of 2 matches that loop's start.
        seekBar.getConfigBuilder()
                .min(2)
                .max(19)
                .progress(currentMaxLevel)
                .sectionCount(1)
                .trackColor(ContextCompat.getColor(this, R.color.green_100))
                .secondTrackColor(ContextCompat.getColor(this, R.color.colorPrimary))
                .sectionTextPosition(1)
                .sectionTextColor(ContextCompat.getColor(this, R.color.colorDark))
                .showSectionText()
                .alwaysShowBubble()
                .touchToSeek()
                .build();

        seekBar.setOnProgressChangedListener(new BubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
                // Each move updates the top level first, so the recomputed estimate uses the new
                // value.
                currentMaxLevel = progress;
                CalculateLevelInfo();
            }

            @Override
            public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {

            }

            @Override
            public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {

            }
        });

        // Each known type sets both the subfolder and the per-tile size that predictSize is built
        // from.
        if(offlineMapType == 1){
            Directory = config.offlineMapGooglePath+ "/GoogleSatellite";
            unitSize = 62771;
        }else if(offlineMapType == 2){
            Directory = config.offlineMapGooglePath+ "/GoogleTraffic";
            unitSize = 21402;
        } else if(offlineMapType == 3){
            Directory = config.offlineMapGooglePath+ "/GoogleTopographic";
            unitSize = 38401;
        }

        FileUtil.initDirectory(Directory);

        // Runs the first estimate on the main thread 300 ms after initView returns, so the tips
        // show a figure before the user touches the seek bar.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CalculateLevelInfo();
            }
        }, 300);

    }

    private void CalculateLevelInfo(){

        // Bounds start at the first point, so the loop can only widen them.
        maxLng = latLngs.get(0).longitude;
        minLng = latLngs.get(0).longitude;
        maxLat = latLngs.get(0).latitude;
        minLat = latLngs.get(0).latitude;

        // Each point is compared on all four sides, so the visiting order does not affect the
        // resulting box.
        for (int i = latLngs.size() - 1; i >= 0; i--) {
            LatLng latLng = latLngs.get(i);
            if(latLng.longitude > maxLng){
                maxLng = latLng.longitude;
            }
            if(latLng.longitude < minLng){
                minLng = latLng.longitude;
            }
            if(latLng.latitude > maxLat){
                maxLat = latLng.latitude;
            }
            if(latLng.latitude < minLat){
                minLat = latLng.latitude;
            }
        }
        // Reset here because the method reruns on every seek bar change and would otherwise add to
        // the previous total.
        totalCount = 0;

        StringBuilder allLevel = new StringBuilder();

        for (int i = 2; i <= currentMaxLevel; i++) {

            // Both spans halve with each level; for example, at level 16 span_highRes is 360 /
            // 65536 ≈ 0.0055 degrees, and i / 5 is integer division, giving 3, so minLat is
            // lowered by three span_lowRes.
            double span_lowRes = 170.10225755961318 / Math.pow(2.0, (double) i);

            double span_highRes = 360.0 / Math.pow(2.0, (double) i);
            int currentLevelSize;

            if(i>=16){
                // at high zoom levels the bounds are widened before counting tiles
                currentLevelSize = GoogleTiles.getMercatorSize(minLng,    maxLng+span_highRes, minLat - (i / 5) * span_lowRes, maxLat,    i);
            }else{
                currentLevelSize = GoogleTiles.getMercatorSize(minLng, maxLng, minLat, maxLat, i);
            }

            // Each level adds its own tile count, so raising the top level by one adds the whole
            // count of the new level.
            totalCount = totalCount + currentLevelSize;

            allLevel.append(i).append(",");

        }

        String allLevelstr = allLevel.toString();

        // Drops the trailing comma. This needs at least one level (currentMaxLevel of 2 or more);
        // otherwise the end index is -1.
        DbZindex = allLevelstr.substring(0, allLevelstr.length()-1);

        // For example, 100 tiles of type 1 give 100 × 62771 = 6,277,100, in the same units as the
        // free storage figure it is checked against.
        predictSize = totalCount * unitSize;

        LevelTips.setText("("+ totalCount +"瓦片，"+"预计"+ FileUtil.formatFileSize(totalCount * unitSize)+")");

    }


    /**
     * Checks run in order: a non-empty name, a name not yet in the database, a predicted size
     * within free storage, and a network. On Wi-Fi the write starts at once; on any other network
     * it starts only after the user confirms in a dialog.
     */
    private void CheckPub() {

        String NameStr = Name.getText().toString();

        if (!NameStr.equals("")) {
            boolean nameUnused = checkNameUnused(NameStr);
            if (nameUnused) {

                long memoryAvailableSize = FileUtil.getMemoryAvailaleSize();

                String MsgStr = "手机可用存储空间仅" + FileUtil.formatFileSize(memoryAvailableSize) + "，请先减小离线地图下载范围或层级";

                // A failure here only shows a dialog, and the user must lower the area or the
                // level and press again.
                if(predictSize > memoryAvailableSize){

                    config.commonDialog2(this, "下载提示", MsgStr
                    );

                }else{

                    if (NetworkUtils.isConnected()) {
                        if (NetworkUtils.isWifiConnected()) {

                            try {

                                downLoadTile(NameStr);

                            } catch (Exception e) {
                                // A failed write is only printed, so the screen stays open and no
                                // event is posted.
                                e.printStackTrace();
                            }

                        } else {

                            new MaterialDialog.Builder(this)
                                    .title("下载提示")
                                    .content("当前处于2G/3G/4G网络，下载将耗费流量，是否继续下载？")
                                    .positiveText("点击继续").positiveColorRes(R.color.colorPrimary)
                                    .negativeColorRes(R.color.grey_500)
                                    .negativeText("稍后下载")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                            dialog.dismiss();

                                            try {

                                                // Reads the name captured before the dialog was
                                                // shown, not the field's text at the moment of the
                                                // click.
                                                downLoadTile(NameStr);

                                            } catch (Exception e) {

                                                e.printStackTrace();

                                            }

                                        }
                                    })
                                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(MaterialDialog dialog, DialogAction which) {

                                            dialog.dismiss();

                                        }
                                    }).show();

                        }
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "当前没有网络，不能下载");
                    }

                }



            } else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "该名称已存在，请修改");
            }
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请输入该条数据名称");

        }
    }


    /**
     * Opens and closes its own adapter around a single title lookup; a null result means that no
     * record uses the name.
     */
    private boolean checkNameUnused(String NameStr) {
        offlineMapDbAdapter = new OfflineMapDbAdapter(this);
        offlineMapDbAdapter.open();
        OfflineMapRecord offlineMapRecord = offlineMapDbAdapter.queryRecordByTitle(NameStr);
        offlineMapDbAdapter.close();
        if (offlineMapRecord == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts the record first, then writes an .mbtiles file named after the title that holds only
     * the metadata entry. The record id is posted through EventBus only if the file exists after
     * the writer is closed.
     */
    public void downLoadTile(String title) throws Exception {

        offlineMapDbAdapter = new OfflineMapDbAdapter(this);
        offlineMapDbAdapter.open();

        //构建数据实体
        record_id = offlineMapDbAdapter.createrecord(
                DateUtil.getUnixCurrentTimeMillis(),
                title,
                DbZindex,
                predictSize,
                offlineMapType,
                DataUtil.getLatLngsString(latLngs),
                totalCount,
                0,
                0,
                0L,
                maxLat,
                minLat,
                maxLng,
                minLng,
                currentMaxLevel,
                ""
        );

        // The title becomes the file name, so the database name check in CheckPub also keeps file
        // names apart.
        MBTilesFilePath = Directory + "/"+ title+ ".mbtiles";

        MBTilesWriter writer = new MBTilesWriter(new File(MBTilesFilePath));

        MetadataEntry md = new MetadataEntry();

        md.setTilesetName( title );
        md.setTilesetType(MetadataEntry.TileSetType.OVERLAY);
        md.setTilesetVersion("0.1.0");
        md.setTilesetDescription("");
        md.setTileMimeType(MetadataEntry.TileMimeType.JPG);
        md.setAttribution("Tiles are Open Source!");
        // The stored bounds are fixed to the whole world, not to the chosen area's box.
        md.setTilesetBounds(-180, -85, 180, 85);

        writer.addMetadataEntry(md);

        File file = writer.close();

        if (file.exists()) {

            // The long row id is narrowed to int for the event.
            EventBus.getDefault().post(new AddOfflineMapEvent((int)record_id));

            finish();

            // This also closes the range screen through its static reference, while that screen
            // is still there.
            if (OfflineMapRangeActivity.instance != null) {
                OfflineMapRangeActivity.instance.finish();
            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the adapter left open by downLoadTile, or the one from the last name check.
        if (offlineMapDbAdapter != null) {
            offlineMapDbAdapter.close();
        }

    }


}
