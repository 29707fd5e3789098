/*
 * Shows one recorded track on an AMap map, with its stats panel, photo markers, replay, export,
 * edit and delete actions. onActivityCreate reads the intent extras, wires the views and popup,
 * and creates the map. onMapLoaded then posts AMAP_LOADED to handler, which either requests the
 * cloud detail through NoHttp or reads the local PathRecord from PathDbAdapter. Both sources end
 * in setupRecord and GpxParseCompleted, which fill mOriginLatLngList and globalPathline and draw
 * everything in addOriginTrace. Uploading is event driven: StartUpload sends the text through
 * SyncUtil. EventBus PostEvents then drive a one-at-a-time photo queue (waitUploadImageList),
 * while a Timer polls upload_status against upPicPathString until every photo is counted.
 */
package com.dranono.android.kunappcollect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.codebutchery.androidgpx.data.GPXDocument;
import com.codebutchery.androidgpx.data.GPXSegment;
import com.codebutchery.androidgpx.data.GPXTrack;
import com.codebutchery.androidgpx.data.GPXTrackPoint;
import com.codebutchery.androidgpx.xml.GPXListeners;
import com.codebutchery.androidgpx.xml.GPXParser;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.event.DeleteLineEvent;
import com.dranono.android.kunappcollect.event.EditLineEvent;
import com.dranono.android.kunappcollect.event.EditMakerPicEvent;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.MarkerBean;
import com.dranono.android.kunappcollect.model.PicPointsInfo;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.record.NormalPicRecord;
import com.dranono.android.kunappcollect.record.PathDbAdapter;
import com.dranono.android.kunappcollect.record.PathRecord;
import com.dranono.android.kunappcollect.record.TraceRePlay;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.PopWinShare;
import com.dranono.android.kunappcollect.ui.view.SegmentedGroup;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.dom4j.Document;
import org.dom4j.Element;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轨迹展示
 */
public class RecordShowActivity extends CommonActivity implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        AMap.OnMapClickListener, GPXListeners.GPXParserListener {

    /**
     * Every lifecycle callback below forwards to this view (onCreate, onResume, onPause,
     * onSaveInstanceState, onDestroy), which the map SDK needs in order to render and release the
     * map.
     */
    private MapView mMapView;
    /**
     * Obtained once in initMap, which runs at the end of onActivityCreate. Every camera, marker
     * and polyline call in this class goes through it, so it must not be used before initMap.
     */
    private AMap mAMap;
    /**
     * 绑定一个触发展示的btn
     */
    private ToggleButton mDisplaybtn;
    /**
     * 存放点的经纬度坐标
     */
    private List<LatLng> mOriginLatLngList;
    /**
     * 线程池
     */
    private ExecutorService mThreadPool;
    /**
     * 轨迹回放任务处理
     */
    private TraceRePlay mRePlay;
    /**
     * 存放图片的layer
     */
    private LinearLayout markerView;
    /**
     * 原始轨迹线条
     */
    private Polyline mOriginPolyline;
    /**
     * 原始轨迹中起点的marker
     */
    private Marker mOriginStartMarker;
    /**
     * 原始轨迹中终点的marker
     */
    private Marker mOriginEndMarker;
    /**
     * 原始轨迹中移动的marker
     */
    private Marker mOriginRoleMarker;
    /**
     * 存放图片的marker
     */
    private ArrayList<Marker> mPicMarkers = new ArrayList<Marker>();
    /**
     * Photo points of the current record, set in GpxParseCompleted. onEditMakerPicEvent indexes it
     * with the MarkerBean id, which is the loop index assigned in addOriginTrace, so its order
     * must match the order in which the markers were created.
     */
    private List<PicPointsInfo> mPicMarkersList;
    /**
     * 控制着原始轨迹的显示
     */
    private boolean mGraspChecked = false;
    /**
     * Only startMove reads this flag; a replay is started only while it is true.
     */
    private boolean mOriginChecked = true;

    /**
     * 原始轨迹相关view
     */
    private View InfoPanel;
    /**
     * Tapping this view refits the camera to the track bounds, with a bottom padding that depends
     * on fullFlag.
     */
    private View clayout;
    private LinearLayout panel;
    private TextView tit;
    private TextView timetotime;
    private TextView count;
    private View jiaBtn;
    private View jianBtn;
    private View locationBtn;
    private TextView desc;
    private TextView fold;

    private TextView speed;
    private TextView time;
    private TextView upStatus;
    private TextView upStatus2;

    /**
     * Made visible only for cloud records, where GpxParseCompleted fills in the uploader's avatar
     * and name.
     */
    private View UserAvatarWrap;
    private ImageView avatar;
    private TextView userName;

    /**
     * Read only by popUpMyOverflow, whose horizontal offset is derived from this bar's height.
     */
    private View topNav;
    private SegmentedGroup mSegmentedGroup;
    /**
     * Created lazily in startSingleLocation and kept after stopLocation so that it can be reused.
     * onDestroy destroys it and sets it back to null. The location button checks for null to
     * decide whether to stop a running request first.
     */
    private AMapLocationClient locationClientSingle = null;
    /**
     * 单次定位的Option 对象定义
     */
    public AMapLocationClientOption mSingleLocationOption = null;
    /**
     * A value of 1 hides isopenView, which marks a non-public track. For cloud records it also
     * lets the handler fetch the detail whatever detail_type is. onActivityResult updates it after
     * an edit.
     */
    private int isopen;
    /**
     * The first successful location result after resume zooms to level 18; later ones only pan.
     * onPause resets it, so coming back to the screen zooms again.
     */
    private boolean mFirstFix = false;
    /**
     * The title given to every photo marker. onMarkerClick and onEditMakerPicEvent compare marker
     * titles against it to tell photo markers apart from the start, end and moving markers, which
     * have no title.
     */
    private String picObj = "picMaker";
    private double myLatitude;
    private double myLongitude;
    /**
     * True while the info panel is slid away and the track is framed with 50 dp padding on every
     * side. onMapClick toggles it, and the clayout and edit-result paths read it.
     */
    private boolean fullFlag = false;
    /**
     * The track being shown. It is replaced by a database query (local load, StartUpload, after a
     * photo edit) or by the PathRecord built from the cloud response, and setupRecord always draws
     * whatever it holds.
     */
    private PathRecord mRecord = null;
    private PathDbAdapter DbHepler;
    private NormalPicDbAdapter PicDbHepler;
    private int clickpos;
    /**
     * A value of 1 means the record comes from the server and 0 means it is local. It selects the
     * data source, the popup items, the photo source for markers, the activity a photo marker
     * opens and the delete path.
     */
    private int isCloud;
    private View addToIndex;
    private View upToCloud;
    private MaterialDialog UploadInitDialog;
    private boolean canbesync = false;
    /**
     * Decides in uploadPathTextSuccess whether photos are queued for upload or only marked as
     * deferred (isSync 2). On WiFi it is set true; otherwise the checkbox in showMultiChoice sets
     * it.
     */
    private boolean canbesyncimgs = true;
    /**
     * A comma-terminated list of numeric photo ids that count as finished, for example "12,15,".
     * Entries are added on upload success, for photos already synced, and for entries that are
     * never queued. The timer's update compares it with upPicPathString.
     */
    private String upload_status = "";
    private boolean comp = false;
    private boolean Allcomp = false;
    private MaterialDialog UploadProgressDialog;
    /**
     * True while InfoPanel is hidden; the fold button flips it and its label together.
     */
    private boolean isFold = true;
    private int panelHeight;
    private List<Marker> saveMarkerList;
    /**
     * Progress step added for each already-synced photo that sync_image skips. comp sets it back
     * to 0.
     */
    private int perProgress = 0;
    /**
     * Dialog maximum: two steps per comma entry of upPicPathString. Because splitting "" yields
     * one empty element, a record with no photos still gets 2. Three photos give 6, and text
     * success moves the bar to 3.
     */
    private int allProgress = 0;
    private CustomProgressDialogDark loadingDialog = null;
    /**
     * Comma-separated entries of the form path|id, built by DataUtil.getPicPointsPath. Splitting
     * an entry on "|" gives the path at index 0 and the id part at index 1. The numeric photo id
     * is the text of the id part before its first "_".
     */
    private String upPicPathString = "";
    /**
     * Number of photos counted as synced in this run. It is written through UpdateUpPicNum once
     * update sees every photo complete.
     */
    private int PicNum = 0;
    /**
     * FIFO queue of id part + "w@w" + path. Only the head is uploaded. It is removed on success or
     * when already synced, and then uploadWait starts the next one, so photo uploads run strictly
     * one after another.
     */
    private List<String> waitUploadImageList = new ArrayList<>();
    /**
     * Polls every 300 ms, after a first delay of 1 s, by posting message 1 to checkuploadstatus.
     * update cancels it once all photos are complete, and onDestroy cancels it through stopTimer.
     */
    private Timer UploadNumberChangeTimer = null;
    private TimerTask UploadNumberChangetask = null;
    private View isopenView;
    private TextView tvDistance;
    /**
     * A value of 0 selects the cloud detail URL and lets non-public cloud records load. Any other
     * value selects the around-detail URL and blocks non-public records with a dialog.
     */
    private int detail_type;
    private View title_lly_back;
    private View title_lly_more;
    /**
     * Overflow popup with edit, export and delete items, set up in onActivityCreate. For cloud
     * records the edit item and its separators are hidden.
     */
    private PopWinShare popwindows;
    private PathDbAdapter pathDbAdapter;
    /**
     * Thread started through startThread when the upload progress dialog is shown. The dialog's
     * cancel listener interrupts it.
     */
    private Thread mThread;
    /**
     * One listener serves every button of the screen and dispatches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.displaybtn:
                    // Starts a replay and makes the toggle unclickable. onTraceUpdateFinish
                    // unchecks it and makes it clickable again, so a second replay cannot start
                    // while one is running.
                    if (mDisplaybtn.isChecked()) {
                        startMove();
                        mDisplaybtn.setClickable(false);
                    }
                    break;
                // Zoom buttons animate by one level; the camera listener in initMap disables them
                // at the zoom limits.
                case R.id.jia:
                    changeCamera(
                            CameraUpdateFactory.zoomIn(),
                            null);
                    break;
                case R.id.jian:
                    changeCamera(
                            CameraUpdateFactory.zoomOut(),
                            null);
                    break;
                case R.id.clayout:
                    // In full-screen mode the track is framed with 50 dp on all sides. Otherwise
                    // the bottom padding is the panel height, so the track is not drawn under the
                    // panel.
                    if (fullFlag) {
                        changeCamera(CameraUpdateFactory
                                        .newLatLngBoundsRect(
                                                getBounds(),
                                                DensityUtil.dp2px(50),
                                                DensityUtil.dp2px(50),
                                                DensityUtil.dp2px(50),
                                                DensityUtil.dp2px(50)),
                                null
                        );
                    } else {
                        changeCamera(CameraUpdateFactory
                                        .newLatLngBoundsRect(
                                                getBounds(),
                                                DensityUtil.dp2px(50),
                                                DensityUtil.dp2px(50),
                                                DensityUtil.dp2px(50),
                                                panel.getHeight()),
                                null
                        );
                    }
                    break;
                case R.id.location:
                    // A client that already exists is stopped and then started again, so every tap
                    // asks for a new one-shot location. Exceptions from starting are only printed.
                    if (locationClientSingle == null) {
                        try {
                            startSingleLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        stopSingleLocation();
                        try {
                            startSingleLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // For local records this only shows a toast that the feature is being upgraded;
                // cloud records get no reaction.
                case R.id.upToCloud:
                    if (isCloud == 0) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "功能升级中，暂时无法使用");
                    }
                    break;
                case R.id.desc:
                    showDescContent(desc.getText().toString());
                    break;
                case R.id.fold:
                    if (isFold) {
                        isFold = false;
                        fold.setText("收起");
                        InfoPanel.setVisibility(View.VISIBLE);
                    } else {
                        isFold = true;
                        fold.setText("详细信息");
                        InfoPanel.setVisibility(View.GONE);
                    }
                    // The 200 ms delay gives the layout time to apply the new InfoPanel
                    // visibility, so panel.getHeight() returns the new height when the camera is
                    // refitted.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            changeCamera(CameraUpdateFactory
                                            .newLatLngBoundsRect(
                                                    getBounds(),
                                                    DensityUtil.dp2px(50),
                                                    DensityUtil.dp2px(50),
                                                    DensityUtil.dp2px(50),
                                                    panel.getHeight()),
                                    null
                            );
                        }
                    }, 200);
                    break;
                case R.id.title_lly_back:
                    onBackPressedSupport();
                    // shutdownNow interrupts any replay task still running in the pool as the
                    // screen is left.
                    if (mThreadPool != null) {
                        mThreadPool.shutdownNow();
                    }
                    break;
                case R.id.title_lly_more:
                    popwindows.showPopupWindow(title_lly_more);
                    break;
                default:
                    break;
            }
        }
    };
    private int mRecordItemId;
    private String userId;
    private String pass;
    private int isUpPicNum;

    /**
     * Interrupts the previous thread before replacing it, so this field only ever references the
     * most recently started thread.
     */
    private void startThread(Runnable runnable) {
        if (mThread != null)
            mThread.interrupt();
        mThread = new Thread(runnable);
        mThread.start();
    }

