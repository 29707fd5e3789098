/*
 * Shows one of four paged lists on a project detail screen, picked by the "dataType" argument:
 * records (0), species (1), or two user rankings (2 and 3). The first time the fragment becomes
 * visible, initDbData calls GetList for page 1. GetList asks SyncUtil for the page, drops any
 * reply whose page is no longer globalPage, and hands the rest to GetListListener. That listener
 * turns the JSON into CloudRecordTplSection rows, and setData puts them in the adapter on the UI
 * thread. The load-more callback, refreshes, failures and EventBus events all share and change
 * globalPage. The scroll hooks keep the flexible header and the host ProjectDetailNewActivity in
 * step with the list.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.nineoldandroids.view.ViewHelper;
import com.dranono.android.kunappcollect.CommonBrowserPageActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.ProjectDetailNewActivity;
import com.dranono.android.kunappcollect.ProjectDetailTemp;
import com.dranono.android.kunappcollect.ProjectUserInfo;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.RecordCloudListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.entity.CloudRecordTplSection;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableRecyclerView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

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
 * Fills in the hooks of FlexibleSpaceWithImageBaseFragment: first visibility, scroll syncing and
 * header layout. It must be hosted by ProjectDetailNewActivity, because getActivity is cast to
 * that class in two places.
 */
public class ObservationRecordFragment extends FlexibleSpaceWithImageBaseFragment {

    /**
     * The 1-based page now requested or shown. Load-more raises it before each request, initDbData
     * resets it to 1, and a failed page above 1 lowers it again. Replies are checked against it to
     * drop stale pages.
     */
    private int globalPage = 1;
    /**
     * A reply with fewer rows than this ends paging in setData. For example, 5 rows stops
     * load-more, while 8 keeps it enabled.
     */
    private static final int PER_PAGE_SIZE = 8;
    private ObservableRecyclerView recyclerView;
    private RecordCloudListAdapter mLoadAdapter;
    private View notDataView;
    private View errorView;
    /**
     * Chooses the row layout, the tap target, the JSON fields parsed and the type sent to the
     * server. It stays 0 when no arguments are given.
     */
    private int dataType = 0;
    /**
     * Copied from the host activity in onCreateView, sent with every request and passed on to the
     * detail screens.
     */
    private int my_proj_type_cloud;
    private String sync_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is absent, so a bundle without "dataType" gives the
            // record list.
            dataType = args.getInt("dataType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flexiblespacewithimagerecyclerview, container, false);
        EventBus.getDefault().register(this);

        // Casting to ProjectDetailNewActivity throws ClassCastException under any other host; a
        // null activity skips the copy and leaves both fields at their defaults.
        ProjectDetailNewActivity context = (ProjectDetailNewActivity) getActivity();
        if (context != null) {
            this.my_proj_type_cloud = context.getMy_proj_type_upload();
            this.sync_id = context.getSync_ID();
        }
        initView(view);
        return view;
    }

