/*
 * Shows a pull-to-refresh, paged feed of affair posts, with an ad banner header outside the "我的"
 * type and a shared muted player for video rows. initView seeds a default banner entry, builds the
 * adapter and calls initDbData, which resets globalPage to 1 and calls GetList. GetList's listener
 * turns rows into maps through setAffairData and hands them to the adapter via setData. A
 * successful first page outside "我的" starts GPS; the second fix requests ads, and
 * getAdDataListener stops GPS and rebuilds the banner through setAdData. EventBus PostEvent
 * messages add local publish placeholders, reload, remove rows or adjust counters, and
 * onDestroyView cancels requests, stops GPS and unregisters.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.GestureView;
import com.dueeeke.videocontroller.component.TitleView;
import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.player.VideoViewManager;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.ActivityShowDetailActivity;
import com.dranono.android.kunappcollect.AffairDetailActivity;
import com.dranono.android.kunappcollect.BrowserPicDetailActivity;
import com.dranono.android.kunappcollect.ChooseMediaListActivity;
import com.dranono.android.kunappcollect.MainActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.ProjectDetailNewActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.VideoDetailActivity;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.listener.OnItemChildClickListener;
import com.dranono.android.kunappcollect.listener.OnTopCommentItemClickListener;
import com.dranono.android.kunappcollect.model.SerializableMap;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.ImagePreview;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView2;
import com.dranono.android.kunappcollect.ui.view.HeartLikeView.LikeView;
import com.dranono.android.kunappcollect.ui.view.NewPrepareView;
import com.dranono.android.kunappcollect.ui.view.imageWatcher.AffairListAdapter;
import com.dranono.android.kunappcollect.ui.view.imageWatcher.MessagePicturesLayout;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationListener;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationManager;
import com.dranono.android.kunappcollect.utils.ImageResourceViewHolder;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessagePicturesLayout.Callback so thumbnail taps open a preview, and
 * OnItemChildClickListener so a row can start inline playback through startPlay. Rows are
 * Map<String, Object> entries whose keys are set in setAffairData and updateAffairRecordInfo, and
 * the click handlers read those same keys, so renaming a key means changing both builders and the
 * handlers.
 */
public class AffairListFragment extends FlexibleSpaceWithImageBaseFragment implements MessagePicturesLayout.Callback, OnItemChildClickListener {

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Sent as the "limit" parameter and reused by setAffairData to turn an overall row index into
     * a page and an offset, so changing it changes both the request size and that arithmetic.
     */
    private static final int PER_PAGE_SIZE = 10;
    /**
     * One-based page counter. initDbData resets it to 1, each load-more increments it before
     * requesting, and it is decremented again when a later page fails, so the next load-more
     * retries the same page number.
     */
    private int globalPage = 1;
    /**
     * Both are inflated in initAdapter, and tapping either reloads from page 1. notDataView is
     * shown for empty or not-logged-in results, and errorView when the first page fails.
     */
    private View errorView, notDataView;
    private RecyclerView recyclerView;
    private AffairListAdapter mLoadAdapter;
    /**
     * Read from the arguments in initView. The value "我的" switches the list to URL_GETMYAFFAIR,
     * drops the banner header and skips the ad lookup. Every path that compares it calls equals on
     * it, so it must not be null.
     */
    private String pubType;
    protected LinearLayoutManager mLinearLayoutManager;
    protected VideoView mVideoView;
    protected StandardVideoController mController;
    protected ErrorView mErrorView;
    protected CompleteView mCompleteView;
    protected TitleView mTitleView;
    /**
     * Data index of the row now playing, or -1 for none. mLastPos keeps the index the player held
     * when it last went idle, and resume replays it.
     */
    protected int mCurPos = -1;
    protected int mLastPos = -1;
    private GPSLocationManager gpsLocationManager;
    /**
     * Counts location callbacks since getMyLocation reset it; MyListener requests ads only when it
     * reaches exactly 2.
     */
    private int UpdateLocationCont;
    /**
     * Coordinates of the fix that triggered the ad request; only MyListener writes them.
     */
    private double adLat;
    private double adLon;

    private BannerViewPager<Map<String, Object>, ImageResourceViewHolder> mViewPager; //广告banner控件

