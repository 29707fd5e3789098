/*
 * Shows a three-column grid of pictures or videos, lets the user multi-select them, and posts an
 * identification for the selection. When Stype is 1, initDbData builds the rows from the
 * mediasData map the caller passed in. After 300 ms it selects every row and calls getIndentify,
 * whose reply replaces the rows with copies that carry any matching ident_list. Other Stype values
 * page rows from the server through GetList and GetListListener into setData. The ident bar opens
 * IdentifyActivity for a result; onActivityResult turns that result into an id and level, and
 * postIndentify sends them with the selected URLs before leaving for the affair detail.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.annimon.stream.Stream;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.ChooseMediasAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.SerializableMap;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.ImagePreview;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableRecyclerView;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.ItemSelectionSupport;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.utils.VibrateHelp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers with EventBus in onActivityCreate and unregisters in onDestroy, so onPostEvent only
 * receives events between those two calls.
 */
public class ChooseMediaListActivity extends CommonActivity {

    private View                            ident_bar;
    private ObservableRecyclerView          recyclerView;
    private CustomToolbarView               Ctoolbar;
    private View                            CtoolbarWrap;
    private TextView                        rightText1;

    private ChooseMediasAdapter             mLoadAdapter;
    private ItemSelectionSupport            mSelectionSupport;
    private View                            errorView;
    private View                            notDataView;

    /**
     * Sent to the server as the page limit, and compared with each page's row count in setData.
     */
    private final static int PER_PAGE_SIZE  = 33;
    /**
     * Set to 1 for a refresh by initDbData on the server path, raised before each load-more
     * request and lowered again when that request fails; setData treats a page of 1 as a refresh.
     */
    private int                              globalPage = 1;
    private int                              StratusBarHeight;
    private String                           postTitle;
    /**
     * A value of 1 builds the list from the local mediasData map, and any other value pages it
     * from the server.
     */
    private int                              Stype;
    /**
     * Stays -1 only when the intent has no extras, because getInt without a default returns 0 for
     * a missing key.
     */
    private int                              AffairPos = -1;
    private String                           AffairId;
    private String                           species_id;

    /**
     * mediaType "1" pairs each pictureOriList entry with the videoOriList entry at the same index
     * and posts the video URLs; any other mediaType posts the picture URLs.
     */
    private Map<String, Object>              mediasData;

