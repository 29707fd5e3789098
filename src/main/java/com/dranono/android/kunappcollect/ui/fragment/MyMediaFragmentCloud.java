/*
 * Shows one kind of media (pictures, video or audio, picked by getMediasType) in a grid that
 * merges rows from a local database table with pages from a cloud list endpoint. A refresh runs
 * initDbData, empties recordCloudSections, resets globalPage to 1 and calls getCloudData.
 * getCloudDataListener appends each page to recordCloudSections and calls initDbData again, whose
 * getDbData merges local and cloud rows through compareProjectData into setData. A long press
 * starts multi-select mode. Delete, identify and open/closed then turn the positions checked in
 * mSelectionSupport into database changes and cloud requests. LongPressEventChangeToHide leaves
 * the mode and reloads the list.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.annimon.stream.Stream;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.luck.picture.lib.tools.DoubleUtils;
import com.dranono.android.kunappcollect.AudioPlayerPage;
import com.dranono.android.kunappcollect.BrowserActivity;
import com.dranono.android.kunappcollect.CommonBrowserPageActivity;
import com.dranono.android.kunappcollect.IdentifyActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.VideoPrevViewActivity;
import com.dranono.android.kunappcollect.adapter.MediasListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.RecordSection;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.ImagePreview;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.bean.ImageInfo;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.view.listener.OnCloudClickListener;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView2;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.ItemSelectionSupport;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.utils.VibrateHelp;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.Arrays;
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
 * 我的图集
 */

public class MyMediaFragmentCloud extends FlexibleSpaceWithImageBaseFragment {

    /**
     * Sent as the "limit" of every cloud list request and also used by setData as the end-of-data
     * threshold: a batch of 37 items ends load-more, while a batch of 100 or more leaves load-more
     * enabled so the next page can be requested.
     */
    private static final int PER_PAGE_SIZE = 100;

    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    /**
     * Passed as the request code when IdentifyActivity is started, but onActivityResult compares
     * it with the result code, so the identify screen has to finish with result code 12111 for its
     * answer to be processed.
     */
    public static final int IDENTIFY = 12111;

    private TextView TvtotalPicsCloud;
    private TextView TvtotalPics;
    private TextView chooseT;
    private TextView ChooseTxtTip;
    private View bottomToolBar;
    private View bottomDel;
    private View upCloudBigBtn;
    private View topToolBar;
    private View topclose;
    private View bottomToolWrap;
    private View ChooseAll;
    private View closeX;
    private View checkMore;
    private View cancelBt;
    private View tipWrap;
    /**
     * True only between LongPressEvent and LongPressEventChangeToHide; onBackPressedSupport uses
     * it to turn the back key into "leave selection mode" instead of leaving the screen.
     */
    private boolean isLongPress;
    private ImageView isPublic;
    private ImageView isClosed;
    /**
     * Taken from the "pubType" argument that newInstance stores; initView calls equals on it, so
     * the fragment must be created with that argument set, and a value other than the three labels
     * leaves mediaDbAdapter null.
     */
    private String pubType;
    private SuperCheckBox cb_check_ChooseAll;
    private TextView text_ChooseAll;
    /**
     * Tracks whether the ChooseAll toggle is on; the ChooseAll click reads it to decide the new
     * state, tapping a single checkbox clears it, and LongPressEventChangeToHide resets it.
     */
    private boolean mAllSelected;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private View notDataView;
    private View errorView;
    private View onnoCont;
    private MediasListAdapter mLoadAdapter;
    private ItemSelectionSupport mSelectionSupport;
    private View Identify;
    //本地相册
    private List<Map<String, Object>> UploadImageList;
    private List<Map<String, Object>> allMediaList;
    /**
     * Table picked from getMediasType in initView; every local read and delete (getDbData,
     * deleteRecordItem, the sync_id lookup in delCloudMedia) goes through this adapter.
     */
    private CommonDbAdapter recordDbAdapter;
    /**
     * Table picked from pubType rather than getMediasType; only setPublic writes through it,
     * updating the isPublic column of local rows.
     */
    private CommonDbAdapter mediaDbAdapter;
    private String orderBy;
    private boolean taskRunning = false;
    private int spanCounts = 3;
    /**
     * 0, 1 or 2 select the picture, video or audio table, item layout, file-path key and cloud
     * URL; read with Bundle.getInt, so it is 0 whenever the arguments carry no "getMediasType"
     * entry, as with newInstance.
     */
    private int getMediasType = 0;
    private int globalPosttype;//非0时提交选中项的云端ID

    /**
     * Cloud rows collected across every page loaded since the last refresh; refreshes and
     * successful deletes replace it with an empty list before page 1 is requested again.
     */
    private List<RecordSection> recordCloudSections = new ArrayList<>();
    /**
     * Local rows wrapped as sections; initDbData replaces it before each getDbData call because
     * getDbData only appends.
     */
    private List<RecordSection> recordLocalSections = new ArrayList<>();

    /**
     * Stores only "pubType" in the arguments, so getMediasType keeps its default of 0 for
     * fragments built here.
     */
    public static MyMediaFragmentCloud newInstance(String Type) {
        Bundle args = new Bundle();
        MyMediaFragmentCloud fragment = new MyMediaFragmentCloud();
        args.putString("pubType", Type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_media_frament_cloud, container, false);

        // Registered here and unregistered in onDestroyView, so onPostEvent only receives events
        // while the view exists.
        EventBus.getDefault().register(this);
        initView(rootView);
        return rootView;
    }

