/*
 * Lists the locally stored track records (PathRecord) newest first in a pull-to-refresh
 * RecyclerView, ten rows per page. The first page is read on the main thread by GetCaijiList.
 * Further pages are requested by GetMoreCaiJiList when the list reaches the bottom; they are read
 * on a worker thread and handed back through mHandler, which appends them in place of a temporary
 * footer row. articleList is shared by the adapter and all loaders, while loadFromNumber, loading
 * and loadGeneration keep paging in step across refreshes, deletions and late results. Long-press
 * deletion and the DeleteLineEvent and EditLineEvent subscribers keep the list and the total label
 * in line with the database.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.event.DeleteLineEvent;
import com.dranono.android.kunappcollect.event.EditLineEvent;
import com.dranono.android.kunappcollect.listener.EndlessRecyclerViewScrollListener;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.record.PathDbAdapter;
import com.dranono.android.kunappcollect.record.PathRecord;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RecordActivity extends CommonActivity {

    /**
     * What-codes sent from the loader thread to mHandler.
     */
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;

    private Toolbar mToolbar;
    private View noNetwork;
    private View onloading;
    /**
     * Rows from the latest background page query; the worker thread writes them and mHandler reads
     * them once the success message arrives.
     */
    private List<PathRecord> loadMareArticleList;
    private SwipeRefreshLayout mRefreshLayout;
    private BaseRecyclerAdapter mAdapter;

    private RecyclerView mRecy;
    /**
     * True while a page request is outstanding or after the end marker is shown. onBottom only
     * asks for a page when it is false, so overlapping page requests are not started.
     */
    private boolean loading = false;

    /**
     * Backing list of the adapter. Besides records, it can hold one placeholder PathRecord at the
     * end whose mType marks the load-more or no-more footer.
     */
    private List<PathRecord> articleList = new ArrayList<PathRecord>();
    private int loadPerPageNumber = 10;//每次刷新请求多少条数据
    private int loadFromNumber = 0;//目前已经刷新多少条了

    private String orderBy;
    private String loadMareLimit;
    /**
     * First page in the "offset,count" form that later pages also use: offset 0, ten rows.
     */
    private String intLimit = "0,10";
    /**
     * Row count read from the database, refreshed after each first-page query and each delete;
     * GetMoreCaiJiList uses it to size the remaining pages.
     */
    private int dbTotalNumber;
    private int addSize;
    /**
     * Increased on every pull-to-refresh. A background page carries the value it started with, and
     * mHandler drops it if a refresh happened in the meantime.
     */
    private int loadGeneration;
    private PathDbAdapter mDataBaseHelper;
    private NormalPicDbAdapter PicDbHepler;
    private TextView totalRecord;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_record);
        EventBus.getDefault().register(this);
        initView();


    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTit = (TextView) findViewById(R.id.toolbarTit);
        toolbarTit.setText("我的轨迹");

        initToolbarNav(mToolbar);//设置带返回按钮的toolbar
        totalRecord = (TextView) findViewById(R.id.totalRecord);
        noNetwork = findViewById(R.id.noNetwork);
        onloading = findViewById(R.id.onloading);//加载过程中首先显示这个View，加载完成后删除。
        View globalLoading = findViewById(R.id.global_loading);
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.loading_animation);
        if (onloading.getVisibility() == View.VISIBLE) {
            globalLoading.startAnimation(operatingAnim);
        } else {
            globalLoading.clearAnimation();
        }
        mRecy = (RecyclerView) findViewById(R.id.recy);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        //设置需要按照什么进行排序
        orderBy = "id desc";
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);//设置刷新颜色
        //设置刷新的操作
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing the list, offset and loading flag before querying again makes the
                // refresh start from the first page. Without loadGeneration++ a page still being
                // read would be appended to the new list.
                articleList.clear();
                loading = false;
                loadFromNumber = 0;
                loadGeneration++;
                //执行刷新功能
                GetCaijiList();
            }
        });
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecy.setLayoutManager(layoutManager);
        //设置分割线
        DividerLine decor = new DividerLine(1);
        decor.setSize(1);
        decor.setColor(0xFFDDDDDD);//设置分割线的颜色
        mRecy.addItemDecoration(decor);
        mRecy.setHasFixedSize(false);
        mRecy.setNestedScrollingEnabled(true);
        //设置 RecyclerView 滚动监听
        mRecy.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {


            @Override
            public void onTop(int currentPage, RecyclerView view) {
            }

            @Override
            public void onBottom(int currentPage, RecyclerView view) {
                if (!loading) {
                    GetMoreCaiJiList();
                    loading = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While a refresh is running the list contents are being replaced, so after this
                // scroll pass the adapter is told the whole data set changed.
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
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                // Glide loads are paused only during a fling (settling) and resumed when idle or
                // dragged by a finger, so thumbnails that fly past are not fetched.
                switch (scrollState) {
                    // 当不滚动时
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideApp.with(RecordActivity.this).resumeRequests();
                        break;
                    // 滚动时
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        GlideApp.with(RecordActivity.this).resumeRequests();
                        break;

                    // 是否飞速滚动
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideApp.with(RecordActivity.this).pauseRequests();
                        break;
                }
            }

        });
        //填充数据
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetCaijiList();
            }
        }, 200);

        //设置Adapter
        mAdapter = new BaseRecyclerAdapter<PathRecord>(this, articleList) {
            private static final int TYPE_NORMAL = 2;//正常
            private static final int TYPE_FOOTER = 4;//底部
            @Override
            public int getItemViewType(int position) {
                PathRecord mArticle = articleList.get(position);
                if (mArticle.getmType() != "加载更多" && mArticle.getmType() != "没有更多了") {
                    return TYPE_NORMAL;
                } else {
                    return TYPE_FOOTER;
                }
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, PathRecord item) {
                if (item.getmType() != "加载更多" && item.getmType() != "没有更多了") {
                    // isSync 1 shows the green synced badge; any other value shows the grey
                    // unsynced badge.
                    if(item.getIsSync()==1){
                        holder.getTextView(R.id.upStatus).setText("已同步");
                        holder.getTextView(R.id.upStatus).setBackgroundResource(R.drawable.buttonstyle_green);
                        holder.getTextView(R.id.upStatus).setTextColor(getResources().getColor(R.color.green_500));
                    }else {
                        holder.getTextView(R.id.upStatus).setText("未同步");
                        holder.getTextView(R.id.upStatus).setBackgroundResource(R.drawable.buttonstyle);
                        holder.getTextView(R.id.upStatus).setTextColor(getResources().getColor(R.color.grey_600));
                    }
                    if(item.getmPicPointsInfo().size()!=0){
                        // Shows uploaded pictures over the total given by DataUtil.getPicsSize,
                        // e.g. "3/5". It is left unset when the record has no picture points.
                        holder.setText(R.id.upStatus2,item.getUpPicNum()+"/"+ DataUtil.getPicsSize(item.getmPicPointsInfo()));
                    }
                    holder.setText(R.id.tit, item.getGuijiName());
                    holder.getTextView(R.id.tit).getPaint().setFakeBoldText(true);
                    holder.setText(R.id.date, item.getmStartDate() + "到 " + item.getmEndDate());
                    holder.setText(R.id.record, item.toString());
                    holder.setText(R.id.desc,item.getDesc());
                    // The isopenView icon is hidden when isopen is 1 and shown for any other
                    // value.
                    if(item.getIsopen()==1){
                        holder.getImageView(R.id.isopenView).setVisibility(View.GONE);
                    }else {
                        holder.getImageView(R.id.isopenView).setVisibility(View.VISIBLE);
                    }
                    if(item.getmPicPointsInfo().size()!=0){
                        // The thumbnail is the first selected image of the first picture point,
                        // when that file still exists on disk. Otherwise, and when there are no
                        // picture points, the placeholder drawable is loaded.
                        if(item.getmPicPointsInfo().get(0).getSelImageList() !=null &&  FileUtil.fileExists(item.getmPicPointsInfo().get(0).getSelImageList().get(0).path)){
                            GlideApp.with(holder.getImageView(R.id.avatar).getContext())
                                    .load(item.getmPicPointsInfo().get(0).getSelImageList().get(0).path)
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .skipMemoryCache(true)
                                    .into(holder.getImageView(R.id.avatar));
                        }else{
                            GlideApp.with(holder.getImageView(R.id.avatar).getContext())
                                    .load(R.drawable.content_loading_large2)
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .skipMemoryCache(true)
                                    .into(holder.getImageView(R.id.avatar));
                        }
                    }else{
                        GlideApp.with(holder.getImageView(R.id.avatar).getContext())
                                .load(R.drawable.content_loading_large2)
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .skipMemoryCache(true)
                                .into(holder.getImageView(R.id.avatar));
                    }


                } else {
                    // The no-more marker hides the spinner and shows the end tip; the load-more
                    // marker spins the progress wheel.
                    if (item.getmType().equals("没有更多了")) {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.GONE);
                        holder.getView(R.id.nomoretips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.VISIBLE);
                        holder.getProgressWheel(R.id.rcv_load_more).spin();
                        holder.getView(R.id.nomoretips).setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public int getItemLayoutId(int viewType) {
                // Only the footer type gets the footer layout; every other view type uses the
                // track item layout.
                switch (viewType) {
                    case TYPE_FOOTER:
                        return R.layout.layout_recyclerview_footer;
                }
                return R.layout.item_collect_list_g_guiji;
            }

        };
        //设置点击事件
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                PathRecord item = articleList.get(pos);
                // Opens the detail screen with the record id, its list position and its isopen
                // value as extras.
                Intent intent=new Intent(RecordActivity.this,RecordShowActivity.class);
                intent.putExtra("record_id",item.getId());
                intent.putExtra("clickpos",pos);
                intent.putExtra("isopen",item.getIsopen());
                startActivity(intent);

            }
        });

        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int pos) {
                // A long press asks for confirmation; the delete runs only on the positive button.
                new MaterialDialog.Builder(RecordActivity.this)
                        .title("提示")
                        .content("您确定删除此条轨迹吗？")
                        .positiveText("确定")
                        .positiveColorRes(R.color.colorPrimary)
                        .negativeColorRes(R.color.colorPrimary)
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // The row is removed from the database and from articleList. The
                                // total is read again so the label matches the database.
                                PathRecord articleData = articleList.get(pos);
                                mDataBaseHelper = new PathDbAdapter(RecordActivity.this);
                                //删除轨迹文档
                                mDataBaseHelper.delete(articleData.getId());
                                dbTotalNumber=mDataBaseHelper.getCount();
                                totalRecord.setText(dbTotalNumber+" 条记录");
                                // One row fewer now lies before the next page offset. For example,
                                // after the first page loadFromNumber is 0; deleting makes it -1,
                                // so the next bottom reach asks for offset 9 instead of 10, which
                                // is where the unseen rows now start.
                                loadFromNumber--;
                                articleList.remove(pos);
                                //item删除动画
                                mRecy.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // notifyItemRemoved animates the removal, and the range
                                        // change covers the rows after it, whose positions moved
                                        // down by one.
                                        mAdapter.notifyItemRemoved(pos);
                                        mAdapter.notifyItemRangeChanged(pos, articleList.size() - pos);
                                    }
                                });
                                //删除拍照点的path关联
                                PicDbHepler=new NormalPicDbAdapter(RecordActivity.this);
                                PicDbHepler.open();
                                PicDbHepler.UpdatePublic("track_id",articleData.getId(),"track_id|0");
                                PicDbHepler.close();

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
        //设置给RecyclerView
        mRecy.setAdapter(mAdapter);
    }

    private void intSearchAllRecordFromDB(String limit) {
        // Runs on the calling thread. It reads one page for the given limit, appends it to
        // articleList and refreshes the total label from getCount.
        mDataBaseHelper = new PathDbAdapter(this);
        List<PathRecord> lst = mDataBaseHelper.queryRecordByCondition(orderBy,limit);
        dbTotalNumber = mDataBaseHelper.getCount();
        totalRecord.setText(dbTotalNumber+" 条记录");
        articleList.addAll(lst);
    }

    private void GetCaijiList() {
        // Always reads intLimit, offset 0. On the first call and after a refresh articleList is
        // empty beforehand, so afterwards it holds just this page.
        intSearchAllRecordFromDB(intLimit);
        // An empty result shows the empty-state view instead of the list and stops the refresh
        // spinner.
        if (articleList.size() == 0) {
            onloading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
            mRefreshLayout.setRefreshing(false);
        } else {
            noNetwork.setVisibility(View.GONE);
            onloading.setVisibility(View.GONE);
            mRefreshLayout.setVisibility(View.VISIBLE);
            // Stopping the spinner is posted rather than done inline, so it runs after the current
            // message has been handled.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //刷新完成
                    mRefreshLayout.setRefreshing(false);
                }
            }, 0);
            mAdapter.notifyDataSetChanged();
        }
    }


    /*
    * 加载更多数据
    * */
    private void loadMoreSearchAllRecordFromDB(final String limit) {
        mDataBaseHelper = new PathDbAdapter(RecordActivity.this);
        loadMareArticleList = new ArrayList<PathRecord>();
        // The generation is captured now so the result can be checked against loadGeneration when
        // it returns to the main thread.
        final int generation = loadGeneration;
        // 开启一个线程去加载数据
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {

                    // Only the database read runs off the main thread; articleList and the adapter
                    // are touched only in mHandler.
                    loadMareArticleList = mDataBaseHelper.queryRecordByCondition(orderBy, limit);

                } catch (Exception e) {
                    // On an exception MSG_FAILURE is sent, which handleMessage does not act on.
                    mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
                    return;
                }
                // 返回数据到主线程
                mHandler.obtainMessage(MSG_SUCCESS, generation, 0).sendToTarget();
            }
        });
        // 开启线程
        thread.start();

    }

    // 声明句柄用来返回到主线程更新UI
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only successful results from the current generation are applied; stale pages and
            // failures are ignored.
            if (msg.what == MSG_SUCCESS && msg.arg1 == loadGeneration) {
                //当没有数据的时候
                if (articleList.size() == 0) {
                    //添加数据到总的数据
                    articleList.addAll(loadMareArticleList);
                    mAdapter.notifyDataSetChanged();

                }
                //当有数据的时候
                else {
                    // 移除最后一个FooterView添加的数据项
                    articleList.remove(articleList.size() - 1);
                    // 移除notifyItemRemoved(最后递增的角标)避免出现闪动感
                    mAdapter.notifyItemRemoved(articleList.size());
                    // 可有可无
                    mAdapter.notifyItemRangeChanged(0, 1);
                    //让添加的时候居顶部展现新的数据
                    addSize = articleList.size();
                    // 添加加载到的更多数据到RecyclerView数据集
                    articleList.addAll(loadMareArticleList);
                    // 开启增加动画
                    mAdapter.notifyItemRangeInserted(addSize, articleList.size() - addSize);
                    // 可有可无
                    mAdapter.notifyItemRangeChanged(addSize, articleList.size() - addSize);

                    //增加动画完毕，才能开启下一轮加载更多
                    loading = false;
                }

            }

        }

        ;
    };

    private void GetMoreCaiJiList() {
        //添加一个FooterView
        if (articleList == null || articleList.size() <= 0) {
            //第一页无数据不显示FooterView
        } else {
            PathRecord mArticle = new PathRecord();
            mArticle.setmType("加载更多");

            articleList.add(mArticle);
            // 添加动画
            mRecy.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(articleList.size() - 1);
                    mAdapter.notifyItemRangeChanged(articleList.size() - 1, 1);
                }
            });
        }
        // Moves the offset on by one page, then sizes the request from what remains. Example with
        // 23 records: offsets 10 then 20 give "10,10" and "20,3". The next call reaches 30,
        // remainNum is -7 and the no-more marker is shown.
        loadFromNumber = loadFromNumber + loadPerPageNumber;
        int remainNum = dbTotalNumber - loadFromNumber;
        // 剩余数据不少于一页时，加载完整的一页
        if (remainNum >= loadPerPageNumber) {

            loadMareLimit = loadFromNumber + "," + loadPerPageNumber;
            loadMoreSearchAllRecordFromDB(loadMareLimit);
        } else if (remainNum >= 0 && remainNum < loadPerPageNumber) {//小于的时候
            loadMareLimit = loadFromNumber + "," + remainNum;
            loadMoreSearchAllRecordFromDB(loadMareLimit);
        } else {
            // loading stays true, so onBottom requests nothing more until a refresh resets it. The
            // footer just added is swapped for the no-more marker.
            loading = true;
            //此一页无数据时，标识没有更多数据。
            articleList.remove(articleList.size() - 1);
            PathRecord mArticle = new PathRecord();
            mArticle.setmType("没有更多了");
            articleList.add(mArticle);
            // 更新动画
            mRecy.post(new Runnable() {
                @Override
                public void run() {

                    mAdapter.notifyItemChanged(articleList.size() - 1);
                    mAdapter.notifyItemRangeChanged(0, 1);
                }
            });
        }
    }
    @Subscribe
    public void onDeleteLineEvent(final DeleteLineEvent event) {
        // Same bookkeeping as the long-press delete, for deletions reported through EventBus with
        // the record id and its list position.
        mDataBaseHelper = new PathDbAdapter(RecordActivity.this);
        //删除轨迹文档
        mDataBaseHelper.delete(event.getId());
        dbTotalNumber=mDataBaseHelper.getCount();
        totalRecord.setText(dbTotalNumber+" 条记录");
        loadFromNumber--;
        articleList.remove(event.getPos());
        //item删除动画
        mRecy.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyItemRemoved(event.getPos());
                mAdapter.notifyItemRangeChanged(event.getPos(), articleList.size() - event.getPos());
            }
        });
    }
    @Subscribe
    public void onEditEvent(final EditLineEvent event) {
        // The record is read again by id and four of its fields are copied into the existing row
        // object at the event's position; then the whole list is redrawn.
        mDataBaseHelper = new PathDbAdapter(this);
        PathRecord data = mDataBaseHelper.queryRecordById(event.getId());
        articleList.get(event.getPos()).setDesc(data.getDesc());
        articleList.get(event.getPos()).setGuijiName(data.getGuijiName());
        articleList.get(event.getPos()).setIsopen(data.getIsopen());
        articleList.get(event.getPos()).setIsSync(data.getIsSync());
        mRecy.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus delivery to this destroyed activity, and clearing the
        // scroll listeners stops further page requests.
        EventBus.getDefault().unregister(this);
        mRecy.clearOnScrollListeners();
    }
}
