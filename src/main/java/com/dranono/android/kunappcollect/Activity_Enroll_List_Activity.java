/*
 * Loads the paged list of enrollments for the record whose id arrives as the "record_id" intent
 * extra, posting id, limit and page and turning each JSON item into a map for the adapter.
 * Pull-to-refresh, taps on the empty or error view, and a "controlSuccess" EventBus message all go
 * through initDbData, which restarts from page 1. Scrolling to the end asks for the next page. A
 * generation counter drops responses from requests started before the latest refresh.
 * mResponsePage tells setData and onLoadFailed whether a response replaces the list or adds to it.
 * Tapping a row opens its details only for the enrollee or the activity's owner.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.ActivitiesCloudEnrollListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.io.Serializable;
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
 * The type Activity enroll list activity.
 */
public class Activity_Enroll_List_Activity extends CommonActivity {
    private CustomToolbarView Ctoolbar;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Sent as "limit"; a page with fewer items than this ends load-more.
     */
    private static final int PER_PAGE_SIZE = 20;
    /**
     * Next page to request: reset to 1 by initDbData, raised before each load-more and lowered
     * again when a later page fails, so a retry asks for the same page.
     */
    private int globalPage = 1;
    /**
     * Raised only by initDbData, so a load-more still in flight when a refresh starts is ignored
     * too.
     */
    private int mRequestGeneration;
    /**
     * Page of the last accepted response, set just before GetListListener runs because that
     * listener reads it instead of globalPage.
     */
    private int mResponsePage = 1;
    private ActivitiesCloudEnrollListAdapter mLoadAdapter;
    private View notDataView;
    private View errorView;
    private String userId;
    /**
     * -1 when the extra is absent; sent as the "id" parameter.
     */
    private int mRecordItemId;
    /**
     * Owner of the activity; the click handler compares it with the logged-in user id.
     */
    private int act_user_id;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity__enroll__list_);
        // Registration lets onPostEvent receive events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        userId = UserPreference.getInstance().getString("userid", "0");
        // Falls back to "0" so the Integer.parseInt calls in the row click handler get a number
        // instead of an empty string.
        if (userId == null || userId.equals("")) {
            userId = "0";
        }
        initView();
    }

    private void initView() {
        Intent data = getIntent();
        if (null != data) {
            mRecordItemId = data.getIntExtra("record_id", -1);
            act_user_id = data.getIntExtra("act_user_id", -1);
        }
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "报名进度");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {

            }

            @Override
            public void onRight2Click() {

            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.Recycler);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initDbData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        initAdapter();
        // The loading layout stands in as the empty view until the first response replaces it.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        //请求数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDbData();
            }
        }, 300);
    }

    private void initAdapter() {
        mLoadAdapter = new ActivitiesCloudEnrollListAdapter(R.layout.item_enroll_list);
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is bumped before the request so the next page is asked for.
                globalPage++;
                GetList(globalPage);
            }
        }, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(mLoadAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                int fromType = -1;
                // The map value is an Integer put there by the parser, so the cast unboxes it. A
                // match makes fromType 0, meaning the user is the enrollee.
                if (Integer.parseInt(userId) == (int) mLoadAdapter.getData().get(position).get("user_id")) {
                    fromType = 0;
                }
                // This check runs second, so the owner wins when both match. For example, with
                // userId "7", a row user_id of 7 and act_user_id 7, fromType ends as 1.
                if (Integer.parseInt(userId) == act_user_id) {
                    fromType = 1;
                }
                if (fromType != -1) {
                    Intent intent = new Intent(Activity_Enroll_List_Activity.this, JoinActivityFillDataActivity.class);
                    // The row map is a HashMap built in GetListListener, which is why it can go
                    // into the intent as Serializable.
                    intent.putExtra("data", (Serializable) mLoadAdapter.getData().get(position));
                    intent.putExtra("fromType", fromType);
                    startActivity(intent);
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(),
                            "您无权查看Ta的报名信息或您未登录！");
                }
            }
        });
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                return false;
            }
        });
        // The empty and error views both retry from page 1 when tapped.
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
     * 刷新
     */
    public void refreshList() {
        initDbData();
    }

    /**
     * Init db data.
     */
    private void initDbData() {
        // Resets the page and starts a new generation so in-flight responses are dropped.
        // Load-more is disabled while page 1 is fetched, so scrolling cannot start a parallel
        // request.
        globalPage = 1;
        mRequestGeneration++;
        mLoadAdapter.setEnableLoadMore(false);
        GetList(globalPage);
    }

    /**
     * A failure on page 1 shows errorView and turns load-more back on. A failure on a later page
     * rolls the page back, so a page-3 failure sets globalPage from 3 to 2 and the next load-more
     * asks for page 3 again.
     */
    private void onLoadFailed() {
        mRefreshLayout.setRefreshing(false);
        if (mResponsePage == 1) {
            mLoadAdapter.setEnableLoadMore(true);
            mLoadAdapter.setEmptyView(errorView);
        } else {
            globalPage--;
            mLoadAdapter.loadMoreFail();
        }
    }

    private void setData(boolean isRefresh, List< Map<String, Object> > data) {
        // Stopping the spinner is posted to the view's queue so it runs after the current work on
        // the UI thread.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        }, 0);
        final int size = data == null ? 0 : data.size();
        // A refresh replaces the whole list, even with an empty page. An append adds only a
        // non-empty page.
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

        // With 20 items the adapter keeps load-more open; with 13 it ends. If the total is exactly
        // 20, the next request returns 0 items and ends it then.
        if (size < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    /**
     * The Get list listener.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        // Handles the codes 1 (data), -1 (not logged in) and 0 (no data) in separate checks. A
        // JSONException from any read goes to onLoadFailed.
        @Override
        public void onNext(JSONObject response) {
            try {
                Log.d("333333333333", new Gson().toJson(response));
                int success = response.getInt("success");// 返回结果
                String message = response.getString("message");// 返回结果说明
                if (success == 1) {
                    // If any item lacks a field or has a mistyped one, a JSONException is thrown,
                    // the whole page is dropped, and the load is reported as failed.
                    JSONArray dataObj = response.getJSONArray("data");
                    List< Map<String, Object> > allList = new ArrayList<>();
                    for(int i = 0; i< dataObj.length();i++){
                        JSONObject itemObj = dataObj.getJSONObject(i);

                        int sign_id = itemObj.getInt("sign_id");//报名ID
                        int sign_act_id = itemObj.getInt("sign_act_id");//活动ID
                        int user_id = itemObj.getInt("user_id");//用户ID
                        String user_truename = itemObj.getString("user_truename");//真实姓名
                        String user_phone = itemObj.getString("user_phone");//手机号
                        String user_email = itemObj.getString("user_email");//邮箱
                        String user_ico = itemObj.getString("user_ico");//用户头像
                        int user_sex = itemObj.getInt("user_sex");//用户性别
                        String user_intro = itemObj.getString("user_intro");//用户简介
                        long sign_date = itemObj.getLong("sign_date");//报名时间
                        int sign_status = itemObj.getInt("sign_status");//报名状态

                        Map<String, Object> bean = new HashMap<>();
                        bean.put("sign_id", sign_id);
                        bean.put("sign_act_id", sign_act_id);
                        bean.put("user_id", user_id);
                        bean.put("user_truename", user_truename);
                        bean.put("user_phone", user_phone);
                        bean.put("user_email", user_email);
                        bean.put("user_ico", user_ico);
                        bean.put("user_sex", user_sex);
                        bean.put("user_intro", user_intro);
                        bean.put("sign_date", sign_date);
                        bean.put("sign_status", sign_status);

                        allList.add(bean);
                    }

                    // The page of the request is used, so page 1 replaces the list
                    // and later pages append.
                    boolean isRefresh = mResponsePage == 1;//是否为第一页数据
                    setData(isRefresh, allList);
                }
                if(success == -1){
                    mLoadAdapter.setEmptyView(notDataView);
                    // When the user is not logged in, page 1 is replaced by an empty list and a
                    // later page adds nothing; either way load-more ends because the size is 0.
                    setData(mResponsePage == 1, new ArrayList<Map<String, Object>>());
                    ToastUtil.getShortToastByString(Myapplication.getContext(),
                            "您尚未登录，请先登录！");
                }
                if(success == 0){
                    boolean isRefresh = mResponsePage == 1;//是否为第一页数据
                    setData(isRefresh, new ArrayList<Map<String, Object>>());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onLoadFailed();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            onLoadFailed();
        }

    };

    /**
     * Get list.
     *
     * @param p 请求的页数
     */
    private void GetList(int p) {
        // Each request shows the loading layout as the empty view until setData or onLoadFailed
        // sets notDataView or errorView.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        // The generation and page are captured now so the callback can tell whether a newer
        // refresh has started since this request.
        final int generation = mRequestGeneration;
        final int page = p;
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_JOINACTIVITYMEMBERLIST)
                .addParameter("id", mRecordItemId)
                .addParameter("limit", PER_PAGE_SIZE)
                .addParameter("page", p)
                .builder(JSONObject.class, new OnIsRequestListener<JSONObject>() {
                    @Override
                    public void onNext(JSONObject response) {
                        // For example, if a page-2 request from generation 3 answers after a
                        // refresh has raised the counter to 4, the two values differ and the
                        // response is ignored.
                        if (generation == mRequestGeneration) {
                            mResponsePage = page;
                            GetListListener.onNext(response);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (generation == mRequestGeneration) {
                            mResponsePage = page;
                            GetListListener.onError(throwable);
                        }
                    }
                })
                .requestRxNoHttp();
    }

    public void deleteRecordItem(int id) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }

    @Subscribe
    public void onPostEvent(PostEvent event) {
        String msg = event.getMsg();
        // Only "controlSuccess" triggers a reload; other messages are ignored.
        switch (msg) {
            case "controlSuccess":
                // The work is posted to the refresh layout, so the spinner and the reload run on
                // the UI thread even when the event was posted from another thread.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        refreshList();
                    }
                });
                break;
        }
    }

}
