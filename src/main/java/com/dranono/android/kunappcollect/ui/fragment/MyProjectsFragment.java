/*
 * Shows the signed-in user's projects from the local "project" table in a paged RecyclerView, and
 * merges the server's project list into that table. Loading has two steps. initDbData reads the
 * table through getDbData. When the user is logged in, validated and on a good network, GetMyList
 * then posts to the server, and its listener turns each entry into a map. compareProjectData
 * inserts or updates rows by syncId, reloads the speech examples and rereads the list. Loads
 * started from startup, pull-to-refresh and login events run on ThreadUtil worker threads, while
 * view changes are posted through CommonUtils.runOnUiThread. EventBus events from other screens
 * trigger refreshes, uploads and deletions.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.dranono.android.kunappcollect.AddMediasToProjectActivity;
import com.dranono.android.kunappcollect.ChooseRecordTplActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.ProjectDetailNewActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.RecordAddAndShowActivity;
import com.dranono.android.kunappcollect.adapter.ProjectListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.login.RealNameAuthenticationAcivity;
import com.dranono.android.kunappcollect.ui.view.CommonPopupWindow;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.CreatePopupFromBottomToTop;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.Ksnack.Fade;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ThreadUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * List state lives in fields shared by the loaders, the adapter listeners and the EventBus
 * handler. orderBy and globalType select what getDbData reads, mNextRequestPage picks the page,
 * and clickViewsProjectRecord with ProjectClickpos carry the tapped project into openRecordPage.
 */
public class MyProjectsFragment extends FlexibleSpaceWithImageBaseFragment {
    /**
     * Rows per local database page, and also the threshold in setData: a page with fewer rows than
     * this ends load-more. With 1000, a user with 250 projects gets a single page and loadMoreEnd
     * is called at once.
     */
    private static final int PER_PAGE_SIZE = 1000;
    private SwipeRefreshLayout mRefreshLayout;
    private ProjectListAdapter mLoadAdapter;//主数据源适配器
    private RecyclerView recyclerView;
    /**
     * loginBtn and addProject are not in the fragment layout. They are looked up inside
     * notDataViewWithLogin and notDataViewAddProject once initAdapter has inflated those views.
     */
    private View loginBtn, addProject, sorting, notDataViewAddProject,
            historyRecord, notDataView, errorView, notDataViewWithLogin;
    private View minimal_snack_bar_rlv;
    /**
     * Type filter for getDbData. 0 reads every project; 1, 2 or 3 adds "type=?" with that value.
     * Cloud entries are stored with proj_type 2 as 1, 3 as 2 and 1 as 3, so filter 1 matches cloud
     * type 2.
     */
    private int globalType;
    /**
     * Adapter position of the last addBtn or speechBtn tap, forwarded to the record page under the
     * same name.
     */
    private int ProjectClickpos;
    private TextView sortText;
    private TextView totalRecord;
    private CommonPopupWindow SortCommonPopupWindow;
    /**
     * Count of all rows in the project table after a deletion. deleteProject shows it in the title
     * whatever the current type filter is.
     */
    private int dbTotalNumber = 0;
    /**
     * Row map of the project whose add or speech button was tapped last. openRecordPage reads
     * tplId, id and bindIdentifier from it, so it must be set before onActivityResult or
     * openRecordPage runs.
     */
    private Map<String, Object> clickViewsProjectRecord;
    /**
     * One-based page passed to getAllItems. initDbData resets it to 1, which setData treats as a
     * refresh, and the load-more listener raises it.
     */
    private int mNextRequestPage = 1;
    private int pageSize = 1;// 可加载的最大页码
    /**
     * Replaced by the page most recently read in getDbData.
     */
    private List<Map<String, Object>> projectRecordMapList = new ArrayList<>();//分页获取数据库本地项目数据
    /**
     * ORDER BY text for getAllItems, set in initView and by the three sort entries of the popup.
     */
    private String orderBy;
    private Map<String, Integer> cloudChangeMap = new HashMap<>();
    public static final int REQUEST_CODE_CHECKLOGINSTATUS = 101;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static MyProjectsFragment newInstance() {
        Bundle args = new Bundle();
        MyProjectsFragment fragment = new MyProjectsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_record, container, false);
        // Registers before initView so onUpdateTplEvent can receive events from the start;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // recyclerView must be found before initAdapter runs, because initAdapter passes it to the
        // load-more listener and inflates the empty views against its parent.
        sorting = view.findViewById(R.id.sorting);

