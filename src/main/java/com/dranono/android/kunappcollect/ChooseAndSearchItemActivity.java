/*
 * Lets the user pick a location from nearby or searched points of interest and returns the choice
 * to the caller through EventBus. Launch extras set the title, the selection type, whether the
 * search bar shows, and an optional saved location. A one-shot low-power location fix leads to a
 * reverse-geocode request, and a successful reply starts a point-of-interest search within 1000
 * metres of the fix; typed text instead triggers a debounced keyword search with no distance
 * bound. Results become maps wrapped in CloudRecordTplSection rows, and tapping a row, the
 * saved-location row or the header posts a PostEvent tagged "ChooseAndSearchItem" with the type
 * and data, then finishes.
 */
package com.dranono.android.kunappcollect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.dranono.android.kunappcollect.adapter.ChooseAndSearchListAdapter;
import com.dranono.android.kunappcollect.entity.CloudRecordTplSection;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.SerializableMap;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView2;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择集结地/位置/地点
 * 无序
 */

public class ChooseAndSearchItemActivity extends CommonActivity implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {

    private CustomToolbarView Ctoolbar;

    /**
     * 公用页面参数
     */
    private String globalTitle; //导航标题
    /**
     * Besides labelling the event, this value picks the row layout in initAdapter and gates
     * searching in GetList; only the three location-selection values lead to a point-of-interest
     * search.
     */
    private String globalTypeStr; //类型（项目集结地选择  项目目的地选择 项目位置选择）
    private boolean useSearch; //是否使用搜索栏

    /**
     * 列表
     */
    private RecyclerView recyclerView;
    private ChooseAndSearchListAdapter mLoadAdapter;
    /**
     * Page number passed to the search; initDbData resets it to 0, each load-more request
     * increments it, and a failed search decrements it again.
     */
    private int globalPage = 1; //当前页数   加载数据
    private View notDataView;
    private View errorView;

    /**
     * 搜索相关
     */
    private View searchBarWrap;
    /**
     * Shortcut row for the saved location; it is visible only when the launch extras carry
     * saveLocObject, and clicking it returns that map as the choice.
     */
    private View c_locWrap;//使用定位点
    private TextView c_title;
    private TextView c_subtitle;

    /**
     * 搜索栏
     */
    private View searchPanel;//搜索主面板
    private EditText search_et_input;//搜索框
    private View search_cancel;//搜索取消
    private View search_clear;//搜索清除
    private View noCont;//未设置任何选
    private InputMethodManager imm;//控制软键盘

