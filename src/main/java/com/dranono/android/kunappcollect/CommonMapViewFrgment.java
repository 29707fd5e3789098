/*
 * Hosts an AMap map inside a fragment, with custom zoom and locate buttons and a right-hand drawer
 * for picking the map style. onViewCreated creates the MapView and then runs initView, which
 * builds the drawer grid, wires every button to one shared click listener and calls initMap.
 * initMap fetches the AMap once, styles it through setUpMap and watches camera changes to enable
 * or disable the zoom buttons. The locate button runs a one-shot AMapLocationClient whose listener
 * moves the camera; mFirstFix decides between a zoom-to-16 jump and a plain pan, and onPause
 * resets it. Picking a drawer row posts a MapLayoutSelectedEvent, stores the choice under
 * "amapDataType" and switches the map type, while the lifecycle callbacks forward to the MapView.
 */
package com.dranono.android.kunappcollect;

import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.entity.Article;
import com.dranono.android.kunappcollect.event.MapLayoutSelectedEvent;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 公用地图页面, 带右侧地图类型选择抽屉
 */
public class CommonMapViewFrgment extends BaseFragment implements
        AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener,
        AMap.OnMapClickListener,
        AMap.OnMyLocationChangeListener {

    private static final int AMAP_LOADED = 2;
    private MapView mMapView;
    private AMap mAMap;
    private View rootView;
    /**
     * Found in initView and all given the same clickListener, which tells them apart by view id.
     */
    private View locationBtn, jiaBtn, jianBtn, cChange, clayout;
    private RecyclerView mRecy;
    private DrawerLayout mDrawerLayout;
    /**
     * Single-shot location client, created lazily on the first locate press and reused after that;
     * it is set back to null only in onDestroy.
     */
    private AMapLocationClient locationClientSingle = null;
    /**
     * False means the next successful fix zooms to level 16 and stops the client; true means fixes
     * only pan the camera. onPause sets it back to false.
     */
    private boolean mFirstFix = false;
    /**
     * Index of the drawer row drawn as selected; it starts at 0, so row 0 is marked until the user
     * taps another row.
     */
    private int layoutPosition;
    /**
     * Parallel to mImgRes: index i of both arrays makes one drawer entry, and that index is the
     * case number in the row click switch (0 normal, 1 satellite).
     */
    private String[] mTitles = new String[]{"高德矢量图", "高德卫星图"};
    private int[] mImgRes = new int[]{R.drawable.map_mode_normal, R.drawable.map_mode_satellite};
    private BaseRecyclerAdapter mAdapter;

    /**
     * 初始化实例化一个 CommonMapViewFrgment, 并传递参数.
     */
    public static CommonMapViewFrgment newInstance() {
        Bundle args = new Bundle();

        CommonMapViewFrgment fragment = new CommonMapViewFrgment();
        // An empty Bundle is attached so that getArguments returns a Bundle rather than null.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * One listener for all the map buttons; it dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // 打开右侧地图类型抽屉
                case R.id.cChange:
                    mDrawerLayout.openDrawer(GravityCompat.END);
                    break;
                // 放大
                case R.id.jia:
                    // Zoom in one level, animated over 250 ms through changeCamera, with no
                    // completion callback.
                    changeCamera(
                            CameraUpdateFactory.zoomIn(),
                            null);

                    break;

                // 缩小
                case R.id.jian:
                    changeCamera(
                            CameraUpdateFactory.zoomOut(),
                            null);

                    break;

                // 点击定位图标
                case R.id.location:
                    // The first press creates and starts the client. Later presses stop any
                    // running request before starting again with a fresh option, so repeated taps
                    // restart the request instead of stacking. startSingleLocation declares throws
                    // Exception, and failures here are only printed.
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
            }
        }
    };

    //单次定位监听器[setLocationListener]
    AMapLocationListener locationSingleListener = new AMapLocationListener() {

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            LatLng mLatLng = null != amapLocation ? new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()) : null;

            if (null != amapLocation && amapLocation.getErrorCode() == 0) {
                double longitude = amapLocation.getLongitude();//获取经度
                double latitude = amapLocation.getLatitude();//获取纬度

                LatLng latLng = new LatLng(latitude, longitude);
                amapLocation.getProvince();//获取省
                amapLocation.getCity();//获取城市
                amapLocation.getDistrict();//获取区

                if (!mFirstFix) {
                    mFirstFix = true;
                    mAMap.moveCamera(
                            CameraUpdateFactory.newLatLngZoom(
                                    latLng,
                                    16f));
                    // After the first fix the client is stopped, so the next locate press goes
                    // through the restart branch in clickListener.
                    stopSingleLocation();
                } else {
                    mAMap.moveCamera(
                            CameraUpdateFactory.changeLatLng(
                                    latLng));
                }
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息
                ToastUtil.getShortToastByString(Myapplication.getContext(), "ErrCode:"
                        + (null == amapLocation ? "null" : amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo()));
            }
        }
    };


    public View getRootView() {
        return rootView;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 创建并加载高德地图
        mMapView = view.findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before initView reaches initMap,
        // which calls getMap on it.
        mMapView.onCreate(savedInstanceState);
        initView(view);
        super.onViewCreated(view, savedInstanceState);
    }

    private void initView(View view) {
        // One Article per title and image pair. The loop runs over mImgRes.length, so mTitles must
        // have at least that many entries.
        List<Article> articleList = new ArrayList<>();
        for (int i = 0; i < mImgRes.length; i++) {
            int ii = i % mImgRes.length;
            articleList.add(new Article(mTitles[ii], mImgRes[ii]));
        }
        mAdapter = new BaseRecyclerAdapter<Article>(getContext(), articleList) {


            private static final int TYPE_NORMAL = 2;

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_map_layout;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Article item) {
                Article article = articleList.get(position);
                holder.setText(R.id.titMap, article.getTitle());
                // Glide loads the drawable resource id into the row icon, centre-cropped, and
                // keeps the decoded resource in its disk cache.
                GlideApp.with(holder.getImageView(R.id.avatarMap).getContext())
                        .load(article.getImgRes())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(holder.getImageView(R.id.avatarMap));
            }

            @Override
            public int getItemViewType(int position) {
                // Every row uses the same layout, so there is a single view type.
                return TYPE_NORMAL;
            }

            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                // A new click listener is attached on every bind, so it always captures the
                // position of the current bind.
                bindData(holder, position, mItems.get(position));//填充适配器数据

                holder.itemView.setOnClickListener(new View.OnClickListener() {//设置item点击事件
                    @Override
                    public void onClick(View v) {
                        // Example: tapping row 1 posts the event, stores 1 under "amapDataType",
                        // switches the map to satellite and sets layoutPosition to 1.
                        // notifyDataSetChanged then rebinds both rows, so row 0 loses its marker
                        // and goes back to dark text while row 1 shows its marker in the primary
                        // colour.
                        EventBus.getDefault().post(new MapLayoutSelectedEvent(position));// 发送地图类型选择事件
                        switch (position) {
                            case 0:
                                UserPreference.getInstance().putInt("amapDataType", 0);
                                aMapSetTypeNormal();
                                break;
                            case 1:
                                UserPreference.getInstance().putInt("amapDataType", 1);
                                aMapSetTypeSATELLITE();
                                break;
                        }
                        CommonMapViewFrgment.this.layoutPosition = holder.getLayoutPosition();
                        notifyDataSetChanged();
                    }
                });

                // The selection marker and the primary text colour appear only on the row equal to
                // layoutPosition; every other row is reset, because recycled holders may still
                // carry the old state.
                if (position == CommonMapViewFrgment.this.layoutPosition) {
                    holder.getImageView(R.id.avatarMapCur).setVisibility(View.VISIBLE);// 标记选中的地图类型
                    holder.getTextView(R.id.titMap).setTextColor(getResources().getColor(R.color.colorPrimary));
                } else {
                    holder.getImageView(R.id.avatarMapCur).setVisibility(View.GONE);
                    holder.getTextView(R.id.titMap).setTextColor(getResources().getColor(R.color.dark_text));
                }
            }
        };
        mRecy = view.findViewById(R.id.recy);
        // Two columns, so the two map styles sit side by side in the drawer.
        mRecy.setLayoutManager(new GridLayoutManager(getContext(), 2));//绑定网格布局管理器
        mRecy.setHasFixedSize(true);//如果所有的Item的尺寸没有变化，调用setHasFixedSize(true)对性能有所帮助
        mRecy.setAdapter(mAdapter);//绑定适配器

        mDrawerLayout = view.findViewById(R.id.dl_left);

        // Locked closed, so a swipe cannot open the drawer; cChange opens it with openDrawer. It
        // is unlocked while open so the user can swipe it shut, and locked again once it closes.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        locationBtn = view.findViewById(R.id.location);
        jiaBtn = view.findViewById(R.id.jia);
        jianBtn = view.findViewById(R.id.jian);
        cChange = view.findViewById(R.id.cChange);
        clayout = view.findViewById(R.id.clayout);

        jianBtn.setOnClickListener(clickListener);
        jiaBtn.setOnClickListener(clickListener);
        locationBtn.setOnClickListener(clickListener);
        cChange.setOnClickListener(clickListener);
        clayout.setOnClickListener(clickListener);

        // Runs last, after the buttons exist, because the camera listener set in initMap enables
        // and disables jiaBtn and jianBtn.
        initMap();// 初始化地图
    }

    /**
     * Both map-type setters keep map labels shown at z-index MAP_TEXT_Z_INDEX (1) and differ only
     * in the map type they apply.
     */
    private void aMapSetTypeNormal() {
        mAMap.showMapText(true);
        mAMap.setMapTextZIndex(MAP_TEXT_Z_INDEX);
        mAMap.setMapType(AMap.MAP_TYPE_NORMAL);
    }

    private void aMapSetTypeSATELLITE() {
        mAMap.showMapText(true);
        mAMap.setMapTextZIndex(MAP_TEXT_Z_INDEX);
        mAMap.setMapType(AMap.MAP_TYPE_SATELLITE);
    }

    /**
     * 按钮处理、 地图设置
     */
    private void changeCamera(CameraUpdate update, AMap.CancelableCallback callback) {
        // Every button-driven camera move animates over 250 ms.
        mAMap.animateCamera(
                update,
                250,
                callback);
    }

    /**
     * @Description 获取地图对象
     */
    public AMap getMap() {
        // Fetches the AMap lazily, so callers get the same instance that initMap stores.
        if (mAMap == null)
            mAMap = mMapView.getMap();
        return mAMap;
    }

    private void initMap() {
        // The guard makes sure the load listener and setUpMap are applied once per AMap; the
        // camera listener below is set again on every call and replaces the earlier one.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setOnMapLoadedListener(this);
            setUpMap();// 地图样式
        }

        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

                // The check runs only when a camera move finishes. A zoom of exactly 20 disables
                // the zoom-in button and a zoom of exactly 3 disables zoom-out; any other level
                // enables both buttons again.
                if (cameraPosition.zoom == 20.0f) {
                    jiaBtn.setEnabled(false);
                } else {
                    jiaBtn.setEnabled(true);
                }
                if (cameraPosition.zoom == 3.0f) {
                    jianBtn.setEnabled(false);
                } else {
                    jianBtn.setEnabled(true);
                }

            }
        });
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(
                BitmapDescriptorFactory
                        .fromResource(
                                R.mipmap.navi_map_gps_locked));
        // 设置小蓝点的图标
        myLocationStyle.myLocationType(5);

        // The location blue dot refreshes every 2000 ms.
        myLocationStyle.interval(2000);
        // ARGB colours: a fairly opaque blue stroke (alpha 180) and an almost transparent fill
        // (alpha 10) for the accuracy circle.
        myLocationStyle.strokeColor(android.graphics.Color.argb(180, 3, 145, 255));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(android.graphics.Color.argb(10, 0, 0, 180));//设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细

        // 隐私合规设置
        MapsInitializer.updatePrivacyShow((getActivity()), true, true);
        MapsInitializer.updatePrivacyAgree(getActivity(), true);

        // The style has to be set on the map before setMyLocationEnabled turns on the blue dot
        // below.
        mAMap.setMyLocationStyle(myLocationStyle);

        UiSettings uiSettings = mAMap.getUiSettings();
        uiSettings.setLogoLeftMargin(28);//设置高德logo图标边距
        uiSettings.setLogoBottomMargin(-50);//设置高德logo图标边距
        uiSettings.setScaleControlsEnabled(true);//设置显示比例尺控件
        uiSettings.setCompassEnabled(false);//关闭指南针
        uiSettings.setZoomControlsEnabled(false);//关闭缩放按钮
        uiSettings.setRotateGesturesEnabled(false);//禁止地图旋转
        uiSettings.setMyLocationButtonEnabled(false);//默认右下角定位按钮,这里关闭
        // With the blue dot on, the map delivers its location updates to onMyLocationChange at the
        // style's interval.
        mAMap.setMyLocationEnabled(true);//显示定位蓝点
        // The fragment itself handles marker clicks, map clicks and blue-dot location changes.
        mAMap.setOnMarkerClickListener(CommonMapViewFrgment.this);
        mAMap.setOnMapClickListener(CommonMapViewFrgment.this);
        mAMap.setOnMyLocationChangeListener(CommonMapViewFrgment.this);

    }

    //定位结果回调， 得到经纬度
    @Override
    public void onMyLocationChange(Location location) {
        // 定位回调监听
        if (location != null) {
            // AMap puts errorCode, errorInfo and locationType into the Location extras. A null
            // Location shows a toast, while null extras are only logged.
            Bundle bundle = location.getExtras();// 获取定位信息
            if (bundle != null) {
                int errorCode = bundle.getInt("errorCode");
                String errorInfo = bundle.getString("errorInfo");
                // 定位类型，可能为GPS WIFI等
                int locationType = bundle.getInt("locationType");
                if (errorCode == 0) {
                    LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                }
            } else {
                Log.e("amap", "定位信息， bundle is null ");
            }
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "定位失败");
        }
    }

    private static final int MAP_TEXT_Z_INDEX = 1;

    // 标记点点击事件
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Shows the marker position as text. Returning true marks the click as consumed, so AMap
        // skips its default marker handling.
        ToastUtil.getShortToastByString(Myapplication.getContext(), marker.getPosition() + "");
        return true;
    }

    /**
     * 只定位一次
     * 根据当前网络状态选择对应的定位模式
     */

    void startSingleLocation() throws Exception {
        // Builds a new option on every call: with a network connection it uses high-accuracy mode,
        // and without one it falls back to device sensors only and tells the user. Once-location
        // mode delivers a single result to locationSingleListener.
        if (locationClientSingle == null)
            locationClientSingle = new AMapLocationClient(getActivity());

        AMapLocationClientOption option = new AMapLocationClientOption();
        if (NetworkUtils.isConnected()) {
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度定位
        } else {
            // 无网络时使用设备GPS定位
            ToastUtil.getShortToastByString(Myapplication.getContext(), "当前没有可用网络，使用设备GPS定位");
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);//设备定位
        }
        option.setOnceLocation(true);//true 单次定位
        option.setOnceLocationLatest(true);//true最新网络定位数据

        locationClientSingle.setLocationOption(option);
        locationClientSingle.setLocationListener(locationSingleListener);
        locationClientSingle.startLocation();
    }

    //停止单次定位
    void stopSingleLocation() {
        // Safe to call before any client exists; it only stops a request and keeps the client for
        // reuse.
        if (locationClientSingle != null)
            locationClientSingle.stopLocation();
    }

    @Override
    public void onMapLoaded() {


    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    // 地图生命周期同步
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        // Reset so that the first fix after the fragment resumes zooms to level 16 again instead
        // of only panning.
        mFirstFix = false;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the MapView can keep its own state across recreation.
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public boolean onBackPressedSupport() {
        // Back first closes an open style drawer and consumes the press; otherwise it returns
        // false and normal back handling goes ahead.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.END)) {

            mDrawerLayout.closeDrawers();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        mAMap.clear();
        if (null != locationClientSingle) {
            // The client is destroyed and the field is cleared, so a new client would have to be
            // created on the next start.
            locationClientSingle.onDestroy();
            locationClientSingle = null;
        }
    }


}
