/*
 * Shows one page at a time of cloud media items for the sync id and species id given in the
 * launching intent, in a one-column grid with load-more paging. Setup reads the extras, fits the
 * toolbar below the status bar, builds the adapter and loads page one after a short delay. GetList
 * posts the request, and GetListListener turns each JSON entry into a CloudRecordTplSection map
 * before setData replaces or appends the rows. The shared globalPage field drives all of this: it
 * is reset to 1 to refresh, raised by load-more, rolled back when a later page fails, and read by
 * the response handler to choose between replacing and appending.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.RecordCloudListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.entity.CloudRecordTplSection;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableRecyclerView;
import com.dranono.android.kunappcollect.utils.DecorUtils;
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

// 云端项目模板素材列表
public class ProjectDetailTemp extends CommonActivity {

    private CustomToolbarView Ctoolbar;
    private View CtoolbarWrap;
    private ObservableRecyclerView recyclerView;
    private RecordCloudListAdapter mLoadAdapter;
    /**
     * Used as the toolbar wrapper's top padding, so the toolbar is drawn below the status bar.
     */
    private int StratusBarHeight;

    private View notDataView;
    private View errorView;

    /**
     * Sent as the request's limit and compared in setData: a page with fewer than 33 items means
     * there are no more pages.
     */
    private static final int PER_PAGE_SIZE = 33;
    /**
     * Page 1 marks a refresh, so the response replaces the list; any higher value marks a
     * load-more, so the response is appended.
     */
    private int globalPage = 1;

    private String sync_id; // 同步id
    private String species_id; // 模板ID
    private String postTitle;
    /**
     * Defaults to 0 when the extra is absent; GetList reads the stored cookie only for 1 or 2.
     */
    private int my_proj_type_cloud;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project_detail);

        if(getIntent() != null) {
            my_proj_type_cloud = getIntent().getIntExtra("my_proj_type_cloud", 0);
            sync_id = getIntent().getStringExtra("sync_id");
            species_id = getIntent().getStringExtra("species_id");
            postTitle = getIntent().getStringExtra("postTitle");
        }

        StratusBarHeight = DecorUtils.getStratusBarHeight(this);

        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        Ctoolbar = findViewById(R.id.Ctoolbar);
        // 设置自定义toolbar
        initCustomToolbarNav(Ctoolbar, postTitle);
        Ctoolbar.getTitleView().getPaint().setFakeBoldText(true); // 标题加粗
        CtoolbarWrap.setPadding(0, StratusBarHeight, 0, 0);
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() { // 返回
                onBackPressedSupport();
            }
            @Override
            public void onRight1Click() { // 按钮1点击事件

            }
            @Override
            public void onRight2Click() { // 按钮2点击事件

            }
        });

        initView();


    }


    private void initView() {
        recyclerView = findViewById(R.id.scroll);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setHasFixedSize(true);
        initAdapter();
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        recyclerView.setTouchInterceptionViewGroup((ViewGroup) findViewById(R.id.fragment_root));


        // Waits 300 ms before the first load; the Handler is made on the main thread, so
        // initDbData runs there too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDbData();
            }
        }, 300);

    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        mLoadAdapter = new RecordCloudListAdapter(R.layout.item_aroundpic, 0, 5);
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request is sent; onError lowers it again, so a
                // retry asks for the same page.
                globalPage +=1;

                GetList(globalPage);
            }
        }, recyclerView);
        // Load-more fires once three items remain below the visible ones.
        mLoadAdapter.setPreLoadNumber(3);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(mLoadAdapter);
        // item的点击事件，查看图片
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                CloudRecordTplSection recordItem = mLoadAdapter.getData().get(position);
                Intent intent = new Intent(ProjectDetailTemp.this, BrowserActivity.class);
                // uf_id is kept in the map as a String, so it is parsed here; uf_cate was stored
                // from getInt, so it unboxes to an int.
                intent.putExtra("mBoundPicId", Integer.parseInt((String)recordItem.t.get("uf_id")));
                intent.putExtra("mBoundMediaType", (int)recordItem.t.get("uf_cate"));
                startActivity(intent);
            }
        });

        // item的长按点击事件
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Both the empty view and the error view reload from page one when tapped.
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
     * Resetting to page 1 makes the response handler treat the result as a refresh.
     */
    private void initDbData() {
        globalPage = 1;
        GetList(globalPage);

    }

    /**
     * Refresh with 33 items replaces the list and calls loadMoreComplete, so paging continues;
     * refresh with 10 replaces the list and ends paging; load-more with 0 adds nothing, sets the
     * empty view and ends paging.
     */
    private void setData(boolean isRefresh, List<CloudRecordTplSection> list) {
        int size = list == null ? 0 : list.size();
        if (isRefresh) {
            mLoadAdapter.setNewData(list);
            if(size == 0){
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else {  // 加载下一页
            if (size > 0) {
                mLoadAdapter.addData(list);
            } else {
                mLoadAdapter.setEmptyView(notDataView);
            }
        }

        if(size < PER_PAGE_SIZE){
            // Passing false keeps the end-of-list footer visible instead of hiding it.
            mLoadAdapter.loadMoreEnd(false);
        }else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    /**
     * 获取项目信息列表
     * @param page 页数
     */
    private void GetList(int page) {
        // Every request, load-more included, installs the loading layout as the adapter's empty
        // view.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        String cookie = "";
        if (my_proj_type_cloud == 1 || my_proj_type_cloud == 2) {
            cookie = UserPreference.getInstance().getString("cookie",null);
        }
        // setSign(this) tags the request with this activity, which lets RxNoHttpUtils.cancel(this)
        // in onDestroy stop it.
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_GETCLOUDPROJECTSUCAI)
                .addParameter("limit", PER_PAGE_SIZE)
                .addParameter("sync_id", sync_id)
                .addParameter("page", page)
                .addParameter("species_id", species_id) // 模板id
                .builder(JSONObject.class, GetListListener)
                .requestRxNoHttp();

    }

    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                // A missing success or message key throws JSONException, which is caught below, so
                // the whole response is dropped.
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                Log.d("ppppppppppp", "onNext: " + new Gson().toJson(jsonObject));

                if (success == 1) {
                    // 拿到图片列表
                    JSONArray data = jsonObject.getJSONArray("data");
                    List<CloudRecordTplSection> list = new ArrayList<>();
                    // Every entry must carry all seven keys; if one is missing, the exception ends
                    // the loop and none of this page is shown.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject myObj = data.getJSONObject(i);


                        String user_name = myObj.getString("user_name"); // 录入的人
                        String ident_name_zh = myObj.getString("ident_name_zh"); // 鉴定名 中文
                        String ident_name = myObj.getString("ident_name"); // 学名
                        String user_head = myObj.getString("user_head"); // 用户头像
                        String uf_id = myObj.getString("uf_id"); // 图片id
                        String uf_src = myObj.getString("uf_src"); // 图片地址
                        int uf_cate = myObj.getInt("uf_cate"); // 媒体类型

                        Map<String, Object> map = new HashMap<>();
                        map.put("user_name", user_name);
                        map.put("ident_name_zh", ident_name_zh);
                        map.put("ident_name", ident_name);
                        map.put("user_head", user_head);
                        map.put("uf_id", uf_id);
                        map.put("uf_src", uf_src);
                        map.put("uf_cate", uf_cate);

                        list.add(new CloudRecordTplSection(map));
                    }
                    // The page is read when the response arrives, so a refresh started after a
                    // load-more still counts as page 1.
                    boolean refresh = (globalPage == 1);
                    setData(refresh, list);
                }
                // A not-logged-in response only shows a toast; the list and the paging state stay
                // as they were.
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                // Success 0 is handled as an empty page: on page 1 it shows notDataView, and since
                // 0 < 33 paging ends.
                if (success == 0) {
                    boolean refresh = (globalPage == 1);
                    setData(refresh, new ArrayList<CloudRecordTplSection>());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // On page 1 the error view replaces the list. On a later page the counter goes back,
            // so a failure on page 3 leaves globalPage at 2, and loadMoreFail lets the footer
            // retry page 3.
            if (globalPage == 1) {
                mLoadAdapter.setEmptyView(errorView);
            } else {
                globalPage -= 1;
                mLoadAdapter.loadMoreFail();
            }
            Log.d("tttttttttttttttttt", new Gson().toJson(e));

        }
    };



    /**
     * Only createRecord and updateRecord messages reload the list from page one; other messages
     * are ignored.
     */
    @Subscribe
    public void onPostEvent(PostEvent event) {
        String msg = event.getMsg();
        switch (msg){
            case "createRecord":
            case "updateRecord":
            {
                refreshList();
                break;
            }
        }
    }

    private void refreshList(){
        // 刷新列表
        initDbData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery and cancels pending requests tagged with this activity, so no
        // callback touches the adapter after destruction.
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(this);
    }
}
