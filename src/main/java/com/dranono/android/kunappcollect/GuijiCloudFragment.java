/*
 * Shows the signed-in user's tracks stored on the server as a paged list, ten per request, with
 * pull-to-refresh, load-more on scrolling, tap to open a record and long-press to delete it. Every
 * request is handed to the host activity's request method with one of three HttpListener fields as
 * the callback, and it is only sent when the host is a MainActivity or a GuijiActivity.
 * articleList is shared by the adapter, the listeners and the click handlers, and holds parsed
 * records plus footer rows whose mType is a marker string. globalPage and the loading flag are set
 * by onRefresh, GetMoreGuijiList and the load-more listener, and together they keep paging in
 * step. The first fetch waits for onLazyInitView, or for the return from LoginActivity when the
 * user is not logged in.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.listener.EndlessRecyclerViewScrollListener;
import com.dranono.android.kunappcollect.nohttp.HttpListener;
import com.dranono.android.kunappcollect.record.PathRecordCloud;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.LazyScrollView;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuijiCloudFragment extends SupportFragment {

    private static final String USER_ID = "UserId";
    private static final String SHARE_ID = "ShareId";

    private CustomProgressDialogDark progressDialog = null;

    private RecyclerView mRecy;
    private SwipeRefreshLayout mRefreshLayout;
    private FloatingActionButton mFab;
    private TextView totalRecord;

    private LazyScrollView OScrollView;
    /**
     * Placeholder views switched by the listeners: onloading is the spinner view, noNetwork is the
     * retry view shown on errors or an empty list, Gologin is shown when not logged in, and
     * clayout is the header hidden while scrolling down.
     */
    private View onloading;
    private View clayout;
    private View Gologin;
    private View noNetwork;

    private BaseRecyclerAdapter mAdapter;
    /**
     * Set right after GetMoreGuijiList is issued and read only in onBottom; the load-more listener
     * and onRefresh set it back to false.
     */
    private boolean loading = false;

    private EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    private String uId;
    private String labelId;
    private int addSize;
    /**
     * Index in articleList where the latest appended page begins; it is written just before the
     * append and used only for the insert notifications.
     */
    private String labelName;
    private String mId;

    /**
     * The adapter is built on this same list object, so rows must be added and removed here in
     * place and then followed by a notify call. After GetMoreGuijiList runs it may end with one
     * footer row.
     */
    private List<PathRecordCloud> articleList = new ArrayList<>();
    private String userId;
    /**
     * One-based page number sent with every list request. It is reset to 1 by pull-to-refresh and
     * raised by one for each load-more request.
     */
    private int globalPage = 1;

    public GuijiCloudFragment() {
        // Required empty public constructor
    }

    /**
     * The argument bundle is empty; nothing in the fragment reads values from it.
     */
    public static GuijiCloudFragment newInstance() {
        Bundle args = new Bundle();
        GuijiCloudFragment fragment = new GuijiCloudFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pager_fragment_collect, container, false);
        // Must run before initView, because the adapter built there is handed the list this field
        // points to, and the listeners later change that same list.
        articleList = new ArrayList<PathRecordCloud>();
        initView(rootView);
        return rootView;
    }

    /**
     * Fragmentation calls this when the fragment is first shown, so the first network fetch waits
     * until the page is actually visible rather than running in onCreateView.
     */
    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        if (config.loginSuccessStatus()==1){
            // The spinner change and the fetch are posted to the layout's queue, so they run after
            // the view is attached and the refresh indicator shows.
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(true);
                    GetGuijiList();
                }
            });
        }else {
                Gologin.setVisibility(View.VISIBLE);
                // The fetch is then started from onActivityResult once LoginActivity returns with
                // the user logged in.
                dologin();
        }
    }

    /**
     * Binds the views and installs the refresh, retry, FAB, scroll, click and long-click handlers.
     * The scroll listener and the adapter are built here, before any data arrives, and both read
     * articleList and the loading flag.
     */
    private void initView(View v) {

        clayout=v.findViewById(R.id.clayout);
        totalRecord = (TextView) v.findViewById(R.id.totalRecord);
        Gologin=v.findViewById(R.id.Gologin);
        noNetwork=v.findViewById(R.id.noNetwork);
        onloading = v.findViewById(R.id.onloading);
        View glo=v.findViewById(R.id.global_loading);
        Animation loadingAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.loading_animation);
        // The animation is started or cleared once, from the visibility the layout sets at inflate
        // time; later visibility changes to onloading do not restart or stop it.
        if (onloading.getVisibility() == View.VISIBLE) glo.startAnimation(loadingAnimation);
        else glo.clearAnimation();
        mRecy=(RecyclerView) v.findViewById(R.id.recy);
        mRefreshLayout=(SwipeRefreshLayout) v.findViewById(R.id.refresh_layout);
        mFab=(FloatingActionButton) v.findViewById(R.id.recent_fab);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // A refresh starts again from page 1 on an empty list. It resets the loading flag so
        // load-more works again after a "没有更多了" or -1 outcome had left it set.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                articleList.clear();
                mAdapter.notifyDataSetChanged();
                loading=false;
                // The listener is removed before it is added, so it is never registered twice.
                // This also restores it after onBackPressedSupport has removed it.
                mRecy.removeOnScrollListener(endlessRecyclerViewScrollListener);
                mRecy.addOnScrollListener(endlessRecyclerViewScrollListener);
                globalPage = 1;
                GetGuijiList();
            }
        });
        noNetwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noNetworkClick(v);
            }
        });
        // The same layout manager instance is given to the endless scroll listener below, so its
        // position checks refer to the list actually shown.
        WrapContentLinearLayoutManager wcLayoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecy.setLayoutManager(wcLayoutManager);
        mRecy.setHasFixedSize(true);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNew();
            }
        });

        mRecy.setNestedScrollingEnabled(true);

        // onBottom is the hook that drives paging here; onTop is left empty, so reaching the top
        // does nothing.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(wcLayoutManager) {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While the refresh spinner is showing, each scroll event queues a full rebind. It
                // is posted because RecyclerView does not accept adapter changes while it is
                // running a scroll callback.
                if (mRefreshLayout.isRefreshing()) {
                    mRecy.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                }
                // A 5 px dead zone keeps small jitters from toggling the header. For example, dy =
                // 8 hides clayout, dy = -8 shows it, and dy = 3 leaves it as it is.
                if (dy > 5) {
                    clayout.setVisibility(View.GONE);
                } else if (dy < -5) {
                    clayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);
                // Glide image loads are paused during a fling's settling phase and resumed once
                // the list is idle or is being dragged by a finger, so images are not fetched for
                // rows that only fly past.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideApp.with(getActivity())
                                .pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        GlideApp.with(getActivity())
                                .resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        GlideApp.with(getActivity())
                                .resumeRequests();
                        break;
                }
            }

            @Override
            public void onTop(int position, RecyclerView v) {
            }

            @Override
            public void onBottom(int position, RecyclerView v) {
                // Only one load-more request may be pending at a time. The gate is cleared on
                // refresh, on failure, and when a later page arrives for a non-empty list. The -1
                // and 0 outcomes leave it set, so no more pages load until the next
                // pull-to-refresh.
                if (!loading) {
                    GetMoreGuijiList();
                    loading = true;
                }
            }
        };
        mRecy.addOnScrollListener(endlessRecyclerViewScrollListener);

        mAdapter = new BaseRecyclerAdapter<PathRecordCloud>(getContext(), articleList) {
            // Footer rows are ordinary PathRecordCloud entries marked only by mType "加载更多" or
            // "没有更多了"; every other row, including one with a null mType, is treated as a record.
            private static final int TYPE_NORMAL = 2;
            private static final int TYPE_FOOTER = 4;

            @Override
            public int getItemViewType(int i) {
                PathRecordCloud data = articleList.get(i);
                if (data.getmType() == "加载更多" || data.getmType() == "没有更多了") {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_NORMAL;
                }
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, PathRecordCloud item) {
                // A footer row either spins the progress wheel while a page loads or, for "没有更多了",
                // hides the wheel and shows the end-of-list tip.
                if (item.getmType() == "加载更多" || item.getmType() == "没有更多了") {
                    if (item.getmType().equals("没有更多了")) {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.GONE);
                        holder.getView(R.id.nomoretips).setVisibility(View.VISIBLE);
                    } else {
                        holder.getProgressWheel(R.id.rcv_load_more).setVisibility(View.VISIBLE);
                        holder.getProgressWheel(R.id.rcv_load_more).spin();
                        holder.getView(R.id.nomoretips).setVisibility(View.GONE);
                    }

                } else {
                    // Every record row gets the same green "云端" badge, since all rows in this list
                    // come from the server.
                    holder.getTextView(R.id.upStatus).setText("云端");
                    holder.getTextView(R.id.upStatus).setBackgroundResource(R.drawable.buttonstyle_green);
                    holder.getTextView(R.id.upStatus).setTextColor(getResources().getColor(R.color.green_500));
                    holder.setText(R.id.upStatus2, item.getUpPicNum() + "");
                    holder.setText(R.id.tit, item.getGuijiName());
                    holder.getTextView(R.id.tit).getPaint().setFakeBoldText(true);
                    // A start or end time that is all digits is taken as a long and formatted
                    // through DateUtil.getcueDateF; any other text is shown unchanged.
                    String startDate = CommonUtils.isNumeric(item.getmStartDate()) ?
                            DateUtil.getcueDateF(Long.parseLong(item.getmStartDate())) : item.getmStartDate();
                    String endDate = CommonUtils.isNumeric(item.getmEndDate()) ?
                            DateUtil.getcueDateF(Long.parseLong(item.getmEndDate())) : item.getmEndDate();
                    holder.setText(R.id.date, startDate + " 到 " + endDate);
                    // The distance string is read as meters and shown in kilometers with two
                    // decimals; for example, "2500" gives 2.5 and is shown as "2.50". A
                    // non-numeric string throws NumberFormatException while the row binds.
                    float dis = Float.valueOf(item.getmDistance()) / 1000;
                    DecimalFormat df = new DecimalFormat("0.00");
                    // The duration string is treated as hours and turned into seconds for
                    // DateUtil.formatSecond. For example, "1.5" gives 5400.0, which goes through
                    // String.valueOf as "5400.0" and back to a double.
                    float durationSeconds = Float.valueOf(item.getmDuration()) * 3600;
                    String durationstr = DateUtil.formatSecond(Double.parseDouble(String.valueOf(durationSeconds)));
                    holder.setText(R.id.record, "里程:" + df.format(dis) + "km,耗时:" + durationstr);
                    holder.setText(R.id.desc, item.getDesc());

                    // An isopen value of exactly 1 hides the isopenView icon; every other value
                    // shows it.
                    if (item.getIsopen()==1){
                        holder.getImageView(R.id.isopenView).setVisibility(View.GONE);
                    }else {
                        holder.getImageView(R.id.isopenView).setVisibility(View.VISIBLE);
                    }

                    // Only decoded resources go to the disk cache and the memory cache is skipped,
                    // so a row that scrolls back into view reloads its cover from disk or the
                    // network.
                    GlideApp.with(holder.getImageView(R.id.avatar).getContext())
                            .load(item.getImageCover())
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .skipMemoryCache(true)
                            .into(holder.getImageView(R.id.avatar));
                }
            }

            @Override
            public int getItemLayoutId(int ViewType) {
                // TYPE_FOOTER uses the shared footer layout; every other type falls to the record
                // row layout.
                switch (ViewType) {
                    case TYPE_FOOTER:
                        return R.layout.layout_recyclerview_footer; // 加载更多
                    default:
                        return R.layout.item_collect_list_g_guiji;
                }
            }
        };
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Footer rows are ignored here, so tapping the spinner or the end tip opens
                // nothing.
                final PathRecordCloud item = articleList.get(position);
                if ("加载更多".equals(item.getmType()) || "没有更多了".equals(item.getmType())) {
                    return;
                }
                // RecordShowActivity receives the record id, the tapped position, isopen, and the
                // fixed values detail_type 0 and isCloud 1.
                Intent startPathRecordIntent = new Intent(getActivity(), RecordShowActivity.class);
                startPathRecordIntent.putExtra(
                        "record_id", item.getmId());
                startPathRecordIntent.putExtra("clickpos", position);
                startPathRecordIntent.putExtra("detail_type", 0);
                startPathRecordIntent.putExtra("isopen", item.getIsopen());
                startPathRecordIntent.putExtra("isCloud", 1);
                startActivity(startPathRecordIntent);
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int pos) {
                new MaterialDialog.Builder(getActivity())
                        .title("提示")
                        .content("您确定删除此条【云端】的轨迹吗？")
                        .positiveText("确定").positiveColorRes(R.color.colorPrimary)
                        .negativeColorRes(R.color.colorPrimary)
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                // The server delete is sent and the row is removed locally at
                                // once, without waiting for the result. DeleteCloudGuijiListener
                                // only shows a toast, so a failed delete still leaves the row gone
                                // until the next refresh.
                                deleteCloudGuiji(String.valueOf(articleList.get(pos).getmId()));
                                articleList.remove(pos);
                                // The list shrinks at once, but the notifications are posted.
                                // notifyItemRangeChanged rebinds every row after pos; for example,
                                // deleting pos 1 of 5 rows leaves 4 and rebinds the range (1, 3).
                                mRecy.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyItemRemoved(pos);
                                        mAdapter.notifyItemRangeChanged(pos, articleList.size() - pos);
                                    }
                                });
                                // Emptying the list by deleting shows the retry view instead of a
                                // blank list.
                                if (articleList.size()==0){
                                    onloading.setVisibility(View.GONE);
                                    noNetwork.setVisibility(View.VISIBLE);
                                }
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
     * The request code 10086 is the one onActivityResult checks before it reloads.
     */
    public void dologin(){
        Intent i=new Intent(getContext(),LoginActivity.class);
        startActivityForResult(i,10086);
    }
    /**
     * Requests page globalPage with a limit of 10 and uses request id 1, the same as the other two
     * requests. If the host is neither of the two activity types, no request is sent and the
     * refresh spinner keeps spinning.
     */
    private void GetGuijiList(){
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETCLOUDGUIJILIST, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("page",globalPage);
        request.add("limit",10);
        if (getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).request(1, request, GetGuijiListListener, true, false);
        }
        if (getActivity() instanceof GuijiActivity){
            ((GuijiActivity) getActivity()).request(1, request, GetGuijiListListener, true, false);
        }
    }

    /**
     * The server's success field has three handled values: 1 adds a page, -1 means not logged in,
     * and 0 shows the retry view. The parsed page is added to articleList, not swapped in, so
     * callers must clear the list first when they want a fresh list.
     */
    private HttpListener<JSONObject> GetGuijiListListener = new HttpListener<JSONObject>(){
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject obj = response.get();
            try {
                int success=obj.getInt("success");
                String mg=obj.getString("message");
                if (success==1) {
                    // The page_total value is shown in red, followed by "条", through
                    // Html.fromHtml.
                    String total = obj.getString("page_total");
                    JSONArray array = obj.getJSONArray("data");
                    String textStr = "<font color='red'>" + total + "</font>条";
                    totalRecord.setText(Html.fromHtml(textStr));
                    List<PathRecordCloud> articles = new ArrayList<PathRecordCloud>();
                    // Every element must have all of these keys, or getString throws
                    // JSONException; that exception is caught below and the whole page is dropped.
                    // A non-integer track_id, track_photos or is_open throws
                    // NumberFormatException, which the catch does not handle.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject b = array.getJSONObject(i);
                        String coverimage = b.getString("image");
                        String trackName = b.getString("track_name");
                        String sid = b.getString("track_id");
                        String pointnumber = b.getString("pointnumber");
                        String start = b.getJSONObject("start").getString("time");
                        String end = b.getJSONObject("end").getString("time");
                        String distance = b.getJSONObject("attributes").getString("totalmeter");
                        String duration = b.getJSONObject("attributes").getString("totaltimer");
                        String uppicnum = b.getString("track_photos");
                        String isopen=b.getString("is_open");

                        //封装到PathRecordCloud
                        PathRecordCloud pathArticle = new PathRecordCloud();
                        pathArticle.setImageCover(coverimage);
                        pathArticle.setGuijiName(trackName);
                        pathArticle.setmId(Integer.parseInt(sid));
                        pathArticle.setUpPicNum(Integer.parseInt(uppicnum));
                        pathArticle.setmStartDate(start);
                        pathArticle.setmEndDate(end);
                        pathArticle.setmDistance(distance);
                        pathArticle.setmDuration(duration);
                        pathArticle.setPointnumberCover(pointnumber);
                        pathArticle.setIsopen(Integer.parseInt(isopen));

                        articles.add(pathArticle);

                    }
                    noNetwork.setVisibility(View.GONE);
                    onloading.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                    // A zero delay still queues the spinner stop until after this callback has
                    // finished, instead of doing it inline.
                    mRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(false);
                        }
                    }, 0);
                    articleList.addAll(articles);
                    mAdapter.notifyDataSetChanged();
                }
                // Only the three exact values are handled; any other success value does nothing,
                // and the refresh spinner keeps spinning.
                if (success==-1){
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
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success==0){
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
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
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

        @Override
        public void onStart(int what){}

        @Override
        public void onFinish(int what) {}
    };

    /**
     * Retry from the error view: when logged in it hides the tapped view, shows the loading view
     * and fetches the current globalPage; otherwise it opens the login screen.
     */
    public void noNetworkClick(View v){
        if (config.loginSuccessStatus()==1){
            v.setVisibility(View.GONE);
            onloading.setVisibility(View.VISIBLE);
            GetGuijiList();
        }else {
            dologin();
        }
    }

    /**
     * The footer is added only when there are already rows, so an empty list gets no spinner row.
     * The notifications are posted because this runs from onBottom, inside a scroll callback.
     */
    private void GetMoreGuijiList(){
        if (articleList != null && articleList.size() > 0) {
            PathRecordCloud pathArticle = new PathRecordCloud();
            pathArticle.setmType("加载更多");
            articleList.add(pathArticle);
            mRecy.post(new Runnable() {
                @Override
                public void run() {
                    mAdapter.notifyItemInserted(articleList.size() - 1);
                    mAdapter.notifyItemRangeChanged(articleList.size() - 1,1);
                }
            });
        }
        // The page counter advances before the request and is rolled back on failure, so a
        // retry after a failure asks for the same page.
        globalPage++;
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_GETCLOUDGUIJILIST, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("page",globalPage);
        request.add("limit",10);
        if (getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).request(1, request, GetMoreGuijiListListener, true, false);
        }
        if (getActivity() instanceof GuijiActivity){
            ((GuijiActivity) getActivity()).request(1, request, GetMoreGuijiListListener, true, false);
        }
    }
    /**
     * Same parsing and the same three success values as GetGuijiListListener, but results are
     * added after the current rows, with fine-grained insert notifications.
     */
    private HttpListener<JSONObject> GetMoreGuijiListListener = new HttpListener<JSONObject>(){
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject obj = response.get();
            try {
                int success=obj.getInt("success");
                String mg=obj.getString("message");
                if (success==1) {
                    String total = obj.getString("page_total");
                    JSONArray array = obj.getJSONArray("data");
                    String textStr = "<font color='red'>" + total + "</font>条";
                    totalRecord.setText(Html.fromHtml(textStr));
                    List<PathRecordCloud> articles = new ArrayList<PathRecordCloud>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject b = array.getJSONObject(i);
                        String coverimage = b.getString("image");
                        String trackName = b.getString("track_name");
                        String sid = b.getString("track_id");
                        String pointnumber = b.getString("pointnumber");
                        String start = b.getJSONObject("start").getString("time");
                        String end = b.getJSONObject("end").getString("time");
                        String distance = b.getJSONObject("attributes").getString("totalmeter");
                        String duration = b.getJSONObject("attributes").getString("totaltimer");
                        String uppicnum = b.getString("track_photos");
                        String isopen=b.getString("is_open");

                        //封装到PathRecordCloud
                        PathRecordCloud pathArticle = new PathRecordCloud();
                        pathArticle.setImageCover(coverimage);
                        pathArticle.setGuijiName(trackName);
                        pathArticle.setmId(Integer.parseInt(sid));
                        pathArticle.setUpPicNum(Integer.parseInt(uppicnum));
                        pathArticle.setmStartDate(start);
                        pathArticle.setmEndDate(end);
                        pathArticle.setmDistance(distance);
                        pathArticle.setmDuration(duration);
                        pathArticle.setPointnumberCover(pointnumber);
                        pathArticle.setIsopen(Integer.parseInt(isopen));

                        articles.add(pathArticle);

                    }

                    // An empty list here means a refresh cleared the rows while this page was
                    // still pending, so the page is added as is and the loading flag is not reset.
                    if (articleList.size()== 0) {
                        articleList.addAll(articles);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // Drops the "加载更多" footer added in GetMoreGuijiList before appending the
                        // page. With 10 rows + footer = 11: remove -> 10, addSize = 10, append 10
                        // -> 20, then rows 10..19 are reported as new.
                        articleList.remove(articleList.size()- 1);
                        // After the removal, size() is the index the footer held, so this reports
                        // that exact row as removed.
                        mAdapter.notifyItemRemoved(articleList.size());
                        mRecy.post(new Runnable() {
                            @Override
                            public void run() {
                                // Posted so row 0 is rebound after the removal has been applied.
                                mAdapter.notifyItemRangeChanged(0,1);
                            }
                        });
                        addSize = articleList.size();
                        articleList.addAll(articles);
                        mAdapter.notifyItemRangeInserted(addSize, articles.size());
                        mAdapter.notifyItemRangeChanged(addSize,articleList.size()-addSize);
                        loading = false;
                    }

                }
                // Only a toast is shown; the spinner footer stays in place and the loading flag
                // stays set.
                if (success==-1){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success==0){
                    // The last row is expected to be the "加载更多" footer added by GetMoreGuijiList;
                    // it is replaced with the "没有更多了" marker row at the same index.
                    articleList.remove(articleList.size()-1);
                    PathRecordCloud pathRecord = new PathRecordCloud();
                    pathRecord.setmType("没有更多了");
                    articleList.add(pathRecord);
                    mRecy.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(articleList.size() - 1);
                            mAdapter.notifyItemRangeChanged(0,1);
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            // The spinner footer is removed only if it is still the last row, so a list cleared by
            // a refresh in the meantime is left alone.
            if (articleList.size() > 0 && articleList.get(articleList.size() - 1).getmType() == "加载更多") {
                articleList.remove(articleList.size() - 1);
                mAdapter.notifyItemRemoved(articleList.size());
            }
            globalPage--;
            loading = false;
        }

        @Override
        public void onStart(int what){}

        @Override
        public void onFinish(int what) {}
    };

    /**
     * The record id is sent as a string form field; the result reaches only
     * DeleteCloudGuijiListener, which shows a toast.
     */
    private void deleteCloudGuiji(String id){
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.URL_DELETECLOUDGUIJI, RequestMethod.POST);
        request.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
        request.add("id",id);
        if (getActivity() instanceof MainActivity){
            ((MainActivity) getActivity()).request(1, request,DeleteCloudGuijiListener, true, false);
        }
        if (getActivity() instanceof GuijiActivity){
            ((GuijiActivity) getActivity()).request(1, request,DeleteCloudGuijiListener, true, false);
        }
    }

    /**
     * Shows the server's message for success 1 and 0, fixed login text for -1, and the exception's
     * message when the request fails.
     */
    private HttpListener<JSONObject> DeleteCloudGuijiListener = new HttpListener<JSONObject>(){
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            JSONObject obj = response.get();
            try {
                int success=obj.getInt("success");
                String message=obj.getString("message");
                if (success==1) {
                   ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
                if (success==-1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success==0){
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onFailed(int what, Response<JSONObject> response) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), response.getException().getMessage());
        }
        @Override
        public void onStart(int what){}
        @Override
        public void onFinish(int what) {}
    };

    public void addNew() {

    }

    /**
     * Reloads the list whenever LoginActivity returns and the login status is 1, whatever
     * resultCode it gives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==10086) {
            if (config.loginSuccessStatus()==1) {
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        GetGuijiList();
                    }
                });
            }
        }
    }
    /**
     * Detaches paging while the fragment is being left, so a late scroll does not start a
     * load-more request; a pull-to-refresh attaches it again.
     */
    @Override
    public boolean onBackPressedSupport() {
        mRecy.removeOnScrollListener(endlessRecyclerViewScrollListener);
        return super.onBackPressedSupport();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Glide's memory cache is cleared for the whole application context, not just for this
        // list's images.
        GlideApp.get(getContext()).clearMemory();
    }
}
