/*
 * Lists track records near the user's current location, loaded page by page from a server. On lazy
 * init the fragment starts an AMap location client. The first good fix stores the coordinates and
 * a "province,city,district" string in myAddress, shows the address, stops locating and loads page
 * 1 through goAround. Page 1, pull-down refresh and retries go through GetAroundList, whose reply
 * is appended by GetAroundListListener. Reaching the bottom calls GetMoreAroundList, which adds a
 * "加载更多" footer row, advances globalPage and lets GetMoreAroundListListener swap that footer for
 * new rows or a "没有更多了" footer. articleList, globalPage and the loading flag are shared by these
 * paths, and both reset paths (refresh and relocation) clear the list and set the page back to 1
 * before loading.
 */
package com.dranono.android.kunappcollect.ui.fragment.third.child;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.NearbyActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.RecordShowActivity;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.listener.EndlessRecyclerViewScrollListener;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.record.PathRecordCloud;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the geocode search listener so that reverse-geocode replies to queries from
 * getAddressByLatlng arrive in onRegeocodeSearched; forward-geocode replies are ignored.
 */
public class NearbyRootFragment extends BaseFragment implements GeocodeSearch.OnGeocodeSearchListener {
    private TextView totalRecord;
    private View noNetwork;
    private View onloading;
    private View regetLoc;
    /**
     * Shared by the scroll listener, both reply listeners and the two reset paths; onBottom
     * explains when it is set and cleared.
     */
    private boolean loading = false;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;//加载更多监听
    /**
     * Rows read by the adapter by position. Besides track rows it may end with one footer row
     * whose mType is "加载更多" or "没有更多了", and every change here is followed by an adapter notify
     * call.
     */
    private List<PathRecordCloud> articleList = new ArrayList<>();
    private BaseRecyclerAdapter mAdapter;
    /**
     * Starts at 1 and is set back to 1 by refresh and relocation. GetMoreAroundList raises it
     * before each load-more, and a failed load-more lowers it again.
     */
    private int globalPage = 1;//请求服务器时提交的第几页
    /**
     * Index where the appended rows start, used for both the insert and the change notifications
     * in GetMoreAroundListListener.
     */
    private int addSize;//追加数据前的列表长度
    ///////////////////======高德地图相关设置//////////////////
    private TextView locationAddress;
    /**
     * Province, city and district joined by commas, set by a location fix or a reverse-geocode
     * reply. Every list request sends it as region_name.
     */
    private String myAddress;
    /**
     * Runs the asynchronous reverse-geocode query that getAddressByLatlng builds.
     */
    private GeocodeSearch geocodeSearch;
    /**
     * Created in initView through initLocation and started by onLazyInitView and getLac. It is
     * stopped after the first good fix, then destroyed and set to null in onDestroyView.
     */
    private AMapLocationClient locationClient = null;
    /**
     * Filled from each successful fix and 0 until then.
     */
    private double myLongitude = 0;
    private double myLatitude = 0;

    private RecyclerView mRecy;
    private SwipeRefreshLayout mRefreshLayout;
    private Toolbar mToolbar;
    /**
     * Clicking it stops locating. changeSpinning hides it and reveals regetLoc.
     */
    private ProgressWheel rcvLoadMore;//定位过程中--转圈等待！
    /**
     * Bar that holds the address. It hides when the list scrolls down, reappears when it scrolls
     * up, and tapping it starts relocation.
     */
    private View locationAddressWrap;

    /**
     * Attaches an empty arguments Bundle, so getArguments() returns non-null for the new fragment.
     */
    public static NearbyRootFragment newInstance() {
        Bundle args = new Bundle();
        NearbyRootFragment fragment = new NearbyRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_root_nearby, container, false);
        // A fresh list is made before initView, so the adapter built there is given this new list
        // rather than one left from an earlier view.
        articleList = new ArrayList<>();
        // Any failure in initView, including one from creating the location client, is printed and
        // swallowed, so the inflated view is still returned.
        try {
            initView(view, savedInstanceState);//在里边实例化控件
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        regetLoc.setVisibility(View.GONE);
        rcvLoadMore.setVisibility(View.VISIBLE);
        rcvLoadMore.spin();
        startLocation();
    }