    /**
     * Only drops the reference; it does not interrupt the thread.
     */
    private void stopThread() {
        if (mThread != null) {
            mThread = null;
        }
    }

    /**
     * Registers for EventBus before anything else; onDestroy unregisters. The upload flow depends
     * on PostEvent and EditMakerPicEvent arriving here.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record_show);
        EventBus.getDefault().register(this);
        /**
         * 获取地图控件引用
         */
        mMapView = (MapView) findViewById(R.id.map);
        /**
         * 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，
         * 实现地图生命周期管理
         */
        mMapView.onCreate(savedInstanceState);
        // The stored preference, with a default of "纯色+渐变", overrides the field's initial "纹理".
        // GetPolylineOptions switches between the texture and color styles on this value.
        guijiLineType = UserPreference.getInstance().getString("guijiLineType", "纯色+渐变");
        mDisplaybtn = (ToggleButton) findViewById(R.id.displaybtn);
        final Intent intent = getIntent();
        //获取线程池实例
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 3);
        if (intent != null) {
            // Defaults when an extra is missing: record id -1, list position -1, public (isopen
            // 1), detail_type 0 and local (isCloud 0).
            mRecordItemId = intent.getIntExtra("record_id", -1);
            clickpos = intent.getIntExtra("clickpos", -1);
            isopen = intent.getIntExtra("isopen", 1);
            detail_type = intent.getIntExtra("detail_type", 0);
            isCloud = intent.getIntExtra("isCloud", 0);
        }

        topNav = findViewById(R.id.topNav);
        locationBtn = findViewById(R.id.location);
        jiaBtn = findViewById(R.id.jia);
        jianBtn = findViewById(R.id.jian);
        clayout = findViewById(R.id.clayout);
        upToCloud = findViewById(R.id.upToCloud);
        addToIndex = findViewById(R.id.addToIndex);
        panel = (LinearLayout) findViewById(R.id.panel);
        title_lly_back = findViewById(R.id.title_lly_back);
        title_lly_more = findViewById(R.id.title_lly_more);
        isopenView = findViewById(R.id.isopen);
        tit = (TextView) findViewById(R.id.tit);
        tvDistance = (TextView) findViewById(R.id.tvDistance);
        time = (TextView) findViewById(R.id.time);
        speed = (TextView) findViewById(R.id.speed);
        count = (TextView) findViewById(R.id.count);
        timetotime = (TextView) findViewById(R.id.timetotime);
        desc = (TextView) findViewById(R.id.desc);
        fold = (TextView) findViewById(R.id.fold);
        InfoPanel = findViewById(R.id.InfoPanel);
        upStatus = (TextView) findViewById(R.id.upStatus);
        upStatus2 = (TextView) findViewById(R.id.upStatus2);
        UserAvatarWrap = findViewById(R.id.UserAvatarWrap);
        avatar = (ImageView) findViewById(R.id.avatar);
        userName = (TextView) findViewById(R.id.username);
        jianBtn.setOnClickListener(clickListener);
        jiaBtn.setOnClickListener(clickListener);
        clayout.setOnClickListener(clickListener);
        locationBtn.setOnClickListener(clickListener);
        upToCloud.setOnClickListener(clickListener);
        addToIndex.setOnClickListener(clickListener);
        mDisplaybtn.setOnClickListener(clickListener);
        title_lly_back.setOnClickListener(clickListener);
        title_lly_more.setOnClickListener(clickListener);
        desc.setOnClickListener(clickListener);
        fold.setOnClickListener(clickListener);

        // The numeric stat fields share the DIN font loaded from assets.
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/i_finance_primary_home_rn_din.ttf");
        time.setTypeface(fontFace);
        speed.setTypeface(fontFace);
        count.setTypeface(fontFace);
        tvDistance.setTypeface(fontFace);
        // Get segmented control and set it's listener
        //获取地图类型分段开关
        mSegmentedGroup = (SegmentedGroup) findViewById(R.id.segmented_group);
        // The two segments switch the map between the normal and satellite types; other ids are
        // ignored.
        mSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio0:
                        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
                        break;
                    case R.id.radio1:
                        mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                        break;
                    default:
                        break;
                }
            }
        });
        // isopenView is visible only for tracks that are not public.
        if (isopen == 1) {
            isopenView.setVisibility(View.GONE);
        } else {
            isopenView.setVisibility(View.VISIBLE);
        }
        popwindows = new PopWinShare(RecordShowActivity.this);
        LinearLayout PopeditLineview = (LinearLayout) popwindows.getPopContentView().findViewById(R.id.PopeditLine);
        LinearLayout PopexportLine = (LinearLayout) popwindows.getPopContentView().findViewById(R.id.PopexportLine);
        LinearLayout PopdeleLine = (LinearLayout) popwindows.getPopContentView().findViewById(R.id.PopdeleLine);
        // Cloud records cannot be edited here, so the edit item and both separator lines are
        // hidden.
        if (isCloud == 1) {
            View closeviewline = popwindows.getPopContentView().findViewById(R.id.slines);
            View closeviewline2 = popwindows.getPopContentView().findViewById(R.id.slines2);
            PopeditLineview.setVisibility(View.GONE);
            closeviewline.setVisibility(View.GONE);
            closeviewline2.setVisibility(View.GONE);
        }
        // Passes the current title, description, id, list position and public flag. The result
        // comes back to onActivityResult under request code 101.
        PopeditLineview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popwindows.dismiss();
                Intent intent = new Intent(RecordShowActivity.this, EditPathLineActivity.class);
                intent.putExtra("globalDesc", globalDesc);
                intent.putExtra("globalTit", globalTit);
                intent.putExtra("mRecordItemId", mRecordItemId);
                intent.putExtra("clickpos", clickpos);
                intent.putExtra("isopen", isopen);
                startActivityForResult(intent, 101);
            }
        });
        PopexportLine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The export source is the track name plus ".gpx" inside config.defaultTracksPath,
                // so renaming a track changes which file is looked up. When that file is missing,
                // only a toast is shown.
                String filename = mRecord.getGuijiName() + ".gpx";
                if (!FileUtil.fileExists(config.defaultTracksPath + "/" + filename)) {
                    popwindows.dismiss();
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "轨迹文件缺失");
                    return;
                }
                FileUtil.initDirectory(config.defaultTracksExportPath);
                FileUtil.copy(config.defaultTracksPath + "/" + filename, config.defaultTracksExportPath + "/" + filename);
                // The popup closes at once, and the success dialog appears 520 ms later, after the
                // copy call has returned.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        new MaterialDialog.Builder(RecordShowActivity.this)
                                .title("导出成功")
                                .content("轨迹已导出，文件名为：\n" + filename + "\n存储目录为：“手机存储卡/\nbiotracks/tracks_export”")
                                .positiveText(R.string.confirm)
                                .show();
                    }
                }, 520);
                popwindows.dismiss();
            }
        });
        PopdeleLine.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popwindows.dismiss();
                // The cloud delete asks for confirmation and then posts the delete request. The
                // local dialog swaps the roles: its positive button cancels and its negative
                // button deletes.
                if (isCloud == 1) {
                    new MaterialDialog.Builder(RecordShowActivity.this)
                            .title(null)
                            .content("您确定删除此条【云端】的轨迹吗？")
                            .positiveText("确定")
                            .positiveColorRes(R.color.colorPrimary)
                            .negativeColorRes(R.color.colorPrimary)
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    deleteCloudGuiji(String.valueOf(mRecordItemId));
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                } else {
                    new MaterialDialog.Builder(RecordShowActivity.this)
                            .title("提示")
                            .content("您确定删除此条【本地】的轨迹吗？这将是不可逆的，请谨慎操作")
                            .positiveText("取消")
                            .positiveColorRes(R.color.grey_600)
                            .negativeColorRes(R.color.error_color)
                            .negativeText("删除")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    // Local delete, in order: the UpdatePublic call (whose
                                    // pattern, used again for isSync, pairs a match column and
                                    // value with a column|new-value string) sets track_id to 0.
                                    // Then the GPX file is removed, and DeleteLineEvent carries
                                    // the record id and list position before the screen closes.
                                    PicDbHepler = new NormalPicDbAdapter(RecordShowActivity.this);
                                    PicDbHepler.open();
                                    PicDbHepler.UpdatePublic("track_id", mRecordItemId, "track_id|0");
                                    PicDbHepler.close();
                                    FileUtil.deleteFile(mRecord.getPathFile());
                                    EventBus.getDefault().post(new DeleteLineEvent(mRecordItemId, clickpos));
                                    onBackPressedSupport();
                                }
                            })
                            .show();
                }
            }
        });
        // userId may be null; checkUpToCloud reads it again and stops with a toast when it is
        // still null.
        userId = UserPreference.getInstance().getString("userid", null);
        pass = UserPreference.getInstance().getString("pass", null);
        // At this point no polyline or markers exist and mOriginLatLngList is null.
        // setOriginEnable therefore only makes the replay toggle clickable, and resetOriginRole
        // returns at once.
        setOriginEnable(true);
        resetOriginRole();
        initMap();
    }

    /**
     * Checks in order: login status, a stored user id, any network, then WiFi. On WiFi the upload
     * starts at once with photos. On other networks a dialog offers photo upload, and
     * canbesyncimgs starts false until the user ticks it.
     */
    public void checkUpToCloud() {
        if (config.loginSuccessStatus() == 1) {
            userId = UserPreference.getInstance().getString("userid", null);
            if (userId != null) {
                if (NetworkUtils.isConnected()) {
                    if (NetworkUtils.isWifiConnected()) {
                        StartUpload();
                        canbesyncimgs = true;
                    } else {

                        canbesyncimgs = false;
                        showMultiChoice("当前非Wifi网络，不建议立即同步图片", null);
                    }
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "无网状态下不能使用同步功能");
                }
            } else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "没有获取到用户信息，请重新登录");
            }
        } else {
            new MaterialDialog.Builder(this)
                    .title("登录提示")
                    .content("请先登录后再来发布吧！")
                    .positiveText("去登陆")
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            dologin(RecordShowActivity.this);
                        }
                    })
                    .show();
        }
    }

    /**
     * Opens the login screen without waiting for a result, so an upload has to be started again
     * after logging in.
     */
    public void dologin(Context mContext) {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * alwaysCallMultiChoiceCallback makes the selection callback run on every tick change. With
     * the single item, one selected text means "upload photos now". autoDismiss(false) means each
     * button has to dismiss the dialog itself, which both callbacks do.
     */
    public void showMultiChoice(String tip, Integer[] mDefaultSelections) {
        String[] allItems = {"立即同步图片"};
        UploadInitDialog = new MaterialDialog.Builder(this)
                .title("同步到云端")
                .content(tip)
                .iconRes(R.drawable.cloudicon2)
                .limitIconToDefaultSize()
                .items(allItems)
                .itemsCallbackMultiChoice(mDefaultSelections, new MaterialDialog.ListCallbackMultiChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, Integer[] which, CharSequence[] text) {
                        if (text.length == 1) {
                            canbesyncimgs = true;
                        } else {
                            canbesyncimgs = false;
                        }
                        return true;
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        StartUpload();
                    }
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("开始同步")
                .autoDismiss(false)
                .neutralColorRes(R.color.grey_600)
                .neutralText("取消")
                .show();
    }

    /**
     * Re-reads the record from the database so the text sent is current, then hands it to
     * SyncUtil. The result arrives later as a PostEvent, "uploadPathTextSuccess" or
     * "uploadPathTextFail". Counters and flags are reset here so that a second run starts from
     * zero.
     */
    private void StartUpload() {
        canbesync = true;
        PicNum = 0;
        pathDbAdapter = new PathDbAdapter(this);
        mRecord = pathDbAdapter.queryRecordById(mRecordItemId);
        SyncUtil.getInstance(this).UploadPathTextToCloud(mRecord, 1);
        upload_status = "";
        comp = false;
        Allcomp = false;
        String[] pichs = upPicPathString.split(",");
        if (pichs.length > 0) {
            allProgress = pichs.length * 2;
        } else {
            allProgress = 1;
        }
        perProgress = 1;
        showProgressDeterminateDialog();
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap. Its neutral button only closes the
     * window, while the upload keeps running through the EventBus callbacks, which later update or
     * dismiss this dialog.
     */
    public void showProgressDeterminateDialog() {
        UploadProgressDialog = new MaterialDialog.Builder(this)
                .title("同步进度")
                .content("同步中，请稍等")
                .cancelable(false)
                .contentGravity(GravityEnum.CENTER)
                .progress(false, allProgress, true)
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (mThread != null) {
                            mThread.interrupt();
                        }
                    }
                })
                .neutralText("关闭此窗口")
                .neutralColorRes(R.color.grey_500)
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        final MaterialDialog dialog = (MaterialDialog) dialogInterface;
                        startThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Starts the upload of the queue head only; an empty queue does nothing. The entry is split on
     * "w@w" back into its id part and path.
     */
    public void uploadWait() {
        if (waitUploadImageList.size() > 0) {
            String[] first = waitUploadImageList.get(0).split("w@w");
            sync_image(first[0], first[1]);
        }
    }

    /**
     * setCompoundDrawables draws using the drawable's bounds, so bounds are set to the intrinsic
     * minimum size first; GoNoSync does the same.
     */
    private void GoSync() {
        Drawable success = getResources().getDrawable(R.drawable.license_scan_ok);
        success.setBounds(0, 0, success.getMinimumWidth(), success.getMinimumHeight());
        upStatus.setVisibility(View.VISIBLE);
        upStatus.setCompoundDrawables(success, null, null, null);
        upStatus.setText("已同步");
    }

    private void GoNoSync() {
        Drawable error = getResources().getDrawable(R.drawable.license_scan_failed);
        error.setBounds(0, 0, error.getMinimumWidth(), error.getMinimumHeight());
        upStatus.setVisibility(View.VISIBLE);
        upStatus.setCompoundDrawables(error, null, null, null);
        upStatus.setText("未同步");
    }

    /**
     * Recounts the synced photos of the track this photo belongs to and stores the count in the
     * path table. A track_id of 0 means the photo is not linked to any track, so nothing is
     * updated. It always returns true.
     */
    private boolean sync_number(int pic_id) {
        PicDbHepler = new NormalPicDbAdapter(this);
        PicDbHepler.open();
        Cursor result_pic = PicDbHepler.queryOneRecordById(pic_id);
        if (result_pic.getInt(result_pic.getColumnIndex("track_id")) != 0) {
            int track_id = result_pic.getInt(result_pic.getColumnIndex("track_id"));
            DbHepler = new PathDbAdapter(this);
            int i_count = PicDbHepler.getTrackSyncCount(track_id);
            DbHepler.UpdateUpPicNum(track_id, i_count);
        }
        result_pic.close();
        PicDbHepler.close();
        return true;
    }

    /**
     * The numeric id is the part of id_item before "_", so "12_x" gives 12. A photo whose isSync
     * is neither 0 nor 2 is already uploaded: it is popped, counted and recorded, the bar
     * advances, and the next photo starts at once. Other photos go to sync_pic_Submit, and the
     * queue moves on only when "uploadPicPathSuccess" arrives. It always returns false.
     */
    private boolean sync_image(String id_item, String path_item) {
        PicDbHepler = new NormalPicDbAdapter(this);
        PicDbHepler.open();
        int pic_id = Integer.parseInt(id_item.split("_")[0]);
        NormalPicRecord picRecord = PicDbHepler.queryRecordById(pic_id);
        if (picRecord.getIsSync() != 0 && picRecord.getIsSync() != 2) {
            waitUploadImageList.remove(0);
            upload_status = upload_status + pic_id + ",";
            PicNum++;
            UploadProgressDialog.setProgress(UploadProgressDialog.getCurrentProgress() + perProgress);
            sync_number(pic_id);
            uploadWait();
        } else {
            sync_pic_Submit(String.valueOf(pic_id), path_item, picRecord.getmAddDate());
        }
        return false;
    }

    /**
     * resourceSyncId joins user id, photo id and the photo's add time with "_". With userId "7",
     * id "12" and addtime 1000 it is "7_12_1000".
     */
    private void sync_pic_Submit(final String id, final String pic_item, final long addtime) {
        Map params = new HashMap();
        params.put("needCompress", 90);
        params.put("mode", "pic");
        params.put("upResourcePath", pic_item);
        params.put("resourceSyncId", userId + "_" + id + "_" + addtime);
        SyncUtil.getInstance(this).NewFileUploadToYun(config.UPLOADPIC_TYPE_PATH_PIC, params);
    }

    /**
     * Reuses the existing client. High-accuracy mode is used when any network is up; otherwise
     * device sensors only, with a toast. The request is one-shot with the location cache disabled,
     * so every call returns a new position to locationSingleListener.
     */
    void startSingleLocation() throws Exception {
        if (locationClientSingle == null) {
            locationClientSingle = new AMapLocationClient(RecordShowActivity.this);
        }
        //初始化单次定位Option
        AMapLocationClientOption mSingleLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        if (NetworkUtils.isConnected()) {
            mSingleLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "当前没有可用网络，使用设备GPS定位");
            mSingleLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        }
        //单次定位
        mSingleLocationOption.setOnceLocation(true);
        //关闭缓存机制
        mSingleLocationOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        locationClientSingle.setLocationOption(mSingleLocationOption);
        locationClientSingle.setLocationListener(locationSingleListener);
        //启动定位
        locationClientSingle.startLocation();
    }

    /**
     * The client object stays alive, so the next startSingleLocation reuses it; only onDestroy
     * releases it.
     */
    void stopSingleLocation() {
        if (locationClientSingle != null) {
            //停止定位
            locationClientSingle.stopLocation();
        }
        //停止定位后，本地定位服务并不会被销毁
    }

    /**
     * Error code 0 means success. The first success after resume zooms to level 18 around the
     * position and later ones only recenter. Failures show the error code and text, or "null" when
     * no result object arrived.
     */
    AMapLocationListener locationSingleListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {

            LatLng currentLocation = null != amapLocation ? new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()) : null;
            if (null != amapLocation && amapLocation.getErrorCode() == 0) {
                LatLng mylocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (!mFirstFix) {
                    mFirstFix = true;
                    // 当首次定位成功时，移动到定位到的位置
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            mylocation, 18));
                } else {
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mylocation));
                }
            } else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "ErrCode:" + (null == amapLocation ? "null" : amapLocation.getErrorCode() + ", errInfo:" + amapLocation.getErrorInfo()));
            }
        }
    };

    /**
     * Every camera change on this screen animates over 250 ms; callers pass null because nothing
     * needs to run after the move.
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        mAMap.animateCamera(update, 250, callback);
    }


    /**
     * The null check makes the map setup run once, even though the camera listener is set on every
     * call.
     */
    private void initMap() {
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setOnMapLoadedListener(this);//监听，当地图加载完成时调用onMapLoaded()
            setUpMap();
        }
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Zoom 20 and zoom 3 are treated as the map's upper and lower limits, and the
                // matching zoom button is disabled there.
                if (cameraPosition.zoom == 20) {
                    jiaBtn.setEnabled(false);
                } else {
                    jiaBtn.setEnabled(true);
                }
                if (cameraPosition.zoom == 3) {
                    jianBtn.setEnabled(false);
                } else {
                    jianBtn.setEnabled(true);
                }
            }
        });
    }

    /**
     * Configures the location style (it is shown only if the location layer is turned on) and the
     * UI controls. It hides the SDK's own zoom, compass and location buttons, because this screen
     * supplies its own, and routes marker and map clicks to this activity.
     */
    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.mipmap.navi_map_gps_locked));
        myLocationStyle.myLocationType(0);
        myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1);// 设置圆形的边框粗细
        // Reports privacy notice display and user consent to the map SDK, which the SDK checks
        // before it works.
        MapsInitializer.updatePrivacyShow(this,true,true);
        MapsInitializer.updatePrivacyAgree(this,true);
        mAMap.setMyLocationStyle(myLocationStyle);
        mAMap.getUiSettings().setLogoLeftMargin(28);
        mAMap.getUiSettings().setLogoBottomMargin(-40);
        mAMap.getUiSettings().setScaleControlsEnabled(true);
        mAMap.getUiSettings().setCompassEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        mAMap.getUiSettings().setRotateGesturesEnabled(false);
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnMapClickListener(this);
    }


    /**
     * start the origin trace overlay move
     */
    private void startMove() {
        // Stops a running replay first, so only one task moves the role marker at a time.
        if (mRePlay != null) {
            mRePlay.stopTrace();
        }
        if (mOriginChecked) {
            mRePlay = rePlayTrace(mOriginLatLngList, mOriginRoleMarker);
        }
    }

    /**
     * Builds a TraceRePlay over the given points with the value 100 and submits it to the pool.
     * Each update moves the given marker when it is not null, and the finish callback resets the
     * replay toggle.
     */
    private TraceRePlay rePlayTrace(List<LatLng> latlngList, final Marker updateMarker) {
        //创建ReplayTask
        TraceRePlay rePlayTrace = new TraceRePlay(latlngList, 100, new TraceRePlay.TraceRePlayListener() {

            @Override
            public void onTraceUpdating(LatLng latlng) {
                if (updateMarker != null)
                    updateMarker.setPosition(latlng);
            }

            @Override
            public void onTraceUpdateFinish() {
                mDisplaybtn.setChecked(false);
                mDisplaybtn.setClickable(true);
            }
        });
        //启动ReplayTask
        mThreadPool.execute(rePlayTrace);
        return rePlayTrace;
    }


    /**
     * reset the origin role rotate
     */

    private void resetOriginRole() {
        // With no points loaded yet it does nothing; otherwise it puts the moving marker back on
        // the first point.
        if (mOriginLatLngList == null)
            return;

        LatLng latLng = mOriginLatLngList.get(0);
        if (mOriginRoleMarker != null) {
            mOriginRoleMarker.setPosition(latLng);
        }
    }

    /**
     * 计算出覆盖这条轨迹所有范围的边框
     *
     * @return
     */
    private LatLngBounds getBounds() {
        // Includes every point of mOriginLatLngList. All camera refits on this screen use these
        // bounds, so they frame the whole track.
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (mOriginLatLngList == null)
            return b.build();
        for (int i = 0; i < mOriginLatLngList.size(); i++) {
            b.include(mOriginLatLngList.get(i));
        }
        return b.build();
    }

    /**
     * One AMapLocation per track point, carrying the speed. addOriginTrace and GetPolylineOptions
     * read speeds from it, so it must be filled before addOriginTrace runs. For local records the
     * GPX file fills it; for cloud records GpxParseCompleted sets it to the record's pathline.
     */
    private List<AMapLocation> globalPathline = new ArrayList<>();
    private String guijiLineType = "纹理";

    /**
     * Local records with an existing GPX file are read twice. dom4j builds globalPathline from the
     * first trk and its first trkseg, and GPXParser supplies the coordinates through
     * onGpxParseCompleted. When the file is missing or the path is empty, the stored pathline is
     * drawn instead, and globalPathline keeps whatever it held before. Cloud records skip the file
     * entirely.
     */
    private void setupRecord() {
        if (mRecord != null) {
            if (!mRecord.getPicspath().equals("")) {
                upPicPathString = DataUtil.getPicPointsPath(mRecord.getPicspath());
            } else {
                upPicPathString = "";
            }
            if (isCloud == 1) {
                GpxParseCompleted(null);
            } else {
                if (!mRecord.getPathFile().equals("")) {//如果有轨迹文件
                    if (FileUtil.fileExists(mRecord.getPathFile()) == true) {
                        try {
                            Document document = FileUtil.ReaderXml(mRecord.getPathFile());
                            Element tracks = document.getRootElement().element("trk");
                            Element trackseg = tracks.element("trkseg");
                            globalPathline.clear();
                            Iterator trackpoint = trackseg.elementIterator();
                            while (trackpoint.hasNext()) {
                                String lat = "";
                                String lon = "";
                                String time = "";
                                String speed = "";
                                String ele = "";
                                Element element = (Element) trackpoint.next();
                                lat = element.attributeValue("lat");
                                lon = element.attributeValue("lon");
                                // GPX coordinates are WGS-84, while the map draws in GCJ-02, so
                                // each point is converted before use.
                                double[] dl = GPSUtil.gps84_To_Gcj02(Double.parseDouble(lat), Double.parseDouble(lon));
                                time = String.valueOf(DateUtil.dateToTimestamp(element.elementText("time")));
                                speed = element.elementText("speed");
                                ele = element.elementText("ele");
                                // The point is rebuilt through the comma-separated form
                                // "lat,lon,time,speed,ele" that DataUtil.parseLocation reads, with
                                // the time already converted to a timestamp.
                                AMapLocation pointLocation = DataUtil.parseLocation(dl[0] + "," + dl[1] + "," + time + "," + speed + "," + ele);
                                globalPathline.add(pointLocation);
                            }

                            InputStream is;
                            File file = new File(mRecord.getPathFile());
                            is = new FileInputStream(file);
                            // The GPXParser result arrives in onGpxParseCompleted, which converts
                            // the points and calls GpxParseCompleted. An IOException goes to
                            // onGpxParseError with line and column 0.
                            mParser = new GPXParser(RecordShowActivity.this, null);
                            mParser.parse(is);
                        } catch (IOException e) {
                            onGpxParseError(mRecord.getPathFile(), e.getMessage(), 0, 0);
                        }
                    } else {
                        SyncUtil.getInstance(this).SneakerSuccess(this, "轨迹文件缺失", 0, 0);
                        GpxParseCompleted(DataUtil.parseLatLngList(mRecord.getPathline()));
                    }
                } else {
                    SyncUtil.getInstance(this).SneakerSuccess(this, "轨迹文件缺失", 0, 0);
                    GpxParseCompleted(DataUtil.parseLatLngList(mRecord.getPathline()));

                }
            }
        }
    }

    /**
     * Draws only when the record has a pathline, a start point and an end point. Cloud records
     * take both the drawn points and the speeds from the record's pathline, while local records
     * draw the list passed in. The trace is added only for a non-empty list, after which the panel
     * fields are filled.
     */
    private void GpxParseCompleted(List<LatLng> list) {
        List<AMapLocation> pathLine = mRecord.getPathline();
        List<PicPointsInfo> mPicPointsInfo = mRecord.getmPicPointsInfo();
        AMapLocation startPointlocation = mRecord.getStartpoint();
        AMapLocation endPointlocation = mRecord.getEndpoint();

        if (pathLine != null && startPointlocation != null && endPointlocation != null) {
            LatLng startPoint = new LatLng(startPointlocation.getLatitude(), startPointlocation.getLongitude());
            LatLng endPoint = new LatLng(endPointlocation.getLatitude(), endPointlocation.getLongitude());
            if (isCloud == 1) {
                globalPathline = pathLine;
                mOriginLatLngList = DataUtil.parseLatLngList(globalPathline);
            } else {
                mOriginLatLngList = list;
            }
            mPicMarkersList = mPicPointsInfo;
            if (mOriginLatLngList.size() > 0) {
                addOriginTrace(mOriginLatLngList.get(0), mOriginLatLngList.get(mOriginLatLngList.size() - 1), mOriginLatLngList, mPicMarkersList);
            }
            DecimalFormat df = new DecimalFormat("0.00");
            tit.setText(mRecord.getGuijiName());
            // The distance is stored in meters and shown in kilometers with two decimals: "12340"
            // becomes "12.34".
            String mtvDistance = df.format(Float.valueOf(mRecord.getDistance()) / 1000);
            tvDistance.setText(mtvDistance);
            count.setText("" + mOriginLatLngList.size());
            timetotime.setText(mRecord.getmStartDate() + " 到 " + mRecord.getmEndDate());
            if (mRecord.getDesc() == null || mRecord.getDesc().equals("")) {
                desc.setText("暂无描述");
            } else {
                desc.setText(mRecord.getDesc());
            }
            panelHeight = panel.getHeight();
            globalTit = mRecord.getGuijiName();
            globalDesc = mRecord.getDesc();
            if (isCloud == 1) {
                // Cloud durations are stored in hours and turned into seconds here: "1.5" becomes
                // 5400 seconds before secToTime. Local durations are used as seconds directly.
                String duration = String.valueOf(Float.valueOf(mRecord.getDuration()) * 3600);
                float storedSpeed = Float.valueOf(mRecord.getAveragespeed());
                String avgspeed = df.format(storedSpeed);
                speed.setText(avgspeed);
                time.setText(DateUtil.secToTime((int) Double.parseDouble(duration)));
                upStatus2.setText("" + DataUtil.getPicsSize(mRecord.getmPicPointsInfo()));
                GoSync();
                UserAvatarWrap.setVisibility(View.VISIBLE);
                // The uploader's avatar is loaded as a 15 dp circle into the panel.
                GlideApp.with(this).asBitmap()
                        .load(mRecord.getUserAvatar())
                        .circleCrop()
                        .into(new SimpleTarget<Bitmap>(DensityUtil.dip2px(this, 15), DensityUtil.dip2px(this, 15)) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                avatar.setImageBitmap(bitmap);
                            }
                        });
                userName.setText(mRecord.getUserName());
            } else {
                float storedSpeed = Float.valueOf(mRecord.getAveragespeed());
                String avgspeed = df.format(storedSpeed);
                speed.setText(avgspeed);
                time.setText(DateUtil.secToTime((int) Double.parseDouble(mRecord.getDuration())));
                if (mRecord.getIsSync() == 1) {
                    GoSync();
                }
                // Shown as uploaded count over total photo count, for example "2/5".
                upStatus2.setText(mRecord.getUpPicNum() + "/" + DataUtil.getPicsSize(mRecord.getmPicPointsInfo()));
            }
        }
    }

    // 显示文本描述的Dialog
    public void showDescContent(String descText) {
        new MaterialDialog.Builder(this)
                .title("描述")
                .content(descText)
                .positiveText(R.string.confirm)
                .show();
    }


    /**
     * Builds one style entry per globalPathline point. In texture mode each point picks one of
     * three textures, with gradient and width 48. Otherwise each point gets one of three ARGB
     * colors, with gradient only for "纯色+渐变" and width 20. The entries line up with the drawn
     * points only when both come from the same list.
     */
    public PolylineOptions GetPolylineOptions(double Max_Speed, double Min_Speed, double Average_Speed) {
        PolylineOptions polylineOptions = new PolylineOptions();
        if (guijiLineType.equals("纹理")) {
            List<BitmapDescriptor> textureList = new ArrayList<BitmapDescriptor>();
            BitmapDescriptor bitmapDescriptorFactory_big = BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line);
            BitmapDescriptor bitmapDescriptorFactory_red = BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line_red);
            BitmapDescriptor bitmapDescriptorFactory_green = BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line_green);
            textureList.add(bitmapDescriptorFactory_big);
            textureList.add(bitmapDescriptorFactory_red);
            textureList.add(bitmapDescriptorFactory_green);


            List<Integer> texureIndexList = new ArrayList<>();
            for (int num = 0; num < globalPathline.size(); num++) {
                double Speed = globalPathline.get(num).getSpeed();
                // Each point is classed against Average_Speed. Above 1.9
                // times it gets texture 2, below 0.6 times it gets texture 1, otherwise texture 0.
                // With an average of 10, a speed of 20 gets 2, a speed of 5 gets 1 and a speed of
                // 12 gets 0.
                if (Speed > Average_Speed) {
                    if (Speed > Average_Speed * 1.9f) {
                        texureIndexList.add(2);
                    } else {
                        texureIndexList.add(0);
                    }
                } else {
                    if (Speed < Average_Speed * 0.6f) {
                        texureIndexList.add(1);
                    } else {
                        texureIndexList.add(0);
                    }
                }
            }
            polylineOptions.setCustomTextureList(textureList);
            polylineOptions.setCustomTextureIndex(texureIndexList);

            polylineOptions.setUseTexture(true);
            polylineOptions.useGradient(true);
            //设置线条宽度
            polylineOptions.width(48);
        } else {
            List<Integer> colorList = new ArrayList<>();
            for (int num = 0; num < globalPathline.size(); num++) {
                double Speed = globalPathline.get(num).getSpeed();
                // The color branch uses the same thresholds as the texture branch: above 1.9 times
                // the average, below 0.6 times the average, or the middle color for everything
                // else.
                if (Speed > Average_Speed) {
                    if (Speed > Average_Speed * 1.9f) {
                        colorList.add(0xFF81C784);
                    } else {
                        colorList.add(0xFF24A3EF);
                    }
                } else {
                    if (Speed < Average_Speed * 0.6f) {
                        colorList.add(0xFFFA4949);
                    } else {
                        colorList.add(0xFF24A3EF);
                    }
                }
            }
            polylineOptions.colorValues(colorList);
            if (guijiLineType.equals("纯色+渐变")) {
                polylineOptions.useGradient(true);
            }
            //设置线条宽度
            polylineOptions.width(20);
        }
        return polylineOptions;
    }


    /**
     * Speed statistics recomputed by each addOriginTrace call; only average_Speed feeds the line
     * style.
     */
    double Max_Speed = 0;
    double Min_Speed = 0;
    double average_Speed = 0;
    double Total_Speed = 0;

    /**
     * @param startPoint  轨迹起点
     * @param endPoint    轨迹终点
     * @param latLngs     坐标点
     * @param picmarkerls 照片点位信息
     */
    private void addOriginTrace(LatLng startPoint, LatLng endPoint, List<LatLng> latLngs, List<PicPointsInfo> picmarkerls) {
        Total_Speed = 0;
        Max_Speed = 0;
        Min_Speed = 0;
        for (int num = 0; num < globalPathline.size(); num++) {
            Total_Speed += globalPathline.get(num).getSpeed();
            if (Max_Speed < globalPathline.get(num).getSpeed()) {
                Max_Speed = globalPathline.get(num).getSpeed();
            }
            if (Min_Speed > globalPathline.get(num).getSpeed()) {
                Min_Speed = globalPathline.get(num).getSpeed();
            }
        }
        average_Speed = (Total_Speed / globalPathline.size() * 1000) / 3600;
        Log.d("111111111111", "" + average_Speed);
        Log.d("222222222222", "" + Min_Speed);
        Log.d("333333333333", "" + Max_Speed);
        // The line style comes from globalPathline, while the geometry comes from latLngs.
        mOriginPolyline = mAMap.addPolyline(GetPolylineOptions(Max_Speed, Min_Speed, average_Speed)
                .addAll(latLngs));
        mOriginStartMarker = mAMap
                .addMarker(new MarkerOptions()
                        .position(startPoint)
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.bubble_start)));
        mOriginEndMarker = mAMap.addMarker(new MarkerOptions()
                .position(endPoint)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.bubble_end)));

        try {
            // The camera is fitted before the photo markers load, with the panel height as bottom
            // padding.
            changeCamera(
                    CameraUpdateFactory
                            .newLatLngBoundsRect(
                                    getBounds(),
                                    DensityUtil.dp2px(50),
                                    DensityUtil.dp2px(50),
                                    DensityUtil.dp2px(50),
                                    panel.getHeight()),
                    null
            );
            for (int i = 0; i < picmarkerls.size(); i++) {
                Object picObjitem;
                // Local photos use the first image path when that file exists, and the loading
                // drawable otherwise. Cloud photos get an empty list when none was parsed, then
                // use the first path or the loading drawable.
                if (isCloud == 0) {
                    if (FileUtil.fileExists(picmarkerls.get(i).getSelImageList().get(0).path) == true) {
                        picObjitem = picmarkerls.get(i).getSelImageList().get(0).path;
                    } else {
                        picObjitem = R.drawable.content_loading_large2;
                    }
                } else {
                    if (picmarkerls.get(i).getSelImageList() == null)
                        picmarkerls.get(i).setSelImageList(new ArrayList<ImageItem>());
                    if (picmarkerls.get(i).getSelImageList().size() > 0)
                        picObjitem = picmarkerls.get(i).getSelImageList().get(0).path;
                    else
                        picObjitem = R.drawable.content_loading_large2;
                }
                // Copies the loop index into a local the callback can capture; it becomes the
                // marker's id and the index used in onEditMakerPicEvent.
                int inte = i;
                // Glide loads each marker image at 38 dp and asynchronously, so photo markers
                // appear in load order. Each inflated marker view shows a count badge only when
                // its point has more than one image.
                GlideApp.with(this)
                        .asBitmap()
                        .load(picObjitem)
                        .centerCrop()
                        .into(new SimpleTarget<Bitmap>(DensityUtil.dip2px(this, 38), DensityUtil.dip2px(this, 38)) {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                View iconview = View.inflate(RecordShowActivity.this, R.layout.item_pic_maker, null);
                                ImageView img = (ImageView) iconview.findViewById(R.id.pic);
                                TextView numTV = (TextView) iconview.findViewById(R.id.pic_count);
                                int num = picmarkerls.get(inte).getSelImageList().size();
                                if (num > 1) {
                                    numTV.setVisibility(View.VISIBLE);
                                    numTV.setText("" + num);
                                }
                                img.setImageBitmap(bitmap);
                                drawMarkerOnMap(new LatLng(picmarkerls.get(inte).getmPicPoint().getLatitude(), picmarkerls.get(inte).getmPicPoint().getLongitude()), iconview, picObj, picmarkerls.get(inte).getSelImageList(), inte);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading dialog opened by onStart or onGpxParseStarted is closed once drawing is set
        // up.
        if (loadingDialog != null) {
            loadingDialog.dimiss();
            loadingDialog = null;
        }
        // The moving marker is added last, at the start point; the replay moves it.
        mOriginRoleMarker = mAMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.icon_walk_normal_navi))));
    }

    /**
     * The title picObj marks the marker as a photo marker. The attached MarkerBean carries the
     * point index and image list that onMarkerClick reads back. A scale animation from 0 to 1 over
     * 500 ms pops the marker in. It returns null when the map or the position is missing.
     */
    private Marker drawMarkerOnMap(LatLng markerLatLng, View view, String object, ArrayList<ImageItem> imgs, int id) {
        if (mAMap != null) {
            if (markerLatLng == null) {
                return null;
            }
            Marker marker = mAMap.addMarker(new MarkerOptions()
                    .position(markerLatLng)
                    .title(object)
                    .icon(BitmapDescriptorFactory.fromView(view)));
            marker.setObject(new MarkerBean(id, imgs));

            Animation animation = new ScaleAnimation(0, 1, 0, 1);
            animation.setDuration(500);
            marker.setAnimation(animation);
            marker.startAnimation();

            return marker;
        }
        return null;
    }


    /**
     * 设置是否隐藏原始轨迹
     *
     * @param visible
     */
    private void setOriginEnable(boolean visible) {
        mDisplaybtn.setClickable(true);
        if (mOriginPolyline == null || mOriginStartMarker == null || mOriginEndMarker == null
                || mOriginRoleMarker == null)
            return;
        if (visible) {
            mOriginPolyline.setVisible(visible);
            mOriginStartMarker.setVisible(visible);
            mOriginEndMarker.setVisible(visible);
            mOriginRoleMarker.setVisible(visible);
        } else {
            mOriginPolyline.setVisible(visible);
            mOriginStartMarker.setVisible(visible);
            mOriginEndMarker.setVisible(visible);
            mOriginRoleMarker.setVisible(visible);
        }
    }

    private static final int AMAP_LOADED = 2;
    private static final int AMAP_RELOAD = 3;

    // 地图加载完成后读取轨迹：云端轨迹走网络请求，本地轨迹查库
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main looper after onMapLoaded returns. Cloud records are fetched when
            // public or when detail_type is 0. Other cloud records get a dialog that leaves the
            // screen. Local records are read from the database and drawn through setupRecord.
            if (msg.what == AMAP_LOADED) {
                if (isCloud == 1) {
                    if (isopen == 1) {
                        getCloudGuijiDetail(mRecordItemId);
                    } else if (detail_type == 0) {
                        getCloudGuijiDetail(mRecordItemId);
                    } else {
                        new MaterialDialog.Builder(RecordShowActivity.this)
                                .title("提示")
                                .iconRes(R.drawable.aboutss)
                                .content("该轨迹是私有轨迹，详细内容将不予展示")
                                .positiveText("确定")
                                .positiveColorRes(R.color.colorPrimary)
                                .onPositive((dialog, which) -> {
                                    onBackPressedSupport();
                                    dialog.dismiss();
                                })
                                .show();
                    }
                } else {
                    pathDbAdapter = new PathDbAdapter(RecordShowActivity.this);
                    mRecord = pathDbAdapter.queryRecordById(mRecordItemId);
                    setupRecord();
                }
            }
        }
    };

    /**
     * Loading is posted through handler instead of run inline, so it starts in a later pass of the
     * main loop.
     */
    @Override
    public void onMapLoaded() {
        Message msg = handler.obtainMessage();
        msg.what = AMAP_LOADED;
        handler.sendMessage(msg);
    }

    /**
     * Toggles full-screen mode. Leaving it brings the panel back and refits with the panel height
     * as bottom padding. Entering it slides the panel away and refits with 50 dp on all sides.
     */
    @Override
    public void onMapClick(LatLng arg0) {
        if (fullFlag) {
            enterAnimator();
            fullFlag = false;
            changeCamera(
                    CameraUpdateFactory
                            .newLatLngBoundsRect(
                                    getBounds(),
                                    DensityUtil.dp2px(50),
                                    DensityUtil.dp2px(50),
                                    DensityUtil.dp2px(50),
                                    panel.getHeight()),
                    null
            );
        } else {
            exitAnimator();
            changeCamera(
                    CameraUpdateFactory
                            .newLatLngBoundsRect(
                                    getBounds(),
                                    DensityUtil.dp2px(50),
                                    DensityUtil.dp2px(50),
                                    DensityUtil.dp2px(50),
                                    DensityUtil.dp2px(50)),
                    null
            );
            fullFlag = true;
        }
    }

    /**
     * Slides the panel up from its own height to 0 while fading it in, over 250 ms; the listener
     * methods are empty.
     */
    private void enterAnimator() {
        panelHeight = panel.getHeight();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(panel, "alpha", 0.0f, 1.0f);//Alpha动画
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(panel, "translationY", panelHeight, 0.0f);//平移
        AnimatorSet animSet = new AnimatorSet();//组合动画
        animSet.setDuration(250);//设置动画时间
        animSet.playTogether(alphaAnimator, slideAnimator);//同时执行动画
        animSet.setInterpolator(new DecelerateInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {//动画重复播放时调用

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {//动画被取消

            }
        });
        animSet.start();//启动动画
    }

    /**
     * The reverse of enterAnimator: it slides the panel down by its height and fades it out, over
     * 200 ms.
     */
    private void exitAnimator() {
        panelHeight = panel.getHeight();
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(panel, "translationY", 0.0f, panelHeight);//平移
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(panel, "alpha", 1.0f, 0.0f);//Alpha动画
        AnimatorSet animSet = new AnimatorSet();//组合动画
        animSet.setDuration(200);
        animSet.playTogether(slideAnimator, alphaAnimator);
        animSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {//动画重复播放时调用

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {//动画被取消

            }
        });
        animSet.start();//启动动画
    }

    /**
     * Returns true, which consumes the click, whenever any marker is on screen, so only photo
     * markers react. They open the detail screen for local records or the preview screen for cloud
     * records, with the point's images and index. false is returned only when the screen has no
     * markers.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        saveMarkerList = mAMap.getMapScreenMarkers();
        if (saveMarkerList != null && saveMarkerList.size() > 0) {
            if (marker.getTitle() != null) {
                if (marker.getTitle().equals(picObj)) {
                    Bundle mBundle = new Bundle();
                    MarkerBean mBean = (MarkerBean) marker.getObject();
                    mBundle.putSerializable("mBoundObjectImageList", mBean.getImageItems());
                    mBundle.putInt("mBoundObjectIndex", mBean.getId());
                    Intent uillistintent = new Intent(RecordShowActivity.this, PathLinePicDetailActivity.class);
                    if (isCloud == 1) {
                        uillistintent = new Intent(RecordShowActivity.this, PathLinePicPreviewActivity.class);
                    }
                    uillistintent.putExtras(mBundle);
                    startActivity(uillistintent);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a popup of list_item_image at the top end of the window. The horizontal offset is the
     * visible frame's top plus the nav bar height minus 25, and the vertical offset is 5 dp. The
     * empty BitmapDrawable background lets outside touches close it.
     */
    public void popUpMyOverflow() {
        //通过查找控件你的到window的坐标
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int x = frame.top + this.topNav.getHeight() - 25;
        int y = DensityUtil.dip2px(this, 5);//dp转像素
        //创建并显示popWindow
        int mScreenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        int mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();

        View contentview = getLayoutInflater().inflate(R.layout.activity_main, null);
        View mypopwindow = getLayoutInflater().inflate(R.layout.list_item_image, null);
        PopupWindow mPopWindow = new PopupWindow(mypopwindow, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setBackgroundDrawable(new BitmapDrawable(this.getResources(), (Bitmap) null));
        mPopWindow.setOutsideTouchable(true);// 要为popWindow设置一个背景才有效
        //设置popupWindow显示的位置，参数依次是参照View，x轴的偏移量，y轴的偏移量
        mPopWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        mPopWindow.showAtLocation(contentview, Gravity.TOP | Gravity.END, x, y);
    }

    /**
     * Posts the list position and record id so list screens can refresh this track.
     */
    public void EditGJEvents() {
        EventBus.getDefault().post(new EditLineEvent(clickpos, mRecordItemId));
    }

    /**
     * Handles only events with position 0. The edited images replace those of the point with the
     * bean's id, the record's photo string is cleared and photos are unlinked from the track.
     * Every image is then saved again with saveNormalPic; an empty result means the picture is
     * used elsewhere and is counted in a tip. Finally the map is cleared and the whole record is
     * redrawn.
     */
    @Subscribe
    public void onEditMakerPicEvent(EditMakerPicEvent event) {
        if (event.getPosition() == 0) {
            pathDbAdapter = new PathDbAdapter(this);
            ArrayList<ImageItem> list = event.getMarkerBean().getImageItems();
            int id = event.getMarkerBean().getId();
            mPicMarkersList.get(id).setSelImageList(list);
            String picsPath = getPicPointsPathString(mPicMarkersList);
            pathDbAdapter.UpdatePhoto(mRecordItemId, "");
            PicDbHepler = new NormalPicDbAdapter(this);
            PicDbHepler.open();
            PicDbHepler.UpdatePublic("track_id", mRecordItemId, "track_id|0");
            PicDbHepler.close();
            String usedPicTips = "";
            if (!picsPath.equals("")) {
                // Points are separated by ";" and images by ",". For points [a,b] and [c], where
                // saveNormalPic returns r1, "" and r3, the stored string becomes "a|r1;c|r3" and
                // the tip reports 1 picture.
                String[] pics = picsPath.split(";");
                StringBuilder uploadPics = new StringBuilder();
                int usedPicNum = 0;
                for (int i = 0; i < pics.length; i++) {
                    String[] pointPics = pics[i].split(",");
                    for (int ll = 0; ll < pointPics.length; ll++) {
                        String mResult = SyncUtil.getInstance(this).saveNormalPic(this, DataUtil.parseImageItem(pointPics[ll]).path, DateUtil.getUnixCurrentTimeMillis(), "", DataUtil.parseLatLng(mPicMarkersList.get(i).getmPicPoint().getLatitude()+","+mPicMarkersList.get(i).getmPicPoint().getLongitude()), 0, mRecordItemId, 0, "", 1, 0, "", "", "", "", "", "");
                        if (mResult.equals("")) {
                            usedPicNum++;
                            usedPicTips = "您本次选择已经有 " + usedPicNum + " 张图片被其他点或线路引用，将不予保存";
                        } else {
                            uploadPics.append(pointPics[ll] + "|" + mResult);
                            uploadPics.append(",");
                        }
                    }
                    if (!uploadPics.toString().equals("")) {
                        uploadPics.delete(uploadPics.length() - 1, uploadPics.length());
                    }
                    uploadPics.append(";");
                }
                if (!uploadPics.toString().equals("")) {
                    String mPicsPath_ = uploadPics.toString();
                    mPicsPath_ = mPicsPath_.substring(0, mPicsPath_.length() - 1);
                    if (!mPicsPath_.equals("")) {
                        pathDbAdapter.UpdatePhoto(mRecordItemId, mPicsPath_);
                        upPicPathString = DataUtil.getPicPointsPath(mPicsPath_);
                    }
                }
                if (!usedPicTips.equals("")) {
                    CommonUtils.tipsDialog(this, usedPicTips);
                }
            }
            // Photo markers are destroyed and hidden first; mAMap.clear() then removes every
            // remaining overlay before setupRecord draws the reloaded record.
            if (picObj != null) {
                saveMarkerList = mAMap.getMapScreenMarkers();
                if (saveMarkerList != null) {
                    for (Marker i : saveMarkerList) {
                        if (i.getTitle() != null) {
                            if (i.getTitle().equals(picObj)) {
                                i.destroy();
                                i.setVisible(false);
                            }
                        }
                    }
                }
            }
            mAMap.clear();
            pathDbAdapter = new PathDbAdapter(this);
            mRecord = pathDbAdapter.queryRecordById(mRecordItemId);
            setupRecord();
        }
    }

    /**
     * PicPointsInfo集合转字符串
     *
     * @param list
     * @return
     */
    public String getPicPointsPathString(List<PicPointsInfo> list) {
        if (list == null || list.size() == 0) {
            return "";
        } else {
            StringBuffer sbf = new StringBuffer();
            for (int i = 0; i < list.size(); i++) {
                ArrayList<ImageItem> list2 = list.get(i).getSelImageList();
                StringBuffer pic = new StringBuffer();
                for (int j = 0; j < list2.size(); j++) {
                    pic.append(imageItemToString(list2.get(j)));
                    pic.append(",");
                }
                if (!pic.toString().equals("")) {
                    pic.delete(pic.length() - 1, pic.length());
                }
                sbf.append(pic);
                sbf.append(";");
            }
            String value = sbf.toString();
            value = value.substring(0, value.length() - 1);
            return value;
        }
    }

    /**
     * Only the image path is kept in the string form.
     */
    public String imageItemToString(ImageItem item) {
        StringBuilder path = new StringBuilder();
        path.append(item.path);
        return path.toString();
    }

    /**
     * The Timer and its task are created only when missing. The task posts message 1 to
     * checkuploadstatus, so the status check runs on the main thread and may touch views.
     */
    private void startUpTimer() {
        if (UploadNumberChangeTimer == null) {
            UploadNumberChangeTimer = new Timer();
        }
        if (UploadNumberChangetask == null) {
            UploadNumberChangetask = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    checkuploadstatus.sendMessage(message);
                }
            };
        }
        if (UploadNumberChangeTimer != null && UploadNumberChangetask != null) {

            UploadNumberChangeTimer.schedule(UploadNumberChangetask, 1000, 300);
        }
    }

    /**
     * Cancels and drops both the timer and its task; onDestroy calls it.
     */
    private void stopTimer() {
        if (UploadNumberChangeTimer != null) {
            UploadNumberChangeTimer.cancel();
            UploadNumberChangeTimer = null;
        }
        if (UploadNumberChangetask != null) {
            UploadNumberChangetask.cancel();
            UploadNumberChangetask = null;
        }
    }


    /**
     * Handles the timer's message 1 on the main thread by running update.
     */
    final Handler checkuploadstatus = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    update();
                    break;
            }
            super.handleMessage(msg);
        }

        // Marks all photos complete only when every entry's numeric id appears in upload_status.
        // With "/a.jpg|12_x,/b.jpg|15_y" and upload_status "12," it shows 1/2 and keeps polling.
        // The timer null check makes comp run once, even when ticks posted before the cancel are
        // still queued.
        void update() {//更新界面
            if (!upload_status.equals("")) {
                String[] upPath = upPicPathString.split(",");
                String[] complete = upload_status.split(",");
                Allcomp = true;
                for (int i = 0; i < upPath.length; i++) {
                    String[] imgpath = upPath[i].split("\\|");
                    String id_item = imgpath[1];
                    String[] id = id_item.split("_");
                    comp = false;
                    for (int j = 0; j < complete.length; j++) {
                        if (id[0].equals(complete[j])) {
                            comp = true;
                        }
                    }
                    if (comp == false) {
                        Allcomp = false;
                    }
                }
                upStatus2.setText(complete.length + "/" + upPath.length);
                if (Allcomp && UploadNumberChangeTimer != null) {
                    isUpPicNum = complete.length;
                    pathDbAdapter = new PathDbAdapter(RecordShowActivity.this);
                    pathDbAdapter.UpdateUpPicNum(mRecordItemId, PicNum);
                    UploadNumberChangeTimer.cancel();
                    UploadNumberChangeTimer = null;
                    comp();
                }

            }
        }
    };

    /**
     * Fills the bar and closes the dialog after 800 ms. At 850 ms, after that dismiss has run, it
     * posts the edit event and closes the screen, but only if the dialog is no longer showing.
     */
    private void comp() {
        UploadProgressDialog.setContent("全部同步完成");
        UploadProgressDialog.setProgress(allProgress); // 设置当前的同步进度为总进度
        perProgress = 0;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                UploadProgressDialog.dismiss();
            }
        }, 800);
        // 延迟调度
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!UploadProgressDialog.isShowing()) {
                    EditGJEvents();
                    RecordShowActivity.this.finish();
                }
            }
        }, 850);// 隔0.850秒调用
    }


    //线路详情请求
    private void getCloudGuijiDetail(int id) {
        String request_url = "";
        if (detail_type == 0) {
            request_url = Constant.URL_GETGUIJIDETAILCLOUD + id;
        } else {
            request_url = Constant.URL_GETAROUNDDETAIL + id;
        }
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(request_url, RequestMethod.GET);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);// 只请求网络。
        // 注意：把这个请求添加到请求队列中。
        request(1, request, getCloudCollectListener, true, false);
    }


    /**
     * Builds a PathRecord from the response's data object and passes it to setupRecord. A success
     * value of -1 means not logged in, and 0 shows the server message. The loading dialog opened
     * in onStart is closed in onFailed or onFinish.
     */
    private HttpListener<JSONObject> getCloudCollectListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {
            if (loadingDialog == null && !isFinishing()) {
                loadingDialog = CustomProgressDialogDark.Init(RecordShowActivity.this, "加载并绘制轨迹数据中", true, null);
                CustomProgressDialogDark.toShow();
            }
        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject obj = response.get();
            try {
                int success = obj.getInt("success");

                String message = obj.getString("message");
                if (success == 1) {

                    JSONObject data = obj.getJSONObject("data");

                    PathRecord mRecord = new PathRecord();
                    String distance = data.getString("distance");
                    String duration = data.getString("duration");
                    String averagespeed = data.getString("averagespeed");
                    String pathline = data.getString("pathline");
                    String stratpoint = data.getString("stratpoint");
                    String user_head = data.getString("user_head");
                    String user_name = data.getString("user_name");
                    String picsgps = "";
                    if (data.has("picsgps")) {
                        picsgps = data.getString("picsgps");
                    }
                    String picspath = "";
                    if (data.has("picspath")) {
                        picspath = data.getString("picspath");
                    }
                    String endpoint = data.getString("endpoint");
                    try {
                        String sdate = data.getString("sdate");
                        String edate = data.getString("edate");
                        String guijiName = data.getString("guijiName");
                        String track_gpsarea = data.getString("track_gpsarea");
                        String desc = "";
                        if (data.has("desc")) {
                            desc = data.getString("desc");
                        }
                        String publicOpen = data.getString("publicOpen");
                        mRecord.setDistance(distance);
                        mRecord.setDuration(duration);
                        mRecord.setAveragespeed(averagespeed);
                        mRecord.setPicsgps(picsgps);
                        mRecord.setPicspath(picspath);
                        mRecord.setmStartDate(sdate);
                        mRecord.setmEndDate(edate);
                        mRecord.setGuijiName(guijiName);
                        mRecord.setDesc(desc);
                        mRecord.setIsopen(Integer.parseInt(publicOpen));
                        mRecord.setUserAvatar(user_head);
                        mRecord.setUserName(user_name);
                        // A track_gpsarea of "0" means the stored coordinates are WGS-84 and are
                        // converted to GCJ-02 for the map; any other value is parsed as is.
                        if (track_gpsarea.equals("0")) {
                            mRecord.setPathline(DataUtil.parseLocations_gps84_To_Gcj02(pathline));
                            mRecord.setStartpoint(DataUtil.parseLocation_gps84_To_Gcj02(stratpoint));
                            mRecord.setEndpoint(DataUtil.parseLocation_gps84_To_Gcj02(endpoint));
                        } else {
                            mRecord.setPathline(DataUtil.parseLocations(pathline));
                            mRecord.setStartpoint(DataUtil.parseLocation(stratpoint));
                            mRecord.setEndpoint(DataUtil.parseLocation(endpoint));
                        }
                        List<PicPointsInfo> mRecordPoints = new ArrayList<>();
                        // 图片路径存在 说明有图片 --> 图片展示
                        if (!picspath.equals("")) {
                            if (track_gpsarea.equals("0")) {
                                for (int j = 0; j < picspath.split(";").length; j++) {
                                    PicPointsInfo pi = new PicPointsInfo();
                                    pi.setmPicPoint(DataUtil.parseLocations_gps84_To_Gcj02(picsgps).get(j));
                                    pi.setSelImageList(parseImageItems(picspath.split(";")[j]));
                                    mRecordPoints.add(pi);
                                }
                            } else {
                                for (int j = 0; j < picspath.split(";").length; j++) {
                                    PicPointsInfo pi = new PicPointsInfo();
                                    pi.setmPicPoint(DataUtil.parseLocations(picsgps).get(j));
                                    pi.setSelImageList(parseImageItems(picspath.split(";")[j]));
                                    mRecordPoints.add(pi);
                                }
                            }
                        }
                        mRecord.setmPicPointsInfo(mRecordPoints);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The local variable of the same name shadows the field, so the field is set
                    // explicitly before drawing.
                    RecordShowActivity.this.mRecord = mRecord;
                    setupRecord();
                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            if (loadingDialog != null) {
                CustomProgressDialogDark.dimiss();
                loadingDialog = null;
            }
            ToastUtil.getShortToastByString(Myapplication.getContext(), response.getException().getMessage());
        }

        @Override
        public void onFinish(int what) {
            if (loadingDialog != null) {
                CustomProgressDialogDark.dimiss();
                loadingDialog = null;
            }
        }
    };

    /**
     * Splits on "," and appends the suffix "!236" to each part before parsing; parts that parse to
     * null are dropped. It returns null for null, "" or "[]", which the cloud branch of
     * addOriginTrace replaces with an empty list.
     */
    public static ArrayList<ImageItem> parseImageItems(String JsonResult) {
        if (JsonResult != null && !JsonResult.equals("") && !JsonResult.equals("[]")) {
            ArrayList<ImageItem> items = new ArrayList<>();
            String[] picsplit = JsonResult.split(",");
            for (int i = 0; i < picsplit.length; i++) {
                ImageItem image = DataUtil.parseImageItem(picsplit[i] + "!236");
                if (image != null) {
                    items.add(image);
                }
            }
            return items;
        }
        return null;
    }

    /**
     * Posts the record id as the "id" parameter; DeleteCloudCollectListener handles the answer.
     */
    private void deleteCloudGuiji(String id) {
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_DELETECLOUDGUIJI, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);// 只请求网络。
        request.add("id", id);
        request(1, request, DeleteCloudCollectListener, true, false);
    }

    private HttpListener<JSONObject> DeleteCloudCollectListener = new HttpListener<JSONObject>() {
        @Override
        public void onStart(int what) {
        }

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject obj = response.get();
            try {
                int success = obj.getInt("success");
                String message = obj.getString("message");
                // On success it shows the server message and leaves the screen. -1 and 0 only show
                // a toast.
                if (success == 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                    RecordShowActivity.this.onBackPressedSupport();

                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), response.getException().getMessage());
        }

        @Override
        public void onFinish(int what) {
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Cleared so the next successful location result after resume zooms in again.
        mFirstFix = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on REQUEST_EDITRECORDOK for request code 101 with data. It restores the panel
        // 300 ms later if it was hidden, and shows the new name and description. panelHeight is
        // re-read after 200 ms, once the new text has been laid out. The track is marked unsynced,
        // and the edited values become the starting point for the next edit.
        if (resultCode == EditPathLineActivity.REQUEST_EDITRECORDOK) {

            switch (requestCode) {

                case 101:
                    if (data != null) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                if (fullFlag) {
                                    enterAnimator();
                                    fullFlag = false;
                                }
                            }
                        }, 300);
                        String guijiName = data.getStringExtra("guijiName");
                        String desc = data.getStringExtra("desc");
                        int isOpen = data.getIntExtra("isopen", 1);
                        tit.setText(guijiName);
                        if (desc == null || desc.equals("")) {
                            RecordShowActivity.this.desc.setText("暂无描述");
                        } else {
                            RecordShowActivity.this.desc.setText(desc);
                        }
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                panelHeight = panel.getHeight();
                            }
                        }, 200);
                        GoNoSync();
                        globalTit = guijiName;
                        globalDesc = desc;
                        if (isOpen == 1) {
                            isopenView.setVisibility(View.GONE);
                        } else {
                            isopenView.setVisibility(View.VISIBLE);
                        }
                        isopen = isOpen;
                    }
                    break;
            }
        }
    }

    /**
     * The title and description handed to EditPathLineActivity; GpxParseCompleted and
     * onActivityResult set them.
     */
    private String globalTit;
    private String globalDesc;

    @Override
    public void onGpxParseStarted() {
        // Opens the loading dialog only when none is showing and the activity is not finishing.
        if (loadingDialog == null && !isFinishing()) {
            loadingDialog = CustomProgressDialogDark.Init(RecordShowActivity.this, "加载并绘制轨迹数据中", true, null);
            CustomProgressDialogDark.toShow();
        }
    }

    @Override
    public void onGpxParseCompleted(GPXDocument gpxDocument) {
        if (loadingDialog != null) {
            loadingDialog.dimiss();
            loadingDialog = null;
        }
        // Walks every track and segment in order, while the speed pass in setupRecord reads only
        // the first trkseg. Each point is converted to GCJ-02 before GpxParseCompleted draws the
        // list.
        List<GPXTrack> tracks = gpxDocument.getTracks();
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            GPXTrack gpxTrack = tracks.get(i);
            List<GPXSegment> segments = gpxTrack.getSegments();
            for (int j = 0; j < segments.size(); j++) {
                GPXSegment gpxSegment = segments.get(j);
                List<GPXTrackPoint> trackPoints = gpxSegment.getTrackPoints();
                for (GPXTrackPoint p : trackPoints) {
                    double[] dl = GPSUtil.gps84_To_Gcj02(p.getLatitude().floatValue(), p.getLongitude().floatValue());
                    LatLng mOriginlatlng = new LatLng(dl[0], dl[1]);
                    latLngList.add(mOriginlatlng);
                }
            }
        }
        GpxParseCompleted(latLngList);
    }

    /**
     * Called by the GPX parser and by setupRecord on an IOException; it closes the loading dialog
     * and shows the message in an alert.
     */
    @Override
    public void onGpxParseError(String src, String message, int lineNum, int colNum) {
        if (loadingDialog != null) {
            loadingDialog.dimiss();
            loadingDialog = null;
        }
        new AlertDialog.Builder(this)
                .setTitle("Error")
                .setMessage("An error occurred: " + message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Kept so onDestroy can cancel a parse that is still running.
     */
    private GPXParser mParser;

    /**
     * Runs when the text upload succeeds. It marks the record synced in the view and the database
     * and notifies list screens. Photos that were opted in are queued and uploaded one by one,
     * with the timer tracking completion. With no photos the dialog completes. When photos were
     * declined, each unsynced photo gets isSync 2, which sync_image still uploads in a later run.
     */
    private void uploadPathTextSuccess() {
        GoSync();
        pathDbAdapter = new PathDbAdapter(this);
        pathDbAdapter.UpdateSync(mRecordItemId, 1);
        EditGJEvents();
        if (canbesyncimgs) {
            if (!upPicPathString.equals("")) {
                UploadProgressDialog.setContent("文本同步成功，正在同步图片，请勿关闭本页");
                UploadProgressDialog.setProgress(allProgress / 2);
                String[] pichs = upPicPathString.split(",");
                waitUploadImageList.clear();
                // Only entries with a path, an id part other than "0" and an existing file are
                // queued. Every other entry goes straight into upload_status, so update can still
                // count all entries as complete.
                for (int i = 0; i < pichs.length; i++) {
                    String[] imgpath = pichs[i].split("\\|");
                    String id_item = imgpath[1];
                    String path_item = imgpath[0];
                    if (!path_item.equals("")) {
                        if (!id_item.equals("0")) {
                            if (FileUtil.fileExists(path_item) == true) {
                                waitUploadImageList.add(id_item + "w@w" + path_item);
                            }
                        }
                    }
                    if (!waitUploadImageList.contains(id_item + "w@w" + path_item)) {
                        upload_status = upload_status + id_item.split("_")[0] + ",";
                    }
                }
                uploadWait();
                startUpTimer();
            } else {
                UploadProgressDialog.setProgress(allProgress); // 设置当前的同步进度为总进度
                UploadProgressDialog.setContent("同步完成");
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        UploadProgressDialog.dismiss();
                    }
                }, 800);
                // 延迟调度
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!UploadProgressDialog.isShowing()) {
                            RecordShowActivity.this.finish();
                        }
                    }
                }, 850);// 隔0.850秒调用
            }
        } else {
            PicDbHepler = new NormalPicDbAdapter(this);
            PicDbHepler.open();
            if (!upPicPathString.equals("")) {
                String[] pichs = upPicPathString.split(",");
                for (int i = 0; i < pichs.length; i++) {
                    String[] imgpath = pichs[i].split("\\|");
                    String id_item = imgpath[1];
                    int code_pic = Integer.parseInt(id_item.split("_")[0]);
                    NormalPicRecord picRecord = PicDbHepler.queryRecordById(code_pic);
                    if (picRecord.getIsSync() == 0) {
                        PicDbHepler.UpdatePublic("id", code_pic, "isSync|2");
                    }
                }
            }
            PicDbHepler.close();
            UploadProgressDialog.setProgress(100);
            UploadProgressDialog.setContent("全部同步完成");
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    UploadProgressDialog.dismiss();
                }
            }, 800);
            // 延迟调度
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!UploadProgressDialog.isShowing()) {
                        RecordShowActivity.this.finish();
                    }
                }
            }, 1050);
        }
    }

    @Subscribe
    public void onPostEvent(PostEvent event) {
        String what = event.getMsg();
        switch (what) {
            case "uploadPathTextFail":
                break;
            case "uploadPathTextSuccess":
                uploadPathTextSuccess();
                break;
            case "uploadPicPathSuccess":
                int id = Integer.parseInt(event.getValue());
                PicDbHepler = new NormalPicDbAdapter(this);
                PicDbHepler.open();
                PicDbHepler.UpdatePublic("id", id, "isSync|1");
                PicDbHepler.close();
                PicNum++;
                upload_status = upload_status + id + ",";
                waitUploadImageList.remove(0);
                sync_number(id);
                uploadWait();
                break;
        }
    }


    @Override
    public void onDestroy() {
        // Releases in turn: the loading dialog, the map and its overlays, the location client, the
        // replay pool and task, and the EventBus registration. Then the upload timer stops and any
        // running GPX parse is cancelled, so no callback reaches the finished activity.
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dimiss();
            loadingDialog = null;
        }
        mMapView.onDestroy();
        mAMap.clear();
        if (locationClientSingle != null) {
            locationClientSingle.onDestroy();
            locationClientSingle = null;
        }
        if (mThreadPool != null) {
            mThreadPool.shutdownNow();
        }
        if (mRePlay != null) {
            mRePlay.stopTrace();
            mRePlay = null;
        }
        EventBus.getDefault().unregister(this);
        stopTimer();
        if (mParser != null) {
            mParser.cancelParse();
        }
    }
}
