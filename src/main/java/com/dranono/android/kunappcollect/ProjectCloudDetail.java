/*
 * Shows the detail page of a cloud project. onActivityCreate reads either a full ProjectRecord or
 * a sync_id plus type code from the intent extras, loads the cover and delays initView by 300 ms.
 * initView binds the views and fills the header: directly through getDbRecord when a record was
 * passed, otherwise after a POST request whose listener parses the response and calls getDbRecord.
 * GetDataNum fills the four tab counts. Scroll offsets reported by the tab fragments go through
 * onScrollChanged to translatePanel and propagateScroll, and a touch interception listener
 * stretches the cover on pull-down. Joining a public project posts an EventBus event, and
 * onPostEvent waits for a success or failure event; the registration made at create is undone in
 * onDestroy.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.github.jorgecastilloprz.listeners.FABProgressListener;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.NavigationAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.fragment.FlexibleSpaceWithImageBaseFragment;
import com.dranono.android.kunappcollect.ui.fragment.IdentifierFragment;
import com.dranono.android.kunappcollect.ui.fragment.ObservationRecordFragment;
import com.dranono.android.kunappcollect.ui.fragment.ObserverFragment;
import com.dranono.android.kunappcollect.ui.fragment.SpeciesFragment;
import com.dranono.android.kunappcollect.ui.view.CommonPopupWindow;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.SlidingTabLayout;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.Scrollable;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.TouchInterceptionFrameLayout;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.GetTimeAgo;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.scalified.fab.ActionButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements FABProgressListener so the progress circle around the join button can call
 * onFABProgressAnimationEnd when its completion animation finishes.
 */
public class ProjectCloudDetail extends CommonActivity implements FABProgressListener{

    private View sliding_tabs_wrap_bg;
    private CustomToolbarView Ctoolbar;
    private View CtoolbarWrap;
    /**
     * Base toolbar colour chosen per project type in getDbRecord; translatePanel applies it with
     * an alpha that grows as the header scrolls away.
     */
    private int CtoolbarWrapBackgroundColor;

    private TextView projectTitle,minfo;
    private RecyclerView member_recy;
    private BaseRecyclerAdapter mAdapter;
    private TextView typeText;
    private TextView tplText;
    private TextView IsuploadText;
    private TextView createTime;
    /**
     * Raw type code from the intent (1, 2 or 3). It is only set when no full record was passed.
     */
    private int my_proj_type;
    /**
     * Cloud type constant mapped from my_proj_type and sent with every request; it stays 0 when a
     * full record was passed or the code is unknown.
     */
    private int my_proj_type_cloud;
    /**
     * Project identifier sent with the header request and with all four count requests.
     */
    private String sync_id;
    /**
     * Page number passed to the count requests; it is 1 here and nothing in this class changes it.
     */
    private int globalPage=1;
    private TextView allRecordNum;
    private TextView syncRecordNum;
    private TextView leftRecordNum;
    private int identynNum=0;
    private int observNum=0;
    private int speciesNum=0;
    private int photosNum=0;
    private TextView allRecordFilter;
    private View tag_new;

    private CommonPopupWindow commonPopupWindow;
    private int whichPost=0;

    /**
     * Last clamped scroll offset of the visible tab, written by onScrollChanged and read by the
     * touch interception listener to decide when a pull-down starts.
     */
    private int globalscrollY;

