/*
 * Lists offline overlay records in pages of 12, for either the shared data set (type 1) or the
 * current user's records. When online, the list is first posted for from the server; the listener
 * merges each entry into the local "offlineOverlay" table and then reloads page one from that
 * table on a worker thread. When offline, the table is read directly. Row buttons start, cancel or
 * restart downloads keyed by url, and the download callbacks write the size, progress and finish
 * state into the table and into the visible row. EventBus registration in onActivityCreate is
 * paired with unregistration in onDestroy.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.download.NohttpDownloadUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.OfflineOverlayListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ThreadUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.ServerError;
import com.yanzhenjie.nohttp.error.StorageReadWriteError;
import com.yanzhenjie.nohttp.error.StorageSpaceNotEnoughError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineOverlayListActivity extends CommonActivity {

    //每页加载12条数据
    private final static int PER_PAGE_SIZE = 12;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private OfflineOverlayListAdapter mLoadAdapter;
    //适配器状态为空加载更多动画显示的View
    private View notDataView;
    private View errorView;
    private CustomToolbarView Ctoolbar;
    private String offlineMaptTitle;
    /**
     * Set to -1 when the intent lacks the extra. Only 1 selects the shared data, so -1 and every
     * other value select the user's own records.
     */
    private int offlineMapType;
    /**
     * Bound to the "offlineOverlay" table in initView. Every count, page query, insert and update
     * in this class goes through it.
     */
    private CommonDbAdapter recordDbAdapter;
    /**
     * Row count for userId, recomputed on each initDbData call.
     */
    private int dbTotalNumber;
    /**
     * Ceiling of dbTotalNumber / PER_PAGE_SIZE. For example, 25 rows gives (25 + 11) / 12 = 3
     * pages.
     */
    private int pageCount = 1;
    /**
     * A 1-based page number. initDbData resets it to 1, and the load-more listener advances it.
     */
    private int mNextRequestPage=1;
    /**
     * Either "1" for shared data or the stored "userid" preference, read with null as the default.
     * It filters both the count and the page queries.
     */
    private String userId;
    /**
     * initView appends "/common" or "/my" once. Downloads then go into FILEPATH/<adapter
     * position>.
     */
    private String FILEPATH=config.offlineOverlayPath;

    /**
     * Receives the server list. On success==1 it upserts every entry, and in every case that is
     * not a parse failure it ends by reloading page one from the table. A thrown JSONException is
     * only printed, and initDbData is not reached.
     */
    private OnIsRequestListener<JSONObject> GetOverlayListListener=new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject response) {
            try {
                JSONArray data;
                int success=response.getInt("success");
                response.getString("message");
                // Any success value other than 1 reloads the local list from the table and
                // returns.
                if(success==1){
                     data= response.getJSONArray("data");
                }else{
                    initDbData();
                    return;
                }
                // Each entry must carry all ten keys. getString throws on any missing key, which
                // stops the remaining entries, while rows already written stay.
                String id, name, cover,url,type, intro, addtime, version,user_id,user_name;
                for(int i=0;i<data.length();i++){
                    JSONObject map = data.getJSONObject(i);
                    id = map.getString("id");
                    name = map.getString("name");
                    intro = map.getString("intro");
                    addtime = map.getString("addtime");
                    version = map.getString("version");
                    type = map.getString("type");
                    url = map.getString("url");
                    cover = map.getString("ico");
                    user_id=map.getString("user_id");
                    user_name=map.getString("user_name");
                    // Server fields map onto column names: "intro" becomes describe and "ico"
                    // becomes cover. The id is parsed to int, and a non-numeric id throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    ContentValues cv = new ContentValues();
                    cv.put("id", Integer.parseInt(id));
                    cv.put("name", name);
                    cv.put("describe", intro);
                    cv.put("addtime", addtime);
                    cv.put("version", version);
                    cv.put("type", type);
                    cv.put("url", url);
                    cv.put("cover", cover);
                    cv.put("user_id", user_id);
                    cv.put("user_name", user_name);
                    // The lookup by id decides between insert and update, so repeated ids in one
                    // response update the same row.
                    Map<String, Object> item = recordDbAdapter.queryRecordById(Integer.parseInt(id));
                    if (item == null) {
                        // New rows get the local insertion time and status 0 (not downloaded). The
                        // item click listener warns on status 0.
                        cv.put("dbtime", (Long) System.currentTimeMillis());
                        //定义游标log初始状态为0
                        cv.put("downLoadStatus", 0);
                        recordDbAdapter.createRecord(cv);
                    } else {
                        // The existing row's values are read as stored. The status must be an
                        // Integer for the unboxing cast below.
                        String oldVersion=(String)item.get("version");
                        String oldUrl=(String)item.get("url");
                        int downLoadStatus=(int)item.get("downLoadStatus");
                        // A known row is rewritten only when its stored version differs and it is
                        // already downloaded (status 1). For example, stored "1"/status 1 against
                        // server "2" updates the row, but stored "1"/status 0 leaves every column
                        // untouched.
                        if(oldVersion!=null&&!oldVersion.equals(version)&&downLoadStatus==1){
                            //若版本改变，且原下载地址改变，那么下载状态置为2
                            if(oldUrl!=null&&!oldUrl.equals(url))
                                cv.put("downLoadStatus", 2);
                            // If the url is unchanged, cv carries no downLoadStatus, so the row
                            // keeps status 1 while the other columns take the server values.
                            recordDbAdapter.updateRecord("id", id, cv);
                        }
                    }
                }
                initDbData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Posting with zero delay runs setRefreshing(false) from the view's message queue
            // rather than inline.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 0);
            // The list is not reloaded from the table on this path, so the adapter keeps whatever
            // it showed before.
            ToastUtil.getShortToastByString(Myapplication.getContext(),e.getMessage());
        }
    };



    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // The layout must be set before initView, which looks up the toolbar, list and refresh
        // views.
        setContentView(R.layout.activity_offline_overlay_list);
        EventBus.getDefault().register(this);
        initView();
    }

    /**
     * Reads the extras, chooses userId and the folder, wires the toolbar, table, list and refresh
     * listener, and schedules the first load. initAdapter needs recyclerView assigned first,
     * because it binds load-more to it and inflates views against its parent.
     */
    private void initView() {
        Intent intent=getIntent();
        if(intent!=null){
            offlineMaptTitle= intent.getStringExtra("title");
            offlineMapType=intent.getIntExtra("type",-1);
        }
        //1为公共数据，其他为个人数据
        if(offlineMapType==1){
            userId="1";
            FILEPATH=FILEPATH+"/common";
        }else{
            userId=UserPreference.getInstance().getString("userid",null);
            FILEPATH=FILEPATH+"/my";
        }
        Ctoolbar= (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar,offlineMaptTitle);
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
                //跳转去在线下载界面
                Intent intent=new Intent(OfflineOverlayListActivity.this,OfflineMapRangeActivity.class);
                intent.putExtra("title",offlineMaptTitle);
                intent.putExtra("type",offlineMapType);
                intent.putExtra("mode",config.ADDNEW_MODE);
                startActivityForResult(intent,100);
            }

            @Override
            public void onRight2Click() {

            }
        });
        recordDbAdapter = new CommonDbAdapter(this, "offlineOverlay");
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        mRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initAdapter();
        // The loading layout stays as the empty view until the first page arrives in setData.
        mLoadAdapter.setEmptyView(R.layout.loading_view,(ViewGroup) recyclerView.getParent());
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A pull-to-refresh cancels every running download before fetching again. The per-url
        // states held in the child-click listener are not changed by this.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //下拉刷新取消所有正在下载的请求
                NohttpDownloadUtils.cancelAll();
                getCloudList();
            }
        });
        //延迟加载初始数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getInitDataByType();
            }
        },250);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 获取初始化数据
     */
    private void getInitDataByType() {
        // Online, this shows the spinner and fetches the cloud list. Offline, it reads the table,
        // where setData clears the spinner. It is also the retry action of the empty and error
        // views.
        if (NetworkUtils.isConnected()) {
            mRefreshLayout.setRefreshing(true);
            getCloudList();
        } else {
            initDbData();
        }
    }

    /**
     * Recounts the rows, recomputes pageCount and restarts at page 1. With 0 rows, pageCount is 0
     * but page 1 is still queried, comes back empty, and shows notDataView. With 13 rows,
     * pageCount is (13 + 11) / 12 = 2.
     */
    private void initDbData(){
        dbTotalNumber=recordDbAdapter.getCount("user_id = ?", new String[]{userId});
        pageCount=(dbTotalNumber+PER_PAGE_SIZE-1)/PER_PAGE_SIZE;
        mNextRequestPage=1;
        getDbData();
    }
    private void getDbData(){
        // Resets the empty view to the loading layout for each page request. setData swaps it for
        // notDataView only when a page comes back empty.
        mLoadAdapter.setEmptyView(R.layout.loading_view,(ViewGroup) recyclerView.getParent());
        final int requestPage = mNextRequestPage;
        //操作数据库太耗时，放到子线程去操作
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Pages are 1-based with 12 rows each. The page number is taken on the UI thread
                // before the query.
                final List<Map<String, Object>> pageArticleList = recordDbAdapter.getAllItems("user_id=?", userId, null, requestPage, PER_PAGE_SIZE);
                // Adapter changes are posted back to the UI thread once the query has finished on
                // the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isFirstPage = requestPage == 1;
                        setData(isFirstPage, pageArticleList);
                    }
                });
            }
        });
    }

    /**
     * Stops the refresh spinner, then replaces the data (page 1) or appends to it (later pages).
     * It ends load-more when the page is short: 12 rows call loadMoreComplete, and 5 rows call
     * loadMoreEnd.
     */
    private void setData(boolean isFirstPage, List<Map<String, Object>> list) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        }, 0);
        // A null result counts as an empty page.
        int size = list == null ? 0 : list.size();
        if (isFirstPage) {
            mLoadAdapter.setNewData(list);
            if (size == 0) {
                //如果第一页没有数据也显示缺省布局
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else {
            //不是第一页
            if (size > 0) {
                mLoadAdapter.addData(list);
            } else {
                //某一页没有数据显示空布局
                mLoadAdapter.setEmptyView(notDataView);
            }
        }
        //当前加载的数据少于每页规定的数据是显示为加载完毕
        if (size < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(false);
        } else {
            //请求数据成功执行这行代码
            mLoadAdapter.loadMoreComplete();
        }
    }
    /**
     * Builds the adapter and attaches load-more paging plus the item, child and long-click
     * handlers. It also inflates the empty and error views against the list's parent.
     */
    private void initAdapter() {
        mLoadAdapter = new OfflineOverlayListAdapter(R.layout.item_offlineoverlay_list);
        //设置加载更多监听
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // This guard stops paging past the last page. For example, with 24 records
                // pageCount is 2, and the full second page still calls loadMoreComplete, so the
                // next request ends loading here.
                if (mNextRequestPage < pageCount) {
                    mNextRequestPage++;
                    getDbData();
                } else {
                    mLoadAdapter.loadMoreEnd(false);
                }
            }
        }, recyclerView);
        //设置加载更多的样式
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView());
        //把适配器添加的recyclerview中去
        recyclerView.setAdapter(mLoadAdapter);
        //子条目点击回调
        mLoadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Map<String, Object> item = mLoadAdapter.getData().get(position);
                // Only status 0 produces the "请下载完再打开" toast. A click on any other status does
                // nothing here.
                int downLoadStatus=(int)item.get("downLoadStatus");
                if(downLoadStatus==0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"请下载完再打开");
                }
            }
        });
        mLoadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            // Each url keeps its own status. 0 starts a download, 1 cancels it, and 2 restarts it,
            // so the cycle runs 0→1→2→1.
            Map<String, Integer> statuses = new HashMap<>();
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from the adapter's current data at the clicked position.
                Map map= (Map) mLoadAdapter.getData().get(position);
                String downUrl = (String) map.get("url");
                // An unseen url starts at 0. This map lives only in the listener, so a new
                // activity instance starts every url at 0 whatever the table says.
                int status = statuses.containsKey(downUrl) ? statuses.get(downUrl) : 0;
                Log.d("ttttttttttt", "onItemChildClick: "+status+"|"+NohttpDownloadUtils.getDownloadRequestsWhat(downUrl));
                if(status==0){
                    // The position is handed to startDownLoad, whose callbacks find the row view
                    // and the download folder by it.
                    startDownLoad(downUrl,position);
                    statuses.put(downUrl, 1);
                }else if(status==1){
                    NohttpDownloadUtils.cancel(downUrl);
                    statuses.put(downUrl, 2);
                }else{
                    // Restarts the earlier request registered for this url, rather than building a
                    // new one.
                    NohttpDownloadUtils.startRequest(downUrl);
                    statuses.put(downUrl, 1);
                }
            }
        });
        //设置长按点击回调
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, final int position) {
                Map<String, Object> item = mLoadAdapter.getData().get(position);
                String downUrl = (String) item.get("url");
                // The download is cancelled before the dialog appears, so choosing "取消" still
                // leaves it cancelled.
                NohttpDownloadUtils.cancel(downUrl);
                new MaterialDialog.Builder(OfflineOverlayListActivity.this)
                        .title("提示")
                        .content("您确定删除此条记录吗？")
                        .positiveText("删除")
                        .positiveColorRes(R.color.error_color)
                        .negativeColorRes(R.color.colorPrimary)
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                deleteRecordItem(position);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                return false;
            }
        });
        //初始化空数据View
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInitDataByType();
            }
        });
        //初始化请求失败View
        errorView=getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getInitDataByType();
            }
        });
    }

    /**
     * 删除底图记录
     * @param position
     */
    public void deleteRecordItem(int position){
        Map<String, Object> item = mLoadAdapter.getData().get(position);
        // The id column must hold an Integer for this unboxing cast.
        int itemId = (int) item.get("id");
        //修改数据库状态
        ContentValues cv=new ContentValues();
        cv.put("downLoadStatus", 0);
        cv.put("size", 0);
        cv.put("downLoadSize", 0);
        recordDbAdapter.updateRecord("id", itemId, cv);
        //清空数据文件
        FileUtil.deleteFile(FILEPATH+"/"+position);
        ToastUtil.getShortToastByString(Myapplication.getContext(),"已删除下载包");

        //延迟刷新列表
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDbData();
            }
        },250);
    }


    /**
     * The connection is checked again because pull-to-refresh calls this directly. Offline, it
     * falls back to the table. The POST response is handled by GetOverlayListListener.
     */
    private void getCloudList(){
        if(NetworkUtils.isConnected()){
            RxNoHttpUtils.rxNohttpRequest().post().url(Constant.URL_GETCLOUDOVERLAYLIST)
                    .builder(JSONObject.class,GetOverlayListListener)
                    .requestRxNoHttp();
        }else{
            initDbData();
        }
    }
    @Subscribe
    public void onPostEvent(PostEvent event) {
        switch (event.getMsg()) {
            case "updateFileAllSize":
                break;
        }
    }


    /**
     * 云端下载
     */
    private void startDownLoad(String downUrl, final int pos) {
        // Range requests let an interrupted download resume, and setDeleteOld(true) is passed to
        // the builder. Each callback receives the request's what and finds its table row(s) by
        // comparing what with the what registered for each row's url.
        NohttpDownloadUtils.getNohttpDownloadBuild().addDownloadParameter(downUrl, "").setRange(true).setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                DownloadError(what, exception);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
                // The percentage comes from the bytes already present, and the allCount check
                // avoids division by zero. For example, rangeSize 2,500 of allCount 10,000 gives
                // 2,500 * 100 / 10,000 = 25.
                int progress = allCount != 0 ? (int) ((rangeSize * 100) / allCount) : 0;
                List<Map<String, Object>> list = mLoadAdapter.getData();
                // Every loaded row whose url maps to this what gets the total size, so rows
                // sharing a url are each updated.
                for(int i=0;i<list.size();i++) {
                    Map<String, Object> item = list.get(i);
                    if(what==NohttpDownloadUtils.getDownloadRequestsWhat((String)item.get("url"))){
                        int id = (int)item.get("id");
                        //更新数据库
                        ContentValues cv = new ContentValues();
                        cv.put("size", allCount);
                        recordDbAdapter.updateRecord("id", id, cv);
                    }
                }
                // The progress view is the row shown for adapter position pos.
                OfflineOverlayListActivity.this.setProgress(what, progress, 0, recyclerView.getLayoutManager().findViewByPosition(pos));
            }

            @Override
            public void onProgress(int what, int progress, long downCount, long allCount) {
                // allCount is passed as setProgress's downCount argument. The bar itself uses only
                // the percentage.
                OfflineOverlayListActivity.this.setProgress(what, progress, allCount, recyclerView.getLayoutManager().findViewByPosition(pos));
                List<Map<String, Object>> list = mLoadAdapter.getData();
                for(int i=0;i<list.size();i++) {
                    Map<String, Object> item = list.get(i);
                    if(what==NohttpDownloadUtils.getDownloadRequestsWhat((String)item.get("url"))){
                        int itemId = (int)item.get("id");
                        //更新数据库
                        ContentValues cv = new ContentValues();
                        // The downloaded byte count is written to the table on every progress
                        // callback.
                        cv.put("downLoadSize", downCount);
                        recordDbAdapter.updateRecord("id", itemId, cv);
                    }
                }
            }

            @Override
            public void onFinish(int what, String filePath) {
                // The finished flag switches the row to its downloaded styling.
                downloadHint(what, "下载完成", recyclerView.getLayoutManager().findViewByPosition(pos), true);

                List<Map<String, Object>> list = mLoadAdapter.getData();
                for(int i=0;i<list.size();i++) {
                    Map<String, Object> item = list.get(i);
                    if(what==NohttpDownloadUtils.getDownloadRequestsWhat((String)item.get("url"))){
                        int id = (int)item.get("id");
                        //更新数据库下载状态
                        ContentValues cv = new ContentValues();
                        // Status 1 and the saved path mark the record as downloaded. This is the
                        // status the list listener checks when a version changes.
                        cv.put("downLoadStatus", 1);
                        cv.put("filePath", filePath);
                        recordDbAdapter.updateRecord("id", id, cv);
                    }
                }
            }

            @Override
            public void onCancel(int what) {
                // A cancel restores the "下载" label only. Nothing in the table changes.
                downloadHint(what, "下载", recyclerView.getLayoutManager().findViewByPosition(pos), false);
            }
        }).setDeleteOld(true).setFileFolder(FILEPATH+"/"+pos).satart(this);

    }

    /**
     * 下载失败
     */
    private void DownloadError(int what, Exception exception) {
        // Chooses a reason string by exception class, falling back to download_error_un, and
        // formats it into the download_error template using the default locale.
        String message = getString(R.string.download_error);
        String error;
        if (exception instanceof ServerError) {
            error = getString(R.string.download_error_server);
        } else if (exception instanceof NetworkError) {
            error = getString(R.string.download_error_network);
        } else if (exception instanceof StorageReadWriteError) {
            error = getString(R.string.download_error_storage);
        } else if (exception instanceof StorageSpaceNotEnoughError) {
            error = getString(R.string.download_error_space);
        } else if (exception instanceof TimeoutError) {
            error = getString(R.string.download_error_timeout);
        } else if (exception instanceof UnKnownHostError) {
            error = getString(R.string.download_error_un_know_host);
        } else if (exception instanceof URLError) {
            error = getString(R.string.download_error_url);
        } else {
            error = getString(R.string.download_error_un);
        }
        // The template's format specifier receives the reason. Without a specifier, the extra
        // argument is ignored.
        message = String.format(Locale.getDefault(), message, error);
        ToastUtil.getShortToastByString(Myapplication.getContext(),message);
    }

    /**
     * 下载状态
     */
    @SuppressWarnings("ConstantConditions")
    private void downloadHint(int what, String hint, View convertView, boolean isFinish) {
        // findViewByPosition returns null once the row is scrolled off screen, and in that case no
        // view is updated.
        if (convertView == null) return;
        List<Map<String, Object>> list = mLoadAdapter.getData();
        for(int i=0;i<list.size();i++) {
            Map<String, Object> item = list.get(i);
            // Each matching row writes into the single convertView found by position, not into a
            // view of its own.
            if(what==NohttpDownloadUtils.getDownloadRequestsWhat((String)item.get("url"))){
                TextView btnDownload = (TextView) convertView.findViewById(R.id.dlBtn);
                TextView upStatus =(TextView)convertView.findViewById(R.id.upStatus);
                final View layout_bar=convertView.findViewById(R.id.layout_bar);
                btnDownload.setText(hint);
                // A finished download is labelled as downloaded and hides the progress bar 500 ms
                // after the hint text is set.
                if (isFinish) {
                    upStatus.setText("已下载");
                    upStatus.setTextColor(getResources().getColor(R.color.color_green2));
                    upStatus.setBackgroundResource(R.drawable.buttonstyle_green);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layout_bar.setVisibility(View.GONE);
                        }
                    }, 500);

                }
            }
        }
    }

    /**
     * 设置下载进度
     */
    private void setProgress(int what, int progress, long downCount, View convertView) {
        // Sets the button label to "暂停下载" and the bar to progress out of 100, but only while the
        // row at the download's position is on screen.
        if (convertView == null) return;
        List<Map<String, Object>> list = mLoadAdapter.getData();
        for(int i=0;i<list.size();i++) {
            Map<String, Object> item = list.get(i);
            if(what==NohttpDownloadUtils.getDownloadRequestsWhat((String)item.get("url"))){
                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
                TextView btnDownload = (TextView) convertView.findViewById(R.id.dlBtn);
                btnDownload.setText("暂停下载");
                progressBar.setMax(100);
                progressBar.setProgress(progress);
            }
        }
    }

    private void updateProgress(TextView progress, int progressCode, long byteCount) {
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //清空所有下载器并清空资源
        NohttpDownloadUtils.clearAll();
        EventBus.getDefault().unregister(this);
    }
}
