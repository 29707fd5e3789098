/*
 * Shows a paged list of offline map download records of one map type, read from a local database,
 * and lets the user start, pause, delete and add tile downloads for each record. initView wires up
 * the toolbar, swipe refresh, endless scrolling and the adapter. GetList loads the first page
 * synchronously; GetMoreList works out the next offset,count window, and
 * loadMoreSearchAllRecordFromDB queries it on a background thread and hands the result back
 * through mHandler. Unfinished rows get a QueueController per record, which initController runs on
 * a worker thread; each finished tile is written into the record's .mbtiles file and its counters
 * are updated in the database. The position-keyed sparse arrays must be shifted after every
 * deletion so they stay aligned with articleList.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.event.AddOfflineMapEvent;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.listener.EndlessRecyclerViewScrollListener;
import com.dranono.android.kunappcollect.record.OfflineMapDbAdapter;
import com.dranono.android.kunappcollect.record.OfflineMapRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.ThreadUtil;
import com.dranono.android.kunappcollect.utils.mbtiles4j.MBTilesWriteException;
import com.dranono.android.kunappcollect.utils.mbtiles4j.MBTilesWriter;
import com.dranono.android.kunappcollect.utils.okdownload.QueueController;
import com.dranono.android.kunappcollect.utils.okdownload.TagUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OfflineMapListActivity extends CommonActivity {
    /**
     * Page size for incremental loads. It matches the count part of intLimit, which the first page
     * uses, so the first call to GetMoreList continues exactly where GetList stopped.
     */
    private int loadPerPageNumber = 10;
    /**
     * Offset of the most recently requested page. GetMoreList adds the page size before it builds
     * the next window, and a deletion moves it back by one.
     */
    private int loadFromNumber = 0;
    private String orderBy;
    private int offlineMapType;
    private String offlineMaptTitle;
    /**
     * First-page window in "offset,count" form, passed as a string to queryRecordByCondition.
     */
    private String intLimit = "0,10";
    private String loadMareLimit;
    /**
     * Written by the background query thread and read by mHandler on the UI thread after
     * MSG_SUCCESS arrives.
     */
    private List<OfflineMapRecord> loadMareArticleList;
    /**
     * Blocks onBottom from starting another page load while one is running. It is cleared on
     * refresh and after a page is appended, and it stays set once GetMoreList finds that no rows
     * remain.
     */
    private boolean loading = false;
    /**
     * Backs the adapter. Besides real records it can hold one trailing placeholder record whose
     * mType marks a "load more" or "no more" footer row.
     */
    private List<OfflineMapRecord> articleList = new ArrayList<OfflineMapRecord>();
    private CustomToolbarView Ctoolbar;
    private View noNetwork;
    private View onloading;
    private RecyclerView mRecy;
    private SwipeRefreshLayout mRefreshLayout;
    private LinearLayoutManager mLayoutManager;
    private BaseRecyclerAdapter mAdapter;
    /**
     * Keyed by adapter position, filled in bindData only for rows whose download status is 0.
     * onAddOfflineMapEvent and the delete handler look controllers up by position.
     */
    private SparseArray<QueueController> queueControllers = new SparseArray<>();
    /**
     * Holders of unfinished rows under the same position keys as queueControllers; both must be
     * shifted together after a deletion.
     */
    private SparseArray<RecyclerViewHolder> holderMap = new SparseArray<>();
    /**
     * Keyed by record id rather than position, so a record keeps the same controller when its row
     * is rebound at another position.
     */
    private Map<Object, QueueController> controllersByRecord = new HashMap<>();
    /**
     * List size before a page is appended, used as the start index of the inserted range.
     */
    private int addSize;
    private OfflineMapDbAdapter offlineMapDbAdapter;
    /**
     * Storage folder for tiles and .mbtiles files, chosen from offlineMapType in initView. Any
     * type other than 1, 2 or 3 leaves it null.
     */
    private String Directory;
    /**
     * One-letter code chosen together with Directory and passed to QueueController.initTasks.
     */
    private String DownLoadType;
    /**
     * Row count from the database, refreshed after each query and after each delete; GetMoreList
     * uses it to work out how many rows remain.
     */
    private int dbTotalNumber;
    private boolean isNowDownloading;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_offline_map_list);
        // Registering here lets onAddOfflineMapEvent receive events for as long as the activity
        // lives; onDestroy undoes it.
        EventBus.getDefault().register(this);
        initView();

    }

    private void initView() {
        // The title extra sets the toolbar title and the type extra picks the folder and code
        // below. A missing type reads as -1.
        Intent intent = getIntent();
        if (intent != null) {
            offlineMaptTitle = intent.getStringExtra("title");
            offlineMapType = intent.getIntExtra("type", -1);
        }
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, offlineMaptTitle);
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
                //界面跳转
                Intent intent = new Intent(OfflineMapListActivity.this, OfflineMapRangeActivity.class);
                intent.putExtra("title", offlineMaptTitle);
                intent.putExtra("type", offlineMapType);
                intent.putExtra("mode", config.ADDNEW_MODE);
                OfflineMapListActivity.this.startActivityForResult(intent, 100);
            }

            @Override
            public void onRight2Click() {

            }
        });
        noNetwork = findViewById(R.id.noNetwork);
        onloading = findViewById(R.id.onloading);
        mRecy = (RecyclerView) this.findViewById(R.id.recy);
        mRefreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.refresh_layout);
        // Newest ids sort first. onAddOfflineMapEvent reloads the list and then starts the row at
        // position 0.
        orderBy = "id desc";

        // Type 1, 2 or 3 selects a subfolder under the map root and the matching code; any other
        // value leaves both fields null.
        if (offlineMapType == 1) {
            Directory = config.offlineMapGooglePath + "/GoogleSatellite";
            DownLoadType = "y";
        } else if (offlineMapType == 2) {
            Directory = config.offlineMapGooglePath + "/GoogleTraffic";
            DownLoadType = "m";
        } else if (offlineMapType == 3) {
            Directory = config.offlineMapGooglePath + "/GoogleTopographic";
            DownLoadType = "p";
        }
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets all paging state before it reloads the first page. Without the
                // clear, intSearchAllRecordFromDB would append duplicate rows.
                articleList.clear();
                loading = false;
                loadFromNumber = 0;
                GetList();
            }
        });
        mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecy.setLayoutManager(mLayoutManager);

        DividerLine line = new DividerLine(1);
        line.setSize(1);
        line.setColor(0xffdddddd);
        mRecy.addItemDecoration(line);
        mRecy.setHasFixedSize(false);
        mRecy.setNestedScrollingEnabled(true);
        mRecy.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Glide image requests pause during a fling and resume when scrolling is idle or
                // dragging, which keeps loads down during fast scrolls.
                switch (newState) {
                    // 当不滚动时
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideApp.with(OfflineMapListActivity.this).resumeRequests();
                        break;
                    // 当手指拖动滚动ing
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        GlideApp.with(OfflineMapListActivity.this).resumeRequests();
                        break;
                    // 如果速度足够快(手指扔一下)
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideApp.with(OfflineMapListActivity.this).pauseRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);
                // While a refresh is running, articleList may have been cleared and refilled. The
                // full rebind is posted so it runs after the current scroll callback rather than
                // inside it.
                if (mRefreshLayout.isRefreshing()) {
                    mRecy.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onBottom(int self, RecyclerView view) {
                // The flag is set right after the call, which also covers the case where
                // GetMoreList finds no more rows and sets it itself.
                if (!loading) {
                    GetMoreList();
                    loading = true;
                }

            }

            @Override
            public void onTop(int self, RecyclerView view) {

            }
        });

        // GetList ends with mAdapter.notifyDataSetChanged, and mAdapter is only created further
        // down in initView. Posting the call makes it run after initView has returned, by which
        // time the adapter exists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetList();
            }
        }, 200);

        // Two view types come from the same list: real records, and the placeholder footer record
        // added by GetMoreList.
        mAdapter = new BaseRecyclerAdapter<OfflineMapRecord>(this, articleList) {
            private static final int TYPE_NORMAL = 2;
            private static final int TYPE_FOOTER = 4;
            @Override
            public int getItemViewType(int position) {
                // A row is a footer only when its mType is one of the two marker strings that
                // GetMoreList assigns; every other record uses the normal item layout.
                OfflineMapRecord model = articleList.get(position);
                if(model.getmType() != "加载更多" && model.getmType() != "没有更多了")
                    return TYPE_NORMAL;
                else
                    return TYPE_FOOTER;
            }

            @Override
            public int getItemLayoutId(int viewType) {
                if (viewType == TYPE_FOOTER) {
                    return R.layout.layout_recyclerview_footer;
                }
                return R.layout.item_offlinemap_list;
            }

            @Override
            public void bindData(final RecyclerViewHolder holder, final int position, final OfflineMapRecord item) {
                if(item.getmType() != "加载更多" && item.getmType() != "没有更多了") {
                    holder.setText(R.id.tit, item.getTitle());
                    // Shows the zoom levels and the downloaded/total tile counts, with the
                    // downloaded byte size as stored in the record.
                    holder.setText(R.id.desc, "下载层级：" + item.getZindex());
                    holder.setText(R.id.size, "瓦片数量：" + item.getDownLaodTileNums() + "/" + item.getTotalTileNums());
                    holder.setText(R.id.filesize, "瓦片大小：" + FileUtil.formatFileSize(item.getDownLoadSize()));

                    // Each record keeps its controller across binds of its row.
                    QueueController boundController = controllersByRecord.get(item.getId());
                    if (boundController == null) {
                        boundController = new QueueController();
                        controllersByRecord.put(item.getId(), boundController);
                    }
                    final QueueController controller = boundController;
                    if (item.getDownLoadStatus() == 0) {
                        holder.getTextView(R.id.upStatus).setVisibility(View.VISIBLE);
                        holder.getProgressBar(R.id.progressBar).setVisibility(View.VISIBLE);
                        holder.getProgressBar(R.id.progressBar).setMax(item.getTotalTileNums());
                        holder.getProgressBar(R.id.progressBar).setProgress(item.getDownLaodTileNums());
                        holder.getTextView(R.id.dlBtn).setText("开始");
                        holder.getTextView(R.id.dlBtn).setVisibility(View.VISIBLE);

                        // Records this position for onAddOfflineMapEvent and deletion. A later
                        // bind of a different unfinished record at the same position overwrites
                        // the entry.
                        queueControllers.put(position, controller);
                        holderMap.put(position, holder);
                    } else {
                        // Any status other than 0 hides the download controls; onItemClick treats
                        // status 1 as finished.
                        holder.getTextView(R.id.upStatus).setVisibility(View.GONE);
                        holder.getTextView(R.id.dlBtn).setVisibility(View.GONE);
                        holder.getProgressBar(R.id.progressBar).setVisibility(View.GONE);
                        holder.getTextView(R.id.dlBtn).setVisibility(View.GONE);

                    }

                    // The button's tag marks a running download. A non-null tag means running, so
                    // a click pauses; a null tag means idle, so a click sets the tag and starts.
                    // queueEnd clears the tag again.
                    holder.getTextView(R.id.dlBtn).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            boolean isRunning = false;
                            if (v.getTag() != null) {
                                isRunning = true;
                            } else {
                                isRunning = false;
                            }
                            // The record is read again from the database so initController works
                            // from the stored counters rather than the bound item, which may be
                            // stale after earlier progress updates.
                            offlineMapDbAdapter = new OfflineMapDbAdapter(OfflineMapListActivity.this);
                            offlineMapDbAdapter.open();
                            OfflineMapRecord model = offlineMapDbAdapter.queryRecordById(item.getId());
                            offlineMapDbAdapter.close();
                            if (isRunning) {
                                holder.getTextView(R.id.dlBtn).setText("继续");
                                initController(controller, holder, position, model, false);
                            } else {
                                holder.getTextView(R.id.dlBtn).setText("暂停");
                                holder.getTextView(R.id.dlBtn).setTag(new Object());
                                initController(controller, holder, position, model, true);
                            }
                        }
                    });


                }else{
                    // The end-of-list footer shows its tip text; the load-more footer shows a
                    // spinning wheel instead.
                    if(item.getmType().equals("没有更多了")){
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.GONE);
                        holder.getView(R.id.nomoretips).setVisibility(View.VISIBLE);
                    }else{
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.VISIBLE);
                        holder.getProgressWheel(R.id.rcv_load_more).spin();
                        holder.getView(R.id.nomoretips).setVisibility(View.GONE);
                    }
                }
            }
        };

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                // Only finished records (status 1) open the range screen, in check mode, with the
                // record id and position; clicks on other rows do nothing.
                OfflineMapRecord model = articleList.get(pos);
                if (model.getDownLoadStatus() == 1) {
                    Intent intent = new Intent(OfflineMapListActivity.this, OfflineMapRangeActivity.class);
                    intent.putExtra("mode", config.CHECK_MODE);    //查看模式
                    intent.putExtra("type", model.getType());    //类型
                    intent.putExtra("title", offlineMaptTitle);    //标题
                    intent.putExtra("record_id", model.getId());    //记录ID
                    intent.putExtra("clickpos", pos);    //点击位置
                    OfflineMapListActivity.this.startActivity(intent);
                }
            }

        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View itemView, final int pos) {
                // A long press asks for confirmation; only the positive button deletes anything.
                new MaterialDialog.Builder(OfflineMapListActivity.this)
                        .title("提示")
                        .content("您确定删除此条离线地图数据吗？这将不可恢复。")
                        .positiveText("删除")
                        .positiveColorRes(R.color.error_color)
                        .negativeColorRes(R.color.colorPrimary)
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // Deletion order: database row, then list entry and adapter
                                // notifications, then files on disk, then the position-keyed maps,
                                // and last an event so other screens recompute total file size.
                                OfflineMapRecord offlineMapRecord = articleList.get(pos);
                                offlineMapDbAdapter = new OfflineMapDbAdapter(OfflineMapListActivity.this);
                                offlineMapDbAdapter.open();
                                offlineMapDbAdapter.delete(offlineMapRecord.getId());

                                // The count is read again after the delete; when it reaches zero,
                                // the posted block also runs a full rebind.
                                dbTotalNumber = offlineMapDbAdapter.getCount();
                                offlineMapDbAdapter.close();
                                // One row has left the already-loaded range, so the offset moves
                                // back by one. Example: 10 rows loaded at offset 0 and one deleted
                                // gives -1; GetMoreList then adds 10 and asks for offset 9, which
                                // is the row that slid up from 10.
                                loadFromNumber = loadFromNumber - 1;
                                articleList.remove(pos);
                                mRecy.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyItemRemoved(pos);
                                        // Rows after pos are rebound so their click listeners and
                                        // map registrations pick up their new, lower positions.
                                        mAdapter.notifyItemRangeChanged(pos, (articleList.size() - pos));

                                        if (dbTotalNumber == 0) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                                // Both the MBTiles file and its journal file are named after the
                                // record title inside Directory, the same naming initController
                                // uses.
                                FileUtil.deleteFile(Directory + "/" + offlineMapRecord.getTitle() + ".mbtiles");
                                FileUtil.deleteFile(Directory + "/" + offlineMapRecord.getTitle() + ".mbtiles-journal");
                                // A running controller is stopped before its files are deleted, so
                                // no task keeps writing into them.
                                if (queueControllers.get(pos) != null) {
                                    queueControllers.get(pos).stop();
                                    queueControllers.get(pos).deleteFiles();
                                    queueControllers.remove(pos);
                                }
                                holderMap.remove(pos);
                                controllersByRecord.remove(offlineMapRecord.getId());
                                // After the removed key is dropped, every key above pos moves down
                                // by one to match the shrunken list.
                                shiftKeysDown(queueControllers, pos);
                                shiftKeysDown(holderMap, pos);
                                // An empty list shows the noNetwork view as the empty state.
                                if (articleList.size() == 0) {
                                    onloading.setVisibility(View.GONE);
                                    noNetwork.setVisibility(View.VISIBLE);
                                }
                                EventBus.getDefault().post(new PostEvent("updateFileAllSize"));//刷新文件列表
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

            }
        });
        mRecy.setAdapter(mAdapter);
    }

    /**
     * Runs the first-page query on the calling thread and appends the result, so callers must
     * clear articleList first. When checkISExist reports that the table is missing, nothing is
     * queried and the list is left as it was.
     */
    private void intSearchAllRecordFromDB(String limit) {
        offlineMapDbAdapter = new OfflineMapDbAdapter(this);
        if (offlineMapDbAdapter.checkISExist("offlineMap")) {
            offlineMapDbAdapter.open();
            List<OfflineMapRecord> record = offlineMapDbAdapter.queryRecordByCondition(orderBy, limit, offlineMapType);
            dbTotalNumber = offlineMapDbAdapter.getCount();
            offlineMapDbAdapter.close();
            articleList.addAll(record);
        }
    }

    /**
     * Builds the shifted map in a copy and then writes it back, so no entry is overwritten
     * mid-loop. Example: keys {0, 2, 3} with removedPos 2 become {0, 2}, and the value that was at
     * 3 is now at 2.
     */
    private static <T> void shiftKeysDown(SparseArray<T> map, int removedPos) {
        SparseArray<T> shifted = new SparseArray<>();
        for (int i = 0; i < map.size(); i++) {
            int key = map.keyAt(i);
            if (key != removedPos) {
                shifted.put(key > removedPos ? key - 1 : key, map.valueAt(i));
            }
        }
        map.clear();
        for (int i = 0; i < shifted.size(); i++) {
            map.put(shifted.keyAt(i), shifted.valueAt(i));
        }
    }

    /**
     * Loads the first page, then shows either the empty view or the list, and ends the refresh
     * spinner. Setting refreshing to false is posted so it runs after the current pass on the UI
     * thread.
     */
    private void GetList() {
        intSearchAllRecordFromDB(intLimit);
        if (articleList.size() == 0) {
            onloading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(false);
            mAdapter.notifyDataSetChanged();
        } else {
            noNetwork.setVisibility(View.GONE);
            onloading.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 0);
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Runs the page query on a new thread and stores the rows in loadMareArticleList. Only a
     * message goes back to mHandler; MSG_FAILURE carries no data, and the handler takes no action
     * for it.
     */
    private void loadMoreSearchAllRecordFromDB(final String limit) {
        offlineMapDbAdapter = new OfflineMapDbAdapter(this);
        loadMareArticleList = new ArrayList<OfflineMapRecord>();

        final Runnable searchTask = new Runnable() {
            @Override
            public void run() {
                try {
                    offlineMapDbAdapter.open();
                    loadMareArticleList = offlineMapDbAdapter.queryRecordByCondition(orderBy, limit, offlineMapType);
                    offlineMapDbAdapter.close();
                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
                    return;
                }
                mHandler.obtainMessage(MSG_SUCCESS).sendToTarget();
            }

        };
        Thread mSearchThread = new Thread(searchTask);
        mSearchThread.start();
    }

    /**
     * Adds a load-more footer, advances the offset by one page and sizes the next window. Example
     * with dbTotalNumber 23: offset 10 leaves 13, so "10,10"; offset 20 leaves 3, so "20,3";
     * offset 30 leaves -7, so the footer becomes the no-more marker and paging stops.
     */
    private void GetMoreList() {
        // The footer is added only when there are real rows to put it under.
        if (articleList != null && articleList.size() > 0) {
            OfflineMapRecord DefaultData = new OfflineMapRecord();
            DefaultData.setmType("加载更多");
            articleList.add(DefaultData);
            mRecy.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(articleList.size() - 1);
                    mAdapter.notifyItemRangeChanged(articleList.size() - 1, 1);
                }
            });
        }
        loadFromNumber = loadFromNumber + loadPerPageNumber;
        int remainCount = dbTotalNumber - loadFromNumber;
        if (remainCount >= loadPerPageNumber) {
            loadMareLimit = loadFromNumber + "," + loadPerPageNumber;
        } else if (remainCount >= 0 && remainCount < loadPerPageNumber) {
            loadMareLimit = loadFromNumber + "," + remainCount;
        } else {
            loading = true;
            // The last element is the load-more footer added above, which is replaced here by the
            // end marker.
            articleList.remove(articleList.size() - 1);
            OfflineMapRecord DefaultData = new OfflineMapRecord();
            DefaultData.setmType("没有更多了");
            articleList.add(DefaultData);
            mRecy.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemChanged(articleList.size() - 1);
                    mAdapter.notifyItemRangeChanged(0, 1);
                }
            });
            return;
        }
        loadMoreSearchAllRecordFromDB(loadMareLimit);
    }

    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;
    /**
     * The handler is created with the activity, so handleMessage runs on the UI thread, where
     * articleList and the adapter may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    // With an empty list, the page becomes the whole list. Otherwise the trailing
                    // footer is removed first. Example: 10 records plus footer is 11; removing the
                    // footer gives addSize 10, and 10 new rows are reported as inserted at 10 to
                    // 19.
                    if (articleList.size() == 0) {
                        articleList.addAll(loadMareArticleList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        articleList.remove(articleList.size() - 1);
                        mAdapter.notifyItemRemoved(articleList.size());
                        mRecy.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemRangeChanged(0, 1);
                            }
                        });
                        addSize = articleList.size();
                        articleList.addAll(loadMareArticleList);
                        mAdapter.notifyItemRangeInserted(addSize, loadMareArticleList.size());
                        mAdapter.notifyItemRangeChanged(addSize, articleList.size() - addSize);
                        // The flag is cleared only on this branch, which lets onBottom request the
                        // next page.
                        loading = false;
                    }
                    break;
                case MSG_FAILURE:
                    break;
            }
        }
    };

    private Handler msgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * When isBegin is true, this builds the record's download tasks on a ThreadUtil worker, binds
     * the controller to the row and starts it; when false, it only stops the controller. Each
     * completed tile is written into the record's MBTiles file, and its coordinates, count and
     * size are written to the database.
     */
    private void initController(final QueueController controller, final RecyclerViewHolder holder, final int position, final OfflineMapRecord item, boolean isBegin) {
        final TextView dlBtn = holder.getTextView(R.id.dlBtn);
        final TextView filesize = holder.getTextView(R.id.filesize);
        // Built with the same naming that deletion uses, so a delete removes what this download
        // writes.
        final String MBTilesFilePath = Directory + "/" + item.getTitle() + ".mbtiles";
        if (isBegin) {
            ThreadUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    controller.initTasks(OfflineMapListActivity.this, Directory, DownLoadType, item, new DownloadContextListener() {
                        @Override
                        public void taskEnd(DownloadContext context, DownloadTask task, EndCause cause, Exception realCause, int remainCount) {
                            // Only completed tasks count toward progress; every other end cause is
                            // ignored here.
                            if (cause == EndCause.COMPLETED) {
                                try {

                                    long size = TagUtil.getTotal(task);
                                    // The task tag is read as a string array holding zoom, x and y
                                    // in that order.
                                    String[] tileCoords = (String[]) task.getTag();
                                    long z1 = Long.valueOf(tileCoords[0]);
                                    long x1 = Long.valueOf(tileCoords[1]);
                                    long y1 = Long.valueOf(tileCoords[2]);

                                    String FilenameDir = task.getUri().getPath() + "/" + task.getFilename();


                                    // The tile is copied into the MBTiles file only if the
                                    // downloaded file is present; the coordinates passed to
                                    // addTile are in the order y, x, z.
                                    if (FileUtil.fileExists(FilenameDir)) {
                                        byte[] bytes = FileUtil.File2byte(FilenameDir);
                                        MBTilesWriter mbTilesWriter = new MBTilesWriter(new File(MBTilesFilePath));
                                        mbTilesWriter.addTile(bytes, y1, x1, z1);
                                    }


                                    offlineMapDbAdapter = new OfflineMapDbAdapter(OfflineMapListActivity.this);
                                    offlineMapDbAdapter.open();
                                    // UpdateRecord takes "name|value" text; this stores the
                                    // coordinates of the last finished tile.
                                    offlineMapDbAdapter.UpdateRecord("id", item.getId(), "remaindTileStr|" + z1 + "_" + x1 + "_" + y1);

                                    OfflineMapRecord model = offlineMapDbAdapter.queryRecordById(item.getId());
                                    // Progress comes from the queue's remaining count, not from a
                                    // counter. Example: 120 total tiles and remainCount 45 gives
                                    // 75 downloaded.
                                    int downLaodTileNums = item.getTotalTileNums() - remainCount;
                                    // The byte size adds up: this task's total from TagUtil is
                                    // added onto the size read back from the database.
                                    long spaceSize = model.getDownLoadSize() + size;
                                    ProgressBar mProgressBar = holder.getProgressBar(R.id.progressBar);
                                    holder.getTextView(R.id.size).setText("瓦片数量： " + downLaodTileNums + "/" + item.getTotalTileNums());
                                    mProgressBar.setProgress(downLaodTileNums);

                                    // Several comma-separated "name|value" pairs update two
                                    // columns in one call.
                                    offlineMapDbAdapter.UpdateRecord("id", item.getId(), "downLaodTileNums|" + downLaodTileNums + ",downLoadSize|" + spaceSize);
                                    filesize.setText("瓦片大小：" + FileUtil.formatFileSize(spaceSize));
                                    offlineMapDbAdapter.close();
                                } catch (MBTilesWriteException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void queueEnd(DownloadContext context) {
                            // Clearing the tag puts the button back in the idle state, so the next
                            // click starts rather than pauses.
                            dlBtn.setTag(null);
                            OfflineMapRecord model = offlineMapDbAdapter.queryRecordById(item.getId());
                            // The record is marked finished (status 1) only when its stored count
                            // equals its total. Its list entry is replaced and the row rebound,
                            // which hides the download controls.
                            if (model.getDownLaodTileNums() == model.getTotalTileNums()) {
                                offlineMapDbAdapter.UpdateRecord("id", item.getId(), "downLoadStatus|1");
                                OfflineMapRecord finishedRecord = offlineMapDbAdapter.queryRecordById(item.getId());
                                articleList.set(position, finishedRecord);
                                mAdapter.notifyItemChanged(position);
                                EventBus.getDefault().post(new PostEvent("updateFileAllSize"));//刷新文件列表
                            }
                            // The temp folder is removed on every queue end, whether the queue
                            // finished or was stopped.
                            FileUtil.deleteFile(Directory + "/temp/");
                            offlineMapDbAdapter.close();
                            try {
                                MBTilesWriter mbTilesWriter = new MBTilesWriter(new File(MBTilesFilePath));
                                mbTilesWriter.close();
                            } catch (MBTilesWriteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    controller.bind(holder, position, item, Directory, OfflineMapListActivity.this);
                    controller.start(false);
                }
            });
        } else {
            // Pausing only stops the controller; a later start goes through the isBegin branch
            // again with the record read fresh from the database.
            controller.stop();
        }
    }

    @Subscribe
    public void onAddOfflineMapEvent(AddOfflineMapEvent event) {
        isNowDownloading = true;

        // Posting moves the reload onto the UI thread, where the list and the refresh layout may
        // be changed.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                articleList.clear();
                loading = false;
                loadFromNumber = 0;
                GetList();
            }
        });


        // Makes sure the storage folder exists before any download writes into it.
        FileUtil.initDirectory(Directory);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // This relies on the reload having already bound the unfinished row at position 0
                // into holderMap and queueControllers; if nothing is registered there, the
                // resulting exception is caught and printed.
                try {
                    queueControllers.get(0);
                    holderMap.get(0).getTextView(R.id.dlBtn).setText("暂停");
                    holderMap.get(0).getTextView(R.id.dlBtn).setTag(new Object());
                    initController(queueControllers.get(0), holderMap.get(0), 0, articleList.get(0), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only controllers still registered under a position are stopped here.
        for (int i = 0; i < queueControllers.size(); i++) {
            // Keys are list positions, so iterate by index rather than by key
            QueueController queueController = queueControllers.valueAt(i);
            queueController.stop();
        }
        EventBus.getDefault().unregister(this);
    }
}