    /**
     * Order matters here: spanCounts must be final before the GridLayoutManager is built, and
     * initAdapter must run before setEmptyView and the refresh listener touch mLoadAdapter.
     */
    private void initView(View view) {
        if (getArguments() != null) {
            pubType = getArguments().getString("pubType");
            getMediasType = getArguments().getInt("getMediasType");
        }
        Identify = view.findViewById(R.id.Identify);
        bottomToolBar = view.findViewById(R.id.bottomToolBar);
        upCloudBigBtn = view.findViewById(R.id.upCloudBigBtn);
        bottomDel = view.findViewById(R.id.bottomDel);
        topToolBar = view.findViewById(R.id.topToolBar);
        topclose = view.findViewById(R.id.topclose);
        ChooseAll = view.findViewById(R.id.ChooseAll);
        ChooseTxtTip = (TextView) view.findViewById(R.id.ChooseTxtTip);
        chooseT = (TextView) view.findViewById(R.id.chooseT);
        TvtotalPics = (TextView) view.findViewById(R.id.totalPic);
        TvtotalPicsCloud = (TextView) view.findViewById(R.id.totalPicCloud);
        cancelBt = view.findViewById(R.id.cancelBt);
        isPublic = (ImageView) view.findViewById(R.id.isPublic);
        isClosed = (ImageView) view.findViewById(R.id.isClosed);
        cb_check_ChooseAll = (SuperCheckBox) view.findViewById(R.id.cb_check_ChooseAll);
        text_ChooseAll = (TextView) view.findViewById(R.id.text_ChooseAll);
        tipWrap = view.findViewById(R.id.tipWrap);
        closeX = view.findViewById(R.id.closeX);
        checkMore = view.findViewById(R.id.checkMore);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        onnoCont = view.findViewById(R.id.noCont);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        bottomToolWrap = view.findViewById(R.id.bottomToolWrap);

        orderBy = "id desc";


        // A getMediasType outside 0 to 2 leaves recordDbAdapter null, and the first getDbData call
        // would then fail.
        if (getMediasType == 0) {
            recordDbAdapter = new CommonDbAdapter(getActivity(), "normalpic");
        }
        if (getMediasType == 1) {
            recordDbAdapter = new CommonDbAdapter(getActivity(), "resourceVideo");
        }
        if (getMediasType == 2) {
            recordDbAdapter = new CommonDbAdapter(getActivity(), "resourceAudio");
        }


        // The picture and video labels use 3 grid columns and the audio label uses 4; Identify
        // starts hidden for all three and LongPressEvent shows it again for pictures only.
        if (pubType.equals("图片")) {
            mediaDbAdapter = new CommonDbAdapter(getActivity(), "normalpic");
            Identify.setVisibility(View.GONE);
            spanCounts = 3;
        }

        if (pubType.equals("视频")) {
            mediaDbAdapter = new CommonDbAdapter(getActivity(), "resourceVideo");
            Identify.setVisibility(View.GONE);
            spanCounts = 3;
            // The cast needs the RecyclerView to sit inside a LinearLayout in
            // my_media_frament_cloud; the 5dp margin on all sides is applied only for video and
            // audio.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            params.setMargins(DensityUtil.dp2px(getActivity(), 5), DensityUtil.dp2px(getActivity(), 5),
                    DensityUtil.dp2px(getActivity(), 5), DensityUtil.dp2px(getActivity(), 5));
            recyclerView.setLayoutParams(params);
        }

        if (pubType.equals("音频")) {
            mediaDbAdapter = new CommonDbAdapter(getActivity(), "resourceAudio");
            Identify.setVisibility(View.GONE);
            spanCounts = 4;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            params.setMargins(DensityUtil.dp2px(getActivity(), 5), DensityUtil.dp2px(getActivity(), 5),
                    DensityUtil.dp2px(getActivity(), 5), DensityUtil.dp2px(getActivity(), 5));
            recyclerView.setLayoutParams(params);
        }


