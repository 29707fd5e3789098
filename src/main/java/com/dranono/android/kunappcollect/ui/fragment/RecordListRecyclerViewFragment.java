/*
 * Shows one project's records for one template in a scrolling list, merging local database rows
 * with pages fetched from a server, and lets the user open or delete them. Intent extras pick the
 * project and template, and initView builds the adapter; on first visibility, local rows are
 * loaded while page 1 is requested. Each server page is appended to recordCloudSections. getDbData
 * then reloads the local rows, and compareProjectData drops cloud rows whose sync_id already
 * exists locally, sorts newest first and hands the list to setData. Deletes go through the server
 * when a sync_id exists and also step back a bound numbering counter, while EventBus messages from
 * other screens trigger reloads or deletes.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.nineoldandroids.view.ViewHelper;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.ProjectDetailNewActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.RecordAddAndShowActivity;
import com.dranono.android.kunappcollect.adapter.RecordListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.RecordSection;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.CJHInfo;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableRecyclerView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.Ksnack.KSnack;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordListRecyclerViewFragment extends FlexibleSpaceWithImageBaseFragment {


    private RecordListAdapter mLoadAdapter;

    private View notDataView;
    private View errorView;

    private int flexibleSpaceImageHeight;
    private int screenHeight;
    private JSONArray globalFieldsArray;
    private int projectId;
    private int clickpos;
    private int TplId;

    /**
     * Project row, reread from the project table in getCloudData and checkDeleteItem before each
     * use.
     */
    private ProjectRecord mRecord;

    /**
     * Count shown on tab 0 of ProjectDetailNewActivity: all local rows of the project after first
     * visibility, and only unsynced rows (isSync "0") after a successful cloud page.
     */
    private int dbTotalNumber;
    /**
     * Opened on the "identifier" table in checkDeleteItem and reused by saveResItemsJson, so it is
     * only set once a delete has been checked.
     */
    private CommonDbAdapter IdentifierDbAdapter;

    /**
     * Working copy of the bound identifier's counter items, parsed from its resultJson and
     * decremented in memory by DecrementCJHNumber.
     */
    private List<CJHInfo> GlobalResItems = new ArrayList<CJHInfo>();
    private Map<String, Object> mResItemsRecord;
    private Map<String, Object> FieldNameByViewStyle = new HashMap<String, Object>();
    private String project_Tpl_name;
    private String project_Tpl_fields;
    private String relative_project_id;
    private CommonDbAdapter recordDbAdapter;

    private String orderBy;
    private ObservableRecyclerView recyclerView;
    private ProjectTplDbAdapter projectTplDbAdapter;
    private TplProjectArticle tplProjectArticle;
    private ProjectDbAdapter projectDbAdapter;

    private String projectSyncId;
    private int dbTotalUploadNumber;
    private int cloudTotalNumber;
    private int pageSize = 1;

    /**
     * Not changed anywhere in this class, so compareProjectData always replaces the adapter data
     * instead of appending to it.
     */
    private int mNextRequestPage = 1;

    /**
     * Sent to the server as "limit"; setData also treats a list shorter than this as the last
     * page.
     */
    private static final int PER_PAGE_SIZE = 100;

    /**
     * Local rows wrapped as sections; rebuilt from scratch by initDbData on every reload.
     */
    private List<RecordSection> recordLocalSections = new ArrayList<>();
    /**
     * Cloud rows accumulated across pages; reset to empty only when page 1 is about to be
     * requested again.
     */
    private List<RecordSection> recordCloudSections = new ArrayList<>();
    /**
     * Page of the current or next cloud request; incremented by load-more and stepped back on
     * request error.
     */
    private int globalPage = 1;

    private KSnack kSnack;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flexiblespacewithimagerecyclerview, container, false);
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getActivity().getIntent();
        screenHeight = ScreenUtil.getScreenHeight(getActivity());
        if (intent != null) {
            // Missing extras fall back to -1 for the project and 0 for the template; projectSyncId
            // stays null, which makes the cache key in getCloudData "records_null".
            projectId = intent.getIntExtra("projectId", -1);
            clickpos = intent.getIntExtra("clickpos", -1);
            TplId = intent.getIntExtra("TplId", 0);
            projectSyncId = intent.getStringExtra("projectSyncId");
        }
        initView(view);
        return view;
    }

    private void initView(View view) {
        kSnack = new KSnack(getActivity());
        // Kept as a string because it is the selection argument for relative_project_id queries.
        relative_project_id = projectId + "";
        projectTplDbAdapter = new ProjectTplDbAdapter(getActivity());
        projectTplDbAdapter.open();
        // The template row supplies the name handed to recordDbAdapter and the field JSON used to
        // build the adapter's layout map.
        tplProjectArticle = projectTplDbAdapter.queryRecordById(TplId);
        projectTplDbAdapter.close();
        project_Tpl_name = tplProjectArticle.getName();
        project_Tpl_fields = tplProjectArticle.getFields();
        try {
            // If the fields JSON fails to parse, FieldNameByViewStyle stays the empty map it was
            // initialised with.
            globalFieldsArray = new JSONArray(project_Tpl_fields);
            FieldNameByViewStyle = DataUtil.getFieldNameByViewStyle(globalFieldsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        recordDbAdapter = new CommonDbAdapter(getActivity(), project_Tpl_name);
        // Newest ids first for the query; compareProjectData later re-sorts by time anyway.
        orderBy = "id desc";

        recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        // Must run after FieldNameByViewStyle is parsed, since the adapter receives that map at
        // construction, and after recyclerView is found, since load-more binds to it.
        initAdapter();

        // The loading layout serves as the empty view until data arrives; its height becomes
        // screen height plus header image height, e.g. 1920 + 240 = 2160 px.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        final ViewGroup.LayoutParams params = mLoadAdapter.getEmptyView().getLayoutParams();
        params.height = screenHeight + flexibleSpaceImageHeight;
        mLoadAdapter.getEmptyView().setLayoutParams(params);

        recyclerView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));
        recyclerView.setScrollViewCallbacks(this);


        Bundle args = getArguments();
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                @Override
                public void run() {
                    // Only the remainder past whole header heights is restored, as an offset on
                    // the first item: with a 240 px header and scrollY 500, item 0 is shifted up
                    // by 20 px.
                    final int offset = scrollY % flexibleSpaceImageHeight;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        if (layoutManager instanceof LinearLayoutManager) {
                            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, -offset);
                        }
                    }
                }
            });
            // The header is positioned for the saved scroll at once, while the list offset waits
            // for the layout pass above.
            updateFlexibleSpace(scrollY, view);
        } else {
            updateFlexibleSpace(0, view);
        }
    }

    @Override
    protected void onFragmentFirstVisible() {

        // Local rows appear first, merged with whatever cloud rows are held, before the cloud list
        // is reset and page 1 requested; the response then triggers another local reload with the
        // new cloud rows.
        initDbData();
        recordCloudSections = new ArrayList<>();
        globalPage = 1;
        getCloudData(globalPage);
        // Tab 0 first counts every local row of the project; a successful cloud response later
        // overwrites this with unsynced rows plus page_total.
        dbTotalNumber = recordDbAdapter.getCount("relative_project_id=?", new String[]{relative_project_id});

        if (getActivity() != null) {
            ((ProjectDetailNewActivity) getActivity()).setDbTabLayoutNumber(0, dbTotalNumber);
        }
    }


    private void initAdapter() {
        mLoadAdapter = new RecordListAdapter(R.layout.item_record_list_2, R.layout.def_record_section_head, FieldNameByViewStyle, TplId);
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request so onError can step it back for a retry.
                globalPage++;
                getCloudData(globalPage);
            }
        }, recyclerView);

        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView());

        recyclerView.setAdapter(mLoadAdapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position indexes adapter data directly; each section's t map holds "type",
                // "data" and "time".
                RecordSection recordSection = mLoadAdapter.getData().get(position);
                Map<String, Object> dataMap = recordSection.t;

                Map<String, Object> recordItem = (Map<String, Object>) dataMap.get("data");

                Intent intent = new Intent(getActivity(), RecordAddAndShowActivity.class);
                intent.putExtra("clickpos", position);
                intent.putExtra("TplId", TplId);
                intent.putExtra("projectId", projectId);
                intent.putExtra("mode", config.CHECK_MODE);

                // Cloud rows are opened by sync_id plus their server time as a string; local rows
                // by their table id, with sync_id passed as well.
                if (dataMap.get("type").equals("cloud")) {
                    intent.putExtra("isCloud", true);
                    intent.putExtra("sync_id", (String) recordItem.get("sync_id"));
                    intent.putExtra("sync_time", String.valueOf((int) dataMap.get("time")));
                    startActivity(intent);
                } else {
                    intent.putExtra("isCloud", false);
                    intent.putExtra("record_id", (int) recordItem.get("id"));
                    intent.putExtra("sync_id", (String) recordItem.get("sync_id"));
                    startActivity(intent);
                }
            }
        });

        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                new MaterialDialog.Builder(getActivity())
                        .title("提示")
                        .content("这将会连云端数据一并删除，您确定删除吗？")
                        .positiveText("删除")
                        .positiveColorRes(R.color.error_color)
                        .negativeColorRes(R.color.colorPrimary)
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();

                                RecordSection recordSection = mLoadAdapter.getData().get(position);
                                Map<String, Object> dataMap = recordSection.t;

                                Map<String, Object> recordItem = (Map<String, Object>) dataMap.get("data");
                                // A non-empty sync_id sends the delete to the server, whose
                                // success handler also removes the matching local row, so a local
                                // row that was synced also goes through the server; otherwise only
                                // the local row is removed by its id.
                                String sync_id = (String) recordItem.get("sync_id");


                                boolean isCloud = dataMap.get("type").equals("cloud") ? true : false;
                                //如果是云端数据
                                if (sync_id != null && !sync_id.equals("")) {
                                    delCloudRecord(sync_id);//直接连带删除 云端数据和本地数据库对应数据
                                } else {
                                    //如果是本地数据
                                    deleteRecordItem((int) recordItem.get("id"));
                                }

                                // Posted right after the choice, before any server reply, so
                                // listeners update tab 0 while a cloud delete may still be
                                // pending.
                                EventBus.getDefault().post(new PostEvent("updateDbTabLayoutNumber", "0"));
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();

                return false;
            }
        });


        View headView = getLayoutInflater().inflate(R.layout.project_detail_header, (ViewGroup) recyclerView.getParent(), false);
        mLoadAdapter.addHeaderView(headView);


        // The empty view and the error view both retry the same way: with a good connection they
        // request the current globalPage again, otherwise they only reload local rows.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);

        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected() && NetworkUtils.isNetWorkGood()) {
                    getCloudData(globalPage);
                } else {
                    initDbData();
                }
            }
        });
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);

        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isConnected() && NetworkUtils.isNetWorkGood()) {
                    getCloudData(globalPage);
                } else {
                    initDbData();
                }
            }
        });
    }

    /**
     * Handles each cloud page response: success 1 appends the page, -1 falls back to local rows, 0
     * ends paging.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onError(Throwable e) {
            // A request failure steps the page back for the retry and marks load-more as failed;
            // an empty list shows the error view.
            if (globalPage > 1) {
                globalPage--;
            }
            mLoadAdapter.loadMoreFail();
            if (mLoadAdapter.getData().isEmpty()) {
                mLoadAdapter.setEmptyView(errorView);
            }
        }

        @Override
        public void onNext(JSONObject result) {
            int success;
            try {
                success = result.getInt("success");
                String msg = result.getString("message");
                Log.d("IUYTYTREEEFFFFFFFFFFFF", new Gson().toJson(result));
                if (success == 1) {
                    JSONArray dataArray = result.getJSONArray("data");
                    String page_total = result.getString("page_total");
                    // page_total is parsed as an int and added to the unsynced local count for tab
                    // 0, e.g. 3 unsynced rows and page_total "40" show 43.
                    int pageTotalInt = Integer.parseInt(page_total);
                    dbTotalNumber = recordDbAdapter.getCount("relative_project_id=? and isSync = ?", new String[]{relative_project_id, "0"});

                    if (getActivity() != null) {
                        ((ProjectDetailNewActivity) getActivity()).setDbTabLayoutNumber(0, dbTotalNumber + pageTotalInt);
                    }
                    // Appends the page, then triggers the local reload and merge.
                    setRecordListData(dataArray);
                }
                if (success == -1) {
                    // Shows local rows merged with the cloud rows already held, without changing
                    // paging state.
                    initDbData();
                }
                if (success == 0) {
                    // An empty first page replaces the list with nothing and then redraws the
                    // local rows; an empty later page adds nothing and ends load-more.
                    boolean replace = (globalPage == 1) ? true : false;
                    setData(replace, new ArrayList<>());
                    if (globalPage == 1) {
                        initDbData();
                    }
                }
            } catch (JSONException e) {
                // A malformed response is only logged, so the loading empty view set by
                // getCloudData can stay up.
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends a delete for one sync_id and template; the listener does the local cleanup and
     * reloads.
     */
    private void delCloudRecord(String sync_id) {
        OnIsRequestListener DelListListener = new OnIsRequestListener<JSONObject>() {

            @Override
            public void onError(Throwable e) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "删除失败，请检查网络后重试");
            }

            @Override
            public void onNext(JSONObject result) {
                int success;
                try {
                    success = result.getInt("success");
                    String msg = result.getString("message");
                    Log.d("tttttttttttttttt", new Gson().toJson(result));
                    if (success == 1) {
                        // The local row sharing this sync_id is removed too, with the same counter
                        // rollback as a local delete.
                        Map<String, Object> recordByWhere = recordDbAdapter.queryRecordByWhere("sync_id=?", sync_id);
                        if (recordByWhere != null) {
                            deleteRecordItem((Integer) recordByWhere.get("id"));
                        }

                        // Local rows are then reloaded and the cloud list is rebuilt from page 1,
                        // since the deleted row may sit on any page held.
                        initDbData();

                        recordCloudSections = new ArrayList<>();
                        globalPage = 1;
                        getCloudData(globalPage);

                    }
                    if (success == 0) {
                        // A failure reply carrying "id" still removes the local row whose sync_id
                        // equals that id; without it, the server's message is shown.
                        if (result.has("id")) {
                            String id = result.getString("id");
                            Map<String, Object> recordByWhere = recordDbAdapter.queryRecordByWhere("sync_id=?", id);
                            if (recordByWhere != null) {
                                deleteRecordItem((Integer) recordByWhere.get("id"));
                            }
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        };
        String delCloudRecord_url = Constant.URL_DELCLOUDRECORDINFO2;
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("id", sync_id);
        param.put("tpl", TplId);
        RxNoHttpUtils.rxNohttpRequest().post().url(delCloudRecord_url).setSign(this).addParameter(param).builder(JSONObject.class, DelListListener).requestRxNoHttp();
    }


    /**
     * Rereads the project row on each call to get its sync id, which selects the server's record
     * list.
     */
    private void getCloudData(int page) {
        projectDbAdapter = new ProjectDbAdapter(getActivity());
        projectDbAdapter.open();
        mRecord = projectDbAdapter.queryRecordById(projectId);
        projectDbAdapter.close();
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        String getCloudRecordInfo_url = Constant.URL_GETCLOUDRECORDLIST;//记录列表

        Map<String, Object> param = new HashMap<String, Object>();
        param.put("limit", PER_PAGE_SIZE);
        param.put("sync_id", mRecord.getSyncId());
        param.put("page", page);
        // With REQUEST_NETWORK_FAILED_READ_CACHE, a failed page 1 is answered from the cache
        // stored under "records_" plus projectSyncId. Later pages use the network only, so a
        // failed page is not answered with another page's entry. setSign(this) lets onDestroy
        // cancel the request.
        CacheMode cacheMode = page == 1 ? CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE : CacheMode.ONLY_REQUEST_NETWORK;
        RxNoHttpUtils.rxNohttpRequest().post().url(getCloudRecordInfo_url).setSign(this).setCacheKey("records_" + projectSyncId).setCacheMode(cacheMode).addParameter(param).builder(JSONObject.class, GetListListener).requestRxNoHttp();
    }

    /**
     * Turns each server item into a "cloud" section, with display fields under "data" and the
     * server time under "time" for sorting and duplicate checks. A missing key throws, which
     * leaves the page's earlier items in recordCloudSections and skips the local reload.
     */
    private void setRecordListData(JSONArray dataArray) {
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject itemObject = dataArray.getJSONObject(i);
                String title = itemObject.getString("title");
                String photo = itemObject.getString("photo");
                String date = itemObject.getString("date");
                String region = itemObject.getString("region");
                String sync_id = itemObject.getString("sync_id");
                int tpl = itemObject.getInt("tpl");
                int time = itemObject.getInt("time");
                Map<String, Object> itemMap = new HashMap<String, Object>();
                itemMap.put("title", title);
                itemMap.put("photo", photo);
                itemMap.put("date", date);
                itemMap.put("region", region);
                itemMap.put("sync_id", sync_id);
                itemMap.put("tpl", tpl);

                Map<String, Object> itemT = new HashMap<>();
                itemT.put("type", "cloud");
                itemT.put("data", itemMap);
                itemT.put("time", time);

                recordCloudSections.add(new RecordSection(itemT));
            }
            // Every page triggers a full local reload and a re-merge of all cloud pages held so
            // far.
            initDbData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //对比 云端和本地数据
    private void compareProjectData(List<RecordSection> cloudRecordSections, List<RecordSection> dbRecordSections) {

        // All local rows are kept; a cloud row is added only when compareCloudSyncId reports no
        // local row with the same sync_id.
        final List<RecordSection> mergedList = new ArrayList<>(dbRecordSections);

        Map<String, Object> tmp1 = new HashMap<>();
        for (int i = 0; i < cloudRecordSections.size(); i++) {

            RecordSection cloudRecordSection = cloudRecordSections.get(i);
            Map<String, Object> tObject1 = cloudRecordSection.t;

            int time = (int) tObject1.get("time");
            Map<String, Object> dataMap1 = (Map<String, Object>) tObject1.get("data");
            String cloudSyncId = (String) dataMap1.get("sync_id");

            //比较对应本地数据的同步id，
            //只有在本地没有相同同步id的数据时，才把云端数据添加到列表
            int num = compareCloudSyncId(cloudSyncId, time, dbRecordSections);

            // tmp1 maps each cloud sync_id to its comparison result and is only logged.
            tmp1.put(cloudSyncId, num);

            if (num == 0) {
                mergedList.add(cloudRecordSections.get(i));
            }
        }

        Log.d("wttttttttttttttt1", new Gson().toJson(tmp1));


        // Sorts newest first by time, so times 300, 100, 200 become 300, 200, 100; local rows use
        // their addTime and cloud rows the server time.
        Collections.sort(mergedList, new Comparator<RecordSection>() {
            @Override
            public int compare(RecordSection o1, RecordSection o2) {

                Map<String, Object> p1 = o1.t;
                Map<String, Object> p2 = o2.t;

                int time1 = (int) p1.get("time");
                int time2 = (int) p2.get("time");
                if (time1 < time2) {
                    return 1;
                } else if (time1 > time2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean replace = (mNextRequestPage == 1) ? true : false;
                setData(replace, mergedList);
            }
        });

    }

    /**
     * Returns 0 when no local row has the cloud sync_id. Otherwise it returns -1 when the local
     * addTime is 0 or equals the cloud time, 1 when the cloud time is later and 2 when it is
     * earlier. The loop does not stop at a match, so the last matching local row decides; e.g.
     * cloud time 1500 against local addTime 1400 gives 1. Any non-zero result keeps the cloud row
     * out of the list.
     */
    private int compareCloudSyncId(String cloudSyncId, int cloudTime, List<RecordSection> list2) {
        int num = 0;
        if (list2.size() == 0) {
            num = 0;
        } else {
            for (int i = 0; i < list2.size(); i++) {
                Map<String, Object> tmp2 = list2.get(i).t;
                Map<String, Object> listItem = (Map<String, Object>) tmp2.get("data");

                String local_sync_id = (String) listItem.get("sync_id");

                // Every local row must hold a numeric addTime string, even rows with a different
                // sync_id, because parsing happens before the match check.
                int addTime = Integer.parseInt((String) listItem.get("addTime"));

                if (cloudSyncId.equals(local_sync_id)) {
                    if (addTime != 0) {
                        if (cloudTime == addTime) {
                            num = -1;
                        } else if (cloudTime > addTime) {
                            //覆盖
                            num = 1;
                        } else {
                            // cloudTime < addTime//不处理
                            num = 2;
                        }
                    } else {
                        num = -1;
                    }

                }
            }
        }

        return num;
    }

    private void initDbData() {

        // Local sections are rebuilt on each call, while cloud sections carry over.
        recordLocalSections = new ArrayList<>();
        getDbData();
    }

    private void getDbData() {
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        List<Map<String, Object>> projectRecords = new ArrayList<>();
        if (relative_project_id != null) {
            // initView sets relative_project_id from projectId, so it is non-null once the view is
            // built; this branch reads up to 5000 rows in one page rather than paging by
            // PER_PAGE_SIZE.
            projectRecords = recordDbAdapter.getAllItems("relative_project_id=?", new String[]{relative_project_id}, orderBy, 1, 5000);
        } else {
            projectRecords = recordDbAdapter.getAllItems(null, null, orderBy, mNextRequestPage, PER_PAGE_SIZE);
        }
        if (projectRecords.size() > 0) {
            for (int k = 0; k < projectRecords.size(); k++) {
                Map<String, Object> tmp = new HashMap<String, Object>();
                tmp.put("type", "local");
                tmp.put("data", projectRecords.get(k));
                // addTime is stored as a string and parsed to an int so it sorts alongside cloud
                // times.
                int time = Integer.parseInt((String) projectRecords.get(k).get("addTime"));
                tmp.put("time", time);
                recordLocalSections.add(new RecordSection(tmp));
            }
            compareProjectData(recordCloudSections, recordLocalSections);
        } else {
            // With no local rows, the cloud rows are shown as received, unsorted and without the
            // duplicate check, replacing the list.
            if (recordCloudSections.size() == 0) {
                setData(true, new ArrayList<>());
            } else {
                setData(true, recordCloudSections); //如果本地没有就把所有云端的显示到页面
            }
        }

    }

    /**
     * isRefresh replaces the list, otherwise items are appended; an empty input makes notDataView
     * the empty view. Fewer than PER_PAGE_SIZE items ends load-more: a merged list of 37 ends it,
     * while exactly 100 leaves it open, so scrolling to the bottom requests globalPage + 1. The
     * size counts every item passed in, local rows included.
     */
    private void setData(boolean isRefresh, @Nullable List<RecordSection> data) {
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mLoadAdapter.setNewData(data);
            if (size == 0) {
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else {
            if (size > 0) {
                mLoadAdapter.addData(data);
            } else {
                mLoadAdapter.setEmptyView(notDataView);
            }
        }

        if (size < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    /**
     * Decides whether deleting recordId should roll back the bound numbering counter. It returns
     * true when the project has no bound identifier, the identifier row is missing, or the record
     * has no auto number. Otherwise the counter items, stepped back by one in memory, must match
     * the record's saved items one by one by realText, and the separators must match. It also sets
     * mRecord and IdentifierDbAdapter, which saveResItemsJson relies on, so it must run first.
     */
    private boolean checkDeleteItem(int recordId) {
        projectDbAdapter = new ProjectDbAdapter(getActivity());
        projectDbAdapter.open();
        mRecord = projectDbAdapter.queryRecordById(projectId);//查询 project
        projectDbAdapter.close();
        IdentifierDbAdapter = new CommonDbAdapter(getActivity(), "identifier");
        if (mRecord.getBindIdentifier() != 0) {
            if (IdentifierDbAdapter.queryRecordById(mRecord.getBindIdentifier()) != null) {
                mResItemsRecord = IdentifierDbAdapter.queryRecordById(mRecord.getBindIdentifier());
                String SepString = (String) mResItemsRecord.get("SepString");
                GlobalResItems.clear();
                GlobalResItems.addAll(CommonUtils.fromJsonArray((String) mResItemsRecord.get("resultJson"), CJHInfo.class));
                //计数器减一
                DecrementCJHNumber();

                Map<String, Object> recordByWhere = recordDbAdapter.queryRecordById(recordId);

                String coll_auto_no = (String) recordByWhere.get("coll_auto_no");

                String sep = (String) recordByWhere.get("coll_auto_no_sep");


                if (!coll_auto_no.equals("")) {
                    //如果有自动
                    List<CJHInfo> RecordCjhInfos = CommonUtils.fromJsonArray(coll_auto_no, CJHInfo.class);


                    // Both lists must have the same length; e.g. a counter at 5 becomes 4 above
                    // and matches only if the record saved that item with realText "4".
                    if (GlobalResItems.size() == RecordCjhInfos.size() && sep.equals(SepString)) {
                        for (int j = 0; j < RecordCjhInfos.size(); j++) {
                            CJHInfo item1 = RecordCjhInfos.get(j);
                            CJHInfo item2 = GlobalResItems.get(j);
                            if (!item1.getRealText().equals(item2.getRealText())) {
                                return false;
                            }
                        }
                    } else {
                        return false;
                    }
                }

            }
        }
        return true;
    }


    /**
     * 保存连续记录 编号
     **/
    private void saveResItemsJson() {
        // Reloads the counters from the table, discarding the in-memory step taken by
        // checkDeleteItem, so the stored counter drops by exactly one per call.
        if (mRecord.getBindIdentifier() != 0) {
            if (IdentifierDbAdapter.queryRecordById(mRecord.getBindIdentifier()) != null) {
                mResItemsRecord = IdentifierDbAdapter.queryRecordById(mRecord.getBindIdentifier());
                GlobalResItems.clear();
                GlobalResItems.addAll(CommonUtils.fromJsonArray((String) mResItemsRecord.get("resultJson"), CJHInfo.class));
                //计数器减一
                DecrementCJHNumber();
                ContentValues cv = new ContentValues();


                // Only resultJson is written back, to the row whose id is the bound identifier.
                cv.put("resultJson", new Gson().toJson(GlobalResItems));
                IdentifierDbAdapter.updateRecord("id", mRecord.getBindIdentifier(), cv);
            }
        }
    }

    //计数器减一
    private void DecrementCJHNumber() {
        // Only type 4 items change: num drops by one, floored at 0, and showText and realText
        // follow. For example, num 3 becomes 2 with realText "2", while num 0 stays 0. Other items
        // are kept in their order, unchanged.
        List<CJHInfo> list = new ArrayList<CJHInfo>();
        for (int i = 0; i < GlobalResItems.size(); i++) {
            CJHInfo cjhInfo = GlobalResItems.get(i);
            int nextNum = cjhInfo.getNum() - 1;
            if (nextNum < 0) {
                nextNum = 0;
            }
            if (cjhInfo.getType() == 4) {
                cjhInfo.setNum(nextNum);
                cjhInfo.setShowText("【计数】" + nextNum);
                cjhInfo.setType(4);
                cjhInfo.setRealText(String.valueOf(nextNum));
                cjhInfo.setOriginalType(1);
            }
            list.add(cjhInfo);
        }
        GlobalResItems.clear();
        GlobalResItems.addAll(list);
    }


    /**
     * 删除当前数据
     *
     * @param recordId
     **/
    public void deleteRecordItem(int recordId) {
        // The row is read, and the counter check done, before deletion because both need the
        // stored row; its addTime also forms the media key afterwards.
        Map<String, Object> recordItem = recordDbAdapter.queryRecordById(recordId);
        String whereClause = "id=?";
        String[] whereArgs = {recordId + ""};

        //如果删除的纪录与当前记录编号相符，
        //且其自动编号未被修改过
        //才减少连续记录编号之计数器
        if (checkDeleteItem(recordId)) {
            saveResItemsJson();
        }

        recordDbAdapter.delete(whereClause, whereArgs);

        // Media are linked by record id and addTime joined with "_", e.g. record 12 with addTime
        // "1500" gives "12_1500".
        String relative_media_id = recordId + "_" + recordItem.get("addTime");
        SyncUtil.getInstance(getContext()).deleteRelativeMedias(getContext(), relative_media_id);
        EventBus.getDefault().post(new PostEvent("updateRecordMedias"));
        // Reloads only local rows; the cloud rows held stay as they were.
        refreshList();
    }

    /**
     * A delete message carries a sync_id as its object for a cloud delete, or a local id as its
     * value; create, update and sync messages reload the local rows.
     */
    @Subscribe
    public void onPostEvent(final PostEvent event) {
        String msg = event.getMsg();
        switch (msg) {
            case "deleteRecordItem":
                final Object object = event.getObject();
                if (object != null && !object.equals("")) {
                    delCloudRecord((String) object);
                } else {
                    // The value must parse as an int here.
                    deleteRecordItem(Integer.parseInt(event.getValue()));
                }
                break;
            case "CloudDataToLocalSuccess":
                refreshList();
                break;
            case "updateRecord":
            case "createRecord":
            case "updateRecordByRecordListFragment":
            case "updateRecordInfoTextSuccess":
                refreshList();
                break;

        }
    }

    private void refreshList() {
        initDbData();
    }


    /**
     * Restores a scroll position handed over from the parent. Past the threshold, scrollY is split
     * into whole item heights and a remainder, using the first child's height: 1000 with 300 px
     * items gives item 3 shifted up 100 px.
     */
    @Override
    public void setScrollY(int scrollY, int threshold) {
        View view = getView();
        if (view == null) {
            return;
        }
        View rv = view.findViewById(R.id.scroll);
        if (rv == null) {
            return;
        }
        int position = 0;
        if (rv instanceof ObservableRecyclerView) {
            final ObservableRecyclerView recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            View firstView = recyclerView.getChildAt(0);
            if (firstView == null) {
                return;
            }
            if (threshold < scrollY) {
                int itemHeight = firstView.getHeight();
                position = scrollY / itemHeight;
                scrollY = scrollY % itemHeight;
            }
            if (lm == null) {
                return;
            }

            if (lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, -scrollY);
            }
            // GridLayoutManager is a LinearLayoutManager, so for a grid both calls run, and this
            // one, shifted by the span count, takes effect.
            if (lm instanceof GridLayoutManager) {
                ((GridLayoutManager) lm).scrollToPositionWithOffset(position + ((GridLayoutManager) lm).getSpanCount(), -scrollY);
            }
        }
    }


    /**
     * Moves the list background up with the scroll until it reaches 0: with a 240 px header,
     * scrollY 100 gives 140 and scrollY 300 gives 0.
     */
    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {
        // Translate list background
        View listBackgroundView = view.findViewById(R.id.list_background);
        ViewHelper.setTranslationY(listBackgroundView, Math.max(0, -scrollY + flexibleSpaceImageHeight));

        // Also pass this event to parent Activity
        ProjectDetailNewActivity parentActivity =
                (ProjectDetailNewActivity) getActivity();
        if (parentActivity != null) {
            parentActivity.onScrollChanged(scrollY, (ObservableRecyclerView) view.findViewById(R.id.scroll));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with setSign(this) in getCloudData and delCloudRecord.
        RxNoHttpUtils.cancel(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }
}