    /**
     * Set by chooseAll, or when manual checks reach the item count, and cleared by any checkbox
     * tap; IdentifyCallback uses it to choose between posting the whole list and only the checked
     * positions.
     */
    private boolean mAllSelected;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_choose_media_list);

        // 注册事件
        EventBus.getDefault().register(this);
        AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));

        // 获取传入参数
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Stype     =  extras.getInt("Stype");
            species_id = extras.getString("species_id");
            postTitle  = extras.getString("postTitle");
            AffairPos  =  extras.getInt("affairDataPos");
            AffairId   =  extras.getString("AffairId");
            // The caller must put a SerializableMap under "mediasData", because every later path
            // reads mediaType and the URL lists from this map.
            mediasData =  ((SerializableMap) extras.get("mediasData")).getMap();
        }

        // 处理工具栏组件
        StratusBarHeight = DecorUtils.getStratusBarHeight(this);
        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, postTitle);
        Ctoolbar.getTitleView().getPaint().setFakeBoldText(true);
        // Pushes the toolbar contents below the status bar by padding the wrapper with the status
        // bar height.
        CtoolbarWrap.setPadding(0, StratusBarHeight, 0, 0);

        rightText1 = (TextView) Ctoolbar.getRightView1().findViewById(R.id.rightText1);
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
                // The right-hand toolbar button toggles between selecting every row and clearing
                // the selection.
                chooseAll();
            }

            @Override
            public void onRight2Click() {
            }
        });

        // 初始化视图
        initView();
    }

    /**
     * Toggles selection of all rows: when not all are selected it checks positions 0 to
     * itemCount-1 and shows the count, for example 12 for a 12-row list, otherwise it clears every
     * check. notifyDataSetChanged then redraws every checkbox.
     */
    private void chooseAll(){
        if (mAllSelected) {
            mAllSelected = false;
            mSelectionSupport.clearChoices();
            rightText1.setText("全选");
        } else {
            mAllSelected = true;
            Stream.range(0, mLoadAdapter.getItemCount())
                  .forEach(integer -> mSelectionSupport.setItemChecked(integer, mAllSelected));
            rightText1.setText("已全选("+mSelectionSupport.getCheckedItemCount()+")");
        }
        mLoadAdapter.notifyDataSetChanged();
    }

    private void initView() {

        recyclerView = (ObservableRecyclerView)findViewById(R.id.scroll);
        ident_bar = findViewById(R.id.ident_bar);

        // 初始化列表
        recyclerView.setLayoutManager(new GridLayoutManager(this,3));
        recyclerView.setHasFixedSize(true);
        initAdapter();

        // 加载动画
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        recyclerView.setTouchInterceptionViewGroup((ViewGroup) findViewById(R.id.fragment_root));

        // 延时加载数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDbData();
            }
        }, 300);

        ident_bar.setOnClickListener(clickListener);

    }

    /**
     * 初始化列表
     */
    private void initAdapter() {
        mSelectionSupport = new ItemSelectionSupport(recyclerView, false);
        // 设置多选
        mSelectionSupport.setChoiceMode(ItemSelectionSupport.ChoiceMode.MULTIPLE);

        mLoadAdapter = new ChooseMediasAdapter(R.layout.item_ident_photos_view,mSelectionSupport,true);
        // Raises the page before requesting it; GetListListener.onError lowers it again on
        // failure, so the next load-more asks for the same page.
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                globalPage++;
                GetList(globalPage);
            }
        }, recyclerView);
        // Asks for the next page when the list is within 3 items of its end.
        mLoadAdapter.setPreLoadNumber(3);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(mLoadAdapter);
        mLoadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                Log.d("000000000000000000", "onItemClick: ");
            }
        });
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                return false;
            }
        });
        // 子控件点击事件
        mLoadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()){
                    // Builds a preview list over every entry of pictureOriList, not only the
                    // loaded rows, and opens it at the tapped position. For mediaType "1" entries
                    // are used as they are; otherwise "!1280wobless" is appended to each.
                    case R.id.iv_img:{
                        SparseArray<ImageView> childViews = new SparseArray<>();
                        String mediaType =  (String) mediasData.get("mediaType");
                        List<String> pictureOriList = (List)mediasData.get("pictureOriList");
                        List<String> pictureItemList = new ArrayList<>();
                        for (int i=0;i<pictureOriList.size();i++){
                            childViews.put(i, ((ImageView) adapter.getViewByPosition(i, R.id.iv_img)));
                            if (mediaType.equals("1")){
                                pictureItemList.add(pictureOriList.get(i));
                            } else {
                                pictureItemList.add(pictureOriList.get(i)+"!1280wobless");
                            }
                        }
                        ImagePreview.getInstance()
                                .setContext(ChooseMediaListActivity.this)
                                .setShowDownButton(false)
                                .setShowCloseButton(true)
                                .setIndex(position)
                                .setImageList(pictureItemList)
                                .start();
                        break;
                    }
                    // Toggles only the tapped position and redraws that one item, after a short
                    // vibration; any manual toggle drops the select-all state first.
                    case R.id.cb_checkWrap:{
                        VibrateHelp.vSimple(ChooseMediaListActivity.this, 10);
                        // 选择时取消全选
                        mAllSelected = false;
                        // 点击时判断当前位置是否被已经选中
                        if (mSelectionSupport.isItemChecked(position)) {
                            // 如果已经选中，取消选中
                            mSelectionSupport.setItemChecked(position, false);
                        } else {
                            // 如果没有选中，选中当前位置
                            mSelectionSupport.setItemChecked(position, true);
                        }
                        // 刷新当前位置
                        mLoadAdapter.notifyItemChanged(position);
                        // 延时获取列表中被选中的数据
                        CommonUtils.runOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 获取被选中位置的集合
                                SparseBooleanArray positions = mSelectionSupport.getCheckedItemPositions();
                                rightText1.setText("已选择("+mSelectionSupport.getCheckedItemCount()+")");
                                // 拼接并打印被选中的位置
                                StringBuilder sb = new StringBuilder();
                                Stream.range(0, positions.size())
                                        .filter(integer -> positions.valueAt(integer))
                                        .forEach(integer -> sb.append(positions.keyAt(integer) + ","));
                                Log.d("7777777777777777777", "onSimpleItemClick: " + sb);
                                if (mSelectionSupport.getCheckedItemCount() == mLoadAdapter.getItemCount()){
                                    mAllSelected = true;
                                    rightText1.setText("已全选("+mSelectionSupport.getCheckedItemCount()+")");
                                }
                            }
                        }, 100);
                        break;
                    }
                }
            }
        });
        // Both the empty view and the error view retry by calling initDbData when tapped.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDbData();
            }
        });
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDbData();
            }
        });
    }

    /**
     * Chooses the data source by Stype: the local branch builds every row at once, and the server
     * branch restarts paging at page 1.
     */
    private void initDbData(){
        if (Stype == 1){
            String mediaType =  (String) mediasData.get("mediaType");
            List<Map<String, Object>> resultList = new ArrayList<>();
            List<String> pictureOriList = (List)mediasData.get("pictureOriList");
            List<String> videoOriList = (List)mediasData.get("videoOriList");
            // Adds one map per pictureOriList entry, even an empty one, so row positions keep
            // matching list indices. For mediaType "1", only entries ending in "!1280wobless" get
            // a thumb, with that suffix replaced by "!236", plus the paired video URL. Other types
            // append "!236", so "a.jpg" becomes "a.jpg!236".
            for (int i=0;i<pictureOriList.size();i++){
                Map<String, Object> dataMap = new HashMap<>();
                if (mediaType.equals("1")){
                    if (pictureOriList.get(i).endsWith("!1280wobless")){
                        dataMap.put("pictureThumb", pictureOriList.get(i).replace("!1280wobless", "!236"));
                        dataMap.put("videoOriList", videoOriList.get(i));
                    }
                } else {
                    dataMap.put("pictureThumb", pictureOriList.get(i)+"!236");
                }
                resultList.add(dataMap);
            }
            setData(true, resultList);
            // 延时执行全选并查询
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 全选
                    chooseAll();
                    // 查询鉴定证据
                    getIndentify(getPostMediasURLStr(true));
                }
            }, 300);
        } else {
            globalPage = 1;
            GetList(globalPage);
        }

    }

    /**
     * 列表数据赋值
     * @param isRefresh
     * @param resultList
     */
    private void setData(boolean isRefresh, List<Map<String, Object>> resultList) {
        // A null list counts as size 0, so it shows the empty view on refresh.
        final int size = resultList == null ? 0 : resultList.size();
        if (isRefresh) {
            mLoadAdapter.setNewData(resultList);
            if (size == 0) {
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else {
            if (size > 0) {
                mLoadAdapter.addData(resultList);
            } else {
                mLoadAdapter.setEmptyView(notDataView);
            }
        }
        // A page shorter than PER_PAGE_SIZE, for example 20 of 33, ends loading at once. A full
        // page first marks the load as complete and then also calls loadMoreEnd(true).
        if (size < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(true);
        } else {
            mLoadAdapter.loadMoreComplete();
            mLoadAdapter.loadMoreEnd(true);
        }
    }

    /**
     * Post分页请求网络数据
     * @param page
     */
    private void GetList(final int page){

        // Shows the loading view for each request, including load-more pages; the reply and any
        // error go to GetListListener.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_GETCLOUDPROJECTSUCAI)
                .addParameter("limit",PER_PAGE_SIZE)
                .addParameter("page",page)
                .addParameter("species_id",species_id)
                .builder(JSONObject.class, GetListListener)
                .requestRxNoHttp();

    }

    /**
     * 网络动态返回监听
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject map) {
            try {
                int success = map.getInt("success");
                String message = map.getString("message");
                Log.d("ppppppppppp", "onNext: "+new Gson().toJson(map));
                if(success == 1){
                    JSONArray lists = map.getJSONArray("data");
                    List<Map<String, Object>> resultList = new ArrayList<>();
                    for (int i = 0; i < lists.length(); i++) {
                        JSONObject record = lists.getJSONObject(i);
                    }
                    // 是否是刷新操作
                    boolean isRefresh = globalPage == 1 ? true : false;
                    setData(isRefresh,resultList);
                }
                if(success == -1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if(success == 0){
                    boolean isRefresh = globalPage == 1 ? true : false;
                    setData(isRefresh, new ArrayList<Map<String, Object>>());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed later page rolls the counter back and marks load-more as failed. A failed
            // first page shows the error view instead, and tapping it retries through initDbData.
            if (globalPage > 1) {
                globalPage--;
                mLoadAdapter.loadMoreFail();
            } else {
                mLoadAdapter.setEmptyView(errorView);
            }
            Log.d("tttttttttttttttttt", new Gson().toJson(e));
        }

    };

    @Subscribe
    public void onPostEvent(PostEvent postEvent) {

        // Both "createRecord" and "updateRecord" reload through initDbData; any other message is
        // ignored.
        switch (postEvent.getMsg()) {
            // 创建事件，刷新列表
            case "createRecord":
                refreshList();
                break;
            case "updateRecord":
                refreshList();
                break;
        }

    }
    private void refreshList() {
        this.initDbData();
    }

    /**
     * 获取已选择的图片或视频链接列表
     * @param isAll
     * @return
     */
    private String getPostMediasURLStr(boolean isAll){
        String postURLStr;
        String mediaType = (String)mediasData.get("mediaType");
        List<String> originList = new ArrayList<>();
        if (mediaType.equals("1")){
            originList = (List)mediasData.get("videoOriList");
        } else{
            originList = (List)mediasData.get("pictureOriList");
        }
        if (isAll){
            postURLStr = new Gson().toJson(originList);
        } else{
            SparseBooleanArray selPositions = mSelectionSupport.getCheckedItemPositions();
            StringBuilder positionIndex = new StringBuilder();
            // Collects the checked keys as text. Positions 0 and 2 give "0,2,", whose split drops
            // the trailing empty part and yields 0 and 2, which select originList[0] and
            // originList[2].
            Stream.range(0, selPositions.size())
                    .filter(integer -> selPositions.valueAt(integer))
                    .forEach(integer -> positionIndex.append(selPositions.keyAt(integer) + ","));
            List<String> PostURLList = new ArrayList<>();
            // Runs once per checked item, so it assumes the checked count equals the number of
            // true entries collected above.
            for (int i=0;i<mSelectionSupport.getCheckedItemCount();i++){
                PostURLList.add(originList.get(Integer.parseInt(positionIndex.toString().split(",")[i])));
            }
            postURLStr = new Gson().toJson(PostURLList);
        }
        return postURLStr;
    }

    /**
     * 鉴定的回调处理
     * @param identId
     * @param identLevel
     * @param identText
     */
    public void IdentifyCallback(String identId, int identLevel, String identText) {
        // With everything selected it sends the full URL list; otherwise it sends only the checked
        // rows.
        postIndentify(identLevel, identId, identText, getPostMediasURLStr(mAllSelected));
    }

    /**
     * 打开求助Detail事务详情界面
     * @param pos
     * @param AffairId
     */
    private void openAffairDetail(int pos,String AffairId){
        // Opens the detail with no affairData, topComtPos -1, and the position and id that this
        // activity received.
        Intent intent = new Intent(this, AffairDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("affairData", null);
        bundle.putInt("topComtPos", -1);
        bundle.putInt("affairDataPos", pos);
        bundle.putString("affairId", AffairId);
        intent.putExtras(bundle);
        startActivity(intent);
    }
    /**
     * Post发表鉴定意见网络请求
     * @param identLevel
     * @param identId
     * @param identText
     * @param photos
     */
    private void postIndentify(int identLevel, String identId, String identText, String photos){
        // A success code of 1 closes this screen and then opens the affair detail. A code of 0
        // shows the server message, and a network error shows the exception message.
        OnIsRequestListener<JSONObject> postListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject map) {
                try {
                    int success = map.getInt("success");
                    String message = map.getString("message");
                    if(success == 1){
                        // 打开事件详情
                        Log.d("000000000000000", "KEY_SUCCESS: ");
                        onBackPressedSupport();
                        openAffairDetail(AffairPos,AffairId);
                    }
                    if(success == 0){
                        ToastUtil.getShortToastByString(Myapplication.getContext(),message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
            }
        };
        Map<String, Object> postCondition = new HashMap<>();
        // Level -1 with non-empty text sends only the part before the first "|", so "Foo|Bar"
        // gives identname "Foo". Every other case sends level and identid.
        if (( identLevel == -1 ) && !identText.equals("")){
            postCondition.put("identname", identText.split("\\|")[0]);
        } else{
            postCondition.put("level", identLevel);
            postCondition.put("identid", identId);
        }
        // photos is the JSON array string from getPostMediasURLStr, and special carries the
        // AffairId passed in the intent.
        postCondition.put("photos", photos);
        postCondition.put("special", AffairId);
        Log.d("KJSSSSSSSSSSSSSSS", new Gson().toJson(postCondition));
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_POSTPHOTOSIDENT)
                .addParameter(postCondition)
                .builder(JSONObject.class, postListener)
                .requestRxNoHttp();
    }

    /**
     * 获取鉴定证据
     * @param photos
     */
    private void getIndentify(String photos){
        // Rebuilds every row from mediasData the same way as initDbData, then attaches the
        // identifications whose uf_src matches the row's URL.
        OnIsRequestListener<JSONObject> postListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject map) {
                String params = new Gson().toJson(mediasData);
                Log.d("DDDDDDDDDDDD", params);
                try {
                    int success = map.getInt("success");
                    String message = map.getString("message");
                    if(success == 1){
                        JSONArray data = map.getJSONArray("data");
                        List<String> pictureOriList = (List)mediasData.get("pictureOriList");
                        List<String> videoOriList = (List)mediasData.get("videoOriList");
                        List<Map<String, Object>> resultList = new ArrayList<>();
                        String mediaType = (String)mediasData.get("mediaType");
                        for (int i=0;i<pictureOriList.size();i++){
                            Map<String, Object> dataMap = new HashMap<>();
                            String pictureThumb = pictureOriList.get(i);

                            // Unlike initDbData, this always sets a thumb and the paired video
                            // URL: the suffix is replaced when present and "!236" is appended
                            // otherwise.
                            if (mediaType.equals("1")){
                                if (pictureThumb.endsWith("!1280wobless")){
                                    dataMap.put("pictureThumb", pictureThumb.replace("!1280wobless", "!236"));
                                } else {
                                    dataMap.put("pictureThumb", pictureThumb+"!236");
                                }
                                dataMap.put("videoOriList", videoOriList.get(i));

                            } else {
                                dataMap.put("pictureThumb", pictureOriList.get(i)+"!236");
                            }
                            for (int j=0;j<data.length();j++){
                                JSONObject identObj = data.getJSONObject(j);
                                String uf_src = identObj.getString("uf_src");
                                JSONArray ident_list = identObj.getJSONArray("ident_list");
                                // Strips "!1280wobless" before comparing, so "x.jpg!1280wobless"
                                // is matched against a uf_src of "x.jpg". Because pictureThumb is
                                // overwritten, the strip only takes effect on the first pass.
                                if (mediaType.equals("1") && pictureThumb.endsWith("!1280wobless")) {
                                    pictureThumb = pictureThumb.replace("!1280wobless", "");
                                }
                                // Attaches a list only when uf_src matches and the list is
                                // non-empty; a later matching entry replaces an earlier one's
                                // list.
                                if (pictureThumb.equals(uf_src) && ident_list.length() > 0){
                                    List<Map<String, Object>> ident_listJMap = new ArrayList<>();
                                    for (int k=0;k<ident_list.length();k++){
                                        Map<String, Object> identMap = new HashMap<>();
                                        JSONObject identItem = (JSONObject) ident_list.get(k);
                                        String ident_memb = identItem.getString("ident_memb");
                                        String ident_name_zh = identItem.getString("ident_name_zh");
                                        String ident_name = identItem.getString("ident_name");
                                        String ident_date = identItem.getString("ident_date");
                                        // When a Chinese name exists, it is shown before the other
                                        // name, separated by two spaces.
                                        if (!ident_name_zh.equals("")){
                                            ident_name = ident_name_zh + "  " + ident_name;
                                        }
                                        identMap.put("identName",ident_memb);
                                        identMap.put("identContent",ident_name);
                                        identMap.put("identTime",ident_date);
                                        ident_listJMap.add(identMap);
                                    }
                                    dataMap.put("ident_list", ident_listJMap);
                                }
                            }
                            resultList.add(dataMap);
                        }
                        // Replaces the rows by index, so the selection made by chooseAll still
                        // refers to the same positions.
                        mLoadAdapter.replaceData(resultList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
            }
        };

        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_GETPHOTOSIDENT)
                .addParameter("photos", photos)
                .builder(JSONObject.class, postListener)
                .requestRxNoHttp();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result code of 12111 is handled; any other result is ignored.
        if (resultCode == 12111) {
            if (data != null){
                String identName = data.getStringExtra("identText");
                int identLevel = data.getIntExtra("identLevel", 0);
                String identId = "0";
                // Level 1 keeps id "0", while levels 2, 3 and 4 take the family, genus or species
                // id from the result. Any other level, including the default 0, keeps "0".
                switch (identLevel) {
                    case 1: {
                        identId = "0";
                        break;
                    }
                    case 2: {
                        identId = data.getStringExtra("Family_id");
                        break;
                    }
                    case 3: {
                        identId = data.getStringExtra("Genus_id");
                        break;
                    }
                    case 4: {
                        identId = data.getStringExtra("Species_id");
                        break;
                    }
                }
                IdentifyCallback(identId, identLevel, identName);
            }

        }
    }

    /**
     * The ident bar needs a network connection, loginSuccessStatus() equal to 1 and at least one
     * checked item. Only then does it open IdentifyActivity for a result; otherwise it shows a
     * toast.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ident_bar: {
                    if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        if (mSelectionSupport.getCheckedItemCount() > 0) {
                            Intent intent = new Intent(ChooseMediaListActivity.this, IdentifyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("defaultOn", 1);
                            bundle.putString("mSearchType", "云端词库");
                            intent.putExtras(bundle);
                            startActivityForResult(intent,12111);
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(),"请先选择图片");
                        }
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"无网或非登录状态下不能使用<鉴定功能>");
                    }
                    break;
                }
            }
        }
    };

    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
    @Override
    public void onDestroy() {
        // Cancels this activity's requests through RxNoHttpUtils and unregisters from EventBus, so
        // no event is delivered to a destroyed activity.
        super.onDestroy();
        // 关闭请求
        RxNoHttpUtils.cancel(this);
        EventBus.getDefault().unregister(this);
    }

}