    /**
     * Saved from the StartAddAffairDatas event and passed to postAffairText when
     * AllSyncTaskCompelete arrives. If that second event comes first, the field defaults (null and
     * 0) are passed instead.
     */
    String media_mode;
    int media_record_id;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };


    /**
     * Stores pubType in the arguments bundle, where initView reads it back; creating the fragment
     * any other way leaves pubType null.
     */
    public static AffairListFragment newInstance(String pubType) {
        Bundle args = new Bundle();
        args.putString("pubType", pubType);
        AffairListFragment fragment = new AffairListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers with EventBus before building the views, and onDestroyView unregisters. EventBus
     * rejects registering the same subscriber twice, so the two calls must stay paired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_affairs_cloud, container, false);
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {

        if (getArguments() != null) {
            pubType = getArguments().getString("pubType");
        }

        //先插入一条默认广告
        Map<String, Object> adDefInfo = new HashMap<>();
        // The built-in entry uses a drawable resource id as ad_src, while server entries carry
        // String URLs. Its empty ad_link and "check" type send a tap into the GPS branch of
        // clickBanner. It is added before initAdapter because getHeaderView builds the banner from
        // adArticleList and picks a zero reveal width for a single entry.
        adDefInfo.put("ad_src", R.drawable.ic_banner_default42);
        adDefInfo.put("ad_link", "");
        adDefInfo.put("ad_data_type", "check");
        adDefInfo.put("ad_order", 0);
        adArticleList.add(adDefInfo);

        //初始化Rcv
        recyclerView = (RecyclerView) view.findViewById(R.id.v_recycler);
        //initRefreshLayout
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.color_232323);
        // Pull-to-refresh reloads from page 1, and initDbData also clears the spinner.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initDbData();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // initAdapter must run after recyclerView is found, since it binds load-more to
        // recyclerView and inflates views into its parent. The empty view then shows a loading
        // layout until the first response swaps in rows, notDataView or errorView.
        initAdapter();
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        initDbData();
    }

    //初始化视频播放Controllview//
    protected void initVideoView() {
        // Builds the single VideoView and controller reused by every row. startPlay and
        // releaseVideoView dereference mVideoView, mController and mTitleView, so this must run
        // before either of them. The controller gets error, completion, title and gesture
        // components and is allowed to switch orientation.
        mVideoView = new VideoView(getActivity());
        mVideoView.setOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                //监听VideoViewManager释放，重置状态
                if (playState == VideoView.STATE_IDLE) {
                    SyncUtil.getInstance(getContext()).removeViewFormParent(mVideoView);
                    mLastPos = mCurPos;
                    mCurPos = -1;
                }
            }
        });
        mController = new StandardVideoController(getActivity());
        mErrorView = new ErrorView(getActivity());
        mController.addControlComponent(mErrorView);
        mCompleteView = new CompleteView(getActivity());
        mController.addControlComponent(mCompleteView);
        mTitleView = new TitleView(getActivity());
        mController.addControlComponent(mTitleView);
        mController.addControlComponent(new GestureView(getActivity()));
        mController.setEnableOrientation(true);
        mVideoView.setVideoController(mController);
    }

    public void deleteRecordItem(int recordId) {

    }

    /**
     * Opens the image preview at the tapped index over the whole URL list, with a close button and
     * no download button.
     */
    @Override
    public void onThumbPictureClick(int index, List<String> urlList) {
        ImagePreview.getInstance()
                .setContext(getActivity())
                .setShowDownButton(false)
                .setShowCloseButton(true)
                .setIndex(index)
                .setImageList(urlList)
                .start();
    }

    /**
     * 获取首页定位
     */
    class MyListener implements GPSLocationListener {
        /**
         * Only the second location update triggers the ad request, using that fix's coordinates;
         * the first update and every later one fail the equality check and are ignored. If the
         * second update carries a null location, the counter moves past 2 and no ad request
         * follows until getMyLocation resets it.
         */
        @Override
        public void UpdateLocation(Location location) {
            UpdateLocationCont++;
            if (location != null && UpdateLocationCont == 2) {
                adLat = location.getLatitude();
                adLon = location.getLongitude();
                //获取广告位
                Map<String, Object> params = new HashMap<>();
                params.put("id", 48);
                params.put("num", 10);
                params.put("lat", adLat);
                params.put("lon", adLon);
                // Sends the same request as getAdData plus lat and lon, tagged with the fragment
                // so onDestroyView's cancel covers it. The reply goes to getAdDataListener, which
                // stops location updates.
                RxNoHttpUtils.rxNohttpRequest()
                        .get()
                        .setSign(AffairListFragment.this)
                        .url(Constant.URL_GETADLIST)
                        .addParameter(params)
                        .setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                        .builder(JSONObject.class, getAdDataListener)
                        .requestRxNoHttp();
            }
        }

        /**
         * Status callbacks only log the provider, and the two GPS status callbacks below do
         * nothing.
         */
        @Override
        public void UpdateStatus(String provider, int status, Bundle extras) {
            // provider module self state change
            Log.d("GGGGGGGGGGGG", "UpdateStatus: " + provider);
            if (provider.equals("gps")) {
            }
        }

        @Override
        public void UpdateGPSProviderStatus(int gpsStatus) {
        }

        @Override
        public void UpdateGPSStatus(int gpsStatus, GpsStatus gpsStatus1) {
        }
    }

    ;

    /**
     * Resets the callback counter before starting, so each round yields at most one ad request. It
     * keeps the manager so stopLocation can stop it.
     */
    public void getMyLocation(Activity activity) {
        UpdateLocationCont = 0;
        gpsLocationManager = GPSLocationManager.getInstances(activity);
        // open gps, it is need gps permission
        gpsLocationManager.start(new MyListener(), false, true, 1);
    }

    /**
     * Clears the field after stopping, so later calls do nothing; both ad-listener callbacks and
     * onDestroyView call it.
     */
    private void stopLocation() {
        if (gpsLocationManager != null) {
            gpsLocationManager.stop();
            gpsLocationManager = null;
        }
    }

    /**
     * Requests the same ad list without coordinates, through the same listener. The cache mode
     * goes to the network first and reads the cache only when the network request fails.
     */
    private void getAdData() {
        Map<String, Object> params = new HashMap<>();
        params.put("id", 48);
        params.put("num", 10);
        RxNoHttpUtils.rxNohttpRequest()
                .get()
                .setSign(this)
                .url(Constant.URL_GETADLIST)
                .addParameter(params)
                .setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .builder(JSONObject.class, getAdDataListener)
                .requestRxNoHttp();
    }

    /**
     * Inflates the banner header and configures mViewPager, whose page taps go to clickBanner with
     * an index into adArticleList. Pages advance every 5000 ms in a loop that onPause stops and
     * onResume restarts, and the indicator is hidden. The reveal width is 0 for one entry and 70dp
     * otherwise; setAdData later repeats that choice along with a matching margin.
     */
    private View getHeaderView() {
        View headerView = getLayoutInflater().inflate(R.layout.head_view_baner, (ViewGroup) recyclerView.getParent(), false);
        mViewPager = headerView.findViewById(R.id.banner_view);
        IndicatorView indicatorView = (IndicatorView) headerView.findViewById(R.id.indicator_view);
        mViewPager.setIndicatorSlideMode(0)
                .setHolderCreator(() -> new ImageResourceViewHolder(DensityUtil.dp2px(5)))   // 设置ViewHolder
                .setOnPageClickListener((position) -> clickBanner(position))
                .setInterval(5000)
                .setIndicatorVisibility(View.GONE)
                .setIndicatorView(indicatorView)
                .setIndicatorColor(getActivity().getResources().getColor(R.color.grey_300), getActivity().getResources().getColor(R.color.color_232323))
                .setIndicatorWidth(DensityUtil.dp2px(6))
                .setIndicatorHeight(DensityUtil.dp2px(1))
                .setIndicatorStyle(2)
                .setIndicatorSlideMode(3)
                .setPageMargin(DensityUtil.dp2px(20))
                .setRevealWidth(DensityUtil.dp2px(adArticleList.size() == 1 ? 0 : 70))
                .setPageStyle(2)
                .create(adArticleList);

        return headerView;
    }

    /**
     * A non-empty ad_link opens BrowserPicDetailActivity with bound type 9; otherwise ad_data_type
     * picks the target. Server entries with a link have no ad_data_type key, which is why the link
     * test comes first, and every entry needs an ad_link key. For example, the built-in entry has
     * ad_link "" and type "check", so tapping it starts GPS when config.isGPSOPenALL allows and
     * otherwise calls config.openGPS.
     */
    private void clickBanner(int position) {
        String ad_link = (String) adArticleList.get(position).get("ad_link");
        String ad_name = (String) adArticleList.get(position).get("ad_name");
        if (!ad_link.equals("")) {
            Intent browserIntent = new Intent(getActivity(), BrowserPicDetailActivity.class);
            browserIntent.putExtra("mBoundType", 9);
            browserIntent.putExtra("mBoundURL", ad_link);
            browserIntent.putExtra("mBoundTitle", ad_name);
            startActivity(browserIntent);
        } else {
            String ad_data_id = (String) adArticleList.get(position).get("ad_data_id");
            String ad_data_type = (String) adArticleList.get(position).get("ad_data_type");
            if (ad_data_type.equals("activity")) {
                Intent intent = new Intent(getActivity(), ActivityShowDetailActivity.class);
                // ad_data_id is stored as a String, so activity ids are parsed to int here, while
                // project and affair ids are passed on as strings.
                intent.putExtra("record_id", Integer.parseInt(ad_data_id));
                intent.putExtra("mode", config.CHECK_MODE);
                startActivity(intent);
            } else if (ad_data_type.equals("project")) {
                Bundle bundle = new Bundle();
                bundle.putString("sync_id", ad_data_id);
                Intent intent = new Intent(getActivity(), ProjectDetailNewActivity.class);
                intent.putExtra("regProjectType", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (ad_data_type.equals("affairs")) {
                Intent intent = new Intent(getActivity(), AffairDetailActivity.class);
                Bundle bundle = new Bundle();
                // The detail screen gets no preloaded data, -1 for both positions and only the
                // affair id, since the banner entry is not tied to any list row.
                bundle.putSerializable("affairData", null);
                bundle.putInt("topComtPos", -1);
                bundle.putInt("affairDataPos", -1);
                bundle.putString("affairId", ad_data_id);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (ad_data_type.equals("check")) {
                if (config.isGPSOPenALL(getActivity())) {
                    getMyLocation(getActivity());
                } else {
                    config.openGPS(getActivity());
                }
            }

        }
    }

    private void initAdapter() {
        mLoadAdapter = new AffairListAdapter(R.layout.recycler_main_message);
        mLoadAdapter.setPictureClickCallback(this);
        // Advances globalPage before requesting. GetList's onError steps it back for pages above
        // 1, so a failed page is retried under the same number.
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                Log.d("ASSSSSSSSSSSSS", "onLoadMoreRequested: " + globalPage);
                globalPage++;
                GetList(globalPage, false, 0);
            }
        }, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());

        recyclerView.setAdapter(mLoadAdapter);
        // The banner header is skipped for "我的". Elsewhere, adapter positions include one header
        // row, which is why the position-based updates add getHeaderLayoutCount.
        if (!pubType.equals("我的")) {
            mLoadAdapter.addHeaderView(getHeaderView());
        }
        mLoadAdapter.enableLoadMoreEndClick(true);//此处设置为true，则点击时会再请求一次，设置为false，则不会

        mLoadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes getData() directly. Rows from updateAffairRecordInfo carry
                // isPubSuccess false and only show a toast. Type "1" marks a video row, opened in
                // VideoDetailActivity with its index, its id and the current page; other types
                // open the detail screen without a chosen comment.
                String type = (String) mLoadAdapter.getData().get(position).get("type");
                Object affairId = mLoadAdapter.getData().get(position).get("id");
                if ((Boolean) (mLoadAdapter.getData().get(position).get("isPubSuccess"))) {
                    if (type.equals("1")) {
                        VideoDetailActivity.start(getContext(), position, affairId + "", globalPage);
                    } else {
                        openAffairDetailComment(position, -1);
                    }
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "正在发布中，暂时无法查看");
                }
                Log.d("xxxxxxxxxxxxxxx", "onItemClick: " + position + "|" + affairId);
            }
        });

        mLoadAdapter.setOnTopCommentItemClickListener(new OnTopCommentItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int topCommentPos, int affairDataPos) {
                // Passes the tapped top comment's index, together with the row's data index, to
                // the detail screen.
                openAffairDetailComment(affairDataPos, topCommentPos);
            }
        });


        mLoadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Placeholder rows are excluded first. Their id is the Integer 0, so the String
                // casts below would fail on them.
                if (!(Boolean) (mLoadAdapter.getData().get(position).get("isPubSuccess"))) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.likeBtn:
                        // Liking needs the network and a logged-in user, as
                        // CommonUtils.checkNetAndLogin reports. The row's String id is parsed to
                        // int for the request.
                        if (CommonUtils.checkNetAndLogin(getActivity())) {
                            String affairId = (String) (mLoadAdapter.getData().get(position).get("id"));
                            LikeEvent(Integer.parseInt(affairId), view, position);
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用此功能");
                        }

                        break;
                    case R.id.indent_btn:
                        // Builds the media lists for the identify screen. A video row ("1")
                        // contributes one video URL and its cover; any other row passes its own
                        // pictureOriList and leaves the video list empty. Both lists, the type,
                        // the row index and the id travel in a SerializableMap bundle with Stype 1
                        // and the title "鉴定".
                        String mode = (String) (mLoadAdapter.getData().get(position).get("type"));
                        List<String> pList = new ArrayList<>();
                        List<String> vList = new ArrayList<>();

                        if (mode.equals("1")) {
                            vList.add((String) (mLoadAdapter.getData().get(position).get("video")));
                            pList.add((String) (mLoadAdapter.getData().get(position).get("video_cover")));
                        } else {
                            pList = (List<String>) (mLoadAdapter.getData().get(position).get("pictureOriList"));
                        }
                        String clickAffairId = (String) (mLoadAdapter.getData().get(position).get("id"));

                        Intent intent = new Intent(getActivity(), ChooseMediaListActivity.class);
                        SerializableMap map = new SerializableMap();
                        Map<String, Object> params2 = new HashMap<>();
                        params2.put("pictureOriList", pList);
                        params2.put("videoOriList", vList);
                        params2.put("mediaType", mode);
                        map.setMap(params2);
                        Bundle args = new Bundle();
                        args.putSerializable("mediasData", map);
                        args.putInt("Stype", 1);
                        args.putInt("affairDataPos", position);
                        args.putString("AffairId",clickAffairId);
                        args.putString("postTitle","鉴定");
                        intent.putExtras(args);
                        getActivity().startActivity(intent);

                        break;
                    case R.id.top_comt_wrap:
                        // Tapping the comment block opens the detail screen with comment index 0.
                        openAffairDetailComment(position, 0);
                }

            }
        });


        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                return false;
            }
        });

        // Both fallback views reload from page 1 when tapped, so an empty or failed list can be
        // retried without pulling.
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
     * messageDataPos is an index into the adapter's data list, not an adapter position, so no
     * header offset is added. Only the row's id, its index and the comment index travel;
     * affairData is left null.
     */
    private void openAffairDetailComment(int messageDataPos, int topCommentPos) {
        Intent intent = new Intent(getActivity(), AffairDetailActivity.class);
        Map<String, Object> mAffairMap = mLoadAdapter.getData().get(messageDataPos);
        Bundle args = new Bundle();
        args.putSerializable("affairData", null);
        args.putInt("topComtPos", topCommentPos);
        args.putInt("affairDataPos", messageDataPos);
        args.putString("affairId", (String) (mAffairMap.get("id")));
        intent.putExtras(args);
        startActivity(intent);
    }


    /**
     * Restarts at page 1 and sends the request, then clears the refresh spinner through two
     * zero-delay posts without waiting for the reply. A reload that first shows the spinner, from
     * an event or an activity result, therefore shows it only briefly while the list updates
     * asynchronously.
     */
    private void initDbData() {
        globalPage = 1;
        GetList(globalPage, false, 0);
        CommonUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 0);
            }
        }, 0);
    }

    /**
     * Applies a parsed page on the UI thread via a post to recyclerView. A refresh replaces all
     * rows and shows notDataView when empty; a load-more appends non-empty pages. An empty page
     * ends paging with loadMoreEnd(false), and any other page completes the load. A short page,
     * e.g. 4 of 10 rows, still allows another load-more, so paging stops only when a later page
     * returns nothing.
     */
    private void setData(final boolean isRefresh, final List<Map<String, Object>> data) {
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                int size = data == null ? 0 : data.size();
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
                if (size < 1) {
                    mLoadAdapter.loadMoreEnd(false);
                } else {
                    mLoadAdapter.loadMoreComplete();
                }

            }
        }, 0);

    }

    /**
     * Banner entries as maps. setAdData replaces the whole list, dropping the built-in entry, and
     * hands the new list to the banner.
     */
    private List<Map<String, Object>> adArticleList = new ArrayList<>();//banner数据

    private boolean loading = false;

    /**
     * page is the page to fetch; isChangeData with changeDatasPos tells setAffairData to replace
     * one row instead of appending. Requests go out as POST with limit and page to
     * URL_GETALLAFFAIR, or to URL_GETMYAFFAIR for "我的". They read the cache only when the network
     * fails and are tagged with the fragment so onDestroyView can cancel them.
     */
    private void GetList(int page, boolean isChangeData, int changeDatasPos) {
        if (page == 1) {
            // Page 1 shows the loading layout until a result replaces it; later pages keep the
            // current rows on screen.
            mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        }

        Map<String, Object> params = new HashMap<>();
        params.put("limit", PER_PAGE_SIZE);
        params.put("page", page);

        String requestActionUrl = Constant.URL_GETALLAFFAIR;
        if (pubType.equals("我的")) {
            requestActionUrl = Constant.URL_GETMYAFFAIR;
        }
        OnIsRequestListener<JSONObject> actionlistener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject result) {
                try {
                    // The success field picks the branch: 1 parses data, -1 means not logged in,
                    // and 0 is treated as an empty page. A JSONException, such as a missing
                    // message field, skips every branch and leaves the adapter state as it was.
                    int success = result.getInt("success");
                    String message = result.getString("message");
                    if (success == 1) {
                        JSONArray affairList = result.getJSONArray("data");
                        setAffairData(affairList, isChangeData, changeDatasPos);
                        // Each first page outside "我的" starts a new location round, so every
                        // refresh also looks up ads again.
                        if (!pubType.equals("我的") && page == 1) { //非我的页才进行广告定位
                            getMyLocation(getActivity());
                        }
                    }
                    if (success == -1) {
                        mLoadAdapter.setEmptyView(notDataView);
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                    }
                    if (success == 0) {
                        // Uses globalPage rather than page to choose refresh or append. Both are
                        // equal here, because load-more increments globalPage before calling
                        // GetList.
                        setData(globalPage == 1, new ArrayList<>());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Rolling back the page keeps globalPage pointing at the last loaded page. A
                // first-page failure shows errorView instead, and the spinner is cleared in either
                // case.
                if (page > 1) {
                    globalPage--;
                } else {
                    mLoadAdapter.setEmptyView(errorView);
                }
                mLoadAdapter.loadMoreFail();
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(false);
                    }
                }, 0);
            }
        };

        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(requestActionUrl)
                .setSign(this)
                .addParameter(params)
                .setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .builder(JSONObject.class, actionlistener)
                .requestRxNoHttp();
    }

    /**
     * Splits msg into logcat entries of at most 1985 characters. For a 4000-character string, the
     * loop logs 1985 characters, leaves 2015, logs 1985 more, and the final call logs the last 30.
     * An empty string is logged once as an empty entry.
     */
    public static void LongLoge(String msg) {
        int maxLength = 1985;

        while (msg.length() > maxLength) {

            Log.d("POOIIIIIIIIIIIII",msg.substring(0, maxLength));
            msg = msg.substring(maxLength);
        }
        Log.d("POOIIIIIIIIIIIII",msg );
    }

    /**
     * 解析广告数据并刷新banner
     */
    private void setAdData(JSONArray arrayLists) {

        // Rebuilds adArticleList from the "ads" array. Every entry needs name, src, link and
        // order, and an empty link also needs an ad_data object with id and type. A JSONException
        // stops the loop: entries parsed so far stay in the list unsorted, and the banner is still
        // rebuilt from them.
        try {
            adArticleList = new ArrayList<>();
            for (int i = 0; i < arrayLists.length(); i++) {
                Map<String, Object> temp = new HashMap<>();
                String ad_name = arrayLists.getJSONObject(i).getString("ad_name");
                String ad_src = arrayLists.getJSONObject(i).getString("ad_src");
                String ad_link = arrayLists.getJSONObject(i).getString("ad_link");
                int ad_order = arrayLists.getJSONObject(i).getInt("ad_order");
                if (ad_link.equals("")) {
                    JSONObject ad_data_record = arrayLists.getJSONObject(i).getJSONObject("ad_data");
                    String ad_data_id = ad_data_record.getString("id");
                    String ad_data_type = ad_data_record.getString("type");
                    temp.put("ad_data_id", ad_data_id);
                    temp.put("ad_data_type", ad_data_type);
                }
                temp.put("ad_name", ad_name);
                temp.put("ad_src", ad_src);
                temp.put("ad_link", ad_link);
                temp.put("ad_order", ad_order);
                // ad_data is kept only when present and not the text "null", which is how a JSON
                // null reads through getString.
                if (arrayLists.getJSONObject(i).has("ad_data")) {
                    if (!arrayLists.getJSONObject(i).getString("ad_data").equals("null")) {
                        temp.put("ad_data", arrayLists.getJSONObject(i).getJSONObject("ad_data"));
                    }
                }
                adArticleList.add(temp);
            }
            // Sorts by ad_order from highest to lowest, because the comparator returns 1 when the
            // first order is smaller. Orders 1, 5, 3 end up as 5, 3, 1.
            Collections.sort(adArticleList, new Comparator<Map<String, Object>>() {
                public int compare(Map<String, Object> arg0, Map<String, Object> arg1) {
                    int order0 = (int) arg0.get("ad_order");
                    int order1 = (int) arg1.get("ad_order");
                    if (order0 < order1) {
                        return 1;
                    } else if (order0 == order1) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs on the UI thread. One entry gets no reveal width and a first margin value of 0; any
        // other count, including an empty list, gets a 70dp reveal width and -70dp as that value.
        // The last margin value is 7dp either way, and create then rebinds the banner to the new
        // list.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adArticleList.size() == 1) {
                    SyncUtil.getInstance(getContext()).setViewMargin(mViewPager, DensityUtil.dp2px(0), 0, 0, DensityUtil.dp2px(7));
                } else {
                    SyncUtil.getInstance(getContext()).setViewMargin(mViewPager, -DensityUtil.dp2px(70), 0, 0, DensityUtil.dp2px(7));
                }

                mViewPager.setRevealWidth(adArticleList.size() == 1 ? DensityUtil.dp2px(0) : DensityUtil.dp2px(70)).create(adArticleList);
            }
        });
    }

    /**
     * 更新消息列表界面
     */
    private void setAffairData(JSONArray array,
                               boolean isChangeData, int changeDatasPos) {

        // Turns each server record into a row map with isPubSuccess true. Every photo URL feeds
        // three lists: once as-is, and once each with the "!1280wobless" and "!236" suffixes
        // appended; the video cover gets "!1280wobless" too. Each comment keeps its user name and
        // content plus the affair id parsed to int. Any JSONException, e.g. a record without
        // video_cover, returns before the adapter is touched, so the whole page is dropped.
        List<Map<String, Object>> reAffairDataList = new ArrayList<>();

        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                String id = obj.getString("id");

                String type = obj.getString("type");
                String time = obj.getString("time");
                String user_id = obj.getString("user_id");
                String like_num = obj.getString("like_num");
                String comment_num = obj.getString("comment_num");
                String user_name = obj.getString("user_name");
                String user_ico = obj.getString("user_ico");

                JSONArray comment_info = obj.getJSONArray("comment");

                int like_status = obj.getInt("like_status");
                JSONArray pics = obj.getJSONArray("photos");
                String content = obj.getString("content");
                String video = obj.getString("video");
                String video_cover = obj.getString("video_cover");
                String location = obj.getString("location");
                List<String> pictureOriList = new ArrayList<>();
                List<String> pictureList = new ArrayList<>();
                List<String> pictureThumbList = new ArrayList<>();
                for (int ii = 0; ii < pics.length(); ii++) {
                    String pic = pics.getString(ii);
                    pictureOriList.add("" + pic);
                    pictureList.add(pic + "!1280wobless");
                    pictureThumbList.add(pic+"!236");
                }

                List<Map<String, Object>> commentList = new ArrayList<>();

                for (int ii = 0; ii < comment_info.length(); ii++) {
                    Map<String, Object> affairComments = new HashMap<>();
                    JSONObject object = (JSONObject) comment_info.get(ii);
                    String comment_username = object.getString("user_name");
                    String comment_contents = object.getString("comment_contents");
                    affairComments.put("comment_username", comment_username);
                    affairComments.put("comment_contents", comment_contents);
                    affairComments.put("affairID", Integer.parseInt(id));
                    commentList.add(affairComments);
                }

                Map<String, Object> affairInfo = new HashMap<>();
                affairInfo.put("isPubSuccess", true);
                affairInfo.put("id", id);
                affairInfo.put("type", type);
                affairInfo.put("time", time);
                affairInfo.put("user_id", user_id);
                affairInfo.put("like_num", like_num);
                affairInfo.put("comment_num", comment_num);
                affairInfo.put("user_name", user_name);
                affairInfo.put("user_ico", user_ico);
                affairInfo.put("comment", commentList);
                affairInfo.put("like_status", like_status);
                affairInfo.put("pictureOriList", pictureOriList);
                affairInfo.put("pictureList", pictureList);
                affairInfo.put("pictureThumbList", pictureThumbList);
                affairInfo.put("content", content);
                affairInfo.put("video", video);
                affairInfo.put("video_cover", video_cover + "!1280wobless");
                affairInfo.put("location", location);
                reAffairDataList.add(affairInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Normal loads append or refresh; with isChangeData, the matching row is replaced in place
        // instead.
        if (!isChangeData) {
            setData(globalPage == 1, reAffairDataList);
        } else {
            // For example, changeDatasPos 23 with globalPage 3 gives page 2 and an offset of 23 -
            // 20 = 3; with globalPage 1, the offset is the index itself, so 5 stays 5. The
            // replacement goes into the data list at changeDatasPos, and the notify adds the
            // header count to reach the adapter position, with payload 901.
            int page = changeDatasPos / PER_PAGE_SIZE == 0 ? 1 : changeDatasPos / PER_PAGE_SIZE;
            Map<String, Object> reAffairUpdateData = new HashMap<>();
            // 该条数据在本次返回列表中的位置
            int pagePos = changeDatasPos - (page * PER_PAGE_SIZE);
            if (globalPage == 1) {
                pagePos = changeDatasPos;
            }
            Log.d("SADDDSSSSS", page + "|" + changeDatasPos + "|" + mLoadAdapter.getHeaderLayoutCount() + "|" + pagePos + "|" + pagePos);
            reAffairUpdateData = reAffairDataList.get(pagePos);
            mLoadAdapter.getData().set(changeDatasPos, reAffairUpdateData);
            mLoadAdapter.notifyItemChanged(changeDatasPos
                    + mLoadAdapter.getHeaderLayoutCount(), 901);
        }

    }

    /**
     * Handles the replies to both ad requests. Success 1 rebuilds the banner from "ads", -1 shows
     * a login toast, and 0 shows the server message. A JSONException from a missing success or
     * message field leaves the banner as it was.
     */
    private OnIsRequestListener<JSONObject> getAdDataListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject result) {
            int success;
            String message;
            // Location updates are stopped once the ad request returns, whatever the result.
            stopLocation();
            try {
                success = result.getInt("success");
                message = result.getString("message");
                Log.d("ooiigfgfgfgfgfgfg", new Gson().toJson(result));
                if (success == 1) {
                    JSONArray arrayLists = result.getJSONArray("ads");
                    setAdData(arrayLists);
                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Throwable e) {
            stopLocation();
        }

    };


    /**
     * Posts the affair id to URL_LIKEAFFAIR. On success, the row's like button and count are
     * flipped locally rather than set from the reply's status and num. Those two fields are still
     * read first, so a reply lacking either throws before the success check and changes nothing.
     * Request errors are ignored.
     */
    private void LikeEvent(int id, View view, int position) {

        OnIsRequestListener<JSONObject> listener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject result) {
                int success;
                String message;
                int status;
                int num;
                try {
                    success = result.getInt("success");
                    message = result.getString("message");
                    status = result.getInt("status");
                    num = result.getInt("num");
                    if (success == 1) {
                        AffairLikeUIChange(position);
                    }
                    if (success == -1) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                    }
                    if (success == 0) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {

            }
        };

        RxNoHttpUtils.rxNohttpRequest().
                post()
                .setSign(this)
                .url(Constant.URL_LIKEAFFAIR)
                .addParameter("id", id)
                .builder(JSONObject.class, listener)
                .requestRxNoHttp();
    }

    /**
     * Adds the header count to turn the data index into an adapter position, then toggles the
     * row's like button and adjusts the count in its text. For example, "12" with the button
     * checked becomes "11" and unchecked. Only the views change, so the row map's like_num and
     * like_status keep their old values, and the count text must parse as an int.
     */
    private void AffairLikeUIChange(int position) {
        position = position + mLoadAdapter.getHeaderLayoutCount();
        LikeView likeBtn = (LikeView) mLoadAdapter.getViewByPosition(position, R.id.lv_likeBtn);
        TextView likeNum = (TextView) mLoadAdapter.getViewByPosition(position, R.id.likeNum);
        int like_num = Integer.parseInt(likeNum.getText().toString());
        if (likeBtn.isChecked()) {
            like_num = like_num - 1;
            likeBtn.setChecked(false);
        } else {
            like_num = like_num + 1;
            likeBtn.setChecked(true);
        }
        likeNum.setText("" + like_num);
    }

    /**
     * Uses the same header offset as AffairLikeUIChange. bool true adds one to the displayed
     * comment count and false removes one, so "7" becomes "8" or "6".
     */
    private void AffairCommentUIChange(int position, boolean bool) {
        position = position + mLoadAdapter.getHeaderLayoutCount();
        TextView comtNum = (TextView) mLoadAdapter.getViewByPosition(position, R.id.comtNum);
        int comt_num = Integer.parseInt(comtNum.getText().toString());
        if (bool) {
            comt_num = comt_num + 1;
        } else {
            comt_num = comt_num - 1;
        }
        comtNum.setText("" + comt_num);
    }

    /**
     * Builds a local placeholder row for a post still being published, from the "affair" table
     * record media_record_id, and starts uploading its media. The record must exist with a
     * resourcePath, and mode is "pic" or "video". The row has isPubSuccess false and the Integer
     * id 0, which the click handlers check before opening or liking anything.
     */
    private void updateAffairRecordInfo(int media_record_id, String mode) {
        CommonDbAdapter dbHandler = new CommonDbAdapter(getContext(), "affair");
        Map<String, Object> record = dbHandler.queryRecordById(media_record_id);
        //用户数据
        String user_Id = UserPreference.getInstance().getString("userid", null);
        String user_name = UserPreference.getInstance().getString("username", null);
        String user_phone = UserPreference.getInstance().getString("userphone", null);
        String user_truename = UserPreference.getInstance().getString("usertruename", null);
        String user_nickname = UserPreference.getInstance().getString("usernickname", null);
        String user_ico = UserPreference.getInstance().getString("userico", null);

        // Display name order is nickname, then user name, then real name, then the masked phone,
        // then "我". The regex masks every digit that has three digits on each side, so
        // "12345678901" becomes "123*****901".
        if (user_nickname != null && !user_nickname.equals("")) {
            user_name = user_nickname;
        } else if (user_name != null && !user_name.equals("")) {

        } else if (user_truename != null && !user_truename.equals("")) {
            user_name = user_truename;
        } else if (user_phone != null && !user_phone.equals("")) {
            user_name = "用户" + user_phone.replaceAll("(?<=\\d{3})\\d(?=\\d{3})", "*");
        } else {
            user_name = "我";
        }
        List<String> pictureOriList = new ArrayList<>();
        List<String> pictureList = new ArrayList<>();
        List<String> pictureThumbList = new ArrayList<>();

        String resourcePath = (String) (record.get("resourcePath"));
        // Joins the record's id and addtime with an underscore; the uploads below link their media
        // to the post through this value.
        String rel_record_sync_ids = record.get("id") + "_" + record.get("addtime");

        // resourcePath holds comma-separated entries; the part before "|" is a local path, and all
        // three picture lists get that same path.
        String[] firstSplit = resourcePath.split(",");

        for (int i = 0; i < firstSplit.length; i++) {
            String[] pic = firstSplit[i].split("\\|");
            pictureOriList.add(pic[0]);
            pictureList.add(pic[0]);
            pictureThumbList.add(pic[0]);
        }
        ;

        Map<String, Object> affairInfo = new HashMap<>();
        affairInfo.put("isPubSuccess", false);
        affairInfo.put("id", 0);
        affairInfo.put("type", mode.equals("pic") ? "2" : "1");
        affairInfo.put("time", "0");
        affairInfo.put("user_id", user_Id);
        affairInfo.put("like_num", "0");
        affairInfo.put("comment_num", "0");
        affairInfo.put("user_name", user_name);
        affairInfo.put("user_ico", user_ico);
        affairInfo.put("comment", new ArrayList<Map<String, Object>>());
        affairInfo.put("like_status", 0);
        affairInfo.put("pictureOriList", pictureOriList);
        affairInfo.put("pictureList", pictureList);
        affairInfo.put("pictureThumbList", pictureThumbList);
        affairInfo.put("content", record.get("describe"));
        if (mode.equals("video")) {
            affairInfo.put("video", firstSplit[0].split("\\|")[0]);
            CommonDbAdapter affairvideoAdapter = new CommonDbAdapter(getContext(), "resourceVideo");
            // In the first entry, the part after "|" holds, before its first "_", the id of the
            // resourceVideo record whose cover is used. When no record matches, the row has no
            // video_cover.
            Map<String, Object> videoStayPool = affairvideoAdapter.queryRecordById(Integer.parseInt(firstSplit[0].split("\\|")[1].split("_")[0]));
            if (videoStayPool != null) {
                affairInfo.put("video_cover", videoStayPool.get("cover"));
            }
        }
        affairInfo.put("location", record.get("location"));
        // The placeholder goes to data index 0, shifting every loaded row down by one. "pic" then
        // calls SyncUtil.updateMediaFile with "normalpic" and mediaPos 1, and "video" calls it
        // with "resourceVideo" and mediaPos 2, both carrying rel_record_sync_ids. Any other mode
        // starts no upload.
        mLoadAdapter.addData(0, affairInfo);

        if (mode.equals("pic")) {
            Map<String, Object> params = new HashMap<>();
            params.put("mediaPos", 1);
            params.put("projectSyncId", "696969");
            params.put("isAffair", true);
            params.put("rel_record_sync_ids", rel_record_sync_ids);
            params.put("projectId", 0);
            params.put("onlyUploadType", 0);
            params.put("recordTableName", "");
            SyncUtil.getInstance(getActivity()).updateMediaFile("normalpic", params);
        } else if (mode.equals("video")) {
            Map<String, Object> params = new HashMap<>();
            params.put("mediaPos", 2);
            params.put("projectSyncId", "696969");
            params.put("isAffair", true);
            params.put("rel_record_sync_ids", rel_record_sync_ids);
            params.put("projectId", 0);
            params.put("onlyUploadType", 0);
            params.put("recordTableName", "");
            SyncUtil.getInstance(getActivity()).updateMediaFile("resourceVideo", params);
        }
    }

    /**
     * Dispatches PostEvent messages by getMsg. AllSyncTaskCompelete posts the text with the mode
     * and id saved by an earlier StartAddAffairDatas, so it depends on that event arriving first.
     * delAffairDatas and updateDatas carry a data index in getValue.
     */
    @Subscribe
    public void onPostEvent(PostEvent event) {
        switch (event.getMsg()) {
            case "AllSyncTaskCompelete":
                if (event.getObjectMap() != null) {
                    // isAffair must be present as a Boolean whenever an object map is attached, or
                    // the unboxing cast throws.
                    boolean isAffair = (boolean) event.getObjectMap().get("isAffair");
                    if (isAffair) {
                        SyncUtil.getInstance(getContext()).postAffairText(media_mode, media_record_id);
                    }
                }
                break;
            case "addAffairDatasSuccess":
                // Posted to the refresh layout so the spinner and the reload run on its UI thread,
                // whatever thread delivered the event.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        initDbData();
                    }
                });

                break;

            case "delAffairDatas":
                // The index is into the data list, matching mLoadAdapter.remove;
                // notifyDataSetChanged then rebinds every row.
                int position = Integer.parseInt(event.getValue());
                mLoadAdapter.remove(position);
                mLoadAdapter.notifyDataSetChanged();
                break;

            case "updateDatas":
                Log.d("UUUUUUUUUUUUUU", event.getValue());
                int dataPos = Integer.parseInt(event.getValue());
                // getObject names the change: LikeEvent toggles the like display, while PubComment
                // and deleteMyComment raise or lower the comment count of the row at that data
                // index.
                if (event.getObject().equals("LikeEvent")) {
                    AffairLikeUIChange(dataPos);
                }
                if (event.getObject().equals("PubComment")) {
                    AffairCommentUIChange(dataPos, true);
                }
                if (event.getObject().equals("deleteMyComment")) {
                    AffairCommentUIChange(dataPos, false);
                }
                break;

            case "StartAddAffairDatas":
                if (event.getObjectMap() != null) {
                    Map<String, Object> map = event.getObjectMap();
                    media_mode = (String) map.get("mode");
                    media_record_id = (int) map.get("record_id");
                    updateAffairRecordInfo(media_record_id, media_mode);
                }
                break;
        }
    }

    /**
     * Stops the banner loop while paused, and onResume restarts it. mViewPager is only set by
     * getHeaderView, so it stays null for "我的", hence the null checks.
     */
    @Override
    public void onPause() {
        super.onPause();
        pause();
        if (mViewPager != null) {
            mViewPager.stopLoop();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        resume();
        if (mViewPager != null) {
            mViewPager.startLoop();
        }
    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {

    }

    protected void pause() {

    }

    /**
     * Replays the row that was playing when the player last went idle, but only when one exists
     * and MainActivity.mCurrentIndex is 0.
     */
    protected void resume() {
        if (mLastPos == -1)
            return;
        //恢复上次播放的位置
        if (MainActivity.mCurrentIndex != 0) return;
        startPlay(mLastPos);
    }

    /**
     * Implements OnItemChildClickListener by starting inline playback at the given data index.
     */
    @Override
    public void onItemChildClick(int position) {
        startPlay(position);
    }


    /**
     * position is used both as a data index and for the lookup in mLinearLayoutManager. A repeat
     * call for the current row does nothing, and another playing row is released first. If the
     * row's view is not laid out, the URL is set but the player stays detached and mCurPos is
     * unchanged. Otherwise the row's prepare view joins the controller as a private component, and
     * the player moves to index 0 of the row's container. It is then registered under "list" and
     * started muted.
     */
    protected void startPlay(int position) {
        if (mCurPos == position) return;
        if (mCurPos != -1) {
            releaseVideoView();
        }
        mVideoView.setUrl((String) mLoadAdapter.getData().get(position).get("video")); //设置视频地址
        mTitleView.setTitle(""); //设置视频标题
        View itemView = mLinearLayoutManager.findViewByPosition(position);
        if (itemView == null) return;
        NewPrepareView prepareView = itemView.findViewById(R.id.prepare_view);//封面图
        FrameLayout playerContainer = itemView.findViewById(R.id.player_container);
        //把列表中预置的PrepareView添加到控制器中，注意isPrivate此处只能为true。
        mController.addControlComponent(prepareView, true);
        SyncUtil.getInstance(getContext()).removeViewFormParent(mVideoView);
        playerContainer.addView(mVideoView, 0);
        getVideoViewManager().add(mVideoView, "list");
        mVideoView.setMute(true);  // 开启静音
        mVideoView.start();
        mCurPos = position;
    }

    /**
     * 释放VideoView
     */
    private void releaseVideoView() {
        // Stops playback, leaves full screen, forces portrait when the activity is in any other
        // orientation, and marks no row as playing.
        mVideoView.release();
        if (mVideoView.isFullScreen()) {
            mVideoView.stopFullScreen();
        }
        if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mCurPos = -1;
    }

    /**
     * Returns VideoViewManager's shared instance, with which startPlay registers the player under
     * "list".
     */
    protected VideoViewManager getVideoViewManager() {
        return VideoViewManager.instance();
    }

    /**
     * Request code 10922 shows the spinner and reloads from page 1, posted to run after the
     * current work; every code still reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10922:
                CommonUtils.runOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshLayout.setRefreshing(true);
                                initDbData();
                            }
                        });

                    }
                }, 0);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every request in this class is tagged with the fragment through setSign, so this cancel
     * covers the list, ad and like requests. Location updates stop and the EventBus registration
     * from onCreateView is undone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxNoHttpUtils.cancel(this);
        stopLocation();
        EventBus.getDefault().unregister(this);
    }
}
