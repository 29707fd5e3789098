/*
 * Shows the user's saved observation records from a local database as a paged, swipe-refreshable
 * list, with footer rows for loading and for end of data. GetList reads the first page
 * synchronously into articleList. Reaching the bottom makes GetMoreList append a loading footer,
 * work out the next offset and count from loadFromNumber and dbTotalNumber, and run the query on a
 * background thread whose result comes back through mHandler. A swipe refresh or an edit event
 * clears articleList, resets the paging state and bumps loadGeneration so late page results are
 * dropped. Deleting a row, by long press or by event, removes it from the database and the list
 * and moves the paging offset back by one.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.listener.EndlessRecyclerViewScrollListener;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.record.ObservationPicDbAdapter;
import com.dranono.android.kunappcollect.record.ObservationPicRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GetTimeAgo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ObservationPicList extends CommonActivity{
    private CustomToolbarView Ctoolbar;
    private BaseRecyclerAdapter mAdapter;
    private RecyclerView mRecy;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * True while a next-page load is in flight, or once all rows are loaded; onBottom only starts
     * GetMoreList when it is false.
     */
    private boolean loading = false;
    private List<ObservationPicRecord> articleList = new ArrayList<>();
    private ObservationPicDbAdapter observationPicDbAdapter;
    private NormalPicDbAdapter PicDbHepler;
    /**
     * Page size; every query after the first asks for at most this many rows.
     */
    private int loadPerPageNumber = 10;
    /**
     * Offset of the most recently requested page; it grows by loadPerPageNumber per load and drops
     * by one per deletion.
     */
    private int loadFromNumber = 0;
    private List<ObservationPicRecord> loadMareArticleList;
    private String loadMareLimit;
    /**
     * Row count of the table, read again on each query and deletion; GetMoreList compares the next
     * offset with it to decide whether another page exists.
     */
    private int dbTotalNumber;
    /**
     * noNetwork serves as the empty-state view whenever the list has no rows; onloading is hidden
     * once the first query finishes.
     */
    private View noNetwork,onloading;
    private String orderBy;
    /**
     * Limit for the first page, built like the later ones as offset then count: offset 0, count
     * 10, matching loadPerPageNumber.
     */
    private String intLimit = "0,10";
    private int addSize;
    /**
     * Incremented on every full reload; mHandler discards a background page result tagged with an
     * older value.
     */
    private int loadGeneration = 0;

    /**
     * Message codes the page-loading thread sends to mHandler.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_observation_pic_list);
        // Paired with the unregister in onDestroy; onRecordModViewPostEvent receives events only
        // between the two calls.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView(){
        Ctoolbar = (CustomToolbarView)findViewById(R.id.Ctoolbar);
        this.initCustomToolbarNav(Ctoolbar, "我的观察");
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

        noNetwork = findViewById(R.id.noNetwork);
        onloading = findViewById(R.id.onloading);

        mRecy = findViewById(R.id.recy);
        mRefreshLayout = findViewById(R.id.refresh_layout);
        // Rows are ordered newest id first, both for the first page and for every later page.
        orderBy = "id desc";
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Bumping the generation first makes any page still being fetched get ignored, and
                // clearing loading lets scrolling page again from offset 0.
                loadGeneration++;
                articleList.clear();
                loading = false;
                loadFromNumber = 0;
                GetList();
            }
        });
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecy.setLayoutManager(layoutManager);
        mRecy.setHasFixedSize(false);
        mRecy.setNestedScrollingEnabled(true);
        //设置滚动时的监听
        mRecy.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //惯性滑动时暂停加载图片，其他状态恢复加载。
                switch (newState) {
                    // 当屏幕停止滚动时为0；当屏幕滚动且用户使用的触碰或手指还在屏幕上时为1；由于惯性滑动屏幕 自动滚动时为2
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideApp.with(ObservationPicList.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        GlideApp.with(ObservationPicList.this).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideApp.with(ObservationPicList.this).pauseRequests();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While a reload is clearing and refilling articleList, a posted full rebind keeps
                // the visible rows in step with its current contents.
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
            public void onBottom(int currentPage, RecyclerView recyclerView) {
                // GetMoreList only queues the query, and the result reaches mHandler later on the
                // main thread, so setting loading after the call still happens before the result
                // can clear it.
                if (!loading) {
                    GetMoreList();
                    loading = true;
                }
            }

            @Override
            public void onTop(int currentPage, RecyclerView recyclerView) {
            }
        });

        //初始化适配器
        mAdapter = new BaseRecyclerAdapter<ObservationPicRecord>(this, articleList) {
            private static final int TYPE_FOOTER = 4;
            private static final int TYPE_NORMAL = 2;

            @Override
            public int getItemViewType(int position) {
                // Footer rows are the ones GetMoreList creates with an mType marker; every other
                // row uses the normal type.
                ObservationPicRecord tmp = articleList.get(position);
                if (tmp.getmType() == "加载更多" || tmp.getmType() == "没有更多了") { //加载更多
                    return TYPE_FOOTER;
                } else {
                    return TYPE_NORMAL;
                }
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, ObservationPicRecord bean) {
                //绑定数据
                if (bean.getmType() == "加载更多" || bean.getmType() == "没有更多了") {
                    //加载更多
                    if (bean.getmType().equals("没有更多了")) {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.GONE);
                        holder.getView(R.id.nomoretips).setVisibility(View.VISIBLE);

                    } else {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.VISIBLE);
                        holder.getProgressWheel(R.id.rcv_load_more).spin();

                        holder.getView(R.id.nomoretips).setVisibility(View.GONE);
                    }
                } else {
                    //正常布局
                    if (!bean.getIdentify().equals("")) {
                        // identify holds a JSON array of strings, and element 8 is split on '|'.
                        // "A|B" gives big title B and small title A; "|B" gives B with the small
                        // title hidden; "A|" splits to one part because Java drops trailing empty
                        // strings, so A becomes the big title.
                        List<String> listLabel = CommonUtils.fromJsonArray(bean.getIdentify(), String.class);
                        String[] options = listLabel.get(8).split("\\|");
                        if (options.length > 1) {
                            holder.setText(R.id.titBig, options[1]);
                            if (options[0].equals("")) {
                                holder.getTextView(R.id.titSmall).setVisibility(View.GONE);
                                holder.setText(R.id.titSmall, "");
                            } else {
                                holder.getTextView(R.id.titSmall).setVisibility(View.VISIBLE);
                                holder.setText(R.id.titSmall, options[0]);
                            }
                        } else {
                            holder.setText(R.id.titBig, options[0]);
                            holder.getTextView(R.id.titSmall).setVisibility(View.GONE);
                            holder.setText(R.id.titSmall, "");
                        }
                    } else {
                        // With no identify data, the big title falls back to a fixed text and the
                        // small title is hidden.
                        holder.getTextView(R.id.titSmall).setVisibility(View.GONE);
                        holder.setText(R.id.titBig, "未知的");
                    }
                    // Joins the first two '|'-separated parts of location with no separator, so
                    // "X|Y|Z" shows "XY"; a value without '|' shows as is.
                    String address = bean.getLocation().split("\\|").length > 1 ? (bean.getLocation().split("\\|")[0]+bean.getLocation().split("\\|")[1]) :bean.getLocation().split("\\|")[0];
                    holder.setText(R.id.locaton,address);

                    if (bean.getIsAddToMap() == 1){

                        holder.getImageView(R.id.PosPic).setVisibility(View.GONE);
                    }else{

                        holder.getImageView(R.id.PosPic).setVisibility(View.GONE);
                    }

                    holder.setText(R.id.time, GetTimeAgo.getTimeAgo(bean.getAddTime()));


                    // signView marks records whose isCultivate flag equals 1.
                    if (bean.getIsCultivate() == 1) {
                        holder.getView(R.id.signView).setVisibility(View.VISIBLE);
                    } else {
                        holder.getView(R.id.signView).setVisibility(View.GONE);
                    }

                    if (bean.getPicPath() == null || bean.getPicPath().size() == 0) {
                        holder.setText(R.id.picNum, "0");

                    } else {
                        holder.setText(R.id.picNum, bean.getPicPath().size() + "");

                    }
                    // The thumbnail is the first picture's path only when that entry is non-null
                    // and the file still exists; with no pictures, or a missing file, the
                    // placeholder drawable loads instead.
                    Object thumbSource = (bean.getPicPath() == null || bean.getPicPath().size() == 0) ? R.drawable.no_photo_thumb : (bean.getPicPath().get(0) != null && FileUtil.fileExists(bean.getPicPath().get(0).path) ? bean.getPicPath().get(0).path : R.drawable.no_photo_thumb);

                    // Glide's memory cache is skipped and only the transformed resource is kept on
                    // disk, so each bind loads from the disk cache or the file.
                    GlideApp.with(holder.getImageView(R.id.avatar).getContext())
                            .load(thumbSource)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(true)
                            .into(holder.getImageView(R.id.avatar));

                }
            }

            @Override
            public int getItemLayoutId(int viewType) {

                // Any view type other than TYPE_FOOTER, including TYPE_NORMAL, gets the
                // observation item layout.
                int layoutId;
                switch (viewType) {
                    case TYPE_FOOTER: {
                        //加载更多
                        layoutId = R.layout.layout_recyclerview_footer;
                        break;
                    }
                    default: {
                        //正常布局
                        layoutId = R.layout.item_observation_list;
                        break;
                    }
                }
                return layoutId;
            }
        };

        //设置recyclerview item监听事件
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only rows without an mType marker, meaning records rather than footers, open the
                // detail screen; the intent carries the record id, check mode and list position.
                if (articleList.get(position).getmType() == null) {
                    ObservationPicRecord record = articleList.get(position);
                    Intent intent = new Intent(ObservationPicList.this, ObservationPic.class);
                    intent.putExtra("record_id",record.getId());
                    intent.putExtra("mode" , config.CHECK_MODE);
                    intent.putExtra("clickpos",position);
                    startActivity(intent);
                }
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int pos) {
                // Footer rows ignore long presses; a record row asks for confirmation before it is
                // deleted.
                if (articleList.get(pos).getmType() == null) {
                    new MaterialDialog.Builder(ObservationPicList.this)
                            .title("提示")
                            .content("您确定删除此条观察吗？")
                            .positiveText("删除")
                            .positiveColorRes(R.color.error_color)
                            .negativeColorRes(R.color.colorPrimary)
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    dialog.dismiss();
                                    // Relies on pos, captured at the long press, still indexing
                                    // the same record when the dialog is confirmed.
                                    ObservationPicRecord record = articleList.get(pos);
                                    observationPicDbAdapter = new ObservationPicDbAdapter(ObservationPicList.this);
                                    observationPicDbAdapter.open();
                                    observationPicDbAdapter.delete(record.getId());
                                    // The total is read again after the delete so that later
                                    // paging compares against the smaller count.
                                    dbTotalNumber = observationPicDbAdapter.getCount();
                                    observationPicDbAdapter.close();
                                    // Every later row moves up one place in the ordered table, so
                                    // the next offset moves back by one. After pages at 0 and 10,
                                    // the offset is 10; one deletion makes the next request start
                                    // at 19, where the old row 20 now sits, so no row is skipped.
                                    loadFromNumber = loadFromNumber - 1;
                                    articleList.remove(pos);

                                    // Posted so the adapter hears of the removal after the current
                                    // frame; the range change rebinds every row after pos so their
                                    // positions stay correct.
                                    mRecy.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mAdapter.notifyItemRemoved(pos);
                                            mAdapter.notifyItemRangeChanged(pos, articleList.size() - pos );
                                        }
                                    });
                                    // Pictures linked to the deleted observation are updated
                                    // through UpdatePublic, keyed by the record id.
                                    PicDbHepler = new NormalPicDbAdapter(ObservationPicList.this);
                                    PicDbHepler.open();
                                    PicDbHepler.UpdatePublic("observation_id", record.getId(), "observation_id|0");
                                    PicDbHepler.close();
                                    // When the last row goes, the empty-state view appears.
                                    if (articleList.size() == 0) {
                                        noNetwork.setVisibility(View.VISIBLE);
                                    }
                                    // Other subscribers learn of the deletion through this event;
                                    // this class's own subscriber lets it fall to its default
                                    // case.
                                    EventBus.getDefault().post(new PostEvent("delObservationPic"));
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
            }
        });
        mRecy.setAdapter(mAdapter);
        // The first page loads 250 ms after setup, on the main thread, through the same GetList
        // that reloads use.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetList();
            }
        }, 250);
    }

    /**
     * Appends the page selected by limit to articleList and refreshes dbTotalNumber, but only when
     * checkISExist("markPoint") returns true; otherwise articleList and the total stay as they
     * were.
     */
    private void intSearchAllRecordFromDB(String limit) {
        observationPicDbAdapter = new ObservationPicDbAdapter(this);
        if (observationPicDbAdapter.checkISExist("markPoint")) {
            observationPicDbAdapter.open();
            List<ObservationPicRecord> mDatasTmp = observationPicDbAdapter.queryRecordByCondition(orderBy, limit);
            dbTotalNumber = observationPicDbAdapter.getCount();
            observationPicDbAdapter.close();
            articleList.addAll(mDatasTmp);
        }
    }

    /**
     * Runs the first-page query synchronously on the main thread. Because rows are appended,
     * callers doing a reload clear articleList first.
     */
    private void GetList() {

        intSearchAllRecordFromDB(intLimit);

        // With no rows, the empty-state view shows and the refresh spinner stops at once;
        // otherwise the list shows and the spinner is stopped in a posted runnable.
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
    private void loadMoreSearchAllRecordFromDB(final String useLimit){
        observationPicDbAdapter = new ObservationPicDbAdapter(ObservationPicList.this);
        loadMareArticleList = new ArrayList<>();
        // The generation captured now travels in arg1, so a result that finishes after a reload
        // can be recognised as stale.
        final int generation = loadGeneration;
        // The page query runs off the main thread. The result is handed back in a message to
        // mHandler. Any exception turns into MSG_FAILURE
        // instead of a crash.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ObservationPicRecord> result;
                try {
                    observationPicDbAdapter.open();
                    result = observationPicDbAdapter.queryRecordByCondition(orderBy, useLimit);
                    observationPicDbAdapter.close();
                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
                    return;
                }

                mHandler.obtainMessage(MSG_SUCCESS, generation, 0, result).sendToTarget();
            }
        }).start();

    }
    /**
     * Adds a loading footer when the list has rows, then moves the offset on by one page and
     * either builds the next limit or marks the end.
     */
    private void  GetMoreList() {
        if (articleList != null && articleList.size() > 0) {
            //添加加载更多布局
            ObservationPicRecord footerBean = new ObservationPicRecord();
            footerBean.setmType("加载更多");
            articleList.add(footerBean);
            mRecy.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(articleList.size() - 1);
                    mAdapter.notifyItemRangeChanged(articleList.size() - 1, 1);
                }
            });
        }
        // With dbTotalNumber 23: the first call gives offset 10, remainder 13, limit "10,10"; the
        // second gives offset 20, remainder 3, limit "20,3"; the third gives offset 30, remainder
        // -7, so the end branch runs.
        loadFromNumber = loadFromNumber + loadPerPageNumber;
        int compareRes = dbTotalNumber - loadFromNumber;
        if (compareRes >= loadPerPageNumber) {
            loadMareLimit = loadFromNumber + "," + loadPerPageNumber;
        } else if (compareRes >= 0 && compareRes < loadPerPageNumber) {
            loadMareLimit = loadFromNumber + "," + compareRes;
        } else {//加载完成
            // loading stays true, so onBottom pages no more until a reload resets it; the last
            // row, the loading footer added above, is swapped for the end-of-data footer.
            loading = true;
            articleList.remove(articleList.size() - 1);
            ObservationPicRecord footerBean = new ObservationPicRecord();
            footerBean.setmType("没有更多了");
            articleList.add(footerBean);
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

    /**
     * Created on the main thread, so its changes to articleList and the adapter run on the same
     * thread as the scroll, click and refresh callbacks.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    // Results from before the latest reload are dropped, leaving the list and
                    // loading as the reload set them.
                    if (msg.arg1 != loadGeneration) {
                        break;
                    }
                    loadMareArticleList = (List<ObservationPicRecord>) msg.obj;
                    // An empty list has no footer to drop. The new rows simply replace the content.
                    if (articleList.size() == 0) {
                        articleList.addAll(loadMareArticleList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // The last row is the loading footer GetMoreList added. With 10 records
                        // plus the footer, removal leaves 10 rows and the new page is reported
                        // inserted from position 10 onward.
                        articleList.remove(articleList.size() - 1);
                        mAdapter.notifyItemRemoved(articleList.size());
                        mRecy.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.notifyItemRangeChanged(0, 1);
                            }
                        });
                        addSize =articleList.size();
                        articleList.addAll(loadMareArticleList);
                        mAdapter.notifyItemRangeInserted(addSize, loadMareArticleList.size());
                        mAdapter.notifyItemRangeChanged(addSize, articleList.size() - addSize );
                        loading= false;
                    }
                    break;
                // A failed query changes nothing: the loading footer stays and loading remains
                // true, so no further page is requested until a reload.
                case MSG_FAILURE:
                    break;
            }
        }
    };

    /**
     * Runs on whichever thread posts the event, EventBus's default mode. It handles a delete by
     * list position and a full reload after an edit, and ignores other messages.
     */
    @Subscribe
    public void onRecordModViewPostEvent(PostEvent event) {
        switch (event.getMsg()) {
            case "deleteToUpdateObservationPicList" :
                // The event value is the list position: its row's record is deleted and the row
                // removed.
                int pos = Integer.parseInt(event.getValue());
                // Mirrors the long-press delete: the record leaves the database, loadFromNumber
                // moves back by one, and the row is removed with a posted notification.
                observationPicDbAdapter = new ObservationPicDbAdapter(this);
                observationPicDbAdapter.open();
                observationPicDbAdapter.delete(articleList.get(pos).getId());
                observationPicDbAdapter.close();
                dbTotalNumber = observationPicDbAdapter.getCount();
                loadFromNumber = loadFromNumber - 1;
                articleList.remove(pos);

                mRecy.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyItemRemoved(pos);
                        mAdapter.notifyItemRangeChanged(pos, articleList.size() - pos );
                    }
                });

                break;
            case "editToUpdateObservationPicList" :

                // Posted so the reload runs after the current event delivery. It shows the refresh
                // spinner, then does the same reset as a swipe refresh, including the
                // loadGeneration bump; GetList stops the spinner.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        loadGeneration++;
                        articleList.clear();
                        loading = false;
                        loadFromNumber = 0;
                        GetList();
                    }
                });
                break;
            default:

                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the EventBus subscription made in onActivityCreate, so events stop reaching this
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        mRecy.clearOnScrollListeners();

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                default:
                    break;
            }
        }
    };

}
