/*
 * Shows one project's cloud media (images, video or audio) as a paged, multi-selectable grid and
 * sends delete, identify, accept/reject and open/closed actions for the selected items to the
 * server. initView reads the fragment arguments to pick the local tables, the grid width and which
 * action buttons appear. First visibility, pull-to-refresh and the "updateBioType" event each
 * reset recordCloudSections and globalPage to 1 and call getCloudData. getCloudDataListener
 * appends each page to recordCloudSections and repaints the whole list through initDbData,
 * getDbData and setData. Selections live in mSelectionSupport as adapter positions, and
 * delOrIdentItems, setPublic and getPicCloudId map them back through mLoadAdapter.getData(), so
 * the list must not be reloaded between selecting and acting. The fragment registers with EventBus
 * in onCreateView and unregisters in onDestroyView, where it also cancels the requests tagged with
 * itself.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.dranono.android.kunappcollect.BrowserActivity;
import com.dranono.android.kunappcollect.CommonBrowserPageActivity;
import com.dranono.android.kunappcollect.IdentifyActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.MediasListAdapter2;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment keeps the paging state (globalPage, BioType, recordCloudSections) and the
 * selection-mode state (isLongPress, mAllSelected, mSelectionSupport) in fields that are shared by
 * the click handlers, the network listeners and the EventBus handler.
 */
public class MediaFragmentCloud extends FlexibleSpaceWithImageBaseFragment {


    private boolean taskRunning = false;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout mRefreshLayout;

    private MediasListAdapter2 mLoadAdapter;
    public static final int IDENTIFY = 12111;
    /**
     * Grid column count: 3 for 图片 and 视频, 4 for 音频. initView sets it before it builds the
     * GridLayoutManager, so changing it later has no effect on the grid.
     */
    private int spanCounts = 3;
    private List<Map<String, Object>> allMediaList;
    /**
     * Display type passed to newInstance. It chooses mediaDbAdapter, the span count and the
     * margins in initView.
     */
    private String pubType;
    private ItemSelectionSupport mSelectionSupport;
    private boolean mAllSelected;
    private String dataType;
    /**
     * getMediasType also chooses recordDbAdapter's table, the delete URL in delCloudMedia and the
     * item layout in initAdapter.
     */
    private int getMediasType;//0是图片类型 1是视频 2是音频
    private ImageView isPublic;
    private ImageView isClosed;
    private View topToolBar;
    private View bottomToolWrap;
    private View confirmBtns;
    private View identyConfirmBtn;
    private View unAcceptBtns;
    private View bottomToolBar;
    private View upCloudBigBtn;
    private View bottomDel;
    private View ChooseAll;
    private View topclose;
    private View cancelBt;
    private View closeX;
    private View checkMore;
    private View Identify;
    private TextView chooseT;
    private TextView TvtotalPics;
    private TextView TvtotalPicsCloud;
    private TextView ChooseTxtTip;
    private SuperCheckBox cb_check_ChooseAll;//全选使用
    private TextView text_ChooseAll;
    private View tipWrap;
    /**
     * Table chosen from pubType. setPublic writes the isPublic flag through it.
     */
    private CommonDbAdapter mediaDbAdapter;
    /**
     * Table chosen from getMediasType. deleteRecordItem and delCloudMedia look up and remove local
     * rows through it.
     */
    private CommonDbAdapter recordDbAdapter;
    private List<Map<String, Object>> UploadImageList;
    private View onnoCont;
    private View notDataView;
    private View errorView;
    private String sync_id;
    private int TplId;
    /**
     * True while the selection toolbars are shown. checkBack and onBackPressedSupport use it to
     * make the first back press leave selection mode instead of leaving the screen.
     */
    private boolean isLongPress;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    private String orderBy;
    /**
     * Accumulates every page fetched so far. It is replaced by a new list whenever page 1 is
     * requested, and setData is given the whole list rather than just the latest page.
     */
    private List<RecordSection> recordCloudSections = new ArrayList<>();
    private List<RecordSection> recordLocalSections = new ArrayList<>();
    /**
     * Sent as "limit". A page with fewer entries than this tells the adapter that no further page
     * exists.
     */
    private static final int PER_PAGE_SIZE = 200;
    /**
     * Incremented before each load-more request and decremented again in
     * getCloudDataListener.onError when above 1, so a failed page is retried on the next scroll.
     */
    private int globalPage = 1;
    /**
     * Filter sent as "type" in getCloudData. It starts at -1 and is replaced by refreshList or by
     * the value of an "updateBioType" event.
     */
    private int BioType = -1;
    /**
     * Tells postPublicStatus where to take ids from: 0 means its request_id argument, any other
     * value means getPicCloudId. setPublic sets it to 1.
     */
    private int globalPosttype;
    /**
     * Set by whichever identify button opened IdentifyActivity. When true, postIndentifyOrAccept
     * uses the accept-and-identify endpoint instead of the plain identify one.
     */
    private boolean isIdentAndConfirm = false;
    private boolean isManager = false;


