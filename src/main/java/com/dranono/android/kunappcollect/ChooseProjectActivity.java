/*
 * Shows the locally stored project records as a paged list ordered by lastClickTime descending and
 * lets the user pick one, which is posted on the EventBus before the screen closes. initView wires
 * the toolbar, pull-to-refresh and adapter. After 300 ms, initDbData counts the rows, derives
 * pageCount and loads page 1. getDbData reads one page on a ThreadUtil worker and, back on the UI
 * thread, replaces or extends projectRecordMapList and hands the page to setData. A row tap runs
 * setCheck and then saveChooseProjectId, which both work on projectRecordMapList, so a tap needs
 * at least one page to have loaded.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.dranono.android.kunappcollect.adapter.ChooseProjectAdapter;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseProjectActivity extends CommonActivity{

    private RecyclerView recyclerView;
    private ChooseProjectAdapter mLoadAdapter;
    private CustomToolbarView Ctoolbar;

    private View notDataView;
    private View errorView;

    /**
     * pageCount is the number of 18-row pages derived in initDbData. mNextRequestPage is the
     * 1-based page that getDbData fetches, and it is reset to 1 on each full reload.
     */
    private int pageCount = 1;
    private int mNextRequestPage = 1;

    private static final int PER_PAGE_SIZE = 18;

    /**
     * Id handed in through the "chooseProjectid" extra, or 0 when the extra is absent; the row
     * with this id comes back pre-checked.
     */
    private int chooseProjectid;

    private int dbTotalNumber;
    private ProjectDbAdapter recordDbAdapter;
    /**
     * Every row loaded so far, as a map with "title", "id" and "isChecked"; it stays null until
     * the first page reaches the UI thread.
     */
    private List<Map<String, Object>> projectRecordMapList;
    private SwipeRefreshLayout mRefreshLayout;
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_choose_project);
        // Paired with unregister in onDestroy; registration needs the @Subscribe method further
        // down.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView(){

        if (getIntent() != null) {
            chooseProjectid = getIntent().getIntExtra("chooseProjectid",0);
        }

        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "选择项目");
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

        recordDbAdapter = new ProjectDbAdapter(this);
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(1);
        dividerLine.setColor(0xffdddddd);
        //给RecyclerView添加空间分隔线
        recyclerView.addItemDecoration(dividerLine);
        initAdapter();
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        // The first read is deferred 300 ms on the main looper; only the page query itself later
        // moves to a worker thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDbData();
            }
        }, 300);
    }

    private void initAdapter() {
        mLoadAdapter = new ChooseProjectAdapter(R.layout.item_identifier_choose);
        // Load-more advances only while pages remain. With 40 rows pageCount is 3, so requests
        // fetch pages 2 and 3, and any later request does nothing.
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (mNextRequestPage < pageCount) {
                    mNextRequestPage++;
                    getDbData();
                }

            }
        }, recyclerView);
        recyclerView.setAdapter(mLoadAdapter);

        // The tapped position indexes projectRecordMapList, which holds the rows in the same order
        // the adapter shows them.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                setCheck(position);
            }
        });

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
     * Clears every flag first, so the check below always reads false and marks the tapped row,
     * leaving exactly one row checked. The list is then redrawn as a refresh, and 20 ms later the
     * choice is saved and the activity finishes.
     */
    private void setCheck(int position){
        for(int i=0;i<projectRecordMapList.size();i++){
            Boolean ischeck = false;
            projectRecordMapList.get(i).put("isChecked",ischeck);
        }

        if((Boolean) projectRecordMapList.get(position).get("isChecked")){
            projectRecordMapList.get(position).put("isChecked", false);
        }else{
            projectRecordMapList.get(position).put("isChecked", true);
        }

        // A new list holding the same maps, so the adapter's list and the field are separate
        // objects.
        setData(true, new ArrayList<>(projectRecordMapList));

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                saveChooseProjectId();
            }
        }, 20);
    }

    private void refreshList() {
        initDbData();
    }


    /**
     * Resets to page 1 before loading, so the reload replaces the list instead of appending to it.
     */
    private void initDbData() {
        dbTotalNumber = recordDbAdapter.getCount();
        // Ceiling division of the row count by 18: 40 rows give (40+17)/18 = 3 pages, and 0 rows
        // give 0.
        pageCount = (dbTotalNumber + PER_PAGE_SIZE -1 )/PER_PAGE_SIZE;

        mNextRequestPage = 1;
        getDbData();
    }

    /**
     * Shows the loading view, then queries page mNextRequestPage off the UI thread, opening and
     * closing the DB adapter around the query.
     */
    private void getDbData() {
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                recordDbAdapter.open();
                List<ProjectRecord> projectRecordList = recordDbAdapter.getAllItems(null,null,"lastClickTime desc",mNextRequestPage,PER_PAGE_SIZE);

                // This page's rows are collected here. The field that setCheck and
                // saveChooseProjectId work on is updated on the UI thread.
                final List<Map<String, Object>> pageList = new ArrayList<>();
                ProjectRecord mproject = null;
                for(int i= 0; i< projectRecordList.size();i++){
                    mproject = projectRecordList.get(i);
                    Map item = new HashMap();
                    item.put("title", mproject.getTitle());
                    item.put("id",mproject.getId());

                    // Rows matching chooseProjectid start checked; every other row starts
                    // unchecked.
                    if(chooseProjectid == mproject.getId()){
                        item.put("isChecked",true);
                    }else{
                        item.put("isChecked",false);
                    }
                    pageList.add(item);
                }

                recordDbAdapter.close();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Page 1 starts a fresh list and later pages append. setData receives only
                        // this page either way, so the adapter also replaces or appends to match.
                        final boolean flag = mNextRequestPage == 1 ? true :false;
                        if (flag) {
                            projectRecordMapList = new ArrayList<>(pageList);
                        } else {
                            projectRecordMapList.addAll(pageList);
                        }
                        setData(flag,pageList);
                    }
                });
            }
        });
    }

    private void setData(boolean isRefresh, List<Map<String,Object>> data) {

        // Stops the pull-to-refresh spinner through a post on its view, whichever path loaded the
        // data.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        },0L);
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mLoadAdapter.setNewData(data);
            if (size == 0) {
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else {
            // On an appended page, zero rows switch to the empty view as well.
            if (size > 0) {
                mLoadAdapter.addData(data);
            } else {
                mLoadAdapter.setEmptyView(notDataView);
            }
        }
        // A page shorter than 18 rows is treated as the last one and ends load-more. A full page
        // keeps load-more open, and the pageCount check then decides whether anything more is
        // fetched.
        if (size < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    /**
     * Copies the title and id of the checked row into a JSON object. If several rows were checked
     * the last one wins, and with none the object stays empty. The result is posted as
     * "saveChooseProjectId" and the activity closes.
     */
    private void saveChooseProjectId(){
        JSONObject jo = new JSONObject();

        try {
            for(int i= 0; i< projectRecordMapList.size();i++){
                Boolean ischeck = (Boolean) projectRecordMapList.get(i).get("isChecked");
                if(ischeck){
                    jo.put("title",projectRecordMapList.get(i).get("title"));
                    jo.put("id",projectRecordMapList.get(i).get("id"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        EventBus.getDefault().post(new PostEvent("saveChooseProjectId",jo));
        finish();
    }


    @Subscribe
    public void onPostEvent(PostEvent event) {

        Objects.requireNonNull(event.getMsg());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