    /**
     * 列表补充
     */
    private Map<String, Object> saveLocObject = null; //使用定位点

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) throws Exception {
        // The layout must be set before init looks up its views by id.
        setContentView(R.layout.activity_choose_and_search_item);

        init();
    }

    /**
     * 初始化数据
     */
    private void init() throws Exception {
        Intent intent = getIntent();
        Bundle bundle = null;
        bundle = intent.getExtras();
        // Without extras the fields keep their defaults: no title, no search bar and no saved
        // location.
        if (bundle != null) {
            globalTitle = bundle.getString("globalTitle");
            globalTypeStr = bundle.getString("globalTypeStr");
            useSearch = bundle.getBoolean("useSearch", false);
            // The saved location must arrive wrapped in SerializableMap; init reads its "name" and
            // "Snippet" keys, the same keys onPoiSearched writes for each result row.
            saveLocObject = ((SerializableMap) bundle.get("saveLocObject")).getMap();
        }
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, globalTitle);
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRight1Click() {

            }

            @Override
            public void onRight2Click() {

            }
        });

        searchBarWrap = findViewById(R.id.searchBarWrap);
        searchPanel = findViewById(R.id.searchPanel);
        search_cancel = findViewById(R.id.search_cancel);
        search_clear = findViewById(R.id.search_clear);
        noCont = findViewById(R.id.noCont);
        search_et_input = findViewById(R.id.search_et_input);
        recyclerView = findViewById(R.id.rvNormalList);
        c_locWrap = findViewById(R.id.c_locWrap);
        c_title = findViewById(R.id.c_title);
        c_subtitle = findViewById(R.id.c_subtitle);

        /**
         * 搜索栏
         */
        search_et_input.addTextChangedListener(new EditChangedListener());
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // The adapter must exist before the branch below, which either sets its empty view or
        // starts a load that goes through it.
        initAdapter();

        if (useSearch) {
            searchBarWrap.setVisibility(View.VISIBLE);
            // With search enabled no load starts here; results come later from the location chain
            // or from typed text.
            openSearchPanel(true);
        } else {
            searchBarWrap.setVisibility(View.GONE);
            // This reaches doSearchQuery, which sends nothing yet because searchLatlonPoint is
            // still null at this point; the list fills once onRegeocodeSearched runs its search.
            initDbData();
            // Shows the loading layout while the location and geocode steps run.
            mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        }

        // Keeping the box unfocusable lets a tap reach clickListener instead of opening the
        // keyboard; the listener then makes the box focusable and shows the keyboard itself.
        search_et_input.setFocusable(false);
        search_et_input.setOnClickListener(clickListener);
        search_cancel.setOnClickListener(clickListener);
        search_clear.setOnClickListener(clickListener);
        c_locWrap.setOnClickListener(clickListener);

        /**
         * 定位和转换地址
         */
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为低功耗模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        //启动定位
        mlocationClient.startLocation();

        /**
         * 定位地址的地理绑定
         */
        geocoderSearch = new GeocodeSearch(this);
        // geoAddress sends its requests through this instance, and onRegeocodeSearched receives
        // the replies.
        geocoderSearch.setOnGeocodeSearchListener(this);

        if (saveLocObject != null) {
            c_locWrap.setVisibility(View.VISIBLE);
            c_title.setText((String) saveLocObject.get("name"));
            c_subtitle.setText((String) saveLocObject.get("Snippet"));
        } else {
            c_locWrap.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Location types get the location row layout; every other type gets the plain row layout,
        // which the header also uses.
        int layoutType;
        // 集结地名称 -- 选择项目集结地
        if (globalTypeStr.equals("集结地选择") || globalTypeStr.equals("目的地选择") || globalTypeStr.equals("位置选择")) {
            layoutType = R.layout.item_choose_and_search_loc;
        } else { //项目名称 --选择项目
            layoutType = R.layout.item_choose_and_search;
        }
        mLoadAdapter = new ChooseAndSearchListAdapter(layoutType, 0, globalTypeStr);
        // Load-more goes through GetList, so for non-location types no request is made.
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is incremented before the request; onPoiSearched rolls it back on
                // failure so the same page is asked for again.
                globalPage++;
                try {
                    GetList(globalPage);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
                Log.d("jjjjjjjjjjj", "onLoadMoreRequested: ");
            }
        }, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());

        // The header always offers an exit without a choice: it posts the event with null data in
        // place of a location map.
        View headerView = getHeaderView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new PostEvent("ChooseAndSearchItem", globalTypeStr, null));
                finish();
            }
        });  // 不选择位置
        mLoadAdapter.addHeaderView(headerView);

        recyclerView.setAdapter(mLoadAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The row's t holds the map built in onPoiSearched, so the event carries that
                // row's name, address parts and coordinates.
                Map<String, Object> currentItemData = mLoadAdapter.getData().get(position).t;
                EventBus.getDefault().post(new PostEvent("ChooseAndSearchItem", globalTypeStr, currentItemData));
                finish();
            }
        });
        // Returning false leaves long presses unconsumed.
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                return false;
            }
        });
        // 空视图
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        // Tapping the empty view restarts from page 0 with the current searchKey and
        // isInputSearch.
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 加载暂无数据页面的点击监听加载
                try {
                    initDbData();
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        });
        // 错误页面
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        // The error view retries the same way, from page 0.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 加载错误页面的点击监听加载
                try {
                    initDbData();
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取头部视图
     */
    private View getHeaderView(View.OnClickListener onClickListener) {
        // The header reuses the plain row layout and its title view; it is inflated without
        // attaching so the adapter can place it.
        View view = getLayoutInflater().inflate(R.layout.item_choose_and_search, (ViewGroup) recyclerView.getParent(), false);
        TextView title = view.findViewById(R.id.title);
        title.setText("不选择位置");
        view.setOnClickListener(onClickListener);
        return view;
    }

    /**
     * 初始化加载数据
     */
    private void initDbData() throws AMapException {
        // Page 0 is the first page sent to the search service.
        globalPage = 0;
        GetList(globalPage);
    }

    /**
     * 渲染数据
     */
    private void setData(boolean isRefresh, List<CloudRecordTplSection> data) {
        // A null list is treated as zero results.
        int size = data == null ? 0 : data.size();
        // A refresh replaces the whole list, and an empty refresh sets notDataView as the empty
        // view.
        if (isRefresh) {
            mLoadAdapter.setNewData(data);
            if (size == 0) {
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else {
            // When appending, an empty batch adds nothing and sets notDataView as the empty view.
            if (size > 0) {
                mLoadAdapter.addData(data);
            } else {
                mLoadAdapter.setEmptyView(notDataView);
            }
        }
        // Fewer than 20 rows is taken as the last page: a batch of 12 calls loadMoreEnd and stops
        // paging, while a batch of 30 calls loadMoreComplete and keeps load-more enabled.
        if (size < 20) {
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    /**
     * 加载数据
     */
    private void GetList(int page) throws AMapException {
        // The loading layout stays until onPoiSearched sets notDataView or errorView.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        // 集结地名称 -- 选择项目集结地
        if (globalTypeStr.equals("集结地选择") || globalTypeStr.equals("目的地选择") || globalTypeStr.equals("位置选择")) {
            // Other types request nothing, so for them the loading layout remains.
            doSearchQuery(page);
        }
    }

    /**
     * 控制搜索区域的显示 隐藏
     */
    private void openSearchPanel(boolean isOpen) {
        // onPoiSearched also calls this: it opens the panel on an empty result and closes it when
        // rows arrive.
        if (isOpen) {
            search_cancel.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.VISIBLE);
        } else {
            search_cancel.setVisibility(View.GONE);
            searchPanel.setVisibility(View.GONE);
        }
    }

    /**
     * 事件相应
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Focus and keyboard are granted only on this tap, reversing the unfocusable state
                // set in init.
                case R.id.search_et_input: { //点击搜索框
                    //设置输入框聚焦
                    search_et_input.setFocusable(true);
                    search_et_input.setFocusableInTouchMode(true);
                    search_et_input.requestFocus();
                    search_et_input.findFocus();
                    //弹出软键盘
                    imm.showSoftInput(search_et_input, 0);
                    openSearchPanel(true);
                    break;
                }
                // Focus is withdrawn again so the next tap on the box goes through this listener
                // once more; then the keyboard and the panel are hidden.
                case R.id.search_cancel: { //关闭搜索页面
                    //设置输入框失去焦点
                    search_et_input.setFocusable(false);
                    search_et_input.setFocusableInTouchMode(false);
                    search_et_input.clearFocus();
                    //隐藏软键盘 关闭搜索区域
                    imm.hideSoftInputFromWindow(search_et_input.getWindowToken(), 0);
                    openSearchPanel(false);
                    break;
                }
                // Clearing the text also fires EditChangedListener, which hides the clear button;
                // no search is scheduled because the text is now empty.
                case R.id.search_clear: { //清空搜索条件
                    search_et_input.setText("");
                    noCont.setVisibility(View.VISIBLE);
                    break;
                }
                // The saved location map is returned unchanged as the choice; this is the last
                // case, so it needs no break.
                case R.id.c_locWrap: { //使用定位点
                    EventBus.getDefault().post(new PostEvent("ChooseAndSearchItem", globalTypeStr, saveLocObject));
                    finish();
                }
            }
        }
    };

    /**
     * Watches the search box: onTextChanged toggles the clear button, and afterTextChanged stores
     * the text and schedules a delayed search.
     */
    private class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Because of trim, whitespace-only input counts as empty here, while afterTextChanged
            // still schedules a search for it, since TextUtils.isEmpty does not trim.
            if (!"".equals(charSequence.toString().trim())) { //搜索框有内容
                search_clear.setVisibility(View.VISIBLE);
            } else { //搜索框没内容
                search_clear.setVisibility(View.GONE);
                noCont.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            //mHandler 输入后延时搜索
            if (mHandler.hasMessages(MSG_SEARCH)) {
                // Removing the pending message debounces typing: if "f" is typed within 100 ms of
                // "ca", the search for "ca" is dropped and only "caf" is searched.
                mHandler.removeMessages(MSG_SEARCH);
            }

            //文本变化保存至 AutoCompleteText
            AutoCompleteText = editable.toString();
            // searchKey is the keyword that doSearchQuery sends.
            searchKey = editable.toString();
            // An empty box schedules nothing after the pending search is removed, so the previous
            // results stay in place.
            if (!TextUtils.isEmpty(editable)) {
                mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 100);
            }
        }
    }

    /**
     * 搜索不同时获取地址信息
     */
    private String searchKey = "";
    /**
     * True when a search comes from typed text, so doSearchQuery sends it with no distance bound;
     * each new location fix sets it back to false.
     */
    private boolean isInputSearch = false; //搜索时调用

    /**
     * The handler is created with the activity, on the main thread, so the delayed search updates
     * views on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEARCH:
                    isInputSearch = true;
                    // The list is emptied before the new query so old rows do not mix with the
                    // keyword results.
                    mLoadAdapter.setNewData(new ArrayList<>());
                    try {
                        initDbData();
                    } catch (AMapException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Message code shared by afterTextChanged and mHandler.
     */
    private static final int MSG_SEARCH = 1;


    /**
     * 高德搜索相关
     */
    private String searchCityKey = ""; //当前定位城市
    private String AutoCompleteText;
    /**
     * Stays null until the first successful fix; doSearchQuery sends nothing while it is null, and
     * in nearby mode it is the centre of the search area.
     */
    private LatLonPoint searchLatlonPoint; //当前定位点
    private PoiSearch poiSearch;
    private PoiSearch.Query query;
    private static final int PER_PAGE_SIZE = 20;
    private GeocodeSearch geocoderSearch;
    private AMapLocationClient mlocationClient;

    /**
     * 定位回调监听
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Only error code 0 counts as a fix; any other code is logged and nothing is searched, so
        // the loading view remains.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                searchLatlonPoint = new LatLonPoint(aMapLocation.getLatitude(),
                        aMapLocation.getLongitude());
                // A location-driven search is bounded, so any earlier keyword mode is switched off
                // first.
                isInputSearch = false;
                geoAddress();
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    /**
     * 响应逆地理编码
     */
    public void geoAddress() {

        // Asks for the address within 200 metres of the fix, given in the provider's own
        // coordinate system.
        RegeocodeQuery query = new RegeocodeQuery(searchLatlonPoint, 200,
                "autonavi");// 第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生coord
        // The reply arrives in onRegeocodeSearched.
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Success also needs a result with a formatted address; then the city is stored and page 0
        // of the nearby search starts.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                String addressName = result.getRegeocodeAddress().getProvince() + result.getRegeocodeAddress().getCity() + result.getRegeocodeAddress().getDistrict();
                searchCityKey = result.getRegeocodeAddress().getCity();
                try {
                    // Starts the bounded nearby search, because onLocationChanged has just cleared
                    // isInputSearch.
                    doSearchQuery(0);
                } catch (AMapException e) {
                    e.printStackTrace();
                }
            }
        } else if (rCode == AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION) {
            // On a network failure, as for any other failure code, only a toast is shown; no
            // search runs, so the list keeps its loading view.
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请检查网络连接是否畅通");
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "error code is " + rCode);
        }
    }


    /**
     * 开始进行poi搜索
     */
    protected void doSearchQuery(int page) throws AMapException {
        // Privacy consent is set on every query, before PoiSearch is created; the search classes
        // can throw AMapException, which this method passes on.
        ServiceSettings.updatePrivacyShow(this, true, true);
        ServiceSettings.updatePrivacyAgree(this, true);
        // The empty type and city leave the search open to any category and region; only searchKey
        // and, when it is set, the bound narrow it.
        query = new PoiSearch.Query(searchKey, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        // The service returns at most 30 items per page, while setData treats any batch under 20
        // as the last page.
        query.setPageSize(30);// 设置每页最多返回多少条poiitem
        query.setPageNum(page);// 设置查询页码

        // Without a location fix no request is sent, so no callback follows.
        if (searchLatlonPoint != null) {
            poiSearch = new PoiSearch(this, query);
            poiSearch.setOnPoiSearchListener(this);
            // Nearby mode limits results to 1000 metres around the fix, ordered by distance;
            // keyword mode sends the query without a bound.
            if (!isInputSearch) {
                //设置中心点以及范围（默认按照距离排序）
                poiSearch.setBound(new PoiSearch.SearchBound(searchLatlonPoint, 1000, true));
            }
            // Each call replaces poiSearch and query, and onPoiSearched checks replies against the
            // newest query.
            poiSearch.searchPOIAsyn();//异步查询
        }

    }

    /**
     * poi 搜索回调. 1000代表成功，其他：详情请看：com.amap.api.services.core.AMapException
     */
    @Override
    public void onPoiSearched(PoiResult poiResult, int i) {
        if (i == AMapException.CODE_AMAP_SUCCESS) {
            if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                // Stale replies are dropped: if a keyword search replaced query while an older
                // request was still running, the older result no longer equals query and is
                // ignored.
                if (!poiResult.getQuery().equals(query)) {
                    return;
                }
                Gson gson = new Gson();
                String jsons = gson.toJson(poiResult);
                Log.d("vvvvvvvvvvvvvvvvv", jsons);
                List<CloudRecordTplSection> data = new ArrayList<>();
                if (poiResult.getPois().size() > 0) {
                    for (int index = 0; index < poiResult.getPois().size(); index++) {
                        PoiItem item = poiResult.getPois().get(index);
                        // The row's name comes from the item's toString; the map keys written
                        // below match those init reads from saveLocObject.
                        String name = item.toString(); //名称
                        String province = item.getProvinceName(); //省份
                        String city = item.getCityName(); //城市
                        String district = item.getAdName(); //地区
                        String Snippet = item.getSnippet(); //详细地址
                        String tit = item.getTitle(); //标题
                        String BusinessArea = item.getBusinessArea(); //商圈
                        double lat = item.getLatLonPoint().getLatitude();
                        double lng = item.getLatLonPoint().getLongitude();

                        Map<String, Object> map = new HashMap<>();
                        map.put("name", name);
                        map.put("province", province);
                        map.put("city", city);
                        map.put("district", district);
                        map.put("Snippet", Snippet);
                        map.put("tit", tit);
                        map.put("BusinessArea", BusinessArea);
                        map.put("lat", lat);
                        map.put("lng", lng);
                        CloudRecordTplSection cloudRecordTplSection = new CloudRecordTplSection(map);
                        data.add(cloudRecordTplSection);
                    }
                }

                // When there are no rows the search panel stays open; when there are rows it
                // closes so the list shows.
                if (data.size() == 0) {
                    openSearchPanel(true);
                } else {
                    openSearchPanel(false);
                }
                // Only a globalPage of 1 is passed as a refresh; for any other page, including 0
                // from initDbData, the rows are appended.
                setData(globalPage == 1 ? true : false, data);
            } else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "无搜索结果");
            }
        } else {
            // Rolls back the load-more increment, marks the load as failed and shows errorView,
            // which reloads from page 0 when tapped.
            globalPage--;
            mLoadAdapter.loadMoreFail();
            mLoadAdapter.setEmptyView(errorView);
        }
    }

    /**
     * poi 按id搜索 回调
     */
    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client created in init.
        mlocationClient.onDestroy();//销毁定位客户端。
    }
}