    /**
     * Only pubType is stored here. initView also reads dataType, getMediasType, projectSyncId,
     * projectTplId and isManager from the same Bundle, and the missing int and boolean keys read
     * as 0 and false.
     */
    public static MediaFragmentCloud newInstance(String pubType) {
        Bundle args = new Bundle();
        MediaFragmentCloud fragment = new MediaFragmentCloud();
        args.putString("pubType", pubType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.media_frament_cloud, container, false);
        // Registering before initView means events can arrive as soon as the view exists. The
        // matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The arguments fix the mode of the whole screen: dataType picks the list endpoint and the
        // buttons, sync_id names the project in every request, and isManager picks which identify
        // button is shown.
        if(getArguments()!=null) {
            dataType = getArguments().getString("dataType");
            pubType = getArguments().getString("pubType");
            getMediasType = getArguments().getInt("getMediasType");
            sync_id = getArguments().getString("projectSyncId");
            TplId = getArguments().getInt("projectTplId");
            isManager = getArguments().getBoolean("isManager");
        }
        Identify = view.findViewById(R.id.identyBtn);
        bottomToolBar = view.findViewById(R.id.bottomToolBar);
        upCloudBigBtn = view.findViewById(R.id.upCloudBigBtn);
        bottomDel = view.findViewById(R.id.bottomDel);
        topToolBar = view.findViewById(R.id.topToolBar);
        topclose = view.findViewById(R.id.topclose);
        ChooseAll = view.findViewById(R.id.ChooseAll);
        ChooseTxtTip = view.findViewById(R.id.ChooseTxtTip);
        chooseT = view.findViewById(R.id.chooseT);
        TvtotalPics = view.findViewById(R.id.totalPic);
        TvtotalPicsCloud = view.findViewById(R.id.totalPicCloud);
        cancelBt = view.findViewById(R.id.cancelBt);
        isPublic = view.findViewById(R.id.isPublic);
        isClosed = view.findViewById(R.id.isClosed);
        cb_check_ChooseAll = view.findViewById(R.id.cb_check_ChooseAll);
        text_ChooseAll = view.findViewById(R.id.text_ChooseAll);
        tipWrap = view.findViewById(R.id.tipWrap);
        closeX = view.findViewById(R.id.closeX);
        checkMore = view.findViewById(R.id.checkMore);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        onnoCont = view.findViewById(R.id.noCont);
        recyclerView = view.findViewById(R.id.recyclerView);
        bottomToolWrap = view.findViewById(R.id.bottomToolWrap);
        confirmBtns = view.findViewById(R.id.confirmBtns);
        identyConfirmBtn = view.findViewById(R.id.identyConfirmBtn);
        unAcceptBtns = view.findViewById(R.id.unAcceptBtns);
        orderBy = "id desc";


        // getMediasType values 0, 1 and 2 map to the image, video and audio tables used for
        // deleting local rows.
        if(getMediasType==0) {
            recordDbAdapter = new CommonDbAdapter(getActivity(), "normalpic");
        }
        if(getMediasType==1) {
            recordDbAdapter = new CommonDbAdapter(getActivity(), "resourceVideo");
        }
        if(getMediasType==2) {
            recordDbAdapter = new CommonDbAdapter(getActivity(), "resourceAudio");
        }
        //获取图片
        if(pubType.equals("图片")) {
            mediaDbAdapter = new CommonDbAdapter(getActivity(), "normalpic");
            Identify.setVisibility(View.GONE);
            spanCounts = 3;
        }
        //获取视频
        if(pubType.equals("视频")){
            mediaDbAdapter = new CommonDbAdapter(getActivity(), "resourceVideo");
            Identify.setVisibility(View.GONE);
            spanCounts = 3;
            LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.setMargins(DensityUtil.dp2px(getActivity(), 5), DensityUtil.dp2px(getActivity(), 5), DensityUtil.dp2px(getActivity(), 5), DensityUtil.dp2px(getActivity(), 5));
            recyclerView.setLayoutParams(layoutParams);
        }
        //获取音频
        if(pubType.equals("音频")){
            mediaDbAdapter = new CommonDbAdapter(getActivity(), "resourceAudio");
            Identify.setVisibility(View.GONE);
            spanCounts = 4;
            LinearLayout.LayoutParams layoutParams =  (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
            layoutParams.setMargins(DensityUtil.dp2px(getActivity(), 5), DensityUtil.dp2px(getActivity(), 5), DensityUtil.dp2px(getActivity(), 5), DensityUtil.dp2px(getActivity(), 5));
            recyclerView.setLayoutParams(layoutParams);
        }

        allMediaList = new ArrayList<>();
        // The layout manager is created here, after spanCounts has been settled by the pubType
        // branches above.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCounts));
        // initAdapter has to run before the next line because it creates mLoadAdapter. The loading
        // view stays as the empty view until setData swaps in content or notDataView.
        initAdapter();
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Posting to the layout's queue lets setRefreshing(true) take effect after the
                // current gesture handling.
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        // initDbData first repaints with the sections already held. The list is
                        // then reset and page 1 is fetched, and the posted "getProjectNewInfo"
                        // event lets other subscribers refresh the project summary.
                        initDbData();
                        recordCloudSections = new ArrayList<>();
                        globalPage = 1;
                        getCloudData(globalPage);
                        EventBus.getDefault().post(new PostEvent("getProjectNewInfo"));
                    }
                });
            }
        });
        UserPreference.getInstance().getBoolean("AblumTipShow", true);

        Log.d("PPPPPPPPPPP", "initView: "+dataType);
        // dataType decides the action bar: 待审核 shows accept and reject, while 未鉴定 and 已确认 show
        // identify-and-confirm for managers and plain identify for everyone else.
        if(dataType.equals("待审核")){
            Identify.setVisibility(View.GONE);
            confirmBtns.setVisibility(View.VISIBLE);
            unAcceptBtns.setVisibility(View.VISIBLE);
            identyConfirmBtn.setVisibility(View.GONE);
        }
        if(dataType.equals("未鉴定")||dataType.equals("已确认")) {
            confirmBtns.setVisibility(View.GONE);
            unAcceptBtns.setVisibility(View.GONE);
            if(isManager) {
                Identify.setVisibility(View.GONE);
                identyConfirmBtn.setVisibility(View.VISIBLE);
            }else {
                Identify.setVisibility(View.VISIBLE);
                identyConfirmBtn.setVisibility(View.GONE);
            }
        }

        // A single listener serves every button and dispatches on the view id.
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
        confirmBtns.setOnClickListener(clickListener);
        unAcceptBtns.setOnClickListener(clickListener);

        identyConfirmBtn.setOnClickListener(clickListener);
    }

    /**
     * 为Fragment加载数据
     * 仅在Fragment可见时加载
     */
    @Override
    protected void onFragmentFirstVisible() {
        // Same reload sequence as pull-to-refresh, but without posting "getProjectNewInfo".
        CommonUtils.runOnUiThread(new Runnable() {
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
        });
    }

    /**
     * Keeps the select-all label, the checkbox and mAllSelected in step. The ChooseAll handler
     * reads mAllSelected to decide the next toggle.
     */
    private void handleAllSelectedOrNot(boolean isAllSelected) {
        text_ChooseAll.setText(isAllSelected ? "取消全选" : "全选");
        cb_check_ChooseAll.setChecked(isAllSelected);
        mAllSelected = isAllSelected;
    }

    /**
     * Nothing happens without a selection. After the user confirms, delOrIdentItems reads the
     * checked positions before LongPressEventChangeToHide clears them, so this order must be kept.
     */
    public void delMediaEvent() {
        if (mSelectionSupport.getCheckedItemCount() > 0) {
            new MaterialDialog.Builder(getActivity())
                    .title("删除提示")
                    .content("云端和本地素材将一并删除，您确定删除吗？")
                    .positiveText("删除").positiveColorRes(R.color.red_100)
                    .negativeColorRes(R.color.grey_600)
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            delOrIdentItems("删除",0,"","");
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
        }else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择素材");
        }
    }

    //删除、鉴定或审核选中项
    private void delOrIdentItems(String flag,int level,String identId,String identText) {
        // The loop below takes keyAt(i) for i below the checked count and reads the checked
        // records by adapter position from mLoadAdapter.getData().
        SparseBooleanArray checkedItemPosition = mSelectionSupport.getCheckedItemPositions();
        StringBuilder builder = new StringBuilder();
        Stream.range(0, checkedItemPosition.size()).filter(checkedItemPosition::valueAt).forEach(x -> builder.append(checkedItemPosition.keyAt(x) + " "));
        List<RecordSection> delAllMediaList = mLoadAdapter.getData();
        int delOldMediaListNum = delAllMediaList.size();
        //需要传给后台的id
        StringBuilder recordMediaIds = new StringBuilder();
        //选中多少项，循环多少次。
        int NumPhotoItems = mSelectionSupport.getCheckedItemCount();
        for (int i = 0; i < NumPhotoItems; i++) {
            //keyAt方法，就是下标对应的索引值。
            int PicPostion = checkedItemPosition.keyAt(i);
            if (PicPostion >= 0 && PicPostion < delOldMediaListNum) {
                // Each RecordSection's t map holds the row under "data", in the form built by
                // getCloudDataListener.
                Map<String, Object> item = (Map<String, Object>) delAllMediaList.get(PicPostion).t.get("data");
                String recordMediaIds2 = (String) item.get("id");//如果是本地创建，会为空；如果是鉴定页-云端，会有值
                int uf_cate = (int) item.get("uf_cate");
                // 确认 and 错误 act on the identification record, so they send ident_id. Deleting and
                // identifying send the media id from "id".
                if(flag.equals("确认")||flag.equals("错误")) {
                    recordMediaIds2 = (String) item.get("ident_id");
                }
                if(flag.equals("鉴定")){
                    recordMediaIds2 = (String) item.get("id");
                }
                Log.d("0000088777", "delOrIdentItems: "+recordMediaIds2);
                String filePath = (String) item.get("picpath");
                // uf_cate 1 keeps the picpath, while 2 and 3 use the filePath that
                // getCloudDataListener filled from uf_oldsrc.
                if(uf_cate==1) {
                    filePath = (String) item.get("picpath");
                }
                if(uf_cate==2) {
                    filePath = (String) item.get("filePath");
                }
                if(uf_cate==3) {
                    filePath = (String) item.get("filePath");
                }
                filePath = filePath.replace("!480ZFX","");
                if (flag.equals("鉴定")) {
                    //如果是云端没有网络情况下第一次产生的鉴定图片数据源。
                    if (recordMediaIds2 == null || recordMediaIds2.equals("")) {
                        //如果可以找到本地路径，就是云端pic，没有网络情况下产生的图片
                        if (filePath.contains("http://")) {
                            recordMediaIds.append((filePath).toString() + ",");
                        } else {
                            //先判断是否为云视频 不是则按图片处理
                            if (uf_cate == 1) {
                                String videoPath = (String) item.get("filePath");
                                if (videoPath != null && !videoPath.equals("")) {
                                    //如果找得到http 则代表为真实的云端pic__path路径
                                    //如果找不到http 则还是本地的filePath路径，不需要删除。
                                    if (videoPath.contains("http://")) {
                                        recordMediaIds.append((videoPath).toString() + ",");
                                    }
                                }
                            }
                        }
                    } else {
                        recordMediaIds.append(recordMediaIds2.toString() + ",");
                    }
                }
                //审核页面只会有云端的项
                if (flag.equals("确认") || flag.equals("错误")) {
                    if (recordMediaIds2 != null && !recordMediaIds2.equals("")) {
                        recordMediaIds.append(recordMediaIds2.toString() + ",");
                    }
                }
                //删除本地 还有云端文件 ：recordMediaIds2==null || recordMediaIds2.equals("") 则代表为本地创建；
                if (flag.equals("删除")) { /*如果不是本地创建，会有值*/
                    // A record without an id and without an http path exists only locally, so its
                    // row and file are removed at once and nothing is sent to the server for it.
                    if (recordMediaIds2 == null || recordMediaIds2.equals("")) {
                        //如果可以找到本地路径，就是云端pic，没有网络情况下产生的图片
                        if (filePath.contains("http://")) {
                            recordMediaIds.append((filePath).toString() + ",");
                        } else {
                            deleteRecordItem(item.get("id"));
                        }
                    } else {
                        recordMediaIds.append(recordMediaIds2.toString() + ",");
                    }
                }
            }
        }
        //执行操作
        String delIds = recordMediaIds.toString();
        if (!delIds.equals("")) {
            // The trailing comma is dropped, for example "12,15," becomes "12,15". An empty list
            // sends no request at all.
            delIds = delIds.substring(0, delIds.length() - 1);
            //如果是删除动作  那就删除掉对应的云端素材
            if (flag.equals("删除")) {
                delCloudMedia(delIds);
            }
            //执行操作，如果是鉴定动作，则鉴定掉对应元素
            if (flag.equals("鉴定")) {
                // The ids are re-wrapped as a JSON array, for example ["12","15"]. Identify passes
                // it in the photoIds slot and accept/reject in the acceptIds slot of
                // postIndentifyOrAccept.
                String[] recordMediaIds3 = delIds.split(",");
                //创建字符串类型链表
                List list = new ArrayList(Arrays.asList(recordMediaIds3));
                //传递鉴定结果
                postIndentifyOrAccept(level,identId,identText, new Gson().toJson(list),"",flag);
            }
            //执行操作，如果是审核动作，则审核掉对应元素
            if (flag.equals("确认") || flag.equals("错误")) {
                String[] recordMediaIds3 = delIds.split(",");
                //创建字符串类型链表
                List list = new ArrayList(Arrays.asList(recordMediaIds3));
                //传递审核结果
                postIndentifyOrAccept(level,identId,identText, "",new Gson().toJson(list),flag);
            }
        }

    }



    /**
     * Takes the row id as either a numeric String or an Integer. It loads the row from
     * recordDbAdapter, deletes the row, and then deletes its media file; for video it also deletes
     * the cover image.
     */
    public void deleteRecordItem(Object id) {
        int deleteId = 0;
        if(id instanceof String) {
            deleteId = Integer.parseInt((String) id);
        }else {
            deleteId = (int) id;
        }
        Map<String, Object> delRecord = recordDbAdapter.queryRecordById(deleteId);
        String filePath = (String) delRecord.get("picpath");
        // The file column depends on getMediasType: picpath for images, filePath for video and
        // audio.
        if(getMediasType==0) {
            filePath = (String) delRecord.get("picpath");
        }
        String imagePath = "";
        if(getMediasType==1) {
            filePath = (String) delRecord.get("filePath");
            imagePath = (String) delRecord.get("cover");
        }
        if(getMediasType==2) {
            filePath = (String) delRecord.get("filePath");
        }
        recordDbAdapter.delete(deleteId);
        FileUtil.deleteFile(filePath);
        if(getMediasType==1) {
            FileUtil.deleteFile(imagePath);
        }
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.upCloudBigBtn:
                    ToastUtil.getShortToastByString(Myapplication.getContext(),"调试中，暂不可用");
                    break;

                case R.id.bottomDel:
                    delMediaEvent();
                    break;
                case R.id.ChooseAll:

                    // The old value is captured first so that every counted position is set to its
                    // opposite, and handleAllSelectedOrNot then flips the label and the flag to
                    // match.
                    boolean isAllChecked = mAllSelected;
                    Stream.range(0, mLoadAdapter.getItemCount()).forEach(o -> mSelectionSupport.setItemChecked(o, !isAllChecked));
                    handleAllSelectedOrNot(!isAllChecked);
                    mLoadAdapter.notifyDataSetChanged();
                    // The count is taken after the toggle, so it shows how many positions are now
                    // checked.
                    ChooseTxtTip.setText("已选 " + mSelectionSupport.getCheckedItemCount() + " 张");
                    break;
                case R.id.topclose:
                    LongPressEventChangeToHide();
                    break;
                case R.id.cancelBt:
                    LongPressEventChangeToHide();
                    break;
                case R.id.closeX:
                    // Hides the tip banner for this view only. The negative button of the
                    // checkMore dialog also stores AblumTipShow as false.
                    tipWrap.setVisibility(View.GONE);
                    break;
                case R.id.checkMore:
                    new MaterialDialog.Builder(getActivity())
                            .title("提示")
                            .content("1.网络不好时，你可以先对素材添加鉴定或修改开放状态，等待网络良好时再同步素材。\n" +
                                    "2.同步过的素材在你修改开放状态或鉴定时将会实时同步修改到云端。")
                            .positiveText("确定").negativeColorRes(R.color.dark_text2)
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
                            }).show();
                    break;
                case R.id.chooseT:
                    LongPressEvent();
                    break;
                case R.id.identyBtn:
                    isIdentAndConfirm = false;
                    // Identifying needs a connection and a login status of 1. The result comes
                    // back through onActivityResult, which checks for the IDENTIFY code.
                    if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        if (mSelectionSupport.getCheckedItemCount() > 0) {
                            Intent intent = new Intent(getActivity(), IdentifyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("defaultOn", 1);
                            bundle.putString("mSearchType", "云端词库");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, MediaFragmentCloud.IDENTIFY);
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择需要鉴定的素材");
                        }
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用<鉴定功能>");
                    }
                    break;
                case R.id.isPublic:
                    // Opening requires a selection. setPublic writes the local flag and contacts
                    // the server only when a selected record is synced.
                    int checkedCount = mSelectionSupport.getCheckedItemCount();

                    if (checkedCount > 0) {
                        setPublic(true);
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "开放状态");
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择素材");
                    }
                    break;
                case R.id.isClosed:
                    int N = mSelectionSupport.getCheckedItemCount();

                    if (N > 0) {
                        setPublic(false);
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "非开放状态");
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择素材");
                    }
                    break;
                case R.id.confirmBtns:
                    // Accepting sends the selection as 确认, which postIndentifyOrAccept maps to
                    // handle 1.
                    if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        if (mSelectionSupport.getCheckedItemCount() > 0) {
                            new MaterialDialog.Builder(getActivity())
                                    .title("确认提示")
                                    .content("您确定要接受所选素材的鉴定吗？")
                                    .positiveText("接受").positiveColorRes(R.color.colorPrimary2)
                                    .negativeColorRes(R.color.grey_600)
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            delOrIdentItems("确认",0,"","");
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
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择需要接受鉴定的素材");
                        }
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用该功能");
                    }
                    break;
                case R.id.identyConfirmBtn:
                    // Same flow as identyBtn, but the flag makes postIndentifyOrAccept call the
                    // accept-and-identify endpoint. This button is only made visible for managers.
                    isIdentAndConfirm = true;
                    if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        if (mSelectionSupport.getCheckedItemCount() > 0) {
                            Intent intent = new Intent(getActivity(), IdentifyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("defaultOn", 1);
                            bundle.putString("mSearchType", "云端词库");
                            intent.putExtras(bundle);
                            startActivityForResult(intent, MediaFragmentCloud.IDENTIFY);
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择需要鉴定的素材");
                        }
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用<鉴定功能>");
                    }

                    break;
                case R.id.unAcceptBtns:
                    // Rejecting sends the selection as 错误, which postIndentifyOrAccept maps to
                    // handle 2.
                    if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1) {
                        if (mSelectionSupport.getCheckedItemCount() > 0) {
                            new MaterialDialog.Builder(getActivity())
                                    .title("提示")
                                    .content("您所选素材的鉴定错误吗？")
                                    .positiveText("错误").positiveColorRes(R.color.colorPrimary2)
                                    .negativeColorRes(R.color.grey_600)
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            dialog.dismiss();
                                            delOrIdentItems("错误",0,"","");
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
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择需要接受鉴定的素材");
                        }
                    } else {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用该功能");
                    }
                default:
                    break;
            }
        }
    };

    private void confirmIdent() {
        WaitDialog.show((AppCompatActivity) getActivity(), "接受鉴定中...");
        Map<String, Object> params2 = new HashMap<>();
        params2.put("id",333);
        String url = Constant.URL_DELCLOUDPICINFO;
        OnIsRequestListener<JSONObject> listener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    Log.d("tttttttttttttttt", new Gson().toJson(jsonObject));
                    if (success == 1) {
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.show((AppCompatActivity) getActivity(), "成功！", TipDialog.TYPE.SUCCESS)
                                         .setOnDismissListener(new OnDismissListener() {
                                             @Override
                                             public void onDismiss() {

                                             }
                                         });
                            }
                        });
                    }
                    if (success == 0) {
                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.show((AppCompatActivity) getActivity(), "失败！", TipDialog.TYPE.ERROR)
                                        .setOnDismissListener(new OnDismissListener() {
                                            @Override
                                            public void onDismiss() {

                                            }
                                        });
                            }
                        });

                        //给用户提示弹框的
                        ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.show((AppCompatActivity) getActivity(), "失败！", TipDialog.TYPE.ERROR)
                                .setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {

                                    }
                                });
                    }
                });
                //"如果没有网络的话，给个用户提示弹框"
                ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
            }
        };
        RxNoHttpUtils.rxNohttpRequest().post().url(url).setSign(this).addParameter(params2).builder(JSONObject.class, listener).requestRxNoHttp();
    }

    //删除云端素材
    private void delCloudMedia(String sync_id) {
        // The wait dialog is closed by the failure paths here. On success the TipDialog is shown
        // in its place.
        WaitDialog.show((AppCompatActivity) getActivity(), "删除中...");
        OnIsRequestListener<JSONObject> listener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    Log.d("tttttttttttttttt", new Gson().toJson(jsonObject));
                    if (success == 1) {
                        //按 sync_id 找到本地对应的记录并删除
                        String[] recordMediaIds3 = sync_id.split(",");
                        for(int i=0;i<recordMediaIds3.length;i++){
                            Map<String, Object> queryData = recordDbAdapter.queryRecordByWhere("sync_id=?", recordMediaIds3[i]);
                            if(queryData != null) {
                                deleteRecordItem((int)queryData.get("id"));
                            }
                        }

                        CommonUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.show((AppCompatActivity) getActivity(), "成功！", TipDialog.TYPE.SUCCESS)
                                        .setOnDismissListener(new OnDismissListener() {
                                            @Override
                                            public void onDismiss() {

                                            }
                                        });
                            }
                        });
                        // After deletion the list is rebuilt from page 1, because the removed
                        // positions would otherwise still be shown.
                        initDbData();
                        recordCloudSections = new ArrayList<>();
                        globalPage = 1;
                        getCloudData(globalPage);
                    }
                    if (success == 0) {
                        WaitDialog.dismiss();
                        //给用户提示弹框的
                        ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                //"如果没有网络的话，给个用户提示弹框"
                WaitDialog.dismiss();
                ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
            }
        };
        // The endpoint follows getMediasType and falls back to the picture endpoint for other
        // values.
        String url = Constant.URL_DELCLOUDPICINFO;
        if(getMediasType==0) {
            url = Constant.URL_DELCLOUDPICINFO;
        }
        if(getMediasType==1) {
            url = Constant.URL_DELCLOUDVIDEOINFO;
        }
        if(getMediasType==2) {
            url = Constant.URL_DELCLOUDAUDIOINFO;
        }
        Map<String, Object> params2 = new HashMap<>();
        params2.put("id",sync_id);
        // setSign(this) tags the request with this fragment, the same object onDestroyView passes
        // to RxNoHttpUtils.cancel.
        RxNoHttpUtils.rxNohttpRequest().post().url(url).setSign(this).addParameter(params2).builder(JSONObject.class, listener).requestRxNoHttp();
    }

    public void dologin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    /**
     * Offline shows a toast. On Wi-Fi ConfirmUpload runs directly, and on a metered connection a
     * dialog that cannot be cancelled asks first. Starting from the dialog disables upCloudBigBtn
     * until LongPressEventChangeToHide enables it again.
     */
    public void showUpLoadDialog() {
        if(NetworkUtils.isConnected()==false) {
            ToastUtil.getShortToastByString(Myapplication.getContext(),"无网状态下不能使用同步功能");
        }else  {
            if(NetworkUtils.isWifiConnected()==true) {
                ConfirmUpload();
            }else {
                new MaterialDialog.Builder(getActivity())
                        .title("同步素材到云端")
                        .iconRes(R.drawable.cloudicon2)
                        .limitIconToDefaultSize()
                        .content("当前非Wifi网络，将使用数据流量同步，您确定开始同步？")
                        .positiveText("开始同步").positiveColorRes(R.color.colorPrimary)
                        .negativeColorRes(R.color.grey_500)
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                ConfirmUpload();
                                upCloudBigBtn.setClickable(false);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                upCloudBigBtn.setClickable(true);
                            }
                        })
                        .cancelable(false)
                        .show();
            }
        }
    }

    public void ConfirmUpload() {
    }


    //开放非开放------start
    private void setPublic(boolean isPublic) {
        SparseBooleanArray checkedItemPosition = mSelectionSupport.getCheckedItemPositions();
        StringBuilder builder = new StringBuilder();
        Stream.range(0, checkedItemPosition.size()).filter(checkedItemPosition::valueAt).forEach(x -> builder.append(checkedItemPosition.keyAt(x) + " "));
        List<RecordSection> delAllMediaList = mLoadAdapter.getData();
        int checkedCount = mSelectionSupport.getCheckedItemCount();
        for (int i = 0; i < checkedCount; i++) {
            int delPostion = checkedItemPosition.keyAt(i);
            //得到对应的主键
            Map<String, Object> delRecord = (Map<String, Object>) delAllMediaList.get(delPostion).t.get("data");
            ContentValues mContentValues = new ContentValues();
            mContentValues.put("isPublic", isPublic ? 1 : 0);
            mediaDbAdapter.updateRecord("sync_id", delRecord.get("sync_id"), mContentValues);
        }
        //是否有已同步的项
        boolean needRequest = false;
        for (int i = 0; i < mSelectionSupport.getCheckedItemCount(); i++) {
            Map<String, Object> delRecord = (Map<String, Object>) delAllMediaList.get(checkedItemPosition.keyAt(i)).t.get("data");
            int isSync = (int) delRecord.get("isSync");
            if (isSync == 1) {
                needRequest = true;
                break;
            }
        }
        //只要有一个图片是同步过去的，就会发送请求
        if (needRequest == true) {
            globalPosttype = 1;
            postPublicStatus(isPublic ? 1 : 0,"");
        }
        LongPressEventChangeToHide();
    }


    //开放非开放------end
    private void LongPressEvent() {
        mLoadAdapter.setShowBox(true);
        isLongPress = true;
        topToolBar.setVisibility(View.VISIBLE);
        bottomToolBar.setVisibility(View.VISIBLE);
        ChooseTxtTip.setText("已选 " + mSelectionSupport.getCheckedItemCount() + " 张");
    }

    /**
     * Leaves selection mode and resets the selection, the select-all state and the upload button.
     */
    private void LongPressEventChangeToHide() {
        isLongPress = false;
        topToolBar.setVisibility(View.GONE);
        bottomToolBar.setVisibility(View.GONE);
        ChooseTxtTip.setText("已选 0 张");
        // Whatever this loop sets is wiped by clearChoices two lines later, so the selection ends
        // up empty either way.
        for (int i = 0; i < mLoadAdapter.getItemCount(); i++)
            mSelectionSupport.setItemChecked(i, !mAllSelected);
        mLoadAdapter.setShowBox(false);
        mSelectionSupport.clearChoices();
        mAllSelected = false;
        text_ChooseAll.setText("全选");
        cb_check_ChooseAll.setChecked(false);
        upCloudBigBtn.setClickable(true);
    }

    private OnIsRequestListener<JSONObject> getCloudDataListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                // success 1 carries a page of records, -1 refreshes from the data already loaded,
                // and 0 with page 1 empties the list.
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
                Log.d("55555555555555555", new Gson().toJson(jsonObject));
                boolean isClear;
                if (success == 1) {
                    JSONArray JsonPhotoList = jsonObject.getJSONArray("data");
                    String pageTotal = jsonObject.getString("page_total");
                    // The server's page_total is shown as the cloud count.
                    TvtotalPicsCloud.setText(pageTotal);

                    //处理之后 加载到下面的集合里面
                    for (int i = 0; i < JsonPhotoList.length(); i++) {
                        JSONObject jsonIndex = JsonPhotoList.getJSONObject(i);
                        String srcPath = jsonIndex.getString("uf_src");
                        // Only thumbnails load in the grid to save traffic: the suffix is appended
                        // for the one host that serves them, and delOrIdentItems and the preview
                        // later strip or replace it.
                        if (srcPath.contains("files.app.example"))
                            srcPath = srcPath + "!480ZFX";//列表只加载缩略图，节省流量
                        int uf_cate = jsonIndex.getInt("uf_cate");//素材类型
                        //鉴定状态，如果数据源为未鉴定，则显示未鉴定状态，否则就是已鉴定
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", jsonIndex.getString("uf_id"));
                        map.put("picpath", srcPath);//预览图
                        map.put("ident_date", jsonIndex.getString("ident_date"));
                        map.put("ident_id", jsonIndex.getString("ident_id"));
                        // isIdent is 0 only on the 未鉴定 list and isSure is 0 only on the 待审核 list,
                        // so the item flags follow the list being shown rather than fields in the
                        // response.
                        map.put("isIdent", dataType.equals("未鉴定") ? 0 : 1);
                        map.put("isSure", dataType.equals("待审核") ? 0 : 1);
                        map.put("user_name", jsonIndex.getString("user_name"));
                        map.put("ident_name", jsonIndex.getString("ident_name"));
                        map.put("ident_name_zh", jsonIndex.getString("ident_name_zh"));
                        map.put("sync_id",jsonIndex.getString("sync_id"));
                        map.put("isSync", 1);
                        map.put("uf_cate",uf_cate);
                        map.put("user_head",jsonIndex.getString("user_head"));

                        // For video and audio (uf_cate 2 and 3) uf_oldsrc is kept under filePath,
                        // which is where delOrIdentItems looks for those types.
                        if(uf_cate==2) {
                            map.put("filePath",jsonIndex.getString("uf_oldsrc"));
                        }

                        if(uf_cate==3) {
                            map.put("filePath",jsonIndex.getString("uf_oldsrc"));
                        }
                        Map<String, Object> mRecordSection = new HashMap<>();
                        // type "cloud" makes the preview use "id" as the cloud id. The "local"
                        // branch there reads cloudId instead.
                        mRecordSection.put("type", "cloud");//type表明，数据来源
                        mRecordSection.put("data", map);
                        mRecordSection.put("time", 0);
                        recordCloudSections.add(new RecordSection(mRecordSection));
                    }
                    isClear =false;
                    // initDbData hands the whole accumulated list to setData, which sees its total
                    // size. For example, page 1 with 200 rows gives 200 and loadMoreComplete. Page
                    // 2 with 50 rows gives 250, again loadMoreComplete, and the check below then
                    // ends paging because the page itself had 50 rows, fewer than 200.
                    initDbData();
                    if (JsonPhotoList.length() < PER_PAGE_SIZE) {
                        mLoadAdapter.loadMoreEnd(false);
                    }

                } else {
                    isClear = false;
                }
                //说明为空
                if(success==-1) {
                    initDbData();
                    mLoadAdapter.loadMoreEnd(false);
                }
                if(success == 0){
                    //判断是否为第一页,如果是,清空再加入
                    if(globalPage == 1){
                        isClear = true;
                        mLoadAdapter.setNewData(new ArrayList<>());
                    }
                    setData(isClear, new ArrayList<>());
                    if(globalPage == 1){
                        TvtotalPicsCloud.setText("0");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // load failed
            if (globalPage > 1) {
                globalPage--;
            }
            mLoadAdapter.loadMoreFail();
            // Stops the refresh spinner on the next message-queue turn.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.setRefreshing(false);
                }
            }, 0);
        }
    };

    /**
     * 待审核 and 已确认 use the confirmation list with complate 0 or 1, and every other dataType uses
     * the identification list. Every request sends the BioType filter, the page, the page size and
     * the project sync_id.
     */
    private void getCloudData(int page) {
        Map<String, Object> params = new HashMap<>();
        String url = Constant.URL_PROJECTIDENTLIST;
        if(dataType.equals("待审核")||dataType.equals("已确认")) {
            url = Constant.URL_PROJECTSURELIST;
            if(dataType.equals("已确认")) {
                params.put("complate", 1);
            }else {
                params.put("complate",0);
            }
        }
        if(dataType.equals("未鉴定")) {
            url = Constant.URL_PROJECTIDENTLIST;
        }
        params.put("type", BioType);
        params.put("page", page);
        params.put("limit", PER_PAGE_SIZE);
        params.put("sync_id", sync_id);
        // With NoHttp's REQUEST_NETWORK_FAILED_READ_CACHE mode, a cached response is used only
        // when the network request fails.
        RxNoHttpUtils.rxNohttpRequest().post().setSign(this).url(url).addParameter(params).setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE).builder(JSONObject.class, getCloudDataListener).requestRxNoHttp();
    }


    /**
     * Repaints the grid from the current recordCloudSections.
     */
    private void initDbData() {
        recordLocalSections = new ArrayList<>();
        getDbData();

    }
    private void getDbData() {
        // Passing true replaces the adapter data with the accumulated list instead of appending to
        // it.
        setData(true, recordCloudSections);//用已加载的云端数据刷新列表
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The spinner stops 200ms after the repaint whatever the outcome of the network
                // request.
                mRefreshLayout.setRefreshing(false);
            }
        }, 200);
    }

    /**
     * Builds the selection helper before the adapter because the adapter receives it to draw
     * checked states. The item layout follows getMediasType, with the picture layout used for 0
     * and for unknown values.
     */
    private void initAdapter() {
        int Layout = R.layout.item_ablum_item2;

        if(this.getMediasType==2) {
            Layout = R.layout.item_audio_mod;
        }
        if(this.getMediasType==1) {
            Layout = R.layout.item_video_mod;
        }
        mSelectionSupport = new ItemSelectionSupport(recyclerView, false);
        mSelectionSupport.setChoiceMode(ItemSelectionSupport.ChoiceMode.MULTIPLE);
        mLoadAdapter = new MediasListAdapter2(Layout, R.layout.def_record_section_head2, mSelectionSupport,false,getMediasType);
        //开启滑动到底自动加载功能
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                    // The page counter moves forward before the request, and
                    // getCloudDataListener.onError moves it back on failure.
                    globalPage++;
                    getCloudData(globalPage);
            }
        }, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());
        recyclerView.setAdapter(mLoadAdapter);
        mLoadAdapter.enableLoadMoreEndClick(true);
        //添加点击监听
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, final int i) {
                // The tapped record's uf_cate and map are captured here and decide the
                // cloud-button action for every page of this preview.
                Map<String, Object> delRecord = (Map<String, Object>) mLoadAdapter.getData().get(i).t.get("data");
                int uf_cate = (int) delRecord.get("uf_cate");
                Log.d("MXXXXXXXXXXX", new Gson().toJson(delRecord));
                int dataSourYdeNum = mLoadAdapter.getItemCount();
                List<RecordSection> delAllMediaList = new ArrayList<>();
                List<ImageInfo> imageInfoList = new ArrayList<>();
                int index = 0;
                // Above 500 items only the tapped one goes to the preview, at index 0. Otherwise
                // the full list is passed with index i. For example, tapping item 42 of 600 opens
                // a one-image preview.
                if (dataSourYdeNum > 500) {
                    delAllMediaList.add(mLoadAdapter.getData().get(i));
                } else {
                    delAllMediaList = mLoadAdapter.getData();
                    index = i;
                }
                for (int de = 0; de < delAllMediaList.size(); de++) {
                    Map<String, Object> delRecord2 = (Map<String, Object>) delAllMediaList.get(de).t.get("data");
                    String type = (String) delAllMediaList.get(de).t.get("type");
                    String picPath = (String) delRecord2.get("picpath");
                    String user_name = (String) delRecord2.get("user_name");
                    String headImage = (String) delRecord2.get("user_head");
                    // Avatar URLs from the thumbnail host get the small-size suffix once, and the
                    // !480ZFX grid thumbnail suffix is swapped for the !1280wobless one for the
                    // full view.
                    if(headImage.contains("files.app.example") && !headImage.contains("!100ZFX")) {
                        headImage = headImage + "!100ZFX";
                    }
                    if (picPath.contains("!480ZFX")) {
                        picPath = picPath.replace("!480ZFX", "!1280wobless");
                    }
                    // The cloud id defaults to "0". Cloud rows use their "id", and local rows use
                    // cloudId when it is present.
                    String cloud_id = "0";
                    if(type.equals("local") && delRecord2.get("cloudId") != null){
                        cloud_id = (String) delRecord2.get("cloudId");
                    }
                    if(type.equals("cloud")){
                        cloud_id = (String) delRecord2.get("id");
                    }
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setOriginUrl(picPath);
                    imageInfo.setThumbnailUrl(picPath);
                    imageInfo.setCloudId(cloud_id);
                    imageInfo.setSyncId(sync_id);
                    imageInfo.setManager(isManager);
                    imageInfo.setUserName(user_name);
                    imageInfo.setUserAvatar(headImage);
                    imageInfoList.add(imageInfo);
                }
                ImagePreview.getInstance()
                        .setImageInfoList(imageInfoList)
                        .setContext(Objects.requireNonNull(getActivity()))

                        .setShowDownButton(false)
                        .setEnableClickClose(true)
                        .setShowCloseButton(true)
                        .setShowInfoPanel(true)
                        .setIndex(index)
                        .setOnCloudClickListener(new OnCloudClickListener() {
                            @Override
                            public void onClick(Activity activity, View view, int position) {
                                // For images (uf_cate 1) a web page is built from the cloud id of
                                // the page being viewed. Other types open BrowserActivity with the
                                // tapped record's id and type.
                                if(uf_cate==1) {
                                    String imageUrl ="http://api.service.example/album/photo/mobile/1/id/"+imageInfoList.get(position).getCloudId() ;
                                    openBrowser(imageUrl);
                                }else {
                                    openBrowser2(delRecord);
                                }
                            }
                        }).start();
            }
        });
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, final int i) {
                VibrateHelp.vSimple(getActivity(), 80);
                //有些情况下代码调用长按事件，那么这里强制修正为多选模式。
                if (mSelectionSupport.getChoiceMode() == ItemSelectionSupport.ChoiceMode.NONE) {
                    mSelectionSupport.setChoiceMode(ItemSelectionSupport.ChoiceMode.MULTIPLE);
                    mSelectionSupport.clearChoices();
                    mSelectionSupport.setItemChecked(i, true);
                } else {
                    if (mSelectionSupport.isItemChecked(i)) {
                        mSelectionSupport.setItemChecked(i, false);
                    } else {
                        mSelectionSupport.setItemChecked(i, true);
                    }
                }
                mLoadAdapter.notifyItemChanged(i);
                LongPressEvent();
                return false;
            }
        });
        //勾选框点击事件
        mLoadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, final int i) {
                // Only taps on the checkbox wrapper change the selection. Select-all is cleared
                // first and set again below if the checked count reaches the adapter's item count.
                if (view.getId() == R.id.cb_checkWrap) {
                    //震动
                    VibrateHelp.vSimple(getActivity(), 10);
                    mAllSelected = false;

                    //单个添加
                    if (mSelectionSupport.isItemChecked(i)) {
                        mSelectionSupport.setItemChecked(i, false);
                    } else {
                        mSelectionSupport.setItemChecked(i, true);
                    }
                    mLoadAdapter.notifyItemChanged(i);
                    CommonUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SparseBooleanArray checkedItemPosition = mSelectionSupport.getCheckedItemPositions();
                            // The label is rewritten after the toggle. It becomes 已全选 when the
                            // checked count equals getItemCount.
                            ChooseTxtTip.setText("已选择(" + mSelectionSupport.getCheckedItemCount() + ")");
                            StringBuilder builder = new StringBuilder();
                            Stream.range(0, checkedItemPosition.size()).filter(checkedItemPosition::valueAt).forEach(x -> builder.append(checkedItemPosition.keyAt(x) + ","));
                            if (mSelectionSupport.getCheckedItemCount() == mLoadAdapter.getItemCount()) {
                                mAllSelected = true;
                                ChooseTxtTip.setText("已全选(" + mSelectionSupport.getCheckedItemCount() + ")");
                            }
                        }
                    });
                }
            }
        });

        // notDataView is the empty view that setData installs when there is nothing to show.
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

    private void openBrowser(String imageUrl) {
        Intent intent = new Intent(getActivity(), CommonBrowserPageActivity.class);
        // One base address prefix is replaced by another before the URL is passed to
        // CommonBrowserPageActivity.
        if(imageUrl.contains("http://www.site.example/")){
            imageUrl = imageUrl.replace("http://www.site.example/", "http://api.service.example/");
        }
        intent.putExtra("mBoundUrl", imageUrl);
        intent.putExtra("mBoundTit", "云端图片");
        startActivity(intent);
    }


    private void openBrowser2(Map<String, Object> delRecord2) {
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        // The record's "id" must be a numeric String for parseInt, which holds for rows built from
        // uf_id in getCloudDataListener.
        int id = Integer.parseInt((String) delRecord2.get("id"));
        int mBoundMediaType = (int) delRecord2.get("uf_cate");
        intent.putExtra("mBoundPicId", id);
        intent.putExtra("mBoundMediaType", mBoundMediaType);
        startActivity(intent);
    }

    /**
     * When isRefresh is true, a non-empty list replaces the data, an empty list with nothing
     * loaded shows notDataView, and an empty list with rows loaded leaves those rows alone. When
     * isRefresh is false, the list is appended, or notDataView is shown if both the list and the
     * adapter are empty.
     */
    private void setData(boolean isRefresh, final List data) {
        int size;
        // Counts only data rows by subtracting the empty view, header and footer counts from the
        // adapter's item count.
        int delOldMediaListNum = mLoadAdapter.getItemCount() - mLoadAdapter.getEmptyViewCount()- mLoadAdapter.getHeaderLayoutCount() - mLoadAdapter.getFooterLayoutCount();
        Log.d("JJJJJJJJJJJJJJJJJJJJKK","dfds"+delOldMediaListNum);
        if (data == null) {
            size = 0;
        } else {
            size = data.size();
        }
        if (isRefresh) {
            //判断一下是否之前已经加载过条目了,如果已加载替换setNewData
            if(size == 0 && delOldMediaListNum == 0){
                mLoadAdapter.setEmptyView(notDataView);
            } else if(size != 0) {
                mLoadAdapter.setNewData(data);
            }

        } else {
            if (size > 0) {
                mLoadAdapter.addData(data);
            } else {
                if(delOldMediaListNum == 0){
                    mLoadAdapter.setEmptyView(notDataView);
                }
            }
        }
        //当前一页的数量等于预设的数量，认为有下一页
        if (size < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View mScrollView) {
    }

    /**
     * When selection mode is on, the press only leaves that mode. Otherwise it goes on to
     * onBackPressedSupport.
     */
    public void checkBack() {
        if (isLongPress) {
            LongPressEventChangeToHide();
            return;
        } else {
            onBackPressedSupport();
        }
    }

    /**
     * 获取选中且已同步项的云端id
     */
    public String getPicCloudId() {
        SparseBooleanArray checkedItemPosition = mSelectionSupport.getCheckedItemPositions();
        StringBuilder builder = new StringBuilder();
        Stream.range(0, checkedItemPosition.size()).filter(checkedItemPosition::valueAt).forEach(x -> builder.append(checkedItemPosition.keyAt(x) + ","));
        List<RecordSection> delAllMediaList = mLoadAdapter.getData();
        //需要传给后台的id
        StringBuilder recordMediaIds = new StringBuilder();
        //选中哪些项
        int NumPhotoItems = mSelectionSupport.getCheckedItemCount();
        for (int i = 0; i < NumPhotoItems; i++) {
            int PicPostion = Integer.parseInt(builder.toString().split(",")[i]);
            if (mSelectionSupport.isItemChecked(PicPostion)) {
                Map<String, Object> delRecord = (Map<String, Object>) delAllMediaList.get(PicPostion).t.get("data");
                int isSync = (int) delRecord.get("isSync");
                if (isSync == 1) {
                    recordMediaIds.append((String) delRecord.get("id") + ",");
                }
            }
        }
        //去掉末尾的逗号
        String delIds = recordMediaIds.toString();
        delIds = delIds.substring(0, delIds.length() - 1);
        return delIds;
    }



    /**
     * Sends an identification or review result. The endpoint and parameters follow dataType. On
     * success it leaves selection mode and posts "updateBioType", which this fragment also
     * receives and answers by reloading page 1, followed by "getProjectNewInfo".
     */
    private void postIndentifyOrAccept(int level,String identId,String identText, String photoIds,String acceptIds,String flag) {
        OnIsRequestListener<JSONObject> listener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int success = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    if (success == 1) {
                        if(dataType.equals("待审核")) {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "审核成功");
                        }
                        if(dataType.equals("未鉴定")){
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "鉴定成功");
                        }
                        //切换状态
                        LongPressEventChangeToHide();
                        EventBus.getDefault().post(new PostEvent("updateBioType",BioType+""));//更新审核页面
                        EventBus.getDefault().post(new PostEvent("getProjectNewInfo"));
                    }
                    if (success == 0) {
                        //给用户提示弹框的
                        ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                //"如果没有网络的话，给个用户提示弹框"
                ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
            }
        };
        Map<String, Object> params = new HashMap<>();
        String url = Constant.URL_NEEDPOSTPHOTOSIDENT;
        // On the review list, ids carries the acceptIds JSON and handle is 1 for 确认 and 2 for 错误.
        if(dataType.equals("待审核")) {
            url = Constant.URL_NEEDPOSTPHOTOSACCEPT;
            params.put("sync_id", sync_id);
            params.put("ids", acceptIds);
            if(flag.equals("确认")) {
                params.put("handle", 1);
            }
            if(flag.equals("错误")) {
                params.put("handle", 2);
            }
        }
        if(dataType.equals("未鉴定")||dataType.equals("已确认")) {
            url = Constant.URL_NEEDPOSTPHOTOSIDENT;
            // The isIdentAndConfirm flag set by the button that opened IdentifyActivity chooses
            // between the two identify endpoints.
            if(isIdentAndConfirm) {
                url = Constant.URL_NEEDPOSTPHOTOSACCEPTANDIDENT;
            }
            // Level -1 with text sends only the part before the first '|' as identname. Any other
            // case sends the level, the taxon id and the project sync_id.
            if(level == -1&&!identText.equals("")) {
                String[] identName = identText.split("\\|");
                params.put("identname", identName[0]);
            }else {
                params.put("level", level);
                params.put("identid", identId);
                params.put("sync_id", sync_id);
            }
            params.put("ids", photoIds);
        }

        Log.d("KJSSSSSSSSSSSSSSS", new Gson().toJson(params));
        RxNoHttpUtils.rxNohttpRequest().post().url(url).addParameter(params).builder(JSONObject.class, listener).requestRxNoHttp();
    }


    /**
     * Only failures are reported to the user. A success changes nothing on screen because
     * setPublic has already updated the local rows and left selection mode.
     */
    private OnIsRequestListener<JSONObject> postPublicStatusListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message = jsonObject.getString("message");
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

    /**
     * Status 1 calls the open endpoint and any other value calls the close endpoint. The ids come
     * from request_id when globalPosttype is 0, and otherwise from the current selection through
     * getPicCloudId.
     */
    private void postPublicStatus(int status,String request_id) {
        String url = "";
        //控制开放状态
        if (status == 1) {
            url = Constant.URL_POSTALBLUMOPEN;
        } else {
            url = Constant.URL_POSTALBLUMCLOSE;
        }
        String needRequestIds = "";
        if(globalPosttype==0){
            needRequestIds = request_id;
        }else{
            needRequestIds = getPicCloudId();
        }
        RxNoHttpUtils.rxNohttpRequest().post().url(url).addParameter("id", needRequestIds).builder(JSONObject.class, postPublicStatusListener).requestRxNoHttp();
    }


    //鉴定页返回的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is compared with IDENTIFY; the request code is not checked.
        if (resultCode == MediaFragmentCloud.IDENTIFY) {
            //向IdentifyCallback方法传对应的id和鉴定时间，找不到值则给默认值0
            String username = UserPreference.getInstance().getString("username", null);
            String  usertrueName = UserPreference.getInstance().getString("usertruename", null);
            String  userid = UserPreference.getInstance().getString("userid", null);
            // A non-empty real name from preferences replaces the login name.
            if (usertrueName != null && !usertrueName.equals("")) username = usertrueName;
            if(data != null) {
                String identText = data.getStringExtra("identText");
                int identLevel = data.getIntExtra("identLevel", 0);
                String identDate = DateUtil.GetcueDate(System.currentTimeMillis(),DateUtil.FORMAT_YMD);
                String identNum = "0";
                // The taxon id extra depends on the level: 2 reads Family_id, 3 reads Genus_id, 4
                // reads Species_id. Any other level keeps "0", and a missing identLevel defaults
                // to 0.
                if(identLevel == 3) {
                    identNum = data.getStringExtra("Genus_id");
                }
                if(identLevel == 2) {
                    identNum = data.getStringExtra("Family_id");
                }
                if(identLevel == 4) {
                    identNum = data.getStringExtra("Species_id");
                }
                IdentifyCallback(identNum, identLevel,userid,username,identDate,"1",identText);
            }
        }
    }

    /**
     * Of its arguments, only the level, the taxon id and the text reach delOrIdentItems, which
     * runs the 鉴定 flow on the current selection.
     */
    public void IdentifyCallback(String itemIdentNum, int itemIdentLevel,String userid, String username,String identDate,String up,String identText) {
        Log.d("KKKKKKKKKKKjjjj",itemIdentLevel+"|"+itemIdentNum+"|"+identText);
        delOrIdentItems("鉴定",itemIdentLevel,itemIdentNum,identText);
    }
    @Override
    public boolean onBackPressedSupport() {
        // Returning true consumes the back press while selection mode is on.
        if (isLongPress) {
            LongPressEventChangeToHide();
            return true;
        } else {
            return super.onBackPressedSupport();
        }
    }

    /**
     * Replaces the type filter, clears the grid and the accumulated pages, and fetches page 1
     * again.
     */
    public void refreshList(int bioType) {
        BioType = bioType;
        recordCloudSections = new ArrayList<>();
        mLoadAdapter.setNewData(recordCloudSections);
        Log.d("ffffffffffffffff",BioType+"|"+sync_id+"|");
        globalPage = 1;
        getCloudData(globalPage);
    }

    @Subscribe
    public void onPostEvent(PostEvent postEvent) {
        String tagMsg = postEvent.getMsg();
        switch (tagMsg) {
            // A value is optional: without one the previous BioType stays. In both cases selection
            // mode ends and the list reloads from page 1, the same reload that refreshList does.
            case "updateBioType":
                if(postEvent.getValue()!=null){
                    BioType = Integer.parseInt(postEvent.getValue());
                }
                //切换状态页
                LongPressEventChangeToHide();

                recordCloudSections = new ArrayList<>();
                mLoadAdapter.setNewData(recordCloudSections);
                Log.d("ffffffffffffffff",BioType+"|"+sync_id+"|");
                globalPage = 1;
                getCloudData(globalPage);
                break;
            // Only leaves selection mode, without reloading. Messages other than the two cases
            // here are ignored.
            case "updateRecord":
                //切换状态页
                LongPressEventChangeToHide();
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering pairs with the register call in onCreateView. cancel(this) drops the
        // requests that were tagged with setSign(this).
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(this);
    }

}
