/*
 * Hosts the app's main screen: it builds four root fragments behind a bottom navigation bar, and a
 * right-hand drawer holding a map-layer grid and three layer switches whose choices go out as
 * MapLayoutSelectedEvent posts on EventBus. On creation it registers with EventBus and a local
 * broadcast receiver, sets the push alias and registers the device when logged in, and checks for
 * an app update. About 200 ms after setup it starts the template refresh: the pool request chains
 * into the template request, and the association request runs on its own, all writing into the
 * local setting and projectTpl tables. The template request ends by posting either a
 * "needUpdateRecordTpl" or a "noUpdateRecordTpl" PostEvent, and a "checkRecordTplInfo" PostEvent
 * starts the whole refresh again. onDestroy undoes the registrations and sends a STOP command to
 * the background service.
 */
package com.dranono.android.kunappcollect;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.appService.MainBackgroundSevice;
import com.dranono.android.kunappcollect.base.BaseMainFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.entity.Article;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.AutoSyncGuijiSelectedEvent;
import com.dranono.android.kunappcollect.event.AutoSyncPicSelectedEvent;
import com.dranono.android.kunappcollect.event.MapLayoutSelectedEvent;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.UpdateInfo;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.first.ShibieFirstFragment;
import com.dranono.android.kunappcollect.ui.fragment.five.ShibieFourthFragment;
import com.dranono.android.kunappcollect.ui.fragment.second.ShibieSecondFragment;
import com.dranono.android.kunappcollect.ui.fragment.second.child.RecordFragment;
import com.dranono.android.kunappcollect.ui.fragment.third.ShibieThirdFragment;
import com.dranono.android.kunappcollect.ui.login.LoginFragment;
import com.dranono.android.kunappcollect.ui.view.BottomBarTab;
import com.dranono.android.kunappcollect.utils.AppUtils;
import com.dranono.android.kunappcollect.utils.CreatePopupFromBottomToTop;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.DeviceUtils;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.utils.jpush.ExampleUtil;
import com.dranono.android.kunappcollect.utils.jpush.TagAliasBean;
import com.dranono.android.kunappcollect.utils.jpush.TagAliasOperatorHelper;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import listener.Md5CheckResultListener;
import listener.OnInitUiListener;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

import model.UiConfig;
import model.UpdateConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateAppUtils;

/**
 * Activity that owns the root fragments and the drawer; the OnBackToFirstListener callback it
 * implements has an empty body here.
 */
