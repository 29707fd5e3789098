/*
 * Shows one project's detail screen in one of three modes chosen by the regProjectType extra: 0 is
 * a project stored in the local database, with record, image, video and audio tabs; 1 and 2 show
 * the server's copy, with four observation tabs and counts fetched from the network.
 * onActivityCreate reads the extras, resolves the template in mode 0 and binds the views. initView
 * then wires the pager, tabs, popups and click handling, and ends in doDelayEvent, which calls
 * getdata to load the local row and/or request the cloud project. GetProjectCloudListener writes
 * the server fields back into the local table and fills the header through setRecordData, which
 * also asks for review counts. Page fragments report scrolling through onScrollChanged, which
 * drives the collapsing header, while EventBus events from other screens refresh the record, tab
 * counts and join state.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.download.NohttpDownloadUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.dranono.android.kunappcollect.adapter.NavigationAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialog;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.record.NormalPicRecord;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.FlexibleSpaceWithImageBaseFragment;
import com.dranono.android.kunappcollect.ui.fragment.FlexibleSpaceWithImageScrollViewFragment;
import com.dranono.android.kunappcollect.ui.fragment.MediasListRecyclerViewFragment;
import com.dranono.android.kunappcollect.ui.fragment.ObservationRecordFragment;
import com.dranono.android.kunappcollect.ui.fragment.RecordListRecyclerViewFragment;
import com.dranono.android.kunappcollect.ui.view.CommonListPopupWindow;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.Scrollable;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.CreateUploadPopup;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GetTimeAgo;
import com.dranono.android.kunappcollect.utils.Ksnack.Slide;
import com.dranono.android.kunappcollect.utils.LightStatusBarUtils;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.SpanUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetailNewActivity extends CommonActivity
        implements SmartTabLayout.TabProvider {

    /**
     * Height of the image header in pixels, read from a dimension resource; together with
     * mTabHeight and topTitBarHeight it bounds how far the header can collapse.
     */
    private int mFlexibleSpaceHeight;
    /**
     * Status bar height, used as the top padding of the toolbar wrapper and added to the toolbar
     * height to get topTitBarHeight.
     */
    private int StratusBarHeight;
    /**
     * Status bar plus measured toolbar height; it stays 0 until a layout pass has run
     * doDelayEvent's listener or the delayed runnable in GetProjectCloudListener, and it is the
     * lowest position the tabs are pinned to.
     */
    private int topTitBarHeight;
    private View CtoolbarWrap;
    private TextView titleView;
    private CustomToolbarView Ctoolbar;
    private TextView infoText,IsuploadText;
    private TextView tplText;
    private TextView minfo;
    private View upCloudBigBtn;
    private FloatingActionButton checkChat;
    private FloatingActionButton upToCloud;
    private ProjectDbAdapter projectDbAdapter;
    private ProjectTplDbAdapter projectTplDbAdapter;
    /**
     * mLocalRecord is the row from the local project table. ProjectCloudRecord either comes whole
     * from the intent in mode 2 or is replaced by the first item of the server reply.
     */
    private ProjectRecord mLocalRecord,ProjectCloudRecord;
    /**
     * Local row id, read from the extras only in mode 0, so it stays 0 in the cloud modes where it
     * is still passed on, for example to the map screen.
     */
    private int projectId;
    private String projectSyncId;
    /**
     * Screen mode: 0 local project, 1 cloud view opened from a local project by the toolbar or
     * cloud button, 2 cloud view given a serialized ProjectRecord or a bare sync id.
     */
    private int regProjectType = 0;
    private ImageView overlayImageView;
    private View joinProject,leveMessage;
    /**
     * Set by GetProjectCloudListener to choose which type numbering setRecordData uses when it
     * builds the type label.
     */
    private boolean fromCloud = false;
    /**
     * Sync id sent with every cloud request; in mode 0 it is the same extra as projectSyncId.
     */
    private String sync_id;
    private int my_proj_type;
    /**
     * Project type in the server's numbering, mapped from the local 1/2/3 values or taken from the
     * cloud record, and sent as the "type" parameter of cloud requests.
     */
    private int my_proj_type_cloud;
    /**
     * Template id from the extras, later replaced by the tpl_id of the server's project info
     * reply.
     */
    private int TplId;
    private String project_Tpl_name;
    private String project_Tpl_fields;
    private String relative_project_id;
    private BGABadgeLinearLayout noticeIcon;
    private TextView cloudProjectBtnText;
    private TplProjectArticle tplProjectArticle;
    /**
     * Template field definitions parsed from the template row; it stays null if the JSON cannot be
     * parsed.
     */
    private JSONArray globalFieldsArray;
    private View sliding_tabs_wrap;
    private SmartTabLayout mSlidingTabLayout;
    private View infoBar;
    private int mTabHeight;
    private ViewPager mPager;
    private View cloudProjectBtn;
    /**
     * Cover chosen by setRecordData: either the first segment of a local cover path that exists on
     * disk, or a cloud URL.
     */
    private String globalProjectCover;
    private String initProjectCover = "";
    private CreateUploadPopup createUploadPopup;
    private View pager_wrapper;
    private View bottombarWrap,bottomToolBar,checkArea,takePhotos,takeRecord,takeRecordByAudio;
    /**
     * Media type of the selection toolbar; the media fragment it targets sits at pager index
     * getMediasType + 1, so images (0) are tab 1 and audio (2) is tab 3.
     */
    private int getMediasType;
    private TextView rightTextAll;
    private View cancelBt;
    private int openViewpagerIndex;
    private CommonListPopupWindow commonPopupWindow;
    private CommonListPopupWindow mediasPopupWindow;
    private CustomProgressDialog progressDialog = null;
    /**
     * Set while a join request is in flight so repeated taps don't start another; cleared by the
     * join result events or addAndUpdateProjectInfoFail.
     */
    private boolean taskRunning = false;
    /**
     * Measured info bar height, used to place the info bar just above the tabs and to fade it out
     * before the header is fully collapsed.
     */
    private int infoBarHeight;
    private boolean mTitleIsShown = true;
    /**
     * Page titles; the adapter's page count is this array's length, and onActivityCreate replaces
     * it with four titles in every mode that gets that far.
     */
    private String[] TITLES = new String[]{""};
    /**
     * Per-tab number strings returned by the adapter's getPageTitleNumber; the cloud modes replace
     * it with four entries.
     */
    private String[] TITLESNUMBER = new String[]{"0","0"};
    /**
     * Cleared by getdata when the founder's user id differs from the logged-in user; the edit item
     * of the project menu checks it.
     */
    private boolean canModify = true;
    /**
     * Becomes false when the template row for TplId is missing, which switches onActivityCreate to
     * the toast-and-finish path.
     */
    private boolean canGoon = true;
    /**
     * Gates the getProjectNewInfo request at the end of setRecordData.
     */
    private boolean isSpecialProject = true;
    private boolean isManager = false;

    /**
     * Reads the launch extras for the chosen mode, resolves the template in mode 0, then either
     * binds all views and calls initView or, when the template is missing, hides the tabs and info
     * bar and finishes after a second.
     */
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project_detail_new);
        // Registered before anything else and unregistered in onDestroy; the subscribers below
        // reach fields that initView and getdata fill in.
        EventBus.getDefault().register(this);
        if (getIntent() != null) {
            Bundle bd = getIntent().getExtras();
            // Read from the intent before the bundle check, so the mode is known even when no
            // other extras were given.
            regProjectType = getIntent().getIntExtra("regProjectType", 0);
            // Without extras the method returns here, before any view lookup or template query
            // runs.
            if(bd == null){
                return;
            }
            if(regProjectType==0){
                projectId = bd.getInt("projectId", -1);
                TplId = bd.getInt("TplId", 0);
                initProjectCover = bd.getString("projectCover");
                projectSyncId = bd.getString("projectSyncId");
                openViewpagerIndex = bd.getInt("openViewpagerIndex", 0);
                my_proj_type = bd.getInt("my_proj_type", 0);
                // Maps the local type code to the server constant: 1 becomes PROJECT_TYPE_TEAM, 2
                // PROJECT_TYPE_PUBLIC, 3 PROJECT_TYPE_PRIVATE, and any other value 0.
                my_proj_type_cloud = my_proj_type == 1 ? config.PROJECT_TYPE_TEAM
                        : my_proj_type == 2 ? config.PROJECT_TYPE_PUBLIC
                        : my_proj_type == 3 ? config.PROJECT_TYPE_PRIVATE : 0;
                sync_id = bd.getString("projectSyncId");
                AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));
            }
            if (regProjectType == 1) {
                sync_id = bd.getString("sync_id");
                my_proj_type = bd.getInt("my_proj_type", 0);
                my_proj_type_cloud = my_proj_type == 1 ? config.PROJECT_TYPE_TEAM
                        : my_proj_type == 2 ? config.PROJECT_TYPE_PUBLIC
                        : my_proj_type == 3 ? config.PROJECT_TYPE_PRIVATE : 0;
                initProjectCover = bd.getString("projectCover");
            }
            if (regProjectType == 2) {
                // Mode 2 may carry the whole cloud record; without it only the sync id is known,
                // and the type is assumed to be public.
                ProjectCloudRecord = (ProjectRecord) bd.getSerializable("ProjectCloudRecord");
                if (ProjectCloudRecord != null) {
                    sync_id = ProjectCloudRecord.getSyncId();
                    my_proj_type_cloud = ProjectCloudRecord.getType();
                    initProjectCover = ProjectCloudRecord.getProjectCover();
                } else {
                    sync_id = bd.getString("sync_id");
                    my_proj_type_cloud = config.PROJECT_TYPE_PUBLIC;
                }
            }
        }
        if(regProjectType==0) {
            // String form of the local id, for example 12 gives "12".
            relative_project_id = "" + projectId;
            // The template is read from the local template table; if no row exists for TplId,
            // canGoon is cleared and the screen closes.
            projectTplDbAdapter = new ProjectTplDbAdapter(this);
            projectTplDbAdapter.open();
            tplProjectArticle = projectTplDbAdapter.queryRecordById(TplId);
            projectTplDbAdapter.close();
            if (tplProjectArticle != null) {
                project_Tpl_name = tplProjectArticle.getName();
                project_Tpl_fields = tplProjectArticle.getFields();
                try {
                    // A parse failure is only printed, leaving globalFieldsArray null while the
                    // screen carries on.
                    globalFieldsArray = new JSONArray(project_Tpl_fields);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                canGoon = false;
            }
            // Mode 0 tab order is records, images, videos, audio; createItem and
            // setDbTabLayoutNumber depend on these same positions.
            TITLES = new String[]{"记录","图片","视频","音频"};
        }else{
            // Cloud modes get four titles and four zero counters, which GetDataNum later
            // overwrites through setCloudTabLayoutNumber.
            TITLES = new String[]{"记录","素材","观察者","鉴定者"};
            TITLESNUMBER = new String[]{"0","0","0","0"};
        }

        if (canGoon) {
            StratusBarHeight = DecorUtils.getStratusBarHeight(this);
            CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
            Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
            initCustomToolbarNav(Ctoolbar, "");
            // The toolbar title starts transparent; showTitView fades it in only once the header
            // is fully collapsed.
            Ctoolbar.getTitleView().setAlpha(0);
            Ctoolbar.getTitleView().getPaint().setFakeBoldText(true);
            CtoolbarWrap.setPadding(0,StratusBarHeight,0,0);
            if(regProjectType==0){
                // In mode 0 the first right button starts hidden and scaled to 0, so showTitView
                // can scale it up when an uploaded project's header collapses.
                Ctoolbar.getRightView1().setVisibility(View.GONE);
                Ctoolbar.getRightView1().setScaleX(0);
                Ctoolbar.getRightView1().setScaleY(0);
            }

            Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
                @Override
                public void onBackClick() {
                    onBackPressedSupport();
                }

                @Override
                public void onRight1Click() {
                    // Opens this same activity in mode 1 for the local project's cloud
                    // counterpart, passing its type, sync id and title.
                    Intent in = new Intent(ProjectDetailNewActivity.this,ProjectDetailNewActivity.class);
                    in.putExtra("regProjectType",1);
                    Bundle bd = new Bundle();
                    bd.putInt("my_proj_type",mLocalRecord.getType());
                    bd.putString("sync_id",mLocalRecord.getSyncId());
                    bd.putString("pname",mLocalRecord.getTitle());
                    in.putExtras(bd);
                    startActivity(in);
                }

                @Override
                public void onRight2Click() {
                    // The project menu exists only for local projects; it is shown just below the
                    // second right button.
                    if (regProjectType == 0) {
                        View view = Ctoolbar.getRightView2();
                        commonPopupWindow.showPopupWindow(view,DensityUtil.dp2px(5),-DensityUtil.dp2px(5));
                    }
                }
            });

            // Every view below is bound before initView, which attaches listeners to them.
            upToCloud = (FloatingActionButton) findViewById(R.id.upToCloud);
            infoBar = findViewById(R.id.infoBar);
            mPager = (ViewPager) findViewById(R.id.pager);

            pager_wrapper = findViewById(R.id.pager_wrapper);
            mFlexibleSpaceHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
            // Tab strip height of 40dp, used both as pager padding and in every header position
            // calculation.
            mTabHeight = DensityUtil.dp2px(40);
            bottomToolBar = findViewById(R.id.bottomToolBar);
            rightTextAll = (TextView) findViewById(R.id.rightTextAll);
            cancelBt = findViewById(R.id.cancelBt);
            titleView = (TextView) findViewById(R.id.title);
            infoText = (TextView) findViewById(R.id.infoText);
            IsuploadText = (TextView) findViewById(R.id.IsuploadText);
            minfo = (TextView) findViewById(R.id.minfo);
            tplText = (TextView) findViewById(R.id.tplText);
            bottombarWrap = findViewById(R.id.bottombarWrap);
            sliding_tabs_wrap = findViewById(R.id.sliding_tabs_wrap);
            mSlidingTabLayout = (SmartTabLayout) findViewById(R.id.sliding_tabs);
            takePhotos = findViewById(R.id.takePhotos);
            takeRecord = findViewById(R.id.takeRecord);
            checkArea = findViewById(R.id.checkArea);
            upCloudBigBtn = findViewById(R.id.upCloudBigBtn);
            joinProject = findViewById(R.id.joinProject);
            leveMessage = findViewById(R.id.leveMessage);
            cloudProjectBtn = findViewById(R.id.cloudProjectBtn);
            overlayImageView = (ImageView) findViewById(R.id.overlayImageView);
            takeRecordByAudio = findViewById(R.id.takeRecordByAudio);
            noticeIcon = (BGABadgeLinearLayout) findViewById(R.id.noticeIcon);
            cloudProjectBtnText = (TextView) findViewById(R.id.cloudProjectBtnText);
            Log.d("POSSSSSSSSSSS", "onActivityCreate: " + initProjectCover);
            if (initProjectCover != null && !initProjectCover.contains("http://")) {
                GlideApp.with(overlayImageView.getContext())
                        .load(initProjectCover)
                        .error(R.drawable.ic_banner_default2)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(overlayImageView);
            }
            // Pager bottom padding equal to the tab height while the bottom bar is visible;
            // initView resets it to 0 in the cloud modes.
            pager_wrapper.setPadding(0, 0, 0, mTabHeight);
            bottombarWrap.setVisibility(View.VISIBLE);
            initView();
        }else{
            // Only these two views are looked up on this path, since the screen closes one second
            // later.
            sliding_tabs_wrap = findViewById(R.id.sliding_tabs_wrap);
            infoBar = findViewById(R.id.infoBar);
            sliding_tabs_wrap.setVisibility(View.GONE);
            infoBar.setVisibility(View.GONE);
            ToastUtil.getShortToastByString(Myapplication.getContext(),"该项目模板不存在");
            CommonUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }

    /**
     * Attaches the adapter before the tab layout so the custom tabs from createTabView are built
     * from the final page count, then sets up menus and listeners and starts loading.
     */
    private void initView() {
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(openViewpagerIndex);
        // The tab provider has to be set before setViewPager, which creates the tab views.
        mSlidingTabLayout.setCustomTabView(this);
        mSlidingTabLayout.setViewPager(mPager);

        // Cloud modes open on tab 1 whatever openViewpagerIndex says and hide both bottom bars,
        // since those actions only apply to local projects.
        if(regProjectType!=0) {
            pager_wrapper.setPadding(0, 0, 0, 0);
            mPager.setCurrentItem(1);
            bottombarWrap.setVisibility(View.GONE);
            bottomToolBar.setVisibility(View.GONE);
        }

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Bolds the selected tab's title and number text and clears bold on every other
                // tab.
                for(int i = 0; i < mPagerAdapter.getCount(); i++){
                    View targetTab = mSlidingTabLayout.getTabAt(i);
                    TextView title = (TextView) targetTab.findViewById(R.id.text1);
                    TextView number = (TextView) targetTab.findViewById(R.id.number);
                    TextPaint textPaint = title.getPaint();
                    TextPaint textPaint2 = number.getPaint();
                    if(i == position){
                        textPaint.setFakeBoldText(true);
                        textPaint2.setFakeBoldText(true);
                    }else{
                        textPaint.setFakeBoldText(false);
                        textPaint2.setFakeBoldText(false);
                    }
                }
                // Changing page while the media selection toolbar is up hides it and tells the
                // media fragment at getMediasType + 1 to leave its long-press state.
                if(bottomToolBar.isShown()){
                    hideBottomToolBar();
                    MediasListRecyclerViewFragment mediafrgment = (MediasListRecyclerViewFragment) mPagerAdapter.getItemAt((getMediasType+1));
                    mediafrgment.LongPressEventChangeToHide();
                }
            }
        });

        // Item positions 0 edit, 1 delete, 2 clear cache are matched by index in
        // PopuwindowItemsOnClick, so reordering here means changing that handler too.
        List<String> PopItems = new ArrayList<String>();
        PopItems.add("修改项目");
        PopItems.add("删除项目");
        PopItems.add("清除缓存");

        commonPopupWindow = new CommonListPopupWindow(this, "", PopItems, PopuwindowItemsOnClick,0);

        // Positions 0 image, 1 video, 2 audio map one-to-one to the mType values sent by
        // PopuwindowItemsOnClick2.
        List<String> MediaPopItems = new ArrayList<String>();
        MediaPopItems.add("添加图片");
        MediaPopItems.add("添加视频");
        MediaPopItems.add("添加音频");

        mediasPopupWindow = new CommonListPopupWindow(this, "", MediaPopItems, PopuwindowItemsOnClick2, R.drawable.dialog_bg);

        // All buttons share clickListener, which dispatches on the view id.
        upToCloud.setOnClickListener(clickListener);
        takePhotos.setOnClickListener(clickListener);
        takeRecord.setOnClickListener(clickListener);
        checkArea.setOnClickListener(clickListener);
        upCloudBigBtn.setOnClickListener(clickListener);
        joinProject.setOnClickListener(clickListener);
        cloudProjectBtn.setOnClickListener(clickListener);
        leveMessage.setOnClickListener(clickListener);
        takeRecordByAudio.setOnClickListener(clickListener);

        View bottomIdentify = findViewById(R.id.Identify);
        View bottomIsPublic = findViewById(R.id.isPublic);
        View bottomIsClosed = findViewById(R.id.isClosed);
        View bottomDel = findViewById(R.id.bottomDel);

        bottomIdentify.setOnClickListener(clickListener);
        bottomIsPublic.setOnClickListener(clickListener);
        bottomIsClosed.setOnClickListener(clickListener);
        bottomDel.setOnClickListener(clickListener);

        rightTextAll.setOnClickListener(clickListener);
        cancelBt.setOnClickListener(clickListener);

        // Runs last so the popups and listeners exist before data arrives and the header gets
        // measured.
        doDelayEvent();
    }

    /**
     * Builds the page fragments. It keeps the latest header scroll offset so a fragment created
     * later starts at the same collapsed position as the visible one.
     */
    public NavigationAdapter mPagerAdapter =  new NavigationAdapter(getSupportFragmentManager()) {

        private int mScrollY;

        @Override
        public void setScrollY(int scrollY){
            // Set by propagateScroll on every tracked scroll and read only when a new fragment is
            // created.
            mScrollY = scrollY;
        }

        @Override
        protected Fragment createItem(int position) {
            int regionType = position % 4;
            int mediasType = 0;
            FlexibleSpaceWithImageBaseFragment f;
            // In mode 0 position 0 is the record list and positions 1 to 3 are media lists with
            // mediasType 0, 1 and 2; every cloud page is an ObservationRecordFragment told apart
            // only by its position. Positions above 3 would fall to the default branch.
            switch (position) {
                case 0:
                    if (regProjectType == 0) {
                        f = new RecordListRecyclerViewFragment();
                    }else{
                        f = new ObservationRecordFragment();
                    }
                    break;
                case 1:
                    if (regProjectType == 0) {
                        f = new MediasListRecyclerViewFragment();
                        mediasType = 0;
                    }else{
                        f = new ObservationRecordFragment();
                    }
                    break;
                case 2:
                    if (regProjectType == 0) {
                        f = new MediasListRecyclerViewFragment();
                        mediasType = 1;
                    }else{
                        f = new ObservationRecordFragment();
                    }
                    break;
                case 3:
                    if (regProjectType == 0) {
                        f = new MediasListRecyclerViewFragment();
                        mediasType = 2;
                    }else{
                        f = new ObservationRecordFragment();
                    }
                    break;
                default:
                    if (regProjectType == 0) {
                        f = new FlexibleSpaceWithImageScrollViewFragment();
                    }else{
                        f = new ObservationRecordFragment();
                    }
                    break;
            }
            // Every fragment gets the current header offset, its page index and its media type (0
            // for non-media pages).
            f.setArguments(mScrollY,position,mediasType);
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
        public CharSequence getPageTitleNumber(int position){
            return TITLESNUMBER[position];
        }
    };

    /**
     * Inflates the two-text tab layout for each page and sets the title; tab 0 starts bold and
     * onPageSelected moves the bold state when the page changes.
     */
    @Override
    public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
        View itemView;
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        container.getContext().getResources();
        //加载xml布局文件
        itemView = inflater.inflate(R.layout.tab_indicator2,
                container, false);
        TextView tabName = (TextView) itemView.findViewById(R.id.text1);
        TextView tabNumber = (TextView) itemView.findViewById(R.id.number);
        tabName.setText(TITLES[position]);
        if(position==0){
            TextPaint paint = tabName.getPaint();
            paint.setFakeBoldText(true);
            TextPaint paint2 = tabNumber.getPaint();
            paint2.setFakeBoldText(true);
        }
        return itemView;
    }

    /**
     * GET request for the review counters and template id of the project with this sync id; the
     * reply goes to getProjectNewInfoListener.
     */
    private void getProjectNewInfo(){

        RxNoHttpUtils.rxNohttpRequest().get()
                        .url(Constant.URL_PROJECTNEWINFO)
                        .addParameter("sync_id", sync_id)
                        .builder(JSONObject.class, getProjectNewInfoListener)
                        .requestRxNoHttp();
    }

    /**
     * Reads the manager flag, the two pending counts and the template id, then updates the cloud
     * button and its badge on the UI thread. An error or a reply with success other than 1 changes
     * nothing.
     */
    private OnIsRequestListener<JSONObject> getProjectNewInfoListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                final String message = jsonObject.getString("message");
                Log.d("ttttttttttttttttttttt", "onNext: " + new Gson().toJson(jsonObject));
                if (success == 1) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    isManager = data.getInt("manager") == 1 ? true : false;
                    final String needIdentNum = data.getString("needIdentNum");
                    final String sureIndentNum = data.getString("sureIndentNum");
                    final String tpl_id = data.getString("tpl_id");

                    // The view changes go through the UI thread because this listener can also be
                    // triggered by the ASYNC event subscriber onPostEventSync.
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            TplId = Integer.parseInt(tpl_id);
                            // The cloud button only becomes visible once a successful info reply
                            // arrives.
                            cloudProjectBtn.setVisibility(View.VISIBLE);
                            int pushNum;
                            if (isManager) {
                                // Managers see both pending counts added, others only the first;
                                // for example 3 and 5 give 8 for a manager and 3 otherwise. A
                                // total over 100 shows as "99+", and 0 hides the badge.
                                pushNum = Integer.parseInt(needIdentNum) + Integer.parseInt(sureIndentNum);
                            } else {
                                pushNum = Integer.parseInt(needIdentNum);
                            }
                            String nu = pushNum > 100 ? "99+" : "" + pushNum;
                            if (pushNum == 0) {
                                noticeIcon.getBadgeViewHelper().hiddenBadge();
                            } else {
                                noticeIcon.showTextBadge(nu);
                            }
                            if (regProjectType == 0) cloudProjectBtnText.setText("成员");
                            if (regProjectType == 2 || regProjectType == 1) {
                                if (isManager) {
                                    cloudProjectBtnText.setText("审核");
                                } else {
                                    cloudProjectBtnText.setText("审核");
                                }
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Stores the media type so select-all, identify, delete and cancel reach the fragment at
     * getMediasType + 1, then slides the toolbar up, keeping it visible at start and end.
     */
    public void showBottomToolBar(int type) {
        getMediasType = type;
        Animation animation = Slide.Up.getAnimation(bottomToolBar);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomToolBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                bottomToolBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomToolBar.startAnimation(animation);
    }

    /**
     * The toolbar stays visible during the slide-down and is set to GONE only when the animation
     * ends, which is what onPageSelected's isShown check sees afterwards.
     */
    public void hideBottomToolBar() {
        Animation animation = Slide.Down.getAnimation(bottomToolBar);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomToolBar.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                bottomToolBar.setVisibility(View.GONE);
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        bottomToolBar.startAnimation(animation);
    }

    public TextView getRightTextAll() {
        return rightTextAll;
    }

    /**
     * Dispatches every button of the screen by view id. Network actions need a connection and a
     * login status of 1, otherwise a toast is shown instead.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.upToCloud:
                case R.id.upCloudBigBtn:
                    Log.d("OOOOOOOOOOO", "CreateUploadPopup: " + (ScreenUtil.isNavBarHide(ProjectDetailNewActivity.this)));
                    // Uploading needs a connection and login status 1; the popup gets the
                    // template, project id and template name with upload type 0 and an empty
                    // record list.
                    if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        Map<String,Object> paramsMap = new HashMap<String,Object>();
                        paramsMap.put("TplId", TplId);
                        paramsMap.put("projectId", projectId);
                        paramsMap.put("project_Tpl_name", project_Tpl_name);
                        paramsMap.put("onlyUploadType", 0);
                        paramsMap.put("rel_record_sync_ids", "");

                        // Kept in a field so onBackPressedSupport can send the back key to the
                        // popup while it is showing.
                        createUploadPopup = new CreateUploadPopup(ProjectDetailNewActivity.this, paramsMap, false, false);
                        createUploadPopup.showPopupWindow(ProjectDetailNewActivity.this, view);
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能使用同步功能");
                    }
                    break;
                case R.id.takePhotos:
                    if (regProjectType == 0) {
                        // The media menu is shown above the add button, shifted 5dp left and 166dp
                        // up, and only for local projects.
                        mediasPopupWindow.showPopupWindow(takePhotos, DensityUtil.dp2px(-5), -DensityUtil.dp2px(166));
                    }
                    break;
                case R.id.takeRecordByAudio:
                    SyncUtil instance = SyncUtil.getInstance(ProjectDetailNewActivity.this);

                    // Voice entry opens the record page with audioType 1 only when SyncUtil
                    // reports speech examples for the current template.
                    if (instance.checkHasSpeechExamples(ProjectDetailNewActivity.this,TplId)) {
                        openRecordPage(null, 1);
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "暂不可用");
                    }
                    break;
                case R.id.takeRecord:
                    addNewRecord();
                    break;
                case R.id.rightTextAll:
                    // The selection actions cast the page at getMediasType + 1 to a media list,
                    // which matches mode 0's positions 1 to 3; for example a video selection (type
                    // 1) acts on tab 2.
                    MediasListRecyclerViewFragment mediafrgment2 = (MediasListRecyclerViewFragment) mPagerAdapter.getItemAt((getMediasType+1));
                    mediafrgment2.chooseAllEvent();
                    break;
                case R.id.cancelBt:
                    hideBottomToolBar();
                    MediasListRecyclerViewFragment mediafrgment3 = (MediasListRecyclerViewFragment) mPagerAdapter.getItemAt((getMediasType+1));
                    mediafrgment3.LongPressEventChangeToHide();
                    break;
                case R.id.Identify:
                    MediasListRecyclerViewFragment mediafrgment4 = (MediasListRecyclerViewFragment) mPagerAdapter.getItemAt((getMediasType+1));
                    mediafrgment4.identPicEvent();
                    // The toast tells the user that only already uploaded items can be identified.
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"注意：只能鉴定【已上传】素材");
                    break;
                case R.id.bottomDel:
                    MediasListRecyclerViewFragment mediafrgment = (MediasListRecyclerViewFragment) mPagerAdapter.getItemAt((getMediasType+1));
                    mediafrgment.delMediaEvent();
                    break;
                case R.id.leveMessage:
                    // The discussion page needs the cloud project id; while it is still 0 because
                    // the cloud reply has not arrived, a wait toast is shown and getdata fetches
                    // again.
                    int Pid = 0;
                    Intent intentDiscussion = new Intent(ProjectDetailNewActivity.this, CommonBrowserPageActivity.class);
                    if(regProjectType==1 && ProjectCloudRecord!=null)Pid = ProjectCloudRecord.getId();
                    if(regProjectType==2 && ProjectCloudRecord!=null)Pid = ProjectCloudRecord.getId();
                    if(Pid==0){
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"请稍等");
                        getdata();
                        break;
                    }
                    intentDiscussion.putExtra("mBoundUrl", Constant.URL_GETCLOUDLEAVEMESSAGEDETAIL+"/5/id/"+Pid);
                    intentDiscussion.putExtra("mBoundTit", "项目讨论");
                    startActivity(intentDiscussion);
                    break;
                case R.id.joinProject:
                    if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        // Joining needs the cloud record; if it is still missing, a fresh fetch is
                        // started and the tap does nothing more.
                        if (ProjectCloudRecord == null) {
                            ToastUtil.getShortToastByString(Myapplication.getContext(),"请稍等");
                            getdata();
                            break;
                        }
                        // taskRunning stops a second tap from sending another join; it is cleared
                        // by the joinPublicProjectSuccess or joinPublicProjectFail events.
                        if (!taskRunning) {
                            if (progressDialog == null && !isFinishing()) {
                                progressDialog = CustomProgressDialog.Init(ProjectDetailNewActivity.this, "加入中", false, null);
                                CustomProgressDialog.toShow();
                            }
                            taskRunning = true;

                            String latlons = "";
                            // The area is only included when its width is non-zero, as
                            // "firstlat,firstlon@%@lastlat,lastlon@%@width", for example
                            // "1.0,2.0@%@3.0,4.0@%@5.0".
                            if (ProjectCloudRecord.getProjWidth() != 0) {
                                latlons = ProjectCloudRecord.getProjFirstlat() + "," + ProjectCloudRecord.getProjFirstlon() + "@%@" + ProjectCloudRecord.getProjLastlat() + "," + ProjectCloudRecord.getProjLastlon() + "@%@" + ProjectCloudRecord.getProjWidth();
                            }

                            // Fields joined by "@|@" in this order: sync id, title, founder, unit,
                            // the literal 2, template id, template name, area string.
                            String joinData = ProjectCloudRecord.getSyncId() + "@|@" + ProjectCloudRecord.getTitle() + "@|@" + ProjectCloudRecord.getFounder() + "@|@" + ProjectCloudRecord.getUnit() + "@|@" + 2 + "@|@" + ProjectCloudRecord.getTplId() + "@|@" + ProjectCloudRecord.getTplName() + "@|@" + latlons;
                            SyncUtil.getInstance(ProjectDetailNewActivity.this).JoinToCreateProject(ProjectDetailNewActivity.this, joinData);
                        }
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能使用");
                    }
                    break;
                case R.id.cloudProjectBtn:
                    if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        if (regProjectType == 0) {
                            Intent intentProject = new Intent(ProjectDetailNewActivity.this, ProjectDetailNewActivity.class);
                            intentProject.putExtra("regProjectType", 1);
                            Bundle bundle = new Bundle();
                            bundle.putInt("my_proj_type", mLocalRecord.getType());
                            bundle.putString("sync_id", mLocalRecord.getSyncId());
                            bundle.putString("pname", mLocalRecord.getTitle());
                            if (mLocalRecord.getProjectCloudCover() != null) {
                                bundle.putString("projectCover", mLocalRecord.getProjectCloudCover());
                            } else if (mLocalRecord.getProjectCover() != null) {
                                    bundle.putString("projectCover", mLocalRecord.getProjectCover().split("\\|")[0]);
                            }
                            intentProject.putExtras(bundle);
                            startActivity(intentProject);
                        } else {
                            Intent in = new Intent(ProjectDetailNewActivity.this, ProjectTodoActivity.class);
                            in.putExtra("projectSyncId", sync_id);
                            in.putExtra("projectTplId", TplId);
                            in.putExtra("isManager", isManager);
                            startActivity(in);
                        }
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能使用");
                    }
                    break;
                // Opens the map with the area as [firstlat, firstlon, lastlat, lastlon, width],
                // taken from the local row in mode 0 and from the cloud record otherwise.
                case R.id.checkArea:
                    Intent intentArea = new Intent(ProjectDetailNewActivity.this, ProjectMapActivity.class);
                    String pid = "";
                    double[] mRecordAreaDatas = {0,0,0,0,0};

                    if (regProjectType == 0) {
                        pid = mLocalRecord.getSyncId();
                        mRecordAreaDatas[0] = mLocalRecord.getProjFirstlat();
                        mRecordAreaDatas[1] = mLocalRecord.getProjFirstlon();
                        mRecordAreaDatas[2] = mLocalRecord.getProjLastlat();
                        mRecordAreaDatas[3] = mLocalRecord.getProjLastlon();
                        mRecordAreaDatas[4] = mLocalRecord.getProjWidth();

                    }else{
                        pid = ProjectCloudRecord.getSyncId();
                        mRecordAreaDatas[0] = ProjectCloudRecord.getProjFirstlat();
                        mRecordAreaDatas[1] = ProjectCloudRecord.getProjFirstlon();
                        mRecordAreaDatas[2] = ProjectCloudRecord.getProjLastlat();
                        mRecordAreaDatas[3] = ProjectCloudRecord.getProjLastlon();
                        mRecordAreaDatas[4] = ProjectCloudRecord.getProjWidth();
                    }
                    intentArea.putExtra("proj_id", pid);
                    intentArea.putExtra("mRecordAreaDatas", mRecordAreaDatas);
                    intentArea.putExtra("mRecordItemId", projectId);

                    startActivity(intentArea);
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * Handles the project menu by position. Edit needs a connection, login and canModify, and
     * opens the create screen in CHECK_MODE with request code 100. Delete goes through the
     * confirmation dialog. Clear cache drops the two cached keys for this sync id. The menu is
     * dismissed after any item.
     */
    private AdapterView.OnItemClickListener PopuwindowItemsOnClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                    if (!canModify) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "不是你创建的项目，你无权修改");
                    } else {

                        Intent in = new Intent(ProjectDetailNewActivity.this, ProjectCreatectivity.class);
                        in.putExtra("record_id", projectId);
                        in.putExtra("mode", config.CHECK_MODE);
                        startActivityForResult(in, 100);
                    }
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能修改");
                }
            }
            if (position == 1){
                deleteProject();
            }
            if (position == 2){
                RxNoHttpUtils.removeKeyCacheData("photos_"+projectSyncId);
                RxNoHttpUtils.removeKeyCacheData("records_"+projectSyncId);
                ToastUtil.getShortToastByString(Myapplication.getContext(), "清除成功，请重新打开本项目");
            }
            commonPopupWindow.dismiss();
        }
    };

    /**
     * Each item opens the add-media screen for the local project with the same extras, differing
     * only in the mType label for image, video or audio.
     */
    private AdapterView.OnItemClickListener PopuwindowItemsOnClick2 = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {

                Intent intentAddMedias = new Intent(ProjectDetailNewActivity.this, AddMediasToProjectActivity.class);
                intentAddMedias.putExtra("mProjectId", projectId);
                intentAddMedias.putExtra("mTplId", mLocalRecord.getTplId());
                intentAddMedias.putExtra("mProjectTitle", mLocalRecord.getTitle());
                intentAddMedias.putExtra("mType", "图片");
                startActivity(intentAddMedias);

            }
            if (position == 1){
                Intent intentAddMedias = new Intent(ProjectDetailNewActivity.this, AddMediasToProjectActivity.class);
                intentAddMedias.putExtra("mProjectId", projectId);
                intentAddMedias.putExtra("mTplId", mLocalRecord.getTplId());
                intentAddMedias.putExtra("mProjectTitle", mLocalRecord.getTitle());
                intentAddMedias.putExtra("mType", "视频");
                startActivity(intentAddMedias);
            }
            if (position == 2){
                Intent intentAddMedias = new Intent(ProjectDetailNewActivity.this, AddMediasToProjectActivity.class);
                intentAddMedias.putExtra("mProjectId", projectId);
                intentAddMedias.putExtra("mTplId", mLocalRecord.getTplId());
                intentAddMedias.putExtra("mProjectTitle", mLocalRecord.getTitle());
                intentAddMedias.putExtra("mType", "音频");
                startActivity(intentAddMedias);
            }
            mediasPopupWindow.dismiss();
        }
    };

    /**
     * Loads the data, then after the tab layout's first layout pass measures the info bar and
     * toolbar so translateView(0) can place the header pieces before any scroll happens.
     */
    private void doDelayEvent() {
        getdata();
        ScrollUtils.addOnGlobalLayoutListener(mSlidingTabLayout, new Runnable() {
            @Override
            public void run() {
                infoBarHeight = infoBar.getMeasuredHeight();
                topTitBarHeight = StratusBarHeight + Ctoolbar.getMeasuredHeight();
                translateView(0, false);
            }
        });
    }

    private void deleteProject(){
        exitProject();
    }

    /**
     * Confirmation dialog for deletion. Confirming needs a connection and login; an uploaded
     * project is first left on the server, while a never-uploaded one is deleted at once through a
     * deleteProjectRecord event carrying the local id, after which the screen finishes.
     */
    private void exitProject() {
        MaterialDialog materialDialog = new MaterialDialog.Builder(ProjectDetailNewActivity.this)
                .title("提示")
                .content("您确定要删除此项目吗？这将会一并退出本项目，请谨慎操作！")
                .positiveText("删除")
                .positiveColorRes(R.color.error_color)
                .negativeColorRes(R.color.grey_500)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        if (NetworkUtils.isConnected() && config.loginSuccessStatus()==1) {
                            if(mLocalRecord.getIsupload()==1) {
                                exitProjectPost();
                            }else {
                                EventBus.getDefault().post(new PostEvent("deleteProjectRecord",""+projectId));
                                finish();
                            }
                        }else{
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能使用删除项目功能");
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
        materialDialog.show();
    }

    /**
     * On success the local row deletion is requested by event and the screen closes. On success 0
     * the message is shown, and if it is the server's "project does not exist or you have not
     * joined" message the local row is deleted anyway; -1 only shows the message. Network errors
     * show a toast.
     */
    private OnIsRequestListener<JSONObject> exitProjectListener = new OnIsRequestListener<JSONObject>() {

        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "网络错误，删除项目失败");
        }

        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                Log.d("ttttttttttttttttttttt", "onNext: "+new Gson().toJson(jsonObject));
                if (success == 1) {
                    EventBus.getDefault().post(new PostEvent("deleteProjectRecord",""+projectId));

                    finish();
                }
                if (success == 0) {
                    addAndUpdateProjectInfoFail(message);
                    if (message.equals("项目不存在或您没有加入到该项目")) {
                        EventBus.getDefault().post(new PostEvent("deleteProjectRecord",""+projectId));

                        finish();
                    }
                }
                if (success == -1) addAndUpdateProjectInfoFail(message);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Signed POST asking the server to leave the project with the local row's sync id.
     */
    private void exitProjectPost() {
        RxNoHttpUtils.rxNohttpRequest().post()
                .setSign(ProjectDetailNewActivity.this)
                .url(Constant.URL_EXITPROJECT)
                .addParameter("sync_id", mLocalRecord.getSyncId())
                .builder(JSONObject.class, exitProjectListener)
                .requestRxNoHttp();
    }

    /**
     * Clears the join guard and shows the server message through SyncUtil's error display.
     */
    private void addAndUpdateProjectInfoFail(String msg) {
        taskRunning = false;
        SyncUtil.getInstance(ProjectDetailNewActivity.this).SneakerError(ProjectDetailNewActivity.this, msg, 0, 0);
    }

    private void addNewRecord() {
        openRecordPage(null,0);
    }

    /**
     * Opens the record editor in ADDNEW_MODE for the local project; paths may be null, and
     * audioType is 0 for manual entry and 1 for voice entry.
     */
    private void openRecordPage(ArrayList<ImageItem> paths,int audioType) {
        Intent mIntent = new Intent(ProjectDetailNewActivity.this, RecordAddAndShowActivity.class);
        mIntent.putExtra("mode", config.ADDNEW_MODE);
        mIntent.putExtra("TplId", mLocalRecord.getTplId());
        mIntent.putExtra("projectId", mLocalRecord.getId());
        mIntent.putExtra("BindIdentifierId", mLocalRecord.getBindIdentifier());
        mIntent.putExtra("takePhotoImages", paths);
        mIntent.putExtra("OpenListPage", false);
        mIntent.putExtra("audioType",audioType);
        startActivity(mIntent);
    }

    /**
     * Public accessors for the server-numbered project type and the sync id of the project shown.
     */
    public int getMy_proj_type_upload() {
        return my_proj_type_cloud;
    }

    public String getSync_ID() {
        return sync_id;
    }

    /**
     * Loads the project in mode 0 and then requests its cloud copy if it is uploaded and the
     * device is online and logged in; in the cloud modes it requests the project directly. It is
     * also called again from the discussion and join buttons when the cloud record has not arrived
     * yet.
     */
    private void getdata() {
        if (regProjectType == 0) {

            // Rebuilds the stored photo list before the local row is read.
            setOldProjectPhotos();

            projectDbAdapter = new ProjectDbAdapter(this);
            projectDbAdapter.open();
            mLocalRecord = projectDbAdapter.queryRecordById(projectId);
            projectDbAdapter.close();
            setRecordData(mLocalRecord);

            String userID = UserPreference.getInstance().getString("userid", "0");
            // The founder field is "name@%@userid"; for example "Ann@%@42" keeps editing allowed
            // only when the stored user id is "42".
            if(!(mLocalRecord.getFounder().split("@%@")[1]).equals(userID))canModify = false;

            if (NetworkUtils.isConnected() && config.loginSuccessStatus()==1 && mLocalRecord.getIsupload()==1) {
                // Network first, falling back to NoHttp's cache if the request fails; the reply
                // goes to GetProjectCloudListener.
                RxNoHttpUtils.rxNohttpRequest().post()
                        .setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                        .url(Constant.URL_GETCLOUDPROJECT)
                        .addParameter("type", my_proj_type_cloud)
                        .addParameter("sync_id", sync_id)
                        .builder(JSONObject.class, GetProjectCloudListener)
                        .requestRxNoHttp();


                // Projects created by scanning fetch their cloud cover when no cover is set, or
                // when the cover is a local path that no longer exists.
                if (regProjectType == 0 && mLocalRecord.getIsScanToCreate()==1 && NetworkUtils.isConnected()) {
                    if (globalProjectCover.equals("") || (!globalProjectCover.contains("http://") && !FileUtil.fileExists(globalProjectCover))) {
                        getCloudProjectCover();
                    }
                }
            }
        }

        if(regProjectType==1 || regProjectType==2) {

            // Cloud modes send a signed request with the same cache fallback, and show the
            // discussion button right away.
            RxNoHttpUtils.rxNohttpRequest().post()
                    .setSign(ProjectDetailNewActivity.this)
                    .setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                    .url(Constant.URL_GETCLOUDPROJECT)
                    .addParameter("type", my_proj_type_cloud)
                    .addParameter("sync_id",sync_id)
                    .builder(JSONObject.class, GetProjectCloudListener)
                    .requestRxNoHttp();

            leveMessage.setVisibility(View.VISIBLE);

        }

        if(regProjectType==2){
            joinProject.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the header from a record: cover, founder, age, type label, remarks, template name and
     * upload state. It then requests the review counts, and in mode 2 refreshes the join button. A
     * null record leaves the header untouched.
     */
    private void setRecordData(ProjectRecord localRecord) {
        if (localRecord != null) {
            // A local cover is stored as "path|flag", and only its first segment is used if that
            // file exists; for example "/p/c.jpg|1" gives "/p/c.jpg".
            if (localRecord.getProjectCover()!=null && !localRecord.getProjectCover().equals("")
                    && FileUtil.fileExists(localRecord.getProjectCover().split("\\|")[0])) {
                globalProjectCover = localRecord.getProjectCover().split("\\|")[0];
            } else {
                if (localRecord.getProjectCloudCover() != null) {
                    // Otherwise the cloud cover is used; "!1280wobless" is appended to it unless
                    // it is the default banner image path.
                    globalProjectCover = localRecord.getProjectCloudCover().contains("home/tpl/kundb/img/ic_banner_default.jpg") ? localRecord.getProjectCloudCover() : localRecord.getProjectCloudCover() + "!1280wobless";
                }
            }

            // The display name is the part of the founder field before "@%@".
            String founder = localRecord.getFounder().split("@%@")[0];

            String tip = "公共项目";
            // Local rows use 1 team, 2 public and any other value private; server records use the
            // config constants, and unknown values are labelled private.
            if (regProjectType == 0 && !fromCloud) {
                if (localRecord.getType() == 1) tip = "团队项目";
                else if (localRecord.getType() == 2) tip = "公共项目";
                else tip = "私人项目";
            } else {
                if (localRecord.getType() == config.PROJECT_TYPE_PRIVATE) tip = "私人项目";
                else if (localRecord.getType() == config.PROJECT_TYPE_TEAM) tip = "团队项目";
                else if (localRecord.getType() == config.PROJECT_TYPE_PUBLIC) tip = "公共项目";
                else tip = "私人项目";
            }
            GlideApp.with(this)
                    .load(globalProjectCover)
                    .centerCrop()
                    .error(R.drawable.ic_banner_default2)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .into(overlayImageView);
            titleView.setText(localRecord.getTitle());
            Ctoolbar.getTitleView().setText(localRecord.getTitle());
            // The info line reads founder · time ago + created marker · type label.
            infoText.setText(founder + " · " + (GetTimeAgo.getTimeAgo(localRecord.getAddtime())) + "创建" + " · " + tip);
            minfo.setText(localRecord.getRemarks().equals("") ? "暂无备注" : localRecord.getRemarks());
            tplText.setText(localRecord.getTplName());
            if (localRecord.getIsupload() == 1) {
                IsuploadText.setText("已上传");
                IsuploadText.setTextColor(getResources().getColor(R.color.white));
            } else {
                IsuploadText.setText("未上传");
                IsuploadText.setTextColor(getResources().getColor(R.color.color_red));
            }
            // Projects created by scanning hide the uploaded/not uploaded label.
            if (localRecord.getIsScanToCreate()==1) IsuploadText.setVisibility(View.GONE);
            else IsuploadText.setVisibility(View.VISIBLE);

            if(isSpecialProject){
                // Each call sends another info request, and setRecordData can run several times
                // per screen (getdata, the cloud reply, the update event).
                getProjectNewInfo();
            }

            if(regProjectType==2) {
                checkJoinStatus(ProjectCloudRecord.getSyncId());
                leveMessage.setVisibility(View.VISIBLE);
            }
            checkArea.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts local rows with this sync id; any match restyles the join button as already joined. A
     * zero count leaves the button as it is, and nothing here turns it back.
     */
    private void checkJoinStatus(String syncId) {
        projectDbAdapter = new ProjectDbAdapter(ProjectDetailNewActivity.this);
        projectDbAdapter.open();
        int is_join = projectDbAdapter.getSameSyncIDCount(syncId);
        projectDbAdapter.close();
        if (is_join > 0) {
            TextView btext = (TextView) joinProject.findViewById(R.id.joinProjectText);
            ImageView bpic = (ImageView) joinProject.findViewById(R.id.joinProjectPic);
            joinProject.setBackgroundResource(R.drawable.outline_btn_white2);
            btext.setText("已加入");
            bpic.setImageResource(R.drawable.joinclouds_on);

        }
    }

    /**
     * Rebuilds a mode 0 tab title as its label plus the count in a small 10sp colored span; for
     * example type 1 with 12 gives the image label followed by " 12 ". The text set here is what
     * updateDbTabLayoutNumber later parses.
     */
    public void setDbTabLayoutNumber(int type,int num) {
        TextView dbView = (TextView)mSlidingTabLayout.getTabAt(type).findViewById(R.id.text1);
        String Tit = "记录 ";
        switch (type) {
            case 0:
                Tit = "记录 ";
                break;
            case 1:
                Tit = "图片 ";
                break;
            case 2:
                Tit = "视频 ";
                break;
            case 3:
                Tit = "音频 ";
                break;
        }
        SpanUtils.with(dbView)
                .append(Tit).append(" "+num+" ").setForegroundColor(getResources().getColor(R.color.color_232323)).setFontSize(10, true)
                .create();
    }

    /**
     * Cloud counts go to the separate number view, made visible the first time a count is set.
     */
    public void setCloudTabLayoutNumber(int type,String number) {
        TextView cloudView = (TextView) mSlidingTabLayout.getTabAt(type).findViewById(R.id.number);
        cloudView.setVisibility(View.VISIBLE);
        cloudView.setText( number );
    }

    /**
     * Sends four page-1 list requests for the cloud tabs; the list kinds 0, 2, 3 and 1 fill tabs
     * 0, 1, 2 and 3. A tab shows page_total on success and "0" on any other result or an error.
     */
    private void GetDataNum(){

        SyncUtil.getInstance(this).getProjectDetailList(ProjectDetailNewActivity.this,0,my_proj_type_cloud,sync_id,1, new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject object) {
                try {
                    int success = object.getInt("success");
                    String message = object.getString("message");
                    String pageTotal = "0";
                    if(success == 1){
                        pageTotal = object.getString("page_total");
                    }
                    setCloudTabLayoutNumber(0,pageTotal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                setCloudTabLayoutNumber(0,"0");
            }
        },"");
        SyncUtil.getInstance(this).getProjectDetailList(ProjectDetailNewActivity.this,2,my_proj_type_cloud,sync_id,1, new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject object) {
                try {
                    int success = object.getInt("success");
                    String message = object.getString("message");
                    String pageTotal = "0";
                    if(success == 1){
                        pageTotal = object.getString("page_total");
                    }
                    setCloudTabLayoutNumber(1,pageTotal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                setCloudTabLayoutNumber(1,"0");
            }
        },"");
        SyncUtil.getInstance(this).getProjectDetailList(ProjectDetailNewActivity.this,3,my_proj_type_cloud,sync_id,1, new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject object) {
                try {
                    int success = object.getInt("success");
                    String message = object.getString("message");
                    String pageTotal = "0";
                    if(success == 1){
                        pageTotal = object.getString("page_total");
                    }
                    setCloudTabLayoutNumber(2,pageTotal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                setCloudTabLayoutNumber(2,"0");
            }
        },"");
        SyncUtil.getInstance(this).getProjectDetailList(ProjectDetailNewActivity.this,1,my_proj_type_cloud,sync_id,1, new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject object) {
                try {
                    int success = object.getInt("success");
                    String message = object.getString("message");
                    String pageTotal = "0";
                    if(success == 1){
                        pageTotal = object.getString("page_total");
                    }
                    setCloudTabLayoutNumber(3,pageTotal);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                setCloudTabLayoutNumber(3,"0");
            }
        },"");

    }

    /**
     * Handles the cloud project reply. In the cloud modes it first asks for the four tab counts,
     * whatever the result. On success each item becomes a ProjectRecord, and its title, remarks
     * and area are also written into the local row with the same sync id. The first item then
     * becomes the cloud record and the header is redrawn.
     */
    private OnIsRequestListener<JSONObject> GetProjectCloudListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {

            if(regProjectType==1 || regProjectType==2) {
                GetDataNum();
            }

            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success == 1) {
                    JSONArray data = jsonObject.getJSONArray("data");

                    Log.d("3333333333333333333333", ""+data.length() + "onNext: " + new Gson().toJson(jsonObject));

                    List<ProjectRecord> ProjectRecords = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject objs = data.getJSONObject(i);

                        String id = objs.getString("id");
                        String proj_type = objs.getString("proj_type");
                        String proj_name = objs.getString("proj_name");
                        String proj_date = objs.getString("proj_date");
                        String tpl_id = objs.getString("tpl_id");
                        // The cover is the first entry of proj_ico, or an empty string when the
                        // array is empty.
                        String proj_ico = objs.getJSONArray("proj_ico").length() > 0 ? (String) objs.getJSONArray("proj_ico").get(0) : "";
                        String proj_userid = objs.getString("proj_userid");
                        String user = objs.has("user") ? objs.getString("user") : "";
                        String proj_remark = objs.getString("proj_remark");
                        // This local sync_id hides the field of the same name inside the loop; the
                        // row query after the loop uses the field.
                        String sync_id = objs.getString("sync_id");
                        String tpl_name_zh = objs.getString("tpl_name_zh");
                        JSONArray proj_memb_info = objs.getJSONArray("proj_memb_info");
                        List<String> memberAvatars = new ArrayList<>();
                        for (int j = 0; j < proj_memb_info.length(); j++) {
                            JSONObject opbj = proj_memb_info.getJSONObject(j);
                            memberAvatars.add(opbj.getString("headimg"));
                        }

                        String proj_firstlat = objs.getString("proj_firstlat");
                        String proj_firstlon = objs.getString("proj_firstlon");
                        String proj_lastlat = objs.getString("proj_lastlat");
                        String proj_lastlon = objs.getString("proj_lastlon");
                        String proj_width = objs.getString("proj_width");

                        ProjectRecord record = new ProjectRecord();
                        record.setId(Integer.parseInt(id));
                        record.setType(Integer.parseInt(proj_type));
                        record.setTitle(proj_name);
                        record.setTplId(Integer.parseInt(tpl_id));
                        record.setProjectCover("");
                        record.setProjectCloudCover(proj_ico);
                        record.setAddtime(Long.parseLong(proj_date));
                        // Stored as "user@%@userid" so getdata and setRecordData can split it the
                        // same way as local rows.
                        record.setFounder(user + "@%@" + proj_userid);
                        record.setRemarks(proj_remark);
                        record.setSyncId(sync_id);
                        record.setTplName(tpl_name_zh);

                        record.setMemberAvatars(memberAvatars);

                        record.setProjFirstlat(Double.parseDouble(proj_firstlat));
                        record.setProjFirstlon(Double.parseDouble(proj_firstlon));
                        record.setProjLastlat(Double.parseDouble(proj_lastlat));
                        record.setProjLastlon(Double.parseDouble(proj_lastlon));
                        record.setProjWidth(Double.parseDouble(proj_width));

                        ProjectRecords.add(record);


                        ContentValues infos = new ContentValues();
                        infos.put("title", proj_name);
                        infos.put("remarks",record.getRemarks());

                        infos.put("proj_firstlat", Double.parseDouble(proj_firstlat));
                        infos.put("proj_firstlon", Double.parseDouble(proj_firstlon));
                        infos.put("proj_lastlat", Double.parseDouble(proj_lastlat));
                        infos.put("proj_lastlon", Double.parseDouble(proj_lastlon));
                        infos.put("proj_width", Double.parseDouble(proj_width));

                        projectDbAdapter = new ProjectDbAdapter(ProjectDetailNewActivity.this);
                        projectDbAdapter.open();
                        // Each server item updates only the local row whose syncId matches; items
                        // with no local row change nothing.
                        projectDbAdapter.UpdateRecord("syncId", sync_id, infos);
                        projectDbAdapter.close();
                    }
                    // fromCloud switches setRecordData to the server's type numbering, which
                    // differs from the local one, when the record shown is the server's: a local
                    // project shows its re-read local row.
                    fromCloud = regProjectType != 0;
                    // The local row is read again by sync id so mode 0 shows the values just
                    // written.
                    projectDbAdapter = new ProjectDbAdapter(ProjectDetailNewActivity.this);
                    projectDbAdapter.open();
                    mLocalRecord = projectDbAdapter.queryRecordByCondition("syncId=?", new String[]{sync_id});
                    projectDbAdapter.close();
                    ProjectCloudRecord = ProjectRecords.get(0);
                    if (regProjectType == 0) {
                        setRecordData(mLocalRecord);
                    } else {
                        setRecordData(ProjectCloudRecord);
                    }
                }
                if (success == 0) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }
                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }

                // After any parsed reply the header is measured again 100ms later, since the new
                // texts can change the info bar height.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                             infoBarHeight = infoBar.getMeasuredHeight();
                             topTitBarHeight = StratusBarHeight + Ctoolbar.getMeasuredHeight();
                             translateView(0,false);
                    }
                }, 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {

        }
    };


    /**
     * For each server item, downloads the cover when a non-empty URL differs from the stored cloud
     * cover or the local cover file is missing. The file is saved as projectCover_<sync id>.jpg
     * under the project folder, from the URL with "!m960" appended.
     */
    private OnIsRequestListener<JSONObject> getCloudProjectCoverListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success == 1) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    Log.d("ttttttttttttttttttt", "" + new Gson().toJson(data));
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject objs = data.getJSONObject(i);

                        String proj_ico = objs.getJSONArray("proj_ico").length() > 0 ? (String) objs.getJSONArray("proj_ico").get(0) : "";
                        String sync_id = objs.getString("sync_id");
                        String oldProj_ico = "";
                        if (mLocalRecord.getProjectCover() != null) {
                            oldProj_ico = mLocalRecord.getProjectCover().split("\\|")[0];
                        }

                        if ((!proj_ico.equals("") && !mLocalRecord.getProjectCloudCover().equals(proj_ico)) || !FileUtil.fileExists(oldProj_ico) ) {
                            String folderPath = config.DATABASE_PATH + "/project";
                            downloadPic(proj_ico + "!m960", "projectCover_" + sync_id + ".jpg", folderPath);
                        }
                    }
                }

                if (success == -1) {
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


    /**
     * Signed cloud request used only to refresh the cover of a scan-created project; the reply
     * goes to getCloudProjectCoverListener.
     */
    private void getCloudProjectCover() {
        String projectSyncId = mLocalRecord.getSyncId();
        int projectType = mLocalRecord.getType();
        // The local type is mapped to the server type in the same way as in onActivityCreate.
        int cloudProjectType = projectType == 1 ? config.PROJECT_TYPE_TEAM : projectType == 2 ? config.PROJECT_TYPE_PUBLIC : projectType == 3 ? config.PROJECT_TYPE_PRIVATE : 0;
        RxNoHttpUtils.rxNohttpRequest().post()
                .setSign(ProjectDetailNewActivity.this)
                .url(Constant.URL_GETCLOUDPROJECT)
                .addParameter("type", cloudProjectType)
                .addParameter("sync_id", projectSyncId)
                .builder(JSONObject.class, getCloudProjectCoverListener)
                .requestRxNoHttp();
    }

    /**
     * Downloads with range resume, replacing any old file, with timeouts of 40 and up to 3
     * retries. When it finishes, the local row and the header image are updated and other screens
     * are notified.
     */
    private void downloadPic(String DOWNLOAD_URL, String FILE_NAME, String FILE_FOLDER) {
        Log.d("ttttttttttttttttttt", "downloadPic");
        NohttpDownloadUtils.getNohttpDownloadBuild()
                .addDownloadParameter(DOWNLOAD_URL, FILE_NAME)
                .setRange(true)
                .setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadError(int what, Exception exception) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), exception.getMessage());
                    }

                    @Override
                    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

                    }

                    @Override
                    public void onProgress(int what, int progress, long fileCount, long speed) {

                    }

                    @Override
                    public void onFinish(int what, String filePath) {

                        projectDbAdapter = new ProjectDbAdapter(ProjectDetailNewActivity.this);
                        projectDbAdapter.open();
                        ContentValues values = new ContentValues();
                        // The path is stored with a "|1" suffix, the same "path|flag" form that
                        // setRecordData splits.
                        values.put("projectCover", filePath + "|1");
                        // The URL is stored without "!m960", for example "u!m960" becomes "u", so
                        // the next check against proj_ico finds them equal and skips the download.
                        values.put("projectCloudCover", DOWNLOAD_URL.split("!m960")[0]);
                        projectDbAdapter.UpdateRecord("id", projectId, values);
                        projectDbAdapter.close();

                        GlideApp.with(ProjectDetailNewActivity.this).load(filePath).centerCrop().error(R.drawable.ic_banner_default2).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(overlayImageView);

                        // 发送广播
                        EventBus.getDefault().post(new PostEvent("getCloudProjectCover"));
                    }

                    @Override
                    public void onCancel(int what) {
                    }

                })
                .setDeleteOld(true)
                .setFileFolder(FILE_FOLDER)
                .setReadTimeout(40)
                .setConnectTimeout(40)
                .setRetryCount(3)
                .satart(ProjectDetailNewActivity.this);
    }

    /**
     * Only scrolls from the current page's scroll view move the header; other pages and fragments
     * without a view are ignored. y is clamped to header height minus tab height minus
     * topTitBarHeight; for example 600 - 120 - 200 = 280, so y = 500 acts as 280.
     */
    public void onScrollChanged(int y, Scrollable s) {
        FlexibleSpaceWithImageBaseFragment f = (FlexibleSpaceWithImageBaseFragment) mPagerAdapter.getItemAt(mPager.getCurrentItem());
        if (f == null) {
            return;
        }
        View view = f.getView();
        if (view == null) {
            return;
        }
        Scrollable scrollable = (Scrollable) view.findViewById(R.id.scroll);
        if (scrollable == null) {
            return;
        }
        if (scrollable == s) {
            int adjustedScrollY = Math.min(y, mFlexibleSpaceHeight - mTabHeight-topTitBarHeight);
            translateView(adjustedScrollY, false);
            propagateScroll(adjustedScrollY);
        }
    }

    /**
     * Moves the header image, info bar and tabs according to the scroll position.
     *
     * @param scrollY  current scroll offset
     * @param animated whether the tabs move with an animation
     */
    private void translateView(int scrollY, boolean animated) {
        View flexibleSpaceWarpView = findViewById(R.id.overlayWarp);
        View flexibleSpaceImageView = findViewById(R.id.overlayImageView);
        View flexibleSpaceBgView = findViewById(R.id.overlayBg);
        View flexibleSpaceBlackView = findViewById(R.id.gradient_bg_black);

        int adjustedScrollY = scrollY;
        float maxFlexibleSpaceImageTranslationY = mFlexibleSpaceHeight - mTabHeight - topTitBarHeight;
        // Lowest (negative) offset the header wrapper and image may take, so they stop once the
        // tabs meet the toolbar.
        float flexibleSpaceImageTranslationY = mTabHeight-StratusBarHeight-flexibleSpaceWarpView.getHeight();

        // ScrollUtils.getFloat keeps the first argument between the other two. The wrapper moves
        // up by the full scroll, while the image and dark gradient move by half of it; for example
        // a scroll of 100 moves the wrapper by -100 and the image by 50.
        ViewHelper.setTranslationY(flexibleSpaceWarpView,
                ScrollUtils.getFloat(-adjustedScrollY,
                        flexibleSpaceImageTranslationY
                        ,
                        0));
        ViewHelper.setTranslationY(flexibleSpaceImageView,
                ScrollUtils.getFloat(adjustedScrollY/2,
                        flexibleSpaceImageTranslationY
                        ,
                        adjustedScrollY));
        ViewHelper.setTranslationY(flexibleSpaceBlackView,
                ScrollUtils.getFloat(adjustedScrollY/2,
                        flexibleSpaceImageTranslationY
                        ,
                        adjustedScrollY));
        // Background alpha rises linearly with scroll; for example 140 of a 280 maximum gives 0.5.
        ViewHelper.setAlpha(flexibleSpaceBgView,
                ScrollUtils.getFloat(
                        (float) adjustedScrollY / maxFlexibleSpaceImageTranslationY,
                        0, 1
                ));

        // Cancels any running tab animation so it cannot overwrite the position set below.
        ViewPropertyAnimator.animate(sliding_tabs_wrap).cancel();


        // The tabs sit at header height minus scroll minus tab height, never below
        // topTitBarHeight; for example 600 - 0 - 120 = 480 at rest, and with a scroll of 280 and a
        // 200 top bar they pin at 200 under the toolbar.
        float tabsTranslationY = ScrollUtils.getFloat(
                mFlexibleSpaceHeight + -adjustedScrollY - mTabHeight,
                topTitBarHeight,
                mFlexibleSpaceHeight - mTabHeight
        );
        // The info bar is kept just above the tabs and never moves above the top of the screen.
        float infotranslationY = ScrollUtils.getFloat(
                mFlexibleSpaceHeight -adjustedScrollY- mTabHeight-infoBarHeight,
                0,
                mFlexibleSpaceHeight - mTabHeight-infoBarHeight
        );

        // The title shows only when the scroll equals the maximum exactly; the clamp in
        // onScrollChanged lets long scrolls reach that value.
        if(adjustedScrollY==maxFlexibleSpaceImageTranslationY){
            showTitView();
        }else{
            hideTitView();
        }
        ViewHelper.setTranslationY(infoBar, infotranslationY);
        // The info bar fades out earlier than the background, reaching 0 at the maximum scroll
        // minus the info bar height.
        ViewHelper.setAlpha(infoBar, 1-ScrollUtils.getFloat(
                (float) adjustedScrollY / (maxFlexibleSpaceImageTranslationY-infoBarHeight),
                0, 1
        ));

        if (animated) {
            ViewPropertyAnimator.animate(sliding_tabs_wrap)
                    .translationY(tabsTranslationY)
                    .setDuration(200)
                    .start();
        } else {
            ViewHelper.setTranslationY(sliding_tabs_wrap, tabsTranslationY);

            int[] location = new int[2];
            sliding_tabs_wrap.getLocationOnScreen(location);
        }
    }

    /**
     * Fades the toolbar title in, and for uploaded local projects shows and scales up the first
     * right button.
     */
    private void showTitView(){
        // mTitleIsShown makes both methods act only when the state changes. It starts as true, so
        // the first translateView(0) hides the title.
        if(!mTitleIsShown) {
            ViewPropertyAnimator.animate(Ctoolbar.getTitleView()).cancel();
            ViewPropertyAnimator.animate(Ctoolbar.getTitleView())
                    .alpha(1)
                    .setDuration(200)
                    .start();

            if (regProjectType == 0 && mLocalRecord.getIsupload() == 1) {
                Ctoolbar.getRightView1().setVisibility(View.VISIBLE);

                ViewPropertyAnimator.animate(Ctoolbar.getRightView1()).cancel();
                ViewPropertyAnimator.animate(Ctoolbar.getRightView1()).scaleX(1).scaleY(1)
                        .setDuration(200)
                        .start();
            }

            mTitleIsShown = true;
        }
    }

    /**
     * Fades the title out and, for uploaded local projects, starts shrinking the first right
     * button, which is set to GONE right after the animation starts.
     */
    private void hideTitView() {
        if (mTitleIsShown) {
            ViewPropertyAnimator.animate(Ctoolbar.getTitleView()).cancel();
            ViewPropertyAnimator.animate(Ctoolbar.getTitleView())
                    .alpha(0)
                    .setDuration(200)
                    .start();

            if (regProjectType == 0 && mLocalRecord.getIsupload() == 1) {
                ViewPropertyAnimator.animate(Ctoolbar.getRightView1()).cancel();
                ViewPropertyAnimator.animate(Ctoolbar.getRightView1()).scaleX(0).scaleY(0)
                        .setDuration(200)
                        .start();
                Ctoolbar.getRightView1().setVisibility(View.GONE);
            }

            mTitleIsShown = false;
        }
    }

    /**
     * Keeps all pages in step with the header: the adapter stores the offset for pages not created
     * yet, and existing pages other than the current one get their scroll position and header
     * space updated.
     */
    private void propagateScroll(int scrollY) {
        // Set scrollY for the fragments that are not created yet
        mPagerAdapter.setScrollY(scrollY);
        // set scroll y for other fragments
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {

            if (i != mPager.getCurrentItem()) {
                FlexibleSpaceWithImageBaseFragment f = (FlexibleSpaceWithImageBaseFragment)mPagerAdapter.getItemAt(i);

                if (f != null && f.getView() != null) {
                    f.setScrollY(scrollY, mFlexibleSpaceHeight);
                    f.updateFlexibleSpace(scrollY);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and above the status bar is set to its non-light style over the dark header
        // image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LightStatusBarUtils.setLightStatusBar(this, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the image gallery for up to 999 images with the given request code, only if the images
     * directory can be created.
     */
    private void takePhotos(int index) {
        if (FileUtil.initDirectory(config.DATABASE_PATH + "/images")) {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_QQ_style)
                    .maxSelectNum(999)
                    .setOutputCameraPath("/biotracks/images")
                    .forResult(index);
        }
    }

    /**
     * Rebuilds the local project's stored photo list from picture rows linked to its sync id and
     * marked as added, and saves it as JSON in the proj_photos column.
     */
    private void setOldProjectPhotos(){
        List<Map<String, Object>> photos = new ArrayList<>();
        List<NormalPicRecord> allPhotos;

        String currentLoginId = UserPreference.getInstance().getString("userid", null);

        NormalPicDbAdapter normalPicDbAdapter= new NormalPicDbAdapter(this);
        normalPicDbAdapter.open();
        allPhotos = normalPicDbAdapter.queryRecordByCondition3("rel_project_sync_ids like ? and isAddToProject=? ",
                new String[]{projectSyncId,String.valueOf(1)});

        normalPicDbAdapter.close();

        for(int i = 0;i < allPhotos.size();i ++){
            NormalPicRecord record = allPhotos.get(i);
            Map<String, Object> map = new HashMap<>();

            // Each photo's sync id is "userid_recordid_adddate", for example "42_7_1500000000".
            String syncId = currentLoginId+"_"+record.getId()+"_"+record.getmAddDate();

            map.put("time",String.valueOf(record.getmAddDate()));
            map.put("lat",String.valueOf(record.getmLatLng().latitude));
            map.put("lon",String.valueOf(record.getmLatLng().longitude));
            map.put("sync_id",syncId);
            photos.add(map);
        }


        ProjectDbAdapter photosDbAdapter = new ProjectDbAdapter(Myapplication.getContext());
        photosDbAdapter.open();
        ContentValues values = new ContentValues();
        values.put("proj_photos",new Gson().toJson(photos));
        photosDbAdapter.UpdateRecord("id",projectId,values);
        photosDbAdapter.close();

    }

    /**
     * Runs on a background thread, so getProjectNewInfo is requested off the main thread and its
     * listener moves the view updates to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onPostEventSync(PostEvent event) {
        String msg = event.getMsg();
        switch (msg) {
            case "getProjectNewInfo":
                getProjectNewInfo();
                break;
        }

    }

    /**
     * Main event handler for updates sent by other screens: project edited, record count changed,
     * and join finished or failed.
     */
    @Subscribe
    public void onPostEvent(PostEvent event) {
        String msg = event.getMsg();

        switch (msg) {
            case "updateProjectRecord":
                // Waits 200ms before re-reading the local row and redrawing the header; an empty
                // or "0" cover shows the loading drawable, otherwise the first "|" segment is
                // loaded.
                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        projectDbAdapter = new ProjectDbAdapter(ProjectDetailNewActivity.this);
                        projectDbAdapter.open();
                        mLocalRecord = projectDbAdapter.queryRecordById(projectId);
                        projectDbAdapter.close();

                        setRecordData(mLocalRecord);

                        Object cover = globalProjectCover.equals("") || globalProjectCover.equals("0") ? R.drawable.content_loading_large : globalProjectCover.split("\\|")[0];
                        GlideApp.with(ProjectDetailNewActivity.this)
                                .load(cover)
                                .centerCrop()
                                .error(R.drawable.ic_banner_default2)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .into(overlayImageView);
                    }
                }, 200);
                break;
            case "updateDbTabLayoutNumber":
                {
                    // The event value is the tab index. The count is read from the text after the
                    // record label and lowered by one, for example a count of 5 becomes 4; text
                    // without that label gives 0.
                    int type = Integer.parseInt(event.getValue());

                    TextView dbView = (TextView) mSlidingTabLayout.getTabAt(type).findViewById(R.id.text1);
                    String oldData = dbView.getText().toString();
                    int number = 0;
                    if (oldData.split("记录").length > 1) number = Integer.parseInt(oldData.split("记录")[1].trim()) - 1;
                    setDbTabLayoutNumber(type, number);
                    break;
                }
            // Clears the join guard and progress dialog, then re-checks the local table so the
            // join button switches to its joined look.
            case "joinPublicProjectSuccess":
                taskRunning = false;
                if (progressDialog != null) {
                    CustomProgressDialog.dimiss();
                    progressDialog = null;
                }
                checkJoinStatus(ProjectCloudRecord.getSyncId());

                break;
            case "joinPublicProjectFail":
                taskRunning = false;
                if (progressDialog != null) {
                    CustomProgressDialog.dimiss();
                    progressDialog = null;
                }
                break;
        }
    }

    private void chooseAll() {
    }

    /**
     * While the upload popup is showing, back is passed to the popup instead of closing the
     * screen.
     */
    @Override
    public void onBackPressedSupport(){
        if(createUploadPopup != null && createUploadPopup.isShowing()){
            Log.d("jjjjjjjjjjjjjjjjjjj", "onBackPressedSupport: "+createUploadPopup.isShowing());
            createUploadPopup.checkBack();
        }else{
            super.onBackPressedSupport();
        }
    }

    /**
     * Cancels this activity's pending RxNoHttp requests, unregisters from EventBus to match
     * onActivityCreate, and closes a join dialog that is still open.
     */
    @Override
    protected void onDestroy() {
        RxNoHttpUtils.cancel(this);
        EventBus.getDefault().unregister(this);

        if (progressDialog != null) {
            CustomProgressDialog.dimiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