    private void initView(View root) {
        recyclerView = (ObservableRecyclerView) root.findViewById(R.id.scroll);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must come before setEmptyView, because mLoadAdapter is created here. updateFlexibleSpace
        // below also reads the adapter's empty view, so that view has to be set first.
        initAdapter();
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        // Touch Interception to ParentView
        recyclerView.setTouchInterceptionViewGroup((ViewGroup) root.findViewById(R.id.fragment_root));
        recyclerView.setScrollViewCallbacks(this);

        // Restoring a saved scroll only moves within the first item. The offset is the remainder
        // of scrollY divided by the header height: with a height of 300 and scrollY of 450, the
        // list opens with item 0 shifted up by 150 px.
        final int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        Bundle args = getArguments();
        if (args != null && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            // Deferred until after layout, since scrolling with an offset before the list has been
            // measured would have no effect.
            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                @Override
                public void run() {
                    int offset = scrollY % flexibleSpaceImageHeight;
                    final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                    if (lm != null && lm instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) lm).scrollToPositionWithOffset(0, -offset);
                    }
                }
            });
            updateFlexibleSpace(scrollY, root);
        } else {
            updateFlexibleSpace(0, root);
        }
    }

    @Override
    protected void onFragmentFirstVisible() {
        // The first page is loaded only once the fragment is first shown, not when it is created.
        initDbData();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    private void initAdapter() {
        // These defaults stay only for ranking types 2 and 3, which use section heads. Types 0 and
        // 1 switch to their own row layouts and pass 0 for no head layout. An unknown type gets
        // the record layout but keeps the head layout: dataType 5 uses item_collect_list_g2 with
        // def_record_cloud_section_head.
        int layoutId = R.layout.item_observer_list;
        int sectionHeadId = R.layout.def_record_cloud_section_head;
        switch (dataType) {
            case 0:
                layoutId = R.layout.item_collect_list_g2;
                sectionHeadId = 0;
                break;
            case 1:
                layoutId = R.layout.item_species_list;
                sectionHeadId = 0;
                break;
            case 2:
            case 3:
                break;
            default:
                layoutId = R.layout.item_collect_list_g2;
                break;
        }
        mLoadAdapter = new RecordCloudListAdapter(layoutId, sectionHeadId, dataType);
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request so that the stale-reply check in GetList
                // matches this page; onError lowers it again if the page fails.
                globalPage++;
                GetList(globalPage);
            }
        }, recyclerView);
        // Asks for the next page when the user scrolls to within 3 rows of the list's end.
        mLoadAdapter.setPreLoadNumber(3);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(mLoadAdapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The map of the tapped row. The null checks in cases 1 to 3 skip rows that carry
                // no map.
                Map<String, Object> mapData = mLoadAdapter.getData().get(position).t;
                switch (dataType) {
                    case 0:
                        Intent intentToCommonBrowserPageActivity = new Intent(getActivity(), CommonBrowserPageActivity.class);
                        // Builds the browser URL from the row's tpl and sync_id. For example, tpl
                        // 5 and sync_id "abc" give URL_GETCLOUDRECORDDETAIL followed by
                        // "?tpl_id=5&sync_id=abc".
                        intentToCommonBrowserPageActivity.putExtra("mBoundUrl", Constant.URL_GETCLOUDRECORDDETAIL + "?tpl_id=" + ((Map) mLoadAdapter.getData().get(position).t).get("tpl") + "&sync_id=" + ((Map) mLoadAdapter.getData().get(position).t).get("sync_id"));
                        intentToCommonBrowserPageActivity.putExtra("mBoundTit", "查看记录");
                        startActivity(intentToCommonBrowserPageActivity);
                        break;
                    case 1:
                        if (mapData != null) {
                            String ident_species_id = (String)mapData.get("ident_species_id");
                            String ident_name_zh = (String)mapData.get("ident_name_zh");
                            String ident_name = (String)mapData.get("ident_name");
                            // The title is the Chinese name followed by the scientific name in
                            // parentheses. "A" and "B" give "A(B)", and "A" with an empty name
                            // gives just "A". An empty or null Chinese name falls back to
                            // ident_name alone, which may itself be null.
                            String postTitle = "";
                            if (ident_name_zh != null && !ident_name_zh.equals("")) {
                                postTitle = ident_name_zh;
                                if (ident_name != null && !ident_name.equals("")) {
                                    postTitle = postTitle + "(" + ident_name + ")";
                                }
                            } else {
                                postTitle = ident_name;
                            }
                            Intent detailIntent = new Intent(getActivity(), ProjectDetailTemp.class);
                            // The detail screen gets the project's upload type and sync id, so it
                            // can query the same project for this species.
                            detailIntent.putExtra("my_proj_type_cloud", my_proj_type_cloud);
                            detailIntent.putExtra("sync_id", sync_id);
                            detailIntent.putExtra("postTitle", postTitle);
                            detailIntent.putExtra("species_id", ident_species_id);
                            startActivity(detailIntent);
                        }
                        break;
                    case 2:
                        if (mapData != null) {
                            Log.d("qqqqqqqqqq", new Gson().toJson(mLoadAdapter.getData().get(position).t));
                            Intent detailIntent = new Intent(getActivity(), ProjectUserInfo.class);
                            detailIntent.putExtra("my_proj_type_cloud", my_proj_type_cloud);
                            detailIntent.putExtra("sync_id", sync_id);
                            // The two ranking lists open the same user screen and differ only in
                            // this mode value: 0 for list type 2 and 1 for list type 3.
                            detailIntent.putExtra("dataType", 0);
                            detailIntent.putExtra("uid", (String)mapData.get("user_id"));
                            detailIntent.putExtra("user_head", (String)mapData.get("user_head"));
                            detailIntent.putExtra("user_name", (String)mapData.get("user_name"));
                            startActivity(detailIntent);
                        }
                        break;
                    case 3:
                        if (mapData != null) {
                            Intent detailIntent = new Intent(getActivity(), ProjectUserInfo.class);
                            detailIntent.putExtra("my_proj_type_cloud", my_proj_type_cloud);
                            detailIntent.putExtra("sync_id", sync_id);
                            detailIntent.putExtra("dataType", 1);
                            detailIntent.putExtra("uid", (String)mapData.get("user_id"));
                            detailIntent.putExtra("user_head", (String)mapData.get("user_head"));
                            detailIntent.putExtra("user_name", (String)mapData.get("user_name"));
                            startActivity(detailIntent);
                        }
                        break;
                }
            }
        });
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returning false leaves the long press unhandled, so nothing happens on a long
                // press.
                return false;
            }
        });

        // The header row sits above all data rows. It is inflated against the list's parent only
        // for layout params and is not attached to it.
        View headView = getLayoutInflater().inflate(R.layout.project_detail_header, (ViewGroup) recyclerView.getParent(), false);
        mLoadAdapter.addHeaderView(headView);

        // The empty and error views are kept in fields so that setData and onError can swap them
        // in later. Tapping either one reloads from page 1.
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

    private void initDbData() {
        // Resetting to 1 is what makes setData replace the list rather than append, since refresh
        // mode is worked out from globalPage == 1.
        globalPage = 1;
        GetList(globalPage);
    }

    /**
     * In refresh mode, the rows replace all current data. In append mode, a non-empty page is
     * added at the end and an empty one only swaps in the empty view, which shows only while the
     * adapter holds no rows. The footer state is then set from the page size alone.
     */
    private void setData(boolean isRefresh, List<CloudRecordTplSection> data) {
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

        // loadMoreEnd(false) shows the end footer and stops further load-more calls;
        // loadMoreComplete lets the next scroll to the end request another page.
        if (size < PER_PAGE_SIZE) {
            //不足一页，说明没有更多数据
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    private void GetList(int page) {
        // The loading view is posted to the UI thread after 20 ms, because this method can be
        // called from an EventBus posting thread.
        CommonUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
            }
        }, 20);
        // Map the list's data type to the type the server expects
        int reDataType = dataType;
        // The server numbers the list types differently. List type 0 is sent as 0, 1 as 2, 2 as 3,
        // and 3 as 1.
        if (reDataType == 1) {
            reDataType = 2;
        } else if (reDataType == 2) {
            reDataType = 3;
        } else if (reDataType == 3) {
            reDataType = 1;
        }
        // Captured so that the reply can be compared with globalPage when it arrives. If the user
        // refreshes while page 3 is loading, globalPage drops to 1 and the page 3 reply is
        // ignored.
        final int requestPage = page;
        SyncUtil.getInstance(getContext()).getProjectDetailList(getContext(), reDataType, my_proj_type_cloud, sync_id, page, new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                // A response for a page that is no longer current is dropped.
                if (requestPage == globalPage) {
                    GetListListener.onNext(jsonObject);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (requestPage == globalPage) {
                    GetListListener.onError(e);
                }
            }
        }, "");
    }

    /**
     * Handles only replies that passed the page check. success 1 builds rows, success 0 is treated
     * as an empty page, and success -1 shows a toast and leaves the list unchanged. Any other
     * value does nothing. globalPage is read again while parsing, to decide on section heads,
     * ranks and refresh mode.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                // A missing key or a value that is not a number throws JSONException. The catch
                // only prints it, so no rows are added and the loading view remains.
                int success = jsonObject.getInt("success");
                // The value is discarded, but a reply without a "message" key still fails here
                // with a JSONException.
                jsonObject.getString("message");
                Log.d("BBBBBNNNNNNMMMM<<", new Gson().toJson(jsonObject));
                if (success == 1) {
                    JSONArray jsonData = jsonObject.getJSONArray("data");

                    final List<CloudRecordTplSection> pageArticleList = new ArrayList<>();
                    switch (dataType) {
                        case 0:
                            // Each record must hold every field read below, or the whole page is
                            // lost to the catch. status and tpl must be integers, while getString
                            // turns numbers into text.
                            for (int i = 0; i < jsonData.length(); i++) {
                                JSONObject obj = jsonData.getJSONObject(i);
                                String title = obj.getString("title");
                                String date = obj.getString("date");
                                String region = obj.getString("region");
                                String photo = obj.getString("photo");
                                int status = obj.getInt("status");
                                String syncId = obj.getString("sync_id");
                                int tpl = obj.getInt("tpl");

                                Map<String, Object> m = new HashMap<>();
                                m.put("title", title);
                                m.put("date", date);
                                m.put("region", region);
                                m.put("photo", photo);
                                m.put("status", status);
                                m.put("sync_id", syncId);
                                m.put("tpl", tpl);
                                pageArticleList.add(new CloudRecordTplSection(m));
                            }
                            break;
                        case 1:
                            for (int i = 0; i < jsonData.length(); i++) {
                                JSONObject obj = jsonData.getJSONObject(i);
                                String ident_name_zh = obj.getString("ident_name_zh");
                                String ident_species_id = obj.getString("ident_species_id");
                                String ident_name = obj.getString("ident_name");
                                String uf_src = obj.getString("uf_src");
                                String imgcount = obj.getString("imgcount");

                                Map<String, Object> m = new HashMap<>();
                                m.put("ident_name_zh", ident_name_zh);
                                m.put("ident_species_id", ident_species_id);
                                m.put("ident_name", ident_name);
                                m.put("uf_src", uf_src);
                                m.put("imgcount", imgcount);
                                pageArticleList.add(new CloudRecordTplSection(m));
                            }
                            break;
                        case 2:
                            // The section head row is added only to page 1, so appended pages do
                            // not repeat it.
                            if (globalPage == 1) {
                                pageArticleList.add(new CloudRecordTplSection(true, "section"));
                            }
                            for (int i = 0; i < jsonData.length(); i++) {
                                JSONObject obj = jsonData.getJSONObject(i);
                                // The rank counts across pages in steps of 13. On page 1, row 0 is
                                // rank 1; on page 2, row 0 is rank 14.
                                int rank = (globalPage - 1) * 13 + i + 1;
                                String user_id = obj.getString("user_id");
                                String user_head = obj.getString("user_head");
                                String user_name = obj.getString("user_name");
                                String photo_total = obj.getString("photo_total");
                                String record_total = obj.getString("record_total");

                                Map<String, Object> m = new HashMap<>();
                                m.put("rank", rank);
                                m.put("user_id", user_id);
                                m.put("user_head", user_head);
                                m.put("user_name", user_name);
                                m.put("photo_total", photo_total);
                                m.put("record_total", record_total);
                                pageArticleList.add(new CloudRecordTplSection(m));
                            }
                            break;
                        case 3:
                            if (globalPage == 1) {
                                pageArticleList.add(new CloudRecordTplSection(true, "section"));
                            }
                            for (int i = 0; i < jsonData.length(); i++) {
                                JSONObject obj = jsonData.getJSONObject(i);
                                int rank = (globalPage - 1) * 13 + i + 1;
                                String user_id = obj.getString("user_id");
                                String user_head = obj.getString("user_head");
                                String user_name = obj.getString("user_name");
                                String ident_total = obj.getString("ident_total");
                                String photo_ident_total = obj.getString("photo_ident_total");

                                Map<String, Object> m = new HashMap<>();
                                m.put("rank", rank);
                                m.put("user_id", user_id);
                                m.put("user_head", user_head);
                                m.put("user_name", user_name);
                                m.put("ident_total", ident_total);
                                m.put("photo_ident_total", photo_ident_total);
                                pageArticleList.add(new CloudRecordTplSection(m));
                            }
                            break;
                    }
                    // Handed to the UI thread because the reply may arrive elsewhere. isRefresh is
                    // read from globalPage when the runnable runs, not when the reply was parsed.
                    CommonUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean isRefresh = globalPage == 1;
                            setData(isRefresh, pageArticleList);
                        }
                    }, 20);

                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                // An empty page is passed to setData straight away, without the delayed post. On
                // page 1 this shows the empty view and ends paging.
                if (success == 0) {
                    boolean isRefresh = globalPage == 1;
                    setData(isRefresh, new ArrayList<>());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            CommonUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // When a later page fails, the count steps back so that the next load-more
                    // asks for the same page again, and loadMoreFail shows the retry footer. When
                    // page 1 fails, the error view is shown, and tapping it reloads.
                    if (globalPage > 1) {
                        globalPage--;
                        mLoadAdapter.loadMoreFail();
                    } else {
                        mLoadAdapter.setEmptyView(errorView);
                    }
                }
            }, 20);
        }
    };

    /**
     * This handler runs on the main thread. Only record (0) and species (1) lists reload on
     * "getProjectNewInfo".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEventSync(PostEvent event) {
        switch (event.getMsg()) {
            case "getProjectNewInfo":
                if (dataType == 1 || dataType == 0) {
                    refreshList();
                }
                break;
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread. Record creation and
     * update reload every list type, whereas "getProjectNewInfo" reloads only types 0 and 1.
     */
    @Subscribe
    public void onPostEvent(PostEvent event) {
        switch (event.getMsg()) {
            case "updateRecord":
                refreshList();
                break;
            case "createRecord":
                refreshList();
                break;
        }
    }

    /**
     * All event-driven reloads go through here and restart from page 1.
     */
    private void refreshList() {
        initDbData();
    }

    @Override
    public void setScrollY(int y, int previousY) {
        View view = getView();
        if (view == null) {
            return;
        }
        // Looked up again from the root view, so this local shadows the field.
        ObservableRecyclerView recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        if (recyclerView == null) {
            return;
        }
        View firstVisibleChild = recyclerView.getChildAt(0);
        if (firstVisibleChild != null) {
            int position;
            int offset;
            // Scrolling down jumps to row y / h with the remainder as offset: h 200 and y 450 give
            // row 2 shifted up 50 px. Otherwise the list goes to row 0 shifted up by y.
            if (previousY < y) {
                position = y / firstVisibleChild.getHeight();
                offset = y % firstVisibleChild.getHeight();
            } else {
                position = 0;
                offset = y;
            }

            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            if (lm != null && lm instanceof LinearLayoutManager) {
                ((LinearLayoutManager) lm).scrollToPositionWithOffset(position, -offset);
            }
        }
    }

    @Override
    protected void updateFlexibleSpace(int y, View view) {
        int sh = ScreenUtil.getScreenHeight(getActivity());
        int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        // Translate list background
        ViewHelper.setTranslationY(view.findViewById(R.id.list_background), Math.max(0, -y + flexibleSpaceImageHeight));
        //adapter设置到空view高度为填充屏幕
        ViewGroup.LayoutParams layoutParams = mLoadAdapter.getEmptyView().getLayoutParams();
        // The empty view is made one header taller than the screen, so that even an empty list can
        // scroll the header fully away.
        layoutParams.height = sh + flexibleSpaceImageHeight;
        mLoadAdapter.getEmptyView().setLayoutParams(layoutParams);

        ProjectDetailNewActivity context = (ProjectDetailNewActivity) getActivity();
        if (context != null) {
            context.onScrollChanged(y, (ObservableRecyclerView) view.findViewById(R.id.scroll));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this fragment and removes the EventBus subscription
        // made in onCreateView, so no events or replies reach the fragment after it is destroyed.
        RxNoHttpUtils.cancel(ObservationRecordFragment.this);
        EventBus.getDefault().unregister(this);
    }
}
