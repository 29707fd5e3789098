/*
 * Shows a full-screen bottom panel that counts how many records and linked pictures, videos and
 * audio files are synced, and starts and tracks their upload. The constructor inflates the layout,
 * reads project and request data, registers with EventBus and loads counts through initDbData.
 * initDbData works on a worker thread, fills uploadTypeMapList and hands it to the adapter through
 * setData on the UI thread. Pressing the start button either asks SyncUtil to update the project
 * first or goes straight to startSyncRecord; progress, completion and failure then arrive as
 * PostEvent messages handled in onPostEvent. dismiss plays the exit animation, unregisters from
 * EventBus and cancels pending requests, and the window itself closes only when that animation
 * ends.
 */
package com.dranono.android.kunappcollect.utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.UploadTypeAdapter;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A PopupWindow that fills the screen: the mask view dims the background and the panel view slides
 * up from the bottom. Each instance registers with EventBus in its constructor and is unregistered
 * only in dismiss.
 */
public class CreateUploadPopup extends PopupWindow {
    private int resourceId;
    private ListView listView;
    private View view, masker, panel;
    private View conentView;
    /**
     * Distance the panel is pushed down when hidden: its measured height plus 5dp, set once after
     * the first layout and used by both animations.
     */
    private float translationYfloat;
    private TextView stratSyncBtn;
    private View notDataView, errorView;
    private ProgressWheel progressWheel;
    private TextView title;
    private Activity mContext;
    private float bgAlpha = 1f;
    private boolean bright = false;
    private LinearLayout bottom_nav_block;
    /**
     * True when the pictures, videos and audio rows are shown and synced along with records; the
     * switch sets it, and it decides whether initDbData builds four rows or one.
     */
    private boolean canSyncResource = true;
    private SwitchCompat showSanSyncResource;
    /**
     * Set when any row has fewer synced items than total items, and makes the start button
     * visible; only initDbData sets it.
     */
    private boolean showUploadBtn = false;
    private boolean needUploadPic = false;
    private boolean needUploadVideo = false;
    private boolean needUploadAudio = false;
    private RecyclerView recyclerView;
    /**
     * One map per row, in fixed order: records at index 0, then pictures, videos and audio at 1 to
     * 3. Each map holds isChecked, status, max, progress, iconCover and title, and AllCompelete
     * and updateUploadTypeListUI edit rows by these indexes.
     */
    private List<Map<String, Object>> uploadTypeMapList = new ArrayList<>();
    private UploadTypeAdapter mLoadAdapter;
    private List<String> RecordErrorIds = new ArrayList<>();
    private List<String> mediaErrorIds = new ArrayList<>();
    /**
     * True from the moment the start button is pressed until AllCompelete or a failure event
     * clears it; while set, taps on the mask are ignored and the cancel button asks before
     * stopping.
     */
    private boolean isUploading = false;
    private AnimUtil animUtil;
    private Map<String, Object> parameters;
    private Map<String, Object> projectData = new HashMap<>();
    private String globalProjectCover;
    /**
     * Read from requestObj. projectId 9999 selects the record-only path in the start button and in
     * initDbData, and onlyUploadType 10 together with it widens the counts to every record in the
     * table.
     */
    private int projectId,TplId,onlyUploadType;
    private ImageView iv_qr_code;
    private boolean setStatusBarDark = false;
    private boolean isNavigationBarExist = false;
    private View cancelBtn;
    /**
     * projectSyncId comes from the project row or is built from TplId; rel_record_sync_ids, when
     * not empty, limits counts to one record and is expected in the form id_addTime;
     * recordTableName is the table records are counted in.
     */
    private String projectSyncId,rel_record_sync_ids,recordTableName;


