/*
 * Shows one media album (pictures, video or audio, picked by the pubType argument) as a grid
 * filled from a CommonDbAdapter table, with a long-press selection mode for deleting items,
 * marking them open or closed, and identifying pictures. fillInfo reads the table into
 * allMediaList, and the adapter holds that same list. Each action writes its change through
 * mediaDbAdapter, then clears and refills the list and leaves selection mode. When a selected row
 * has isSync 1, the change is also posted to the server through RxNoHttpUtils, using cloud ids
 * from getPicCloudId. Registering on EventBus in onCreateView and unregistering in onDestroyView
 * lets IdentifyEvent and PostEvent trigger reloads. initView must run before fillInfo because it
 * picks the table.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.maps.model.LatLng;
import com.annimon.stream.Stream;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.dranono.android.kunappcollect.IdentifyActivity;
import com.dranono.android.kunappcollect.ImagePrevViewDelNewActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.VideoPrevViewActivity;
import com.dranono.android.kunappcollect.adapter.AblumImagePickerAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.IdentifyEvent;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.ui.login.LoginActivity;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.GetPhotoLocation;
import com.dranono.android.kunappcollect.utils.ItemSelectionSupport;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.utils.VibrateHelp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the base fragment's hooks: onFragmentFirstVisible runs the first load, and
 * onFragmentVisibleChange and updateFlexibleSpace are left empty.
 */
public class MyMediaFragment extends FlexibleSpaceWithImageBaseFragment {

    /**
     * Passed to PictureSelector.forResult in takeNormalPhotos; onActivityResult matches it, when
     * data is present, to import the picked images.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * onActivityResult checks this only together with result code 1005 to reload after a preview;
     * nothing in this class starts an activity with it.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;

    //我的相册
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView recyclerView;
    private View onnoCont;
    /**
     * True while the selection toolbars are shown. Item taps then update the count instead of
     * opening a preview, and a back press leaves selection mode instead of navigating.
     */
    private boolean isLongPress;
    private View ChooseAll;
    private TextView ChooseTxtTip;
    private View Identify, topToolBar, topclose, bottomToolBar, bottomDel, upCloudBigBtn, identWrapL, bottomToolWrap;
    private TextView chooseT, TvtotalPics, TvUploadPics, TvIdentifyPics;
    private AblumImagePickerAdapter adapter;
    /**
     * Built anew on every getUploadResource call, which fills it and returns it.
     */
    private List<Map<String, Object>> UploadImageList;
    /**
     * The same list object is handed to the adapter's constructor and to setImages. fillInfo and
     * the actions clear and refill it in place, so the adapter and this fragment always share one
     * instance.
     */
    private List<Map<String, Object>> allMediaList;
    /**
     * Chosen by pubType in initView; one of normalpic, resourceVideo or resourceAudio. It stays
     * null for any other pubType, so fillInfo and every write action assume one of the three known
     * labels.
     */
    private CommonDbAdapter mediaDbAdapter;
    /**
     * Media type label from the fragment arguments. It is compared against three fixed strings to
     * pick the table, the grid columns, the fields fillInfo copies and which preview opens.
     */
    private String pubType;
    private ImageView isPublic, isClosed;
    private SuperCheckBox cb_check_ChooseAll;
    private TextView text_ChooseAll;
    /**
     * Mirrors the select-all checkbox. handleAllSelectedOrNot sets it, and the ChooseAll click
     * reads it to decide whether to check or uncheck every position.
     */
    private boolean mAllSelected;
    private ItemSelectionSupport mSelectionSupport;
    private View tipWrap, closeX, checkMore;

    /**
     * Set only here and not read in this class.
     */
    private boolean taskRunning = false;
    /**
     * Grid column count, used once in initView when the GridLayoutManager is built: 3 for pictures
     * and video, 4 for audio.
     */
    private int spanCounts = 3;
    /**
     * Picture-only "id_timestamp" keys, appended on every fillInfo call; nothing in this class
     * clears it, so repeated reloads add duplicates.
     */
    private ArrayList<String> articleListInfoString = new ArrayList<>();

    /**
     * 1 for pictures, 2 for video, 3 for audio; it is assigned in initView but not read in this
     * class.
     */
    private int onlyUploadType = 0;
    /**
     * Serves as the request code when IdentifyActivity is started and as the result code
     * onActivityResult checks for an identification result.
     */
    public static final int IDENTIFY = 12111;
    /**
     * When 0, postIndentify sends its ident_muilt argument. Otherwise it sends the selected cloud
     * ids from getPicCloudId. IdentifyCallback sets it to 1 just before posting, and nothing here
     * sets it back.
     */
    private int globalPosIdentifyttype;

    /**
     * The same switch for postPublicStatus's id parameter: 0 sends the sID argument, anything else
     * sends getPicCloudId. setPublic sets it to 1 before posting.
     */
    private int globalPosttype;

