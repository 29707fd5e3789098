/*
 * Shows one template's records as a single list that merges rows from the template's local
 * database table with pages fetched from the server, and lets the user open, delete, create and
 * upload them. initView reads the arguments, loads the template and its field JSON, makes sure the
 * record table exists, wires the adapter, then loads local rows and page one of the cloud rows.
 * Every successful cloud reply ends in initDbData, which rebuilds the local list and adds the
 * cloud rows whose sync_id has no local match, sorted newest first. recordCloudSections grows
 * across pages and is cleared together with resetting globalPage to 1 whenever a full refresh
 * starts. EventBus messages and delete replies trigger the same local reload, and onDestroyView
 * unregisters from EventBus and cancels the requests signed with this fragment.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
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
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.RecordAddAndShowActivity;
import com.dranono.android.kunappcollect.adapter.RecordListAdapter;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.RecordSection;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView2;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.CreateUploadPopup;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ThreadUtil;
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

public class RecordListCommonFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private ProjectTplDbAdapter projectTplDbAdapter;
    private CommonDbAdapter recordDbAdapter;
    private RecordListAdapter mLoadAdapter;
    /**
     * Read from the arguments; when true, initView hides bottombarWrap.
     */
    private boolean hideBottomBar;
    private int flexibleSpaceImageHeight;
    /**
     * notDataView and errorView are built in initAdapter; setData shows notDataView for an empty
     * result and a failed cloud request shows errorView when the list is empty.
     */
    private View bottombarWrap, notDataView, errorView,takeRecord,upCloudBigBtn;
    private int pageSize = 1;
    /**
     * Not changed anywhere in this class, so compareProjectData always treats its merged list as a
     * refresh that replaces the adapter data.
     */
    private int mNextRequestPage = 1;
    /**
     * Sent as the limit of each cloud request; setData compares the size of each delivered list
     * against it to decide whether load more stays active.
     */
    private static final int PER_PAGE_SIZE = 100; //每页显示的条目数
    private JSONArray globalFieldsArray; //所有表单字段

    /**
     * Rebuilt by initDbData on every reload; each entry wraps a map with type "local", the raw
     * database row under data, and the row's addTime as int seconds under time.
     */
    private List<RecordSection> recordLocalSections = new ArrayList<>();
    /**
     * Grows by one entry per server record as pages arrive: type "cloud", a reduced field map
     * under data and the server time as an int under time. Reset together with globalPage = 1
     * before any full refresh.
     */
    private List<RecordSection> recordCloudSections = new ArrayList<>();
    /**
     * Cloud page currently requested; load more increments it before asking, and a failed request
     * steps it back when above 1.
     */
    private int globalPage = 1;
    /**
     * Template id from the arguments; selects the template row, the tpl query parameter, the
     * delete parameters and the repair bookkeeping.
     */
    private int TplId;
    private String projectSyncId,project_Tpl_name,project_Tpl_fields,orderBy;
    private TplProjectArticle tplProjectArticle;
    /**
     * When true, the local query is limited to rows with relative_project_id 9999, cloud requests
     * add special=1, and the upload popup gets onlyUploadType 0 instead of 10.
     */
    private boolean isQuikRecord;
    /**
     * Kept so onBackPressedSupport can hand the back key to the popup while it is showing.
     */
    private CreateUploadPopup createUploadPopup;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; all
     * settings travel in the arguments Bundle built by newInstance.
     */
    public RecordListCommonFragment() {
    }


    /**
     * The Bundle keys here must match the ones initView reads back; an absent key leaves TplId at
     * 0 and the booleans false.
     */
    public static RecordListCommonFragment newInstance(int TplId,String projectSyncId,boolean hideBottomBar,boolean isQuikRecord) {
        Bundle args = new Bundle();
        args.putString("projectSyncId",projectSyncId);
        args.putInt("TplId",TplId);
        args.putBoolean("hideBottomBar",hideBottomBar);
        args.putBoolean("isQuikRecord",isQuikRecord);
        RecordListCommonFragment fragment = new RecordListCommonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordlist_common, container, false);
        // Paired with the unregister in onDestroyView, so events are delivered only while the view
        // exists; EventBus rejects a second registration of the same subscriber.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    /**
     * Filled from the template fields in initView before initAdapter hands it to
     * RecordListAdapter; it stays an empty map if the field JSON fails to parse.
     */
    private Map<String, Object> FieldNameByViewStyle = new HashMap<>();//根据视图风格搜索字段名
    /**
     * Order matters: the template must be loaded before the table check and the adapter, and the
     * adapter must exist before initDbData and getCloudData, which both set its empty view.
     */
    private void initView(View view) {

        if(getArguments() !=null) {
            TplId = getArguments().getInt("TplId");
            projectSyncId = getArguments().getString("projectSyncId");
            hideBottomBar = getArguments().getBoolean("hideBottomBar");
            isQuikRecord = getArguments().getBoolean("isQuikRecord");
        }
        // The template row must exist: its result is dereferenced below without a null check.
        projectTplDbAdapter = new ProjectTplDbAdapter(getActivity());
        projectTplDbAdapter.open();
        tplProjectArticle  = projectTplDbAdapter.queryRecordById(TplId);
        projectTplDbAdapter.close();
        project_Tpl_name = tplProjectArticle.getName();
        project_Tpl_fields = tplProjectArticle.getFields();
        // On malformed field JSON only the stack trace is printed; globalFieldsArray stays null
        // and the adapter gets an empty field map.
        try {
            globalFieldsArray = new JSONArray(project_Tpl_fields);
            FieldNameByViewStyle = DataUtil.getFieldNameByViewStyle(globalFieldsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The record table is named after the template and created from the field JSON when
        // absent, before any query reads it.
        recordDbAdapter = new CommonDbAdapter(getActivity(), project_Tpl_name);
        if (!recordDbAdapter.checkISExist(project_Tpl_name)) {
            DataUtil.DbRecordCreateSql(project_Tpl_name, project_Tpl_fields);
        }
        orderBy = "id desc";
        recyclerView =  view.findViewById(R.id.recy);
        mRefreshLayout =  view.findViewById(R.id.refresh_layout);
        takeRecord = view.findViewById(R.id.takeRecord);
        upCloudBigBtn = view.findViewById(R.id.upCloudBigBtn);
        bottombarWrap = view.findViewById(R.id.bottombarWrap);

        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // initDbData runs before the cloud list is cleared, so the list first redraws with the
        // cloud rows fetched earlier and is redrawn again when page one comes back.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mRefreshLayout.setRefreshing(true);
                initDbData();
                recordCloudSections = new ArrayList<>();
                globalPage = 1;
                getCloudData(globalPage);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        initAdapter();
        // The loading layout stands in as the empty view until the first setData replaces it.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        initDbData();
        //初始化云端记录
        recordCloudSections = new ArrayList<>();
        globalPage = 1;
        getCloudData(globalPage);//加载云端数据。

        if(hideBottomBar){
            bottombarWrap.setVisibility(View.GONE);
        }

        //工具栏
        takeRecord.setOnClickListener(clickListener);
        upCloudBigBtn.setOnClickListener(clickListener);

        //数据库校正：每个模板只执行一次
        int flag = 1;
        // The setting row with this module key stores a JSON array of template ids already
        // repaired. Example: stored "[3,7]" with TplId 7 sets flag to 0, the array is written back
        // unchanged and the repair is skipped; with TplId 5 it becomes "[3,7,5]" and the repair
        // runs.
        CommonDbAdapter set_db_adapter = new CommonDbAdapter(getActivity(), "setting");
        String module = "repaired_rel_project_sync_ids_tplId";
        Map<String, Object> sm = set_db_adapter.queryRecordByWhere("module=?", module);
        List<Integer> listids = new ArrayList<>();
        ContentValues upRepairRecord = new ContentValues();
        upRepairRecord.put("module", module);
        upRepairRecord.put("keys", "");
        // No setting row yet means no template was repaired, so a new row is created holding just
        // this id.
        if (sm != null) {
            listids = CommonUtils.fromJsonArray((String) sm.get("value"),Integer.class);
            for (int i = 0; i < listids.size(); i++) {
                if (listids.get(i) == TplId) {
                    flag = 0;
                }
            }
            if (flag != 0) {
                listids.add(TplId);
            }
            upRepairRecord.put("value", new Gson().toJson(listids));
            set_db_adapter.updateRecord("module", module, upRepairRecord);
        } else {
            listids.add(TplId);
            upRepairRecord.put("value", new Gson().toJson(listids));
            set_db_adapter.createRecord(upRepairRecord);
        }

        Log.d("SAAAAAAAAAAAA",new Gson().toJson(listids)+"|initView: " + TplId);
        // The id is recorded before the repair runs, so it counts as done even if the background
        // work does not complete.
        if (flag != 0) {
            check_rel_project_sync_ids_bug();
        }

    }

    /**
     * Hands the work to ThreadUtil while a wait dialog blocks the screen. It sets
     * relative_project_id from 0 to 9999, then walks every row holding 9999 and parses its photos
     * value: comma-separated entries, each with a part after the first '|' shaped
     * "<id>_<addtime>". Example: entry "a|12_345" makes the normalpic row with id "12" and addtime
     * "345" get rel_project_sync_ids set to projectSyncId. Entries without '|' are skipped; a part
     * without '_' makes split("_")[1] throw.
     */
    private void check_rel_project_sync_ids_bug () {
        WaitDialog.show((AppCompatActivity)getActivity(), "数据处理中").setTheme(DialogSettings.THEME.DARK);
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                ContentValues cv = new ContentValues();
                cv.put("relative_project_id", 9999);
                recordDbAdapter.updateRecordByWhere("relative_project_id=?", new String[]{"0"}, cv);

                List<Map<String,Object>> maps = recordDbAdapter.queryRecordListByWhere("relative_project_id = ?", new String[]{String.valueOf(9999)});
                CommonDbAdapter normalpic_db = new CommonDbAdapter(getActivity(), "normalpic");
                for (int j = 0; j < maps.size(); j++) {
                    Log.d("KKKKKKKKKK",new Gson().toJson(maps.get(j)));
                    String photos = (String)maps.get(j).get("photos");
                    if(photos != null && !photos.equals("")){
                        String[] split = photos.split(",");
                        for (String s:split) {
                            String[] s1 = s.split("\\|");
                            if (s1.length > 1){
                                String photoId = s1[1].split("_")[0];
                                String photoAddTime = s1[1].split("_")[1];
                                ContentValues cv1 = new ContentValues();
                                cv1.put("rel_project_sync_ids",projectSyncId);
                                normalpic_db.updateRecordByWhere("id = ? and addtime = ?", new String[]{photoId,photoAddTime}, cv1);
                            }
                        }
                    }
                }
            // The wait dialog is closed on the UI thread one second after the loop finishes.
            CommonUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WaitDialog.dismiss();
                        }
                    }, 1000);
                }
            });
    }

    private void initAdapter() {
        mLoadAdapter = new RecordListAdapter(R.layout.item_record_list_2, R.layout.def_record_section_head, FieldNameByViewStyle,TplId);
        // Load more asks for the page after globalPage; the reply is merged with everything
        // fetched before and replaces the whole list.
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                globalPage++;
                getCloudData(globalPage);
            }
        }, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());
        recyclerView.setAdapter(mLoadAdapter);
        // Lets the user tap the end-of-list footer to trigger load more again.
        mLoadAdapter.enableLoadMoreEndClick(true);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Each item's t map carries type, data and time as built in setRecordListData or
                // getDbData, and the casts below depend on those shapes.
                Map<String,Object> mm = mLoadAdapter.getData().get(position).t;
                Map<String,Object> data = (Map<String,Object>) mm.get("data");
                Intent intent = new Intent(getActivity(), RecordAddAndShowActivity.class);
                intent.putExtra("clickpos", position);
                intent.putExtra("TplId", TplId);
                intent.putExtra("mode", config.CHECK_MODE);
                intent.putExtra("isObservation", 1);
                if(mm.get("type").equals("cloud")){//区分数据来源是本地还是云端
                    // Cloud rows have no local id, so the detail screen gets the sync_id and the
                    // server time as a string instead.
                    intent.putExtra("projectId", 9999);
                    intent.putExtra("isCloud",true);
                    intent.putExtra("sync_id",(String) data.get("sync_id"));
                    intent.putExtra("sync_time",String.valueOf((int)mm.get("time")));
                    startActivity(intent);
                }else{
                    // Local rows keep relative_project_id as a String and id as an int, matching
                    // the casts here.
                    intent.putExtra("projectId", Integer.parseInt((String) data.get("relative_project_id")));
                    intent.putExtra("isCloud",false);
                    intent.putExtra("record_id",(int) data.get("id"));
                    intent.putExtra("sync_id",(String) data.get("sync_id"));
                    startActivity(intent);
                }
            }
        });

        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

                // The item is looked up again by position only when the user confirms, so it
                // reflects the adapter data at that moment.
                new MaterialDialog.Builder(getActivity())
                        .title("提示")
                        .content("\u8fd9\u5c06\u4f1a\u8fde\u4e91\u7aef\u6570\u636e\u4e00\u5e76\u5220\u9664\uff0c\u60a8\u786e\u5b9a\u5220\u9664\u5417\uff1f")
                        .positiveText("删除")
                        .positiveColorRes(R.color.error_color)
                        .negativeColorRes(R.color.colorPrimary)
                        .negativeText("\u53d6\u6d88")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                Map<String,Object> mm = mLoadAdapter.getData().get(position).t;
                                Map<String,Object> data = (Map<String,Object>) mm.get("data");
                                String sync_id = (String)data.get("sync_id");

                                if(sync_id != null && !sync_id.equals("")){//有同步id就连云端数据一并删除
                                    delCloudRecord(sync_id);
                                }else {
                                    deleteRecordItem((int) data.get("id"));//没有同步id就直接删除本地数据
                                }

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        }).show();
                return false;
            }
        });


        // Inflated without attaching so the adapter can install it as its empty view later;
        // tapping it retries the cloud page when the network is connected and good, otherwise
        // reloads local rows only.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnected() && NetworkUtils.isNetWorkGood()) {
                    getCloudData(globalPage);//当网络良好时，重新刷新列表，否则读取本地数据。
                }else{
                    initDbData();
                }
            }
        });
        // Shown by the cloud listener's onError when the list is empty; tapping it retries the
        // same way as notDataView.
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtils.isConnected() && NetworkUtils.isNetWorkGood()) {
                    getCloudData(globalPage);
                }else{
                    initDbData();
                }
            }
        });
    }

    //根据sync_id 删除云端数据
    private void delCloudRecord(String sync_id){
        // Posts id and tpl to the server. On success 1 it removes the local row with this sync_id,
        // shows a success tip and reloads local and cloud from page one. On success 0 it either
        // removes the local row named by the reply's id, because the server no longer has it, or
        // toasts the server message.
        WaitDialog.show((AppCompatActivity)getActivity(), "删除中...");
        OnIsRequestListener<JSONObject> DelCloudRecordListener = new OnIsRequestListener< JSONObject >() {

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    // A reply missing success or message throws here and the exception is only
                    // printed.
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    Log.d("tttttttttttttttt", new Gson().toJson(jsonObject));
                    if (success == 1) {
                        //成功
                        //1.删除本地的同步记录记录
                        Map<String, Object> record = recordDbAdapter.queryRecordByWhere("sync_id=?", sync_id);
                        if(record != null){
                            deleteRecordItem((int)record.get("id"));
                        }

                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.show((AppCompatActivity)getActivity(), "成功！", TipDialog.TYPE.SUCCESS)
                                        .setOnDismissListener(new OnDismissListener() {
                                            @Override
                                            public void onDismiss() {
                                            }
                                        });
                            }
                        });
                        // Local rows are reloaded first, then the cloud list and globalPage are
                        // reset and page one is fetched, which merges again when it returns.
                        initDbData();
                        //刷新云端记录
                        recordCloudSections = new ArrayList<>();
                        globalPage = 1;
                        getCloudData(globalPage);

                    }
                    if (success == 0) {
                        WaitDialog.dismiss();
                        //没有成功
                        //如果云端已删除相应记录
                        //则根据云端返回的id值，清理本地不必要的记录
                        if(jsonObject.has("id")){
                            String id = jsonObject.getString("id");
                            Map<String, Object> record = recordDbAdapter.queryRecordByWhere("sync_id=?", id);
                            if(record != null){
                                deleteRecordItem((int)record.get("id"));
                            }
                        }else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                        }
                    }
                } catch (JSONException err) {
                    err.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                WaitDialog.dismiss();
                ToastUtil.getShortToastByString(Myapplication.getContext(), "删除失败");
            }
        };
        String url = Constant.URL_DELCLOUDRECORDINFO2;
        Map<String, Object> params = new HashMap<>();
        params.put("id", sync_id);
        params.put("tpl", TplId);
        // setSign(this) tags the request with this fragment so RxNoHttpUtils.cancel(this) in
        // onDestroyView can drop it.
        RxNoHttpUtils.rxNohttpRequest().post().url(url).setSign(this).addParameter(params).builder(JSONObject.class, DelCloudRecordListener).requestRxNoHttp();
    }

    /**
     * tpl goes in the URL query while limit and page go as body parameters; the cache mode falls
     * back to a cached reply when the network request fails. Every result arrives in
     * GetListListener.
     */
    private void getCloudData(int page){
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        String url = Constant.URL_GETCLOUDQUIKRECOR+"?tpl="+TplId;
        Map<String, Object> parsms = new HashMap<>();
        parsms.put("limit",PER_PAGE_SIZE);
        parsms.put("page",page);
        if(isQuikRecord)parsms.put("special",1);
        RxNoHttpUtils.rxNohttpRequest().post().url(url).setSign(this).setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).addParameter(parsms).builder(JSONObject.class,GetListListener).requestRxNoHttp();
    }

    //监听
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {


        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");

                // Because recordCloudSections accumulates, page 2 merges pages 1 and 2 with the
                // local rows and replaces the list rather than appending.
                if (success == 1) {
                    //成功
                    JSONArray data = jsonObject.getJSONArray("data");
                    Log.d("tttttttttttttttt", new Gson().toJson(data));
                    setRecordListData(data);
                }

                if(success == -1){
                    //暂无数据。
                    initDbData();
                }
                if (success == 0) {
                    //没有成功
                    boolean isRefresh = globalPage == 1;
                    setData(isRefresh,new ArrayList<RecordSection>());
                    if( globalPage == 1){
                        initDbData();
                    }
                }

            } catch (JSONException err) {
                err.printStackTrace();
            }
        }

        // A failed request steps a later page back so the retry asks for it again, marks load
        // more as failed and stops the refresh spinner. The list itself is left untouched; an
        // empty one shows the error view.
        @Override
        public void onError(Throwable throwable) {
            if (globalPage > 1) globalPage--;
            mLoadAdapter.loadMoreFail();
            if (mLoadAdapter.getData().isEmpty()) {
                mLoadAdapter.setEmptyView(errorView);
            }
            mRefreshLayout.postDelayed(new Runnable() {
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 0);
        }
    };
    //Record
    private void setRecordListData(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj= data.getJSONObject(i);
                String title = obj.getString("title");
                String photo = obj.getString("photo");
                String date = obj.getString("date");
                String region = obj.getString("region");
                String sync_id = obj.getString("sync_id");
                int tpl = obj.getInt("tpl");
                int addTime = obj.getInt("time");
                Map<String,Object> m = new HashMap<>();
                m.put("title",title);
                m.put("photo",photo);
                m.put("date",date);
                m.put("region",region);
                m.put("sync_id",sync_id);
                m.put("tpl",tpl);

                Map<String,Object> mm = new HashMap<>();
                mm.put("type","cloud");
                mm.put("data",m);
                mm.put("time",addTime);

                recordCloudSections.add(new RecordSection(mm));
            }
            // The merge runs once after the whole page is appended, not per record.
            initDbData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //对比本地数据和云端数据，兄长同步单号，显示剩余数据
    private void compareProjectData(List<RecordSection> cloudData, List<RecordSection> localData){
        // Starts from every local row and adds only cloud rows whose sync_id has no local match
        // (result 0). Example: local sync_ids A and B, cloud B and C, gives local A, local B and
        // cloud C. Matches with results -1, 1 or 2 are only collected in m for the log.
        List<RecordSection> fdata2 = new ArrayList<>(localData);
        Map<String,Object> m = new HashMap<>();
        for (int i = 0; i < cloudData.size(); i++) {
            Map<String,Object> mm = cloudData.get(i).t;
            int mTime = (int)mm.get("time");
            String sync_id = (String)((Map<String,Object>)mm.get("data")).get("sync_id");
            int type = compareCloudSyncId(sync_id,mTime,localData);
            m.put(sync_id,type);
            //循环比较完成之后，类型为0的情况，意味着本地没有这条记录的纪录，得把它记录下来，然后加载到页面显示。
            if(type == 0){
                fdata2.add(cloudData.get(i));
            }
        }
        Log.d("wttttttttttttttt2",new Gson().toJson(m));
        //对数据进行排序
        Collections.sort(fdata2, new Comparator<RecordSection>() {
            @Override
            public int compare(RecordSection f1, RecordSection f2) {
                Map<String,Object> m1 = f1.t;
                Map<String,Object> m2 = f2.t;
                int addTime1 = (int)m1.get("time");
                int addTime2 = (int)m2.get("time");
                int result = 0;
                if (addTime1 < addTime2) { //修改时间相异，
                    result = 1;
                } else if (addTime1 > addTime2) {
                    result = -1;
                } else {
                    result = 0;
                }

                return result;
            }
        });
        // setData touches the adapter and the refresh layout, so it is posted to the UI thread.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isRefresh = mNextRequestPage == 1;
                setData(isRefresh, fdata2);
            }
        });
    }

    /**
     * Returns 0 when no local row has syncId, -1 when the matching row's time is 0 or equal to the
     * cloud time, 1 when the cloud time is larger and 2 when the local one is. The loop does not
     * stop at a match, so with duplicate sync_ids the last matching row decides.
     */
    private int compareCloudSyncId(String syncId, int addTimes, List<RecordSection> loaddata) {
        int rlt = 0;
        if (loaddata.size() != 0) {
            for (int i = 0; i < loaddata.size(); i++) {
                Map<String,Object> mm = loaddata.get(i).t;
                String mSyncId = (String) ((Map<String,Object>)mm.get("data")).get("sync_id");
                String mAddTime = (String)((Map<String,Object>)mm.get("data")).get("addTime");
                // addTime is cut to its first ten characters before parsing, so "1234567890123"
                // becomes 1234567890; a ten-digit value above Integer.MAX_VALUE, or a missing
                // addTime, throws here. Every local row is parsed, not only the matching one.
                if (mAddTime.length() > 10) mAddTime = mAddTime.substring(0, 10);
                int mAddTimes = Integer.parseInt(mAddTime);
                if (syncId.equals(mSyncId)) {//两条记录的同步id是一样的
                    if (mAddTimes == 0 || addTimes == mAddTimes) { //本地没有新增修改属性，并且网络上的数据没有被修改过，就不用重新读取数据
                        rlt = -1;
                    } else { //比较新的
                        if (addTimes > mAddTimes) { //网络的是新的
                            rlt = 1;
                        } else { //本地的是新的
                            rlt = 2;
                        }
                    }
                }
            }
        }
        return rlt;
    }

    //加载本地数据
    private void initDbData() {
        recordLocalSections = new ArrayList<RecordSection>();
        getDbData();
    }
    //获取本地数据
    private void getDbData() {

        // Reads local rows newest id first, with the arguments 1 and 10000, optionally filtered by
        // relative_project_id. With local rows present it merges them with the cloud rows; with
        // none it shows the cloud rows alone.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        List<Map<String, Object>> loaddata = new ArrayList<>();
        String additional = null;
        String[] colums = null;
        if (isQuikRecord) {
            colums = new String[]{String.valueOf(9999)};
            additional = "relative_project_id =  ?";
        }
        loaddata = recordDbAdapter.getAllItems(additional, colums, orderBy, 1, 10000);

        if (loaddata.size() > 0) {
            for (int u = 0; u < loaddata.size(); u++) {
                String addtime =  (String) loaddata.get(u).get("addTime");
                // Local rows need a numeric addTime string; the same ten-character cut as in
                // compareCloudSyncId turns it into the int time used for sorting.
                if (addtime.length() > 10) addtime = addtime.substring(0, 10);
                Map<String,Object> m = new HashMap<>();
                m.put("type","local");
                m.put("data",loaddata.get(u));
                m.put("time",Integer.parseInt(addtime));
                recordLocalSections.add(new RecordSection(m));
            }
            compareProjectData(recordCloudSections,recordLocalSections);
        }else{
           // Without local rows the cloud rows are shown in server order, since the sort in
           // compareProjectData is skipped.
           if(recordCloudSections.size() == 0) setData(true,new ArrayList<RecordSection>());
           else setData(true,recordCloudSections);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.takeRecord:
                    // The flag passed to the quick record page is true only when TplId is 19.
                    boolean isTrailer = TplId == 19;
                    SyncUtil.getInstance(getContext()).openQuikRecordPage(getContext(), null, 0,isTrailer);
                    break;
                  case R.id.upCloudBigBtn:

                    // Upload needs a connection and a login status of 1; otherwise only a toast is
                    // shown.
                    if(NetworkUtils.isConnected() && config.loginSuccessStatus() == 1){
                        Map<String,Object> param = new HashMap<>();
                        param.put("TplId",TplId);
                        param.put("projectId",9999);
                        param.put("project_Tpl_name",project_Tpl_name);
                        if(isQuikRecord){
                            param.put("onlyUploadType",0);
                        }else{
                            param.put("onlyUploadType",10);
                        }

                        param.put("rel_record_sync_ids","");
                        createUploadPopup = new CreateUploadPopup(getActivity(),param,false,true);
                        createUploadPopup.showPopupWindow(getActivity(),v);

                    }else{
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能使用同步功能");
                    }


                    break;
            }
        }
    };

    /**
     * Stops the refresh spinner through a post so it runs after the current layout pass. A refresh
     * replaces the adapter data and an empty one shows notDataView. Fewer than PER_PAGE_SIZE items
     * end load more; the count covers the whole merged list, so 60 local rows plus 40 cloud-only
     * rows make 100 and keep load more active.
     */
    private void setData(boolean isRefresh, List<RecordSection> data) {
        mRefreshLayout.postDelayed(new Runnable() {
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        }, 0);
        int pageSize = (data == null ? 0 : data.size());
        if (isRefresh) {
            mLoadAdapter.setNewData(data);
            if (pageSize == 0) {
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else {
            if (pageSize > 0) {
                mLoadAdapter.addData(data);
            } else {
                mLoadAdapter.setEmptyView(notDataView);
            }
        }

        if (pageSize < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(false);//不够一页就显示没有更多数据布局
        } else {
            mLoadAdapter.loadMoreComplete();
        }

    }

    //根据ID删除本地数据库上指定数据，并清除相应的多媒体数据。
    public void deleteRecordItem(int id){
        // The row is read before it is deleted because its addTime builds the media key. Example:
        // id 12 with addTime "345" gives "12_345". The row must exist, since record is
        // dereferenced without a check.
        Map<String, Object> record = recordDbAdapter.queryRecordById(id);
        String[] values = {String.valueOf(id)};
        recordDbAdapter.delete("id=?", values);
        String mediaKey = id + "_" +record.get("addTime");
        SyncUtil.getInstance(getContext()).deleteRelativeMedias(getActivity(), mediaKey);
        // Tells other screens the media set changed; this fragment receives the message too but
        // ignores it because the switch below has no case for it.
        EventBus.getDefault().post(new PostEvent("updateRecordMedias"));
        refreshList();
    }

    @Subscribe
    public void onPostEvent(PostEvent event) {
        String msg = event.getMsg();
        switch (msg) {
            case "updateRecord":
            case "createRecord":
            case "createQuikRecord":
            case "updateQuikRecord":
            case "updateRecordByRecordListFragment":
            case "updateRecordInfoTextSuccess":
            case "CloudDataToLocalSuccess":
                refreshList();
                break;
            case "deleteRecordItem":
                Object object = event.getObject();
                if(object == null || object.equals("")){
                    deleteRecordItem(Integer.parseInt(event.getValue()));
                }else {
                    delCloudRecord((String) object);
                }
                break;
        }
    }

    /**
     * Reloads local rows only and merges them with the cloud rows already fetched; no new cloud
     * request is made.
     */
    private void refreshList(){
        initDbData();
    }

    //处理fragment返回键逻辑
    @Override
    public boolean onBackPressedSupport() {

        // While the upload popup is showing, back goes to the popup and is reported as handled.
        if(createUploadPopup != null && createUploadPopup.isShowing()){
            createUploadPopup.checkBack();
            return true;
        }

        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Undoes the registration made in onCreateView and cancels requests signed with this
        // fragment, so their listeners do not touch views that no longer exist.
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(this);
    }

}