    /**
     * requestObj must hold Integer values under projectId, TplId and onlyUploadType, since they
     * are cast and unboxed, and String values under rel_record_sync_ids and project_Tpl_name.
     * outsideTouchable adds focus, outside touch and a transparent background; setStatusBarDark is
     * applied when shown and passed again on dismiss.
     */
    public CreateUploadPopup(final Activity mContext, Map<String,Object> requestObj, boolean outsideTouchable, boolean setStatusBarDark) {
        // 加载popupWindow的布局文件
        conentView = ((LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_upload, null);
        // 设置宽度和高度
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        this.mContext = mContext;
        this.setStatusBarDark = setStatusBarDark;
        setContentView(conentView);
        // 允许点击外部消失
        if(outsideTouchable){
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            //设置背景颜色
            ColorDrawable cd = new ColorDrawable(0x000000);
            //设置弹出窗体的背景
            this.setBackgroundDrawable(cd);
        }
        update();
        // No window animation is set, because entry and exit are animated on the mask and panel
        // views by enterAnimator and exitAnimator.
        setAnimationStyle(0);
        // 布局完成后初始化面板位置并启动进场动画
        conentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {//对视图进行测量后，获取高度，并对相关view进行初始化
                // This runs after the first layout, when panel has a height. For example, a 300px
                // panel where 5dp converts to 10px gives 310, so the panel starts fully below its
                // resting place.
                translationYfloat= panel.getHeight()+DensityUtil.dp2px(5f);
                panel.setTranslationY(translationYfloat);
                // Removing the listener keeps later layouts from resetting the panel offset and
                // replaying the entry animation.
                conentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                enterAnimator();//启动进场动画
            }
        });
        bottom_nav_block = (LinearLayout) conentView.findViewById(R.id.bottom_nav_block);
        masker = conentView.findViewById(R.id.masker);
        panel = conentView.findViewById(R.id.panel);
        stratSyncBtn = (TextView) conentView.findViewById(R.id.stratSyncBtn);
        cancelBtn = conentView.findViewById(R.id.cancel);
        iv_qr_code = (ImageView) conentView.findViewById(R.id.iv_qr_code);
        progressWheel = (ProgressWheel) conentView.findViewById(R.id.rcv_load);
        title = (TextView) conentView.findViewById(R.id.title);
        recyclerView = (RecyclerView) conentView.findViewById(R.id.recyclerView);
        showSanSyncResource = (SwitchCompat) conentView.findViewById(R.id.showSanSyncResource);
        masker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the mask close the window only when no upload is running.
                if(!isUploading){
                    dismiss();
                }
            }
        });
        // Clipping is turned off in both branches so the window can extend under the system bars;
        // when the navigation bar is visible, bottom_nav_block takes its height so the panel
        // content sits above it.
        if(ScreenUtil.isNavBarHide(mContext)){
            setClippingEnabled(false);
        }else{
            setClippingEnabled(false);
           ViewGroup.LayoutParams params = bottom_nav_block.getLayoutParams();
            params.height = (int) ScreenUtil.getNavigationHeight(mContext);
            bottom_nav_block.setLayoutParams(params);
        }
        // onPostEvent receives sync progress only while this registration lasts, and dismiss ends
        // it.
        EventBus.getDefault().register(this);
        CommonDbAdapter dbHelper = new CommonDbAdapter(mContext,"project");
        projectId = (int)requestObj.get("projectId");
        TplId = (int)requestObj.get("TplId");
        // If no project row is found, an empty cover and a sync id built from TplId are used
        // instead.
        projectData = dbHelper.queryRecordById(projectId);
        if(projectData != null){
            globalProjectCover = (String) projectData.get("projectCover");
            projectSyncId = (String) projectData.get("syncId");
        }else{
            globalProjectCover = "";
            projectSyncId = "1_1000000000_"+TplId;
        }

        rel_record_sync_ids = (String) requestObj.get("rel_record_sync_ids");
        recordTableName = (String) requestObj.get("project_Tpl_name");

        onlyUploadType = (int) requestObj.get("onlyUploadType");
        // Turning the switch on rebuilds all four rows from the database; turning it off keeps
        // only the record row. The off branch reads index 0, so it needs initDbData to have added
        // at least one row first.
        showSanSyncResource.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                switch (buttonView.getId()){
                    case R.id.showSanSyncResource:
                        if (isChecked) {
                            // A new list is made before calling initDbData because initDbData
                            // appends rows instead of clearing the list.
                            uploadTypeMapList = new ArrayList<Map<String, Object>>();
                            initDbData();
                            canSyncResource = true;
                        } else {
                            List<Map<String, Object>> checkedMapList = new ArrayList<Map<String, Object>>();
                            checkedMapList.add(uploadTypeMapList.get(0));
                            uploadTypeMapList = checkedMapList;
                            setData(true, uploadTypeMapList);
                            canSyncResource = false;
                        }
                        break;
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBack();
            }
        });
        stratSyncBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch and button are disabled so the row set and settings cannot change
                // while uploading.
                isUploading = true;
                showSanSyncResource.setEnabled(false);
                stratSyncBtn.setText("正在上传...");
                stratSyncBtn.setAlpha(0.5f);
                stratSyncBtn.setBackgroundResource(R.drawable.btn_block_blue);
                stratSyncBtn.setEnabled(false);
                if(projectId != 9999){
                    //并不是对记录操作是对工程进行更新
                    String projectCover ="";
                    String ModifyTime = "0";
                    // The cover is stored as path|time; for example a|123 gives projectCover a and
                    // ModifyTime 123. Without a | both keep their defaults, an empty path and 0.
                    if(globalProjectCover !=null && !globalProjectCover.equals("")){
                        if(globalProjectCover.split("\\|").length>1){
                            ModifyTime = globalProjectCover.split("\\|")[1];
                            projectCover = globalProjectCover.split("\\|")[0];
                        }
                    }
                    // For a project, its info is updated first; the record sync starts only when
                    // the addAndUpdateProjectInfoTextSuccess event arrives in onPostEvent.
                    SyncUtil.getInstance(mContext).addAndUpdateProjectComon(projectCover,ModifyTime,projectId);
                }else{
                    //记录进行操作
                    startSyncRecord();
                }

            }
        });
        // 拦截面板上的点击，避免触发遮罩的关闭
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        initAdapter();
        // Shows a loading view until the worker thread in initDbData delivers rows.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        initDbData();
    }

    @Override
    public void dismiss() {
        // The window is not closed here: exitAnimator calls the superclass dismiss when its
        // animation ends, so the panel can slide out first.
        exitAnimator();
        StatusBarUtil.setStatusBarDarkTheme(mContext, setStatusBarDark);
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(mContext.getApplicationContext());
        RxNoHttpUtils.cancel(config.UPLOADPICSIGN);
    }


    /**
     * Runs once from onGlobalLayout, over 250ms with a decelerating curve.
     */
    private void enterAnimator(){
        //进场动画：遮罩渐显，面板从底部上移
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(masker, "alpha", 0f, 0.5f);
        // Starts from translationYfloat, so it needs the offset set in onGlobalLayout; the mask
        // fades only to half opacity.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(panel, "translationY", translationYfloat, 0f);
        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.setDuration(250);
        animatorSet.playTogether(animator1,animator2);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    private void exitAnimator(){
        //退场动画，结束后真正关闭窗口
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(masker, "alpha", 0.5f, 0);
        // Mirrors the entry animation over 140ms, also fading the panel out, and ends at the same
        // offset the panel started from.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(panel, "translationY", 0f, translationYfloat);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(panel, "alpha", 1.0f, 0f);
        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.setDuration(140);
        animatorSet.playTogether(animator1,animator2,animator3);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {

                // super is needed here because the overridden dismiss would start another exit
                // animation instead of closing the window.
                CreateUploadPopup.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }


    /**
     * Returns the inflated root so callers can look up views inside it.
     */
    public View  getPopContentView(){
       return  conentView;
    }
    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(Activity activity,View parent) {
        // Acts as a toggle: shows the window at the top-left of the parent's window when hidden,
        // otherwise closes it through the animated dismiss.
        if (!this.isShowing()) {
            showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            StatusBarUtil.setStatusBarDarkTheme(mContext,setStatusBarDark);
        } else {
            dismiss();
        }
    }

    /**
     * Back handling: while uploading, a dialog asks before stopping; otherwise the window closes
     * at once.
     */
    public void checkBack(){
        if(isUploading){
            new MaterialDialog.Builder(mContext)
                    .title("提示")
                    .content("正在同步中，是否要取消同步？")
                    .neutralText("点错了")
                    .positiveText("取消同步")
                    .neutralColorRes(R.color.grey_500)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // Stops the sync through SyncUtil, closes the window and posts
                            // updateRecord for other subscribers.
                            SyncUtil.getInstance(mContext).StopAutoSyncResource();
                            dismiss();
                            EventBus.getDefault().post(new PostEvent("updateRecord"));
                        }
                    })
                    .showListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {

                        }
                    })
                    .show();
        }else{
            dismiss();
        }
    }

    /**
     * Packs the current settings into one map for SyncUtil.updateRecordInfoText, starting at media
     * position 0 and passing canSyncResource as the switch left it.
     */
    private void startSyncRecord(){
        Map<String,Object> recordObj = new HashMap<>();
        recordObj.put("mediaPos",0);
        recordObj.put("projectSyncId",projectSyncId);
        recordObj.put("projectId",projectId);
        recordObj.put("TplId",TplId);
        recordObj.put("canSyncResource",canSyncResource);
        recordObj.put("rel_record_sync_ids",rel_record_sync_ids);
        recordObj.put("onlyUploadType",onlyUploadType);
        recordObj.put("recordTableName",recordTableName);
        SyncUtil.getInstance(mContext).updateRecordInfoText(recordObj);
    }

    /**
     * Called when a completion event arrives with isAffair false. For a project it also asks
     * SyncUtil to update its pictures, videos and audio, then marks every row as status 0 and
     * closes.
     */
    public void AllCompelete(){
        if (projectId != 9999){
           SyncUtil.getInstance(mContext).addAndUpdateProjectMedias(
                    TplId,projectSyncId, "图片");
            SyncUtil.getInstance(mContext).addAndUpdateProjectMedias(
                    TplId,projectSyncId, "视频");
            SyncUtil.getInstance(mContext).addAndUpdateProjectMedias(
                    TplId,projectSyncId, "音频");
        }


        isUploading = false;
        // Media rows get max and progress both set to 1 so they show as complete; rows 1 to 3
        // exist only when canSyncResource was on while the list was built, and the switch keeps
        // the two in step.
        uploadTypeMapList.get(0).put("status", 0);
        if (canSyncResource) {
            uploadTypeMapList.get(1).put("status", 0);
            uploadTypeMapList.get(1).put("max", 1);
            uploadTypeMapList.get(1).put("progress", 1);
            uploadTypeMapList.get(2).put("status", 0);
            uploadTypeMapList.get(2).put("max", 1);
            uploadTypeMapList.get(2).put("progress", 1);
            uploadTypeMapList.get(3).put("status", 0);
            uploadTypeMapList.get(3).put("max", 1);
            uploadTypeMapList.get(3).put("progress", 1);
        }
        setData(true, uploadTypeMapList);
        EventBus.getDefault().post(new PostEvent("updateRecord"));
        EventBus.getDefault().post(new PostEvent("getProjectNewInfo"));
        ToastUtil.getShortToastByString(Myapplication.getContext(), "全部同步完成");
        // Closing here also unregisters from EventBus, so later events are not received.
        dismiss();
    }


    /**
     * Sets up the adapter and the empty and error views; tapping either of those views reloads the
     * counts.
     */
    private void initAdapter() {
        mLoadAdapter = new UploadTypeAdapter(R.layout.item_upload_typelist);
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

            }
        }, recyclerView);
        recyclerView.setAdapter(mLoadAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, final View view, final int position) {
            }
        });
        notDataView = mContext.getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);
        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDbData();
            }
        });
        errorView = mContext.getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDbData();
            }
        });
    }

    /**
     * Counts totals and synced items for each row on a worker thread and appends one map per row
     * to uploadTypeMapList, then updates the button and adapter on the UI thread. The list must be
     * empty when this starts, since rows are appended.
     */
    private void initDbData() {
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        //使用子线程获取全部数据，保护主线程UI
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // These values carry across loop passes: each pass sets max and progress anew, and
                // each media pass uses the tableName set just above it.
                int max = 0, progress = 0, iconCover = R.drawable.text_icon;
                String title = "记录", tableName = "normalpic";
                int status = 0;
                // One pass for records only, or four when media rows are wanted.
                for (int i = 0; i < (canSyncResource ? 4 : 1); i++) {
                    if (i == 0) {
                        iconCover = R.drawable.text_icon;
                        title = "记录";
                        CommonDbAdapter dbAdapter = new CommonDbAdapter(mContext,recordTableName);
                        String checkedBoxSql = null;
                        String isSyncSql = "";
                        String[] checkedBoxWhere = null;
                        String[] isSyncWhere = null;
                        // For project 9999 with onlyUploadType 10, max is counted with a null
                        // condition and progress counts rows with isSync 1.
                        if(projectId == 9999 && onlyUploadType == 10){
                            isSyncSql = "isSync = ?";
                            isSyncWhere = new String[]{1+""};
                        }else{
                            if (rel_record_sync_ids != null && !rel_record_sync_ids.equals("")) {
                                checkedBoxSql = "addTime = ? and id= ?";
                                isSyncSql = "addTime = ? and id= ? and  isSync = ?";
                                // rel_record_sync_ids is split as id_addTime; for example 12_abc
                                // gives id 12 and addTime abc. A value without _ throws
                                // ArrayIndexOutOfBoundsException, and a non-numeric id throws
                                // NumberFormatException.
                                String str = rel_record_sync_ids.split("_")[1];
                                String id = rel_record_sync_ids.split("_")[0];
                                int recordId = Integer.parseInt(id);
                                isSyncWhere = new String[]{str,String.valueOf(recordId),1+""};
                                checkedBoxWhere = new String[]{str,String.valueOf(recordId)};
                            } else {
                                checkedBoxSql = "relative_project_id =  ?";
                                isSyncSql = "relative_project_id = ? and isSync = ?";
                                checkedBoxWhere = new String[]{String.valueOf(projectId)};
                                isSyncWhere = new String[]{String.valueOf(projectId),1+""};
                            }
                        }
                        // max is the number of matching records and progress the number of those
                        // already synced.
                        max = dbAdapter.getCount(checkedBoxSql,checkedBoxWhere);
                        progress = dbAdapter.getCount(isSyncSql,isSyncWhere);
                    }

                    if (i == 1) {
                        iconCover = R.drawable.pic_icon;
                        title = "图片";
                        tableName = "normalpic";
                    }

                    if (i == 2) {
                        iconCover = R.drawable.video_cion;
                        title = "视频";
                        tableName = "resourceVideo";
                    }

                    if (i == 3) {
                        iconCover = R.drawable.audio_icon;
                        title = "音频";
                        tableName = "resourceAudio";
                    }
                    if (i != 0) {
                        CommonDbAdapter dbAdapter = new CommonDbAdapter(mContext,tableName);
                        if(projectId == 9999 && onlyUploadType == 10){
                            // 收集全部记录的 "id_addTime" 作为关联标识
                            List<String> recordSyncIds = new ArrayList<>();
                            // Every record in recordTableName is read to build id_addTime keys,
                            // the form the IN clause below compares with rel_record_sync_ids.
                            List<Map<String, Object>> records = new CommonDbAdapter(mContext, recordTableName).queryRecordByCondition(null, null);
                            for (int j = 0; j < records.size(); j++) {
                                Map<String, Object> record = records.get(j);
                                recordSyncIds.add((int) record.get("id") + "_" + (String) record.get("addTime"));
                            }
                            // The keys are joined by CommonUtils.getWhereInValueString into the IN
                            // list, so media are counted for all records at once; the synced count
                            // adds isSync = 1.
                            max = dbAdapter.getCountBySql("SELECT count(*) from " + tableName + " where rel_record_sync_ids  in  ("
                                    + CommonUtils.getWhereInValueString(recordSyncIds) + ")");
                            progress = dbAdapter.getCountBySql("SELECT count(*) from " + tableName + " where rel_record_sync_ids  in  ("
                                    + CommonUtils.getWhereInValueString(recordSyncIds) + ")  and isSync = 1");
                        }else{
                            if (rel_record_sync_ids != null && !rel_record_sync_ids.equals("")) {
                                // Media for one record are matched on rel_record_sync_ids, passed
                                // itself as the LIKE pattern with no % added.
                                String checkedBoxSql = "rel_record_sync_ids like  ?";
                                String isSyncSql = "rel_record_sync_ids like ? and isSync = ?";
                                String[] checkedBoxWhere = new String[]{rel_record_sync_ids};
                                String[] isSyncWhere = new String[]{rel_record_sync_ids,1+""};
                                max = dbAdapter.getCount(checkedBoxSql,checkedBoxWhere);
                                progress = dbAdapter.getCount(isSyncSql,isSyncWhere);
                            } else {
                                // Otherwise media are matched on the project sync id the same way.
                                String checkedBoxSql = "rel_project_sync_ids like  ?";
                                String isSyncSql = "rel_project_sync_ids like ? and isSync = ?";
                                String[] checkedBoxWhere = new String[]{projectSyncId};
                                String[] isSyncWhere = new String[]{projectSyncId,1+""};
                                max = dbAdapter.getCount(checkedBoxSql, checkedBoxWhere);
                                progress = dbAdapter.getCount(isSyncSql, isSyncWhere);
                            }
                        }

                    }
                    // Status per row: 4 when there is nothing to sync, 0 when all are synced, 3
                    // otherwise. For example, max 5 and progress 3 gives 3 and makes the start
                    // button visible.
                    if (max == 0) {
                        status = 4;
                    } else if (max == progress) {
                        status = 0;
                    } else {
                        status = 3;
                        showUploadBtn = true;
                    }

                    Map<String, Object> objAdd = new HashMap<>();
                    objAdd.put("isChecked", true);
                    objAdd.put("status", status);
                    objAdd.put("max", max);
                    objAdd.put("progress", progress);
                    objAdd.put("iconCover", iconCover);
                    objAdd.put("title", title);
                    // Rows are appended in pass order, which fixes the indexes used by
                    // AllCompelete and updateUploadTypeListUI.
                    uploadTypeMapList.add(objAdd);
                }
                // View changes must happen on the UI thread, so the button and adapter are updated
                // there once all passes finish.
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (showUploadBtn) {
                            stratSyncBtn.setVisibility(View.VISIBLE);
                        } else {
                            stratSyncBtn.setVisibility(View.GONE);
                        }
                        setData(true, uploadTypeMapList);
                    }
                });

            }
        });
    }

    /**
     * With isRefresh the adapter's data is replaced, otherwise data is appended; an empty result
     * shows notDataView. Fewer than 20 rows ends load-more, and the lists built here hold at most
     * four rows.
     */
    private void setData(final boolean isRefresh, List<Map<String, Object>> data) {
        final int size = data == null ? 0 : data.size();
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
        if (size < 20) {
            mLoadAdapter.loadMoreEnd(true);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    public void addAndUpdateProjectInfo() {

    }


    /**
     * Lets callers check whether an upload is running, for example before closing.
     */
    public boolean IsUploading() {
        return isUploading;
    }

    /**
     * 添加或修改项目失败
     */
    private void addAndUpdateProjectInfoFail(String msg) {
        // Clears the upload flag and shows msg through SyncUtil.SneakerError; onPostEvent
        // dismisses right after calling this.
        isUploading = false;
        SyncUtil.getInstance(mContext).SneakerError(mContext, msg, 0, 0);
    }

    /**
     * 更新区域进度
     */
    private void updateUploadTypeListUI(int pos, int status, int progress) {
        // pos is a row index into uploadTypeMapList, 0 for records and 1 to 3 for media; the whole
        // list is handed to the adapter again to redraw.
        this.uploadTypeMapList.get(pos).put("status", status);
        this.uploadTypeMapList.get(pos).put("progress", progress);
        setData(true, this.uploadTypeMapList);
    }


    /**
     * Dispatches PostEvent messages by their msg text. Progress updates need an object map with
     * int pos, status and progress; any of the three error messages clears the upload and closes
     * the window, showing the text from getValue.
     */
    @Subscribe
    public void onPostEvent(PostEvent mPostEvent) {
        String msg = mPostEvent.getMsg();
        switch (msg){
            case "updateUploadTypeListUI":
                if(mPostEvent.getObjectMap() != null){
                    Map<String,Object> obj = mPostEvent.getObjectMap();
                    updateUploadTypeListUI((int)obj.get("pos"),(int) obj.get("status"),(int)obj.get("progress"));
                }
                break;
            case "AllSyncTaskCompelete":
                //全部任务同步完成
                if(mPostEvent.getObjectMap() != null){
                    // isAffair must be present as a Boolean, since it is cast and unboxed; only a
                    // false value completes the sync here.
                    if(!(boolean)mPostEvent.getObjectMap().get("isAffair")){
                        AllCompelete();
                    }
                }
                break;
            // A success from updateRecordInfoText needs no action here.
            case "updateRecordInfoTextSuccess":
                    break;
            case "updateRecordInfoTextError":
            case "uploadPicProjectCoverError":
            case "addAndUpdateProjectInfoTextFail":
                addAndUpdateProjectInfoFail(mPostEvent.getValue());
                dismiss();
                break;
            case "addAndUpdateProjectInfoTextSuccess":
                Log.d("SDDDDDDD","dfgsdfsdfsdf");
                //工程信息更新成功后开始同步记录
                startSyncRecord();
                break;

        }
    }
}