    private void initView(View rootView, Bundle savedInstanceState) throws Exception {
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) rootView.findViewById(R.id.toolbarTit);
        toolbarTitle.setText("周边轨迹");

        totalRecord = (TextView) rootView.findViewById(R.id.totalRecord);
        noNetwork =  rootView.findViewById(R.id.noNetwork);
        onloading =  rootView.findViewById(R.id.onloading);
        View globalloading =  rootView.findViewById(R.id.global_loading);
        // Whether the loading animation runs is decided once, here, from the visibility of
        // onloading as inflated.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
        if (onloading.getVisibility() == View.VISIBLE) {
            globalloading.startAnimation(animation);
        } else {
            globalloading.clearAnimation();
        }
        locationAddress = (TextView) rootView.findViewById(R.id.locationAddress);
        regetLoc = rootView.findViewById(R.id.regetLoc);
        rcvLoadMore = (ProgressWheel) rootView.findViewById(R.id.rcv_load_more);
        mRecy = (RecyclerView) rootView.findViewById(R.id.recy);
        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        //////初始化定位
        initLocation();
        locationAddressWrap = rootView.findViewById(R.id.locationAddressWrap);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A pull-down refresh reloads from page 1 through refreshAround.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAround();
            }
        });

        // Tapping the error view retries the current page through noNetworkClick.
        noNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkClick(v);
            }
        });

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecy.setLayoutManager(linearLayoutManager);//设置类型
        mRecy.setHasFixedSize(true);//优化
        mRecy.setNestedScrollingEnabled(true);//增加滚动的顺畅性
        /////========监听recyclerView是否滑动到底部～滑动到顶部
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onBottom(int page, RecyclerView view) {
                // The flag is set after GetMoreAroundList so repeated bottom events during one
                // load send only one request. It is cleared only by a successful append, a
                // failed load-more, a pull-down refresh or a relocation.
                if (!loading) {
                    GetMoreAroundList();
                    loading = true;
                }
            }

            @Override
            public void onTop(int page, RecyclerView view) {
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While a pull-down refresh runs, each scroll event posts a full rebind. It is
                // posted rather than called directly, so it runs after the current scroll callback
                // returns.
                if (mRefreshLayout.isRefreshing()) {//下拉刷新的时候
                    mRecy.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // ========判断是向上滚动还是向下滚动==========
                if (dy < 0) {
                    //上滑
                    locationAddressWrap.setVisibility(View.VISIBLE);

                } else if (dy > 0) {
                    //下滑
                    locationAddressWrap.setVisibility(View.GONE);
                }


            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image loading pauses while the list settles after a fling and resumes in every
                // other state, idle or dragging.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideApp.with(getContext()).pauseRequests();
                        break;
                    default:
                        GlideApp.with(getContext()).resumeRequests();
                }

            }
        };
        mRecy.addOnScrollListener(endlessRecyclerViewScrollListener);


        //=======================列表适配器========================================
        mAdapter = new BaseRecyclerAdapter<PathRecordCloud>(getContext(), articleList) {
            private static final int TYPE_NORMAL = 2;
            private static final int TYPE_FOOTER = 4;

            // The two footer markers map to TYPE_FOOTER and any other row maps to TYPE_NORMAL.
            // getItemLayoutId turns these types into layouts.
            @Override
            public int getItemViewType(int position) {

                PathRecordCloud pathRecordCloud = articleList.get(position);
                if (pathRecordCloud.getmType() == "加载更多" || pathRecordCloud.getmType() == "没有更多了") {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_NORMAL;
                }
            }

            @Override
            public void bindData(final RecyclerViewHolder holder, final int position, PathRecordCloud item) {
                if (item.getmType() != "加载更多" && item.getmType() != "没有更多了") {
                    holder.getTextView(R.id.upStatus).setVisibility(View.GONE);
                    holder.setText(R.id.upStatus2, item.getUpPicNum() + "");//上传时多少张图片
                    holder.setText(R.id.tit, item.getGuijiName());

                    holder.getTextView(R.id.tit).getPaint().setFakeBoldText(true);
                    // Each date is passed through DateUtil.getcueDateF when it is all digits and
                    // shown raw otherwise. The start and end dates are joined with " 到 ".
                    holder.setText(R.id.date, (CommonUtils.isNumeric(item.getmStartDate()) ? DateUtil.getcueDateF(Long.parseLong(item.getmStartDate())) : item.getmStartDate()) + " 到 " + (CommonUtils.isNumeric(item.getmEndDate()) ? DateUtil.getcueDateF(Long.parseLong(item.getmEndDate())) : item.getmEndDate()));
                    // Distance arrives in metres as a string, so "1500" becomes 1.5 and shows as
                    // "1.50" with the two-decimal format below.
                    float distance = Float.valueOf(item.getmDistance()) / 1000;
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Duration is a number of hours. "0.5" times 3600 gives 1800.0 seconds, which
                    // DateUtil.formatSecond turns into the displayed time.
                    holder.setText(R.id.record, "里程:" + df.format(distance) + "km,耗时:" + DateUtil.formatSecond(Double.valueOf(Double.parseDouble(String.valueOf(Float.valueOf(item.getmDuration()) * 60 * 60)))));
                    holder.setText(R.id.desc, item.getDesc());

                    // isopenView is shown for every isopen value other than 1.
                    if (item.getIsopen() == 1) {
                        //公开
                        holder.getImageView(R.id.isopenView).setVisibility(View.GONE);
                    } else {
                        //不公开
                        holder.getImageView(R.id.isopenView).setVisibility(View.VISIBLE);
                    }
                    holder.setText(R.id.username, item.getUserName());

                    // The avatar is loaded as a bitmap, circle-cropped to 15 dp square, and set by
                    // hand in onResourceReady.
                    GlideApp.with(getActivity()).asBitmap()
                            .load(item.getUserAvatar())
                            .circleCrop()
                            .into(new SimpleTarget<Bitmap>(DensityUtil.dip2px(getActivity(), 15), DensityUtil.dip2px(getActivity(), 15)) {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    holder.getImageView(R.id.avatar).setImageBitmap(resource);
                                }
                            });
                    // The cover is center-cropped, cached on disk only in its transformed form,
                    // and never kept in the memory cache.
                    GlideApp
                            .with(holder.getImageView(R.id.cover).getContext())
                            .load(item.getImageCover())
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(true)
                            .into(holder.getImageView(R.id.cover));
                } else {
                    // A "没有更多了" footer shows the tip text. A "加载更多" footer shows a spinning wheel
                    // instead.
                    if (item.getmType().equals("没有更多了")) {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.GONE);
                        holder.getView(R.id.nomoretips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.VISIBLE);
                        holder.getProgressWheel(R.id.rcv_load_more).spin();
                        holder.getView(R.id.nomoretips).setVisibility(View.GONE);
                    }

                }


            }

            // TYPE_FOOTER uses the footer layout. Every other type, including TYPE_NORMAL, uses
            // the track item layout.
            @Override
            public int getItemLayoutId(int viewType) {
                switch (viewType) {
                    case TYPE_FOOTER:
                        return R.layout.layout_recyclerview_footer;
                    default:
                        return R.layout.item_collect_list_nearby_guiji2;

                }

            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PathRecordCloud pathRecord = articleList.get(position);
                // Footer rows ignore taps.
                if ("加载更多".equals(pathRecord.getmType()) || "没有更多了".equals(pathRecord.getmType())) {
                    return;
                }
                // Opens the detail screen with the track id, its list position, detail_type 1, its
                // open flag and isCloud set to 1.
                Intent intent = new Intent(getActivity(), RecordShowActivity.class);
                intent.putExtra("record_id", pathRecord.getmId());
                intent.putExtra("clickpos", position);
                intent.putExtra("detail_type", 1);
                intent.putExtra("isopen", pathRecord.getIsopen());
                intent.putExtra("isCloud", 1);
                startActivity(intent);

            }
        });
        // A long press does nothing.
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        mRecy.setAdapter(mAdapter);
        // All three views share clickListener, which tells them apart by view id.
        rcvLoadMore.setOnClickListener(clickListener);
        locationAddress.setOnClickListener(clickListener);
        locationAddressWrap.setOnClickListener(clickListener);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.rcv_load_more:
                    //这里是点击了停止定位！
                    if (CommonUtils.isFastClick()) {
                        stopLocation();
                        changeSpinning();
                        return;
                    }
                    break;
                // Both address views start relocation through getLac.
                case R.id.locationAddress://点击重新定位
                case R.id.locationAddressWrap://点击重新定位
                    getLac();
                    break;

            }
        }
    };

    /**
     * Resets the list and paging state and restarts the location client, and the new fix then
     * loads page 1 through goAround. Nothing happens unless CommonUtils.isFastClick() returns
     * true.
     */
    private void getLac() {
        if (CommonUtils.isFastClick()) {
            regetLoc.setVisibility(View.GONE);
            rcvLoadMore.setVisibility(View.VISIBLE);
            rcvLoadMore.spin();
            // The list is cleared now rather than when the fix arrives, so old rows disappear at
            // once.
            articleList.clear();
            mAdapter.notifyDataSetChanged();
            loading = false;
            globalPage = 1;
            startLocation();
        }
    }


    /**
     * 下拉刷新
     */
    private void refreshAround() {
        // Rows, the loading flag and the page are cleared before page 1 is fetched, because
        // GetAroundListListener appends rather than replaces.
        articleList.clear();
        mAdapter.notifyDataSetChanged();
        loading = false;
        //添加监听
        mRecy.removeOnScrollListener(endlessRecyclerViewScrollListener);
        mRecy.addOnScrollListener(endlessRecyclerViewScrollListener);
        globalPage = 1;
        GetAroundList();
    }

    /**
     * Turns on the refresh indicator and fetches the current page. Both steps run in a posted
     * Runnable, so they happen after the current callback.
     */
    private void goAround() {
        //重新加载列表
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                GetAroundList();
            }
        });
    }


    /**
     * 响应经纬度获得地址
     */
    private void getAddressByLatlng(LatLng ll) {
        // LatLonPoint takes latitude first, matching the order of LatLng's fields.
        LatLonPoint latLonPoint = new LatLonPoint(ll.latitude, ll.longitude);
        // Searches within a radius of 500 around the point in AMap coordinates. The reply comes
        // back asynchronously to onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 500, GeocodeSearch.AMAP);
        geocodeSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 1000 fills the address. Any other code stops the spinner, shows the retry
        // button again and says so.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // The address is province, city and district joined by commas. It is shown in the
                // label and also becomes myAddress for later list requests.
                String addressName =
                        result.getRegeocodeAddress().getProvince()
                                + ","
                                + result.getRegeocodeAddress().getCity()
                                + ","
                                + result.getRegeocodeAddress().getDistrict();
                myAddress = addressName;
                // The spinner is swapped for the retry hint only while it is still spinning, so a
                // later reply does not toggle the views again.
                if (rcvLoadMore.isSpinning()) {
                    rcvLoadMore.stopSpinning();
                    rcvLoadMore.setVisibility(View.GONE);
                    regetLoc.setVisibility(View.VISIBLE);//看看是否还需要重新加载
                }
                locationAddress.setText(addressName);
            } else {
                if (rcvLoadMore.isSpinning()) {
                    rcvLoadMore.stopSpinning();
                    rcvLoadMore.setVisibility(View.GONE);
                    regetLoc.setVisibility(View.VISIBLE);//看看是否还需要重新加载
                }
                ToastUtil.getShortToastByString(Myapplication.getContext(), "对不起，没有搜索到相关数据！");
            }
        } else {
            if (rcvLoadMore.isSpinning()) {
                rcvLoadMore.stopSpinning();
                rcvLoadMore.setVisibility(View.GONE);
                regetLoc.setVisibility(View.VISIBLE);
            }
            ToastUtil.getShortToastByString(Myapplication.getContext(), "对不起，地址查询失败！");
        }
    }

    /**
     * 初始化定位
     */
    private void initLocation() throws Exception {

        //初始化client
        locationClient = new AMapLocationClient(getActivity().getApplicationContext());
        //设置定位参数
        locationClient.setLocationOption(getDefaultOption());
        // 设置定位监听
        locationClient.setLocationListener(locationListener);

    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // Builds the options used by initLocation: low-power mode, a 20000 ms network timeout,
        // address fields in each result, continuous updates and no cached fixes.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);//可选，设置定位模式
        mOption.setHttpTimeOut(20000);//可选，设置网络请求超时时间
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息
        // With continuous locating the listener could fire repeatedly. The listener stops the
        // client after its first good fix.
        mOption.setOnceLocation(false);//可选，设置是否单次定位
        mOption.setLocationCacheEnable(false); //可选，设置是否使用缓存定位
        // This setter is static, so it sets the protocol for the whole location API rather than
        // only for mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP); //可选， 设置网络请求的协议
        mOption.setSensorEnable(false);//可选，设置是否使用传感器
        return mOption;
    }

    /**
     * 定位监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Only error code 0 counts as a fix. Any other code, or a null location, hides the
            // spinner, shows the retry hint and shows a toast.
            if (null != location) {
                if (location.getErrorCode() == 0) {
                    myLongitude = location.getLongitude();
                    myLatitude = location.getLatitude();
                    // myAddress must be set before goAround, because GetAroundList sends it as
                    // region_name.
                    myAddress = location.getProvince()+","+location.getCity()+","+location.getDistrict();//全量的城市位置
                    LatLng loc = new LatLng(myLatitude, myLongitude);
                    // An empty street falls back to province, city and district. Otherwise the
                    // label shows the full address.
                    if (location.getStreet().equals("")) {
                        locationAddress.setText("我在：" + location.getProvince() + "," + location.getCity() + "," + location.getDistrict());//获取城市
                    } else {
                        locationAddress.setText("我在：" + location.getAddress());//获取城市
                    }

                    // The list request is only queued here. The reply arrives later in
                    // GetAroundListListener.
                    goAround();//加载周边轨迹

                    // Stopping after one fix keeps the continuous client from calling back again
                    // and triggering another reload.
                    stopLocation();
                    changeSpinning();
                } else {
                    //定位失败
                    changeSpinning();
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "ErrCode:" + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            } else {

                changeSpinning();
                ToastUtil.getShortToastByString(Myapplication.getContext(), "ErrCode: location is null");
            }
        }
    };

    /**
     * 开始定位
     */
    private void startLocation() {
        // 启动定位
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // The null check lets this run more than once safely. Afterwards locationClient is null
        // until initView creates a new client.
        if (null != locationClient) {
            locationClient.onDestroy();
            locationClient = null;

        }

    }

    //停止转圈，显示重新获取位置的提示
    private void changeSpinning() {
        // Used after every location outcome and by the stop tap, and it always leaves the retry
        // hint visible.
        rcvLoadMore.setVisibility(View.GONE);
        rcvLoadMore.stopSpinning();
        regetLoc.setVisibility(View.VISIBLE);
    }


    ///////////======定位相关代码结束//////////////////

    /*
    定义加载-列表数据-回调
     */
    private HttpListener<JSONObject> GetAroundListListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject dataJsonObject = response.get();
            try {
                int success = dataJsonObject.getInt("success");
                String message = dataJsonObject.getString("message");
                if (success == 1) {
                    //请求成功
                    String page_total = dataJsonObject.getString("page_total");
                    JSONArray dataJsonArray = dataJsonObject.getJSONArray("data");
                    // The total is wrapped in HTML so the count can be shown in colour.
                    String tot = "（共有 <font color='#1c8e35'>" + page_total + "</font> 条轨迹）";
                    totalRecord.setText(Html.fromHtml(tot));

                    // Rows are built in a temporary list first, so a parse error partway through
                    // leaves articleList unchanged.
                    List<PathRecordCloud> tmpList = new ArrayList<>();
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONObject item = dataJsonArray.getJSONObject(i);

                        String uf_src = item.getString("uf_src");
                        String track_name = item.getString("track_name");
                        String track_id = item.getString("track_id");
                        String pointnumber = item.getString("pointnumber");//轨迹点的数量

                        String start = item.getJSONObject("start").getString("time");
                        String end = item.getJSONObject("end").getString("time");
                        String totalmeter = item.getJSONObject("attributes").getString("totalmeter");
                        String totaltimer = item.getJSONObject("attributes").getString("totaltimer");
                        String track_photos = item.getString("track_photos");
                        String is_open = item.getString("is_open");
                        String user_head = item.getString("user_head");
                        String user_id = item.getString("user_id");
                        String user_name = item.getString("user_name");
                        PathRecordCloud pr = new PathRecordCloud();
                        pr.setImageCover(uf_src + "!m320");
                        pr.setGuijiName(track_name);
                        pr.setmId(Integer.parseInt(track_id));
                        pr.setUpPicNum(Integer.parseInt(track_photos));
                        pr.setmStartDate(start);
                        pr.setmEndDate(end);
                        pr.setmDistance(totalmeter);
                        pr.setmDuration(totaltimer);
                        pr.setPointnumberCover(pointnumber);
                        pr.setIsopen(Integer.parseInt(is_open));
                        pr.setUserAvatar(user_head);
                        pr.setUserId(user_id);
                        pr.setUserName(user_name);

                        tmpList.add(pr);
                    }
                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    // Even with a zero delay, the stop is posted to the message queue, so the
                    // indicator ends after the current callback.
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }, 0);
                    // Rows are appended. Callers that want a fresh first page clear articleList
                    // before the request.
                    articleList.addAll(tmpList);
                    mAdapter.notifyDataSetChanged();


                }
                // The -1 and 0 cases differ only in the toast text. Each ends the refresh, hides
                // the loading view and shows the error view with the retry handler.
                if (success == -1) {
                    //没有登录
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }, 0);
                    onloading.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    // Reinstalls the same retry handler that initView set.
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noNetworkClick(v);
                        }
                    });
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");


                }
                if (success == 0) {
                    //失败
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }, 0);
                    onloading.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noNetworkClick(v);
                        }
                    });
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 0);
            onloading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noNetworkClick(v);
                }
            });
        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * A retry hides the tapped view and sends the current globalPage again. The reply is appended
     * by GetAroundListListener.
     */
    public void noNetworkClick(View v) {
        v.setVisibility(View.GONE);
        onloading.setVisibility(View.VISIBLE);
        GetAroundList();
    }

    /**
     * 从服务器加载数据
     */
    private void GetAroundList() {
        // This sends the page held in globalPage, with a page size of 10. Replies go to
        // GetAroundListListener under what = 1.
        Request<JSONObject> GetAroundListRequest = NoHttp.createJsonObjectRequest(Constant.URL_GETAROUNDLIST, RequestMethod.POST);
        GetAroundListRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);//忽略缓存，只请求网络！
        // region_name carries myAddress, so the results depend on the last location fix or
        // reverse-geocode reply.
        GetAroundListRequest.add("region_name", myAddress);
        GetAroundListRequest.add("lat", 10);
        GetAroundListRequest.add("lng", 10);
        GetAroundListRequest.add("type", 1);
        GetAroundListRequest.add("flag", 0);
        GetAroundListRequest.add("page", globalPage);//第几页
        GetAroundListRequest.add("limit", 10);//每页显示多少条
        ((NearbyActivity) getActivity()).request(1, GetAroundListRequest, GetAroundListListener, true, false);
    }


    /*
        * 定义加载更多-列表数据-回调
         */
    private HttpListener<JSONObject> GetMoreAroundListListener = new HttpListener<JSONObject>() {
        // Handles replies to GetMoreAroundList and expects the last row to be the "加载更多" footer
        // added there, whenever the list was non-empty.
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {

            JSONObject dataJsonObject = response.get();
            try {
                int success = dataJsonObject.getInt("success");
                String message = dataJsonObject.getString("message");
                if (success == 1) {
                    //请求成功
                    String page_total = dataJsonObject.getString("page_total");
                    JSONArray dataJsonArray = dataJsonObject.getJSONArray("data");


                    List<PathRecordCloud> tmpList = new ArrayList<>();
                    for (int i = 0; i < dataJsonArray.length(); i++) {
                        JSONObject item = dataJsonArray.getJSONObject(i);

                        String uf_src = item.getString("uf_src");
                        String track_name = item.getString("track_name");
                        String track_id = item.getString("track_id");

                        String pointnumber = item.getString("pointnumber");//轨迹点的数量

                        String start = item.getJSONObject("start").getString("time");
                        String end = item.getJSONObject("end").getString("time");
                        String totalmeter = item.getJSONObject("attributes").getString("totalmeter");
                        String totaltimer = item.getJSONObject("attributes").getString("totaltimer");
                        String track_photos = item.getString("track_photos");
                        String is_open = item.getString("is_open");
                        String user_head = item.getString("user_head");
                        String user_id = item.getString("user_id");
                        String user_name = item.getString("user_name");


                        PathRecordCloud pr = new PathRecordCloud();
                        pr.setImageCover(uf_src + "!m320");
                        pr.setGuijiName(track_name);
                        pr.setmId(Integer.parseInt(track_id));
                        pr.setUpPicNum(Integer.parseInt(track_photos));
                        pr.setmStartDate(start);
                        pr.setmEndDate(end);
                        pr.setmDistance(totalmeter);
                        pr.setmDuration(totaltimer);
                        pr.setPointnumberCover(pointnumber);
                        pr.setIsopen(Integer.parseInt(is_open));
                        pr.setUserAvatar(user_head);
                        pr.setUserId(user_id);
                        pr.setUserName(user_name);

                        tmpList.add(pr);
                    }


                    // When the list is empty, GetMoreAroundList added no footer, so the new rows
                    // go in directly.
                    if (articleList.size() == 0) {
                        //第一次加载
                        articleList.addAll(tmpList);
                        mAdapter.notifyDataSetChanged();
                    } else {//以后每次都是从2页~n页加载更多～
                        //先删除总集合中最后一个元素加载更多
                        articleList.remove(articleList.size() - 1);
                        // After the removal, size() equals the footer's old index.
                        mAdapter.notifyItemRemoved(articleList.size());
                        mRecy.post(new Runnable() {
                            @Override
                            public void run() {
                                // Rebinds the first row once the current pass ends.
                                mAdapter.notifyItemRangeChanged(0, 1);
                            }
                        });
                        //再添加新的元素进入总集合
                        addSize = articleList.size();//追加前的列表长度
                        articleList.addAll(tmpList);

                        mAdapter.notifyItemRangeInserted(addSize, tmpList.size());
                        mAdapter.notifyItemRangeChanged(addSize, articleList.size() - addSize);
                        // This branch and onFailed clear the flag set in onBottom. After "no more",
                        // loading stays true, so scrolling to the
                        // bottom sends nothing until a refresh or relocation resets it.
                        loading = false;
                    }

                }
                if (success == -1) {
                    //没有登录
                    onFailed(what, null);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");


                }
                // Here 0 means the server returned nothing past this page. The footer becomes
                // "没有更多了", and globalPage and loading stay as they are.
                if (success == 0) {
                    //已经加载更多结束

                    //先删除总集合中最后一个元素加载更多
                    articleList.remove(articleList.size() - 1);
                    PathRecordCloud pr = new PathRecordCloud();
                    pr.setmType("没有更多了");
                    articleList.add(pr);

                    // Both notifications are posted, so they run after the current callback.
                    mRecy.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(articleList.size() - 1);
                            mAdapter.notifyItemRangeChanged(0, 1);
                        }
                    });


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // A failed load-more removes the "加载更多" footer, steps the page back and clears loading.
        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            if (articleList.size() > 0 && "加载更多".equals(articleList.get(articleList.size() - 1).getmType())) {
                articleList.remove(articleList.size() - 1);
                mAdapter.notifyItemRemoved(articleList.size());
            }
            // Example: a failed request for page 3 leaves globalPage at 2, so the next bottom
            // event asks for page 3 again. The page is never lowered below 1.
            if (globalPage > 1) {
                globalPage--;
            }
            loading = false;
        }

        @Override
        public void onStart(int what) {

        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * 从服务器加载更多数据
     */
    private void GetMoreAroundList() {
        // The footer is added only when rows already exist, which matches the empty-list branch in
        // GetMoreAroundListListener.
        if (articleList != null && articleList.size() > 0) {
            PathRecordCloud newPr = new PathRecordCloud();
            newPr.setmType("加载更多");
            articleList.add(newPr);
            //更新footer
            mRecy.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(articleList.size() - 1);
                    mAdapter.notifyItemRangeChanged(articleList.size() - 1, 1);
                }
            });
        }
        // The page number advances before the request is sent, so after page 1 this asks for page
        // 2. An empty reply does not step it back; a failed one does.
        globalPage++;//第几页
        // Same request as GetAroundList, but the reply goes to GetMoreAroundListListener.
        Request<JSONObject> GetAroundListRequest = NoHttp.createJsonObjectRequest(Constant.URL_GETAROUNDLIST, RequestMethod.POST);
        GetAroundListRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);//忽略缓存，只请求网络！
        GetAroundListRequest.add("region_name", myAddress);
        GetAroundListRequest.add("lat", 10);
        GetAroundListRequest.add("lng", 10);
        GetAroundListRequest.add("type", 1);
        GetAroundListRequest.add("flag", 0);
        GetAroundListRequest.add("page", globalPage);//第几页
        GetAroundListRequest.add("limit", 10);//每页显示多少条
        ((NearbyActivity) getActivity()).request(1, GetAroundListRequest, GetMoreAroundListListener, true, false);
    }


    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    @Override
    public void onPause() {

        // The scroll listener is removed on pause and added back in onResume (and by
        // refreshAround).
        mRecy.removeOnScrollListener(endlessRecyclerViewScrollListener);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first keeps the listener from being added twice, for example after
        // refreshAround has already added it.
        mRecy.removeOnScrollListener(endlessRecyclerViewScrollListener);
        mRecy.addOnScrollListener(endlessRecyclerViewScrollListener);
    }

    @Override
    public void onDestroyView() {
        // The location client is destroyed along with the view, because initView creates a new one
        // each time a view is built.
        destroyLocation();
        super.onDestroyView();

    }

}
