package com.dranono.android.kunappcollect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.animation.ScaleAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.PicPointsInfo;
import com.dranono.android.kunappcollect.record.PathRecordCloud;
import com.dranono.android.kunappcollect.record.TraceRePlay;
import com.dranono.android.kunappcollect.ui.view.SegmentedGroup;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSFormatUtils;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows one photo's capture point on an AMap map as a thumbnail marker, with zoom, my-location and
 * layer controls, and a bottom panel that map taps slide in and out.
 */
public class PicLocationMap extends CommonActivity implements AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, AMap.OnMapClickListener {

    //高德地图
    private MapView mMapView;
    private AMap mAMap;
    private LinearLayout panel;
    private SegmentedGroup mSegmentedGroup;//切换图层

    /**
     * Message code that onMapLoaded posts so that setupRecord runs only after the map has loaded.
     */
    private static final int AMAP_LOADED = 2;

    // 存放 图片 marker 的索引
    private ArrayList<Marker> mPicMarkers = new ArrayList<>();
    private List<PicPointsInfo> mPicMarkersList;

    //个人轨迹回放相关
    private TraceRePlay mRePlay;//轨迹回放
    private List<Marker> saveMarkerList;
    private PathRecordCloud mRecord = null;
    private int mRecordItemId;
    private int detail_type;
    private int clickpos;
    private LinearLayout markerView;

    private AMapLocationClient locationClientSingle = null;
    public AMapLocationClientOption mSingleLocationOption = null;

    private boolean mFirstFix = false;

    private View clayout;
    private View locationBtn;
    private View jiaBtn;
    private View jianBtn;
    private View topNav;
    private View upToCloud;
    private View addToIndex;

    private TextView upStatus;
    private TextView upStatus2;

    private View title_lly_back;
    private View title_lly_more;
    private TextView tit;
    private TextView time;
    private TextView count;
    private TextView timetotime;
    private View isopenView;
    private int isopen;
    private ImageItem mImageItem;

    // 控制按钮平移动画
    private int panelHeight;
    /**
     * Title given to the photo marker. onMarkerClick treats a marker with a non-null title as one
     * to consume.
     */
    private String picObj = "picMaker";
    /**
     * True while the panel is slid off screen. Each map click flips it.
     */
    private boolean fullFlag = false;
    private CustomProgressDialogDark loadingDialog = null;
    private ExecutorService mThreadPool;

    private double picLat;
    private double piclon;
    private long picCreateTime;