    /**
     * The EventBus registration comes first, so that join result events posted later reach
     * onPostEvent; it must be paired with the unregister in onDestroy.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project_cloud_detail);
        EventBus.getDefault().register(this);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            ProjectCloudRecord = (ProjectRecord) bundle.getSerializable("ProjectCloudRecord");
            isPublicCloud = bundle.getBoolean("isPublicCloud");
            if(ProjectCloudRecord!=null) {
                // With a full record, my_proj_type_cloud is left at 0 and the header is later
                // filled from this record without a network request.
                this.sync_id = ProjectCloudRecord.getSyncId();
                initProjectCover = ProjectCloudRecord.getProjectCover();
            }else {
                this.sync_id = bundle.getString("sync_id");
                my_proj_type = bundle.getInt("my_proj_type", 0);
                pname = bundle.getString("pname");
                // Maps the intent code to the cloud constant; for example, 2 becomes
                // config.PROJECT_TYPE_PUBLIC, and 5 falls through to 0.
                if (my_proj_type == 1) {
                    my_proj_type_cloud = config.PROJECT_TYPE_TEAM;
                }else if (my_proj_type == 2) {
                    my_proj_type_cloud = config.PROJECT_TYPE_PUBLIC;
                }else if (my_proj_type == 3) {
                    my_proj_type_cloud = config.PROJECT_TYPE_PRIVATE;
                }else {
                    my_proj_type_cloud = 0;
                }
                // An empty cover makes the Glide load below fall back to the bundled blue
                // background drawable.
                initProjectCover = "";
            }
        }


        cover = findViewById(R.id.cover);
        // Either loads the drawable resource, or loads the cover address with a size suffix
        // appended. The image cross-fades in over 250 ms, skips the memory cache and keeps only
        // the transformed resource on disk.
        GlideApp.with(cover.getContext())
                .load(initProjectCover.equals("")?(Object) R.drawable.personal_pages_bg_blue:(Object) (initProjectCover+"!1280n"))
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade(250))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .skipMemoryCache(true)
                .into(cover);

        // initView runs 300 ms later, so the toolbar, pager and other fields it binds are still
        // null until then, and nothing before that point may touch them.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initView();
            }
        },300);

    }
    /**
     * Called by FABProgressCircle once its finish animation ends. It shows a success message and
     * switches the join button to the orange joined look.
     */
    @Override
    public void onFABProgressAnimationEnd() {
        //加入成功时触发
        SyncUtil.getInstance(this).SneakerSuccess(this, "加入成功",0,0);
        joinProjectBtn.setButtonColor(getResources().getColor(R.color.orange_100));
        joinProjectBtn.setImageResource(R.drawable.joinclouds_on);
    }

    /**
     * Local database adapter; it is opened only for the duration of the count query in
     * checkJoinStatus.
     */
    private ProjectDbAdapter projectDbAdapter;

    /**
     * Counts local projects that share this sync id. Any count above zero means the project is
     * already present locally, so the join button starts in its joined colour and icon. The
     * adapter is opened and closed around this single query.
     */
    private void checkJoinStatus(String syncId){
        projectDbAdapter = new ProjectDbAdapter(ProjectCloudDetail.this);
        projectDbAdapter.open();
        int count = projectDbAdapter.getSameSyncIDCount(syncId);
        projectDbAdapter.close();
        if(count>0){
            joinProjectBtn.setButtonColor(getResources().getColor(R.color.orange_100));
            joinProjectBtn.setImageResource(R.drawable.joinclouds_on);
        }

        Log.d("78678678678",count+"");
    }
    /**
     * Status bar height in pixels, used as the toolbar wrapper's top padding and as part of the
     * scroll limit in translatePanel.
     */
    private int StratusBarHeight;
    /**
     * Order matters here. Views are bound and the pager is wired before getdata and GetDataNum
     * run, because their callbacks write into projectTitle, Ctoolbar and mSlidingTabLayout.
     */
    private void initView() {
        StratusBarHeight = DecorUtils.getStratusBarHeight(this);
        CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "");
        // The title starts invisible; translatePanel fades it in as the header scrolls up.
        Ctoolbar.getTitleView().setAlpha(0f);
        // The top padding pushes the toolbar content below the status bar by exactly its height.
        CtoolbarWrap.setPadding(0,StratusBarHeight,0,0);

