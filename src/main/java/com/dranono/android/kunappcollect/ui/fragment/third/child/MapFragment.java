/*
 * Runs the main map screen. It shows the device position with live fix details, records a walking
 * track while the location and step services run, and shows quick-record markers on the map.
 * Before recording, locationSingleListener and onMyLocationChangeEvent update the readouts. The
 * start button calls startRecord and doService(true); from then on each service broadcast reaches
 * locationChangeBroadcastReceiver, which applies auto-pause, extends mPolyoptions and redraws the
 * line. Stopping goes through endRecord to SaveRecordActivity, and onActivityResult then writes a
 * GPX file, saves the path row and clears the trackTemp table. Most callbacks share record,
 * UpdateId, pauseflag and the map objects.
 */
package com.dranono.android.kunappcollect.ui.fragment.third.child;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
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
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.amap.api.maps.model.animation.Animation;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.amap.api.services.core.LatLonPoint;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dranono.android.kunappcollect.AddPicToLineActivity;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.GuijiActivity;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.MarkPointListActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.NormalPicDetailActivity;
import com.dranono.android.kunappcollect.ObservationPic;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.RecordAddAndShowActivity;
import com.dranono.android.kunappcollect.SaveRecordActivity;
import com.dranono.android.kunappcollect.appService.AUtils;
import com.dranono.android.kunappcollect.appService.LocationService;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.AddMakerEvent;
import com.dranono.android.kunappcollect.event.MapLayoutSelectedEvent;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.PicPointsInfo;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.record.OfflineMapDbAdapter;
import com.dranono.android.kunappcollect.record.OfflineMapRecord;
import com.dranono.android.kunappcollect.record.PathDbAdapter;
import com.dranono.android.kunappcollect.record.PathRecord;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.stepservice.StepService;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.CustomMapTileProvider;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.GpxContentManager;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapFragment extends BaseFragment {

    //静态常量
    public static final int REQUEST_RECORD = 101;
    /**
     * 444, 333 and 909 also appear as literals in onActivityResult. 1034 and 1036 are result
     * codes from SaveRecordActivity, not request codes.
     */
    public static final int REQUEST_NORMALPIC = 102;
    /**
     * onActivityResult handles this request code only when the result is
     * NormalPicDetailActivity.RESULT_SAVE_PIC and data is present; the returned "desc" then
     * replaces the description stored at the returned "index".
     */
    public static final int REQUEST_NORMALPICDETAIL = 1035;
    /**
     * Passed to startActivityForResult by endRecord. The result that comes back,
     * REQUEST_SAVERECORDOK or REQUEST_NOSAVERECORDOK, decides whether the track is saved or thrown
     * away.
     */
    public static final int REQUEST_SAVERECORD = 1033;
    public static final int REQUEST_SAVERECORDOK = 1034;
    public static final int REQUEST_NOSAVERECORDOK = 1036;
    /**
     * Both action strings go into the same IntentFilter in startLocationService and onResume. The
     * receiver reads the "result" and "autoPause" extras for the first action and the "step" extra
     * for the second.
     */
    public static final String RECEIVER_ACTION = "location_in_background";
    public static final String RECEIVER_STEPACTION = "step_in_background";
    /**
     * onAddMakerEvent sends MSG_SUCCESS to mHandler with the image list as msg.obj. MSG_FAILURE
     * only shows a failure toast.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;
    /**
     * Static, so all instances share it. onResume sets it to true and, only on the false-to-true
     * change, registers the receiver and reloads the stored recording. onStop sets it back to
     * false only when the whole app has left the foreground.
     */
    public static boolean isActive = false;               //处于活动状态



    private ImageView followImg;
    private View follow;
    /**
     * Last known position in map coordinates. It is updated by GPS-type fixes from
     * onMyLocationChangeEvent, by GPS fixes from locationSingleListener and by every service
     * broadcast that carries a location; the follow runnable recentres the camera on it.
     */
    public LatLng followLatLng;
    private boolean followflag = false;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that builds the
     * fragment. Both the follow runnable and its removal go through this same instance.
     */
    private Handler handler = new Handler();
    /**
     * Recentres the camera on followLatLng and reposts itself every 5000 ms. It keeps running
     * until removeCallbacks is called from the follow toggle or from onDestroy.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            update();
            handler.postDelayed(this, 5000);
        }

        void update() {
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(followLatLng));
        }
    };

    private View stopBtnLayout;
    private View locationBtn;
    private View linesBtn;
    private View clayoutBtn;
    private View jiaBtn;
    private View jianBtn;

    private TextView tvS;
    private Chronometer tvHMS;
    private TextView tvHM2;
    private MapView AmapMapView;
    private AMap aMap;
    //折线Mapline
    private PolylineOptions mPolyoptions;
    /**
     * The drawn track. redrawline creates it lazily once mPolyoptions has at least two points, and
     * addOriginTrace creates it directly. Stop, discard and save remove it and set it to null, so
     * the next redrawline adds a fresh one.
     */
    private Polyline mpolyline;
    /**
     * Both fields are kept so removeGoogleTiles can remove the overlay and close the provider
     * before a new layer is built or the fragment is destroyed.
     */
    private TileOverlay GoogletileOverlay = null;
    private CustomMapTileProvider GoogleTileProvider = null;
    /**
     * A light-grey rectangle spanning latitudes -85 to 85 and longitudes -170 to 170, drawn at
     * zIndex 2 under the tile overlay (zIndex 3). ChangeMapTileOverlay adds it only while this
     * field is null.
     */
    private Polygon polygon;
    //起点标记
    private Marker mStartMarker;
    private Marker mLocMarker;
    private TextView tvSatellite;//卫星颗数
    private TextView tvAccuracy;//精准度
    private AMapLocation nowAmapLocation;
    /**
     * Tracks whether locationChangeBroadcastReceiver is registered, so every register is paired
     * with one unregister. Android throws IllegalArgumentException when an unregistered receiver
     * is unregistered.
     */
    private boolean mReceiverTag = false;
    /**
     * The receiver compares this with the new LatLng by reference, not by value. Because each
     * broadcast builds a new object, every fix after the first counts as changed.
     */
    private LatLng oldLatLng;
    private LatLng nowLatLng;
    /**
     * True until the receiver handles the first located fix of a track. That fix draws the start
     * marker. Stop and discard set it back to true.
     */
    private boolean isFirstLatLng = true;

    private TextView tvDistance;
    private TextView tvHight;
    private LatLng moveCameraLatlng;
    private Circle mCircle;

    private List<LatLng> mOriginLatLngList;
    private List<PicPointsInfo> mPicMarkersList;
    /**
     * Index of the chosen base layer, 0 to 4, read from UserPreference before initView. setUpMap
     * switches on it. onLayoutSelectedEvent writes the preference but not this field.
     */
    private int amapDataType;
    /**
     * True means the chronometer is running. timeGoon sets it to true and timePause sets it to
     * false, and both check it first so that a repeated call does not reset or overwrite the
     * elapsed time.
     */
    private boolean pauseflag;
    private View pauseBtn;
    private View stopBtn;
    private View takePhotos;
    private View TakePhotosBtnToProjectBtn;
    private View quikRecordTakePhotosBtn;
    private View openBtn2;
    private LinearLayout markerView;
    /**
     * Photo markers of the current track, titled picObj. They are destroyed and the list cleared
     * on stop and before a stored recording is redrawn.
     */
    private List<Marker> pathPicMarkerList = new ArrayList<>();
    private List<Marker> quikRecordPicMarkerList = new ArrayList<>();
    private long mStartTime;
    private long mEndTime;
    private MaterialDialog GlmaterialDialog;
    private MaterialDialog.Builder mBuilder = null;
    /**
     * onActivityResult replaces it with an empty list on every result; pathAddPicPoint points it
     * at the list it draws. The camera button compares its size with maxImgCount.
     */
    private ArrayList<ImageItem> selImageList = new ArrayList<>();
    private PathDbAdapter pathDbAdapter;
    private int maxImgCount = 30; //设置图片显示数
    /**
     * Marker titles distinguish the two marker kinds. Only markers titled with picObj2 open a
     * record on click, and only those are hidden, shown or rebuilt by the quick-record code.
     */
    private String picObj = "picMaker";
    private String picObj2 = "quikRecordPicMaker";
    private NormalPicDbAdapter PicDbHepler;
    /**
     * Step count from the latest step broadcast. The receiver resets it to 0 after every located
     * fix that goes through the auto-pause check, so it counts the steps taken since the previous
     * fix.
     */
    private int mStep = 0;
    /**
     * Id of the path row in use. 0 makes saveRecord create a new row, while a non-zero value makes
     * it update that row. The receiver and getPersistenceRecord refresh it from the row returned
     * by queryRecordByIsOver.
     */
    private int UpdateId = 0;
    /**
     * Set to true only when SaveRecordActivity returns a save confirmation. saveRecord then resets
     * UpdateId to 0 and the timer after it writes; getPersistenceRecord and the start button set
     * it back to false.
     */
    private boolean UpdateOver = false;
    private boolean First_Add_Points = false;
    private String rowid;
    private long Prowid;
    private String global_project_Tpl_name;
    private View LinfoLayout;
    private ViewHolder viewHolder;

    private class ViewHolder {
        ImageView imageView;
    }

    long RecordTime = 0;
    // 是否移动
    private boolean Is_move = true;
    private Intent service = null;
    private Intent helperservice = null;
    private Intent stepservice = null;
    private int isOverPath = 1;
    private TextView gpsTips;
    private TextView curLatLon;
    private LatLonPoint curLatlonPoint;
    private DecimalFormat decimalFormat;
    /**
     * Either a fresh PathRecord from startRecord or the row returned by queryRecordByIsOver, which
     * the receiver and mHandler reload on every use. Saving and discarding set it to null.
     */
    private PathRecord record;
    /**
     * Every point read from trackTemp. The receiver reloads it on each fix, endRecord measures it,
     * and the save path passes it to saveRecord.
     */
    private List<AMapLocation> pathLineAllPoints = new ArrayList<>();
    /**
     * Elapsed recording time in milliseconds, kept across pauses. The chronometer base is set to
     * elapsedRealtime minus this value; for example, 65000 makes it resume at 01:05.
     */
    private long mRecordTime = 0;

    /**
     * Returns a fragment whose arguments Bundle is empty.
     */
    public static MapFragment newInstance() {
        Bundle args = new Bundle();
        MapFragment fragment = new MapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // EventBus registration happens here and its unregister happens in onDestroyView.
        // amapDataType is read before initView because setUpMap, which init calls, picks the base
        // layer from it. Any exception from initView is caught, so a view is returned even when
        // map setup or the first location start fails.
        View view = inflater.inflate(R.layout.fragment_choose, container, false);
        EventBus.getDefault().register(this);
        amapDataType = UserPreference.getInstance().getInt("amapDataType", 0);
        try {
            initView(view, savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void initView(View view, Bundle savedInstanceState) throws Exception {

        tvSatellite = view.findViewById(R.id.tvSatellite);
        tvAccuracy = view.findViewById(R.id.tvAccuracy);
        LinfoLayout = view.findViewById(R.id.Linfo);
        tvDistance = view.findViewById(R.id.tvDistance);

        tvHight = view.findViewById(R.id.tvHight);
        tvHMS = view.findViewById(R.id.tvHMS);
        tvS = view.findViewById(R.id.tvS);
        stopBtnLayout = view.findViewById(R.id.stopBtnLayout);
        takePhotos = view.findViewById(R.id.takePhotos);
        pauseBtn = view.findViewById(R.id.pause);
        stopBtn = view.findViewById(R.id.stop);
        quikRecordTakePhotosBtn = view.findViewById(R.id.quikRecordTakePhotosBtn);
        TakePhotosBtnToProjectBtn = view.findViewById(R.id.TakePhotosBtnToProjectBtn);
        openBtn2 = view.findViewById(R.id.openBtn2);
        curLatLon = view.findViewById(R.id.curLatLon);
        locationBtn = view.findViewById(R.id.location);
        linesBtn = view.findViewById(R.id.lines);
        clayoutBtn = view.findViewById(R.id.clayout);
        jiaBtn = view.findViewById(R.id.jia);
        jianBtn = view.findViewById(R.id.jian);
        gpsTips = view.findViewById(R.id.gpsTips);
        follow = view.findViewById(R.id.follow);
        followImg = view.findViewById(R.id.followImg);
        markPointObersavation = view.findViewById(R.id.markPointObersavation);


        // MapView.onCreate must receive the saved state before init calls getMap; the map's other
        // lifecycle calls follow from onResume, onPause, onSaveInstanceState and onDestroy.
        AmapMapView = view.findViewById(R.id.amap);
        AmapMapView.onCreate(savedInstanceState);
        init();

        linesBtn.setOnClickListener(clickListener);
        locationBtn.setOnClickListener(clickListener);
        clayoutBtn.setOnClickListener(clickListener);
        jianBtn.setOnClickListener(clickListener);
        jiaBtn.setOnClickListener(clickListener);
        quikRecordTakePhotosBtn.setOnClickListener(clickListener);
        TakePhotosBtnToProjectBtn.setOnClickListener(clickListener);
        openBtn2.setOnClickListener(clickListener);
        stopBtn.setOnClickListener(clickListener);
        pauseBtn.setOnClickListener(clickListener);
        takePhotos.setOnClickListener(clickListener);
        follow.setOnClickListener(clickListener);
        markPointObersavation.setOnClickListener(clickListener);
        // Starts the positioning client before the map has loaded. onMapLoaded calls
        // startSingleLocation again, which reuses the same client with a new option object.
        startSingleLocation();
        decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
    }

    //没权限的时候的提示窗口
    private void denyShowDialog() {
        // Neither cancelable nor auto-dismissing, so the dialog stays until a button is pressed.
        // The positive button opens the application details settings screen with request code 400;
        // the negative one finishes the host activity.
        GlmaterialDialog = new MaterialDialog.Builder(getActivity())
                .title("权限申请失败")
                .content("您拒绝了我们必要的一些权限，请在设置中授权或信任运用")
                .positiveText("好，去设置")
                .negativeColorRes(R.color.grey_600)
                .negativeText("拒绝")
                .cancelable(false)
                .autoDismiss(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:");
                        intent.setData(uri);
                        startActivityForResult(intent, 400);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().finish();
                    }
                }).show();
    }

    // 判断是否移动
    private boolean Is_Move(AMapLocation Prev_Location, AMapLocation p_Location, int d) {
        // The distance is truncated to int before the strict comparison. With d = 1, a distance of
        // 1.9 becomes 1 and the method returns false, while 2.3 becomes 2 and it returns true.
        // lastMoveCheck keeps both numbers, for example "1_1".
        LatLng p1 = new LatLng(Prev_Location.getLatitude(), Prev_Location.getLongitude());
        LatLng p2 = new LatLng(p_Location.getLatitude(), p_Location.getLongitude());
        double p_distance = DataUtil.DistanceOfTwoPoints(p1, p2);
        int f_p_distance = (int) p_distance;
        lastMoveCheck = f_p_distance + "_" + d;
        if (f_p_distance > d) return true;
        return false;
    }

    /**
     * Holds the truncated distance and the threshold from the last Is_Move call, joined by an
     * underscore.
     */
    String lastMoveCheck = "";

    //初始化快速添加地图marker
    private void intQuikRecordAddToMapFromDB() {
        // Reads template 19 and uses its name as the quick-record table name. It stores that name
        // in global_project_Tpl_name before checking that the table exists, because the delete
        // methods use that name later. If the table is missing, no markers are added.
        ProjectTplDbAdapter mdb = new ProjectTplDbAdapter(getActivity());
        mdb.open();
        int id = 19;
        TplProjectArticle projectTplTemp = mdb.queryRecordById(id);
        mdb.close();
        String fields = projectTplTemp.getFields();
        String mtable_name = projectTplTemp.getName();
        global_project_Tpl_name = mtable_name;
        boolean ISEXITS = mdb.checkISExist(mtable_name);
        if (!ISEXITS)
            return;
        Map<String, Object> field_name_arr = new HashMap<>();
        try {
            // When the fields JSON fails to parse, field_name_arr stays empty.
            // addQuikMarkRecordPicToMap then finds no "latlon" key and adds no marker for any
            // record.
            field_name_arr = DataUtil.getFieldNameByViewStyleOld(new JSONArray(fields));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonDbAdapter recordDb = new CommonDbAdapter(getActivity(), mtable_name);
        // Passes "0,100" as the range argument of queryRecordByCondition; each returned row
        // becomes at most one marker.
        List<Map<String, Object>> jilu = recordDb.queryRecordByCondition(null , "0,100");
        for (int i = 0; i < jilu.size(); i++) {
            Map<String, Object> record = jilu.get(i);
            // The template id is stored in each record map so that onMarkerClickEvent can pass it
            // as "TplId" when the marker is tapped.
            record.put("ProjectRecordTplId", id);
            addQuikMarkRecordPicToMap(record, field_name_arr);
        }

    }

    //添加快速添加到地图
    private void addQuikMarkRecordPicToMap(Map<String, Object> record, Map<String, Object> field_name_arr) {
        // The inflated layout becomes the marker icon through BitmapDescriptorFactory.fromView, so
        // its title, thumbnail and count must be filled in before drawQuikMarkRecordMarkerOnMap
        // runs.
        View view = View.inflate(getActivity(), R.layout.item_pic_marker3, null);

        TextView tit = view.findViewById(R.id.tit);
        ImageView pic = view.findViewById(R.id.pic);
        TextView pic_count = view.findViewById(R.id.pic_count);

        // Records whose "onmap" column is the Integer 1 get no marker.
        if (record.get("onmap") != null && ((Integer) record.get("onmap")) == 1)
            return;

        if (field_name_arr.containsKey("ident")) {
            String ident_name = (String) record.get(field_name_arr.get("ident"));
            // An empty or missing identification value shows a placeholder title instead.
            if (ident_name == null || ident_name.equals("")) {
                tit.setText("未知的");
            } else {
                // A value that starts with "[[" is parsed as nested JSON arrays, and the first
                // item of the first inner array becomes the title; a parse failure leaves the
                // title empty.
                if (ident_name.startsWith("[[")) {
                    try {
                        JSONArray res = new JSONArray(ident_name);

                        JSONArray item = (JSONArray) res.get(0);
                        String semrank = (String) item.get(0);
                        tit.setText(semrank);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // Other values are parsed as a JSON array and element 8 is taken. If that text
                    // contains '|', the part after the first bar is shown, so "a|b" shows "b",
                    // while "a" shows "a".
                    List<Object> ct = CommonUtils.fromJsonArray(ident_name, Object.class);
                    Object objs = ct.get(8);
                    String namesText = String.valueOf(objs);
                    String[] checkLists = namesText.split("\\|");
                    if (checkLists.length > 1) {
                        tit.setText(checkLists[1]);
                    } else {
                        tit.setText(checkLists[0]);
                    }

                }
            }
        }

        LatLng location1 = null;
        if (field_name_arr.containsKey("latlon")) {
            // Only records whose template has a "latlon" field get a position, read from the "lat"
            // and "lon" columns.
            location1 = new LatLng((float) record.get("lat"), (float) record.get("lon"));
        }
        if (location1 != null) {
            // The loading drawable is the fallback thumbnail when no listed photo file exists on
            // disk.
            Object P_path = R.drawable.content_loading_large2;
            String finalPath = "";
            if (field_name_arr.containsKey("photos")) {
                String picPathStr = (String) record.get(field_name_arr.get("photos"));
                if (picPathStr != null && !picPathStr.equals("")) {
                    // The photos column holds comma-separated entries whose first '|' part is a
                    // file path. The first path that exists becomes the thumbnail, and the whole
                    // string is kept for counting.
                    String[] binDataArray = picPathStr.split(",");
                    for (int o = 0; o < binDataArray.length; o++) {
                        String item = binDataArray[o];
                        String[] imgItem = item.split("\\|");
                        //确定有图片文件
                        if (FileUtil.fileExists(imgItem[0])) {
                            P_path = imgItem[0];
                            break;
                        }
                    }
                    finalPath = picPathStr;
                }
            }

            // Centre-crops the image and then rounds all corners by DensityUtil.dp2px(41).
            MultiTransformation multi = new MultiTransformation(new CenterCrop(),
                    new RoundedCornersTransformation(DensityUtil.dp2px(41), 0,
                            RoundedCornersTransformation.CornerType.ALL));

            Object finalP_path = P_path;
            String finalFinalPath = finalPath;
            LatLng finalLocation = location1;
            // The marker is added only when Glide delivers the bitmap, which happens after this
            // method returns. quikRecordPicMarkerList therefore fills in asynchronously, and a
            // record whose image fails to load gets no marker.
            GlideApp.with(getActivity())
                    .asBitmap()
                    .load(finalP_path)
                    .apply(RequestOptions.bitmapTransform(multi))
                    .into(new SimpleTarget<Bitmap>(
                            DensityUtil.dip2px(getActivity(), 41),
                            DensityUtil.dip2px(getActivity(), 41)) {
                        @Override
                        public void onResourceReady(Bitmap paramT, Transition<? super Bitmap> transition) {

                            pic.setImageBitmap(paramT);
                            // Counts comma-separated photo entries. For example, "p1|x,p2|y" shows
                            // a badge of 2, while a single entry or an empty string leaves the
                            // badge hidden.
                            String[] allPaths = finalFinalPath.split(",");
                            int pic_total = allPaths.length;
                            if (pic_total > 1) {
                                pic_count.setVisibility(View.VISIBLE);
                                pic_count.setText("" + pic_total);
                            }
                            LatLng location = new LatLng(finalLocation.latitude, finalLocation.longitude);
                            // The marker keeps the full record map, and onMarkerClickEvent reads
                            // "id", "sync_id" and "ProjectRecordTplId" from it.
                            Marker marker = drawQuikMarkRecordMarkerOnMap(location, view, picObj2, record);
                            quikRecordPicMarkerList.add(marker);
                        }
                    });
        }
    }

    /**
     * The two service Intents are created once and reused until stopLocationService sets them to
     * null, so doService(true) after a pause restarts the same services.
     */
    public void startLocationService() {
        if (service == null) {
            service = new Intent(getActivity(), LocationService.class);
        }
        if (stepservice == null) {
            stepservice = new Intent(getActivity(), StepService.class);
        }
        // From Android O onward, background starts must use startForegroundService, and the
        // started service is then required by the platform to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Myapplication.getContext().startForegroundService(service);
            Myapplication.getContext().startForegroundService(stepservice);
        } else {
            Myapplication.getContext().startService(service);
            Myapplication.getContext().startService(stepservice);
        }
        // Registers only when not already registered, so calling this from both the start button
        // and a resumed recording does not register the receiver twice.
        if (!mReceiverTag) {
            mReceiverTag = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(RECEIVER_ACTION);
            filter.addAction(RECEIVER_STEPACTION);
            getActivity().registerReceiver(locationChangeBroadcastReceiver, filter);
        }
    }

    //暂停
    public void pauseLocationService() {
        // Does nothing before the first start, when service is still null. Otherwise it sends the
        // close broadcast built by AUtils and unregisters the receiver, so no location or step
        // broadcasts reach the fragment while paused. The service Intents are kept for the
        // restart.
        if (service != null) {
            getActivity().sendBroadcast(AUtils.getCloseBrodecastIntent());
            if (mReceiverTag) {
                mReceiverTag = false;
                getActivity().unregisterReceiver(locationChangeBroadcastReceiver);
            }
        }
    }

    /**
     * Stops both services and sets their Intents to null, so the next startLocationService builds
     * new ones. It also unregisters the receiver if needed. endRecord, NosaveRecord, onDestroyView
     * and the back-press exit path call it.
     */
    public void stopLocationService() {
        Log.d("222222222222222", "stopLocationService" +System.currentTimeMillis());
        if (service != null) {
            getActivity().stopService(service);
            service = null;
        }
        if (stepservice != null) {
            getActivity().stopService(stepservice);
            stepservice = null;
        }
        if (mReceiverTag) {
            mReceiverTag = false;
            getActivity().unregisterReceiver(locationChangeBroadcastReceiver);
        }
    }

    /**
     * Starting resets the status text, shows the stop and info panels, hides the quick-record
     * button, resumes the chronometer and starts the services. Passing false only pauses the
     * chronometer and leaves the services running.
     */
    public void doService(boolean isStart) {
        if (isStart) {
            gpsTips.setText("准备记录");
            quikRecordTakePhotosBtn.setVisibility(View.GONE);
            stopBtnLayout.setVisibility(View.VISIBLE);
            LinfoLayout.setVisibility(View.VISIBLE);
            timeGoon();
            startLocationService();
        } else {
            timePause();
        }
    }

    /**
     * The gallery opens only when the images directory can be initialised. The result arrives in
     * onActivityResult under the given request code; 444 and 333 are the codes used there.
     */
    private void takePhotos(int REQUEST_CODE) {
        boolean mkdirs = FileUtil.initDirectory(config.DATABASE_PATH + "/images");
        if (mkdirs) {
            // Allows up to maxImgCount images, and camera shots taken from the gallery go to the
            // given output path.
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_QQ_style)// 主题样式
                    .maxSelectNum(maxImgCount)// 最大图片选择数量
                    .setOutputCameraPath("/biotracks/images")
                    .forResult(REQUEST_CODE);
        }
    }

    /**
     * Each call replaces the options object, so any points collected before are dropped from the
     * next redraw. The high zIndex keeps the line above the tile overlay (3) and the grey polygon
     * (2).
     */
    private void initpolyline() {
        mPolyoptions = new PolylineOptions();
        mPolyoptions.zIndex(100000000f);
        mPolyoptions.width(48f);
        mPolyoptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.grasp_trace_line));
    }

    /**
     * onRecordPause runs only if the timer was running, so pausing twice keeps the first saved
     * elapsed time.
     */
    private void timePause() {
        gpsTips.setText("已暂停");
        pauseBtn.setBackgroundResource(R.drawable.btn_play);
        if (pauseflag) onRecordPause();
        pauseflag = false;
    }

    /**
     * The base is recomputed only on a change from paused to running. For example, with
     * mRecordTime 65000 the chronometer continues from 01:05. If it is already running, the
     * existing base is kept.
     */
    private void timeGoon() {
        pauseBtn.setBackgroundResource(R.drawable.btn_pause);
        if (!pauseflag) tvHMS.setBase(SystemClock.elapsedRealtime() - mRecordTime);
        pauseflag = true;
        tvHMS.start();
    }

    /**
     * The new PathRecord exists only in memory here. The receiver later replaces it with the row
     * returned by queryRecordByIsOver, and initpolyline clears the point list that the receiver
     * appends to.
     */
    private void startRecord() {
        if (record != null) {
            record = null;
        }
        record = new PathRecord();
        mStartTime = System.currentTimeMillis();
        record.setmStartDate(DateUtil.GetcueDate(mStartTime, "yyyy-MM-dd HH:mm:ss"));
        tvDistance.setText("0");

        initpolyline();
    }

    /**
     * Does nothing when no record is held. Otherwise it stops the services, stamps the end time
     * and shows the distance of all loaded points divided by 1000 to one decimal, so 12345 shows
     * "12.3".
     */
    private void endRecord() {
        if (record != null) {
            stopLocationService();
            mEndTime = System.currentTimeMillis();
            record.setmEndDate(DateUtil.GetcueDate(mEndTime, "yyyy-MM-dd HH:mm:ss"));
            DecimalFormat df = new DecimalFormat("0.0");
            tvDistance.setText(df.format((double) CommonUtils.getDistance(pathLineAllPoints) / (double) 1000));
            // Saving is completed in onActivityResult, which receives the result of this activity
            // under REQUEST_SAVERECORD; nothing is written to the path row here.
            Intent intent = new Intent(getActivity(), SaveRecordActivity.class);
            intent.putExtra("mStartTime", mStartTime);
            intent.putExtra("mEndTime", mEndTime);
            // 跳转
            startActivityForResult(intent, REQUEST_SAVERECORD);
        }
    }

    /**
     * A line needs at least two points. After the first draw, the existing Polyline gets the full
     * point list through setPoints instead of adding another overlay.
     */
    private void redrawline() {
        if (mPolyoptions.getPoints().size() > 1) {
            if (mpolyline != null) {
                mpolyline.setPoints(mPolyoptions.getPoints());
            } else {
                mpolyline = aMap.addPolyline(mPolyoptions);
            }
        }
    }

    //保存轨迹到数据库
    protected void saveRecord(List<AMapLocation> list, List<PicPointsInfo> mPicPointsInfos, String startTime, String endTime, String rname, String rremark, int isOpen, int isOver) {
        // Nothing is written when the point list is null or empty, and then UpdateOver is not
        // acted on either.
        PicDbHepler = new NormalPicDbAdapter(getActivity());
        if (list != null && list.size() > 0) {
            pathDbAdapter = new PathDbAdapter(getActivity());
            String time = getDuration();
            float distance = CommonUtils.getDistance(list);
            String averagespeed = getAverage(list);
            String picPointsGps = CommonUtils.getPicPointsGpsString(mPicPointsInfos);
            String picPoints = CommonUtils.getPicPointsPathString(mPicPointsInfos);
            AMapLocation b = list.get(0);
            AMapLocation e = list.get(list.size() - 1);
            String start_point = CommonUtils.amapLocationToString(b);
            String end_point = CommonUtils.amapLocationToString(e);
            long res;
            // With no current row, a new one is created and its returned id becomes UpdateId.
            // Otherwise the row is overwritten, and pictures linked to it through track_id are
            // unlinked with "track_id|0" so that the loop below can link them again.
            if (UpdateId == 0) {
                res = pathDbAdapter.createrecord(DateUtil.getUnixCurrentTimeMillis(), String.valueOf(distance), time, averagespeed, "", start_point, end_point, "", "", startTime, endTime, rname, rremark, isOpen, 0, isOver,0);
                UpdateId = (int) res;
                Log.d("666666666666", "createrecord: " + UpdateId);
            } else {
                pathDbAdapter.UpdateAllInfo(UpdateId, String.valueOf(distance), time, averagespeed, "", start_point, end_point, "", "", startTime, endTime, rname, rremark, isOpen, 0, isOver);
                PicDbHepler.open();
                PicDbHepler.UpdatePublic("track_id", UpdateId, "track_id|" + "0");
                PicDbHepler.close();
                res = UpdateId;
                Log.d("666666666666", "UpdateAllInfo: " + UpdateId);
            }
            // picPointsGps and picPoints are parallel ';'-separated lists, one entry per photo
            // point. A GPS entry is "lat,lon" and a picture entry is a comma-separated list of
            // images.
            String[] eachPicPointsGps = picPointsGps.split(";");
            if (!picPoints.equals("")) {
                String[] eachPointsPics = picPoints.split(";");
                StringBuilder mTrackPics = new StringBuilder("");
                StringBuilder mTrackPicsGps = new StringBuilder("");
                String savePathErr = "";
                // Trace: with picPoints "a,b;c" and GPS "1,2;3,4", if c fails to save, the photo
                // column becomes "a|ida,b|idb" (ida and idb being the ids saveNormalPic returned)
                // and the GPS column becomes "1,2". Points with no saved image drop their GPS
                // entry.
                for (int i = 0; i < eachPointsPics.length; i++) {
                    boolean isNoSaveSuccess = true;
                    //各个点图片
                    String picPointGps = eachPicPointsGps[i]; //gps
                    String[] gpsArr = picPointGps.split(",");

                    String[] binPics = eachPointsPics[i].split(",");
                    String okPics = "";
                    for (int j = 0; j < binPics.length; j++) {
                        String eachPic = binPics[j];
                        if (eachPic.equals(""))
                            continue;

                        // Each image is stored as a picture linked to path row res, at its point's
                        // latitude and longitude. An empty return is treated as not saved.
                        String picAddRes = SyncUtil.getInstance(getContext()).saveNormalPic(getActivity(), DataUtil.parseImageItem(eachPic).path, DateUtil.getUnixCurrentTimeMillis(),
                                "", DataUtil.parseLatLng(gpsArr[0] + "," + gpsArr[1]), 0, (int) res, 0, "", 1, 0, "", "", "","","","");
                        if (picAddRes.equals("")) {
                            savePathErr = savePathErr + eachPointsPics[i] + "图片已经存在";
                        } else {
                            okPics = okPics + eachPic + "|" + picAddRes + ",";
                            isNoSaveSuccess = false;
                        }
                    }
                    // Marking the entry as null removes this point's coordinates from the joined
                    // GPS string, which keeps the two columns aligned point by point.
                    if (isNoSaveSuccess) eachPicPointsGps[i] = null;

                    if (!okPics.equals("")) {
                        mTrackPics.append(okPics.substring(0, okPics.length() - 1));
                        mTrackPics.append(";");
                    }
                }
                //合成字符串
                for (int i = 0; i < eachPicPointsGps.length; i++) {
                    // Joins the remaining entries with ';'; the trailing separator is cut off
                    // below before the column is updated.
                    if (eachPicPointsGps[i] != null) {
                        mTrackPicsGps.append(eachPicPointsGps[i]);
                        mTrackPicsGps.append(";");
                    }
                }
                if (!mTrackPicsGps.toString().equals("")) {
                    String tt = mTrackPicsGps.toString();
                    String PicsGps = tt.substring(0, tt.length() - 1);
                    if (!PicsGps.equals("")) {
                        pathDbAdapter.UpdatePhotoGps((int) res, PicsGps);
                    }
                }
                if (!mTrackPics.toString().equals("")) {
                    String tt = mTrackPics.toString();
                    String simTrackPics = tt.substring(0, tt.length() - 1);
                    if (!simTrackPics.equals("")) {
                        pathDbAdapter.UpdatePhoto((int) res, simTrackPics);
                    }
                }
            }

            // Only a confirmed save ends the recording: UpdateId returns to 0, so the next save
            // creates a new row, and the chronometer is reset.
            if (UpdateOver) {
                UpdateId = 0;
                ToastUtil.getShortToastByString(Myapplication.getContext(), "已保存轨迹");
                onRecordStop();
            }
        }

    }

    /**
     * Rewrites the photo columns of the current path row from the full list of photo points, using
     * the same per-point steps as saveRecord. It first unlinks every picture from UpdateId,
     * because each call saves all points again. It relies on pathDbAdapter having been assigned
     * earlier, as mHandler and getPersistenceRecord do.
     */
    private void savePathPic(List<PicPointsInfo> mPicPointsInfos) {
        long res = UpdateId;
        String picPointsGps = CommonUtils.getPicPointsGpsString(mPicPointsInfos);
        String picPoints = CommonUtils.getPicPointsPathString(mPicPointsInfos);
        PicDbHepler = new NormalPicDbAdapter(getActivity());
        PicDbHepler.open();
        PicDbHepler.UpdatePublic("track_id", UpdateId, "track_id|" + "0");
        PicDbHepler.close();
        String[] eachPicPointsGps = picPointsGps.split(";");
        Log.i("picgps", "保存Gps前:" + picPointsGps);

        if (!picPoints.equals("")) {
            String[] eachPointsPics = picPoints.split(";");
            StringBuilder mTrackPics = new StringBuilder("");
            StringBuilder mTrackPicsGps = new StringBuilder("");
            String savePathErr = "";
            for (int i = 0; i < eachPointsPics.length; i++) {
                boolean isNoSaveSuccess = true;
                //各个点图片
                String picPointGps = eachPicPointsGps[i]; //gps
                String[] gpsArr = picPointGps.split(",");

                String[] binPics = eachPointsPics[i].split(",");
                String okPics = "";
                for (int j = 0; j < binPics.length; j++) {
                    String eachPic = binPics[j];
                    if (eachPic.equals(""))
                        continue;

                    String picAddRes = SyncUtil.getInstance(getContext()).saveNormalPic(getActivity(), DataUtil.parseImageItem(eachPic).path, DateUtil.getUnixCurrentTimeMillis(),
                            "", DataUtil.parseLatLng(gpsArr[0] + "," + gpsArr[1]), 0, (int) res, 0, "", 1, 0, "", "", "","","","");
                    if (picAddRes.equals("")) {
                        savePathErr = savePathErr + eachPointsPics[i] + "图片已经存在";
                    } else {
                        okPics = okPics + eachPic + "|" + picAddRes + ",";
                        isNoSaveSuccess = false;
                    }
                }
                if (isNoSaveSuccess) eachPicPointsGps[i] = null;

                if (!okPics.equals("")) {
                    mTrackPics.append(okPics.substring(0, okPics.length() - 1));
                    mTrackPics.append(";");
                }
            }
            //合成字符串
            for (int i = 0; i < eachPicPointsGps.length; i++) {
                if (eachPicPointsGps[i] != null) {
                    mTrackPicsGps.append(eachPicPointsGps[i]);
                    mTrackPicsGps.append(";");
                }
            }
            // Nothing is written when every point failed to save, so an older value in the column
            // stays as it was.
            if (!mTrackPicsGps.toString().equals("")) {
                String tt = mTrackPicsGps.toString();
                String PicsGps = tt.substring(0, tt.length() - 1);
                if (!PicsGps.equals("")) {
                    pathDbAdapter.UpdatePhotoGps((int) res, PicsGps);
                    Log.i("picgps", "保存Gps:" + PicsGps);
                }
            }
            if (!mTrackPics.toString().equals("")) {
                String tt = mTrackPics.toString();
                String simTrackPics = tt.substring(0, tt.length() - 1);
                if (!simTrackPics.equals("")) {
                    pathDbAdapter.UpdatePhoto((int) res, simTrackPics);
                    Log.i("picgps", "保存Gps:" + simTrackPics);
                }
            }
        }

    }

    /**
     * Elapsed recording time in seconds as text; for example, 90500 ms gives "90.5".
     */
    private String getDuration() {
        return String.valueOf((float) (mEndTime - mStartTime) / 1000);
    }

    private String getAverage(float distance) {
        return String.valueOf(distance / (mEndTime - mStartTime));
    }


    /**
     * Averages getSpeed over all points and multiplies by 1000/3600. For example, speeds 2 and 4
     * give a mean of 3 and a result of about 0.833. saveRecord calls it only with a non-empty
     * list.
     */
    private String getAverage(List<AMapLocation> locations) {
        double distance = 0;
        for (int i = 0; i < locations.size(); i++) {
            AMapLocation location = locations.get(i);
            distance += location.getSpeed();
        }
        return String.valueOf((distance / locations.size() * 1000) / (1.0 * 3600));
    }

    /**
     * The map controller is fetched and configured once. The camera and load listeners are set on
     * each call, and each call replaces the previous ones.
     */
    private void init() {
        if (aMap == null) {
            // 初始化地图控制器对象
            aMap = AmapMapView.getMap();
            //设置地图
            setUpMap();
        }

        //监听状态放大和缩小按钮是否有效
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // The zoom-in button is disabled only when the zoom is exactly 20, and the
                // zoom-out button only when it is exactly 3; any other value enables both.
                if (cameraPosition.zoom == 20f) {
                    jiaBtn.setEnabled(false);
                } else {
                    jiaBtn.setEnabled(true);
                }
                if (cameraPosition.zoom == 3f) {
                    jianBtn.setEnabled(false);
                } else {
                    jianBtn.setEnabled(true);
                }
            }
        });

        // Quick-record markers are loaded only after the map finishes loading, and location is
        // started again at the same point.
        aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
            @Override
            public void onMapLoaded() {
                //地图加载完成后执行
                try {
                    startSingleLocation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //初始化记录数据到
                intQuikRecordAddToMapFromDB();
            }
        });

    }

    /** Removes the Google tile layer and closes the offline map files it read. */
    private void removeGoogleTiles() {
        if (GoogletileOverlay != null) GoogletileOverlay.remove();
        if (GoogleTileProvider != null) {
            GoogleTileProvider.close();
            GoogleTileProvider = null;
        }
    }

    /**
     * "y", "m" and "p" pick a folder and an offline-map folder number of 1, 2 or 3. Any other
     * value leaves the folder empty and queries folder number 0. The old overlay is always removed
     * and its provider closed first.
     */
    private void ChangeMapTileOverlay(String defaultLayerType) {
        removeGoogleTiles();

        String downloadFolderPath = "";
        int offlineMapFolder = 0;
        if (defaultLayerType.equals("y")) {
            downloadFolderPath = config.offlineMapGooglePath + "/GoogleSatellite";
            offlineMapFolder = 1;
        } else if (defaultLayerType.equals("m")) {
            downloadFolderPath = config.offlineMapGooglePath + "/GoogleTraffic";
            offlineMapFolder = 2;
        } else if (defaultLayerType.equals("p")) {
            downloadFolderPath = config.offlineMapGooglePath + "/GoogleTopographic";
            offlineMapFolder = 3;
        }

        // When the offlineMap table is missing, the provider gets an empty file list.
        List<OfflineMapRecord> records = new ArrayList<OfflineMapRecord>();
        OfflineMapDbAdapter rdb = new OfflineMapDbAdapter(getActivity());
        boolean ISEXITS = rdb.checkISExist("offlineMap");
        if (ISEXITS) {
            rdb.open();
            records = rdb.queryRecordByCondition(null, null, offlineMapFolder);
            rdb.close();
        }
        List<String> DownedFile = new ArrayList<>();
        // Each stored title becomes a file path. For example, title "city" under "y" gives
        // offlineMapGooglePath + "/GoogleSatellite/city.mbtiles".
        for (int i = 0; i < records.size(); i++) {
            DownedFile.add(downloadFolderPath + "/" + records.get(i).getTitle() + ".mbtiles");
        }
        CustomMapTileProvider tileProvider = new CustomMapTileProvider(DownedFile, "", defaultLayerType);
        GoogleTileProvider = tileProvider;
        // The disk cache sits in a TileCache folder inside the selected tile folder, and the
        // overlay's zIndex 3 puts it above the grey polygon.
        TileOverlayOptions options = new TileOverlayOptions()
                .tileProvider(tileProvider) // 设置瓦片图层的提供者
                .diskCacheEnabled(true) //磁盘缓存可用
                .diskCacheDir(downloadFolderPath + "/TileCache") //磁盘缓存位置
                .diskCacheSize(100000) //磁盘最大空间
                .memoryCacheEnabled(true)//内存缓存可用
                .memCacheSize(100000)
                .zIndex(3);
        GoogletileOverlay = aMap.addTileOverlay(options);
        // Map labels are hidden and placed below the tiles, because the base map stays visible
        // only through the tile layer.
        aMap.setMapTextZIndex(2);
        aMap.showMapText(false);

        // The polygon is added only while the field is null. The Google layer setters set it to
        // null before calling here, so it is drawn again for each of those layers.
        if (polygon == null) {
            PolygonOptions options2 = new PolygonOptions();
            options2.zIndex(2f);
            options2.visible(true);//参数为true，则进行绘制
            int color = Color.LTGRAY;//颜色(#CCCCCC)
            options2.fillColor(color);
            options2.strokeWidth(0);//设置多边形的边框宽度, 以像素为单位
            options2.add(new LatLng(-85.0, -170.0, false));
            options2.add(new LatLng(-85.0, 170.0, false));
            options2.add(new LatLng(85.0, 170.0, false));
            options2.add(new LatLng(85.0, -170.0, false));
            polygon = aMap.addPolygon(options2);
        }

    }

    /**
     * Sets the location dot style, hides the built-in controls and installs the marker-click and
     * location-change listeners, then applies the stored layer. An amapDataType outside 0 to 4
     * leaves the default map type.
     */
    private void setUpMap() {
        //自定义定位蓝点图标
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.mipmap.navi_map_gps_locked));

        myLocationStyle.myLocationType(5);
        myLocationStyle.interval(1000);

        myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f); // 设置圆形的边框粗细

        MapsInitializer.updatePrivacyShow(getActivity(), true, true);
        MapsInitializer.updatePrivacyAgree(getActivity(), true);
        aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        aMap.getUiSettings().setLogoLeftMargin(28); //左下角
        aMap.getUiSettings().setLogoBottomMargin(-40);
        aMap.getUiSettings().setScaleControlsEnabled(true);//显示比例尺控件
        aMap.getUiSettings().setCompassEnabled(false);//指南针
        aMap.getUiSettings().setZoomControlsEnabled(false);//缩放是否启用
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false); //设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Returns whatever onMarkerClickEvent returns, which is always true, so the map's default
        // marker-click handling never runs.
        aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                return onMarkerClickEvent(marker);
            }
        });//添加marker点击事件
        aMap.setMapCustomEnable(true);

        // These callbacks come from the map's own location layer, which runs at the 1000 ms
        // interval set on the style above.
        aMap.setOnMyLocationChangeListener(new AMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                onMyLocationChangeEvent(location);
            }
        });

        int typeTemp = amapDataType;
        if (typeTemp == 0) {
            aMapSetTypeNormal();
        } else if (typeTemp == 1) {
            aMapSetTypeSATELLITE();
        } else if (typeTemp == 2) {
            aMapSetTypeGoogleNormal();
        } else if (typeTemp == 3) {
            aMapSetTypeGoogleSATELLITE();
        } else if (typeTemp == 4) {
            aMapSetTypeGoogleTopography();
        }
    }

    /**
     * Registers the receiver and reloads a stored recording only when isActive was false, which is
     * the case on first display and after the app comes back from the background. The MapView is
     * resumed on every call.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isActive) {//app 从后台唤醒，进入前台

            isActive = true;
            Log.i("ACTIVITY", "程序从后台唤醒");

            if (!mReceiverTag) {
                mReceiverTag = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(RECEIVER_ACTION);
                filter.addAction(RECEIVER_STEPACTION);
                getActivity().registerReceiver(locationChangeBroadcastReceiver, filter);
                Log.i("ACTIVITY", "程序从后台唤醒locationChangeBroadcastReceiver");
            }
            getPersistenceRecord();
        }
        AmapMapView.onResume();
    }

    /**
     * Returns false for a null or empty name. Otherwise it compares the name with the class name
     * of each service in the list from getRunningServices(30) and stops at the first match.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isWork = false;
        if (("").equals(serviceName) || null == serviceName) return isWork;
        ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> runningService = (ArrayList<ActivityManager.RunningServiceInfo>) myManager.getRunningServices(30);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().toString().equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * The MapView must be paused together with the fragment, matching the onResume call.
     */
    @Override
    public void onPause() {
        super.onPause();
        AmapMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AmapMapView.onSaveInstanceState(outState);
    }

    /**
     * Removing the follow runnable stops it from moving the camera of a destroyed map. The tile
     * provider is closed and the location client destroyed and set to null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);

        if (mStartMarker != null) {
            mStartMarker.destroy();
        }
        removeGoogleTiles();
        AmapMapView.onDestroy();
        if (locationClientSingle != null) {
            locationClientSingle.onDestroy();
            locationClientSingle = null;
        }

    }

    /**
     * isActive becomes false only when the whole app is in the background. Moving to another
     * screen inside the app keeps it true, so the next onResume does not reload the recording.
     */
    @Override
    public void onStop() {

        boolean isAppOnForeground = CommonUtils.isAppOnForeground(getActivity());
        if (!isAppOnForeground) {
            //APP被切换到后台
            isActive = false;
            Log.i("ACTIVITY", "onStop");
        }
        super.onStop();
    }

    /**
     * Shows a fix only when the error code is 0 and the location type is 1. Other fixes are
     * ignored, a missing extras bundle is logged, and a null location shows a failure toast.
     */
    private void onMyLocationChangeEvent(Location location) {
        if (location != null) {
            Bundle bundle = location.getExtras();
            if (bundle != null) {
                int errorCode = bundle.getInt(MyLocationStyle.ERROR_CODE);
                String errorInfo = bundle.getString(MyLocationStyle.ERROR_INFO);
                // 定位类型，可以为GPS(1)，WIFI(2)，基站(3)，缓存(4)等
                int locationType = bundle.getInt(MyLocationStyle.LOCATION_TYPE);
                if (errorCode == 0 && locationType == 1) {

                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    followLatLng = latLng;
                    // The displayed coordinate text comes from the converted latitude and
                    // longitude. It is stored in GPSUtil's static fields, which the other location
                    // paths overwrite as well.
                    double[] wgs84 = GPSUtil.gcj02_To_Gps84(location.getLatitude(), location.getLongitude());
                    GPSUtil.latLetter = GPSUtil.lat_Letter(wgs84[0]);
                    GPSUtil.lonLetter = GPSUtil.Lon_Letter(wgs84[1]);
                    curLatLon.setText(GPSUtil.latLetter + "," + GPSUtil.lonLetter + "  " + location.getAltitude());
                    curLatlonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);

                    DecimalFormat df = new DecimalFormat("0.0");
                    String format = df.format(location.getAccuracy());
                    tvAccuracy.setText("精度:" + format + "m");
                }
            } else {
                Log.e("amap", "定位信息， bundle is null ");
            }
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "定位失败");
        }
    }

    /**
     * Previous fix for the auto-pause distance check. The first fix only fills this field, and
     * later fixes replace it after each comparison.
     */
    private AMapLocation Prev_Location = null;

    /**
     * Created lazily by startSingleLocation and kept between calls. stopSingleLocation only stops
     * it, while onDestroy destroys it and sets the field to null.
     */
    private AMapLocationClient locationClientSingle = null;
    //声明定位回调监听器
    AMapLocationListener locationSingleListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Null locations and fixes with a non-zero error code are ignored.
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == 0) {
                    // Any successful fix, whatever its type, becomes the target of the location
                    // button.
                    moveCameraLatlng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // Only GPS fixes update the follow target, the coordinate text, the satellite
                    // count and the accuracy. Other fix types switch the readouts to the no-signal
                    // look.
                    if (aMapLocation.getLocationType() == AMapLocation.LOCATION_TYPE_GPS) {
                        LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        followLatLng = latLng;
                        moveCameraLatlng = latLng;

                        double[] wgs84 = GPSUtil.gcj02_To_Gps84(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                        GPSUtil.latLetter = GPSUtil.lat_Letter(wgs84[0]);
                        GPSUtil.lonLetter = GPSUtil.Lon_Letter(wgs84[1]);

                        curLatLon.setText(GPSUtil.latLetter + "," + GPSUtil.lonLetter + "  " + aMapLocation.getAltitude());
                        curLatlonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);

                        // 获取当前提供定位服务的卫星个数
                        tvSatellite.setText("" + aMapLocation.getSatellites());
                        Drawable sLeftDrawable = getResources().getDrawable(R.drawable.navi_icon_gps_green);
                        sLeftDrawable.setBounds(0, 0, sLeftDrawable.getMinimumWidth(), sLeftDrawable.getMinimumHeight());
                        tvSatellite.setCompoundDrawables(sLeftDrawable, null, null, null);
                        tvSatellite.setTextColor(getResources().getColor(R.color.green_light));

                        // 获取定位点的水平精度，单位米。
                        DecimalFormat df = new DecimalFormat("0.0");
                        String format = df.format(aMapLocation.getAccuracy());
                        tvAccuracy.setText("精度:" + format + "m");

                    } else {

                        uiGoinit();
                    }

                    // The camera jumps to the first successful fix at zoom 18 once per fragment
                    // instance; later fixes do not move it.
                    if (!mFirstFix) {
                        mFirstFix = true;
                        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(moveCameraLatlng, 18));//18是缩放级别
                    }

                }
            }
        }
    };

    /**
     * The client constructor can throw, so the method declares Exception and every caller catches
     * it. The client is reused and only its options and listener are replaced.
     */
    void startSingleLocation() throws Exception {
        if (locationClientSingle == null) {
            locationClientSingle = new AMapLocationClient(getActivity());
        }
        //初始化AMapLocationClientOption对象
        AMapLocationClientOption aMapLocationClientOption = new AMapLocationClientOption();

        // With a network connection, high-accuracy mode is used. Without one, a toast is shown and
        // device-sensor mode is used.
        if (NetworkUtils.isConnected()) {
            //有网络
            aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "当前没有可用网络，使用设备GPS定位");
            aMapLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        }
        // Requests a fix every 3000 ms without using cached positions.
        aMapLocationClientOption.setInterval(3000);
        aMapLocationClientOption.setLocationCacheEnable(false);
        //给定位客户端对象设置定位参数
        locationClientSingle.setLocationOption(aMapLocationClientOption);
        //设置定位监听
        locationClientSingle.setLocationListener(locationSingleListener);
        //启动定位
        locationClientSingle.startLocation();
    }

    /**
     * Stops updates but keeps the client. getPersistenceRecord calls this so that only the
     * services provide positions during a resumed recording.
     */
    void stopSingleLocation() {
        if (locationClientSingle != null) {
            locationClientSingle.stopLocation();
        }
    }

    //gps未连接的样式
    private void uiGoinit() {
        // Resets the satellite, accuracy and height readouts to "0" with a grey icon and shows the
        // no-signal text.
        Drawable sdrawb = getResources().getDrawable(R.drawable.navi_icon_gps);
        sdrawb.setBounds(0, 0, sdrawb.getMinimumWidth(), sdrawb.getMinimumHeight());
        tvSatellite.setCompoundDrawables(sdrawb, null, null, null);
        tvSatellite.setTextColor(getResources().getColor(R.color.grey_600));
        tvSatellite.setText("0");
        tvAccuracy.setText("0");
        tvHight.setText("0");
        curLatLon.setText("暂无GPS信号");
    }

    /**
     * Resumes a stored recording. It reloads the row returned by queryRecordByIsOver, clears
     * anything already drawn for it, redraws the stored points and photos, restores the
     * chronometer and restarts the services. With no such row, nothing changes.
     */
    private void getPersistenceRecord() {
        pathDbAdapter = new PathDbAdapter(getActivity());
        // Replaces the in-memory record, so a PathRecord made by startRecord is dropped when a
        // stored row exists.
        record = pathDbAdapter.queryRecordByIsOver();
        if (record != null) {
            //如果已经轨迹图上已经添加过基础属性，则删除从新添加
            if (mpolyline != null) {
                mpolyline.remove();
                mpolyline = null;
            }
            if (mStartMarker != null) {
                mStartMarker.destroy();
                mStartMarker = null;
            }
            if (pathPicMarkerList != null && pathPicMarkerList.size() > 0) {
                for (Marker m : pathPicMarkerList) {
                    String title1 = m.getTitle();
                    if (title1 != null && title1.equals(picObj)) {
                        m.setVisible(false);
                        m.destroy();
                    }
                }
                pathPicMarkerList.clear();
            }
            // The row id becomes UpdateId, so later saves update this row instead of creating a
            // new one.
            isOverPath = record.getIsOver();
            UpdateId = record.getId();
            UpdateOver = false;
            mStartTime = DateUtil.StringToDate(record.getmStartDate()).getTime();
            // trackTemp holds the points of the recording in progress; each one is parsed through
            // DataUtil.parseLocationToGcj02.
            List<AMapLocation> mLocationsInSQL = getAllPointsFromTrackTempTable();
            List<PicPointsInfo> mPicsPointsInSQL = record.getmPicPointsInfo();
            AMapLocation start = record.getStartpoint();
            if (mLocationsInSQL != null && mLocationsInSQL.size() != 0 && start != null) {
                // The stored start point goes through gps84_To_Gcj02 before it is drawn, the same
                // as in the receiver.
                double[] gcjPoint = GPSUtil.gps84_To_Gcj02(start.getLatitude(), start.getLongitude());
                LatLng startLatlng = new LatLng(gcjPoint[0], gcjPoint[1]);
                mOriginLatLngList = DataUtil.parseLatLngList(mLocationsInSQL);
                mPicMarkersList = mPicsPointsInSQL;
                if (mOriginLatLngList.size() != 0) {
                    nowLatLng = new LatLng(mOriginLatLngList.get(mOriginLatLngList.size() - 1).latitude,
                            mOriginLatLngList.get(mOriginLatLngList.size() - 1).longitude);
                }
                addOriginTrace(startLatlng, mOriginLatLngList, mPicMarkersList);
                // Setting the flag to true before doService(true) makes timeGoon keep the base set
                // below instead of rebuilding it from mRecordTime.
                pauseflag = true;
                // Duration is the time from the first stored point to the last. For example,
                // points 750000 ms apart restart the chronometer at 12:30.
                long Duration = (mLocationsInSQL.get(mLocationsInSQL.size() - 1).getTime() - mLocationsInSQL.get(0).getTime());
                //设置开始时间
                tvHMS.setBase(SystemClock.elapsedRealtime());
                tvHMS.setBase(SystemClock.elapsedRealtime() - Duration);
                int hour = (int) ((SystemClock.elapsedRealtime() - tvHMS.getBase()) / 1000 / 60);
                tvHMS.setFormat("%s");
                // Without stored points or a start point, the steps up to here still run, but the
                // timer and services are not restarted.
                stopSingleLocation();
                doService(true);
                openBtn2.setVisibility(View.GONE);
                //重置数据库标志
                PicDbHepler = new NormalPicDbAdapter(getActivity());
                PicDbHepler.open();
                // Unlinks the pictures from this row; the next savePathPic or saveRecord call
                // links them again from the record's photo points.
                PicDbHepler.UpdatePublic("track_id", UpdateId, "track_id|" + "0");
                PicDbHepler.close();
            }
        }
    }

    /**
     * Draws the restored track. The option object is refilled with all stored points so that later
     * receiver fixes are appended after them.
     */
    private void addOriginTrace(LatLng startLatlng, List<LatLng> mLocationsInSQL, List<PicPointsInfo> mPicsPointsInSQL) {
        initpolyline();
        mpolyline = aMap.addPolyline(mPolyoptions.addAll(mLocationsInSQL));
        //绘制起点Marker
        addStartMarker(startLatlng);
        // Passing false only draws the photo markers; the photos are not added to the record or
        // saved again.
        for (int i = 0; i < mPicsPointsInSQL.size(); i++) {
            pathAddPicPoint(mPicsPointsInSQL.get(i).getSelImageList(), mPicsPointsInSQL.get(i).getmPicPoint(), false);
        }
    }

    /**
     * Covers every restored point. When mOriginLatLngList is null, the builder is built with no
     * points.
     */
    private LatLngBounds getBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (mOriginLatLngList == null) {
            return b.build();
        }
        for (int i = 0; i < mOriginLatLngList.size(); i++) {
            b.include(mOriginLatLngList.get(i));
        }
        return b.build();
    }

    /**
     * 添加起点图标
     */
    private void addStartMarker(LatLng latLng) {
        // Only one start marker can exist. Callers destroy it and set it to null before a new
        // track can get one.
        if (mStartMarker != null) {
            return;
        }
        MarkerOptions options = new MarkerOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.bubble_start)));
        options.position(latLng);
        mStartMarker = aMap.addMarker(options);
        Animation animation = new ScaleAnimation(0, 1, 0, 1);
        animation.setDuration(1000);
        mStartMarker.setAnimation(animation);
        mStartMarker.startAnimation();
    }

    /**
     * Handles every button of the map screen. Recording starts only through the confirmation
     * dialog of openBtn2 and ends only through the stop dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lines://轨迹列表
                    Intent intent0 = new Intent(getActivity(), GuijiActivity.class);
                    startActivity(intent0);
                    break;
                case R.id.location://定位点
                    // When GPS is enabled, the camera moves to the last successful fix. The client
                    // is started only if it does not exist yet, otherwise the system GPS prompt is
                    // opened.
                    if (config.isGPSOPenALL(getActivity())) {
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(moveCameraLatlng));
                        if (locationClientSingle == null) {
                            try {
                                startSingleLocation();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        config.openGPS(getActivity());
                    }
                    break;
                case R.id.clayout:
                    //侧边栏开关
                    ((MainActivity) getActivity()).openDrawerLayout();
                    break;
                case R.id.openBtn2://开启记录属性
                    new MaterialDialog.Builder(getActivity())
                            .title(null)
                            .content("您确定开始记录轨迹吗？")
                            .positiveText("确定")
                            .positiveColorRes(R.color.colorPrimary)
                            .negativeColorRes(R.color.colorPrimary)
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    // The timer is reset before the new record starts. Because the
                                    // computed value is 0 right after the reset, the chronometer
                                    // format becomes "00:%s".
                                    onRecordStop();
                                    int hour = (int) ((SystemClock.elapsedRealtime() - tvHMS.getBase()) / 1000 / 60);
                                    tvHMS.setFormat("0" + String.valueOf(hour) + ":%s");
                                    UpdateOver = false;
                                    startRecord();
                                    openBtn2.setVisibility(View.GONE);
                                    doService(true);
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            }).show();
                    break;

                case R.id.jia://加
                    changeCamera(
                            CameraUpdateFactory.zoomIn(), null);

                    break;
                case R.id.jian://减
                    changeCamera(
                            CameraUpdateFactory.zoomOut(), null);
                    break;
                case R.id.takePhotos://轨迹内插入照片
                    // The camera opens only while fewer than maxImgCount images are held. Its
                    // result comes back as REQUEST_RECORD, and a cancelled or empty result falls
                    // back to the gallery under 444.
                    if (selImageList.size() == maxImgCount) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "照片上限是（" + maxImgCount + "）张哦");
                    } else {
                        PictureSelector.create(MapFragment.this)
                                .openCamera(PictureMimeType.ofImage())
                                .setOutputCameraPath("/biotracks/images")
                                .forResult(REQUEST_RECORD);
                    }
                    break;
                case R.id.quikRecordTakePhotosBtn://快速添加
                    // Opens the quick-record page. Records created there come back through
                    // onPostEvent, which redraws the quick-record markers.
                    SyncUtil.getInstance(getContext()).openQuikRecordPage(getActivity(),null,0,true);
                    break;

                // Pausing stops both services through the close broadcast; resuming by hand calls
                // doService(true), which restarts them.
                case R.id.pause: // 暂停记录轨迹
                    // pauseflag true means the timer is running, so this branch pauses both the
                    // timer and the services.
                    if (pauseflag) {
                        timePause();
                        pauseLocationService();
                    } else {
                        doService(true);
                        timeGoon();
                    }
                    break;

                case R.id.stop://停止路程
                    // The save checkbox starts checked. With it checked, the track is saved when a
                    // line or start marker exists and thrown away otherwise; with it unchecked, it
                    // is always thrown away.
                    new MaterialDialog.Builder(getActivity())
                            .limitIconToDefaultSize()
                            .title("提示")
                            .content("确认结束记录轨迹？")
                            .positiveColorRes(R.color.colorPrimary)
                            .negativeColorRes(R.color.grey_500)
                            .positiveText("确定")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                    openBtn2.setVisibility(View.VISIBLE);
                                    quikRecordTakePhotosBtn.setVisibility(View.VISIBLE);
                                    stopBtnLayout.setVisibility(View.GONE);
                                    LinfoLayout.setVisibility(View.GONE);
                                    oldLatLng = null;
                                    boolean isCheck = dialog.isPromptCheckBoxChecked();
                                    if (isCheck) {
                                        // 保存
                                        if (mpolyline != null) {
                                            // endRecord only opens the save screen. The row and
                                            // GPX file are written later in onActivityResult,
                                            // after the line and marker have already been removed
                                            // here.
                                            endRecord();
                                            mpolyline.remove();
                                            mpolyline = null;
                                            isFirstLatLng = true;
                                            if (mStartMarker != null) {
                                                mStartMarker.destroy();
                                                mStartMarker = null;
                                            }

                                        } else {
                                            // A start marker without a line means at least one fix
                                            // was recorded, so saving is still attempted.
                                            if (mStartMarker != null) {
                                                endRecord();
                                                mStartMarker.destroy();
                                                mStartMarker = null;
                                            } else {
                                                NosaveRecord();
                                                ToastUtil.getShortToastByString(Myapplication.getContext(), "自动放弃保存轨迹，没有轨迹信息");
                                            }
                                        }
                                    } else {
                                        if (mpolyline != null) {
                                            mpolyline.remove();
                                            mpolyline = null;
                                            isFirstLatLng = true;
                                            if (mStartMarker != null) {
                                                mStartMarker.destroy();
                                                mStartMarker = null;
                                            }

                                        } else {
                                            if (mStartMarker != null) {
                                                mStartMarker.destroy();
                                                mStartMarker = null;
                                            }

                                        }
                                        // Deletes the path row if one exists, clears trackTemp and
                                        // stops the services.
                                        NosaveRecord();
                                        ToastUtil.getShortToastByString(Myapplication.getContext(), "您放弃保存轨迹");
                                    }

                                    //清除所有markers
                                    if (pathPicMarkerList != null && pathPicMarkerList.size() > 0) {
                                        // Photo markers are destroyed whichever way the recording
                                        // ended.
                                        for (Marker m : pathPicMarkerList) {
                                            String title1 = m.getTitle();
                                            if (title1 != null && title1.equals(picObj)) {
                                                m.setVisible(false);
                                                m.destroy();
                                            }
                                        }
                                        pathPicMarkerList.clear();
                                    }
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    dialog.dismiss();
                                }
                            })
                            .checkBoxPromptRes(R.string.savetips, true, null)
                            .show();
                    break;
                case R.id.follow://跟随
                    if (followflag == false) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "已跟随");
                        followImg.setImageDrawable(getResources().getDrawable(R.drawable.route_btn_car_on));
                        followflag = true;
                        // The first recentre happens after 1000 ms; the runnable then repeats
                        // every 5000 ms until the button is pressed again or the fragment is
                        // destroyed.
                        handler.postDelayed(runnable, 1000);
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "停止跟随");
                        followImg.setImageDrawable(getResources().getDrawable(R.drawable.route_btn_car));
                        followflag = false;
                        handler.removeCallbacks(runnable);
                    }
                    break;
                case R.id.markPointObersavation: //去首页问题观察
                    Intent observationIntent = new Intent(getActivity(), MarkPointListActivity.class);
                    startActivity(observationIntent);
                    break;
            }
        }
    };

    /**
     * Animates the camera over 250 ms.
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        aMap.animateCamera(update, 250, callback);
    }

    /**
     * Set by the first successful single-location fix and never cleared, so the camera jumps to
     * the user's position once per fragment instance.
     */
    private boolean mFirstFix = false;
    private boolean isClickFix = false;

    private Intent intent1;
    private Intent intent2;

    private View markPointObersavation;

    /**
     * Returns null when the map or point is missing. The title is what marks the marker's kind,
     * and the image list is attached as the marker object.
     */
    private Marker drawMarkerOnMap(LatLng point, View view, String type, ArrayList<ImageItem> mPointImageList) {
        if (null == aMap || point == null) {
            return null;
        }
        MarkerOptions markerOptions = new MarkerOptions().position(point).title(type).icon(BitmapDescriptorFactory.fromView(view));
        Marker addMarker = aMap.addMarker(markerOptions);
        addMarker.setObject(mPointImageList);

        Animation markerAnimation = new ScaleAnimation(0, 1, 0, 1);
        markerAnimation.setDuration(500);
        addMarker.setAnimation(markerAnimation);
        addMarker.startAnimation();
        return addMarker;
    }

    //添加快速记录标记
    private Marker drawQuikMarkRecordMarkerOnMap(LatLng point, View view, String type, Map<String, Object> record) {
        // Same steps as drawMarkerOnMap, except that the record map is attached so that a tap can
        // open the record.
        if (null == aMap || point == null) {
            return null;
        }
        MarkerOptions markerOptions = new MarkerOptions().position(point).title(type).icon(BitmapDescriptorFactory.fromView(view));
        Marker addMarker = aMap.addMarker(markerOptions);
        addMarker.setObject(record);

        Animation markerAnimation = new ScaleAnimation(0, 1, 0, 1);
        markerAnimation.setDuration(500);
        addMarker.setAnimation(markerAnimation);
        addMarker.startAnimation();
        return addMarker;
    }

    /**
     * Only quick-record markers open a record, in check mode with its id, sync id and template id.
     * Every marker click is reported as handled.
     */
    private boolean onMarkerClickEvent(Marker marker) {
        String title1 = marker.getTitle();
        if (picObj2.equals(title1)) {
            Map<String, Object> infoMap = (Map<String, Object>) marker.getObject();
            Intent itemintent = new Intent(getActivity(), RecordAddAndShowActivity.class);
            itemintent.putExtra("mode", config.CHECK_MODE);
            itemintent.putExtra("record_id", ((Integer) infoMap.get("id")).intValue());
            itemintent.putExtra("sync_id", (String) infoMap.get("sync_id"));
            itemintent.putExtra("TplId", ((Integer) infoMap.get("ProjectRecordTplId")).intValue());
            itemintent.putExtra("isObservation", 1);
            startActivity(itemintent);
        }
        return true;
    }

    /**
     * Returns to a plain AMap layer: tiles and the grey polygon are removed, and labels are shown
     * at zIndex 1.
     */
    private void aMapSetTypeNormal() {
        removeGoogleTiles();
        if (polygon != null) polygon.remove();
        aMap.showMapText(true);
        aMap.setMapTextZIndex(1);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
    }

    private void aMapSetTypeSATELLITE() {
        removeGoogleTiles();
        if (polygon != null) polygon.remove();
        aMap.showMapText(true);
        aMap.setMapTextZIndex(1);
        aMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
    }

    /**
     * Uses the normal base map under the tile layer. The polygon field is set to null so
     * ChangeMapTileOverlay draws it again.
     */
    private void aMapSetTypeGoogleNormal() {
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        ChangeMapTileOverlay("m");
    }

    private void aMapSetTypeGoogleSATELLITE() {
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        ChangeMapTileOverlay("y");
    }

    private void aMapSetTypeGoogleTopography() {
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        ChangeMapTileOverlay("p");
    }

    /**
     * With no threadMode given, EventBus calls this on the thread that posted the event. Positions
     * 0 to 4 store the layer choice and apply it, and positions 5 to 10 toggle markers, screen-on
     * and track visibility.
     */
    @Subscribe
    public void onLayoutSelectedEvent(MapLayoutSelectedEvent event) {
        int position = event.position;
        switch (position) {
            case 0://中国标准
                // Only the preference is updated, so the next onCreateView applies this layer on
                // startup.
                UserPreference.getInstance().putInt("amapDataType", 0);
                aMapSetTypeNormal();
                break;
            case 1://中国卫星
                UserPreference.getInstance().putInt("amapDataType", 1);
                aMapSetTypeSATELLITE();
                break;
            case 2://谷歌标准
                UserPreference.getInstance().putInt("amapDataType", 2);
                aMapSetTypeGoogleNormal();
                break;
            case 3://谷歌卫星
                UserPreference.getInstance().putInt("amapDataType", 3);
                aMapSetTypeGoogleSATELLITE();
                break;
            case 4://谷歌地面
                UserPreference.getInstance().putInt("amapDataType", 4);
                aMapSetTypeGoogleTopography();
                break;
            case 5://隐藏快速添加标记
                // Hides the quick-record markers without removing them; case 6 shows the same
                // markers again.
                if (quikRecordPicMarkerList != null && quikRecordPicMarkerList.size() > 0) {
                    for (Marker m : quikRecordPicMarkerList) {
                        String title1 = m.getTitle();
                        if (title1 != null && title1.equals(picObj2)) {
                            m.setVisible(false);
                        }
                    }
                }
                break;
            case 6://显示快速添加标记
                if (quikRecordPicMarkerList != null && quikRecordPicMarkerList.size() > 0) {
                    for (Marker m : quikRecordPicMarkerList) {
                        String title1 = m.getTitle();
                        if (title1 != null && title1.equals(picObj2)) {
                            m.setVisible(true);
                        }
                    }
                }
                break;
            case 7://开启常亮
                // Keeps the screen on only while this window has the flag; case 8 clears it.
                this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 8://关闭常亮
                this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 9://显示轨迹
                // Hides or shows the current line only; a line created later starts out visible.
                if (mpolyline != null) {
                    mpolyline.setVisible(true);
                }
                break;
            case 10://隐藏轨迹
                if (mpolyline != null) {
                    mpolyline.setVisible(false);
                }
                break;
        }
    }

    /**
     * Several request codes are handled independently, so one result can match more than one
     * branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result clears the held image list, so the photo limit check counts only the images
        // of the current selection.
        selImageList = new ArrayList<>();
        // A 1004 result with data under REQUEST_NORMALPIC opens ObservationPic with the returned
        // images in add mode.
        if (resultCode == 1004 && data != null && requestCode == REQUEST_NORMALPIC) { //获取创建的图片
            ArrayList<ImageItem> normalPicImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            Bundle bundle = new Bundle();
            bundle.putSerializable("mBoundObjectImageList", normalPicImages);
            bundle.putInt("mode", config.ADDNEW_MODE);
            Intent normalPicIntent = new Intent(getActivity(), ObservationPic.class);
            normalPicIntent.putExtras(bundle);
            startActivity(normalPicIntent);
        }
        // RESULT_OK with data is treated as a picture-selector result. Camera (REQUEST_RECORD) and
        // gallery (444) images are passed to AddPicToLineActivity.
        if (data != null && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            ArrayList<ImageItem> objectImageItems = DataUtil.parseLocalMediaImageItems(selectList); //转换成通用图片列表
            if (requestCode == REQUEST_RECORD || requestCode == 444) {
                selImageList.addAll(objectImageItems);
                Bundle bunBound2 = new Bundle();

                bunBound2.putSerializable("mBoundObjectImageList", selImageList);
                Intent intent = new Intent(getActivity(), AddPicToLineActivity.class);
                intent.putExtras(bunBound2);
                startActivity(intent);
            }
        } else {
            // A cancelled or empty camera result opens the gallery under 444, and a result for 909
            // opens it under 333.
            if (requestCode == REQUEST_RECORD) {
                takePhotos(444);
            } else if (requestCode == 909) {
                takePhotos(333);
            }
        }

        // Saves a confirmed track. The order matters: the GPX path is written to row UpdateId
        // before saveRecord resets UpdateId to 0, and trackTemp is deleted only after the points
        // have been read.
        if (resultCode == REQUEST_SAVERECORDOK && data != null && requestCode == REQUEST_SAVERECORD) {
            // Setting this first makes saveRecord finish the recording once it has written the
            // row.
            UpdateOver = true;
            String rname = data.getStringExtra("guijiName");
            String rremark = data.getStringExtra("desc");
            int isopen = data.getIntExtra("isopen", 1);
            // 保存轨迹gpx文件
            saveGPXFileFromTrackTempTable(rname);
            // Reloads all points from trackTemp, so the saved distance and speed cover the whole
            // track, including points from before a restart.
            pathLineAllPoints = getAllPointsFromTrackTempTable();
            saveRecord(pathLineAllPoints, record.getmPicPointsInfo(), record.getmStartDate(), record.getmEndDate(), rname, rremark, isopen, 1);

            if (mpolyline != null) {
                mpolyline.remove();
                mpolyline = null;
            }
            if (mStartMarker != null) {
                mStartMarker.destroy();
                mStartMarker = null;
            }
            // Setting record to null makes the receiver and the stop button treat the screen as
            // idle until a new record is started or loaded.
            record = null;
            deleteTrackTemp();
        }
        // The save screen's discard result deletes the row and clears the temporary points.
        if (resultCode == REQUEST_NOSAVERECORDOK && requestCode == REQUEST_SAVERECORD) {
            NosaveRecord();
        }
        // Writes the edited description returned by the picture detail screen for the returned
        // index.
        if (requestCode == REQUEST_NORMALPICDETAIL && data != null && resultCode == NormalPicDetailActivity.RESULT_SAVE_PIC) {
            String editDesc = data.getStringExtra("desc");
            int index = data.getIntExtra("index", 0);
            PicDbHepler = new NormalPicDbAdapter(getActivity());
            PicDbHepler.open();
            PicDbHepler.UpdateEditInfo(index, editDesc);
            PicDbHepler.close();
        }
    }

    /**
     * Reads every trackTemp row, in the order the query returns them, and parses each one through
     * DataUtil.parseLocationToGcj02; only the trackPoint column is read.
     */
    private List<AMapLocation> getAllPointsFromTrackTempTable() {
        List<AMapLocation> list = new ArrayList<>();
        BiotracksCommonDbInit.DatabaseHelper mOpenHelper = new BiotracksCommonDbInit.DatabaseHelper(getActivity());
        SQLiteDatabase mSqLiteDatabase = mOpenHelper.getReadableDatabase();

        // No ordering is requested, so the points come back in the table's default query order.
        Cursor cursor = mSqLiteDatabase.query("trackTemp",
                new String[]{"trackPoint", "isUseful"},
                null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            String res = cursor.getString(cursor.getColumnIndex("trackPoint"));
            AMapLocation location1 = DataUtil.parseLocationToGcj02(res);
            list.add(location1);
        }
        cursor.close();
        mSqLiteDatabase.close();
        return list;
    }

    /**
     * Turns every trackTemp row into a GPX point, writes the file and stores its path in the
     * pathFile column of row UpdateId. It must run before saveRecord resets UpdateId.
     */
    private void saveGPXFileFromTrackTempTable(String trackName) {
        BiotracksCommonDbInit.DatabaseHelper mOpenHelper = new BiotracksCommonDbInit.DatabaseHelper(getActivity());
        SQLiteDatabase mSqLiteDatabase = mOpenHelper.getReadableDatabase();
        Cursor cursor = mSqLiteDatabase.query("trackTemp",
                new String[]{"trackPoint", "isUseful"},
                null, null, null, null, null, null);
        GpxContentManager gpxmanage = new GpxContentManager();
        while (cursor.moveToNext()) {
            String trackPoints = cursor.getString(cursor.getColumnIndex("trackPoint"));
            // Each trackPoint is "lat,lon,millis,utils,height". Each part is handed to the GPX
            // builder as text, except the time, which is formatted first.
            String lat = trackPoints.split(",")[0];
            String lon = trackPoints.split(",")[1];
            // The milliseconds are formatted by timeFormatter, and a "Z" suffix is appended to the
            // result.
            String time = timeFormatter(Long.parseLong(trackPoints.split(",")[2])) + "Z";
            String utils = trackPoints.split(",")[3];
            String hight = trackPoints.split(",")[4];
            gpxmanage.processLocationUpdates(lat, lon, hight, time, utils);
        }
        cursor.close();
        String content = gpxmanage.getFinalGpxContent();
        String path = saveGPXFile(content, trackName);
        pathDbAdapter = new PathDbAdapter(getActivity());
        // The stored value is "pathFile|" followed by the returned path.
        pathDbAdapter.UpdateRecord("id", UpdateId, "pathFile|" + path);
        Log.d("7777777777777777777", UpdateId + "|" + path);
        mSqLiteDatabase.close();
    }

    /**
     * Formats with the pattern yyyy-MM-dd'T'HH:mm:ss under Locale.US, so digits are always ASCII.
     */
    private String timeFormatter(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(
                new Date(time));
    }

    /**
     * Writes to trackName + ".gpx" in defaultTracksPath, replacing any file of the same name. For
     * example, "Walk" gives defaultTracksPath + "/Walk.gpx". Returns the full path, or null when
     * writing fails.
     */
    private String saveGPXFile(String content, String trackName) {
        String gpxFileName = trackName + ".gpx";
        FileUtil.initDirectory(config.defaultTracksPath); //确保轨迹文件夹存在
        // The try-with-resources statement also closes the writer when write throws.
        try (FileWriter fw = new FileWriter(new File(config.defaultTracksPath, gpxFileName))) {
            fw.write(content);
            fw.flush();
            fw.close();
            return config.defaultTracksPath + "/" + gpxFileName;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A hidden start button means a recording is running. In that case back is consumed and the
     * user chooses between leaving the app in the background and quitting; otherwise the default
     * back handling runs.
     */
    @Override
    public boolean onBackPressedSupport() {
        int visibility = openBtn2.getVisibility();
        if (visibility == View.GONE) {
            new MaterialDialog.Builder(getActivity())
                    .limitIconToDefaultSize()
                    .title("提示")
                    .content("【记录轨迹】任务需要后台运行，如需完全退出请先取消{后台运行}勾选状态：")
                    .positiveColorRes(R.color.colorPrimary)
                    .negativeColorRes(R.color.grey_500)
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "后台运行");
                            boolean isCheck = dialog.isPromptCheckBoxChecked();
                            // With "background" checked, the home screen is opened so that the
                            // activity and services keep running.
                            if (isCheck) {
                                Intent intent = new Intent();
                                //为了不finish当前activity，采用这种隐式启动方式
                                intent.setAction(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                startActivity(intent);
                            } else {
                                // Otherwise the timer and services are stopped, requests from the
                                // activity are cancelled, and the process is killed.
                                timePause();
                                stopLocationService();
                                RxNoHttpUtils.cancel(getActivity());
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }

                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .checkBoxPrompt("后台运行", true, null)
                    .show();
            return true;
        }
        return false;
    }


    /**
     * 未保存直接结束
     */
    public void NosaveRecord() {
        // Throws away the current recording. The services stop whatever the state, but the path
        // row is deleted and pictures unlinked only when UpdateId is non-zero.
        stopLocationService();
        pathDbAdapter = new PathDbAdapter(getActivity());
        PicDbHepler = new NormalPicDbAdapter(getActivity());
        // Also clears the saved recording time, so the next track starts from zero.
        if (UpdateId != 0) {
            UserPreference.getInstance().putLong("mRecordTime", 0);
            RecordTime = 0;
            mRecordTime = 0;
            pathDbAdapter.delete(UpdateId);
            PicDbHepler.open();
            PicDbHepler.UpdatePublic("track_id", UpdateId, "track_id|" + "0");
            PicDbHepler.close();
            UpdateId = 0;
        }

        if (mpolyline != null) {
            mpolyline.remove();
            mpolyline = null;
            isFirstLatLng = true;
        }

        if (mStartMarker != null) {
            mStartMarker.destroy();
            mStartMarker = null;
        }

        // Clearing trackTemp means a later getPersistenceRecord finds no points to restore.
        record = null;
        deleteTrackTemp();
    }

    /**
     * Deletes every row of trackTemp, so the next recording begins with an empty point table.
     */
    public void deleteTrackTemp() {
        BiotracksCommonDbInit.DatabaseHelper mOpenHelper = new BiotracksCommonDbInit.DatabaseHelper(getActivity());
        SQLiteDatabase mSqLiteDatabase = mOpenHelper.getReadableDatabase();
        mSqLiteDatabase.delete("trackTemp",
                null, null);
        mSqLiteDatabase.close();
    }


    /**
     * Resumes the chronometer from the saved elapsed time without touching pauseflag.
     */
    public void onRecordStart() {
        tvHMS.setBase(SystemClock.elapsedRealtime() - mRecordTime);
        tvHMS.start();
    }

    /**
     * Saves the elapsed time at the moment of stopping. For example, a base of 100000 and a clock
     * of 160000 store 60000.
     */
    public void onRecordPause() {
        tvHMS.stop();
        mRecordTime = SystemClock.elapsedRealtime() - tvHMS.getBase();
    }

    //可以手动关闭
    public void onRecordStop() {
        // Clears the elapsed time and rebases the chronometer at the current time; a chronometer
        // that was started keeps ticking from zero.
        mRecordTime = 0;
        tvHMS.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * 接收服务定位信息广播
     */
    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {

        // Both actions arrive here. A step broadcast only updates mStep, while a location
        // broadcast drives auto-pause, the line and the distance readout.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Bundle extrasStep = intent.getExtras();
            if (action.equals(RECEIVER_STEPACTION)) {
                mStep = extrasStep.getInt("step");
            }
            if (action.equals(RECEIVER_ACTION)) {
                Bundle extras = intent.getExtras();
                AMapLocation nowLocation = extras.getParcelable("result");
                // When the "autoPause" extra is missing, auto-pause is treated as enabled.
                boolean isautoPause = extras.getBoolean("autoPause", true);
                if (nowLocation != null) { //定位点
                    LatLng nowLatLng1 = new LatLng(nowLocation.getLatitude(), nowLocation.getLongitude());
                    followLatLng = nowLatLng1;
                    double[] mwgs84 = GPSUtil.gcj02_To_Gps84(nowLocation.getLatitude(), nowLocation.getLongitude());
                    GPSUtil.latLetter = GPSUtil.lat_Letter(mwgs84[0]);
                    GPSUtil.lonLetter = GPSUtil.Lon_Letter(mwgs84[1]);

                    tvHight.setText(((int) nowLocation.getAltitude()) + "");
                    pathDbAdapter = new PathDbAdapter(Myapplication.getContext());
                    // The path row and all temporary points are read again on every fix, so the
                    // cost of each fix grows with the length of the track.
                    record = pathDbAdapter.queryRecordByIsOver();
                    pathLineAllPoints = getAllPointsFromTrackTempTable();

                    if (record != null) {
                        UpdateId = record.getId();

                        // 自动暂停
                        nowAmapLocation = nowLocation;
                        nowLatLng = nowLatLng1;

                        // The first fix only becomes Prev_Location. After that, a fix within 1
                        // (after truncation) of the previous one with fewer than 2 steps pauses
                        // the timer and returns before the point is added. For example, distance
                        // 0.8 with 1 step pauses, while distance 3 records the point.
                        if(isautoPause) {
                            if (Prev_Location == null) Prev_Location = nowLocation;
                            else {
                                int validDistance = 1;
                                // The first fix that moves after an auto-pause restarts the timer
                                // and sets the status to the auto-start text.
                                if (!(Is_Move(Prev_Location, nowLocation, validDistance)) && mStep < 2) {
                                    if (pauseflag) {
                                        timePause();
                                        gpsTips.setText("自动暂停");
                                    }
                                    Prev_Location = nowLocation;
                                    mStep = 0;
                                    return;
                                } else if (gpsTips.getText().toString().equals("自动暂停") && pauseflag == false) {
                                    timeGoon();
                                    gpsTips.setText("自动开始");
                                }
                                Prev_Location = nowLocation;
                                mStep = 0;
                            }
                        }
                        // Any fix that gets past the auto-pause check restarts the timer when it
                        // is paused (a manual pause stops the services, so no fix arrives then).
                        if (!pauseflag) {
                            timeGoon();
                        }

                        // mPolyoptions must already exist, from startRecord or addOriginTrace,
                        // before the first fix arrives.
                        mPolyoptions.add(nowLatLng1);

                        // The start marker uses the row's stored start point, converted with
                        // gps84_To_Gcj02, not the current fix. Setting oldLatLng to this fix means
                        // the first point does not redraw the line.
                        if (isFirstLatLng) {
                            double[] gcjPoint = GPSUtil.gps84_To_Gcj02(record.getStartpoint().getLatitude(), record.getStartpoint().getLongitude());
                            LatLng start = new LatLng(gcjPoint[0], gcjPoint[1]);
                            addStartMarker(start);
                            oldLatLng = nowLatLng1;
                            isFirstLatLng = false;
                        }
                        gpsTips.setText("正在记录");
                        if (oldLatLng != nowLatLng1) {
                            oldLatLng = nowLatLng1;
                            redrawline();
                            DecimalFormat df = new DecimalFormat("0.00");
                            // The distance comes from the reloaded row and is shown with two
                            // decimals after dividing by 1000; for example, "1534" shows "1.53".
                            tvDistance.setText(df.format(Double.parseDouble(record.getDistance()) / (double) 1000));
                        }
                    } else {
                        // With no row from queryRecordByIsOver, the timer is paused and the status
                        // shows that recording is waiting to start.
                        if (pauseflag) {
                            timePause();
                        }
                        gpsTips.setText("等待开始");
                    }
                } else {//失败
                    // A broadcast without a location pauses the timer but leaves the services
                    // running.
                    if (pauseflag) {
                        timePause();
                    }
                }
            }
        }
    };


    /**
     * Only events with position 0 are handled. The image list is handed to mHandler, whose
     * handleMessage runs on the looper mHandler was created on.
     */
    @Subscribe
    public void onAddMakerEvent(final AddMakerEvent event) {
        if (event.getPosition() == 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message message = mHandler.obtainMessage(MSG_SUCCESS, event.getImageItem());
                    message.sendToTarget();
                }
            }).start();
        }
    }

    /**
     * Adds the received images as a photo point at the last broadcast fix. nowAmapLocation is set
     * only while a path row exists, so photos taken before the first recorded fix are refused with
     * a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    ArrayList<ImageItem> selImageList = (ArrayList<ImageItem>) msg.obj;
                    if (nowAmapLocation != null) {
                        pathDbAdapter = new PathDbAdapter(getActivity());
                        record = pathDbAdapter.queryRecordByIsOver();
                        // pathDbAdapter and record are refreshed first, because savePathPic writes
                        // through pathDbAdapter and pathAddPicPoint appends to record.
                        pathAddPicPoint(selImageList, nowAmapLocation, true);
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "添加失败，没有获取到GPS坐标信息");
                    }
                    break;
                case MSG_FAILURE:
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "添加失败");
                    break;
            }
        }
    };

    /**
     * The list must hold at least one image, because the first image becomes the thumbnail. The
     * marker, and the save when ISADDPoint is true, happen only after Glide delivers the bitmap.
     */
    private void pathAddPicPoint(ArrayList<ImageItem> mPicGPSPointsList, AMapLocation mPicGPSPoint, boolean ISADDPoint) {
        View view = View.inflate(getActivity(), R.layout.item_pic_maker, null);
        ImageView pic = view.findViewById(R.id.pic);
        TextView pic_count = view.findViewById(R.id.pic_count);
        selImageList = mPicGPSPointsList;
        GlideApp.with(getActivity()).asBitmap()
                .load(selImageList.get(0).path).centerCrop()
                .into(new SimpleTarget<Bitmap>(
                        DensityUtil.dip2px(getActivity(), 38),
                        DensityUtil.dip2px(getActivity(), 38)) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        pic.setImageBitmap(resource);
                        int pic_total = mPicGPSPointsList.size();
                        if (pic_total > 1) {
                            pic_count.setVisibility(View.VISIBLE);
                            pic_count.setText("" + pic_total);
                        }
                        LatLng location = new LatLng(mPicGPSPoint.getLatitude(), mPicGPSPoint.getLongitude());

                        PicPointsInfo mPicPointsInfo = new PicPointsInfo();
                        mPicPointsInfo.setmPicPoint(mPicGPSPoint);
                        mPicPointsInfo.setSelImageList(mPicGPSPointsList);
                        // The marker carries the image list and is titled picObj, so the stop and
                        // resume code can find and destroy it.
                        Marker marker2 = drawMarkerOnMap(location, view, picObj, mPicGPSPointsList);
                        pathPicMarkerList.add(marker2);

                        if (ISADDPoint && record != null) {
                            Log.i("picgps", "内存添加GPS前:" + record.getmPicPointsInfo().size());
                            record.addPicPointsInfo(mPicPointsInfo);
                            Log.i("picgps", "内存添加GPS后:" + record.getmPicPointsInfo().size());

                            // Every photo point of the record is saved again, not just the new
                            // one; that is why savePathPic first unlinks all pictures from
                            // UpdateId.
                            savePathPic(record.getmPicPointsInfo());
                        }

                    }
                });

    }

    /**
     * 删除云端记录，成功后删除本地记录
     */
    private void delCloudRecord(String sync_id) {
        // Sends a delete request for the given sync id with template 19. A success value of 1
        // deletes the local record with that sync id. A value of 0 deletes the local record named
        // by the returned "id", or shows the server message when there is none.
        CommonDbAdapter recordDbAdapter = new CommonDbAdapter(getActivity(), global_project_Tpl_name);
        OnIsRequestListener isRequestListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject mData) {
                try {
                    int success = mData.getInt("success");
                    String msg = mData.getString("message");
                    Log.d("tttttttttttttttt", new Gson().toJson(mData));
                    if (success == 1) {

                        Map<String, Object> temp = recordDbAdapter.queryRecordByWhere("sync_id=?", sync_id);
                        if (temp != null) {
                            int id = (Integer) temp.get("id");
                            deleteRecordItem(id);
                        }

                    }
                    if (success == 0) {
                        if (mData.has("id")) {
                            String id = mData.getString("id");
                            Map<String, Object> temp = recordDbAdapter.queryRecordByWhere("sync_id=?", id);
                            if (temp != null) {
                                deleteRecordItem((Integer) temp.get("id"));
                            }
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network errors are ignored, so the local record stays when the request fails.
            @Override
            public void onError(Throwable e) {
            }
        };
        String requestUrl = Constant.URL_DELCLOUDRECORDINFO2;
        Map<String, Object> param = new HashMap<>();
        param.put("id", sync_id);
        param.put("tpl", 19);
        // setSign(this) tags the request so that RxNoHttpUtils.cancel(this) in onDestroyView can
        // cancel it.
        RxNoHttpUtils.rxNohttpRequest().post().url(requestUrl)
                .setSign(this)
                .addParameter(param)
                .builder(JSONObject.class, isRequestListener)
                .requestRxNoHttp();
    }

    //删除本地快速记录及相关图片
    public void deleteRecordItem(int id) {
        // Does nothing when no row has this id. Otherwise it deletes the row and its media, then
        // rebuilds the quick-record markers.
        CommonDbAdapter recordDbAdapter = new CommonDbAdapter(getActivity(), global_project_Tpl_name);
        Map<String, Object> temp = recordDbAdapter.queryRecordById(id);
        if (temp != null) {
            recordDbAdapter.delete("id=?", new String[]{String.valueOf(id)});
            // The media key is the row id and its addTime joined by '_'; for example, id 7 with
            // addTime 123 gives "7_123".
            String sync_id = id + "_" + temp.get("addTime");
            //删除本地所有图片集合
            SyncUtil.getInstance(getContext()).deleteRelativeMedias(getActivity(), sync_id);
            UpdateQuikRecordToMap();
        }
    }

    /**
     * Runs on the posting thread. Create and update messages refresh the markers after 220 ms, and
     * delete messages go to the cloud when an object is present and to the local table otherwise.
     */
    @Subscribe
    public void onPostEvent(PostEvent event) {
        String msg = event.getMsg();
        switch (msg) {
            case "updateQuikRecord": //更新快捷采集数据库
            case "createQuikRecord": //根据快速添加得到记录
                new Handler().postDelayed(new Runnable() { //延时0.22秒
                    public void run() {
                        UpdateQuikRecordToMap();
                    }
                }, 220);
                break;
            case "deleteRecordItem": //删除快捷采集记录及其缓存文件
                Object object = event.getObject();
                // A non-empty object is taken as a sync id. Otherwise the event value is parsed as
                // a local row id, which must be numeric text.
                if (object != null && !object.equals("")) {
                    String sync_id = (String) object;
                    delCloudRecord(sync_id);
                } else {
                    int id = Integer.parseInt(event.getValue());
                    deleteRecordItem(id);
                }
                break;
        }
    }

    /**
     * Removes every quick-record marker and reloads them all from the table, so markers for
     * deleted or changed records do not remain.
     */
    private void UpdateQuikRecordToMap() {
        //先删除地图中pop，再重新添加
        for (Marker m : quikRecordPicMarkerList) {
            String title1 = m.getTitle();
            if (title1 != null && title1.equals(picObj2)) {
                m.setVisible(false);
                m.remove();
                m.destroy();
            }

        }
        // The list is emptied after the loop, because removing items while iterating over it with
        // for-each would throw.
        quikRecordPicMarkerList.clear();
        intQuikRecordAddToMapFromDB();
    }


    /**
     * Ends the EventBus registration made in onCreateView and cancels requests tagged with this
     * fragment. It also stops the location and step services, so no recording continues once the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBus.getDefault().unregister(this);
        // 取消网络请求
        RxNoHttpUtils.cancel(this);
        // 取消服务
        stopLocationService();

    }
}