        allMediaList = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCounts));
        initAdapter();
        // The loading layout is the placeholder until the first setData call either replaces the
        // data or swaps in notDataView.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // initDbData runs before recordCloudSections is emptied, so the list first shows
                // local rows merged with the previous cloud rows; the fresh page 1 is merged in
                // again once getCloudDataListener calls initDbData.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        initDbData();
                        recordCloudSections = new ArrayList<>();
                        globalPage = 1;
                        getCloudData(globalPage);
                    }
                });
            }
        });

        UserPreference.getInstance().getBoolean("AblumTipShow", true);


        // All buttons share clickListener, which dispatches on the view ID.
        upCloudBigBtn.setOnClickListener(clickListener);
        bottomDel.setOnClickListener(clickListener);
        ChooseAll.setOnClickListener(clickListener);
        topclose.setOnClickListener(clickListener);
        chooseT.setOnClickListener(clickListener);

        Identify.setOnClickListener(clickListener);
        isPublic.setOnClickListener(clickListener);
        isClosed.setOnClickListener(clickListener);
        closeX.setOnClickListener(clickListener);
        checkMore.setOnClickListener(clickListener);
        cancelBt.setOnClickListener(clickListener);

    }

    /**
     * Updates the stored flag of the checked local rows, then, if any checked row is synced, asks
     * the server to change it too, and finally leaves selection mode.
     */
    private void setPublic(boolean isPub) {
        SparseBooleanArray itemPositions = mSelectionSupport.getCheckedItemPositions();
        StringBuilder sb = new StringBuilder();
        Stream.range(0, itemPositions.size()).filter(i -> itemPositions.valueAt(i)).forEach(i -> sb.append(itemPositions.keyAt(i) + " "));

        List<RecordSection> listData = mLoadAdapter.getData();
        // Visits the first getCheckedItemCount() keys of the checked-position array; cloud rows
        // are skipped because their state exists only on the server, and the (int) cast relies on
        // local rows storing "id" as an Integer.
        for (int i = 0; i < mSelectionSupport.getCheckedItemCount(); i++) {
            if (!"local".equals(listData.get(itemPositions.keyAt(i)).t.get("type"))) continue;
            int id = (int) ((Map<String, Object>) listData.get(itemPositions.keyAt(i)).t.get("data")).get("id");
            ContentValues values = new ContentValues();
            values.put("isPublic", isPub == true ? 1 : 0);
            mediaDbAdapter.updateRecord("id", id, values);
        }

        // Cloud rows always carry isSync 1 (set in getCloudDataListener), so selecting any cloud
        // row makes this check true.
        boolean isSynced = false;
        for (int i = 0; i < mSelectionSupport.getCheckedItemCount(); i++) {
            int isSync = (int) ((Map<String, Object>) listData.get(itemPositions.keyAt(i)).t.get("data")).get("isSync");
            if (isSync == 1) {
                isSynced = true;
                break;
            }
        }
        if (isSynced == true) {//提交到接口
            // Makes postPublicStatus send the IDs built by getPicCloudId instead of its empty sid
            // argument; getPicCloudId needs at least one synced checked row, which this branch
            // guarantees.
            globalPosttype = 1;
            postPublicStatus(isPub == true ? 1 : 0, "");
        }
        // Leaving the mode clears the selection and schedules initDbData, so the grid rebuilds
        // from the updated table 120ms later.
        LongPressEventChangeToHide();
    }

    /**
     * Shows the checkboxes and both toolbars and refreshes the "selected N" text from the current
     * checked count; it may run repeatedly, because every long press calls it.
     */
    private void LongPressEvent() {

        mLoadAdapter.setShowBox(true);
        isLongPress = true;

        topToolBar.setVisibility(View.VISIBLE);//顶部删除 取消
        bottomToolBar.setVisibility(View.VISIBLE);//底部同步

        ChooseTxtTip.setText("已选 " + mSelectionSupport.getCheckedItemCount() + " 张");

        // The Identify action is offered for pictures only; video and audio keep it hidden.
        if (pubType.equals("图片")) {
            Identify.setVisibility(View.VISIBLE);
        }
        if (pubType.equals("视频")) {
            Identify.setVisibility(View.GONE);
        }
        if (pubType.equals("音频")) {
            Identify.setVisibility(View.GONE);
        }


    }

    /**
     * Undoes LongPressEvent: hides the toolbars, hides checkboxes, clears every choice and the
     * select-all state, and re-enables the upload button that the upload dialog may have disabled.
     */
    private void LongPressEventChangeToHide() {
        isLongPress = false;
        topToolBar.setVisibility(View.GONE);//顶部删除 取消
        bottomToolBar.setVisibility(View.GONE);//底部同步
        ChooseTxtTip.setText("已选 0 张");
        Stream.range(0, mLoadAdapter.getItemCount()).forEach(i -> mSelectionSupport.setItemChecked(i, !mAllSelected));
        mLoadAdapter.setShowBox(false);
        mSelectionSupport.clearChoices();
        mAllSelected = false;
        text_ChooseAll.setText("全选");
        cb_check_ChooseAll.setChecked(false);
        upCloudBigBtn.setClickable(true);

        // The reload is delayed by 120ms and runs on the UI thread's Handler; it rebuilds local
        // sections and re-merges them with the current recordCloudSections so deletions and
        // updates show up.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initDbData();
            }
        }, 120);

    }

    /**
     * Keeps the select-all label, its checkbox and mAllSelected consistent; for example true sets
     * the label to "取消全选" and checks the box.
     */
    private void handleAllSelectedOrNot(boolean isAllSelected) {
        text_ChooseAll.setText(isAllSelected ? "取消全选" : "全选");
        cb_check_ChooseAll.setChecked(isAllSelected);
        mAllSelected = isAllSelected;
    }

    /**
     * Runs the same refresh sequence as a pull-to-refresh, 300ms after the fragment first becomes
     * visible, with the spinner shown while loading.
     */
    @Override
    protected void onFragmentFirstVisible() {//重写 自动刷新
        int enterViewDelayTime = 300;
        CommonUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        initDbData();
                        recordCloudSections = new ArrayList<>();
                        globalPage = 1;
                        getCloudData(globalPage);
                    }
                });
            }
        }, enterViewDelayTime);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    @Override
    protected void updateFlexibleSpace(int offset, View actionView) {

    }

    /**
     * 1-based page number of the last cloud request; load-more increments it, a failed request
     * rolls it back, and refreshes and successful deletes reset it to 1.
     */
    private int globalPage = 1;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The upload button shows a notice and starts nothing; showUpLoadDialog is not
                // called from here.
                case R.id.upCloudBigBtn:
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "调试中，暂不可用");
                    break;

                case R.id.bottomDel:
                    delMediaEvent();
                    break;
                case R.id.ChooseAll:
                    // The old state is copied into a local because the lambda needs an effectively
                    // final value while mAllSelected is flipped right after; every adapter
                    // position from 0 to getItemCount()-1 is set to the opposite of the old state.
                    boolean old = mAllSelected;
                    Stream.range(0, mLoadAdapter.getItemCount()).forEach(i -> mSelectionSupport.setItemChecked(i, !old));
                    handleAllSelectedOrNot(!old);
                    mLoadAdapter.notifyDataSetChanged();
                    // 更新勾选条目信息
                    ChooseTxtTip.setText("已选 " + mSelectionSupport.getCheckedItemCount() + " 张");
                    break;

                case R.id.topclose:
                    LongPressEventChangeToHide();
                    break;

                case R.id.chooseT:
                    LongPressEvent();
                    break;

                case R.id.Identify:

                    // Identification needs both a connection and a login status of exactly 1;
                    // otherwise only a notice is shown.
                    if (!NetworkUtils.isConnected()
                            || config.loginSuccessStatus() != 1) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用<鉴定功能>");
                    } else {
                        // The selection stays active while IdentifyActivity is open, because
                        // onActivityResult later reads the same checked positions through
                        // delOrIdentItems.
                        if (mSelectionSupport.getCheckedItemCount() > 0) {
                            Intent intent = new Intent(getActivity(), IdentifyActivity.class);
                            //将要传递的数据放入Bundle
                            Bundle data = new Bundle();
                            data.putInt("defaultOn", 1);
                            data.putString("mSearchType", "云端词库");
                            //将Bundle绑定到Intent
                            intent.putExtras(data);
                            startActivityForResult(intent, IDENTIFY);
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "注意：只能鉴定【已上传】素材");
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择需要鉴定的素材");
                        }
                    }


                    break;


                case R.id.cancelBt:
                    LongPressEventChangeToHide();
                    break;

                case R.id.isClosed:
                    // Sets the selected items to the closed state (0); with nothing selected only
                    // a prompt is shown.
                    if (mSelectionSupport.getCheckedItemCount() > 0) {
                        setPublic(false);
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "非开放状态");
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择素材");
                    }
                    break;
                case R.id.isPublic:
                    // Sets the selected items to the open state (1); with nothing selected only a
                    // prompt is shown.
                    if (mSelectionSupport.getCheckedItemCount() > 0) {
                        setPublic(true);
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "开放状态");
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择素材");
                    }
                    break;

                case R.id.closeX:
                    tipWrap.setVisibility(View.GONE);
                    break;

                // Shows an explanation dialog; only the negative button stores AblumTipShow as
                // false and hides the tip bar, while the positive button just closes it.
                case R.id.checkMore:
                    new MaterialDialog.Builder(getActivity())
                            .title("提示")
                            .content("1.网络不好时，你可以先对素材添加鉴定或修改开放状态，等待网络良好时再同步素材。\n2.同步过的素材在你修改开放状态或鉴定时将会实时同步修改到云端。")
                            .positiveText("确定")
                            .negativeColorRes(R.color.dark_text2)
                            .negativeText("我已了解")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                }

                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    UserPreference.getInstance().putBoolean("AblumTipShow", false);
                                    tipWrap.setVisibility(View.GONE);
                                }
                            })
                            .show();
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Opens the login screen; nothing here waits for its result.
     */
    public void dologin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * No network stops with a notice; Wi-Fi goes straight to ConfirmUpload; any other connection
     * first asks in a non-cancelable dialog whether to use mobile data.
     */
    public void showUpLoadDialog() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "无网状态下不能使用同步功能");
            return;
        } else {
            if (NetworkUtils.isWifiConnected()) {
                ConfirmUpload();
            } else {
                new MaterialDialog.Builder(getActivity())
                        .title("同步素材到云端")
                        .iconRes(R.drawable.cloudicon2)
                        .limitIconToDefaultSize()
                        .content("当前非Wifi网络，将使用数据流量同步，您确定开始同步？")
                        .positiveText("开始同步")
                        .positiveColorRes(R.color.colorPrimary)
                        .negativeColorRes(R.color.grey_500)
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                ConfirmUpload();
                                // The upload button stays disabled after confirming;
                                // LongPressEventChangeToHide or the negative button re-enables it.
                                upCloudBigBtn.setClickable(false);
                            }

                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                upCloudBigBtn.setClickable(true);
                            }
                        }).cancelable(false)
                        .show();

            }
        }
    }

    public void ConfirmUpload() {

    }


    /**
     * Returns the cloud IDs of the checked, synced rows joined by commas: a local row gives its
     * cloudId and a cloud row its id. With positions 0 (cloud id "15") and 3 (local cloudId "22")
     * checked, it returns "15,22".
     */
    public String getPicCloudId() {
        SparseBooleanArray itemPositions = mSelectionSupport.getCheckedItemPositions();
        StringBuilder sb = new StringBuilder();
        // Joins the checked positions whose value is true into a comma string, for example "0,3,",
        // which the loop below splits to recover each position.
        Stream.range(0, itemPositions.size()).filter(i -> itemPositions.valueAt(i)).forEach(i -> sb.append(itemPositions.keyAt(i) + ","));

        List<RecordSection> listData = mLoadAdapter.getData();
        StringBuilder cloudId = new StringBuilder();
        for (int i = 0; i < mSelectionSupport.getCheckedItemCount(); i++) {
            int posid = Integer.parseInt(sb.toString().split(",")[i]);
            if (mSelectionSupport.isItemChecked(posid)) {
                Map<String, Object> data = (Map<String, Object>) listData.get(posid).t.get("data");
                int isSync = (int) data.get("isSync");
                if (isSync == 1) {//已同步
                    // Local rows carry the server ID under "cloudId" and cloud rows under "id";
                    // both are read as Strings.
                    cloudId.append((String) data.get(data.containsKey("cloudId") ? "cloudId" : "id"));
                    cloudId.append(",");
                }
            }
        }

        // The last character is the trailing comma; the method expects at least one checked,
        // synced row, otherwise temp is empty.
        String temp = cloudId.toString();

        return temp.substring(0, temp.length() - 1);

    }

    /**
     * Asks for confirmation before deleting; with no selection it only prompts the user.
     */
    public void delMediaEvent() {
        if (mSelectionSupport.getCheckedItemCount() > 0) {
            new MaterialDialog.Builder(getActivity())
                    .title("删除提示")
                    .content("云端和本地素材将一并删除，您确定删除吗？")
                    .positiveText("删除")
                    .positiveColorRes(R.color.red_100)
                    .negativeColorRes(R.color.grey_600)
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // The delete must run before LongPressEventChangeToHide, because that
                            // call clears the checked positions delOrIdentItems reads.
                            delOrIdentItems("删除", 0, "", "");
                            LongPressEventChangeToHide();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择素材");
        }

    }

    private void delOrIdentItems(String ACTION, int level, String identId, String identText) {

        SparseBooleanArray itemPositions = mSelectionSupport.getCheckedItemPositions();
        StringBuilder sb = new StringBuilder();
        Stream.range(0, itemPositions.size()).filter(i -> itemPositions.valueAt(i)).forEach(i -> sb.append(itemPositions.keyAt(i) + " "));

        List<RecordSection> listData = mLoadAdapter.getData();

        // Positions outside the current data, for example left over after the data was replaced,
        // are skipped by the bounds check below.
        int listsize = listData.size();
        int selected = mSelectionSupport.getCheckedItemCount();

        StringBuilder cloudId = new StringBuilder();
        for (int i = 0; i < selected; i++) {

            // keyAt(i) is the i-th checked position in ascending order, so with positions 2 and 5
            // checked, i=0 gives 2 and i=1 gives 5.
            int posid = itemPositions.keyAt(i);

            if (posid >= 0 && posid < listsize) {
                Map<String, Object> currentData = (Map<String, Object>) listData.get(posid).t.get("data");
                String id = (String) currentData.get("sync_id");
                int isSync = (int) currentData.get("isSync");
                String picPath = (String) currentData.get("picpath");

                // Pictures keep their path under "picpath"; video and audio rows under "filePath".
                if (getMediasType == 0) {
                    picPath = (String) currentData.get("picpath");
                }
                if (getMediasType == 1) {
                    picPath = (String) currentData.get("filePath");
                }

                if (getMediasType == 2) {
                    picPath = (String) currentData.get("filePath");
                }

                // Removes the "!236" suffix that getCloudDataListener adds to picture sources, so
                // remote paths are sent without it.
                picPath = picPath.replace("!236", "");

                // Identify sends the sync_id of synced rows or the remote path of remote rows; for
                // pictures a local row whose filePath is remote is used as a fallback, and rows
                // with none of these are left out.
                if (ACTION.equals("鉴定")) {
                    if (id != null && !id.equals("")) {//已同步

                        cloudId.append(id);
                        cloudId.append(",");

                    } else {//未同步 判断是否为远程
                        if (picPath.contains("http://")) {
                            cloudId.append(picPath);
                            cloudId.append(",");
                        } else {
                            if (getMediasType == 0) {
                                String fileUrl = (String) currentData.get("filePath");//本地存放的远程的图片 filePath
                                if (fileUrl != null && !fileUrl.equals("") && fileUrl.contains("http://")) {
                                    cloudId.append(fileUrl);
                                    cloudId.append(",");
                                }
                            }
                        }
                    }
                }

                // Delete sends synced and remote rows to the server, while a row that is only
                // local is removed at once from the table and from disk. For example, a row with
                // sync_id "7" plus a local-only row yields the list "7", and the local row is
                // deleted immediately.
                if (ACTION.equals("删除")) {
                    if (id != null && !id.equals("")) {
                        cloudId.append(id);
                        cloudId.append(",");
                    } else {//未同步 判断是否为远程
                        if (picPath.contains("http://")) {
                            cloudId.append(picPath);
                            cloudId.append(",");
                        } else {
                            deleteRecordItem(currentData.get("id"));
                        }
                    }
                }

            }

        }

        // If only local rows were selected nothing is collected and no request is made; the local
        // deletions have already happened.
        String temp = cloudId.toString();
        if (!temp.equals("")) {

            String lastcloudId = temp.substring(0, temp.length() - 1);

            if (ACTION.equals("删除")) {
                delCloudMedia(lastcloudId);
            }
            if (ACTION.equals("鉴定")) {
                // The comma list becomes a JSON array string such as ["7","12"], sent as the
                // "photos" parameter.
                String[] photosstr = lastcloudId.split(",");
                List<String> photosList = new ArrayList<>(Arrays.asList(photosstr));
                postIndentify(level, identId, identText, new Gson().toJson(photosList));
            }
        }

    }


    /**
     * Accepts the table ID as a String or an Integer, reads the row first to get its file paths,
     * then deletes the row and its files.
     */
    public void deleteRecordItem(Object idObj) {///可能是主表ID或同步ID，统一使用主表ID

        int xid;
        if (idObj instanceof String) {
            xid = Integer.parseInt((String) idObj);
        } else {
            xid = (int) idObj;
        }

        // The row must be read before delete, since afterwards its paths could no longer be looked
        // up.
        Map<String, Object> itemXId = recordDbAdapter.queryRecordById(xid);
        String picPath = (String) itemXId.get("picpath");

        if (getMediasType == 0) {
            picPath = (String) itemXId.get("picpath");
        }
        if (getMediasType == 1) {
            picPath = (String) itemXId.get("filePath");
        }
        if (getMediasType == 2) {
            picPath = (String) itemXId.get("filePath");
        }
        recordDbAdapter.delete(xid);
        FileUtil.deleteFile(picPath);

        String cover = "";
        // Video rows also have a cover file, which is deleted along with the video file.
        if (getMediasType == 1) {
            cover = (String) itemXId.get("cover");
            FileUtil.deleteFile(cover);
        }


    }

    /**
     * Posts the comma-joined IDs as "id" to the delete endpoint for the current media type, with a
     * wait dialog shown until the response arrives.
     */
    private void delCloudMedia(String sync_id) {
        WaitDialog.show((AppCompatActivity) getActivity(), "删除中...");

        OnIsRequestListener<JSONObject> delCloudMediaListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject object) {
                try {

                    int success = object.getInt("success");
                    String message = object.getString("message");
                    Log.d("tttttttttttttttt", new Gson().toJson(object));
                    if (success == 1) {

                        // On success each ID is looked up as a sync_id in the local table and the
                        // matching row and files are removed; IDs with no local row, such as
                        // remote paths, are skipped.
                        String[] ids = sync_id.split(",");
                        for (int i = 0; i < ids.length; i++) {
                            Map<String, Object> media = recordDbAdapter.queryRecordByWhere("sync_id=?", ids[i]);
                            if (media != null) {
                                int xid = (int) media.get("id");
                                deleteRecordItem(xid);
                            }
                        }

                        // The success tip is shown through CommonUtils.runOnUiThread rather than
                        // directly from the callback.
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.show((AppCompatActivity) getActivity(), "成功！", TipDialog.TYPE.SUCCESS).setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                    }
                                });
                            }
                        });

                        // Same reload sequence as a pull-to-refresh, so the deleted items leave
                        // both the local and the cloud part of the list.
                        initDbData();
                        recordCloudSections = new ArrayList<>();
                        globalPage = 1;
                        getCloudData(globalPage);

                    }

                    // Failure closes the wait dialog and shows the server's message; no local data
                    // is touched.
                    if (success == 0) {

                        WaitDialog.dismiss();
                        ToastUtil.getShortToastByString(Myapplication.getContext(), message);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable e) {
                WaitDialog.dismiss();
                ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
            }
        };


        // Picture deletes use the default URL; video and audio replace it with their own
        // endpoints.
        String url = Constant.URL_DELCLOUDPICINFO;
        if (getMediasType == 0) {
            url = Constant.URL_DELCLOUDPICINFO;
        }
        if (getMediasType == 1) {
            url = Constant.URL_DELCLOUDVIDEOINFO;
        }

        if (getMediasType == 2) {
            url = Constant.URL_DELCLOUDAUDIOINFO;
        }

        Map<String, Object> map = new HashMap<>();

        map.put("id", sync_id);

        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(url)
                .setSign(this)
                .addParameter(map)
                .builder(JSONObject.class, delCloudMediaListener)
                .requestRxNoHttp();
    }

    /**
     * While selecting, back leaves selection mode and reports the press as handled; otherwise the
     * base class decides.
     */
    @Override
    public boolean onBackPressedSupport() {
        if (isLongPress) {
            LongPressEventChangeToHide();
            return true;
        }
        return super.onBackPressedSupport();
    }

    /**
     * Handles a cloud page: success 1 converts each record into a section, success -1 only reloads
     * local rows, success 0 ends the list; a missing key throws JSONException, which skips the
     * rest of this response.
     */
    private OnIsRequestListener<JSONObject> getCloudDataListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject object) {


            try {

                int success = object.getInt("success");
                String msg = object.getString("message");
                Log.d("JJJJJJJJJJJJJJJJJJJJ", new Gson().toJson(object));
                if (success == 1) {
                    JSONArray recArr = object.getJSONArray("data");
                    // page_total is shown as the cloud count as received, without being parsed.
                    String total = object.getString("page_total");
                    TvtotalPicsCloud.setText(total);

                    for (int i = 0; i < recArr.length(); i++) {

                        JSONObject recordItem = recArr.getJSONObject(i);

                        String itemId = recordItem.getString("uf_id");
                        String itemSrc = recordItem.getString("uf_src");
                        int itemDate = recordItem.getInt("uf_date");
                        String itemSyncId = recordItem.getString("sync_id");
                        String cover = "";
                        Object duration = recordItem.get("uf_duration");

                        // Picture sources get the "!236" suffix, video gets it on the cover;
                        // delOrIdentItems and the preview code strip or replace it again.
                        if (getMediasType == 0) {
                            itemSrc = itemSrc + "!236";
                        }

                        if (getMediasType == 1) {
                            cover = recordItem.getString("uf_cover") + "!236";
                        }

                        // The map uses the same keys as local rows (id, picpath, filePath, isSync,
                        // isPublic, cover, sync_id), so the adapter and the selection code can
                        // read both kinds alike.
                        Map<String, Object> data = new HashMap<>();
                        data.put("id", itemId);
                        data.put("picpath", itemSrc);
                        data.put("uf_date", itemDate);
                        // Cloud rows are marked synced and open; getPicCloudId and setPublic rely
                        // on isSync being 1.
                        data.put("isSync", 1);
                        data.put("isPublic", 1);
                        data.put("cover", cover);
                        data.put("duration", duration);
                        data.put("filePath", itemSrc);
                        data.put("sync_id", itemSyncId);

                        // "time" holds uf_date and drives both the descending sort and the
                        // duplicate check in compareProjectData.
                        Map<String, Object> itemContentRecord = new HashMap<>();
                        itemContentRecord.put("type", "cloud");
                        itemContentRecord.put("data", data);
                        itemContentRecord.put("time", itemDate);

                        recordCloudSections.add(new RecordSection(itemContentRecord));
                    }
                    // Each page is appended to recordCloudSections, and initDbData re-merges every
                    // page loaded so far with fresh local rows.
                    initDbData();

                }

                if (success == -1) {

                    initDbData();
                }

                if (success == 0) {
                    // globalPage is 1 on the first page, so isFirstPage is true exactly then.
                    boolean isFirstPage = true;
                    if (globalPage == 1) {
                        isFirstPage = true;
                    } else {
                        isFirstPage = false;
                    }
                    // setData(false, empty) on later pages ends load-more, because an empty batch
                    // is smaller than PER_PAGE_SIZE.
                    if (isFirstPage) {
                        // No cloud rows on page 1: the list is rebuilt from the local rows alone.
                        initDbData();
                    } else {
                        setData(false, new ArrayList<>());
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        @Override
        public void onError(Throwable e) {
            // A failed page rolls the page number back, marks load-more as failed and stops the
            // spinner.
            if (globalPage > 1) {
                // A failure while requesting page 3 sets globalPage back to 2, so the next
                // load-more asks for page 3 again; page 1 stays 1.
                globalPage--;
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

    /**
     * Builds the merged list from every local row plus each cloud row that compareCloudSyncId
     * reports as 0, sorts it newest first and posts it to setData as a refresh.
     */
    private void compareProjectData(List<RecordSection> cloud, List<RecordSection> local) {//远程，本地比较，取并集去重

        // Starting from a copy of local means local rows always survive, and a cloud row whose ID
        // equals a local cloudId is dropped whichever non-zero code comes back; with local cloudId
        // "15" and cloud id "15", only the local row appears.
        List<RecordSection> finalsections = new ArrayList<>(local);

        for (int i = 0; i < cloud.size(); i++) {
            Map<String, Object> citem = cloud.get(i).t;
            int ctime = (int) citem.get("time");

            Map<String, Object> cinneritem = (Map<String, Object>) citem.get("data");
            String cid = (String) cinneritem.get("id");


            // The comparison uses only cid; ctime only decides between the non-zero codes, which
            // this method treats alike.
            int isRepet = compareCloudSyncId(cid, ctime, local);

            if (isRepet == 0) {//远程与本地不重复
                finalsections.add(cloud.get(i));
            }
        }

        // Sorts by "time" descending, so 1700 comes before 1600; Collections.sort is stable, so
        // equal times keep local rows before cloud rows.
        Collections.sort(finalsections, new Comparator<RecordSection>() {
            @Override
            public int compare(RecordSection p1, RecordSection p2) {
                Map<String, Object> d1 = p1.t;
                Map<String, Object> d2 = p2.t;
                int time1 = (int) d1.get("time");
                int time2 = (int) d2.get("time");
                if (time1 < time2) {
                    return 1;
                }
                if (time1 > time2) {
                    return -1;
                }
                return 0;
            }
        });

        // The merged list reaches the adapter through CommonUtils.runOnUiThread, and replaces the
        // whole data set because isRefresh is true.
        CommonUtils.runOnUiThread(new Runnable() {
            public void run() {
                setData(true, finalsections);
            }
        });
    }

    /**
     * Scans the local rows for the first one whose cloudId equals cid and returns 0 when none
     * matches; rows without a cloudId never match.
     */
    private int compareCloudSyncId(String cid, int ctime, List<RecordSection> local) {//-1同一个本地，1属于远程，2属于别的条目

        int isRepet = 0;
        int locSize = local.size();
        if (locSize != 0) {
            for (int i = 0; i < local.size(); i++) {
                Map<String, Object> clitem = local.get(i).t;
                Map<String, Object> lstnerclitem = (Map<String, Object>) clitem.get("data");
                String cloudId = (String) lstnerclitem.get("cloudId");
                // addtime is parsed for every scanned row, matching or not, so each local row
                // needs a numeric addtime string.
                int addtime = Integer.parseInt((String) lstnerclitem.get("addtime"));
                if (cid.equals(cloudId)) {
                    // With a match, an addtime of 0 or equal to ctime gives -1; otherwise a later
                    // cloud time gives 1 and an earlier one 2, so ctime 1700 against addtime 1600
                    // gives 1.
                    if (addtime != 0 && ctime != addtime) {
                        if (ctime > addtime) {
                            isRepet = 1;
                        } else {
                            isRepet = 2;
                        }
                    } else {
                        isRepet = -1;
                    }
                    break;
                }
            }
        }
        return isRepet;
    }


    /**
     * Maps getMediasType 2, 1 and anything else to server types 3, 2 and 1.
     */
    private void getCloudData(int getPageNum) {
        int type = 1;
        if (getMediasType == 2) {
            type = 3;
        } else if (getMediasType == 1) {
            type = 2;
        } else {
            type = 1;
        }
        //获取图片内容
        Map<String, Object> map = new HashMap<>();

        map.put("type", type);//1是图片 2视频 3音频
        map.put("page", getPageNum);
        map.put("limit", PER_PAGE_SIZE);

        // The cache mode makes the request fall back to a cached response when the network fails;
        // the answer goes to getCloudDataListener.
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_GETCLOUDMEDIASLIST)
                .addParameter(map)
                .setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .builder(JSONObject.class, getCloudDataListener)
                .requestRxNoHttp();

    }

    /**
     * Local sections are rebuilt from scratch on every call; getDbData then appends to the fresh
     * list.
     */
    private void initDbData() {
        recordLocalSections = new ArrayList<>();
        getDbData();
    }


    /**
     * The server's message is shown only when success is not 1; a successful change is silent.
     */
    private OnIsRequestListener<JSONObject> postPublicStatusListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                if (success != 1) {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
        }
    };

    /**
     * onOrOff 1 posts to the open URL and anything else to the close URL; the "id" comes from
     * getPicCloudId when globalPosttype is non-zero, otherwise from sid.
     */
    private void postPublicStatus(int onOrOff, String sid) {
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(onOrOff == 1 ? Constant.URL_POSTALBLUMOPEN : Constant.URL_POSTALBLUMCLOSE)
                .addParameter("id", globalPosttype != 0 ? getPicCloudId() : sid)
                .builder(JSONObject.class, postPublicStatusListener)
                .requestRxNoHttp();
    }


    /**
     * Sends an identification for the collected photos: level -1 with text sends only a name, and
     * any other case sends level and identid.
     */
    private void postIndentify(int level, String identId, String identText, String postArr) {
        OnIsRequestListener<JSONObject> postPhotosIdentListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");

                    // Success shows a notice and leaves selection mode; success 0 shows the
                    // server's message, and other values show nothing.
                    if (success == 1) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "鉴定成功");
                        LongPressEventChangeToHide();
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
                ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
            }
        };

        Map<String, Object> map = new HashMap<>();
        if (level == -1 && !identText.equals("")) {

            // Only the part before the first "|" is sent, so "Name|extra" gives "Name"; a text
            // with no "|" is sent whole.
            String itemName = identText.split("\\|")[0];

            map.put("identname", itemName);

        } else {

            map.put("level", level);
            map.put("identid", identId);
        }
        // postArr is the JSON array string built in delOrIdentItems.
        map.put("photos", postArr);

        Log.d("KJSSSSSSSSSSSSSSS", new Gson().toJson(map));

        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_POSTPHOTOSIDENT)
                .addParameter(map)
                .builder(JSONObject.class, postPhotosIdentListener)
                .requestRxNoHttp();

    }

    /**
     * Loads the local rows, shows their count, wraps them as "local" sections and either merges
     * them with cloud rows or shows the cloud rows alone; the spinner stops 200ms later.
     */
    private void getDbData() {

        // Rows come back ordered by orderBy ("id desc"); the merge later re-sorts them by addtime.
        List<Map<String, Object>> recordItemList = recordDbAdapter.getAllItems(null, null, orderBy, 1, 5000);
        TvtotalPics.setText(recordItemList.size() + "");
        if (recordItemList.size() > 0) {

            for (int i = 0; i < recordItemList.size(); i++) {
                Map<String, Object> data = new HashMap<>();
                data.put("type", "local");
                data.put("data", recordItemList.get(i));
                // addtime is stored as a String and parsed to int here so it compares with the
                // cloud uf_date.
                data.put("time", Integer.parseInt((String) recordItemList.get(i).get("addtime")));
                recordLocalSections.add(new RecordSection(data));
            }
            compareProjectData(recordCloudSections, recordLocalSections);
        } else {//本地无数据

            // With no local rows, the cloud rows are shown in server order without the merge sort.
            if (recordCloudSections.size() == 0) {//远程也无数据
                // The adapter is emptied first so setData sees zero items and shows notDataView;
                // setData alone ignores an empty refresh while items are still shown.
                mLoadAdapter.setNewData(new ArrayList<>());
                setData(true, new ArrayList<>());
            } else {
                setData(true, recordCloudSections);
            }
        }

        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        }, 200);
    }


    /**
     * Picks the item layout by media type, creates the multi-choice selection support and adapter,
     * and wires load-more, item clicks, long clicks and checkbox clicks.
     */
    private void initAdapter() {
        int layoutRId = R.layout.item_ablum_item;

        if (getMediasType == 2) {
            layoutRId = R.layout.item_audio_mod;
        } else if (getMediasType == 1) {
            layoutRId = R.layout.item_video_mod;
        } else {
            layoutRId = R.layout.item_ablum_item;
        }

        mSelectionSupport = new ItemSelectionSupport(recyclerView, false);
        mSelectionSupport.setChoiceMode(ItemSelectionSupport.ChoiceMode.MULTIPLE);
        mLoadAdapter = new MediasListAdapter(layoutRId, R.layout.def_record_section_head2, mSelectionSupport, false, getMediasType);
        // Load-more moves to the next page and requests it; getCloudDataListener appends the
        // result and re-merges, and a failure rolls the page back.
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                globalPage = globalPage + 1;
                getCloudData(globalPage);

            }
        }, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());
        recyclerView.setAdapter(mLoadAdapter);
        mLoadAdapter.enableLoadMoreEndClick(true);


        // Taps open a preview for the media type: pictures in the image pager, video in the video
        // player, audio in the audio player, falling back to the cloud browser page for synced
        // items whose local file is gone.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {

                int mDataCount = 0;
                int globalPositon = 0;

                if (getMediasType == 0) {

                    // With more than 500 items only the tapped picture is passed to the pager, so
                    // its index becomes 0; otherwise the whole list is passed with the tapped
                    // position.
                    mDataCount = mLoadAdapter.getItemCount();
                    List<ImageInfo> mImageDatas = new ArrayList<>();

                    List<RecordSection> oldBindItem = null;

                    // 条目过多时只预览当前一张
                    if (mDataCount > 500) {
                        oldBindItem = new ArrayList<>();
                        oldBindItem.add(mLoadAdapter.getData().get(position));
                        globalPositon = 0;
                    } else {
                        oldBindItem = mLoadAdapter.getData();
                        globalPositon = position;
                    }


                    for (int z = 0; z < oldBindItem.size(); z++) {
                        Map<String, Object> itemContent = (Map<String, Object>) oldBindItem.get(z).t.get("data");
                        String type = (String) oldBindItem.get(z).t.get("type");
                        // The pager URL comes from "picpath" with "!236" replaced by
                        // "!1280wobless"; paths without the suffix stay unchanged.
                        String itemOriginUrl = (String) itemContent.get("picpath");
                        itemOriginUrl = itemOriginUrl.replace("!236", "!1280wobless");
                        // Local rows give their cloudId, cloud rows their id, and unsynced local
                        // rows keep "0".
                        String boundCloudId = "0";
                        if (type.equals("local") && itemContent.get("cloudId") != null) {
                            boundCloudId = (String) itemContent.get("cloudId");
                        }
                        if (type.equals("cloud")) {
                            boundCloudId = (String) itemContent.get("id");
                        }
                        ImageInfo info = new ImageInfo();
                        info.setOriginUrl(itemOriginUrl);
                        info.setThumbnailUrl(itemOriginUrl);
                        info.setCloudId(boundCloudId);
                        mImageDatas.add(info);
                    }

                    ImagePreview.getInstance()
                            // 上下文
                            .setContext(getActivity())
                            // 显示的图片
                            .setImageInfoList(mImageDatas)
                            //是否显示下载按钮
                            .setShowDownButton(false)
                            // 是否显示关闭页面按钮
                            .setShowCloseButton(true)
                            // 初始显示位置
                            .setIndex(globalPositon)
                            .setOnCloudClickListener(new OnCloudClickListener() {
                                       @Override
                                       public void onClick(Activity activity, View view, int position) {
                                           // Builds the web page address from the cloud ID of the
                                           // image currently shown in the pager.
                                           String openUrl = "http://api.media-cloud.example/album/photo/mobile/1/id/" + mImageDatas.get(position).getCloudId();
                                           openBrowser(openUrl);
                                       }
                                   }

                            )
                            .start();


                }

                // A video plays when its file exists or its path is remote; a synced row without a
                // file opens the browser screen by cloudId, which must be a numeric string for
                // parseInt.
                if (getMediasType == 1) {
                    Map<String, Object> item = (Map<String, Object>) mLoadAdapter.getData().get(position).t.get("data");

                    String filePath = (String) item.get("filePath");
                    int isSync = (int) item.get("isSync");

                    if (filePath != null && (FileUtil.fileExists(filePath) || filePath.contains("http://"))) {
                        VideoPrevViewActivity.start(getActivity(), 0, filePath);
                    } else {
                        // Otherwise the file is gone and the row was never synced, so only a
                        // notice is shown.
                        if (filePath != null && isSync == 1 && !filePath.contains("http://")) {

                            String cloudId = (String) item.get("cloudId");

                            Intent intent = new Intent(getActivity(), BrowserActivity.class);
                            intent.putExtra("mBoundPicId", Integer.parseInt(cloudId));
                            intent.putExtra("mBoundMediaType", 2);//2视频 3音频
                            startActivity(intent);
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "文件已不存在");
                        }
                    }
                }

                // Audio uses the same three-way choice as video, with media type 3 for the browser
                // screen.
                if (getMediasType == 2) {
                    Map<String, Object> item = (Map<String, Object>) mLoadAdapter.getData().get(position).t.get("data");

                    String filePath = (String) item.get("filePath");
                    int isSync = (int) item.get("isSync");

                    if (filePath != null && (FileUtil.fileExists(filePath) || filePath.contains("http://"))) {

                        // Skips the launch when the tap counts as a fast double click, so one
                        // double tap starts a single player.
                        if (!DoubleUtils.isFastDoubleClick()) {//快速点击

                            Intent intent = new Intent(getActivity(), AudioPlayerPage.class);
                            intent.putExtra("audio_path", filePath);
                            getActivity().startActivity(intent);//音频播放器
                            getActivity().overridePendingTransition(R.anim.a5, 0);
                        }

                    } else {
                        if (filePath != null && isSync == 1 && !filePath.contains("http://")) {

                            String cloudId = (String) item.get("cloudId");

                            Intent intent = new Intent(getActivity(), BrowserActivity.class);
                            intent.putExtra("mBoundPicId", Integer.parseInt(cloudId));
                            intent.putExtra("mBoundMediaType", 3);//2视频 3音频
                            startActivity(intent);
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "文件已不存在");
                        }
                    }
                }


            }
        });

        // Long-pressing toggles the pressed item, vibrates for 80ms and (re)enters selection mode.
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                VibrateHelp.vSimple(getActivity(), 80);
                // The choice mode is set to MULTIPLE in initAdapter, so this branch only runs if
                // something else changed it to NONE.
                if (mSelectionSupport.getChoiceMode() == ItemSelectionSupport.ChoiceMode.NONE) {
                    // 进入多选模式
                    mSelectionSupport.setChoiceMode(ItemSelectionSupport.ChoiceMode.MULTIPLE);
                    mSelectionSupport.clearChoices();
                    mSelectionSupport.setItemChecked(position, true);
                } else {
                    if (mSelectionSupport.isItemChecked(position)) {
                        mSelectionSupport.setItemChecked(position, false);
                    } else {
                        mSelectionSupport.setItemChecked(position, true);
                    }
                }
                // Only the pressed item is redrawn to show its new checkbox state.
                mLoadAdapter.notifyItemChanged(position);

                LongPressEvent();

                // Returning false reports the long click as not consumed.
                return false;
            }
        });

        // Tapping the checkbox area toggles that item, clears mAllSelected and updates the counter
        // text after 100ms.
        mLoadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.cb_checkWrap) {
                    VibrateHelp.vSimple(getActivity(), 10);

                    mAllSelected = false;

                    if (mSelectionSupport.isItemChecked(position)) {
                        mSelectionSupport.setItemChecked(position, false);
                    } else {
                        mSelectionSupport.setItemChecked(position, true);
                    }
                    mLoadAdapter.notifyItemChanged(position);

                    CommonUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 更新勾选条目信息
                            SparseBooleanArray itemPositions = mSelectionSupport.getCheckedItemPositions();
                            ChooseTxtTip.setText("已选择(" + mSelectionSupport.getCheckedItemCount() + ")");
                            StringBuilder sb = new StringBuilder();
                            Stream.range(0, itemPositions.size()).filter(i -> itemPositions.valueAt(i)).forEach(i -> sb.append(itemPositions.keyAt(i) + ","));
                            // When every adapter item is checked, mAllSelected is set again and
                            // the text changes to the all-selected form.
                            if (mSelectionSupport.getCheckedItemCount() == mLoadAdapter.getItemCount()) {
                                mAllSelected = true;
                                ChooseTxtTip.setText("已全选(" + mSelectionSupport.getCheckedItemCount() + ")");
                            }

                        }
                    }, 100);

                }
            }
        });

        // notDataView is the view setData shows when there is nothing to list; errorView is
        // inflated here as well.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /**
     * Opens the in-app browser titled "云端图片" with the given address.
     */
    private void openBrowser(String openUrl) {
        Intent intent;
        intent = new Intent(getActivity(), CommonBrowserPageActivity.class);
        String openUrls = openUrl;
        // When the address contains the first hard-coded prefix, String.replace swaps every
        // occurrence of it for the second prefix.
        if (openUrl.contains("http://www.legacy-site.example/")) {
            openUrls = openUrl.replace("http://www.legacy-site.example/", "http://api.media-cloud.example/");
        }
        intent.putExtra("mBoundUrl", openUrls);

        intent.putExtra("mBoundTit", "云端图片");
        startActivity(intent);
    }


    /**
     * Refresh replaces the data, or shows notDataView when both the new batch and the current list
     * are empty; append adds the batch. The batch size then decides whether load-more continues.
     */
    private void setData(boolean isRefresh, List<RecordSection> data) {

        int size;
        // Counts only data items, leaving out the empty, header and footer views the adapter may
        // also report.
        int mItemCount = mLoadAdapter.getItemCount() - mLoadAdapter.getEmptyViewCount() - mLoadAdapter.getHeaderLayoutCount() - mLoadAdapter
                .getFooterLayoutCount();
        size = data == null ? 0 : data.size();
        // A refresh with an empty batch while items are shown keeps those items unchanged.
        if (isRefresh) {
            if (size == 0 && mItemCount == 0) {
                mLoadAdapter.setEmptyView(notDataView);
            } else if (size != 0) {
                mLoadAdapter.setNewData(data);
            }

        } else {
            // An empty later page shows notDataView only if the list itself is empty.
            if (size > 0) {
                mLoadAdapter.addData(data);
            } else {
                if (mItemCount == 0) {
                    mLoadAdapter.setEmptyView(notDataView);
                }
            }
        }


        ///关闭加载更多
        if (size < PER_PAGE_SIZE) {
            // The merged refresh list counts too, so a refresh with 250 items keeps load-more open
            // and the next page is requested when scrolled to the end.
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }

    }

    /**
     * Turns the identify screen's answer into an identification request for the still-selected
     * items.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent Data) {
        super.onActivityResult(requestCode, resultCode, Data);

        // Only result code IDENTIFY is handled; any other result, or a null Intent, is ignored.
        if (resultCode == IDENTIFY) {
            if (Data != null) {
                // User name, ID and date are gathered here and passed on, but the request itself
                // uses only the level, the taxon ID and the text.
                String userId = UserPreference.getInstance().getString("userid", null);//唯一id
                String userTrueName = UserPreference.getInstance().getString("usertruename", null);
                String userLoginName = UserPreference.getInstance().getString("username", null);
                String autuName = (userTrueName == null || userTrueName.equals("")) ? userLoginName : userTrueName;

                String identText = Data.getStringExtra("identText");

                int identLevel = Data.getIntExtra("identLevel", 0);
                String dateStr = DateUtil.GetcueDate(System.currentTimeMillis(), DateUtil.FORMAT_YMD);

                String IdentId = "0";
                // Level 2 takes Family_id, 3 Genus_id and 4 Species_id; any other level keeps
                // IdentId "0".
                if (identLevel == 3) {
                    IdentId = Data.getStringExtra("Genus_id");
                }
                if (identLevel == 2) {
                    IdentId = Data.getStringExtra("Family_id");
                }
                if (identLevel == 4) {
                    IdentId = Data.getStringExtra("Species_id");
                }
                // Passes "1" as itemQty and identText as itemName.
                IdentifyCallback(IdentId, identLevel, userId, autuName, dateStr, "1", identText);
            }
        }
    }

    /**
     * Logs the values and hands identId, identLevel and itemName to delOrIdentItems as the
     * identify action.
     */
    public void IdentifyCallback(String identId, int identLevel, String userId, String authName, String identDate, String itemQty, String itemName) {
        Log.d("KKKKKKKKKKKjjjj", identLevel + "|" + identId + "|" + itemName);
        delOrIdentItems("鉴定", identLevel, identId, itemName);

    }

    /**
     * Unregisters here to match the registration in onCreateView, so events stop arriving once the
     * view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * An "updateRecord" message leaves selection mode, which also reloads the list after 120ms;
     * other messages are ignored.
     */
    @Subscribe
    public void onPostEvent(PostEvent event) {
        String msg = event.getMsg();
        switch (msg) {
            case "updateRecord":
                LongPressEventChangeToHide();
                break;
            default:
                break;
        }
    }
}
