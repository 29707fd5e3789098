/*
 * Shows the locally stored track records (PathRecord rows read through PathDbAdapter) in a paged
 * RecyclerView, loading the first page synchronously on the UI thread and each further page on a
 * background thread whose result comes back through mHandler. Paging is driven by the offset
 * loadFromNumber and the row count dbTotalNumber, which together build an "offset,count" limit
 * string for queryRecordByCondition. A swipe refresh clears articleList, resets the offset and
 * increments loadGeneration, so that a page still being loaded from before the refresh is dropped
 * when it arrives. Long-press deletion and the EventBus delete and edit events change the database
 * and articleList in place, and each deletion lowers the offset by one to keep the next page
 * aligned. The EventBus registration made in onCreateView is undone in onDestroyView.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.base.BaseFragment;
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

public class GuijiLocalFragment extends BaseFragment  {

    private View noNetwork;
    private TextView totalRecord;
    private Toolbar mToolbar;

    private RecyclerView mRecy;
    private BaseRecyclerAdapter mAdapter;
    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * True while a page query is in flight, and again once the end is reached; onBottom starts no
     * load while it is set. It is cleared by a successful append in mHandler and by a refresh.
     */
    private boolean loading = false;

    /**
     * Shared with the adapter, which receives this same list in initView, so it is changed in
     * place (cleared, appended, removed) and never replaced after that. Its last element may be a
     * footer row marked only by its mType.
     */
    private List<PathRecord> articleList = new ArrayList<>();

    /**
     * Written by the background load thread and read by mHandler after MSG_SUCCESS arrives.
     */
    private List<PathRecord> loadMareArticleList;
    private String orderBy;

    private PathDbAdapter mDataBaseHelper;
    /**
     * Total row count from getCount, refreshed on every first-page query and every deletion;
     * GetMoreGuijiList subtracts the offset from it to find how many rows remain.
     */
    private int dbTotalNumber;
    private int loadPerPageNumber = 10;
    /**
     * Offset of the page most recently requested, not of the next one. GetMoreGuijiList adds
     * loadPerPageNumber to it before each query, and each deletion lowers it by one.
     */
    private int loadFromNumber = 0;
    private String loadMareLimit;
    /**
     * First-page window in "offset,count" form, e.g. "0,10". It is built once, when the field is
     * initialised, so a later change to loadPerPageNumber does not affect it.
     */
    private String intLimit = "0,"+loadPerPageNumber;
    private NormalPicDbAdapter PicDbHepler;
    private View onloading;
    private int addSize;
    /**
     * Incremented on each refresh. A background load captures the value when it starts, and
     * mHandler ignores results whose captured value differs. For example, a page requested at
     * generation 0 that arrives after a refresh to 1 is discarded.
     */
    private int loadGeneration = 0;
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_FAILURE = 1;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            view.getId();
        }
    };



    /**
     * Creates the fragment with an empty argument Bundle.
     */
    public static GuijiLocalFragment newInstance() {
        Bundle args = new Bundle();
        GuijiLocalFragment fragment = new GuijiLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();

    }

    @Override
    public View onCreateView( LayoutInflater layoutInflater,
             ViewGroup container,  Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.activity_record_fragment, container, false);
        // Paired with the unregister call in onDestroyView. Both @Subscribe handlers below touch
        // views and articleList, so they need the view created here.
        EventBus.getDefault().register(this);
        // A fresh list is made before initView, so the adapter built there holds this instance.
        articleList = new ArrayList<>();
        initView(view);
        return view;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // The first load starts 220 ms after lazy init and is posted again through mRefreshLayout.
        // The spinner is switched on just before GetGuijiList runs its query on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        GetGuijiList();
                    }
                });
            }
        }, 220);
    }



    private View clayout;
    private void initView(View view) {

        totalRecord = (TextView)view.findViewById(R.id.totalRecord);
        clayout = view.findViewById(R.id.clayout);
        noNetwork = view.findViewById(R.id.noNetwork);
        onloading = view.findViewById(R.id.onloading);
        mRecy = (RecyclerView) view.findViewById(R.id.recy);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        // Newest records first. Both the first-page and the later-page queries use this order, and
        // the offset windows only line up because the order stays the same.
        orderBy = "id desc";

        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads from offset 0. The cleared list is refilled by GetGuijiList,
                // and the incremented generation makes mHandler discard any page still loading
                // from before the refresh.
                articleList.clear();
                loading = false;
                // Removed before being added so the same listener instance is not attached twice.
                mRecy.removeOnScrollListener(endlessRecyclerViewScrollListener);
                mRecy.addOnScrollListener(endlessRecyclerViewScrollListener);
                loadGeneration++;
                loadFromNumber = 0;
                GetGuijiList();
            }
        });
        // The endless scroll listener is given this same layout manager to track the visible
        // positions.
        final WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        mRecy.setLayoutManager(layoutManager);
        DividerLine line = new DividerLine(1);
        line.setSize(1);
        line.setColor(0xffdddddd);
        mRecy.addItemDecoration(line);
        mRecy.setHasFixedSize(false);
        mRecy.setNestedScrollingEnabled(true);

        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onBottom(int page, RecyclerView view) {
                // The flag is set after GetMoreGuijiList, so repeated bottom callbacks during one
                // load start no second query.
                if (!loading) {
                    GetMoreGuijiList();
                    loading = true;
                }
            }

            @Override
            public void onTop(int page, RecyclerView view) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                // Glide requests are paused only during a fling (SETTLING) and resumed on drag or
                // idle, so thumbnails are not fetched for rows that are flying past.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: //用户正在拖动
                        GlideApp.with(getActivity()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE: //停止拖动
                        GlideApp.with(getActivity()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: //惯性滑动
                        GlideApp.with(getActivity()).pauseRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view,dx,dy);
                // While the refresh spinner is showing, every scroll posts a full rebind. Posting
                // makes the notify run after this scroll callback has returned.
                if (mRefreshLayout.isRefreshing()) {
                    mRecy.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }

                // Movement of more than 5 px hides clayout when scrolling down and shows it when
                // scrolling up. Smaller moves, for example dy = 3, leave it as it is.
                if (dy > 5) {
                    clayout.setVisibility(View.GONE);
                } else if (dy < -5) {
                    clayout.setVisibility(View.VISIBLE);
                }

            }
        };

        mRecy.addOnScrollListener(endlessRecyclerViewScrollListener);


        mAdapter = new BaseRecyclerAdapter<PathRecord>(getActivity(),articleList) {
            private static final int TYPE_NORMAL = 2;
            private static final int TYPE_FOOTER = 4;

            @Override
            public int getItemViewType(int position) {
                // A row is a footer when its mType is one of the two footer markers set in
                // GetMoreGuijiList; every other row is a record.
                PathRecord item = articleList.get(position);
                if (item.getmType()!="加载更多" && item.getmType()!="没有更多了") {
                    return TYPE_NORMAL;
                } else {
                    return TYPE_FOOTER;
                }
            }

            @Override
            public int getItemLayoutId(int viewType) {
                switch (viewType) {
                    case TYPE_NORMAL:
                        return R.layout.item_collect_list_g_guiji;
                    case TYPE_FOOTER:
                        return R.layout.layout_recyclerview_footer;
                    default:
                        return R.layout.item_collect_list_g_guiji;
                }
            }
            @Override
            public void bindData(RecyclerViewHolder holder, int i, PathRecord item) {

                if (item.getmType()!="加载更多" && item.getmType()!="没有更多了") {
                    // An isSync value of 1 shows the synced badge in green; any other value shows
                    // the unsynced badge in grey.
                    if(item.getIsSync()==1){
                        holder.getTextView(R.id.upStatus).setText("已同步");
                        holder.getTextView(R.id.upStatus).setBackgroundResource(R.drawable.buttonstyle_green);
                        holder.getTextView(R.id.upStatus).setTextColor(getResources().getColor(R.color.green_500));

                    }else{
                        holder.getTextView(R.id.upStatus).setText("未同步");
                        holder.getTextView(R.id.upStatus).setBackgroundResource(R.drawable.buttonstyle);
                        holder.getTextView(R.id.upStatus).setTextColor(getResources().getColor(R.color.grey_600));

                    }

                    // Shows "uploaded/total" for the picture points, e.g. "3/5", with the total
                    // counted by DataUtil.getPicsSize. A record without picture points shows "0".
                    if (item.getmPicPointsInfo().size()!=0){
                        holder.setText(R.id.upStatus2, item.getUpPicNum()+"/"+DataUtil.getPicsSize(item.getmPicPointsInfo()));
                    }else{
                        holder.setText(R.id.upStatus2, "0");
                    }
                    holder.setText(R.id.tit, item.getGuijiName());
                    holder.getTextView(R.id.tit).getPaint().setFakeBoldText(true);
                    holder.setText(R.id.date,item.getmStartDate()+"到 "+item.getmEndDate());
                    holder.setText(R.id.record,item.toString2());
                    holder.setText(R.id.desc,item.getDesc());
                    // isopen equal to 1 hides the isopenView icon; any other value shows it.
                    if (item.getIsopen()==1){
                        holder.getImageView(R.id.isopenView).setVisibility(View.GONE);
                    }else{
                        holder.getImageView(R.id.isopenView).setVisibility(View.VISIBLE);
                    }
                    if (item.getmPicPointsInfo().size()!=0){

                        // The thumbnail is the first selected image of the first picture point,
                        // but only when that list is non-null and the file is still on disk;
                        // otherwise the placeholder is loaded. When the list is non-null it must
                        // hold an entry, because get(0) is read.
                        if (item.getmPicPointsInfo().get(0).getSelImageList()!=null &&  FileUtil.fileExists(item.getmPicPointsInfo().get(0).getSelImageList().get(0).path)) {

                            // RESOURCE keeps the decoded, cropped result on disk, while
                            // skipMemoryCache keeps it out of the memory cache.
                            GlideApp.with(holder.getImageView(R.id.avatar).getContext())
                                    .load(item.getmPicPointsInfo().get(0).getSelImageList().get(0).path)
                                    .centerCrop()
                                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                    .skipMemoryCache(true)
                                    .into(holder.getImageView(R.id.avatar));
                        }else {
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
                    // On the footer row, "没有更多了" shows the no-more tip and hides the spinner;
                    // "加载更多" spins the progress wheel instead.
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
        };

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                final PathRecord pathItem = articleList.get(pos);
                // Clicks on footer rows are ignored, since they carry no record id.
                if ("加载更多".equals(pathItem.getmType()) || "没有更多了".equals(pathItem.getmType())) {
                    return;
                }

                // Opens the detail screen for this record. isCloud 0 marks it as local, and the
                // list position goes along as clickpos; the EventBus handlers below index
                // articleList by an event position.
                Intent i = new Intent(getActivity(), RecordShowActivity.class);
                i.putExtra("record_id", pathItem.getId());
                i.putExtra("clickpos",pos);
                i.putExtra("isopen",pathItem.getIsopen());
                i.putExtra("isCloud",0);

                startActivity(i);

            }
        });


        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View caller, final int pos) {
                // The roles are swapped: the positive button cancels and the negative button (red,
                // "删除") deletes.
                new MaterialDialog.Builder(getActivity())
                        .title("提示")
                        .content("您确定删除此条【本地】的轨迹吗？这将是不可逆的，请谨慎操作")
                        .positiveText("取消")
                        .positiveColorRes(R.color.grey_600)
                        .negativeColorRes(R.color.error_color)
                        .negativeText("删除")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // The record is read by position when deletion is confirmed, not
                                // when the dialog opens.
                                final PathRecord pathItem = articleList.get(pos);
                                //删除pathrec
                                mDataBaseHelper = new PathDbAdapter(getActivity());

                                // The database row is deleted first, so the recount and the label
                                // reflect the deletion.
                                mDataBaseHelper.delete(pathItem.getId());

                                dbTotalNumber = mDataBaseHelper.getCount();
                                totalRecord.setText(dbTotalNumber + " 条记录");

                                // This keeps the next page aligned. With rows 0–19 loaded,
                                // loadFromNumber is 10, and the old row 20 moves up to 19 after
                                // one deletion; lowering the offset to 9 makes the next request
                                // start at 19.
                                loadFromNumber -= 1;
                                articleList.remove(pos);
                                mRecy.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyItemRemoved(pos);
                                        // Rebinds the rows from the removed one to the end, so positions captured by
                                        // existing click handlers are refreshed.
                                        mAdapter.notifyItemRangeChanged(pos, articleList.size()-pos);
                                    }
                                });
                                //解决图片的引用问题
                                PicDbHepler = new NormalPicDbAdapter(getActivity());
                                // The picture database is opened only around one UpdatePublic
                                // call, which acts on the rows whose track_id matches the deleted
                                // record.
                                PicDbHepler.open();
                                PicDbHepler.UpdatePublic("track_id",pathItem.getId(),"track_id|0");
                                PicDbHepler.close();



                                // The record's track file is removed from storage after the
                                // database work.
                                FileUtil.deleteFile(pathItem.getPathFile());

                                // When the last row is gone, the noNetwork view is shown as the
                                // empty-state placeholder.
                                if (articleList.size()==0){
                                    onloading.setVisibility(View.GONE);
                                    noNetwork.setVisibility(View.VISIBLE);
                                }

                            }

                        })
                        .show();

            }
        });



        mRecy.setAdapter(mAdapter);

    }

    /**
     * Runs the query on the calling thread and appends the rows to articleList instead of
     * replacing them, so callers must clear the list first when reloading, as onRefresh does. It
     * also refreshes the total-count label.
     */
    private void intSearchAllRecordFromDB(String limit) {
        mDataBaseHelper = new PathDbAdapter(getActivity());
        List<PathRecord> aList = mDataBaseHelper.queryRecordByCondition(orderBy,limit);
        dbTotalNumber = mDataBaseHelper.getCount();
        totalRecord.setText(dbTotalNumber + " 条记录");
        articleList.addAll(aList);
    }


    /**
     * Loads the first page synchronously using intLimit, then toggles the empty view or the list
     * and stops the spinner. It adds no footer row.
     */
    private void GetGuijiList() {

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
            // Posted with no delay, so the spinner is stopped after the current message has
            // finished.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 0);
            mAdapter.notifyDataSetChanged();
        }

    }

    private void loadMoreSearchAllRecordFromDB(final String limit) {
        mDataBaseHelper = new PathDbAdapter(getActivity());
        loadMareArticleList = new ArrayList<>();
        // Captured on the UI thread before the thread starts, so the result is tagged with the
        // generation that was current when it was requested.
        final int generation = loadGeneration;
        class loadMoreThread implements Runnable {
            @Override
            public void run() {
                try {
                    // Runs on the new thread. Only MSG_SUCCESS is acted on by mHandler, so after a
                    // failure the loading flag is cleared only by a refresh.
                    loadMareArticleList = mDataBaseHelper.queryRecordByCondition(orderBy,limit);

                } catch (Exception e) {
                    mHandler.obtainMessage(MSG_FAILURE).sendToTarget();
                    return;
                }
                // arg1 carries the captured generation back to the UI thread for the staleness
                // check.
                mHandler.obtainMessage(MSG_SUCCESS, generation, 0).sendToTarget();
            }
        }

        new Thread(new loadMoreThread()).start();

    }


    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that
     * constructs the fragment; articleList and the adapter are only changed here on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SUCCESS && msg.arg1 == loadGeneration) {

                //当第一次加载的时候，articleList没有数据，需要所有都刷进去
                if (articleList.size() == 0) {
                    articleList.addAll(loadMareArticleList);
                    mAdapter.notifyDataSetChanged();
                } else {
                    // Drops the "加载更多" footer appended by GetMoreGuijiList before the new page is
                    // added. addSize is then the index of the first new row.
                    articleList.remove(articleList.size()-1);
                    mAdapter.notifyItemRemoved(articleList.size());
                    mAdapter.notifyItemRangeChanged(0, 1);
                    // Example: 10 rows plus the footer make 11; removing the footer leaves 10, so
                    // addSize is 10. With 10 new rows the list grows to 20, and positions 10–19
                    // are reported as inserted.
                    addSize = articleList.size();
                    articleList.addAll(loadMareArticleList);
                    mAdapter.notifyItemRangeInserted(addSize, articleList.size()-addSize);
                    mAdapter.notifyItemRangeChanged(addSize, (articleList.size()-addSize));
                    loading = false;

                }
            }



        }
    };

    /**
     * Called from onBottom. It appends the "加载更多" footer, advances the offset and then picks one
     * of three cases from how many rows remain.
     */
    private void GetMoreGuijiList() {
        // The footer is only appended when records are already shown. The end-of-data branch below
        // removes the last element on the assumption that this footer was added.
        if (articleList != null && articleList.size() > 0) {
            PathRecord item = new PathRecord();
            item.setmType("加载更多");
            articleList.add(item);
            mRecy.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(articleList.size()-1);
                    mAdapter.notifyItemRangeChanged(articleList.size()-1, 1);
                }
            });
        }

        // Worked example with dbTotalNumber 25: the first call moves the offset to 10, leaving 15
        // rows, so it queries "10,10". The next moves it to 20, leaving 5, and queries "20,5". The
        // next reaches 30, leaving −5, and takes the end branch.
        loadFromNumber+=loadPerPageNumber;
        int remainNum = dbTotalNumber-loadFromNumber;
        if (remainNum>=loadPerPageNumber){

            loadMareLimit = loadFromNumber+","+loadPerPageNumber;

            loadMoreSearchAllRecordFromDB(loadMareLimit);


        } else if (remainNum>=0){

            loadMareLimit = loadFromNumber+","+remainNum;

            loadMoreSearchAllRecordFromDB(loadMareLimit);


        } else {
            // The flag stays set so onBottom does nothing more until a refresh clears it. The
            // footer that was just appended is swapped for the "没有更多了" row.
            loading = true;

            articleList.remove(articleList.size() - 1);
            PathRecord item = new PathRecord();
            item.setmType("没有更多了");
            articleList.add(item);
            mRecy.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemChanged(articleList.size() - 1);
                    mAdapter.notifyItemRangeChanged(0, 1);
                }
            });
        }
    }





    /**
     * Repeats the long-press deletion for a record deleted elsewhere, using the event's id for the
     * database and its position for articleList. It does not touch picture rows or the track file.
     * EventBus delivers it on the posting thread by default.
     */
    @Subscribe
    public void onDeleteLineEvent(final DeleteLineEvent event) {
        mDataBaseHelper = new PathDbAdapter(getActivity());

        mDataBaseHelper.delete(event.getId());

        dbTotalNumber = mDataBaseHelper.getCount();
        totalRecord.setText(dbTotalNumber + " 条记录");

                // Lowered by one for the same reason as in the long-press deletion, so the next
                // page does not skip the row that moved up.
                loadFromNumber -= 1;
                articleList.remove(event.getPos());
                mRecy.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyItemRemoved(event.getPos());
                        // Rebinds the rows from the removed one to the end, so the positions held
                        // by existing click handlers are refreshed.
                        mAdapter.notifyItemRangeChanged(event.getPos(), articleList.size()-event.getPos());

                    }
                });

        if (articleList.size()==0){
            onloading.setVisibility(View.GONE);
            noNetwork.setVisibility(View.VISIBLE);
        }

    }

    @Subscribe
    public void onEditEvent(final EditLineEvent event) {
        // Re-reads the record by id and copies only its description, name, open flag and sync flag
        // onto the row at the event position; the other fields in the list are left as they were.
        mDataBaseHelper = new PathDbAdapter(getActivity());
        PathRecord pathItem = mDataBaseHelper.queryRecordById(event.getId());
        articleList.get(event.getPos()).setDesc(pathItem.getDesc());
        articleList.get(event.getPos()).setGuijiName(pathItem.getGuijiName());
        articleList.get(event.getPos()).setIsopen(pathItem.getIsopen());
        articleList.get(event.getPos()).setIsSync(pathItem.getIsSync());

        mRecy.post(new Runnable() {
            @Override
            public void run() {
                // A full rebind is posted because the edited row's index may have shifted since
                // the event's position was taken.
                mAdapter.notifyDataSetChanged();

            }
        });
    }


    @Override
    public boolean onBackPressedSupport() {
        // The scroll listener is detached before back handling, so no further page loads start
        // while the fragment is leaving.
        mRecy.removeOnScrollListener(endlessRecyclerViewScrollListener);
        return super.onBackPressedSupport();

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so events stop arriving once the views that
        // the handlers touch are destroyed.
        EventBus.getDefault().unregister(this);
        mRecy.clearOnScrollListeners();
    }


}