    /**
     * Stores pubType in the arguments Bundle so it survives fragment recreation; initView reads it
     * back. Passing a label other than the three known ones leaves mediaDbAdapter null.
     */
    public static MyMediaFragment newInstance(String pubType) {
        Bundle args = new Bundle();
        MyMediaFragment fragment = new MyMediaFragment();
        args.putString("pubType", pubType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment machinery adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.my_media_frament, container, false);
        // Registered before initView so onIdentifyEvent and onPostEvent can receive events for the
        // whole life of this view; onDestroyView unregisters, keeping one registration per view.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    @Override
    protected void onFragmentFirstVisible() {
        // Posted to the refresh layout's message queue so the spinner appears and the first load
        // runs after the view is attached. Later loads come from pull-to-refresh, the actions and
        // EventBus events.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(true);
                fillInfo();
            }
        });
    }

    /**
     * Reads pubType, binds all views, applies per-type table and layout choices, then wires
     * selection support, adapter listeners and button clicks. getArguments can be null, but
     * pubType.equals is then called on null, so the factory is the expected way to create this
     * fragment.
     */
    private void initView(final View view) {
        if (getArguments() != null) {
            pubType = getArguments().getString("pubType");
        }
        Identify = view.findViewById(R.id.Identify);
        identWrapL = view.findViewById(R.id.identWrapL);
        bottomToolBar = view.findViewById(R.id.bottomToolBar);
        upCloudBigBtn = view.findViewById(R.id.upCloudBigBtn);
        bottomDel = view.findViewById(R.id.bottomDel);
        topToolBar = view.findViewById(R.id.topToolBar);
        topclose = view.findViewById(R.id.topclose);
        ChooseAll = view.findViewById(R.id.ChooseAll);
        ChooseTxtTip = (TextView) view.findViewById(R.id.ChooseTxtTip);
        chooseT = (TextView) view.findViewById(R.id.chooseT);
        TvtotalPics = (TextView) view.findViewById(R.id.totalPic);
        TvUploadPics = (TextView) view.findViewById(R.id.UploadPic);
        TvIdentifyPics = (TextView) view.findViewById(R.id.TvIdentifyPics);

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

        // Example: pubType "图片" selects table normalpic, hides identWrapL, shows the Identify
        // button and keeps 3 columns.
        if (pubType.equals("图片")) {
            mediaDbAdapter = new CommonDbAdapter(getActivity(), "normalpic");
            identWrapL.setVisibility(View.GONE);
            bottomToolWrap.setVisibility(View.VISIBLE);
            onlyUploadType = 1;
            Identify.setVisibility(View.VISIBLE);
            spanCounts = 3;
        }
        // Video uses table resourceVideo, hides Identify, and keeps 3 columns with a 5dp margin
        // around the grid.
        if (pubType.equals("视频")) {
            mediaDbAdapter = new CommonDbAdapter(getActivity(), "resourceVideo");
            bottomToolWrap.setVisibility(View.VISIBLE);
            onlyUploadType = 2;
            Identify.setVisibility(View.GONE);
            spanCounts = 3;
            // The cast assumes the RecyclerView sits in a LinearLayout; each of the four margins
            // is 5dp, converted to pixels for the current screen density.
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            linearParams.setMargins(DensityUtil.dp2px(getActivity(), 5f), DensityUtil.dp2px(getActivity(), 5f), DensityUtil.dp2px(getActivity(), 5f), DensityUtil.dp2px(getActivity(), 5f));
            recyclerView.setLayoutParams(linearParams);
        }
        // Audio uses table resourceAudio, hides Identify and uses 4 narrower columns, with the
        // same 5dp grid margin.
        if (pubType.equals("音频")) {
            mediaDbAdapter = new CommonDbAdapter(getActivity(), "resourceAudio");
            bottomToolWrap.setVisibility(View.VISIBLE);
            onlyUploadType = 3;
            Identify.setVisibility(View.GONE);
            spanCounts = 4;
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            linearParams.setMargins(DensityUtil.dp2px(getActivity(), 5f), DensityUtil.dp2px(getActivity(), 5f), DensityUtil.dp2px(getActivity(), 5f), DensityUtil.dp2px(getActivity(), 5f));
            recyclerView.setLayoutParams(linearParams);
        }
        // Selection state lives in mSelectionSupport, which the adapter also receives.
        // handleAllSelectedOrNot(false) runs first so the select-all label and checkbox start
        // unchecked.
        mSelectionSupport = new ItemSelectionSupport(recyclerView, true);
        handleAllSelectedOrNot(false);
        // The callback's argument goes straight to handleAllSelectedOrNot, so it is a boolean
        // telling whether every item is selected, despite its name.
        mSelectionSupport.setChoiceModeMultiple(count -> handleAllSelectedOrNot(count));

        allMediaList = new ArrayList<>();
        // The adapter gets the shared allMediaList and the same selection support, so its
        // checkboxes reflect mSelectionSupport.
        adapter = new AblumImagePickerAdapter(getActivity(), allMediaList, mSelectionSupport);
        adapter.setPubType(pubType);
        adapter.setOnItemClickListener(new AblumImagePickerAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In selection mode this handler only redraws the tapped row and refreshes the "已选
                // N" count; it does not change the checked state itself.
                if (isLongPress) {
                    adapter.notifyItemChanged(position);
                    ChooseTxtTip.setText("已选 " + mSelectionSupport.getCheckedItemCount() + "");
                } else {
                    // Outside selection mode the choice mode is forced to NONE before the tapped
                    // entry is previewed according to pubType.
                    mSelectionSupport.setChoiceMode(ItemSelectionSupport.ChoiceMode.NONE);
                    // Video and audio use filePath; pictures replace it with picpath on the next
                    // branch.
                    String picpath = (String) adapter.getImages().get(position).get("filePath");
                    if (pubType.equals("图片")) {
                        picpath = (String) adapter.getImages().get(position).get("picpath");
                        // Pictures open in ImagePrevViewDelNewActivity with the tools hidden and
                        // iscloud set, whether or not the file exists locally.
                        Intent intent = new Intent(getActivity(), ImagePrevViewDelNewActivity.class);
                        intent.putExtra("picPath", picpath);
                        intent.putExtra("hidetool", true);
                        intent.putExtra("iscloud", true);
                        startActivity(intent);
                    }
                    if (pubType.equals("视频")) {
                        if (picpath == null || !(FileUtil.fileExists(picpath) || picpath.contains("http://"))) {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "文件不存在");
                        } else {
                            VideoPrevViewActivity.start(getActivity(), position, picpath);
                        }
                    }
                    if (pubType.equals("音频")) {
                        if (picpath == null || !(FileUtil.fileExists(picpath) || picpath.contains("http://"))) {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "文件不存在");
                        } else {
                            // Audio goes through PictureSelector's external audio player after the
                            // same path check as video.
                            PictureSelector.create(getActivity()).externalPictureAudio(picpath);
                        }
                    }
                }
            }
        });
        adapter.setOnItemLongClickListener(new AblumImagePickerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int s) {
                // Long press gives short haptic feedback before changing the selection.
                VibrateHelp.vSimple(getActivity(), 80);
                // The first long press switches to MULTIPLE, clears earlier choices and checks
                // only this item. Later long presses toggle the item. Either way LongPressEvent
                // shows the toolbars and checkboxes.
                if (mSelectionSupport.getChoiceMode() == ItemSelectionSupport.ChoiceMode.NONE) {
                    mSelectionSupport.setChoiceMode(ItemSelectionSupport.ChoiceMode.MULTIPLE);
                    mSelectionSupport.clearChoices();
                    mSelectionSupport.setItemChecked(s, true);
                } else {
                    if (mSelectionSupport.isItemChecked(s)) {
                        mSelectionSupport.setItemChecked(s, false);
                    } else {
                        mSelectionSupport.setItemChecked(s, true);
                    }
                }
                // Only the touched row is redrawn, which is enough because only its checked state
                // changed.
                adapter.notifyItemChanged(s);
                ChooseTxtTip.setText("已选 " + mSelectionSupport.getCheckedItemCount());
                LongPressEvent();
            }
        });
        //这里的列数很重要,会对item的大小产生影响
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCounts));
        // Fixed size lets the RecyclerView skip relayout when only item contents change.
        recyclerView.setHasFixedSize(true);
        // Zero change duration stops the default item animator from cross-fading a row each time
        // notifyItemChanged toggles its checkbox.
        recyclerView.getItemAnimator().setChangeDuration(0L);
        recyclerView.setAdapter(adapter);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh empties the shared list before fillInfo reloads it from the
                // table.
                allMediaList.clear();
                fillInfo();
            }
        });
        // The tip banner shows until the user presses the negative button in the checkMore dialog,
        // which stores AblumTipShow as false. closeX only hides it for this view.
        tipWrap.setVisibility(UserPreference.getInstance().getBoolean("AblumTipShow", true) ? View.VISIBLE : View.GONE);

        // One listener handles every toolbar button and picks the action by view id.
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
    }

    /**
     * Keeps the select-all label, checkbox and mAllSelected in step with each other.
     */
    private void handleAllSelectedOrNot(boolean allSelected) {
        text_ChooseAll.setText(allSelected ? "取消全选" : "全选");
        cb_check_ChooseAll.setChecked(allSelected);
        mAllSelected = allSelected;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                //各种事件的监听
                case R.id.upCloudBigBtn:
                    // The sync button only shows a toast here and does not start any upload.
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "调试中，暂不可用");
                    break;
                case R.id.ChooseAll:

                    // Takes a copy of the flag first, so every position gets the same new state.
                    // Example: 5 items, none selected: all 5 are checked and the label reads "已选 5
                    // 张".
                    boolean allSelected = mAllSelected;

                    Stream.range(0, adapter.getItemCount()).forEach(position -> {
                        mSelectionSupport.setItemChecked(position, !allSelected);
                    });
                    // A full redraw is needed because every row's checkbox may have changed.
                    adapter.notifyDataSetChanged();
                    ChooseTxtTip.setText("已选 " + mSelectionSupport.getCheckedItemCount() + " 张");
                    break;

                case R.id.chooseT:
                    LongPressEvent();
                    break;

                case R.id.closeX:
                    tipWrap.setVisibility(View.GONE);
                    break;

                case R.id.checkMore:
                    // Explains offline editing and cloud sync. The negative button also stores
                    // AblumTipShow as false and hides the banner for good.
                    new MaterialDialog.Builder(getActivity())
                            .title("提示")
                            .content("1.网络不好时，你可以先对素材添加鉴定或修改开放状态，等待网络良好时再同步素材。\n2.同步过的素材在你修改开放状态或鉴定时将会实时同步修改到云端。")
                            .positiveText("确定")
                            .negativeColorRes(R.color.dark_text2)
                            .negativeText("我已了解")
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
                                    UserPreference.getInstance().putBoolean("AblumTipShow", false);
                                    tipWrap.setVisibility(View.GONE);
                                }
                            })
                            .show();
                    break;


                case R.id.Identify:
                    //鉴定素材
                    if (!(NetworkUtils.isConnected() && config.loginSuccessStatus() == 1)) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用<鉴定功能>");
                        return;
                    }
                    boolean isItemChecked = mSelectionSupport.getCheckedItemCount() > 0;
                    if (!isItemChecked) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择需要鉴定的素材");
                        return;
                    }
                    // The result comes back through onActivityResult, which checks the result code
                    // IDENTIFY.
                    Intent intentIdentify = new Intent(getActivity(), IdentifyActivity.class);
                    startActivityForResult(intentIdentify, IDENTIFY);
                    break;
                case R.id.addT:
                    takeNormalPhotos();
                    break;
                case R.id.topclose:
                    LongPressEventChangeToHide();
                    break;
                case R.id.bottomDel:
                    // The delete confirmation opens only when at least one item is selected.
                    boolean isChecked = mSelectionSupport.getCheckedItemCount() > 0;
                    if (!isChecked) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择素材");
                    } else {
                        checkDel();
                    }
                    break;
                case R.id.isPublic:
                    // Open and closed status need a selection. The toast appears after setPublic
                    // has written the rows and reloaded the grid.
                    boolean xisChecked = mSelectionSupport.getCheckedItemCount() > 0;
                    if (!xisChecked) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择素材");
                        return;

                    } else {
                        setPublic(true);
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "开放状态");
                    }


                    break;
                case R.id.isClosed:
                    boolean yisChecked = mSelectionSupport.getCheckedItemCount() > 0;
                    if (!yisChecked) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择素材");
                        return;
                    } else {
                        setPublic(false);
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "非开放状态");

                    }
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * 从相册选择图片
     */
    private void takeNormalPhotos() {
        // The gallery opens only if the images directory under config.DATABASE_PATH can be
        // prepared. Picked files return through onActivityResult with REQUEST_CODE_SELECT.
        if (FileUtil.initDirectory(config.DATABASE_PATH + "/images")) {
            PictureSelector.create(getActivity())
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_QQ_style)
                    .setOutputCameraPath("/biotracks/images")
                    .forResult(REQUEST_CODE_SELECT);
        }
    }

    /**
     * Opens the login screen; it does not wait for a result.
     */
    public void dologin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);

    }

    /**
     * Without a network it stops with a toast. On Wi-Fi it syncs at once. On mobile data it asks
     * first, in a dialog that cannot be dismissed, so the user must choose.
     */
    public void showUpLoadDialog() {
        if (!NetworkUtils.isConnected()) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "无网状态下不能使用同步功能");
            return;
        }

        if (NetworkUtils.isWifiConnected()) {
            //开始同步
            ConfirmUpload();

        } else {
            new MaterialDialog.Builder(getActivity())
                    .title("同步素材到云端")
                    .iconRes(R.drawable.cloudicon2).limitIconToDefaultSize()
                    .content("当前非Wifi网络，将使用数据流量同步，您确定开始同步？")
                    .positiveText("开始同步")
                    .positiveColorRes(R.color.colorPrimary)
                    .negativeColorRes(R.color.grey_500)
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            //开始同步
                            ConfirmUpload();
                            // Disables the sync button after a confirmed mobile-data sync;
                            // LongPressEventChangeToHide and the cancel button make it clickable
                            // again.
                            upCloudBigBtn.setClickable(false);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            upCloudBigBtn.setClickable(true);
                        }
                    })
                    .cancelable(false)
                    .show();
        }
    }

    /**
     * 获取选中的上传照片
     *
     * @return 选中上传的结果图片集合
     */
    public List<Map<String, Object>> getUploadResource() {
        // Walks the first getCheckedItemCount entries of the checked-position array, maps each
        // position into allMediaList, and skips entries whose picpath is blank or whose file is
        // missing. Example: positions 0 and 3 selected with item 3's file gone returns only item
        // 0. A null picpath throws NullPointerException.
        UploadImageList = new ArrayList<>();
        int itemCount = mSelectionSupport.getCheckedItemCount();
        SparseBooleanArray itemPositions = mSelectionSupport.getCheckedItemPositions();
        List<Map<String, Object>> UploadImageListCopy = new ArrayList<>();

        for (int i = 0; i < itemCount; i++) {
            int key = itemPositions.keyAt(i);
            Map<String, Object> PropMap = allMediaList.get(key);
            String PicPath = (String) PropMap.get("picpath");
            if (PicPath.equals("") || !FileUtil.fileExists(PicPath)) {
                continue;
            }
            UploadImageListCopy.add(PropMap);
        }

        // The filtered entries are copied into a new UploadImageList field, which is also the
        // return value.
        UploadImageList.addAll(UploadImageListCopy);
        return UploadImageList;
    }

    /**
     * Writes isPublic 1 or 0 to each selected row by its id. If any selected row is synced, it
     * posts the new status for the selected cloud ids. It then reloads the grid and leaves
     * selection mode.
     */
    private void setPublic(boolean isPublic) {
        SparseBooleanArray itemPositions = mSelectionSupport.getCheckedItemPositions();
        StringBuilder checktId = new StringBuilder();
        Stream.range(0, itemPositions.size()).filter(e -> itemPositions.valueAt(e)).forEach(e -> checktId.append(itemPositions.keyAt(e) + " "));

        boolean isSyncCloud = false;
        List<Map<String, Object>> allMediaList2 = adapter.getImages();

        // Each selected adapter position is turned into its table id through the adapter's list
        // before the update.
        for (int i = 0; i < mSelectionSupport.getCheckedItemCount(); i++) {
            int id = (int) allMediaList2.get(itemPositions.keyAt(i)).get("id");
            ContentValues cv = new ContentValues();
            cv.put("isPublic", isPublic ? 1 : 0);
            mediaDbAdapter.updateRecord("id", id, cv);
        }

        // One synced row is enough to send the status to the server; the post covers every
        // selected synced row through getPicCloudId.
        for (int i = 0; i < mSelectionSupport.getCheckedItemCount(); i++) {
            int issync = (int) allMediaList2.get(itemPositions.keyAt(i)).get("isSync");
            if (issync == 1) {
                isSyncCloud = true;
                break;
            }
        }
        if (isSyncCloud) {
            globalPosttype = 1;
            postPublicStatus(isPublic ? 1 : 0, "");
        }
        // The reload runs after the writes, so the list shows the new isPublic values.
        allMediaList.clear();
        fillInfo();
        LongPressEventChangeToHide();
    }

    public void checkDel() {
        // Captured before the dialog opens; the positive button reads from this same array.
        final SparseBooleanArray itemPositions = mSelectionSupport.getCheckedItemPositions();
        StringBuilder checktId = new StringBuilder();
        Stream.range(0, itemPositions.size()).filter(e -> itemPositions.valueAt(e)).forEach(e -> checktId.append(itemPositions.keyAt(e) + " "));
        new MaterialDialog.Builder(getActivity())
                .title("提示")
                .content("您确定删除所选吗？删除后素材将不可恢复！")
                .positiveText("确定")
                .positiveColorRes(R.color.red_100)
                .negativeColorRes(R.color.grey_500)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        String mediaPath = "";
                        int id;
                        // Row ids come from the adapter's list, which is still the list from
                        // before this deletion.
                        List<Map<String, Object>> allMediaList2 = adapter.getImages();
                        for (int i = 0; i < mSelectionSupport.getCheckedItemCount(); i++) {
                            id = 0;
                            int key = itemPositions.keyAt(i);
                            // Only non-negative keys are deleted. Each media type reads its row id
                            // from the adapter list before the list is reloaded.
                            if (key >= 0) {
                                if (pubType.equals("图片")) {
                                    id = (int) allMediaList2.get(key).get("id");
                                    mediaPath = (String) allMediaList2.get(key).get("picpath");
                                }
                                if (pubType.equals("视频")) {
                                    id = (int) allMediaList2.get(key).get("id");
                                    mediaPath = (String) allMediaList2.get(key).get("filePath");
                                }
                                if (pubType.equals("音频")) {
                                    id = (int) allMediaList2.get(key).get("id");
                                    mediaPath = (String) allMediaList2.get(key).get("filePath");
                                }
                                // Deletes the table row with that id. Rows whose key is negative
                                // are not deleted.
                                mediaDbAdapter.delete(id);
                            }
                        }
                        // The reload drops the deleted rows from the grid, and leaving selection
                        // mode clears the old positions, which no longer match after the reload.
                        allMediaList.clear();
                        fillInfo();
                        LongPressEventChangeToHide();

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

    /**
     * Enters selection mode: shows checkboxes and both toolbars, refreshes the count, and shows
     * the Identify button only for pictures.
     */
    private void LongPressEvent() {
        adapter.setShowBox(true);
        isLongPress = true;
        topToolBar.setVisibility(View.VISIBLE);
        bottomToolBar.setVisibility(View.VISIBLE);
        ChooseTxtTip.setText("已选 " + mSelectionSupport.getCheckedItemCount() + " 张");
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
     * Leaves selection mode: hides toolbars and checkboxes, resets choices through
     * mSelectionSupport, sets the select-all label, checkbox and mAllSelected to unchecked, and
     * makes the sync button clickable again.
     */
    private void LongPressEventChangeToHide() {
        isLongPress = false;
        topToolBar.setVisibility(View.GONE);
        bottomToolBar.setVisibility(View.GONE);
        ChooseTxtTip.setText("已选 0 张");
        Stream.range(0, adapter.getItemCount()).forEach(position -> {
            mSelectionSupport.setItemChecked(position, !mAllSelected);
        });
        adapter.setShowBox(false);
        mSelectionSupport.clearChoices();
        mAllSelected = false;
        text_ChooseAll.setText("全选");
        cb_check_ChooseAll.setChecked(false);
        upCloudBigBtn.setClickable(true);
    }

    /**
     * Loads every row of the chosen table, builds one map per row with the fields its pubType
     * needs, updates the total and synced counters, and swaps the result into the shared list. It
     * runs on the calling thread, and callers usually clear allMediaList first.
     */
    public void fillInfo() {
        List<String> articleListInfoString = new ArrayList<>();

        // 读取存储信息
        List<Map<String, Object>> list0 = mediaDbAdapter.queryRecordByCondition("id desc", "");
        int alMediaListNum = list0.size();
        List<Map<String, Object>> allMediaListCopy = new ArrayList<>();
		// Counts rows whose isSync is 1; the number is shown in TvUploadPics.
		int SyncNum = mediaDbAdapter.getCount("isSync = ?", new String[]{"1"});

        for (int i = 0; i < alMediaListNum; i++) {
            Map<String, Object> item_info = new HashMap<>();
            int _id;
            int isSync, track_id, mark_id, isIdentify, isPublic, isCultivate;
            long timeStamp;
            String picPath, identify, filePath, cloudId;
            String cover;
            int duration;

            // Picture rows copy ids, sync and identify flags, paths and cloudId. addtime comes
            // back as a String and is parsed to long, so a non-numeric value throws
            // NumberFormatException.
            if (pubType.equals("图片")) {
                _id = (int) list0.get(i).get("id");
                isSync = (int) list0.get(i).get("isSync");
                track_id = (int) list0.get(i).get("track_id");
                mark_id = (int) list0.get(i).get("mark_id");
                isIdentify = (int) list0.get(i).get("isIdentify");
                timeStamp = Long.parseLong((String) list0.get(i).get("addtime"));
                isPublic = (int) list0.get(i).get("isPublic");
                isCultivate = (int) list0.get(i).get("isCultivate");
                picPath = (String) list0.get(i).get("picpath");
                identify = (String) list0.get(i).get("identify");
                filePath = (String) list0.get(i).get("filePath");
                cloudId = (String) list0.get(i).get("cloudId");

                item_info.put("id", _id);
                item_info.put("picpath", picPath);
                item_info.put("isSync", isSync);
                item_info.put("track_id", track_id);
                item_info.put("mark_id", mark_id);
                item_info.put("isIdentify", isIdentify);
                item_info.put("addtime", timeStamp);
                item_info.put("isPublic", isPublic);
                item_info.put("isCultivate", isCultivate);

                item_info.put("identify", identify);
                item_info.put("filePath", filePath);
                item_info.put("cloudId", cloudId);
                allMediaListCopy.add(item_info);
                // Example: id 7 with addtime 12345 adds "7_12345".
                articleListInfoString.add(_id + "_" + timeStamp);
            }
            // Video rows keep only id, isSync, filePath, cover, duration and cloudId.
            if(pubType.equals("视频")){
                _id = (int) list0.get(i).get("id");
                isSync = (int) list0.get(i).get("isSync");

                cover = (String) list0.get(i).get("cover");
                filePath = (String) list0.get(i).get("filePath");
                duration = (int) list0.get(i).get("duration");
                item_info.put("id", _id);
                item_info.put("isSync", isSync);

                item_info.put("filePath", filePath);
                item_info.put("cover", cover);
                item_info.put("duration", duration);
                item_info.put("cloudId", (String) list0.get(i).get("cloudId"));

                allMediaListCopy.add(item_info);
            }
            // Audio rows keep id, duration, cover, filePath and isSync; they carry no cloudId.
            if (pubType.equals("音频")) {
                _id = (int) list0.get(i).get("id");
                duration = (int) list0.get(i).get("duration");
                cover = (String) list0.get(i).get("cover");
                filePath = (String) list0.get(i).get("filePath");
                isSync = (int) list0.get(i).get("isSync");
                item_info.put("cover", cover);
                item_info.put("duration", duration);
                item_info.put("filePath", filePath);
                item_info.put("isSync", isSync);
                item_info.put("id", _id);
                allMediaListCopy.add(item_info);
            }
        }
        // The spinner stops 200 ms after the load instead of at once.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        }, 200);
        // The total comes from the query's row count and the synced count from getCount.
        TvtotalPics.setText(alMediaListNum + "");
        TvUploadPics.setText(SyncNum + "");
        // Both branches refill the same shared list and pass it to setImages. Only the empty-state
        // placeholder differs.
        if (allMediaListCopy.size() != 0) {
            allMediaList.clear();
            onnoCont.setVisibility(View.GONE);
            allMediaList.addAll(allMediaListCopy);
            adapter.setImages(allMediaList);
        } else {
            allMediaList.clear();
            adapter.setImages(allMediaList);
            onnoCont.setVisibility(View.VISIBLE);
        }

        // Appends this load's picture keys to the field; the local list of the same name covers
        // only this call.
        this.articleListInfoString.addAll(articleListInfoString);
    }

    public void ConfirmUpload() {

    }

    /**
     * In selection mode a back action only leaves the mode; otherwise it goes to
     * onBackPressedSupport.
     */
    public void checkBack() {
        if (isLongPress) {
            LongPressEventChangeToHide();
        } else {
            onBackPressedSupport();
        }
    }

    /**
     * Builds a comma-joined list of checked positions, then for each one that is still checked and
     * has isSync 1, appends its cloudId and a comma, and finally drops the trailing comma.
     * Example: positions 1 and 4 selected, only 4 synced with cloudId "a" gives "a". setPublic and
     * IdentifyCallback call it only after finding a synced selected row.
     */
    public String getPicCloudId() {
        SparseBooleanArray itemPositions = mSelectionSupport.getCheckedItemPositions();
        StringBuilder checktId = new StringBuilder();
        Stream.range(0, itemPositions.size()).filter(e -> itemPositions.valueAt(e)).forEach(e -> checktId.append(itemPositions.keyAt(e) + ","));
        String ids = checktId.toString();
        List<Map<String, Object>> allMediaList2 = adapter.getImages();
        StringBuilder checktId2 = new StringBuilder();
        for (int i = 0; i < mSelectionSupport.getCheckedItemCount(); i++) {
            // Re-splits the position string on each pass and takes the i-th checked position.
            int key = Integer.parseInt(ids.split(",")[i]);
            if (mSelectionSupport.isItemChecked(key)) {
                int issync = (int) allMediaList2.get(key).get("isSync");
                if (issync == 1) {
                    String cloudId = (String) allMediaList2.get(key).get("cloudId");
                    checktId2.append(cloudId);
                    checktId2.append(",");

                }
            }
        }
        String l_str = checktId2.toString();
        return l_str.substring(0, l_str.length() - 1);
    }

    /**
     * Handles the server's reply to postIndentify. Success 1 stays silent; any other value shows
     * the server message or "同步失败". Request errors show the exception message.
     */
    private OnIsRequestListener<JSONObject> postIndentifyListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            // Only the success and message fields are read; a missing key is printed and reported
            // to the user as a failure.
            int success = 0;
            String message = null;
            try {
                success = jsonObject.getInt("success");
                message = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success != 1) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), message != null ? message : "同步失败");
            }
        }

        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
        }
    };

    /**
     * Handles replies to postPublicStatus the same way postIndentifyListener handles
     * identification replies.
     */
    private OnIsRequestListener<JSONObject> postPublicStatusListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            int success = 0;
            String message = null;
            try {
                success = jsonObject.getInt("success");
                message = jsonObject.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (success != 1) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), message != null ? message : "同步失败");
            }
        }

        @Override
        public void onError(Throwable e) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
        }
    };

    /**
     * Scroll-driven header updates from the base class are not used by this album; the override
     * does nothing.
     */
    @Override
    protected void updateFlexibleSpace(int scrollY, View view) {

    }

    /**
     * Posts level, taxon id and ident_muilt to URL_POSTALBLUMDATA. Because IdentifyCallback sets
     * globalPosIdentifyttype to 1, ident_muilt is replaced by the selected cloud ids.
     * postIndentifyListener receives the reply.
     */
    private void postIndentify(int identLevel, String id, String ident_muilt) {
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_POSTALBLUMDATA) //请求接口
                .addParameter("level", identLevel) // 添加参数
                .addParameter("id", id) // 添加参数
                .addParameter("ident_muilt", globalPosIdentifyttype == 0 ? ident_muilt : getPicCloudId()) // 添加参数
                .builder(JSONObject.class, postIndentifyListener) // 解析返回值
                .requestRxNoHttp();

    }

    /**
     * Status 1 posts to the open URL and any other value to the close URL. With globalPosttype 1
     * the id is the selected cloud ids, not sID.
     */
    private void postPublicStatus(int status, String sID) {
        String postTypeUrl = (status == 1) ? Constant.URL_POSTALBLUMOPEN : Constant.URL_POSTALBLUMCLOSE;
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(postTypeUrl) //请求接口
                .addParameter("id", globalPosttype == 0 ? sID : getPicCloudId())
                .builder(JSONObject.class, postPublicStatusListener) // 解析返回值
                .requestRxNoHttp();

    }

    /**
     * Three separate checks follow, so one result can match more than one branch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picked gallery files become ImageItems and are inserted into the picture table by
        // AddMorePic.
        if (data != null && requestCode == REQUEST_CODE_SELECT) {
            AddMorePic(DataUtil.parseLocalMediaImageItems(PictureSelector.obtainMultipleResult(data)));
       }

        // Result code 1005 makes sure multiple choice mode is on, and reloads only for a preview
        // request that returned data.
        if (resultCode == 1005) {
            if (mSelectionSupport.getChoiceMode() == ItemSelectionSupport.ChoiceMode.NONE) {
                mSelectionSupport.setChoiceMode(ItemSelectionSupport.ChoiceMode.MULTIPLE);
                mSelectionSupport.clearChoices();
            }
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {

                fillInfo();
            }
        }
        // An identification is recognised by its result code alone, not by its request code.
        if (resultCode == IDENTIFY) {
            if (data != null) {
                String userid = UserPreference.getInstance().getString("userid", null);

                String usertruename = UserPreference.getInstance().getString("usertruename", null);
                String username = UserPreference.getInstance().getString("username", null);

                // The user's true name is used when it is set and not blank; otherwise the
                // username is used.
                if (usertruename != null && !usertruename.equals("")) {
                    username = usertruename;
                }


                String identify = data.getStringExtra("identText");//注意：都只是默认值
                int identLevel = data.getIntExtra("identLevel", 0);
                long timeStamp = System.currentTimeMillis();
                String YMDDate = DateUtil.GetcueDate(timeStamp, DateUtil.FORMAT_YMD);

                String id = "0";

                // Picks the taxon id extra by level: 2 family, 3 genus, 4 species; any other level
                // keeps "0". Example: level 3 reads Genus_id.
                if (identLevel == 3) {
                    id = data.getStringExtra("Genus_id");
                } else if (identLevel == 2) {
                    id = data.getStringExtra("Family_id");
                } else if (identLevel == 4) {
                    id = data.getStringExtra("Species_id");
                }
                // is_max is always "1" for identifications made here.
                IdentifyCallback(id, identLevel, userid, username, YMDDate, "1", identify);

            }
        }
    }

    /**
     * Stores the same identification on every selected row, marks each row identified, posts it
     * when any selected row is synced, then reloads and leaves selection mode.
     */
    public void IdentifyCallback(String id, int identLevel, String userid, String username, String YMDDate, String is_max, String identify) {

        SparseBooleanArray itemPositions = mSelectionSupport.getCheckedItemPositions();
        StringBuilder checktId = new StringBuilder();
        Stream.range(0, itemPositions.size()).filter(e -> itemPositions.valueAt(e)).forEach(e -> checktId.append(itemPositions.keyAt(e) + " "));

        boolean isSyncCloud = false;
        List<Map<String, Object>> allMediaList2 = adapter.getImages();

        for (int i = 0; i < mSelectionSupport.getCheckedItemCount(); i++) {
            int i_id = (int) allMediaList2.get(itemPositions.keyAt(i)).get("id");
            String IdentifyStr;
            List<String> moreIdentify = new ArrayList<>();
            moreIdentify.add(id);
            moreIdentify.add(identLevel + "");
            moreIdentify.add(userid);
            moreIdentify.add(username);
            moreIdentify.add(YMDDate);
            moreIdentify.add(is_max);
            moreIdentify.add("0");
            moreIdentify.add("0");
            moreIdentify.add(identify);
            // Gson turns the nine strings into a JSON array in this fixed order: id, level, user
            // id, user name, date, is_max, "0", "0", identify text. The result is the same for
            // every selected row.
            IdentifyStr = new Gson().toJson(moreIdentify);
            ContentValues cv = new ContentValues();
            cv.put("isIdentify", 1);
            cv.put("identify", IdentifyStr);
            mediaDbAdapter.updateRecord("id", i_id, cv);
        }
        // Sent empty, because globalPosIdentifyttype is set to 1 right before posting, so
        // postIndentify sends getPicCloudId instead.
        String ident_muilt = "";
        for (int i = 0; i < mSelectionSupport.getCheckedItemCount(); i++) {
            int issync = (int) allMediaList2.get(itemPositions.keyAt(i)).get("isSync");
            if (issync == 1) {
                isSyncCloud = true;
                break;
            }
        }
        if (isSyncCloud) {
            globalPosIdentifyttype = 1;
            postIndentify(identLevel, id, ident_muilt);
        }
        allMediaList.clear();
        fillInfo();
        LongPressEventChangeToHide();
    }

    /**
     * For each picked image it reads the photo's location, builds a normalpic row with default
     * values (not synced, not identified, isPublic 1), saves it through SyncUtil.saveResourceFree,
     * and finally reloads the grid.
     */
    private void AddMorePic(ArrayList<ImageItem> images) {

        for (int i = 0; i < images.size(); i++) {
            Integer isSync = 0;
            Integer track_id = 0;
            Integer mark_id = 0;
            Integer observation_id = 0;
            Integer isIdentify = 0;
            String describe = "";
            Integer isPublic = 1;
            Integer istypical = 0;
            String filePath = "";
            String identify = "";
            String sID = "";
            String cloudId = "";
            String rel_project_sync_ids = "";
            String rel_record_sync_ids = "";
            //加载默认照片的gps
            LatLng l = GetPhotoLocation.getPhotoLocation(images.get(i).path, getActivity());
            double latitude = l.latitude;
            double longitude = l.longitude;
            String address = "";
            // Rounding runs only when latitude is non-zero. It rounds both coordinates half-up to
            // 6 decimals, so 30.1234567 becomes 30.123457, and rebuilds the LatLng from them.
            if (latitude != 0) {
                BigDecimal b1 = new BigDecimal(latitude);
                BigDecimal b2 = new BigDecimal(longitude);
                latitude = Double.parseDouble(b1.setScale(6, BigDecimal.ROUND_HALF_UP).toString());
                longitude = Double.parseDouble((b2.setScale(6, BigDecimal.ROUND_HALF_UP)).toString());
                l = new LatLng(latitude, longitude);
            }
            // The same timestamp goes into addtime and into saveResourceFree.
            long unixTime = DateUtil.getUnixCurrentTimeMillis();
            ContentValues cv = new ContentValues();
            cv.put("picpath", images.get(i).path);
            cv.put("addtime", unixTime);
            cv.put("describe", describe);
            cv.put("latLng", CommonUtils.getPicPointGpsString(l));
            cv.put("isSync", isSync);
            cv.put("track_id", track_id);
            cv.put("mark_id", mark_id);
            cv.put("observation_id", observation_id);
            cv.put("isIdentify", isIdentify);
            cv.put("address", address);
            cv.put("isPublic", isPublic);
            cv.put("isCultivate", istypical);
            cv.put("filePath", filePath);
            cv.put("identify", identify);
            cv.put("cloudId", cloudId);
            //项目同步id,rel
            cv.put("sync_id", sID);
            cv.put("rel_project_sync_ids", rel_project_sync_ids);
            cv.put("rel_record_sync_ids", rel_record_sync_ids);

            SyncUtil.getInstance(getContext()).saveResourceFree(getActivity(), cv,
                    unixTime, "normalpic");
        }
        allMediaList.clear();
        fillInfo();

    }

    /**
     * Runs on EventBus delivery after an identification elsewhere; it reloads the list but keeps
     * selection mode as it is.
     */
    @Subscribe
    public void onIdentifyEvent(IdentifyEvent identifyEvent) {
        //鉴定完成后重新刷新一次照片list
        allMediaList.clear();
        fillInfo();

    }

    /**
     * In selection mode the back press is consumed and only leaves the mode.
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
     * Only the "updateRecord" message is handled; it reloads the list and leaves selection mode.
     * Other messages are ignored.
     */
    @Subscribe
    public void onPostEvent(PostEvent postEvent) {
        String msg = postEvent.getMsg();
        switch (msg) {
            case "updateRecord":
                allMediaList.clear();
                fillInfo();
                LongPressEventChangeToHide();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration in onCreateView, so a recreated view registers again without
        // doubling events.
        EventBus.getDefault().unregister((this));
    }


}