        recyclerView = (RecyclerView) view.findViewById(R.id.recy);
        historyRecord = view.findViewById(R.id.historyRecord);
        totalRecord = (TextView) view.findViewById(R.id.totalRecord);
        sortText = (TextView) view.findViewById(R.id.sortText);
        minimal_snack_bar_rlv = view.findViewById(R.id.minimal_snack_bar_rlv);
        // The default state matches the "默认排序" menu entry: most recently opened first, with no
        // type filter.
        orderBy = "lastClickTime desc";//按最后点击排序
        globalType = 0;
        SortCommonPopupWindow = new CommonPopupWindow(getActivity(), R.layout.popup_window_sort);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Loading requires both a login (loginSuccessStatus 1) and uservalidated 1. The
                // local read comes first so cached rows appear even when the network check then
                // skips the server call.
                int uservalidated = UserPreference.getInstance().getInt("uservalidated", 0);
                if (config.loginSuccessStatus() == 1 && uservalidated == 1) {
                    ThreadUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            initDbData(); //请求数据
                            if (NetworkUtils.isConnected() && NetworkUtils.isNetWorkGood()) {
                                GetMyList(1);
                            }
                        }
                    });
                } else {
                    // No load runs in this branch, so the spinner is stopped here; on the loading
                    // path, setData or the request listener stops it.
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.postDelayed(new Runnable() {
                            public void run() {
                                mRefreshLayout.setRefreshing(false);
                            }
                        }, 0);
                    }
                    // When not logged in, the user goes to LoginActivity; when logged in with
                    // uservalidated 0, to real-name authentication. Any other uservalidated value
                    // except 1 opens neither screen and only shows the toast.
                    if (config.loginSuccessStatus() != 1) {
                        dologin();
                    } else if (uservalidated == 0) {
                        startActivity(new Intent(getActivity(), RealNameAuthenticationAcivity.class));
                    }
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "请先去登录并认证才能使用项目");
                }
            }
        });
        //设置布局管理器
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        //初始化适配器
        initAdapter();
        // initAdapter inflates notDataViewWithLogin and notDataViewAddProject, so they exist only
        // from this point. The login empty view is the placeholder until a load replaces it.
        mLoadAdapter.setEmptyView(notDataViewWithLogin);  //使用空页面
        loginBtn = notDataViewWithLogin.findViewById(R.id.loginBtn);
        addProject = notDataViewAddProject.findViewById(R.id.addProject);
        int uservalidated = UserPreference.getInstance().getInt("uservalidated", 0);
        // Startup follows the same gate and loading order as pull-to-refresh, but has no spinner
        // to stop in the failing branch.
        if (config.loginSuccessStatus() == 1 && uservalidated == 1) {
            ThreadUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    initDbData(); //请求数据
                    if (NetworkUtils.isConnected() && NetworkUtils.isNetWorkGood()) {
                        GetMyList(1);
                    }
                }
            });
        } else {
            if (config.loginSuccessStatus() != 1) {
                dologin();
            } else if (uservalidated == 0) {
                startActivity(new Intent(getActivity(), RealNameAuthenticationAcivity.class));
            }
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先去登录并认证才能使用项目");
        }
        // clickListener is shared by the sort button and by the buttons found inside the two empty
        // views.
        initSortPopupWindow();
        sorting.setOnClickListener(clickListener);
        loginBtn.setOnClickListener(clickListener);
        addProject.setOnClickListener(clickListener);

    }

    // 获得我的项目网络请求
    private void GetMyList(int page) {
        // Swaps the empty view for the loading layout on the main thread, then posts a fixed query
        // of limit 1000, query_type -1 and page 1 to the cloud project URL. setSign(this) tags the
        // request with the fragment so onDestroy can cancel it. The cache mode lets the library
        // fall back to a cached response when the network request fails.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
            }
        });
        String url = Constant.URL_GETCLOUDPROJECT2;
        Map<String, Object> params = new HashMap<>();
        params.put("limit", 1000);
        params.put("query_type", -1);
        params.put("page", 1);
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(url)
                .setSign(this)
                .addParameter(params)
                .setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .builder(JSONObject.class, GetListListener)
                .requestRxNoHttp();
    }

    // 获得我的项目的监听函数
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {

        // Dispatches on the success field. 1 parses every entry and merges it, -1 asks the user to
        // log in, and 0 shows the add-project empty view. A missing required field, or an empty
        // proj_ico array, throws JSONException, which the catch at the end absorbs, so the whole
        // response is dropped and nothing is merged.
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                Log.d("yyyyyyyyyyyyyyyyy", new Gson().toJson(jsonObject));
                if (success == 1) {
                    JSONArray root_data = jsonObject.getJSONArray("data");
                    List<Map<String, Object>> cloudProjectList = new ArrayList<>();
                    for (int i = 0; i < root_data.length(); i++) {
                        JSONObject data = root_data.getJSONObject(i);
                        String projectId = data.getString("id");
                        String my_proj_type = data.getString("proj_type");
                        String proj_name = data.getString("proj_name");
                        String proj_date = data.getString("proj_date");
                        String tpl_id = data.getString("tpl_id");
                        JSONArray proj_ico = data.getJSONArray("proj_ico");
                        // Only the first icon is kept, as the cloud cover.
                        String projectCloudCover = (String) proj_ico.get(0);
                        String proj_userid = data.getString("proj_userid");
                        // user, tpl_name_zh, proj_memb_info and tpl_name are optional and fall
                        // back to "" or an empty array; proj_unit is optional too. Every other
                        // field is required.
                        String user = "";
                        if (data.has("user")) {
                            user = data.getString("user");
                        }
                        String proj_remark = data.getString("proj_remark");
                        String sync_id = data.getString("sync_id");
                        String tpl_name_zh = "";
                        if (data.has("tpl_name_zh")) {
                            tpl_name_zh = data.getString("tpl_name_zh");
                        }
                        JSONArray proj_memb_info = new JSONArray();
                        if (data.has("proj_memb_info")) {
                            proj_memb_info = data.getJSONArray("proj_memb_info");
                        }
                        List<String> memberAvatars = new ArrayList<>();
                        for (int j = 0; j < proj_memb_info.length(); j++) {
                            memberAvatars.add(proj_memb_info.getJSONObject(j).getString("headimg"));
                        }
                        String proj_firstlat = data.getString("proj_firstlat");
                        String proj_firstlon = data.getString("proj_firstlon");
                        String proj_lastlat = data.getString("proj_lastlat");
                        String proj_lastlon = data.getString("proj_lastlon");
                        String proj_width = data.getString("proj_width");
                        String tpl_name_en = "";
                        if (data.has("tpl_name")) {
                            tpl_name_en = data.getString("tpl_name");
                        }
                        String sync_date = data.getString("sync_date");
                        String proj_data = data.getString("proj_data");
                        String recordNum = "0";
                        String PhotoNum = "0";
                        // getString returns the text "null" when proj_data is JSON null, and both
                        // counts then stay "0". Otherwise proj_data is itself JSON text; for
                        // example {"record_number":"12","photo_number":"3"} yields 12 records and
                        // 3 photos.
                        if (!proj_data.equals("null")) {
                            JSONObject proj_datajson = new JSONObject(proj_data);
                            recordNum = proj_datajson.getString("record_number");
                            PhotoNum = proj_datajson.getString("photo_number");
                        }

                        Map<String, Object> map = new HashMap<>();
                        map.put("id", Integer.parseInt(projectId));
                        // Maps cloud proj_type to the local type column: 1→3, 2→1, 3→2, and
                        // anything else to 0. Cloud type 2 is therefore stored as 1, which the
                        // filter menu and the QR popup treat as a team project.
                        map.put("type", Integer.parseInt(my_proj_type) == 1 ? 3 : Integer.parseInt(my_proj_type) == 2 ? 1 : Integer.parseInt(my_proj_type) == 3 ? 2 : 0);
                        map.put("title", proj_name);
                        map.put("tplId", Integer.parseInt(tpl_id));
                        map.put("addtime", Long.parseLong(proj_date));
                        // Creator name and user id are joined with "@%@"; for example, user "abc"
                        // with id "42" gives "abc@%@42".
                        map.put("Founder", user + "@%@" + proj_userid);
                        map.put("remarks", proj_remark);
                        if (data.has("proj_unit")) {
                            map.put("Unit", data.getString("proj_unit"));
                        }
                        map.put("syncId", sync_id);
                        map.put("tplName", tpl_name_zh);
                        map.put("memberAvatars", memberAvatars);
                        map.put("proj_firstlat", Double.parseDouble(proj_firstlat));
                        map.put("proj_firstlon", Double.parseDouble(proj_firstlon));
                        map.put("proj_lastlat", Double.parseDouble(proj_lastlat));
                        map.put("proj_lastlon", Double.parseDouble(proj_lastlon));
                        map.put("proj_width", Double.parseDouble(proj_width));
                        map.put("tpl_name_en", tpl_name_en);
                        map.put("sync_date", Long.parseLong(sync_date));
                        map.put("recordNums", Integer.parseInt(recordNum));//记录数量
                        map.put("photo_number", Integer.parseInt(PhotoNum));//图片数量
                        // projectCover holds the local cover path and starts empty for cloud
                        // entries. The row tap then falls back to projectCloudCover.
                        map.put("projectCover", "");
                        map.put("projectCloudCover", projectCloudCover);
                        cloudProjectList.add(map);
                    }
                    // The merge runs before the spinner is stopped, and compareProjectData itself
                    // rereads the list, so no separate refresh is needed here.
                    compareProjectData(cloudProjectList); //比较数据
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.postDelayed(new Runnable() {
                                    public void run() {
                                        mRefreshLayout.setRefreshing(false);
                                    }
                                }, 0);
                            }
                        }
                    });
                }
                // For -1 only a toast is shown; the rows already loaded from the database are left
                // in place.
                if (success == -1) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先登录");
                        }
                    });
                }
                // The add-project view becomes the adapter's empty view, which is visible only
                // while the adapter holds no rows. Local rows shown by initDbData therefore stay
                // on screen.
                if (success == 0) {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "您暂无数据");
                            mLoadAdapter.loadMoreComplete();//加载更多完成
                            mLoadAdapter.setEmptyView(notDataViewAddProject);//使用空页面
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.postDelayed(new Runnable() {
                                    public void run() {
                                        mRefreshLayout.setRefreshing(false);
                                    }
                                }, 0);
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // On a failed request only the refresh spinner is stopped; the list keeps whatever the
            // local read produced.
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.postDelayed(new Runnable() {
                            public void run() {
                                mRefreshLayout.setRefreshing(false);
                            }
                        }, 0);
                    }
                }
            });
        }
    };

    //比较云端上项目的信息
    private void compareProjectData(List<Map<String, Object>> cloudProjectList) {
        // Reads every local project once, then applies the action that compareCloudSyncId returns
        // for each cloud entry. The local list is not re-read inside the loop, so two cloud
        // entries with the same new syncId are both inserted. Afterwards the speech examples are
        // reloaded when connected, the list is reread, and the snack bar fades in and starts
        // fading out 1000 ms later.
        int projectChange;//0表示本地无改项目，1表示云端改动本地，2表示本地改动云端
        CommonDbAdapter dbAdapter = new CommonDbAdapter(getActivity(), "project");
        List<Map<String, Object>> localProjectList = dbAdapter.queryRecordByCondition("", "");
        for (int i = 0; i < cloudProjectList.size(); i++) {
            Map<String, Object> projectRecord = cloudProjectList.get(i);
            String syncId = (String) projectRecord.get("syncId");
            projectChange = compareCloudSyncId(projectRecord, localProjectList);
            CreateOrUpdateRecord(projectRecord, syncId, projectChange, dbAdapter);
        }
        // 获取语音范本列表，解析后存入数据库
        if (NetworkUtils.isConnected()) {
            getSpeechList();
        }
        refreshList();
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(Fade.In.getAnimation());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss(Fade.Out.getAnimation());
                    }
                }, 1000);
            }
        });
    }

    /**
     * Keeps minimal_snack_bar_rlv visible at both the start and the end of the animation, so the
     * bar stays shown after a fade-in until dismiss runs.
     */
    public void show(Animation animation) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                minimal_snack_bar_rlv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                minimal_snack_bar_rlv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        minimal_snack_bar_rlv.startAnimation(animation);
    }

    /**
     * The bar stays visible while the fade-out plays and is set to GONE only when the animation
     * ends, so it stops taking layout space.
     */
    public void dismiss(Animation animation) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                minimal_snack_bar_rlv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                minimal_snack_bar_rlv.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        minimal_snack_bar_rlv.startAnimation(animation);
    }

    //比较云端上项目的中的syncId是否相同
    private int compareCloudSyncId(Map<String, Object> projectRecord, List<Map<String, Object>> localProjectList) {
        // Returns 1 when any local project has the same syncId as the cloud entry, and 0
        // otherwise. Example: cloud syncId "s1" against local rows "s0" and "s1" gives 1, so that
        // row is updated rather than inserted.
        String syncId = (String) projectRecord.get("syncId");
        String title = (String) projectRecord.get("title");
        String remarks = (String) projectRecord.get("remarks");
        String projectCloudCover = (String) projectRecord.get("projectCloudCover");
        int projectChange = 0;// 0表示本地无改项目，1表示云端改动本地，2表示本地改动云端
        if (localProjectList.size() != 0) {
            for (int i = 0; i < localProjectList.size(); i++) {
                Map<String, Object> localProject = localProjectList.get(i);
                String localSyncId = (String) localProject.get("syncId");
                String localTitle = (String) localProject.get("title");
                String localRemarks = (String) localProject.get("remarks");
                String localProjectCloudCover = (String) localProject.get("projectCloudCover");
                if (syncId.equals(localSyncId)) {
                    projectChange = 1;
                }
            }
        }
        return projectChange;
    }

    //改变数据更新
    private void CreateOrUpdateRecord(Map<String, Object> projectRecord, String syncId, int projectChange, CommonDbAdapter dbAdapter) {
        // Fields written on both insert and update. The cloud record count is also stored as the
        // uploaded count, so every cloud record counts as already uploaded. A cloud entry without
        // proj_unit writes null for "Unit".
        ContentValues projectCV = new ContentValues();
        projectCV.put("title", (String) projectRecord.get("title"));
        projectCV.put("remarks", (String) projectRecord.get("remarks"));
        projectCV.put("Founder", (String) projectRecord.get("Founder"));
        projectCV.put("Unit", (String) projectRecord.get("Unit"));
        projectCV.put("recordNums", (int) projectRecord.get("recordNums"));//存储云端的记录数
        projectCV.put("recordUploadNums", (int) projectRecord.get("recordNums"));//默认这些记录都已经上传
        projectCV.put("proj_firstlat", (double) projectRecord.get("proj_firstlat"));
        projectCV.put("proj_firstlon", (double) projectRecord.get("proj_firstlon"));
        projectCV.put("proj_lastlat", (double) projectRecord.get("proj_lastlat"));
        projectCV.put("proj_lastlon", (double) projectRecord.get("proj_lastlon"));
        projectCV.put("proj_width", (double) projectRecord.get("proj_width"));
        projectCV.put("sync_date", (long) projectRecord.get("sync_date"));
        projectCV.put("projectCloudCover", (String) projectRecord.get("projectCloudCover"));

        // Inserts set the one-time columns. lastClickTime starts at addtime, so under the default
        // order a new cloud project is placed by its creation time until it is first opened.
        if (projectChange == 0) {
            //添加记录:如果本地项目不存在则全部添加
            projectCV.put("addtime", (long) projectRecord.get("addtime"));
            projectCV.put("lastClickTime", (long) projectRecord.get("addtime"));
            projectCV.put("tplId", (int) projectRecord.get("tplId"));
            projectCV.put("tplName", (String) projectRecord.get("tplName"));
            projectCV.put("bindIdentifier", 0);
            projectCV.put("isupload", 1);//默认项目都已上传
            projectCV.put("proj_photos", "");
            projectCV.put("userGrid", 1);
            projectCV.put("chooseAreaIds", "");
            projectCV.put("chooseArea", "");
            projectCV.put("isProjPhotosUpload", 0);//默认项目详情页面封面没上传
            projectCV.put("type", (int) projectRecord.get("type"));
            projectCV.put("syncId", (String) projectRecord.get("syncId"));
            projectCV.put("isScanToCreate", 0);//非扫码创建的项目
            // 项目存储成功后，根据模块名建表
            String tplName = (String) projectRecord.get("tplName");
            // The row is inserted only when tpl_name_zh is non-empty; otherwise the cloud project
            // is not stored. When the template with this tplId exists in projectTpl and its data
            // table does not, the table is built from the template's fields string by
            // DataUtil.DbRecordCreateSql.
            if (tplName != null && !tplName.equals("")) {
                dbAdapter.createRecord(projectCV);
                //然后根据当前tpl_id，得到目标tpl的name、fields
                CommonDbAdapter dbAdapterTpl = new CommonDbAdapter(getActivity(), "projectTpl");
                Map<String, Object> tplRecord;
                if ((tplRecord = dbAdapterTpl.queryRecordById((int) projectRecord.get("tplId"))) != null) {
                    String tplTableName = (String) tplRecord.get("name");
                    String tplFieldsString = (String) tplRecord.get("fields");
                    if (!dbAdapterTpl.checkISExist(tplTableName)) {
                        DataUtil.DbRecordCreateSql(tplTableName, tplFieldsString);//生成表结构
                    }
                }
            }
        } else if (projectChange == 1) {
            // Updates overwrite only the shared fields on the row with this syncId. addtime,
            // lastClickTime, tplId, type and the local flags keep their stored values.
            dbAdapter.updateRecord("syncId", syncId, projectCV);//更新本地的记录
        } else if (projectChange == 2) {
            // Looks up the local row by syncId and uploads it through SyncUtil using its id.
            Map<String, Object> projectRecord1 = dbAdapter.queryRecordByWhere("syncId = ? ", syncId);
            SyncUtil.getInstance(getContext()).UpLoadProject((int) projectRecord1.get("id"));
        }
    }

    /**
     * Resetting to page 1 makes getDbData replace the adapter data instead of appending to it.
     */
    private void initDbData() {
        mNextRequestPage = 1;
        getDbData();
    }

    /**
     * Reads one page from the project table on the calling thread, using globalType and orderBy,
     * then on the main thread hands it to setData and writes its size into the title. isRefresh is
     * captured before the post, so a later change of mNextRequestPage cannot alter it. Example:
     * page 1 with 40 rows replaces the list and shows "我的项目(40)".
     */
    private void getDbData() {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
            }
        });
        CommonDbAdapter dbAdapter = new CommonDbAdapter(getActivity(), "project");
        final List<Map<String, Object>> loadedList;
        if (globalType > 0) {
            //分页获取数据库本地项目数据
            loadedList = dbAdapter.getAllItems("type=?", globalType, orderBy, mNextRequestPage, PER_PAGE_SIZE);
        } else {
            //分页获取数据库本地项目数据
            loadedList = dbAdapter.getAllItems(null, null, orderBy, mNextRequestPage, PER_PAGE_SIZE);
        }
        projectRecordMapList = loadedList;
        boolean isRefresh = mNextRequestPage == 1;
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData(isRefresh, loadedList);
                totalRecord.setText("我的项目(" + loadedList.size() + ")");
            }
        });
    }

    /**
     * @param isRefresh 是否为第一页（刷新）
     * @param data      本页的项目数据
     */
    private void setData(boolean isRefresh, List<Map<String, Object>> data) {
        // Stops the spinner first. On a refresh it replaces all rows; on later pages it appends
        // them. An empty result picks the empty view by login state: notDataView when logged in,
        // notDataViewWithLogin otherwise. A null list counts as size 0. A page shorter than
        // PER_PAGE_SIZE calls loadMoreEnd(false); a full page of 1000 marks this load complete so
        // another can be requested.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.postDelayed(new Runnable() {
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 0);
        }
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mLoadAdapter.setNewData(data);
            if (size == 0) {
                if (config.loginSuccessStatus() == 1) {
                    mLoadAdapter.setEmptyView(notDataView);
                } else {
                    mLoadAdapter.setEmptyView(notDataViewWithLogin);
                }
            }
        } else {
            if (size > 0) {
                mLoadAdapter.addData(data);
            } else {
                if (config.loginSuccessStatus() == 1) {
                    mLoadAdapter.setEmptyView(notDataView);
                } else {
                    mLoadAdapter.setEmptyView(notDataViewWithLogin);
                }
            }
        }
        if (size < PER_PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        // Builds the adapter with the stored userid and wires load-more, row taps and child-button
        // taps. It also inflates the empty and error views against the RecyclerView's parent,
        // which is why initView must call this before using those views.
        String USERID = UserPreference.getInstance().getString("userid", null);
        mLoadAdapter = new ProjectListAdapter(R.layout.item_project, USERID);
        //监听加载
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // With pageSize 1, this allows one extra read. Page 1 → 2 passes the check; after
                // that, 2 <= 1 fails and further load-more requests do nothing.
                if (mNextRequestPage <= pageSize) {
                    mNextRequestPage += 1;
                    getDbData();
                }
            }
        }, recyclerView);
        recyclerView.setAdapter(mLoadAdapter);
        //项目点击跳转
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A row tap opens the local project detail with regProjectType 0, passing the
                // template id, local id and type from the row.
                Map<String, Object> item = mLoadAdapter.getData().get(position);
                //项目跳转
                Intent prointent = new Intent(getActivity(), ProjectDetailNewActivity.class);
                prointent.putExtra("regProjectType", 0);
                Bundle bundle = new Bundle();
                bundle.putInt("TplId", (int) item.get("tplId"));
                bundle.putInt("projectId", (int) item.get("id"));
                bundle.putInt("my_proj_type", (int) item.get("type"));
                String projectCover = (String) item.get("projectCover");
                String projectCloudCover = (String) item.get("projectCloudCover");
                // A local cover is usable unless it is null, empty, "0" or "|0", and only its
                // first "|"-separated path is sent; for example "a.jpg|b.jpg" gives "a.jpg".
                // Otherwise the cloud cover with "!1280wobless" appended is sent, or "" when there
                // is none.
                if (projectCover != null && !projectCover.equals("") && !projectCover.equals("0") && !projectCover.equals("|0")) {
                    projectCover = projectCover.split("\\|")[0];
                } else {
                    if (projectCloudCover != null) {
                        projectCover = projectCloudCover + "!1280wobless";
                    } else {
                        projectCover = "";
                    }
                }
                bundle.putString("projectCover", projectCover);
                bundle.putString("projectSyncId", (String) item.get("syncId"));
                prointent.putExtras(bundle);
                startActivity(prointent);
                //项目点击同时修改最后点击时间
                CommonDbAdapter dbAdapter = new CommonDbAdapter(getActivity(), "project");
                long last_clik_time = System.currentTimeMillis();
                ContentValues item_cv = new ContentValues();
                item_cv.put("lastClickTime", last_clik_time);
                dbAdapter.updateRecord("id", item.get("id"), item_cv);
            }
        });
        //项目子控件点击
        mLoadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // addBtn and speechBtn store the row and position before opening the record page,
                // because openRecordPage and the later onActivityResult read them from fields.
                final Map<String, Object> item = (Map<String, Object>) adapter.getData().get(position);
                switch (view.getId()) {
                    case R.id.addBtn:
                        clickViewsProjectRecord = item;
                        ProjectClickpos = position;
                        openRecordPage(null, 0);
                        break;
                    case R.id.addPhotosBtn:
                        Intent intents2 = new Intent(getActivity(), AddMediasToProjectActivity.class);
                        intents2.putExtra("mProjectId", (int) item.get("id"));
                        intents2.putExtra("mTplId", (int) item.get("tplId"));
                        intents2.putExtra("mProjectTitle", (String) item.get("title"));
                        intents2.putExtra("mType", "图片");
                        startActivity(intents2);
                        break;
                    case R.id.speechBtn:
                        clickViewsProjectRecord = item;
                        ProjectClickpos = position;

                        //有语音范本时以语音方式打开新增记录页面
                        if (checkHasSpeechExamples((int) item.get("tplId"))) {
                            openRecordPage(null, 1);
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "暂不可用");
                        }

                        break;
                    case R.id.erweimaBtn:
                        // Type 1 shows the team icon; every other type shows the shared one.
                        int projectErweimaType = R.drawable.project_icon_public;//共享
                        if ((int) item.get("type") == 1) {
                            projectErweimaType = R.drawable.project_icon_team;//团队
                        }
                        CreatePopupFromBottomToTop mCreatePopupFromBottomToTop = new CreatePopupFromBottomToTop(getActivity(), R.layout.pop_qrcode, true, view, 0);
                        mCreatePopupFromBottomToTop.createProjectShareQrCodePopup(item, projectErweimaType, "projectQrCode", config.DATABASE_PATH + "/project/");
                        break;
                    case R.id.checkCloud://查看项目详情页面
                        // Requires a connection and a login. Unlike the row tap, it opens the
                        // detail with regProjectType 1 and the syncId. It prefers the raw cloud
                        // cover without a suffix, falling back to the first segment of the local
                        // cover.
                        if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                            Intent prointent = new Intent(getActivity(), ProjectDetailNewActivity.class);
                            prointent.putExtra("regProjectType", 1);
                            Bundle bundle = new Bundle();
                            bundle.putInt("my_proj_type", (int) item.get("type"));
                            bundle.putString("sync_id", (String) item.get("syncId"));
                            bundle.putString("pname", (String) item.get("title"));
                            if (item.get("projectCloudCover") != null) {
                                bundle.putString("projectCover", (String) item.get("projectCloudCover"));
                            } else {
                                if (item.get("projectCover") != null) {
                                    String projectCover = (String) item.get("projectCover");
                                    projectCover = projectCover.split("\\|")[0];
                                    bundle.putString("projectCover", projectCover);
                                }
                            }
                            bundle.putString("projectSyncId", (String) item.get("syncId"));
                            prointent.putExtras(bundle);
                            startActivity(prointent);
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能使用");
                        }
                        break;
                }
            }
        });
        //添加空白视图
        notDataViewAddProject = getLayoutInflater().inflate(R.layout.empty_add_project, (ViewGroup) recyclerView.getParent(), false);
        //添加空白视图
        notDataViewWithLogin = getLayoutInflater().inflate(R.layout.empty_login, (ViewGroup) recyclerView.getParent(), false);
        //添加空白视图
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        // The empty click listeners make notDataView and errorView clickable without doing
        // anything.
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        //添加错误视图
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    //判断是否有语音识别范本
    private boolean checkHasSpeechExamples(int tplId) {
        // Counts speechList rows whose speech_tpl equals the template id as text; for example
        // tplId 7 matches speech_tpl "7". Any count above 0 means examples exist.
        boolean hasSpeechExamples = false;
        CommonDbAdapter speechListAdapter = new CommonDbAdapter(getActivity(), "speechList");
        int speech_count = speechListAdapter.getCount("speech_tpl = ?", new String[]{String.valueOf(tplId)});
        if (speech_count > 0) {
            hasSpeechExamples = true;
        }
        return hasSpeechExamples;
    }

    //排序菜单
    private void initSortPopupWindow() {
        // The three sort options clear the type filter back to 0. The three type
        // options keep the current orderBy.
        View defaultSort = SortCommonPopupWindow.getPopContentView().findViewById(R.id.defaultSort);
        View timesortAsc = SortCommonPopupWindow.getPopContentView().findViewById(R.id.timesort1);
        View timesortDesc = SortCommonPopupWindow.getPopContentView().findViewById(R.id.timesort2);
        View teamProject = SortCommonPopupWindow.getPopContentView().findViewById(R.id.teamProject);
        View publicProject = SortCommonPopupWindow.getPopContentView().findViewById(R.id.publicProject);
        View privateProject = SortCommonPopupWindow.getPopContentView().findViewById(R.id.privateProject);
        defaultSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "lastClickTime desc";
                globalType = 0;
                refreshList();
                sortText.setText("默认排序");
                SortCommonPopupWindow.dismiss();
            }
        });
        timesortAsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "addtime asc";
                globalType = 0;
                refreshList();
                sortText.setText("时间正序");
                SortCommonPopupWindow.dismiss();
            }
        });
        timesortDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBy = "addtime desc";
                globalType = 0;
                refreshList();
                sortText.setText("时间倒序");
                SortCommonPopupWindow.dismiss();
            }
        });
        // The type entries set globalType to the stored type value (1 team, 2 public, 3 private,
        // as the labels read) and then reread page 1.
        teamProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalType = 1;
                refreshList();
                sortText.setText("团队项目");
                SortCommonPopupWindow.dismiss();
            }
        });
        publicProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalType = 2;
                refreshList();
                sortText.setText("公共项目");
                SortCommonPopupWindow.dismiss();
            }
        });
        privateProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                globalType = 3;
                refreshList();
                sortText.setText("私有项目");
                SortCommonPopupWindow.dismiss();
            }
        });

    }

    /**
     * Asks for confirmation with the given message. The positive button reads the project id from
     * the adapter row at position when pressed, then deletes through deleteProject; the negative
     * button only closes the dialog.
     */
    private void deleteItem(final int position, String content) {
        new MaterialDialog.Builder(getActivity())
                .title("提示")
                .content(content)
                .positiveText("删除")
                .positiveColorRes(R.color.error_color)
                .negativeColorRes(R.color.colorPrimary)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        int delProjectId = (int) ((Map) mLoadAdapter.getData().get(position)).get("id");
                        deleteProject(delProjectId);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    //删除所用模板已不存在的项目
    private void checkDeleteDisabledProject() {
        // Collects every template id in projectTpl and deletes each listed project whose tplId is
        // not among them. Only rows currently in the adapter are checked, so projects hidden by
        // the active type filter are left alone.
        CommonDbAdapter dbAdapterTpl = new CommonDbAdapter(getActivity(), "projectTpl");
        List<Map<String, Object>> resultTpl = dbAdapterTpl.queryRecordByCondition("id desc", null);
        List<Integer> tplArrIdList = new ArrayList<>();
        for (int i = 0; i < resultTpl.size(); i++) {
            tplArrIdList.add((int) resultTpl.get(i).get("id"));
        }
        for (int i = 0; i < mLoadAdapter.getData().size(); i++) {
            int tplId = (int) ((Map) mLoadAdapter.getData().get(i)).get("tplId");
            int delProjectId = (int) ((Map) mLoadAdapter.getData().get(i)).get("id");
            if (!tplArrIdList.contains(tplId)) {
                deleteProject(delProjectId);
            }
        }
    }

    //删除项目
    private void deleteProject(int delProjectId) {
        // The row is read before deletion because its cover path and tplId are needed afterwards.
        // After the delete, the code recounts all projects for the title, removes the first cover
        // file, rereads the list, and sets relative_project_id to 0 in every row of the template's
        // data table that pointed at this project. If the template is gone from projectTpl, the
        // unlinking step is skipped.
        CommonDbAdapter dbAdapter = new CommonDbAdapter(getActivity(), "project");
        //删除项目列表中选中project
        Map<String, Object> projectRecord = dbAdapter.queryRecordById(delProjectId);
        dbAdapter.delete(delProjectId);
        dbTotalNumber = dbAdapter.getCount(null, null);//重新记录数量
        String projectCover = (String) projectRecord.get("projectCover");
        if (projectCover != null && !projectCover.equals("")) {
            FileUtil.deleteFile(projectCover.split("\\|")[0]);
        }
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totalRecord.setText("我的项目(" + dbTotalNumber + ")");
            }
        });
        refreshList();
        //解除模板表中记录与该项目的关联
        CommonDbAdapter dbTplAdapter = new CommonDbAdapter(getActivity(), "projectTpl");
        Map<String, Object> tplRecord;
        if ((tplRecord = dbTplAdapter.queryRecordById((int) projectRecord.get("tplId"))) == null) {
            return;
        }
        String tplTableName = (String) tplRecord.get("name");
        CommonDbAdapter dbAdapterTplTemp = new CommonDbAdapter(getActivity(), tplTableName);
        List<Map<String, Object>> result = dbAdapterTplTemp.queryRecordByCondition("relative_project_id=?", new String[]{String.valueOf(delProjectId)}, null, null);
        for (int i = 0; i < result.size(); i++) {
            int id = (int) result.get(i).get("id");
            ContentValues cv = new ContentValues();
            cv.put("relative_project_id", 0);
            dbAdapterTplTemp.updateRecord("id", id, cv);
        }
    }

    //登录、添加项目及排序的点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // loginBtn opens login. addProject needs a login and uservalidated 1. Otherwise
        // uservalidated 0 is checked first, so a logged-out, unvalidated user is sent to
        // authentication rather than login. sorting shows the sort popup with offsets of 5 dp and
        // -2 dp from the button.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.loginBtn:
                    dologin();
                    break;
                case R.id.addProject:
                    int uservalidated = UserPreference.getInstance().getInt("uservalidated", 0);
                    if (config.loginSuccessStatus() == 1 && uservalidated == 1) {
                        openProjectCreatePage();
                    } else {
                        if (uservalidated == 0) {
                            startActivity(new Intent(getActivity(), RealNameAuthenticationAcivity.class));
                        } else {
                            dologin();
                        }
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "只有登录并认证用户才能创建项目");
                    }

                    break;
                case R.id.sorting:
                    SortCommonPopupWindow.showPopupWindow(sorting, ScreenUtil.dp2px(getActivity(), 5), -ScreenUtil.dp2px(getActivity(), 2));
                    break;
            }
        }
    };

    private void dologin() {
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    //开启项目创建页面
    private void openProjectCreatePage() {
        startActivity(new Intent(getActivity(), ChooseRecordTplActivity.class));
    }

    /**
     * Clears the speechList table before the request, then inserts one row per returned entry,
     * with every field kept as text. The clear happens even if the request fails, which leaves no
     * examples until a later successful load. A JSONException stops the loop but keeps rows
     * already written. setSign(this) here tags the fragment, so onDestroy cancels this request
     * too.
     */
    private void getSpeechList() {
        CommonDbAdapter speechListAdapter = new CommonDbAdapter(getActivity(), "speechList");
        speechListAdapter.deleteAll();
        OnIsRequestListener onGetSpeechListListener = new OnIsRequestListener<JSONObject>() {

            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    if (success == 1) {
                        JSONArray root_data = jsonObject.getJSONArray("data");
                        Log.d("JJJJJJJJJJJJJJJJJJJ", "onNext: " + new Gson().toJson(root_data));
                        for (int i = 0; i < root_data.length(); i++) {
                            JSONObject speech = root_data.getJSONObject(i);
                            String speech_id = speech.getString("speech_id");
                            String speech_tpl = speech.getString("speech_tpl");
                            String speech_name = speech.getString("speech_name");
                            String speech_content = speech.getString("speech_content");
                            String speech_parameters = speech.getString("speech_parameters");
                            String speech_version = speech.getString("speech_version");
                            String speech_tplname = speech.getString("speech_tplname");

                            ContentValues speechListCV = new ContentValues();
                            speechListCV.put("speech_id", speech_id);
                            speechListCV.put("speech_tpl", speech_tpl);
                            speechListCV.put("speech_name", speech_name);
                            speechListCV.put("speech_content", speech_content);
                            speechListCV.put("speech_parameters", speech_parameters);
                            speechListCV.put("speech_version", speech_version);
                            speechListCV.put("speech_tplname", speech_tplname);
                            speechListAdapter.createRecord(speechListCV);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .setSign(this)
                .addParameter("limit", 1000)
                .url(Constant.URL_GETCLOUDSPEECHLIST)
                .builder(JSONObject.class, onGetSpeechListListener)
                .requestRxNoHttp();
    }

    /**
     * 刷新列表数据
     */
    private void refreshList() {
        // Same as initDbData: it rereads page 1 on the calling thread and posts the result to the
        // main thread, without contacting the server.
        initDbData();
    }

    /**
     * EventBus ASYNC delivery runs this on a background thread, so the database reads in
     * refreshList stay off the main thread while view changes are posted. Several project edit
     * events only reread the list.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onUpdateTplEvent(PostEvent event) {
        switch (event.getMsg()) {
            case "addProjectRecord":
            case "updateProjectRecord":
                refreshList(); // 刷新
                // The event value is the local project id as text, for example "15", and that
                // project is uploaded after the reread.
                SyncUtil.getInstance(getContext()).UpLoadProject(Integer.parseInt(event.getValue()));
                break;
            case "deleteProjectRecord":
                ThreadUtil.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and deletion run on a ThreadUtil thread; deleteProject posts its
                        // title update to the main thread itself.
                        deleteProject(Integer.parseInt(event.getValue()));
                    }
                });
                break;
            case "editProject":
            case "getCloudProjectCover":
            case "addAndUpdateProjectInfoTextSuccess":
            case "joinPublicProjectSuccess":
            case "addAndUpdateRecordProjectSuccess":
                refreshList();
                break;
            // After a login change, the same gate as startup applies. When it fails, login or
            // authentication is opened and the list is cleared through setData with an empty list,
            // which shows the empty view matching the login state.
            case "updateLoginInfo":
                int uservalidated = UserPreference.getInstance().getInt("uservalidated", 0);
                if (config.loginSuccessStatus() == 1 && uservalidated == 1) {
                    ThreadUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            initDbData(); //请求数据
                            if (NetworkUtils.isConnected() && NetworkUtils.isNetWorkGood()) {
                                GetMyList(1);
                            }
                        }
                    });
                } else {
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (uservalidated == 0) {
                                startActivity(new Intent(getActivity(), RealNameAuthenticationAcivity.class));
                            } else {
                                dologin();
                            }
                            setData(true, new ArrayList<>());
                        }
                    });
                }
                break;
        }
    }

    /**
     * Only request code 909 opens the record page. With RESULT_OK and data, the selected media are
     * converted to ImageItem and passed along; a cancelled or empty result still opens the page,
     * without images. Either way, the project comes from clickViewsProjectRecord.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && resultCode == Activity.RESULT_OK) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            ArrayList<ImageItem> takePhotoImages = DataUtil.parseLocalMediaImageItems(selectList);
            if (requestCode == 909) {//图片回调
                openRecordPage(takePhotoImages, 0);
            }
        } else {
            if (requestCode == 909) {//图片回调
                openRecordPage(null, 0);
            }
        }
    }

    //打开项目中的新增记录页面
    private void openRecordPage(ArrayList<ImageItem> takePhotoImages, int audioType) {
        // Opens the record page in add mode for clickViewsProjectRecord. audioType is 0 from
        // addBtn and from the photo result, and 1 from speechBtn. bindIdentifier must be present
        // in the map; rows read from the project table have it, and cloud inserts store 0.
        Intent intent = new Intent(getActivity(), RecordAddAndShowActivity.class);
        intent.putExtra("mode", config.ADDNEW_MODE);
        intent.putExtra("TplId", (int) clickViewsProjectRecord.get("tplId"));
        intent.putExtra("audioType", audioType);
        intent.putExtra("projectId", (int) clickViewsProjectRecord.get("id"));
        intent.putExtra("BindIdentifierId", (int) clickViewsProjectRecord.get("bindIdentifier"));
        intent.putExtra("ProjectClickpos", ProjectClickpos);
        intent.putExtra("takePhotoImages", takePhotoImages);
        startActivity(intent);
    }

    /**
     * Left empty, so calls from the base fragment cause nothing here.
     */
    @Override
    protected void updateFlexibleSpace(int i, View view) {

    }

    /**
     * Unregisters from EventBus and cancels the pending requests that GetMyList and getSpeechList
     * tagged with this fragment through setSign.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(this);
    }
}