        // Only the back button has an action; both right buttons do nothing.
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }
            @Override
            public void onRight1Click() {
            }

            @Override
            public void onRight2Click() {}
        });
        commonPopupWindow = new CommonPopupWindow(this,R.layout.popup_window_project_cloud_detail);

        topBannerWrap = findViewById(R.id.topBannerWrap);
        topBanner = findViewById(R.id.topBanner);
        mInterceptionLayout = (TouchInterceptionFrameLayout) findViewById(R.id.scroll_wrapper);
        pager_wrapper = findViewById(R.id.pager_wrapper);
        gradient_bg_white = findViewById(R.id.gradient_bg_white);
        gradient_bg_black = findViewById(R.id.gradient_bg_black);

        projectTitle = findViewById(R.id.projectTitle);
        minfo = findViewById(R.id.minfo);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        mPager = (ViewPager) findViewById(R.id.pager);

        sliding_tabs_wrap = findViewById(R.id.sliding_tabs_wrap);
        sliding_tabs_wrap_bg = findViewById(R.id.sliding_tabs_wrap_bg);


        member_recy = findViewById(R.id.member_recy);
        createTime = findViewById(R.id.createTime);
        typeText = findViewById(R.id.typeText);
        tag_new = findViewById(R.id.tag_new);
        tplText = findViewById(R.id.tplText);
        IsuploadText = findViewById(R.id.IsuploadText);
        joinProjectBtnCircle = findViewById(R.id.joinProjectBtnCircle);//加入按钮
        joinProjectBtn = findViewById(R.id.joinProjectBtn);
        checkArea= findViewById(R.id.checkArea);

        mPager.setAdapter(mPagerAdapter);
        // The flexible header is as tall as the screen is wide, so on a 1080-pixel-wide screen
        // mFlexibleSpaceHeight is 1080.
        mFlexibleSpaceHeight = ScreenUtil.getScreenWidth(this);
        sepheight = ScreenUtil.dp2px(this,8);

        // Each tab has a title view and a number view; the number is filled later by GetDataNum
        // through setNum.
        mSlidingTabLayout.setCustomTabView(R.layout.tab_indicator, R.id.text1, R.id.number);
        mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.colorPrimaryDark));
        mSlidingTabLayout.setDistributeEvenly(true);
        mSlidingTabLayout.setViewPager(mPager,mPagerAdapter);

        mInterceptionLayout.setScrollInterceptionListener(mInterceptionListener);
        // The tab and toolbar heights are only known after layout, so they are read in a global
        // layout callback. Until it runs, both are 0, and translatePanel's limit then uses only
        // the status bar height and the flexible space.
        ScrollUtils.addOnGlobalLayoutListener(mSlidingTabLayout, new Runnable() {
            @Override
            public void run() {
                mTabHeight = mSlidingTabLayout.getHeight();
                CtoolbarHeight = Ctoolbar.getMeasuredHeight();
            }
        });

        // getdata fills the header and GetDataNum fills the tab counts. Both finish
        // asynchronously, unless a full record was passed.
        getdata();
        GetDataNum();
        joinProjectBtnCircle.attachListener(this);
        // The join button is only revealed on the public cloud path: the circle scales up over 200
        // ms after a 250 ms delay, once checkJoinStatus has set its initial look.
        if(isPublicCloud) {
            checkJoinStatus(ProjectCloudRecord.getSyncId());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewPropertyAnimator.animate(joinProjectBtnCircle).scaleX(1).scaleY(1).setDuration(200).start();
                }
            },250);
        }
        // Both buttons share clickListener, which dispatches on the view id.
        joinProjectBtn.setOnClickListener(clickListener);

        checkArea.setOnClickListener(clickListener);

        LinearLayout exitProject = commonPopupWindow.getPopContentView().findViewById(R.id.exitProject);




    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and above, the light status bar mode is switched off each time the page
        // resumes, because other screens may have changed it.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(this, false);
        }

    }


    /**
     * Loads the slide-right layout animation and notifies the adapter so that every item is laid
     * out again. It then schedules the animation to play on that next layout. The RecyclerView
     * must already have an adapter.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        LayoutAnimationController  controller = AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_slide_right);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Returns the cloud type constant derived in onActivityCreate, or 0 when a full record was
     * passed or the type code was unknown.
     */
    public int getMy_proj_type_upload() {
        return my_proj_type_cloud;
    }


    /**
     * Returns the sync id taken from the passed record or from the intent extras.
     */
    public String getSync_ID() {
        return sync_id;
    }
    /**
     * With a passed record, the header is filled at once. Otherwise, a POST with type and sync_id
     * is sent and GetProjectListener fills the header when the response arrives. setSign(this)
     * tags the request with this activity, the same object later passed to RxNoHttpUtils.cancel in
     * onDestroy.
     */
    private void getdata(){
        if(ProjectCloudRecord!=null){
            getDbRecord(ProjectCloudRecord);
        }else {
            if(my_proj_type_cloud==config.PROJECT_TYPE_PRIVATE||my_proj_type_cloud==config.PROJECT_TYPE_TEAM) {
                String cookie = UserPreference.getInstance().getString("cookie", null);
            }
            RxNoHttpUtils.rxNohttpRequest()
                    .post()
                    .setSign(this)
                    .url(Constant.URL_GETCLOUDPROJECT)
                    .addParameter("type", my_proj_type_cloud)
                    .addParameter("sync_id", sync_id)
                    .builder(JSONObject.class, GetProjectListener)
                    .requestRxNoHttp();
        }
    }
    /**
     * ProjectCloudRecord comes from the intent and ProjectCloudRecord2 from the server response;
     * the area button prefers the second when it exists.
     */
    private ProjectRecord ProjectCloudRecord,ProjectCloudRecord2;
    private String pname;
    private String initProjectCover;
    private boolean isPublicCloud=false;

    /**
     * Fills the header from one record. The type picks the toolbar colour, badge drawable, badge
     * text colour and label. The defaults are green with the private label: team keeps green but
     * gets the team label, public switches to red tones with the public label, and private
     * switches the colours to purple while keeping the default label.
     */
    private void getDbRecord(ProjectRecord record){
        if(record!=null) {
            Ctoolbar.getTitleView().setText(record.getTitle());
            CtoolbarWrapBackgroundColor = Color.parseColor("#4CC477");
            GlideRequests requests = GlideApp.with(cover.getContext());
            // An empty cover uses the bundled drawable, the default banner address is loaded
            // unchanged, and any other address gets a size suffix appended before loading.
            requests.load(record.getProjectCover().equals("") ? (Object) R.drawable.personal_pages_bg_blue : record.getProjectCover().equals("http://static.example/img/ic_banner_default.jpg")? (Object) "http://static.example/img/ic_banner_default.jpg":(Object) (record.getProjectCover() + "!740"))
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .skipMemoryCache(true) // 跳过内存缓存
                    .into(cover);
            projectTitle.setText(record.getTitle());
            // An empty remark shows placeholder text instead of leaving the line blank.
            minfo.setText(record.getRemarks().equals("") ? "暂无备注" : record.getRemarks());
            Ctoolbar.getTitleView().setText(record.getTitle());
            int type = record.getType();
            int bgdrawable = R.drawable.buttonstyle_green;
            int color = Color.parseColor("#3EBB7D");
            String typeText1="私人项目";
            if (type == config.PROJECT_TYPE_TEAM) {
                CtoolbarWrapBackgroundColor = Color.parseColor("#4CC477");
                color = Color.parseColor("#3EBB7D");
                typeText1="团队项目";
            } else if (type == config.PROJECT_TYPE_PUBLIC) {
                CtoolbarWrapBackgroundColor = Color.parseColor("#FB765F");
                bgdrawable = R.drawable.buttonstyle_red;
                color = Color.parseColor("#e48b8b");
                typeText1="公共项目";
            }else if (type == config.PROJECT_TYPE_PRIVATE) {
                CtoolbarWrapBackgroundColor = Color.parseColor("#7261AF");
                bgdrawable = R.drawable.buttonstyle_purple;
                color = Color.parseColor("#8069D4");
            }
            typeText.setText(typeText1);
            typeText.setBackground(getResources().getDrawable(bgdrawable));
            typeText.setTextColor(color);
            tplText.setText(record.getTplName());
            //isNewlyBuilt
            if((DateUtil.getUnixCurrentTimeMillis()-record.getAddtime())/3600>1){
                tag_new.setVisibility(View.GONE);
            }else tag_new.setVisibility(View.VISIBLE);
            // Founder is stored as name, separator "@%@", then user id (see GetProjectListener),
            // so element 0 is the display name.
            String creactUser = (record.getFounder()).split("@%@")[0];
            createTime.setText(creactUser+" · "+ GetTimeAgo.getTimeAgo(record.getAddtime())+"创建");

            // The area button is only made visible when the first latitude is non-zero. The
            // absolute value lets negative latitudes count as well.
            double s= Math.abs(record.getProjFirstlat());
            Log.d("666666666666666666", "getDbRecord: "+record.getProjFirstlat());
            if(s>0){
                checkArea.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Parses the "data" array into ProjectRecord objects, but only the first one is shown. Numeric
     * fields arrive as strings and are parsed here. A JSONException is printed, and the header
     * then keeps only the cover set at create.
     */
    private OnIsRequestListener<JSONObject> GetProjectListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success == 1) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    List<ProjectRecord> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject object = data.getJSONObject(i);
                        String id = object.getString("id");
                        String proj_type = object.getString("proj_type");
                        String proj_name = object.getString("proj_name");
                        String proj_date = object.getString("proj_date");
                        String tpl_id = object.getString("tpl_id");

                        // The cover is the first element of the proj_ico array.
                        JSONArray jsonArray = object.getJSONArray("proj_ico");
                        String proj_ico = "";
                        if (jsonArray != null) {
                            proj_ico = (String) jsonArray.get(0);
                        }
                        String proj_userid = object.getString("proj_userid");
                        String user = object.getString("user");

                        String proj_remark = object.getString("proj_remark");
                        String sync_id = object.getString("sync_id");
                        String tpl_name_zh = object.getString("tpl_name_zh");
                        // Collects each member's headimg value in response order.
                        JSONArray memberinfo = object.getJSONArray("proj_memb_info");
                        List<String> memberlist = new ArrayList<>();
                        for (int j = 0; j < memberinfo.length(); j++) {
                            JSONObject mobject = memberinfo.getJSONObject(j);
                            memberlist.add(mobject.getString("headimg"));
                        }

                        String proj_firstlat = object.getString("proj_firstlat");
                        String proj_firstlon = object.getString("proj_firstlon");
                        String proj_lastlat = object.getString("proj_lastlat");
                        String proj_lastlon = object.getString("proj_lastlon");
                        String proj_width = object.getString("proj_width");
                        ProjectRecord Projectbean = new ProjectRecord();
                        Projectbean.setId(Integer.parseInt(id));
                        Projectbean.setType(Integer.parseInt(proj_type));
                        Projectbean.setTitle(proj_name);
                        Projectbean.setTplId(Integer.parseInt(tpl_id));
                        Projectbean.setProjectCover(proj_ico);
                        Projectbean.setAddtime(Long.parseLong(proj_date));
                        // Joins the user name and user id with "@%@"; getDbRecord splits on the
                        // same separator to get the name back.
                        Projectbean.setFounder(user + "@%@" + proj_userid);
                        Projectbean.setRemarks(proj_remark);
                        Projectbean.setSyncId(sync_id);
                        Projectbean.setTplName(tpl_name_zh);
                        Projectbean.setMemberAvatars(memberlist);
                        Projectbean.setProjFirstlat(Double.parseDouble(proj_firstlat));
                        Projectbean.setProjFirstlon(Double.parseDouble(proj_firstlon));
                        Projectbean.setProjLastlat(Double.parseDouble(proj_lastlat));
                        Projectbean.setProjLastlon(Double.parseDouble(proj_lastlon));
                        Projectbean.setProjWidth(Double.parseDouble(proj_width));
                        list.add(Projectbean);

                    }
                    ProjectCloudRecord2 = list.get(0);
                    getDbRecord(ProjectCloudRecord2);
                }
                // Both failure codes, 0 and -1, show the server's message as a short toast.
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Network failures produce no message here; the header keeps whatever was shown before the
        // request.
        @Override
        public void onError(Throwable throwable) {
        }
    };


    /* flexibleSpace PART */

    private TextView detailInfo;
    private ImageView cover;

    private View gradient_bg_white,gradient_bg_black;
    private View pager_wrapper;


    private View sliding_tabs_wrap, topBanner, topBannerWrap;
    /**
     * mFlexibleSpaceHeight is the header height used for scroll limits; sepheight is 8 dp
     * converted to pixels.
     */
    private int mFlexibleSpaceHeight,sepheight;

    private TouchInterceptionFrameLayout mInterceptionLayout;
    private int mInterceptionLayoutY;
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mPager;
    private int mTabHeight,CtoolbarHeight;

    /**
     * Adapter for the four tabs. mScrollY holds the last offset from propagateScroll and is handed
     * to each fragment when it is created, so a late-created page starts aligned with the header.
     */
    public NavigationAdapter mPagerAdapter = new NavigationAdapter(getSupportFragmentManager()) {
        private String[] TITLES = new String[]{"观测","物种","观察者","鉴定者"};
        private String[] TITLESNUMBER = new String[]{"0","0","0","0"};
        private int mScrollY;

        @Override
        public void setScrollY(int scrollY) {
            mScrollY = scrollY;
        }

        @Override
        protected Fragment createItem(int position) {
            // Initialize fragments.
            // Please be sure to pass scroll position to each fragments using setArguments.
            FlexibleSpaceWithImageBaseFragment f;
            // The modulo maps any position onto the four fragment types; with getCount returning
            // 4, the position and realPosition are the same.
            int realPosition = position % 4;
            switch (realPosition) {
                case 0: {
                    f = new ObservationRecordFragment();
                    break;
                }
                case 1: {
                    f = new SpeciesFragment();
                    break;
                }
                case 2: {
                    f = ObserverFragment.newInstance(1);
                    break;
                }
                default: {
                    f = IdentifierFragment.newInstance(2);
                    break;
                }
            }
            // Passes the stored scroll offset through the base fragment's own setArguments
            // overload before the fragment is returned.
            f.setArguments(mScrollY);
            return f;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
        @Override
        public CharSequence getPageTitleNumber(int position) {
            return TITLESNUMBER[position];
        }

    };

    /**
     * globalscrollY captured at touch down; it is the base that the pull distance is added to.
     */
    private float mScrollYOnDownMotion;
    /**
     * Intercepts only while moving and when globalscrollY + 20 - diffY is below zero. For example,
     * with scroll 0 a drag of 30 gives -10 and intercepts, while a drag of 15 gives 5 and does
     * not. With scroll 100, the drag must exceed 120.
     */
    private TouchInterceptionFrameLayout.TouchInterceptionListener mInterceptionListener = new TouchInterceptionFrameLayout.TouchInterceptionListener() {
        @Override
        public boolean shouldInterceptTouchEvent(MotionEvent ev, boolean moving, float diffX, float diffY) {
            if(moving && (globalscrollY+20 - diffY < 0)) {
                return true;
            }
            return false;
        }
        @Override
        public void onDownMotionEvent(MotionEvent ev) {
            mScrollYOnDownMotion = globalscrollY;
        }
        @Override
        public void onMoveMotionEvent(MotionEvent ev, float diffX, float diffY) {
            // Yon is the start offset plus the drag. The scale is |Yon| / 3000 + 1, never below 1,
            // so Yon 300 gives 1.1. With a 700-pixel banner and a drag of 200, alpha is min(1, 700
            // / 7 / 200) = 0.5 and blackalpha is 200 / 700 ≈ 0.29.
            float Yon = mScrollYOnDownMotion + diffY;
            float scale = Math.max(1, Math.abs(mScrollYOnDownMotion + diffY) / 3000 + 1);
            float  bannerHeight = topBanner.getMeasuredHeight();
            float  alpha = Math.min(1,bannerHeight/7/diffY);
            float  blackalpha = Math.max(0,diffY/bannerHeight);
            //mScrollYOnDownMotion + diffY 下拉时大于0

            if(Yon<bannerHeight){
                ViewHelper.setTranslationY(topBannerWrap,Yon);
                ViewHelper.setTranslationY(pager_wrapper,Yon);
                // The pivot sits at the top centre, so the cover grows downward and to both sides
                // while its top edge stays fixed.
                ViewHelper.setPivotX(cover, cover.getMeasuredWidth() / 2);//setPivotY 保证在此view中轴心不变
                ViewHelper.setPivotY(cover, 0);
                ViewHelper.setScaleX(cover,scale);
                ViewHelper.setScaleY(cover,scale);
                ViewHelper.setAlpha(gradient_bg_white,alpha);
                ViewHelper.setAlpha(gradient_bg_black,blackalpha);
                ViewHelper.setTranslationY(sliding_tabs_wrap,Yon);
            }
        }
        @Override
        public void onUpOrCancelMotionEvent(MotionEvent ev) {
            // On release or cancel, every pulled view is animated back over 300 ms: cover scale to
            // 1, translations to 0, white gradient opaque and black gradient transparent.
            ViewPropertyAnimator.animate(cover).scaleX(1).scaleY(1).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
            ViewPropertyAnimator.animate(topBannerWrap).translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
            ViewPropertyAnimator.animate(pager_wrapper).translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
            ViewPropertyAnimator.animate(gradient_bg_white).alpha(1f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();

            ViewPropertyAnimator.animate(gradient_bg_black).alpha(0f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
            ViewPropertyAnimator.animate(sliding_tabs_wrap).translationY(0).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
        }
    };


    /**
     * Only the visible page's scroll view counts; events from any other Scrollable return early.
     * Negative offsets from overscroll become 0. The offset is capped at header height minus tab
     * height, so with 1080 and 120 a scroll of 1200 becomes 960.
     */
    public void onScrollChanged(int scrollY, Scrollable s) {
        FlexibleSpaceWithImageBaseFragment f = (FlexibleSpaceWithImageBaseFragment) mPagerAdapter.getItemAt(mPager.getCurrentItem());
        if (f == null) {
            return;
        }

        View view = f.getView();
        if (view == null) {
            return;
        }
        View scrollViewItem = view.findViewById(R.id.scroll);
        if (scrollViewItem == null) {
            return;
        }
        Scrollable scrollable = (Scrollable) view.findViewById(R.id.scroll);

        if (scrollable != s) {
            return;
        }
        if (scrollY < 0) {
            scrollY = 0;
        }
        globalscrollY=scrollY;
        int mh = mFlexibleSpaceHeight - mTabHeight;
        int adjustedScrollY = Math.min(scrollY,mh);
        // Translate slidable and flexible space
        translatePanel( adjustedScrollY);

        propagateScroll(adjustedScrollY);
    }
    /**
     * statusAndTabHeight is a negative stop. For example, 72 + 168 + 120 - 1080 = -720, and the
     * tabs translate by -adjustedScrollY bounded by that stop and 0. The alpha is adjustedScrollY
     * divided by the banner height, capped at 1, so 350 over 700 gives a half-tinted toolbar and
     * title. The cover moves at half the scroll speed, bounded by the tab translation.
     */
    private void translatePanel( int adjustedScrollY) {
        int statusAndTabHeight =StratusBarHeight+CtoolbarHeight+mTabHeight-mFlexibleSpaceHeight;
        float slidingTabsTranslationY = ScrollUtils.getFloat(-adjustedScrollY, statusAndTabHeight, 0);
        float alpha = Math.min(1,(float)adjustedScrollY / topBanner.getMeasuredHeight());
        ViewHelper.setTranslationY(cover,ScrollUtils.getFloat(-adjustedScrollY/2,slidingTabsTranslationY,0));
        CtoolbarWrap.setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha,CtoolbarWrapBackgroundColor));
        Ctoolbar.getTitleView().setAlpha(alpha);
        ViewHelper.setTranslationY(topBannerWrap, -adjustedScrollY);
        ViewHelper.setTranslationY(sliding_tabs_wrap, slidingTabsTranslationY);
        int scrollPosition = -adjustedScrollY;
        // Once the tabs reach their stop (adjustedScrollY of 720 or more in the example above),
        // their background becomes opaque; below that, it is transparent.
        if(scrollPosition <= statusAndTabHeight) {
            sliding_tabs_wrap_bg.setAlpha(1.0f);
        } else {
            sliding_tabs_wrap_bg.setAlpha(0.0f);
        }

    }

    /**
     * Stores the offset in the adapter for pages not created yet, then pushes it to every other
     * created page with a view. The current page is skipped because it is the source of the
     * scroll.
     */
    private void propagateScroll(int adjustedScrollY) {
        // Set scrollY for the fragments that are not created yet
        mPagerAdapter.setScrollY(adjustedScrollY);
        // Set scrollY for the active fragments
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            // Skip current item
            if (i == mPager.getCurrentItem()) {
                continue;
            }
            FlexibleSpaceWithImageBaseFragment f = (FlexibleSpaceWithImageBaseFragment) mPagerAdapter.getItemAt(i);
            if (f != null && f.getView()!=null) {
                // If scrollY becomes mFlexibleSpaceHeight and slidableHeight,
                // keep them for the next scroll.
                f.setScrollY(adjustedScrollY, mFlexibleSpaceHeight+100);
                f.updateFlexibleSpace(adjustedScrollY);
            }
        }
    }
    /* flexibleSpace PART */

    private FABProgressCircle joinProjectBtnCircle;
    private ActionButton joinProjectBtn;
    private FloatingActionButton checkArea;

    /**
     * Blocks repeated join posts while a request is in flight; onPostEvent clears it on success or
     * failure.
     */
    private boolean taskRunning=false;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.joinProjectBtn:
                    if(!taskRunning) {
                        taskRunning=true;
                        joinProjectBtnCircle.show();
                        // The coordinate string is only built when the width is non-zero, in the
                        // form firstlat,firstlon@%@lastlat,lastlon@%@width; for example,
                        // 25.0,102.7@%@25.1,102.8@%@50.0.
                        String proj_coordinate="";
                        if(ProjectCloudRecord.getProjWidth()!=0) {
                            proj_coordinate= ProjectCloudRecord.getProjFirstlat() + "," + ProjectCloudRecord.getProjFirstlon() + "@%@"
                                    + ProjectCloudRecord.getProjLastlat()+","+ProjectCloudRecord.getProjLastlon()+"@%@"
                                    + ProjectCloudRecord.getProjWidth();
                        }
                        // Fields are joined with "@|@" in this order: sync id, title, founder,
                        // unit, the literal 2, template id, template name and coordinate string.
                        // The outcome returns as a joinPublicProjectSuccess or
                        // joinPublicProjectFail event.
                        String data = ProjectCloudRecord.getSyncId()+ "@|@"+ProjectCloudRecord.getTitle()+"@|@"+ProjectCloudRecord.getFounder()+"@|@"+ProjectCloudRecord.getUnit()
                                +"@|@"+2+"@|@"+ ProjectCloudRecord.getTplId()+"@|@"+ ProjectCloudRecord.getTplName()
                                +"@|@"+proj_coordinate;
                        Log.d("88888888888888888888", 2+"");
                        EventBus.getDefault().post(new PostEvent("joinPublicProject", data));//加入公共项目
                    }
                    break;
                case R.id.checkArea:
                    Intent intent = new Intent(ProjectCloudDetail.this, ProjectChooseArea.class);
                    // Prefers the record parsed from the server response and falls back to the one
                    // passed in the intent.
                    ProjectRecord areaRecord = ProjectCloudRecord2 != null ? ProjectCloudRecord2 : ProjectCloudRecord;
                    // The order is first latitude, first longitude, last latitude, last longitude,
                    // then width.
                    double[] mRecordAreaDatas = new double[5];
                    mRecordAreaDatas[0] = areaRecord.getProjFirstlat();
                    mRecordAreaDatas[1] = areaRecord.getProjFirstlon();
                    mRecordAreaDatas[2] = areaRecord.getProjLastlat();
                    mRecordAreaDatas[3] = areaRecord.getProjLastlon();
                    mRecordAreaDatas[4] = areaRecord.getProjWidth();

                    intent.putExtra("mRecordAreaDatas", mRecordAreaDatas);
                    intent.putExtra("mRecordItemId", -1);
                    intent.putExtra("mRecordType", 1);
                    ProjectCloudDetail.this.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Sends four count requests. The number after the activity argument selects the list, and each
     * callback writes page_total into the tab index it was created for, so the order of replies
     * does not matter. A non-1 success or a network error shows "0", while a JSONException leaves
     * that tab's number unchanged.
     */
    private void GetDataNum(){
        SyncUtil.getInstance(this).getProjectDetailList(this,0, my_proj_type_cloud, sync_id, globalPage, new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    String pageTotal = "0";
                    if(success==1) {
                        pageTotal = jsonObject.getString("page_total");
                    }
                    mSlidingTabLayout.setNum(0, pageTotal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable) {
                mSlidingTabLayout.setNum(0, "0");
            }
        },"");
        SyncUtil.getInstance(this).getProjectDetailList(this,1, my_proj_type_cloud, sync_id, globalPage, new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    String pageTotal = "0";
                    if(success==1) {
                        pageTotal = jsonObject.getString("page_total");
                    }
                    mSlidingTabLayout.setNum(1, pageTotal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable) {
                mSlidingTabLayout.setNum(1, "0");
            }
        },"");
        SyncUtil.getInstance(this).getProjectDetailList(this,3, my_proj_type_cloud, sync_id, globalPage, new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    String pageTotal = "0";
                    if(success==1) {
                        pageTotal = jsonObject.getString("page_total");
                    }
                    mSlidingTabLayout.setNum(2, pageTotal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable) {
                mSlidingTabLayout.setNum(2, "0");
            }
        },"");
        SyncUtil.getInstance(this).getProjectDetailList(this,3, my_proj_type_cloud, sync_id, globalPage, new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    String pageTotal = "0";
                    if(success==1) {
                        pageTotal = jsonObject.getString("page_total");
                    }
                    mSlidingTabLayout.setNum(3, pageTotal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable throwable) {
                mSlidingTabLayout.setNum(3, "0");
            }
        },"");
    }



    /**
     * Handles the replies to the join post. Both outcomes clear taskRunning and hide the progress
     * circle; failure shows the message carried by the event, and success switches the button to
     * its joined look. Other messages are ignored.
     */
    @Subscribe
    public void onPostEvent(PostEvent postEvent) {
        String msg = postEvent.getMsg();
        switch (msg) {
            case "joinPublicProjectFail":
                taskRunning=false;
                SyncUtil.getInstance(this).SneakerError(this,postEvent.getValue(),0,0);
                joinProjectBtnCircle.hide();
                break;
            case "joinPublicProjectSuccess":
                taskRunning=false;
                joinProjectBtnCircle.hide();
                SyncUtil.getInstance(this).SneakerSuccess(this,"加入成功，已在【记录】栏目创建该项目",0,0);
                joinProjectBtn.setButtonColor(getResources().getColor(R.color.orange_100));
                joinProjectBtn.setImageResource(R.drawable.joinclouds_on);
                break;
        }
    }
    /**
     * Unregistering stops the default EventBus from delivering to this destroyed activity.
     * Cancelling with this activity drops pending requests tagged by setSign, so their callbacks
     * no longer run against the released views.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(this);
    }
}
