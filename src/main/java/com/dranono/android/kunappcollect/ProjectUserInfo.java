/*
 * Shows one user's list inside a project: reads the launching intent's extras, fills a header with
 * avatar and nickname, and pages a list whose row layout, parsing and click target all depend on
 * dataType. GetList posts a loading view and asks SyncUtil for one page; GetListListener parses
 * the JSON reply into CloudRecordTplSection items and hands them to setData, which replaces or
 * appends rows and decides whether another page may be requested. globalPage is the shared page
 * cursor: initDbData resets it to 1, the load-more callback increments it before requesting, and
 * showLoadError steps it back when a later page fails. Most adapter updates are posted through
 * CommonUtils.runOnUiThreadDelayed with a 20 ms delay.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.RecordCloudListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.entity.CloudRecordTplSection;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableRecyclerView;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity built on CommonActivity; setup starts in onActivityCreate rather than onCreate.
 */
public class ProjectUserInfo extends com.dranono.android.kunappcollect.CommonActivity {
    private static final int PER_PAGE_SIZE = 8;//每页请求多少条数据
    private ObservableRecyclerView recyclerView;
    private RecordCloudListAdapter mLoadAdapter;
    /**
     * Page cursor, 1-based; setData treats the value 1 as a refresh and anything higher as an
     * append.
     */
    private int globalPage = 1;
    private View CtoolbarWrap;
    private View Ctoolbar;
    private View btn_more;
    private View btn_close;
    private View mBtnAddReply;
    private TextView t_nickname;
    /**
     * Measured status bar height, used as top padding so the custom toolbar sits below the status
     * bar.
     */
    private int StratusBarHeight;
    /**
     * Shown as the adapter's empty view when a page returns no rows; tapping it reloads from page
     * 1.
     */
    private View notDataView;
    /**
     * Shown as the empty view when the first page fails; tapping it also reloads from page 1.
     */
    private View errorView;
    /**
     * Selects the list mode: 0 recent records, 1 identified species, 2 most collected ranking, 3
     * best identification ranking; it defaults to 0 when the intent carries no extras.
     */
    private int dataType = 0;
    private int my_proj_type_cloud;
    private String sync_id;
    private String user_head;
    private String user_name;
    private CircleImageView avatarPic;
    private String uid;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project_user_info);
        // The content root is passed to AndroidBottomSoftBar before the views are looked up.
        AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));
        initView();
    }

    private void initView() {
        // Extras are optional; without them dataType stays 0 and the string fields stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            dataType = bundle.getInt("dataType");
            my_proj_type_cloud = bundle.getInt("my_proj_type_cloud");
            sync_id = bundle.getString("sync_id");
            user_head = bundle.getString("user_head");
            user_name = bundle.getString("user_name");
            uid = bundle.getString("uid");
        }

        Ctoolbar = findViewById(R.id.Ctoolbar);
        btn_more = findViewById(R.id.btn_more);
        btn_close = findViewById(R.id.btn_close);
        mBtnAddReply = findViewById(R.id.addReply);
        StratusBarHeight = DecorUtils.getStratusBarHeight(this);//状态栏高度
        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        // Pushes the toolbar wrapper down by the status bar height measured just above.
        CtoolbarWrap.setPadding(0, StratusBarHeight, 0, 0);
        avatarPic = (CircleImageView) findViewById(R.id.i_avatar);
        t_nickname = (TextView) findViewById(R.id.t_nickname);
        recyclerView = (ObservableRecyclerView) findViewById(R.id.scroll);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter must exist before setEmptyView below is called on it, and it reads dataType,
        // so the extras have to be read first.
        initAdapter();
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());//这里默认设置加载中的图片
        //设置用户头像
        String headUrl = this.user_head;
        //如果用户头像未使用缩略图，动态加上
        if (headUrl.contains("cloudfile.files.example") && !headUrl.contains("!100ZFX")) {
            // The suffix is appended only when the URL contains the host marker and does not
            // already carry the suffix, so calling this twice never doubles it.
            headUrl = headUrl + "!100ZFX";
        }
        GlideApp.with(ProjectUserInfo.this).load(headUrl)
                .into(avatarPic);
        t_nickname.setText(user_name);
        // Starts the first request; globalPage is reset to 1 so the reply is applied as a refresh.
        initDbData();

        btn_close.setOnClickListener(clickListener);
    }


    /**
     * Chooses the row and section-head layouts from dataType, creates the adapter, and wires
     * load-more, click, long-click and the empty and error views. Modes 2 and 3 keep the default
     * observer layout and the section head, which matches the section item that the listener adds
     * on page 1.
     */
    private void initAdapter() {
        /*==========  初次加载时执行  ============*/

        //初始化item布局
        int layoutId = R.layout.item_observer_list;
        int sectionHeadResId = R.layout.def_record_cloud_section_head;
        switch (dataType) {
            case 0://近期采集-显示分组
                layoutId = R.layout.item_collect_list_g2;
                // A section head id of 0 is passed for modes 0 and 1; the listener never adds a
                // section item in these modes.
                sectionHeadResId = 0;
                break;
            case 1://已鉴定物种
                layoutId = R.layout.item_species_list;
                sectionHeadResId = 0;

                break;
            case 2://采集最多
                break;
            case 3://最佳鉴定
                break;
            default:
                // Unknown modes fall back to the record layout but keep the default section head
                // id.
                layoutId = R.layout.item_collect_list_g2;
        }

        //绑定adapter
        mLoadAdapter = new RecordCloudListAdapter(layoutId, sectionHeadResId, dataType);//section头部，需渲染两个参数
        //上拉加载更多
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; if that request fails, showLoadError
                // rolls it back so the next attempt fetches the same page.
                globalPage += 1;
                GetList(globalPage);
            }
        }, recyclerView);
        // Load-more is triggered when three items remain before the end of the list, so the next
        // page is requested before the user reaches the bottom.
        mLoadAdapter.setPreLoadNumber(3);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(mLoadAdapter);
        //item点击
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (dataType) {
                    case 0://近期采集-显示分组
                        Intent intent = new Intent(ProjectUserInfo.this, CommonBrowserPageActivity.class);
                        Gson gson = new Gson();
                        // Serializes the map of the tapped row for the debug log only; the URL
                        // below is built from the same map's tpl and sync_id entries.
                        String json = gson.toJson(mLoadAdapter.getData().get(position).t);
                        Log.d("qqqqqqqqqq", json);
                        // The detail URL is Constant.URL_GETCLOUDRECORDDETAIL with tpl_id and
                        // sync_id query parameters taken from the tapped row.
                        intent.putExtra("mBoundUrl", Constant.URL_GETCLOUDRECORDDETAIL + "?tpl_id=" + mLoadAdapter.getData().get(position).t.get("tpl") + "&sync_id=" + mLoadAdapter.getData().get(position).t.get("sync_id"));
                        intent.putExtra("mBoundTit","查看记录");
                        startActivity(intent);
                        break;
                    case 1://已鉴定物种
                        // Rows in this mode come from the identified species branch of the
                        // listener, so the map holds the ident_ keys read below.
                        Map<String,Object> map = mLoadAdapter.getData().get(position).t;
                        //点击事件
                        String species_id = (String)map.get("ident_species_id");
                        String ident_name_zh = (String)map.get("ident_name_zh");
                        String ident_name = (String)map.get("ident_name");
                        String practical_name = "";
                        // Builds the title: if the Chinese name is empty the other name is used
                        // alone; otherwise the Chinese name is used, followed by the other name in
                        // brackets when that one is present. For example, zh "A" and name "B" give
                        // "A(B)", and zh "" and name "B" give "B".
                        if(ident_name_zh==null||ident_name_zh.equals("")){
                            practical_name = ident_name;
                        }else{
                            practical_name = ident_name_zh;
                            if(ident_name!=null&&!ident_name.equals("")){
                                practical_name += "("+ident_name+")";
                            }
                        }
                        Intent intent1 = new Intent(ProjectUserInfo.this, ProjectDetailTemp.class);
                        // Forwards the project type and project sync id this screen received, plus
                        // the chosen species, so the next screen can query within the same
                        // project.
                        intent1.putExtra("my_proj_type_cloud", my_proj_type_cloud);
                        intent1.putExtra("sync_id", sync_id);
                        intent1.putExtra("postTitle", practical_name);
                        intent1.putExtra("species_id", species_id);
                        startActivity(intent1);
                        break;
                    case 2://采集最多
                        break;
                    case 3://最佳鉴定
                        break;
                    default:
                }
            }
        });
        //item长按
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        //配置无数据、错误界面
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDbData();
            }
        });
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDbData();
            }
        });

    }


    /**
     * Full reload: resets the cursor to page 1 so the reply replaces the current rows instead of
     * appending to them.
     */
    private void initDbData() {
        globalPage = 1;
        GetList(globalPage);
    }


    /**
     * @param isRefresh 是否是刷新状态
     * @param list
     */
    private void setData(boolean isRefresh, List<CloudRecordTplSection> list) {
        // A null list is counted as size 0, so it is handled like an empty page.
        int size = list == null ? 0 : list.size();
        if (isRefresh) {
            // On refresh the whole data set is replaced; with an empty list the no-data view takes
            // over.
            mLoadAdapter.setNewData(list);//刷新的话就从第一位开始，不用调用addData
            if (size == 0) {
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else {
            //不是刷新状态
            if (size > 0) {
                mLoadAdapter.addData(list);
            } else {
                // An empty later page also swaps in the no-data view.
                mLoadAdapter.setEmptyView(notDataView);
            }
        }
        // A page shorter than PER_PAGE_SIZE means the end: 5 rows gives loadMoreEnd(false), while
        // 8 rows gives loadMoreComplete, which allows another load-more. In modes 2 and 3 the
        // section item on page 1 also counts toward size.
        if (size < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    /**
     * Posted after 20 ms, like the data updates, so it runs after any loading view that GetList
     * posted.
     */
    private void showLoadError() {
        CommonUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // On the first page there are no rows to keep, so the error view replaces the
                // list.
                if (globalPage == 1) {
                    mLoadAdapter.setEmptyView(errorView);
                } else {
                    // The load-more callback has already advanced the page; stepping back keeps
                    // globalPage on the last page that loaded, so a retry asks for the failed page
                    // again.
                    globalPage -= 1;
                    mLoadAdapter.loadMoreFail();
                }
            }
        }, 20);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only btn_close is registered with this listener, in initView.
            switch (v.getId()) {
                case R.id.btn_close:
                    onBackPressedSupport();
                    break;
            }
        }
    };

    /**
     * Parses one page reply. success 1 builds rows, -1 reports an error, 0 is treated as an empty
     * page; dataType decides which JSON keys are read for each row.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject response) {
            try {
                int success = response.getInt("success");
                String message = response.getString("message");
                Log.d("BBBBBNNNNNNMMMM<<","onNext: ");
                if (success == 1) {
                    // Each getString and getInt throws JSONException on a missing key, which
                    // abandons the whole page and reaches the catch below.
                    JSONArray successData = response.getJSONArray("data");
                    // A raw List, because modes 2 and 3 mix a section item with row items of the
                    // same CloudRecordTplSection type.
                    final List pageArticleList = new ArrayList<>();
                    switch (dataType) {
                        case 0://近期采集-显示分组
                            for (int i = 0; i < successData.length(); i++) {
                                JSONObject jsonData = successData.getJSONObject(i);
                                String title = jsonData.getString("title");
                                String date = jsonData.getString("date");
                                String region = jsonData.getString("region");
                                String photo = jsonData.getString("photo");
                                int status = jsonData.getInt("status");
                                String sync_id = jsonData.getString("sync_id");
                                String tpl = jsonData.getString("tpl");
                                Map<String, Object> map = new HashMap<>();
                                map.put("title", title);
                                map.put("date", date);
                                map.put("region", region);
                                map.put("photo", photo);
                                map.put("status", status);
                                map.put("sync_id", sync_id);
                                map.put("tpl", tpl);
                                // The map keys match those read by the click handler for mode 0.
                                pageArticleList.add(new CloudRecordTplSection(map));
                            }
                            break;
                        case 1://已鉴定物种列表
                            for (int i = 0; i < successData.length(); i++) {
                                JSONObject jsonData = successData.getJSONObject(i);
                                String ident_name_zh = jsonData.getString("ident_name_zh");
                                String ident_species_id = jsonData.getString("ident_species_id");
                                String ident_name = jsonData.getString("ident_name");
                                String uf_src = jsonData.getString("uf_src");
                                String imgcount = jsonData.getString("imgcount");
                                Map<String, Object> map = new HashMap<>();
                                map.put("ident_name_zh", ident_name_zh);
                                map.put("ident_species_id", ident_species_id);
                                map.put("ident_name", ident_name);
                                map.put("uf_src", uf_src);
                                map.put("imgcount", imgcount);
                                pageArticleList.add(new CloudRecordTplSection(map));
                            }
                            break;
                        case 2://采集最多
                            // The section header is added only on page 1, so appending later pages
                            // does not repeat it.
                            if (globalPage == 1) { //标题
                                CloudRecordTplSection cloudRecordTplSection = new CloudRecordTplSection(true, "section");
                                pageArticleList.add(cloudRecordTplSection);
                            }
                            for (int i = 0; i < successData.length(); i++) {
                                JSONObject jsonData = successData.getJSONObject(i);
                                //排名
                                int ic = i + 1;
                                // Rank continues across pages with a step of 13: on page 2 the
                                // first row (i = 0, ic = 1) gets (2 - 1) * 13 + 1 = 14.
                                int number = (globalPage - 1) * 13 + ic;

                                String user_id = jsonData.getString("user_id");
                                String user_head = jsonData.getString("user_head");
                                String user_name = jsonData.getString("user_name");
                                String photo_total = jsonData.getString("photo_total");
                                String record_total = jsonData.getString("record_total");

                                Map<String, Object> map = new HashMap<>();
                                map.put("rank", number);
                                map.put("user_id", user_id);
                                map.put("user_head", user_head);
                                map.put("user_name", user_name);
                                map.put("photo_total", photo_total);
                                map.put("record_total", record_total);
                                pageArticleList.add(new CloudRecordTplSection(map));
                            }
                            break;
                        case 3://最佳鉴定
                            if (globalPage == 1) { //标题
                                CloudRecordTplSection cloudRecordTplSection = new CloudRecordTplSection(true, "section");
                                pageArticleList.add(cloudRecordTplSection);
                            }
                            for (int i = 0; i < successData.length(); i++) {
                                JSONObject jsonData = successData.getJSONObject(i);
                                //排名
                                int ic = i + 1;
                                // Same ranking formula as the mode 2 branch: page 1 row i gets
                                // rank i + 1.
                                int number = (globalPage - 1) * 13 + ic;

                                String user_id = jsonData.getString("user_id");
                                String user_head = jsonData.getString("user_head");
                                String user_name = jsonData.getString("user_name");
                                String ident_total = jsonData.getString("ident_total");
                                String photo_ident_total = jsonData.getString("photo_ident_total");

                                Map<String, Object> map = new HashMap<>();
                                map.put("rank", number);
                                map.put("user_id", user_id);
                                map.put("user_head", user_head);
                                map.put("user_name", user_name);
                                map.put("ident_total", ident_total);
                                map.put("photo_ident_total", photo_ident_total);
                                pageArticleList.add(new CloudRecordTplSection(map));
                            }
                            break;
                        default:
                            //不作处理
                    }
                    // globalPage is read when the runnable runs, not when the reply arrives, and
                    // that value decides between refresh and append.
                    CommonUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The conditional just yields globalPage == 1: true means replace,
                            // false means append.
                            setData(globalPage == 1 ? true : false, pageArticleList);
                        }
                    }, 20);
                }
                // With success -1 a toast is shown and the load is reported as failed; the list
                // is left as it was.
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                    showLoadError();
                }
                if (success == 0) {
                    // An empty list is applied straight away, without the 20 ms delay: page 1
                    // shows the no-data view, and both cases end load-more because size 0 is below
                    // PER_PAGE_SIZE.
                    setData(globalPage == 1 ? true : false, new ArrayList<>());
                }

            } catch (JSONException e) {
                // A parse failure is only printed; neither setData nor showLoadError runs, so the
                // adapter keeps its current loading state.
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Network or request failures take the same path as success -1, minus the toast.
            showLoadError();
        }
    };


    /**
     * @param page 页码
     */
    private void GetList(int page) {
        // The loading layout is set as the empty view, which shows while the adapter has no rows;
        // the 20 ms delay matches the other adapter updates.
        CommonUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
            }
        }, 20);

        //0.近期编辑 1.鉴定物种,2.采集最多，3.最佳鉴定
        int dataTypeIntend = this.dataType;
        // The request uses different type codes from the screen modes: 0 stays 0, 1 becomes 2, 2
        // becomes 3, and 3 becomes 1.
        switch (dataTypeIntend) {
            case 1://鉴定物种
                dataTypeIntend = 2;
                break;
            case 2://采集最多->排行
                dataTypeIntend = 3;
                break;
            case 3://最佳鉴定：排行
                dataTypeIntend = 1;
                break;
            default:
        }
        // The activity is passed as the first argument and the uid selects whose records are
        // fetched; the reply arrives in GetListListener.
        SyncUtil.getInstance(ProjectUserInfo.this).getProjectDetailList(this, dataTypeIntend, my_proj_type_cloud, sync_id, page, GetListListener,uid);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the RxNoHttpUtils requests linked to this activity, the same object passed to
        // getProjectDetailList, so late replies are not delivered after the screen is gone.
        RxNoHttpUtils.cancel(this);
    }
}
