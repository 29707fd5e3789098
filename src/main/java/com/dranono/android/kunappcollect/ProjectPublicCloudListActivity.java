/*
 * Shows a paged, pull-to-refresh list of public cloud projects, fetched one page per POST request
 * to the cloud-project URL. The first page, each refresh and each retry go through GetList and
 * GetListListener, which parse the JSON rows into ProjectRecord objects and switch between the
 * list and a retry view. Reaching the bottom goes through GetMoreList and GetMoreListListener,
 * which show a footer row and then append the next page. articleList is shared by both paths and
 * by the adapter; rows with mType set are synthetic footer rows for the spinner or the no-more
 * notice. EmptyStatus gates bottom loads and globalPage holds the last page requested, and both
 * are reset to reload from page 1.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.listener.EndlessRecyclerViewScrollListener;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.view.CommonPopupWindow;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectPublicCloudListActivity extends CommonActivity{
    private CustomToolbarView Ctoolbar;
    private RecyclerView mRecy;
    private SwipeRefreshLayout mRefreshLayout;
    private BaseRecyclerAdapter mAdapter;
    private View noNetwork,onloading;
    private CommonPopupWindow SortCommonPopupWindow; //排序弹出框
    private boolean loading = false;

    private ProjectDbAdapter projectDbAdapter;
    /**
     * Backing list for mAdapter, filled by both response listeners. While a next page is loading,
     * or after the last page, its final row is a footer record that has only its mType set.
     */
    private List<ProjectRecord> articleList= new ArrayList<>();

    /**
     * Last page number sent. It starts at 1, GetMoreList raises it before each request,
     * GetMoreListListener.onError lowers it again when it drops the loading footer, and the
     * refresh paths put it back to 1.
     */
    private int globalPage = 1;
    private int addSize;//添加的数量
    private boolean noMore = false;
    private boolean isLoading = false;
    /**
     * When true, onBottom ignores the bottom. onBottom sets it after starting a load. It is
     * cleared by refreshAround and refreshList, by a next page appended after a footer, and by a
     * failed next-page request that removes the loading footer. A next-page answer of 0 sets it
     * and leaves it set until a refresh.
     */
    private boolean EmptyStatus = false;

    private View sorting;//排序
    private TextView sortText;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.sorting) {
                SortCommonPopupWindow.showPopupWindow(sorting,
                        ScreenUtil.dp2px(ProjectPublicCloudListActivity.this, 5.0f),
                        -ScreenUtil.dp2px(ProjectPublicCloudListActivity.this, 2.0f));
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project_public_cloud);
        initView();
    }

    private void initView(){
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "公共项目");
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

        // The popup is built from its own layout here, but its option listeners are wired only at
        // the end of initView, in initSortPopupWindow.
        SortCommonPopupWindow = new CommonPopupWindow(this,R.layout.popup_window_sort_pub_cloud);
        noNetwork = findViewById(R.id.noNetwork);
        onloading = findViewById(R.id.onloading);
        mRecy = findViewById(R.id.recy);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        sorting = findViewById(R.id.sorting);
        sortText = findViewById(R.id.sortText);

        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Pull-to-refresh runs refreshAround, which cancels requests and reloads from page 1.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshAround();
            }
        });
        // The same manager is handed to the endless-scroll listener so that it can work out bottom
        // and top positions for this list.
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,false);
        mRecy.setLayoutManager(layoutManager);
        mRecy.setHasFixedSize(false);
        mRecy.setNestedScrollingEnabled(true);
        mRecy.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // While the refresh spinner shows, each scroll event queues a full adapter
                // refresh. It goes through post because RecyclerView rejects adapter notifications
                // made while it is scrolling or computing a layout.
                if (mRefreshLayout.isRefreshing()) {
                    mRecy.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    return;
                }
            }

            @Override
            public void onBottom(int lastPosition, RecyclerView view) { //触底回调
                // The gate is closed right after the call, so further bottom callbacks from the
                // same fling do not send a second next-page request before a listener reopens it.
                if(!EmptyStatus){
                    GetMoreList();
                    EmptyStatus = true;
                }
            }

            @Override
            public void onTop(int firstPosition, RecyclerView view) {}
        });
        // Two view types are used. Footer rows, recognised by one of the two marker strings in
        // mType, get the footer layout, and every other row gets the project card layout.
        mAdapter = new BaseRecyclerAdapter<ProjectRecord>(this,articleList) {

            private static final int TYPE_NORMAL = 2;
            private static final int TYPE_FOOTER = 4;
            @Override
            public int getItemViewType(int position) {
                ProjectRecord record = articleList.get(position);
                if(record.getmType()=="加载更多"||record.getmType()=="没有更多了"){
                    return TYPE_FOOTER;
                }
                return TYPE_NORMAL;
            }

            @Override
            public void bindData(final RecyclerViewHolder holder, int position, final ProjectRecord item) {
                // For a footer, the no-more marker hides the spinner and shows the tip text, and
                // the loading marker shows and spins the wheel and hides the tip.
                if(item.getmType()=="加载更多"||item.getmType()=="没有更多了"){
                    if(item.getmType().equals("没有更多了")){
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.GONE);
                        holder.getView(R.id.nomoretips).setVisibility(View.VISIBLE);
                    }else{
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.VISIBLE);
                        holder.getProgressWheel(R.id.rcv_load_more).spin();
                        holder.getView(R.id.nomoretips).setVisibility(View.GONE);
                    }
                }else{
                    // Project rows are filled by SyncUtil's item binder. The join button only
                    // relabels the text on this holder and sends no request.
                    SyncUtil.getInstance(ProjectPublicCloudListActivity.this).setProjectItemView(ProjectPublicCloudListActivity.this,2,holder,item);
                    holder.getRecyclerView(R.id.recycler_view);

                    holder.getView(R.id.joinProject).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.getTextView(R.id.joinText).setText("已加入");
                        }
                    });

                }
            }

            @Override
            public int getItemLayoutId(int viewType) {
                // Any view type other than the footer falls to the project card layout.
                switch (viewType) {
                    case TYPE_FOOTER:
                        return R.layout.layout_recyclerview_footer;
                    default:
                        return R.layout.item_project_cloud;
                }
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener(){
            @Override
            public void onItemClick(View itemView, int position) {
                // Only records whose mType is null open the details screen, passed as a
                // Serializable extra along with regProjectType 2. Footer rows have a marker set,
                // so tapping them does nothing.
                ProjectRecord projectCloudRecord = articleList.get(position);
                if(projectCloudRecord.getmType() == null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ProjectCloudRecord", projectCloudRecord);
                    Intent intent = new Intent(ProjectPublicCloudListActivity.this, ProjectDetailNewActivity.class);
                    intent.putExtra("regProjectType",2);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, int position) {
                articleList.get(position).getmType();
            }
        });
        mRecy.setAdapter(mAdapter);

        // The first page is requested 250 ms after setup, through a Handler on the current
        // thread's looper, once the adapter is attached.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                GetList();
            }
        }, 250);

        initSortPopupWindow();

    }

    private void refreshAround() {
        // Requests tied to this activity are cancelled before the list is cleared. Without that, a
        // late response for an earlier page would append its rows to the cleared list.
        RxNoHttpUtils.cancel(this);
        articleList.clear();
        mAdapter.notifyDataSetChanged();
        EmptyStatus = false;
        globalPage = 1;
        GetList();
    }

    private void initSortPopupWindow(){
        // Each of the four options reloads page 1 through refreshList, then sets the label shown
        // next to the sort button and closes the popup.
        View DefultView =  SortCommonPopupWindow.getPopContentView().findViewById(R.id.defaultSort);
        View timesort1View =  SortCommonPopupWindow.getPopContentView().findViewById(R.id.timesort1);
        View timesort2View =  SortCommonPopupWindow.getPopContentView().findViewById(R.id.timesort2);
        View publicProjectIjoin = SortCommonPopupWindow.getPopContentView().findViewById(R.id.publicProjectIjoin);
        DefultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
                sortText.setText("全部项目");
                SortCommonPopupWindow.dismiss();
            }
        });
        timesort1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
                sortText.setText("时间正序");
                SortCommonPopupWindow.dismiss();
            }
        });
        timesort2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
                sortText.setText("时间倒序");
                SortCommonPopupWindow.dismiss();
            }
        });
        publicProjectIjoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshList();
                sortText.setText("我加入的");
                SortCommonPopupWindow.dismiss();
            }
        });
    }

    /**
     * Like refreshAround, this starts again from page 1 and reopens the load-more gate.
     */
    private void refreshList() {
        articleList.clear();
        loading = false;
        EmptyStatus = false;
        globalPage = 1;
        GetList();
    }

    /**
     * Sends the project type and the current globalPage. GetListListener appends to articleList
     * and does not replace it, so callers clear the list first when they want a fresh first page.
     */
    private void GetList(){
        RxNoHttpUtils.<JSONObject>rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_GETCLOUDPROJECT)
                .addParameter("type", config.PROJECT_TYPE_PUBLIC)
                .addParameter("page", globalPage)
                .builder(JSONObject.class,GetListListener)
                .requestRxNoHttp();
    }

    /**
     * Retry from the error view hides that view, shows the loading view and asks for globalPage
     * again without clearing the list.
     */
    public void noNetworkClick(View v){
        v.setVisibility(View.GONE);
        onloading.setVisibility(View.VISIBLE);
        GetList();
    }

    /**
     * Handles the first page, refreshes and retries. It decides between showing the list and
     * showing the retry view, and always stops the refresh spinner.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>(){
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                // success is read as 1 for data, -1 for not logged in and 0 for a failure whose
                // text is in message. The three checks are independent, so any other value changes
                // no view. A missing success or message key throws and goes to onError.
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if(success == 1){
                    JSONArray object = jsonObject.getJSONArray("data");
                    // Rows are built in a local list, so a JSONException partway through the array
                    // leaves articleList untouched; the exception is printed and the error view shown.
                    List<ProjectRecord> list = new ArrayList<ProjectRecord>();
                    for(int i=0;i<object.length();i++){
                        JSONObject item = object.getJSONObject(i);
                        String project_id = item.getString("id");
                        String project_type = item.getString("proj_type");
                        String proj_name = item.getString("proj_name");
                        String proj_date = item.getString("proj_date");
                        String tpl_id = item.getString("tpl_id");
                        // The cover is the first entry of proj_ico. If that array is empty, get(0)
                        // throws a JSONException, and the whole page goes to the error view.
                        String proj_cover = (String) item.getJSONArray("proj_ico").get(0);
                        String proj_founder = item.getString("proj_userid");
                        String proj_founder_name;
                        // user is optional and defaults to an empty name. The rest of the keys
                        // read with getString are required, and a missing one throws.
                        if(item.has("user")){
                            proj_founder_name = item.getString("user");
                        }else{
                            proj_founder_name="";
                        }
                        String proj_remarks = item.getString("proj_remark");
                        String sync_id = item.getString("sync_id");
                        String tpl_name_zh = item.getString("tpl_name_zh");

                        JSONArray object2;
                        // A missing member list becomes an empty array, so the record gets an
                        // empty avatar list rather than none.
                        if(item.has("proj_memb_info")){
                            object2 = item.getJSONArray("proj_memb_info") ;
                        }else{
                            object2 = new JSONArray() ;
                        }
                        List<String> headimgs = new ArrayList<>();
                        for(int j=0;j<object2.length();j++){
                            headimgs.add(object2.getJSONObject(j).getString("headimg"));
                        }

                        ProjectRecord projectCloudRecord = new ProjectRecord();
                        projectCloudRecord.setId(Integer.parseInt(project_id));
                        projectCloudRecord.setType(Integer.parseInt(project_type));
                        projectCloudRecord.setTitle(proj_name);
                        projectCloudRecord.setTplId(Integer.parseInt(tpl_id));
                        projectCloudRecord.setProjectCover(proj_cover);
                        projectCloudRecord.setAddtime(Long.parseLong(proj_date));
                        // The founder is stored as name, "@%@", then user id. For example, user
                        // "Li" with proj_userid "42" gives "Li@%@42", and with no user key it
                        // gives "@%@42".
                        projectCloudRecord.setFounder(proj_founder_name+"@%@"+proj_founder);
                        projectCloudRecord.setRemarks(proj_remarks);
                        projectCloudRecord.setSyncId(sync_id);
                        projectCloudRecord.setTplName(tpl_name_zh);
                        projectCloudRecord.setMemberAvatars(headimgs);
                        list.add(projectCloudRecord);
                    }
                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    // Posting with a 0 ms delay runs setRefreshing(false) from the message queue
                    // after this callback returns, not inside it.
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }, 0);
                    // A page with an empty data array still counts as success, so the list view is
                    // shown with whatever articleList already holds.
                    articleList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }
                // Not logged in shows the retry view, which calls noNetworkClick, and a fixed
                // login-required toast.
                if(success == -1){
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }, 0);
                    onloading.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noNetworkClick(v);
                        }
                    });
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                // Failure shows the retry view and a toast with the server's message text.
                if(success == 0){
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }, 0);
                    onloading.setVisibility(View.GONE);
                    noNetwork.setVisibility(View.VISIBLE);
                    noNetwork.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noNetworkClick(v);
                        }
                    });
                    ToastUtil.getShortToastByString(Myapplication.getContext(),message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors reuse onError, so they end in the same retry view as a network
                // error.
                onError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 0);
            onloading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noNetworkClick(v);
                }
            });
        }
    };

    /**
     * Adds the loading footer, then requests the page after globalPage. For example, with page 1
     * shown, globalPage becomes 2 and page 2 is requested.
     */
    private void GetMoreList(){
        // The footer is only added when real rows exist. GetMoreListListener relies on this when
        // it checks for an empty list.
        if(articleList!=null && articleList.size()>0){
            ProjectRecord article = new ProjectRecord();
            article.setmType("加载更多");
            articleList.add(article);
            // The insert notification is posted because this runs from a scroll callback, where
            // RecyclerView rejects direct adapter notifications.
            mRecy.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(articleList.size() -1);
                    mAdapter.notifyItemRangeChanged(articleList.size()-1, 1);
                }
            });
        }

        globalPage++;
        isLoading = true;
        RxNoHttpUtils.<JSONObject>rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_GETCLOUDPROJECT)
                .addParameter("type", config.PROJECT_TYPE_PUBLIC)
                .addParameter("page", globalPage)
                .builder(JSONObject.class,GetMoreListListener)
                .requestRxNoHttp();

    }

    /**
     * Handles next-page responses. It swaps the loading footer for the new rows, for the no-more
     * footer, or for nothing on error, and it reopens or keeps the bottom gate accordingly.
     */
    private OnIsRequestListener<JSONObject> GetMoreListListener = new OnIsRequestListener<JSONObject>(){
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if(success == 1){
                    JSONArray object = jsonObject.getJSONArray("data");
                    List<ProjectRecord> list = new ArrayList<ProjectRecord>();
                    // Rows are parsed exactly as in GetListListener, including the required keys,
                    // the first cover entry, the optional user and the optional member list.
                    for(int i=0;i<object.length();i++){
                        JSONObject item = object.getJSONObject(i);
                        String project_id = item.getString("id");
                        String project_type = item.getString("proj_type");
                        String proj_name = item.getString("proj_name");
                        String proj_date = item.getString("proj_date");
                        String tpl_id = item.getString("tpl_id");
                        String proj_cover = (String) item.getJSONArray("proj_ico").get(0);
                        String proj_founder = item.getString("proj_userid");
                        String proj_founder_name;
                        if(item.has("user")){
                            proj_founder_name = item.getString("user");
                        }else{
                            proj_founder_name="";
                        }
                        String proj_remarks = item.getString("proj_remark");
                        String sync_id = item.getString("sync_id");
                        String tpl_name_zh = item.getString("tpl_name_zh");

                        JSONArray object2;
                        if(item.has("proj_memb_info")){
                            object2 = item.getJSONArray("proj_memb_info") ;
                        }else{
                            object2 = new JSONArray() ;
                        }
                        List<String> headimgs = new ArrayList<>();
                        for(int j=0;j<object2.length();j++){
                            headimgs.add(object2.getJSONObject(j).getString("headimg"));
                        }

                        ProjectRecord projectCloudRecord = new ProjectRecord();
                        projectCloudRecord.setId(Integer.parseInt(project_id));
                        projectCloudRecord.setType(Integer.parseInt(project_type));
                        projectCloudRecord.setTitle(proj_name);
                        projectCloudRecord.setTplId(Integer.parseInt(tpl_id));
                        projectCloudRecord.setProjectCover(proj_cover);
                        projectCloudRecord.setAddtime(Long.parseLong(proj_date));
                        projectCloudRecord.setFounder(proj_founder_name+"@%@"+proj_founder);
                        projectCloudRecord.setRemarks(proj_remarks);
                        projectCloudRecord.setSyncId(sync_id);
                        projectCloudRecord.setTplName(tpl_name_zh);
                        projectCloudRecord.setMemberAvatars(headimgs);
                        list.add(projectCloudRecord);
                    }
                    // An empty list here means no loading footer was added, so the page is
                    // appended without removing anything.
                    if(articleList.size() == 0){
                        // In this branch EmptyStatus is not cleared, so later bottom reaches do
                        // nothing until a refresh reopens the gate.
                        articleList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }else{
                        isLoading = false;
                        // For example, 10 rows plus the footer make 11. Removing the footer leaves
                        // 10 and notifies position 10, addSize becomes 10, and a 10-row page is
                        // reported as inserted at positions 10 to 19.
                        articleList.remove(articleList.size() - 1);
                        mAdapter.notifyItemRemoved(articleList.size());
                        mAdapter.notifyItemRangeChanged(0, 1);

                        addSize = articleList.size();
                        articleList.addAll(list);
                        mAdapter.notifyItemRangeInserted(addSize, list.size());
                        mAdapter.notifyItemRangeChanged(addSize, articleList.size() - addSize);
                        // Reopening the gate here lets the next bottom reach request globalPage +
                        // 1. An empty data page just removes the footer and reopens the gate.
                        EmptyStatus = false;
                    }

                }
                // Not logged in only shows a toast. The loading footer stays in the list and the
                // gate stays closed.
                if(success == -1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"您尚未登录，请先登录！");
                }
                if(success == 0){
                    // The last row, which GetMoreList made the loading footer, is replaced by the
                    // no-more footer, and EmptyStatus stays true so no further pages are requested
                    // until a refresh.
                    articleList.remove(articleList.size() - 1);
                    ProjectRecord article = new ProjectRecord();
                    article.setmType("没有更多了");
                    noMore = true;
                    EmptyStatus = true;
                    isLoading = false;
                    articleList.add(article);
                    mRecy.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(articleList.size() - 1);
                            mAdapter.notifyItemRangeChanged(0, 1);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
                onError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            // Shows a toast, drops the loading footer, steps the page back and reopens the gate,
            // so the next bottom reach requests the same page again.
            ToastUtil.getShortToastByString(Myapplication.getContext(),e.getMessage());
            // The last row is removed only if it is the loading footer. An error that arrives
            // after a refresh has cleared or refilled the list therefore neither drops a real
            // project row nor lowers the page.
            if(articleList.size() > 0 && "加载更多".equals(articleList.get(articleList.size() - 1).getmType())){
                articleList.remove(articleList.size() - 1);
                mAdapter.notifyItemRemoved(articleList.size());
                globalPage--;
                EmptyStatus = false;
            }
            isLoading = false;
        }
    };



    @Override
    public void onDestroy() {
        super.onDestroy();
        // 移除滚动监听
        mRecy.clearOnScrollListeners();
        RxNoHttpUtils.cancel(this);
    }

}