    /**
     * Shared handler for the back, zoom, locate and photo-centring buttons. Back also calls
     * shutdownNow on the pool, which interrupts any running tasks.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.title_lly_back:
                    onBackPressedSupport();
                    if (mThreadPool!=null){
                        mThreadPool.shutdownNow();//停止线程池
                    }
                    break;

                case R.id.location://定位我的位置

                    // With no client yet, the first call creates one. Otherwise the current
                    // request is stopped and a new one-shot fix is started on the same client.
                    if (null == locationClientSingle) {
                        try {
                            startSingleLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        stopSingleLocation();
                        // 重新定位自己的位置
                        try {
                            startSingleLocation();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    break;

                case R.id.jia://放大

                    changeCamera(
                            CameraUpdateFactory.zoomIn(),
                            null);

                    break;

                case R.id.jian://缩小

                    changeCamera(
                            CameraUpdateFactory.zoomOut(),
                            null);
                    break;

                case R.id.clayout://定位到图片地方
                    // Jumps without animation to the photo at zoom 18, tilt 0 and bearing 0.
                    // picLat and piclon already hold the converted map coordinates.
                    CameraPosition mCameraPosition = new CameraPosition(new LatLng(picLat,piclon), 18,
                            0, 0);
                    CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(mCameraPosition);
                    mAMap.moveCamera(mCameraUpdate);
                    break;

            }
        }
    };


    /**
     * Handles one-shot fixes. The first good fix after creation or resume zooms to 18. Later fixes
     * only recentre and keep the current zoom.
     */
    AMapLocationListener locationSingleListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation loc) {
            LatLng ll = null != loc ? new LatLng(loc.getLatitude(), loc.getLongitude()) : null;
            // Error code 0 means success. Any other code is shown as a toast with its code and
            // info.
            if (null != loc && loc.getErrorCode() == 0) {

                LatLng ll2 = new LatLng(loc.getLatitude(), loc.getLongitude());
                if (!mFirstFix) {
                    mFirstFix = true;
                    mAMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll2, 18));//定位成功，首次定位到图标位置
                } else {
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(ll2));//定位成功，更新图标位置
                }

            } else {
                String errText = "ErrCode:" + (null == loc ? "null" : loc.getErrorCode() + ", errInfo:" + loc.getErrorInfo());
                ToastUtil.getShortToastByString(Myapplication.getContext(), errText);
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_pic_location_map);
        mMapView = (MapView) findViewById(R.id.map);
        // 此方法必须重写
        mMapView.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // The pool has twice the CPU count plus 3 threads, for example 4 cores give 11. It is shut
        // down on back and in onDestroy.
        mThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2 + 3);

        if (intent != null) {
            mImageItem = (ImageItem) intent.getSerializableExtra("image_item");
            // Missing extras default to 0.0.
            picLat = intent.getDoubleExtra("picLat", 0.0);
            piclon = intent.getDoubleExtra("piclon", 0.0);
            // createTime is read as seconds; setupRecord multiplies it by 1000.
            picCreateTime = getIntent().getLongExtra("createTime", 0L);
        }

        // The intent supplies WGS-84 coordinates and the map draws in GCJ-02, so they are
        // converted before any camera move or marker uses them.
        double[] b = GPSUtil.gps84_To_Gcj02(picLat, piclon);

        LatLng Jd = new LatLng(b[0],b[1]);

        // From here on, picLat and piclon hold what GPSUtil.retain6 returns for the converted
        // values. The camera, the marker and the coordinate text all use them.
        picLat = GPSUtil.retain6(Jd.latitude);
        piclon = GPSUtil.retain6(Jd.longitude);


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
        time = (TextView) findViewById(R.id.time);
        count = (TextView) findViewById(R.id.count);
        timetotime = (TextView) findViewById(R.id.timetotime);
        upStatus = (TextView) findViewById(R.id.upStatus);
        upStatus2 = (TextView) findViewById(R.id.upStatus2);

        jianBtn.setOnClickListener(clickListener);
        jiaBtn.setOnClickListener(clickListener);
        clayout.setOnClickListener(clickListener);
        locationBtn.setOnClickListener(clickListener);
        addToIndex.setOnClickListener(clickListener);
        title_lly_back.setOnClickListener(clickListener);
        title_lly_more.setOnClickListener(clickListener);
        // The more button is wired to the shared listener, which has no case for it, and it is
        // hidden.
        title_lly_more.setVisibility(View.GONE);

        mSegmentedGroup = (SegmentedGroup) findViewById(R.id.segmented_group);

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
                }

            }
        });

        if (isopen == 0) {
            isopenView.setVisibility(View.GONE);
        } else {
            isopenView.setVisibility(View.VISIBLE);
        }

        initMap();
    }


    /**
     * Starts a single fix with caching off, so each press gives a fresh position. With a network
     * it uses high-accuracy mode. Offline it shows a toast and uses device sensors only. Any
     * exception from creating the client goes to the caller, which prints it.
     */
    void startSingleLocation() throws Exception {
        if (null == locationClientSingle) {
            locationClientSingle = new AMapLocationClient(this);
        }
        AMapLocationClientOption locationOption = new AMapLocationClientOption();

        //判断有没有网络，选择定位模式
        if (NetworkUtils.isConnected()) {

            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "当前没有可用网络，使用设备GPS定位");
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
        }
        locationOption.setOnceLocation(true);
        locationOption.setLocationCacheEnable(false);
        locationClientSingle.setLocationOption(locationOption);
        // 设置定位监听
        locationClientSingle.setLocationListener(locationSingleListener);
        locationClientSingle.startLocation();
    }

    void stopSingleLocation() {
        if (null != locationClientSingle) {
            locationClientSingle.stopLocation();
        }
    }


    /**
     * 地图视图改变
     *
     * @param update
     * @param cb
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback cb) {

        // Button zooms animate over 250 ms; cb may be null.
        mAMap.animateCamera(update, 250, cb);
    }


    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The map object and its load, marker and click listeners are set up only once. The camera
        // listener is set again on every call.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            // 监听加载地图完成
            mAMap.setOnMapLoadedListener(this);
            setUpMap();

        }

        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChangeFinish(CameraPosition it) {

                // Disables a zoom button at 19 or 3. This uses exact float equality, so a zoom
                // near but not equal to a limit keeps the button enabled.
                if (it.zoom == 19) {
                    jiaBtn.setEnabled(false);
                } else {
                    jiaBtn.setEnabled(true);
                }
                if (it.zoom == 3) {
                    jianBtn.setEnabled(false);
                } else {
                    jianBtn.setEnabled(true);
                }
            }

            @Override
            public void onCameraChange(CameraPosition it) {

            }
        });

    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.navi_map_gps_locked));
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.argb(180, 3, 145, 255));
        // 自定义精度范围的圆形填充颜色
        myLocationStyle.radiusFillColor(Color.argb(10, 0, 0, 180));
        // 自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(1.0f);
        mAMap.setMyLocationStyle(myLocationStyle);
        // Tells the SDK that the privacy notice was shown and accepted.
        MapsInitializer.updatePrivacyShow(this,true,true);
        MapsInitializer.updatePrivacyAgree(this,true);
        mAMap.getUiSettings().setScaleControlsEnabled(true);//显示地图上的比例尺
        mAMap.getUiSettings().setCompassEnabled(false);//指南针关闭
        mAMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放按钮
        mAMap.getUiSettings().setRotateGesturesEnabled(false);//不允许地图旋转
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);//隐藏定位按钮
        // The built-in location layer stays off. My-location only moves the camera through the
        // one-shot client.
        mAMap.setMyLocationEnabled(false);// 是否可触发定位并显示定位层
        mAMap.setOnMarkerClickListener(this);
        mAMap.setOnMapClickListener(this);
    }



    /**
     * Runs on the handler after the map loads. It centres on the photo, fills the time and
     * coordinate text, then loads a 38 dp thumbnail and adds it as a marker once ready.
     */
    private void setupRecord() {
        CameraPosition mCameraPosition = new CameraPosition(new LatLng(picLat,piclon), 18,
                0, 0);
        CameraUpdate mCameraUpdate = CameraUpdateFactory.newCameraPosition(mCameraPosition);
        mAMap.moveCamera(mCameraUpdate);//定位到照片坐标地址

        // Seconds to milliseconds, for example 1600000000 becomes 1600000000000.
        time.setText("拍摄时间:" + DateUtil.getcueDateF(picCreateTime * 1000));

        // Only an exact 0.0 latitude counts as no coordinates; longitude is not checked.
        if (picLat==0.0){
            count.setText("坐标:无坐标信息");
        }else {
            // Longitude comes first, then latitude, with fixed E and N suffixes whatever the sign.
            count.setText("坐标:" + GPSFormatUtils.DDtoDMS((Double.valueOf(piclon))) + " E," + GPSFormatUtils.DDtoDMS(Double.valueOf(picLat)) + " N ");
        }

        GlideApp.with(PicLocationMap.this)
                .asBitmap()
                .load(mImageItem.getPath())
                .centerCrop()
                .into(new SimpleTarget<Bitmap>(DensityUtil.dip2px(PicLocationMap.this, 38), DensityUtil.dip2px(PicLocationMap.this, 38)) {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {

                        View miv = View.inflate(PicLocationMap.this, R.layout.item_pic_maker, null);

                        ImageView mPic = (ImageView) miv.findViewById(R.id.pic);
                        mPic.setImageBitmap(resource);

                        // The icon is a snapshot of the inflated view, so later changes to miv do
                        // not reach the marker.
                        Marker marker = drawMarkerOnMap(new LatLng(picLat, piclon), miv, picObj, mImageItem, 0);
                    }
                });


        // The slide distance is read here. If the panel has no height yet, this is 0 and the slide
        // animations do not move it.
        panelHeight = panel.getHeight();
    }

    /**
     * 绘制图片 marker 到地图上
     *
     * @param location 定位地址
     * @param miv      图片 view
     * @param info     marker 的标题
     * @param i        图片
     * @param k
     */
    private Marker drawMarkerOnMap(LatLng location, View miv, String info, ImageItem i, int k) {
        // Returns null when the map or location is null. Otherwise the marker scales up from 0 to
        // 1 over 500 ms.
        if (mAMap != null && location != null) {

            Marker marker = mAMap.addMarker(new MarkerOptions().position(location).title(info).icon(BitmapDescriptorFactory.fromView(miv)));
            ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f);
            animation.setDuration(500);
            marker.setAnimation(animation);
            marker.startAnimation();

            return marker;

        }
        return null;
    }

    @Override
    public void onMapLoaded() {

        // The load callback hands off through the handler, so setupRecord runs as a posted message
        // on the handler's looper.
        Message message = handler.obtainMessage();
        message.what = AMAP_LOADED;
        handler.sendMessage(message);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case AMAP_LOADED:
                    setupRecord();
                    break;
            }
        }

    };

    @Override
    public void onMapClick(LatLng latLng) {
        if (fullFlag) {
            enterAnimator();
            fullFlag = false;
        } else {
            exitAnimator();
            fullFlag = true;
        }
    }


    /**
     * panel移入屏幕范围内的动画
     */
    private void enterAnimator() {
        // Slides from panelHeight to 0 in 150 ms; exit takes 100 ms. Both start from fixed values,
        // so a tap during a slide makes the panel jump.
        ObjectAnimator h = ObjectAnimator.ofFloat(panel, "translationY", panelHeight, 0);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(150);

        set.play(h);

        set.setInterpolator(new AccelerateDecelerateInterpolator());


        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }


    /**
     * panel移除屏幕外的动画
     */
    private void exitAnimator() {
        ObjectAnimator h2 = ObjectAnimator.ofFloat(panel, "translationY", 0, panelHeight);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(100);
        set.play(h2);
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.start();
    }

    /**
     * 当某个 marker 被点击时回调此接口
     *
     * @return 返回true, 表示点击marker后marker不会移动到屏幕中心。
     * 返回false, 表示点击marker后该marker会移动到屏幕中心。
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // Consumes the click, so the map does not centre on the marker, when any marker is on
        // screen and the clicked one has a title.
        saveMarkerList = mAMap.getMapScreenMarkers();

        if (saveMarkerList != null) {
            if (saveMarkerList.size() > 0 && marker.getTitle() != null) {

                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Reset so the first fix after resume zooms to 18 again.
        mFirstFix = false;
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (loadingDialog != null) {
            CustomProgressDialogDark.dimiss();
            loadingDialog = null;
        }

        mMapView.onDestroy();
        mAMap.clear();

        // Destroyed and nulled so no later click reuses the released client.
        if (null != locationClientSingle) {
            locationClientSingle.onDestroy();
            locationClientSingle = null;
        }

        if (mThreadPool!=null){
            mThreadPool.shutdownNow();//停止线程池
        }

        if (mRePlay != null) {
            mRePlay.stopTrace();
            mRePlay = null;
        }
    }

}