public class MainActivity extends CommonActivity implements BaseMainFragment.OnBackToFirstListener {
    /**
     * Indices into mFragments. FIRST holds ShibieSecondFragment and SECOND holds
     * ShibieFirstFragment, so the index names do not match the fragment class names.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1 ;
    public static final int THIRD = 2;
    public static final int FOURTH = 3;
    public static final int IMAGE_ITEM_ADD = -1;
    public static int mCurrentIndex;
    /**
     * Reset to false by checkRecordPoolInfo and set to true by the template listener when a stored
     * template's version differs from the server's.
     */
    private boolean goUpdate;
    /**
     * Filled once in continueInitView, either with new instances or with the instances the
     * fragment manager restored; the navigation listener and back handling index into it.
     */
    private SupportFragment[] mFragments = new SupportFragment[4];
    private Context mContext;
    private DrawerLayout mDrawerLayout;
    private boolean SyncGuijiStatus;
    private boolean SyncCollectStatus;
    private boolean wifiSyncPicStatus;
    private Bundle globalSavedInstanceState;
    private DownloadRequest mDownloadRequest;
    private UpdateInfo updateInfo;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; a second press less
     * than WAIT_TIME later exits the app.
     */
    private long TOUCH_TIME = 0;
    private CustomProgressDialogDark loadingDialog = null;
    private BottomNavigationViewEx BottomNav;
    private RecyclerView mRecy;
    private BaseRecyclerAdapter mAdapter;
    private BaseRecyclerAdapter.OnItemClickListener mClickListener;
    private View moreBtn;
    private View moreBtnBg;
    private static final long WAIT_TIME = 2000L;
    /**
     * Static flag that is true only between onResume and onPause of this activity.
     */
    public static boolean isForeground = false;
    private MessageReceiver mMessageReceiver;
    private boolean isPermission = false;
    /**
     * The only action added to the receiver's filter in registerMessageReceiver.
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    private String updateApkFileName;
    public static final String action = "checkFocus";
    private ProgressDialog progressDialog;
    private static final String PROGRESS_KEY = "download_single_progress";
    private PollingService BadgeService;
    private ProjectTplDbAdapter projectTplDbAdapter;
    private BottomBarTab BadgeTab;
    private Handler handler = new Handler();

    /**
     * Each run shows a short toast and then re-posts itself on handler 5000 ms later, so once
     * started it repeats until onDestroy removes it with removeCallbacks.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            update();

            // 设置轮询时间，此处是5秒
            handler.postDelayed(this, 5000);
        }

        private void update() {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "update");
        }
    };
    private MaterialDialog GlmaterialDialog;

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        globalSavedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        registerMessageReceiver();
        continueInitView(savedInstanceState);
        // Runs only when the login status is 1. The alias is set 5000 ms later on the main thread;
        // the device registration request goes out at once with the push registration ID.
        if (config.loginSuccessStatus() == 1) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Falls back to null when no userid preference exists, and that null becomes
                    // the alias.
                    String userid = UserPreference.getInstance().getString("userid", null);
                    TagAliasBean tagAliasBean = new TagAliasBean();
                    tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
                    // The shared static sequence counter is bumped first, and its new value goes
                    // with this request to handleAction.
                    TagAliasOperatorHelper.sequence++;
                    tagAliasBean.alias = userid;
                    tagAliasBean.isAliasAction = true;
                    TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), TagAliasOperatorHelper.sequence, tagAliasBean);
                }
            }, 5000);
            registerDevice(JPushInterface.getRegistrationID(this));
        }
        setSwipeBackEnable(false);
        FileUtil.initDirectory(config.defaultVideoPath + ".nomedia");
        FileUtil.initDirectory(config.defaultAudioPath + ".nomedia");
    }

    /**
     * Sends the START control value under the extra key "Key"; onDestroy sends STOP under the same
     * key, so the service has to read that key to tell the two apart.
     */
    public void startMainBackgroundService() {
        Intent bgService = new Intent(this, MainBackgroundSevice.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Key", MainBackgroundSevice.Control.START);
        bgService.putExtras(bundle);
        startService(bgService);
    }

    /**
     * Registration goes through LocalBroadcastManager, so only broadcasts sent in this process
     * with MESSAGE_RECEIVED_ACTION reach the receiver through this filter.
     */
    public void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);


    }

    /**
     * Branches on the intent action. Only the custom message action does anything visible: it
     * shows a toast built from the message and, when present, the extras. Any exception is
     * swallowed, including a null extras bundle in the branches that read it.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Bundle bundle = intent.getExtras();
                if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                    String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");

                } else if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

                    String messge = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    StringBuilder showMsg = new StringBuilder();
                    // For message "hi" with extras "{}" the toast text is "message : hi\nextras :
                    // {}\n"; empty extras leave only the first line.
                    showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
                    }
                    ToastUtil.getShortToastByString(Myapplication.getContext(), showMsg.toString());
                } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                    int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {

                } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {

                } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                    boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Posts the device details with system fixed at 2, device as "manufacturer model" and the
     * stored userid, which may be null. A reply with success 1 is only logged; other replies and
     * network errors are ignored.
     */
    private void registerDevice(String registerId) {
        OnIsRequestListener listener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject result) {
                try {
                    int success = result.getInt("success");
                    String message = result.getString("message");
                    if (success == 1) {
                        Log.d("666666666666666", "" + new Gson().toJson(result));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable e) {
            }
        };
        String userid = UserPreference.getInstance().getString("userid", null);
        Map map = new HashMap<>();
        map.put("system", 2);
        map.put("appversion", AppUtils.getAppVersionName());
        map.put("systemversion", DeviceUtils.getSDKVersionName());
        map.put("registerid", registerId);
        map.put("device", DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel());
        map.put("user_id", userid);


        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_GETPUSERDEVICEREG)
                .addParameter(map)
                .builder(JSONObject.class, listener)
                .requestRxNoHttp();
    }

    /**
     * amapDataType is read first because initView uses it as the initially highlighted map layer.
     * A fresh start creates and loads the four fragments with FIRST shown; a restore looks up the
     * ones the fragment manager already re-attached.
     */
    private void continueInitView(Bundle savedInstanceState) {

        amapDataType = UserPreference.getInstance().getInt("amapDataType", 0);
        if (savedInstanceState == null) {
            mFragments[FIRST] = ShibieSecondFragment.newInstance();
            mFragments[SECOND] = ShibieFirstFragment.newInstance();
            mFragments[THIRD] = ShibieThirdFragment.newInstance();
            mFragments[FOURTH] = ShibieFourthFragment.newInstance();
            loadMultipleRootFragment(R.id.fl_container, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD],
                    mFragments[FOURTH]);
        } else {
            // The class-to-index mapping here must stay the same as in the branch above, or
            // showHideFragment and the back handling would work on the wrong fragments after a
            // restore.
            mFragments[FIRST] = findFragment(ShibieSecondFragment.class);
            mFragments[SECOND] = findFragment(ShibieFirstFragment.class);
            mFragments[THIRD] = findFragment(ShibieThirdFragment.class);
            mFragments[FOURTH] = findFragment(ShibieFourthFragment.class);
        }
        // Defaults when a preference is absent: collect sync off, track sync on, Wi-Fi picture
        // sync on.
        SyncCollectStatus = UserPreference.getInstance().getBoolean("autoSyncCollect", false);
        SyncGuijiStatus = UserPreference.getInstance().getBoolean("autoSyncGuiji", true);
        wifiSyncPicStatus = UserPreference.getInstance().getBoolean("autoWifiSyncPic", true);
        // One-time migration guarded by a marker row whose module is "add_update_time_field" in
        // the setting table. If no such row exists, the upgrade runs and the marker is inserted,
        // so later launches skip it.
        CommonDbAdapter commonDbAdapte_update_time_field = new CommonDbAdapter(this, "setting");
        Map<String, Object> update_time_field = commonDbAdapte_update_time_field.queryRecordByWhere("module=?", "add_update_time_field");
        ContentValues values = new ContentValues();
        values.put("module", "add_update_time_field");
        values.put("keys", "");
        if (update_time_field == null) {
            Log.d("GHJSLSSJIUIOXKXKXKX", "add_update_time_field: ");
            add_update_time_field();
            values.put("value", "已更新");
            commonDbAdapte_update_time_field.createRecord(values);
        }
        // Queued on the main thread, so it runs after initView and requestUpdateInfo below and no
        // sooner than 200 ms from now.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkRecordPoolInfo();
            }
        }, 200);

        initView();
        requestUpdateInfo();

        // Both temporary output folders are emptied on every start.
        FileUtil.delAllFile(config.defaultAudioConverterPath);
        FileUtil.delAllFile(config.defaultVideoCompressPath);
    }


    /**
     * Clears goUpdate, then starts two requests that do not depend on each other. Template info is
     * requested only after the pool request succeeds, and each request is skipped when there is no
     * network.
     */
    public void checkRecordPoolInfo() {
        goUpdate = false;
        getRecordPoolInfo();
        getAssociationTpl();
    }

    /**
     * The drawer starts locked closed, so swiping cannot open it; this call opens it, the drawer
     * listener unlocks it while open and locks it again on close.
     */
    public void openDrawerLayout() {
        mDrawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new DefaultHorizontalAnimator();
    }


    /**
     * Maps the map item to index 2, the record item to 1 and the my item to 3. The empty item
     * returns false so it is not selected, and any other id leaves position at 0. previousPosition
     * starts at 0, matching the FIRST fragment shown at load. Example: tapping map first shows
     * mFragments[2], hides mFragments[0], and stores 2.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener onNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        private int previousPosition = 0;

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            int position = 0;
            switch (item.getItemId()) {
                case R.id.i_map:
                    position = 2;
                    break;
                case R.id.i_record:
                    position = 1;
                    break;
                case R.id.i_my:
                    position = 3;
                    break;
                case R.id.i_empty:
                    return false;
            }
            showHideFragment(mFragments[position], mFragments[previousPosition]);
            if (previousPosition != position) {
                previousPosition = position;
            }
            return true;
        }
    };

    private int layoutPosition;
    /**
     * The more button opens a bottom popup and passes it the index of the currently selected
     * navigation item.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.moreBtn:
                    int current = BottomNav.getCurrentItem();
                    CreatePopupFromBottomToTop creatPop = new CreatePopupFromBottomToTop(MainActivity.this, R.layout.pop_bottom_quik_nav, true, view, current);
                    creatPop.createMyBottonPopup();
                    break;
            }
        }
    };
    /**
     * Parallel to mImgRes with the same length of five. A cell's index here is the value posted in
     * MapLayoutSelectedEvent and the value compared with the stored amapDataType, so the order and
     * length of both arrays must stay in step.
     */
    private String[] mTitles = new String[]{"高德矢量图", "高德卫星图", "谷歌城市交通图", "谷歌卫星图", "谷歌地形图"};
    private int[] mImgRes = new int[]{
            R.drawable.map_mode_normal,
            R.drawable.map_mode_satellite,
            R.drawable.map_mode_normal_g,
            R.drawable.map_mode_satellite_g,
            R.drawable.map_mode_topography
    };

    //图层选择
    private SwitchCompat showGJ;
    private SwitchCompat AlLight;
    private SwitchCompat showPoint;
    private int amapDataType;

    /**
     * Sets up the bottom bar, fills a two-column grid with five layer cells, locks the drawer
     * closed and hooks the three switches. It ends by highlighting the saved layer; a saved value
     * outside 0 to 4 highlights no cell.
     */
    private void initView() {
        moreBtn = findViewById(R.id.moreBtn);
        BottomNav = (BottomNavigationViewEx) findViewById(R.id.BottomNav);
        BottomNav.enableItemShiftingMode(false);
        BottomNav.enableShiftingMode(false);
        BottomNav.enableAnimation(false);
        BottomNav.setTextVisibility(true);
        BottomNav.setIconSize(20f, 20f);
        BottomNav.setTextSize(10f);
        BottomNav.setIconsMarginTop(DensityUtil.dp2px(11f));
        BottomNav.getBottomNavigationMenuView().setItemBackground(null);
        BottomNav.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener);
        moreBtn.setOnClickListener(clickListener);
        List<Article> articleList = new ArrayList<>();
        for (int i = 0; i < mImgRes.length; i++) {
            int a = i % (mImgRes.length);
            Article article = new Article(mTitles[a], mImgRes[a]);
            articleList.add(article);
        }

        // Each bind attaches a click handler and draws the highlight: the cell whose position
        // equals layoutPosition shows the check image and primary text color, and every other cell
        // hides it and uses dark text.
        mAdapter = new BaseRecyclerAdapter<Article>(this, articleList) {
            private static final int TYPE_NORMAL = 2;


            @Override
            public void onBindViewHolder(RecyclerViewHolder holder, int position) {
                bindData(holder, position, mItems.get(position));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts the tapped cell's index, records it as highlighted, and refreshes
                        // every cell so the old highlight is cleared. Example: tapping the third
                        // cell posts 2 and highlights only index 2.
                        EventBus.getDefault().post(new MapLayoutSelectedEvent(position));
                        layoutPosition = holder.getLayoutPosition();
                        notifyDataSetChanged();
                    }
                });
                if(position==layoutPosition){
                    holder.getImageView(R.id.avatarMapCur).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.titMap).setTextColor(getResources().getColor(R.color.colorPrimary));
                }else{
                    holder.getImageView(R.id.avatarMapCur).setVisibility(View.GONE);
                    holder.getTextView(R.id.titMap).setTextColor(getResources().getColor(R.color.dark_text));
                }
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Article item) {
                Article article = articleList.get(position);
                holder.setText(R.id.titMap, article.getTitle());
                GlideApp.with(holder.getImageView(R.id.avatarMap).getContext())
                        .load(article.getImgRes())
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .into(holder.getImageView(R.id.avatarMap));
            }

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_map_layout;
            }

            @Override
            public int getItemViewType(int position) {
                switch (position) {

                    default:
                        return TYPE_NORMAL;
                }
            }
        };
        mRecy = (RecyclerView) findViewById(R.id.recy);

        // Two columns: the five cells fill three rows, with one cell in the last.
        mRecy.setLayoutManager(new GridLayoutManager(this, 2));
        mRecy.setHasFixedSize(true);
        mRecy.setAdapter(mAdapter);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.dl_left);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        showGJ = (SwitchCompat) findViewById(R.id.showGJ);
        AlLight = (SwitchCompat) findViewById(R.id.AlLight);
        showPoint = (SwitchCompat) findViewById(R.id.showPoint);
        showGJ.setOnCheckedChangeListener(onCheckedChangeListener);
        AlLight.setOnCheckedChangeListener(onCheckedChangeListener);
        showPoint.setOnCheckedChangeListener(onCheckedChangeListener);
        layoutPosition =  amapDataType;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Each switch posts one code when turned on and another when turned off: showGJ 9 and 10,
     * AlLight 7 and 8, showPoint 6 and 5. They share MapLayoutSelectedEvent with the grid indices
     * 0 to 4, so adding grid cells would make indices from 5 on collide with these codes.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()) {
                case R.id.showGJ:
                    if (b) {
                        EventBus.getDefault().post(new MapLayoutSelectedEvent(9));
                    } else {
                        EventBus.getDefault().post(new MapLayoutSelectedEvent(10));
                    }
                    break;
                case R.id.AlLight:
                    if (b) {
                        EventBus.getDefault().post(new MapLayoutSelectedEvent(7));
                    } else {
                        EventBus.getDefault().post(new MapLayoutSelectedEvent(8));
                    }
                    break;
                case R.id.showPoint:
                    if (b) {
                        EventBus.getDefault().post(new MapLayoutSelectedEvent(6));
                    } else {
                        EventBus.getDefault().post(new MapLayoutSelectedEvent(5));
                    }
                    break;

            }
        }
    };

    //获取集合信息
    private void getRecordPoolInfo() {
        // Does nothing offline, and nothing retries it later.
        if (NetworkUtils.isConnected()) {
            RxNoHttpUtils.rxNohttpRequest()
                    .post()
                    .url(Constant.URL_GETRECORDPOOLINFO)
                    .builder(JSONObject.class, GetRecordPoolInfoListener)
                    .requestRxNoHttp();
        }

    }

    /**
     * On success 1, stores the data object as JSON text in the setting row with keys 'pool',
     * inserting it when no row exists and updating otherwise, then requests template info. On any
     * other success value, a parse error or a network error, the chain stops and no event is
     * posted.
     */
    private OnIsRequestListener<JSONObject> GetRecordPoolInfoListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject result) {
            try {
                int success = result.getInt("success");
                String message = result.getString("message");
                if (success == 1) {
                    BiotracksCommonDbInit.DatabaseHelper dbHelper = new BiotracksCommonDbInit.DatabaseHelper(MainActivity.this);
                    JSONObject pool_list = result.getJSONObject("data");
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // The cursor is used only for its row count and is closed before the database.
                    Cursor c = db.rawQuery("select * from setting WHERE  keys='pool'", null);
                    c.moveToFirst();
                    if (c.getCount() == 0) {
                        ContentValues localValues = new ContentValues();
                        localValues.put("module", "local");
                        localValues.put("keys", "pool");
                        localValues.put("value", pool_list.toString());
                        db.insert("setting", null, localValues);
                    } else {
                        ContentValues localValues = new ContentValues();
                        localValues.put("value", pool_list.toString());
                        // The update matches on keys alone, so every row with keys 'pool' gets the
                        // new value, whatever its module.
                        db.update("setting", localValues, "keys=?", new String[]{"pool"});
                    }
                    c.close();
                    db.close();
                    getRecordTplInfo();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(Throwable e) {
        }
    };

    //获取最新模板信息
    private void getRecordTplInfo() {

        // Asks for type -2 with a limit of 100. Offline, nothing is sent and no need/no-update
        // event is posted.
        if (NetworkUtils.isConnected()) {
            RxNoHttpUtils.rxNohttpRequest()
                    .post()
                    .url(Constant.URL_GETRECORDTPLINFO)
                    .addParameter("type", -2)
                    .addParameter("limit", 100)
                    .builder(JSONObject.class, GetRecordTplInfoListener)
                    .requestRxNoHttp();
        }


    }

    /**
     * On success 1: stores "special" under quikRecordTplIds, upserts each template from data,
     * deletes stored templates missing from the reply and posts needUpdateRecordTpl. A success of
     * -1 only shows a login toast. A success of 0, a JSON error or a network error posts
     * noUpdateRecordTpl.
     */
    private OnIsRequestListener<JSONObject> GetRecordTplInfoListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject result) {
            try {
                int success = result.getInt("success");
                String message = result.getString("message");
                if (success == 1) {
                    JSONArray cate_tree = result.getJSONArray("cate_tree");
                    JSONArray data = result.getJSONArray("data");

                    ProjectTplDbAdapter projectTplDbAdapter = new ProjectTplDbAdapter(MainActivity.this);
                    projectTplDbAdapter.open();
                    List<String> old_list = new ArrayList<String>();
                    List<String> new_list = new ArrayList<String>();
                    CommonDbAdapter commonDbAdapter = new CommonDbAdapter(MainActivity.this, "setting");
                    ContentValues values = new ContentValues();
                    values.put("module", "quikRecordTplIds");
                    values.put("keys", "");
                    // Stores the value as text whatever its JSON type; an array [1,2] becomes
                    // "[1,2]". A missing key throws JSONException, which ends in
                    // noUpdateRecordTpl.
                    values.put("value", "" + result.get("special"));
                    List<Map<String, Object>> recordList = commonDbAdapter.queryRecordListByWhere("module=?", new String[]{"quikRecordTplIds"});
                    // Keeps exactly one quikRecordTplIds row: creates it when none exists, deletes
                    // and recreates when there are several, and updates it when there is one.
                    if (recordList == null || recordList.size() == 0) {
                        commonDbAdapter.createRecord(values);
                    } else if (recordList.size() > 1) {
                        commonDbAdapter.delete("module=?", new String[]{"quikRecordTplIds"});
                        commonDbAdapter.createRecord(values);
                    } else {
                        commonDbAdapter.updateRecord("module", "quikRecordTplIds", values);
                    }

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        String name = item.getString("name");
                        String name_zh = item.getString("name_zh");
                        String id = item.getString("id");
                        String version = item.getString("version");
                        String type = item.getString("type");
                        String tpl_order = item.getString("tpl_order");
                        String tpl_desc = item.getString("tpl_desc");
                        JSONArray field_list = item.getJSONArray("field_list");
                        JSONArray bind_cate = item.getJSONArray("bind_cate");
                        String fields = item.getJSONArray("fields").toString();
                        JSONArray bind_cate_tag = item.getJSONArray("bind_cate_tag");
                        JSONObject bind_cate_tag_json = new JSONObject();
                        // The id is kept both as text, in new_list for the stale-row check, and as
                        // an int for the adapter calls.
                        int ID = Integer.parseInt(id);
                        new_list.add(id);
                        StringBuilder fields_list_str = new StringBuilder();
                        for (int j = 0; j < field_list.length(); j++) {
                            // Each field_list entry is cast to String and joined with commas;
                            // ["a","b"] gives "a,b" after the trailing comma is cut, and an empty
                            // list gives "".
                            String field_item = (String) field_list.get(j);
                            fields_list_str.append(field_item + ",");
                        }
                        fields_list_str.toString();
                        String fields_list_end = fields_list_str.length() > 0 ? fields_list_str.substring(0, fields_list_str.length() - 1) : "";

                        StringBuilder list_bind_cate = new StringBuilder();
                        for (int j = 0; j < bind_cate.length(); j++) {
                            // bind_cate entries are cast to int, and bind_cate_tag is read at the
                            // same index, so it needs at least as many entries as bind_cate.
                            int bindcate = (int) bind_cate.get(j);
                            bind_cate_tag_json.put("" + bindcate, bind_cate_tag.get(j));
                            String catestr = "";
                            // Linear search of cate_tree for the category name. With bind_cate
                            // [3,7] and only 3 named "Birds", the result is "3|Birds,7|", since an
                            // unmatched id keeps an empty name.
                            for (int k = 0; k < cate_tree.length(); k++) {
                                String category_id = cate_tree.getJSONObject(k).getString("category_id");
                                String category_name = cate_tree.getJSONObject(k).getString("category_name");
                                if (String.valueOf(bindcate).equals(category_id)) {
                                    catestr = category_name;
                                    break;
                                }
                            }
                            list_bind_cate.append(bindcate + "|" + catestr + ",");
                        }
                        list_bind_cate.toString();
                        String list_bind_cate_end = list_bind_cate.length() > 0 ? list_bind_cate.substring(0, list_bind_cate.length() - 1) : "";


                        // editRecord takes 0 for an id not stored yet and 1 for a stored id whose
                        // version changed. The bound-category text, the category-to-tag JSON, the
                        // raw fields array and the joined field list are all stored.
                        if (projectTplDbAdapter.queryRecordById(ID) == null) {
                            projectTplDbAdapter.editRecord(0, ID, version, name, name_zh, tpl_order, tpl_desc, type, list_bind_cate_end, bind_cate_tag_json.toString(), fields, fields_list_end, 1);
                        } else {
                            String old_version = projectTplDbAdapter.queryRecordById(ID).getVersion();
                            String old_name = projectTplDbAdapter.queryRecordById(ID).getName();
                            // Versions are compared as strings. When they are equal the stored row
                            // is left as it is, even if the name or fields changed.
                            if (!old_version.equals(version)) {
                                goUpdate = true;
                                if (goUpdate) {
                                    projectTplDbAdapter.editRecord(1, ID, version, name, name_zh, tpl_order, tpl_desc, type, list_bind_cate_end, bind_cate_tag_json.toString(), fields, fields_list_end, 1);
                                    // After the row is updated, DbRecordUpgradeSql gets the old
                                    // name when the name changed, or an empty old name when it did
                                    // not, and only if checkISExist reports true for the old name.
                                    if (!old_name.equals(name)) {
                                        boolean isExist_old_name = projectTplDbAdapter.checkISExist(old_name);
                                        if (isExist_old_name) {
                                            DataUtil.DbRecordUpgradeSql(old_name, name, fields);
                                        }
                                    } else {
                                        boolean isExist_old_name = projectTplDbAdapter.checkISExist(old_name);
                                        if (isExist_old_name) {
                                            DataUtil.DbRecordUpgradeSql("", name, fields);
                                        }
                                    }
                                } else {
                                    projectTplDbAdapter.UpdateRecord("id", ID, "islast|0");
                                }
                            }
                        }
                    }
                    // Runs after all upserts. Every stored id not in new_list is deleted, so an
                    // empty data array removes every stored template.
                    List<TplProjectArticle> tplProjectArticleList = projectTplDbAdapter.queryRecordByCondition("id desc", null);
                    for (int i = 0; i < tplProjectArticleList.size(); i++) {
                        old_list.add(String.valueOf(tplProjectArticleList.get(i).getId()));
                    }
                    for (int x = 0; x < old_list.size(); x++) {
                        if (!new_list.contains(old_list.get(x))) {
                            projectTplDbAdapter.delete(Integer.parseInt(old_list.get(x)));
                        }
                    }
                    // needUpdateRecordTpl is posted only after every write is finished and the
                    // adapter is closed.
                    projectTplDbAdapter.close();
                    EventBus.getDefault().post(new PostEvent("needUpdateRecordTpl"));
                }

                if (success == -1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {
                    EventBus.getDefault().post(new PostEvent("noUpdateRecordTpl"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                EventBus.getDefault().post(new PostEvent("noUpdateRecordTpl"));
            }

        }

        @Override
        public void onError(Throwable e) {

            EventBus.getDefault().post(new PostEvent("noUpdateRecordTpl"));

        }
    };

    /**
     * For each projectTpl row with a non-null name for which checkISExist reports true, calls
     * DbRecordUpgradeSql with an empty old name and the stored fields. The marker row written in
     * continueInitView keeps this to one run.
     */
    private void add_update_time_field() {
        CommonDbAdapter commonDbAdapter0 = new CommonDbAdapter(this, "projectTpl");
        List<Map<String, Object>> project_tpl_list = commonDbAdapter0.queryRecordByCondition(null, null);
        for (int i = 0; i < project_tpl_list.size(); i++) {
            String name = (String) project_tpl_list.get(i).get("name");
            String fields = (String) project_tpl_list.get(i).get("fields");

            if (name != null) {
                boolean isExist = commonDbAdapter0.checkISExist(name);
                if (isExist) {
                    DataUtil.DbRecordUpgradeSql("", name, fields);
                }
            }

        }

    }

    /**
     * Sent alongside the pool request and independent of it; does nothing offline.
     */
    private void getAssociationTpl() {
        if (NetworkUtils.isConnected()) {
            RxNoHttpUtils.rxNohttpRequest()
                    .post()
                    .url(Constant.URL_ASSOCIATIONTPL)
                    .builder(JSONObject.class, GetASSOCIATIONInfoListener)
                    .requestRxNoHttp();
        }

    }

    /**
     * On success 1, stores the data array as text in the setting row whose module is
     * AssociationTpl, creating it when absent and updating it otherwise. Other replies and errors
     * leave the stored value unchanged.
     */
    private OnIsRequestListener<JSONObject> GetASSOCIATIONInfoListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject result) {
            try {
                int success = result.getInt("success");
                String message = result.getString("message");
                if (success == 1) {
                    JSONArray association_list = result.getJSONArray("data");
                    Log.d("MMMMNNNNNNNNNMMMMMN", "" + association_list);
                    CommonDbAdapter commonDbAdapter = new CommonDbAdapter(MainActivity.this, "setting");
                    ContentValues values = new ContentValues();
                    values.put("module", "AssociationTpl");
                    values.put("keys", "");
                    values.put("value", "" + association_list);
                    List<Map<String, Object>> recordList = commonDbAdapter.queryRecordListByWhere("module=?", new String[]{"AssociationTpl"});
                    if (recordList == null || recordList.size() == 0) {
                        commonDbAdapter.createRecord(values);
                    } else {
                        commonDbAdapter.updateRecord("module", "AssociationTpl", values);
                    }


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
     * what 8888 posts needUpdateRecordTpl and 9999 posts noUpdateRecordTpl; other codes are
     * ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8888:
                    EventBus.getDefault().post(new PostEvent("needUpdateRecordTpl"));
                    Log.d("888888888888888888", "needUpdateRecordTpl: ");
                    break;
                case 9999:
                    EventBus.getDefault().post(new PostEvent("noUpdateRecordTpl"));
                    Log.d("999999999999999999", "noUpdateRecordTpl: ");
                    break;
            }
        }
    };

    /**
     * The message text is first mapped to a code. "checkRecordTplInfo" reruns the whole refresh,
     * "checkSyncOldRecord" does nothing, and any other text, including the need/no-update events
     * this class posts itself, falls through untouched, so its own posts do not start another
     * refresh.
     */
    @Subscribe
    public void onPostEvent(PostEvent event) {
        String msg = event.getMsg();
        int s = -1;
        switch (msg) {
            case "checkRecordTplInfo":
                s = 0;
                break;
            case "checkSyncOldRecord":
                s = 1;
                break;
        }
        switch (s) {
            case 0:
                checkRecordPoolInfo();
                break;
            case 1:

                break;
        }
    }


    /**
     * Starts a track sync only when logged in, online and statusSG is true.
     */
    private void AutoSyncGuijiInfo(boolean statusSG) {
        int uservalidated = UserPreference.getInstance().getInt("uservalidated", 0);
        if (config.loginSuccessStatus() == 1 && NetworkUtils.isConnected() && statusSG) {
            SyncUtil.getInstance(MainActivity.this).SyncPath(MainActivity.this);
        }
    }


    /**
     * Sends type 1 and the current version name. Unlike the other requests here, this one does not
     * check the network first.
     */
    private void requestUpdateInfo() {
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url("https://api.update-server.example/version/check_version")
                .addParameter("type", 1)
                .addParameter("version", config.getVersion(MainActivity.this))//当前版本
                .builder(JSONObject.class, downLoadInfoListener)
                .requestRxNoHttp();
    }

    /**
     * message, url and desc are all read before success is checked, so a reply missing any of them
     * ends in the JSON catch with no dialog. The version text comes from message with the literal
     * prefix removed; "检测到新版2.3.1" gives the title "发现新版本 v2.3.1".
     */
    private OnIsRequestListener<JSONObject> downLoadInfoListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject result) {
            try {
                int success = result.getInt("success");
                String message = result.getString("message");
                String url = result.getString("url");
                String update_desc = result.getString("desc");
                Log.d("IIIIIIIIIIIIIIIIIIIII", "onNext: " + new Gson().toJson(result));
                if (success == 1) {
                    UiConfig uiConfig = new UiConfig();
                    uiConfig.setUiType("CUSTOM");
                    uiConfig.setCustomLayoutId(R.layout.view_update_dialog_custom);
                    uiConfig.setCancelBtnText("下次再说");
                    UpdateConfig updateConfig = new UpdateConfig();
                    // The update can be declined, needs no Wi-Fi, shows no notification, always
                    // shows the download dialog and checks the MD5 of the downloaded APK.
                    updateConfig.setCheckWifi(false);
                    updateConfig.setForce(false);
                    updateConfig.setNeedCheckMd5(true);
                    updateConfig.setShowNotification(false);
                    updateConfig.setAlwaysShowDownLoadDialog(true);
                    UpdateAppUtils
                            .getInstance()
                            .apkUrl(url)
                            .updateTitle("发现新版本 v" + message.replaceAll("检测到新版", ""))
                            .updateContent(update_desc)
                            .updateConfig(updateConfig)
                            .uiConfig(uiConfig)
                            .setOnInitUiListener(new OnInitUiListener() {
                                @Override
                                public void onInitUpdateUi(View view, UpdateConfig updateConfig, UiConfig uiConfig) {
                                    TextView tv_update_title = view.findViewById(R.id.tv_update_title);
                                    tv_update_title.setText("版本更新啦");
                                    TextView tv_version_name = view.findViewById(R.id.tv_version_name);
                                    tv_version_name.setText("V" + message.replaceAll("检测到新版", ""));
                                }
                            })
                            .setMd5CheckResultListener(new Md5CheckResultListener() {
                                @Override
                                public void onResult(boolean result) {
                                    // Only a failed MD5 check shows a toast; a passing check is
                                    // silent.
                                    if (!result) {
                                        ToastUtil.getShortToastByString(Myapplication.getContext(), "签名不一致，无法安装");
                                    }
                                }
                            })
                            .update();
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
     * Pushes the login fragment onto this activity's fragment stack.
     */
    public void dologin() {
        start(LoginFragment.newInstance());
    }

    @Subscribe
    public void onAutoSyncPicSelectedEvent(AutoSyncPicSelectedEvent autoSyncPicSelectedEvent) {
        // Only turning picture sync off acts here, by stopping the UPLOADPICSIGN task; turning it
        // on does nothing in this class.
        if (!autoSyncPicSelectedEvent.isSyncPic()) {
            SyncUtil.getInstance(MainActivity.this).StopAutoSync(config.UPLOADPICSIGN);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any new intent delivered to a running instance finishes the activity.
        finish();
    }

    /**
     * Checked in order: an open drawer is closed, then an upload popup in RecordFragment handles
     * the press, and otherwise the double-press rule applies. Presses at 0 ms and 1500 ms exit; at
     * 0 ms and 2500 ms the second press shows the toast again and restarts the window.
     */
    @Override
    public void onBackPressedSupport() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawers();
        } else {
            RecordFragment recordFragment = mFragments[FIRST].findChildFragment(RecordFragment.class);
            if (recordFragment != null && recordFragment.UploadPopupIsShowing()) {
                Log.d("JJJJJJJJJ", "onBackPressedSupport: " + recordFragment);
                recordFragment.onBackPressedSupport();
            } else {
                if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
                    finish();
                    RxNoHttpUtils.cancelAll();
                    // Exiting cancels every pending request and then ends the process, not just
                    // the activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } else {
                    TOUCH_TIME = System.currentTimeMillis();
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                }

            }

        }
    }


    @Subscribe
    public void onAutoSyncGuijiSelectedEvent(AutoSyncGuijiSelectedEvent autoSyncGuijiSelectedEvent) {
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
    }


    @Override
    protected void onPause() {
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackToFirstFragment() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10922 posts addAffairDatasSuccess whatever the result code, even when the
        // user cancelled.
        if (requestCode == 10922) {
            EventBus.getDefault().post(new PostEvent("addAffairDatasSuccess"));

        }
    }


    @Override
    protected void onDestroy() {
        // Cancels the download, timer and runnable, unregisters the receiver and EventBus, then
        // sends STOP to the background service through startService.
        super.onDestroy();
        if (mDownloadRequest != null) {
            mDownloadRequest.cancel();
        }
        if (BadgeNumberChangeTimer != null) {
            BadgeNumberChangeTimer.cancel();
            BadgeNumberChangeTimer = null;
        }
        handler.removeCallbacks(runnable);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        EventBus.getDefault().unregister(this);
        Intent bgService = new Intent(MainActivity.this, MainBackgroundSevice.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Key", MainBackgroundSevice.Control.STOP);
        bgService.putExtras(bundle);
        startService(bgService);
    }

    /**
     * Returns this activity as a Context.
     */
    public Context CreateDialog() {
        return MainActivity.this;
    }

    /**
     * Created on the main thread, so what 1 from the timer task is handled there; its update
     * method has an empty body.
     */
    final Handler Badgetaskhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    update();
                    break;
            }
            super.handleMessage(msg);
        }

        private void update() {
        }

    };
    /**
     * java.util.Timer starts its own thread when constructed; onDestroy cancels it and clears the
     * field.
     */
    private Timer BadgeNumberChangeTimer = new Timer();
    private TimerTask BadgeNumberChangetask = new TimerTask() {
        @Override
        public void run() {
            // Hands the work to Badgetaskhandler instead of doing it on the Timer thread.
            Message message = new Message();
            message.what = 1;
            Badgetaskhandler.sendMessage(message);
        }
    };

}
