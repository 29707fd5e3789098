/*
 * Shows a paged server list of activities in a RecyclerView with pull-to-refresh and load-more.
 * The pubType argument chooses the endpoint and the type parameter. initDbData restarts at page 1
 * and load-more moves to the next page, and both send their request through GetList.
 * GetListListener turns the JSON reply into row maps and passes them to setData, or calls
 * stopLoading on failure. Upload and delete events from EventBus trigger a refresh. The EventBus
 * subscription and pending requests last from onCreateView to onDestroyView.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.dranono.android.kunappcollect.ActivityShowDetailActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.ActivitiesCloudListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView2;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitiesCloudFragment extends FlexibleSpaceWithImageBaseFragment {
    /**
     * Read from the arguments in initView and compared with "参加" and "全部" in GetList, so it must
     * be set before any request is sent.
     */
    private String pubType;

    /**
     * Sent as the limit parameter; a page that returns fewer rows than this ends load-more.
     */
    private static final int PER_PAGE_SIZE = 20;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private ActivitiesCloudListAdapter mLoadAdapter;
    private View notDataView, errorView;
    private View closeX, checkSync, tipWrap;
    /**
     * The 1-based page last requested; it is also read when the reply arrives, and a value of 1
     * means the reply replaces the list instead of being appended.
     */
    private int globalPage = 1;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    };

    /**
     * pubType goes into the arguments Bundle, which the framework restores when the fragment is
     * recreated.
     */
    public static ActivitiesCloudFragment newInstance(String pubType) {
        Bundle args = new Bundle();
        args.putString("pubType", pubType);
        ActivitiesCloudFragment fragment = new ActivitiesCloudFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activities_cloud, container, false);
        // Paired with unregister in onDestroyView, so events are received only while the view
        // exists.
        EventBus.getDefault().register(this);

        initView(view);
        return view;
    }

    @Override
    protected void updateFlexibleSpace(int dragRange, View scrollView2) {

    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    private void initView(View view) {
        if (getArguments() != null) {
            pubType = getArguments().getString("pubType");
        }

        recyclerView = view.findViewById(R.id.Recycler);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads from page 1.
                initDbData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        initAdapter();

        // The loading placeholder stays until the first reply replaces it.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
    }

    @Override
    protected void onFragmentFirstVisible() {
        // The first load waits until the fragment first becomes visible, not until its view is
        // created.
        initDbData();
    }

    private void initAdapter() {
        mLoadAdapter = new ActivitiesCloudListAdapter(R.layout.item_activity_cloud2);
        // The page is incremented before the request; if it fails, stopLoading steps it back.
        // Example: page 2 fails, globalPage returns to 1, and the next load-more asks for page 2
        // again.
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                globalPage++;
                GetList(globalPage);

            }
        }, recyclerView);

        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());
        recyclerView.setAdapter(mLoadAdapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), ActivityShowDetailActivity.class);
                // act_id is held in the row map as an int; it is turned into a string and parsed
                // back before being sent as record_id.
                intent.putExtra("record_id", Integer.parseInt("" + mLoadAdapter.getData().get(position).get("act_id")));
                intent.putExtra("mode", config.CHECK_MODE);
                intent.putExtra("pubType", pubType);
                startActivity(intent);

            }

        });
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Tapping the empty view or the error view retries from page 1.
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
            public void onClick(View view) {
                initDbData();
            }
        });
    }

    /**
     * Public entry point that lets other code reload the list from page 1.
     */
    public void refreshList() {
        initDbData();
    }

    private void initDbData() {

        // A refresh always restarts from page 1, so the next response replaces the list. Pending
        // requests are dropped and load-more is held off until the page-1 response arrives.
        RxNoHttpUtils.cancel(this);
        mLoadAdapter.setEnableLoadMore(false);
        globalPage = 1;
        GetList(globalPage);
    }

    public void deleteRecordItem(int idx) {
    }

    /**
     * Example: a refresh returning 20 rows replaces the list and calls loadMoreComplete, so more
     * pages can load; 7 rows calls loadMoreEnd instead, and 0 rows also shows notDataView.
     */
    private void setData(boolean isRefresh, List<Map<String, Object>> data) {
        // Posting with no delay stops the refresh spinner on the next pass of the UI thread's
        // message loop.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);

            }
        }, 0);

        // Load-more is enabled again here because initDbData turned it off for the page-1 request.
        mLoadAdapter.setEnableLoadMore(true);
        int size = data == null ? 0 : data.size();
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
     * A failed request on page 1 only stops the spinner. On a later page, globalPage is rolled
     * back and loadMoreFail puts the load-more footer in its failed state.
     */
    private void stopLoading() {
        mRefreshLayout.setRefreshing(false);
        mLoadAdapter.setEnableLoadMore(true);
        if (globalPage > 1) {
            globalPage--;
            mLoadAdapter.loadMoreFail();
        }
    }

    //获取服务器数据
    private void GetList(final int page) {
        // Each request, including load-more, sets the loading placeholder as the empty view first.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        String url = Constant.URL_GETMYACTIVITY;
        Map<String, Object> map = new HashMap<String, Object>();
        // Example: pubType "参加" on page 3 posts limit 20, page 3 and type 2 to URL_GETMYACTIVITY;
        // any other value except "全部" sends type 1.
        int activityType = 1;//1 发起的，2参加的
        if (pubType.equals("参加")) activityType = 2;
        map.put("limit", PER_PAGE_SIZE);
        map.put("page", page);
        // The "全部" list uses its own URL and sends no type parameter.
        if (pubType.equals("全部")) {
            url = Constant.URL_GETALLACTIVITY;
        } else {
            map.put("type", activityType);
        }
        // The request is tagged with this fragment, the same object passed to RxNoHttpUtils.cancel
        // in initDbData and onDestroyView.
        RxNoHttpUtils.rxNohttpRequest().post().url(url).setSign(this)
                .addParameter(map)
                .builder(JSONObject.class, GetListListener).requestRxNoHttp();
    }

    /**
     * Handles the success codes 1 (rows in data), -1 (not logged in) and 0 (no data); any other
     * code leaves the list as it is.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject json) {

            try {
                int success = json.getInt("success");
                String message = json.getString("message");

                if (success == 1) {
                    Log.d("333333333333", new Gson().toJson(json));
                    JSONArray ja = json.getJSONArray("data");
                    List<Map<String, Object>> pageData = new ArrayList<>();
                    // Each field is read with a getX call that throws JSONException for a missing
                    // key, and the catch below then skips setData for the whole page.
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject activityJSONObject = ja.getJSONObject(i);

                        String act_title = activityJSONObject.getString("act_title");
                        int act_id = activityJSONObject.getInt("act_id");
                        String act_images = activityJSONObject.getString("act_images");
                        long act_start_date = activityJSONObject.getLong("act_start_date");
                        long act_end_date = activityJSONObject.getLong("act_end_date");
                        String act_desc = activityJSONObject.getString("act_desc");
                        int act_is_ident = activityJSONObject.getInt("act_is_ident");
                        int act_need_members = activityJSONObject.getInt("act_need_members");
                        String act_start_place = activityJSONObject.getString("act_start_place");
                        String act_to_place = activityJSONObject.getString("act_to_place");
                        int act_need_days = activityJSONObject.getInt("act_need_days");
                        int act_need_money = activityJSONObject.getInt("act_need_money");
                        String act_insurance = activityJSONObject.getString("act_insurance");
                        String act_traffic = activityJSONObject.getString("act_traffic");
                        String user_nickname = activityJSONObject.getString("user_nickname");
                        String user_ico = activityJSONObject.getString("user_ico");
                        int act_status = activityJSONObject.getInt("act_status");

                        Map<String, Object> map = new HashMap<>();
                        map.put("act_title", act_title);
                        map.put("act_id", act_id);
                        map.put("act_images", act_images);
                        map.put("act_start_date", act_start_date);
                        map.put("act_end_date", act_end_date);
                        map.put("act_desc", act_desc);
                        map.put("act_is_ident", act_is_ident);
                        map.put("act_need_members", act_need_members);
                        map.put("act_start_place", act_start_place);
                        map.put("act_to_place", act_to_place);
                        map.put("act_need_days", act_need_days);
                        map.put("act_need_money", act_need_money);
                        map.put("act_insurance", act_insurance);
                        map.put("act_traffic", act_traffic);
                        // The nickname and icon are stored under the keys userName and avaterPic,
                        // not under their JSON names.
                        map.put("userName", user_nickname);
                        map.put("avaterPic", user_ico);
                        map.put("act_status", act_status);

                        pageData.add(map);

                    }
                    // The page is read when the reply arrives, so page 1 replaces the list and
                    // later pages are appended.
                    boolean isFresh = (globalPage == 1);
                    setData(isFresh, pageData);

                }
                // Stops loading, shows the empty view and displays a toast asking the user to log
                // in.
                if (success == -1) {
                    stopLoading();
                    mLoadAdapter.setEmptyView(notDataView);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");

                }
                //无数据
                if (success == 0) {
                    // An empty page: on page 1 it clears the list and shows notDataView, and on
                    // any page the size of 0 ends load-more.
                    boolean isFresh = (globalPage == 1);
                    setData(isFresh, new ArrayList<>());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Throwable e) {
            // Network or parse failures show errorView, whose tap retries from page 1, along with
            // a toast.
            stopLoading();
            mLoadAdapter.setEmptyView(errorView);
            ToastUtil.getShortToastByString(Myapplication.getContext(), "加载失败，请稍后重试！");
        }
    };

    @Subscribe
    public void onPostEvent(PostEvent event) {
        switch (event.getMsg()) {
            case "UploadActivitySuccess":
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        initDbData();
                    }
                });
                break;
            case "delActivitySuccess":
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        initDbData();
                    }
                });
                break;
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        // Stops event delivery and cancels requests tagged with this fragment, so no reply reaches
        // the views after they are gone.
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(this);
    }

}
