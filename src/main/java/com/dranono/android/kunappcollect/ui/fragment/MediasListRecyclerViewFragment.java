/*
 * Shows one project's media in a three-column grid, with pictures, video or audio chosen by the
 * getMediasType argument (0, 1 or 2), mixing rows from the local database with rows fetched from
 * the server page by page. refreshList redraws from local rows, clears the cached cloud rows and
 * asks for page 1; GetListListener adds each page's rows to recordCloudSections and calls
 * initDbData, which reloads local rows, merges both lists newest first and hands the result to
 * setData. A long press enters multi-select, and the host ProjectDetailNewActivity's toolbar then
 * calls delMediaEvent, identPicEvent or chooseAllEvent. delOrIdentItems turns the checked rows
 * into sync ids or http paths, and then deletes them on the server or sends them for
 * identification. Scroll callbacks move the flexible header, and EventBus messages trigger
 * refreshes between onCreateView and onDestroy.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.nineoldandroids.view.ViewHelper;
import com.dranono.android.kunappcollect.AudioPlayerPage;
import com.dranono.android.kunappcollect.BrowserActivity;
import com.dranono.android.kunappcollect.CommonBrowserPageActivity;
import com.dranono.android.kunappcollect.IdentifyActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.ProjectDetailNewActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.VideoPrevViewActivity;
import com.dranono.android.kunappcollect.adapter.MediasListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.entity.RecordSection;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.ImagePreview;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.bean.ImageInfo;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.view.listener.OnCloudClickListener;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ObservableRecyclerView;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.ScrollUtils;
import com.dranono.android.kunappcollect.ui.view.observableScrollView.Scrollable;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.ItemSelectionSupport;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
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
 * The host activity is cast to ProjectDetailNewActivity in many places, so the fragment only works
 * inside that activity.
 */
public class MediasListRecyclerViewFragment extends FlexibleSpaceWithImageBaseFragment {

    /**
     * notDataView is the empty view the adapter shows when a refresh yields no rows. It is
     * inflated in initAdapter.
     */
    private View notDataView, bottomToolBar, errorView, loadDataView, switchWrap;
    private int pageSize = 1;
    private int mNextRequestPage = 1;
    /**
     * recordDbAdapter reads the media table chosen by getMediasType. projectDbAdapter is created
     * again on every cloud request so it can read the project row.
     */
    private CommonDbAdapter recordDbAdapter, projectDbAdapter;
    private ProjectTplDbAdapter projectTplDbAdapter;
    /**
     * recordLocalSections is rebuilt on each initDbData. recordCloudSections grows with each cloud
     * page and is cleared only in refreshList, so a load-more page is merged together with every
     * earlier page.
     */
    private List<RecordSection> recordLocalSections = new ArrayList<>(), recordCloudSections = new ArrayList<>();
    /**
     * Selection positions are adapter positions, which put the header at 0. Data index i therefore
     * sits at selection position i + 1.
     */
    private ItemSelectionSupport mSelectionSupport;
    private TplProjectArticle tplProjectArticle;
    private MediasListAdapter mLoadAdapter;
    private String project_Tpl_fields, project_Tpl_name, userId, orderBy, projectSyncId;
    /**
     * projectId (default -1), clickpos (default -1) and TplId (default 0) come from the activity
     * intent. dbTotalNumber holds the count shown on this media type's tab.
     */
    private int TplId,projectId, dbTotalNumber, clickpos;
    private ObservableRecyclerView recyclerView;
    /**
     * isLongPress is true while multi-select is shown, and back press then leaves multi-select.
     * mAllSelected records whether chooseAllEvent last checked everything.
     */
    private boolean isLongPress, mAllSelected;
    /**
     * Matches the "limit" of 100 sent in getCloudData. A merged list shorter than this ends
     * load-more in setData.
     */
    private static final int PER_PAGE_SIZE = 100;
    /**
     * Used as the request code for IdentifyActivity, and onActivityResult also compares it with
     * the result code.
     */
    public static final int IDENTIFY = 12111;
    /**
     * 0 means pictures, 1 video and 2 audio. It picks the table, item layout, click handling,
     * server URLs and the tab index (type + 1).
     */
    private int getMediasType = 0;
    private int screenHeight;
    /**
     * Project row read in getCloudData; only its "syncId" is sent to the server.
     */
    private Map<String, Object> mRecord;

    /**
     * Height of the flexible header image in pixels. It sets the empty view's height and the
     * background offset in updateFlexibleSpace.
     */
    private int flexibleSpaceImageHeight;

    /**
     * Reads the user id and the intent extras before initView, because initView loads the template
     * by TplId.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flexiblespacewithimagerecyclerview2, container, false);
        screenHeight = ScreenUtil.getScreenHeight(getActivity());
        // Registered before any event can refresh the list, and unregistered in onDestroy.
        // Messages arrive in onPostEvent.
        EventBus.getDefault().register(this);
        Intent mIntent = getActivity().getIntent();
        userId = UserPreference.getInstance().getString("userid", null);
        if (mIntent != null) {
            projectId = mIntent.getIntExtra("projectId", -1);
            clickpos = mIntent.getIntExtra("clickpos", -1);
            TplId = mIntent.getIntExtra("TplId",0);
            projectSyncId = mIntent.getStringExtra("projectSyncId");
        }
        initView(view);
        return view;
    }

    /**
     * Builds the database adapters, grid, adapter and empty view, then restores the scroll offset.
     * getMediasType must be read first because the table and item layout depend on it.
     */
    private void initView(View view) {

        // Without arguments the type stays 0, so the fragment shows pictures.
        if (getArguments() != null) {
            getMediasType = getArguments().getInt("getMediasType");
        }
        Log.d("PPPPOOOOOOOOOO", "initView: " + getMediasType);


        projectTplDbAdapter = new ProjectTplDbAdapter(getActivity());
        projectTplDbAdapter.open();
        // Opens, queries and closes the template table in one step; only the template's name and
        // fields are kept.
        tplProjectArticle = projectTplDbAdapter.queryRecordById(TplId);
        projectTplDbAdapter.close();
        project_Tpl_name = tplProjectArticle.getName();
        project_Tpl_fields = tplProjectArticle.getFields();
        orderBy = "id desc";

        // Only the values 0, 1 and 2 pick a table ("normalpic", "resourceVideo", "resourceAudio").
        if (getMediasType == 0) {
            recordDbAdapter = new CommonDbAdapter(getActivity(), "normalpic");
        }
        if (getMediasType == 1) {
            recordDbAdapter = new CommonDbAdapter(getActivity(), "resourceVideo");
        }
        if (getMediasType == 2) {
            recordDbAdapter = new CommonDbAdapter(getActivity(), "resourceAudio");
        }

        bottomToolBar = view.findViewById(R.id.bottomToolBar);

        recyclerView = (ObservableRecyclerView)view.findViewById(R.id.scroll);
        // A three-column grid; the header row comes from getHeaderView, added in initAdapter.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        initAdapter();
        // notDataView is inflated inside initAdapter, so it already exists when it is set as the
        // empty view here.
        mLoadAdapter.setEmptyView(notDataView);
        flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        ViewGroup.LayoutParams params = mLoadAdapter.getEmptyView().getLayoutParams();
        // Makes the empty view the screen height plus the header image height. For example, a 1920
        // px screen and a 480 px image give 2400 px.
        params.height = screenHeight + flexibleSpaceImageHeight;
        mLoadAdapter.getEmptyView().setLayoutParams(params);

        // Touch handling is handed to the fragment root so the list and the flexible header can
        // share drag gestures.
        recyclerView.setTouchInterceptionViewGroup((ViewGroup) view.findViewById(R.id.fragment_root));

        // The fragment receives the list's scroll callbacks and forwards them through setScrollY
        // and updateFlexibleSpace.
        recyclerView.setScrollViewCallbacks(this);
        // Scroll to the previous position if it is passed as an argument
        int flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        // The restore runs on the first global layout, when the grid has children to offset. The
        // offset is the saved scroll modulo the header height: scrollY 700 with a 480 px header
        // gives offset 220, so item 0 is placed 220 px above the top.
        final Bundle args = getArguments();
        if (null != args && args.containsKey("ARG_SCROLL_Y")) {
            final int scrollY = args.getInt("ARG_SCROLL_Y", 0);
            ScrollUtils.addOnGlobalLayoutListener(recyclerView, new Runnable() {
                @Override
                public void run() {
                    int offset = scrollY % flexibleSpaceImageHeight;
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (null != layoutManager && layoutManager instanceof GridLayoutManager) {
                        ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(0, -offset);
                    }
                }
            });
            // Places the header background to match the restored scroll at once, or for scroll 0
            // when nothing was saved.
            updateFlexibleSpace(scrollY,view);
        } else {
            updateFlexibleSpace(0,view);
        }

    }
    /**
     * The first time the fragment is visible, it loads the list and counts this project's local
     * rows for the tab. The LIKE pattern is projectSyncId with no wildcards added, so it matches
     * that value as written.
     */
    @Override
    protected void onFragmentFirstVisible() {
        refreshList();
        // The count here covers every local row. GetListListener later overwrites it with unsynced
        // local rows plus the server's page_total.
        dbTotalNumber = recordDbAdapter.getCount("rel_project_sync_ids LIKE ? ", new String[]{String.valueOf(projectSyncId)});
        if (getActivity() != null) {
            ((ProjectDetailNewActivity) getActivity()).setDbTabLayoutNumber(getMediasType + 1, dbTotalNumber);
        }
    }
    /**
     * Chooses the item layout by type, then wires load-more, item clicks, long clicks, checkbox
     * clicks, the header and the empty view onto one adapter.
     */
    private void initAdapter() {
        int layoutID = R.layout.item_ablum_item;
        if (getMediasType == 2){
            layoutID = R.layout.item_audio_mod;
        } else if (getMediasType == 1){
            layoutID = R.layout.item_video_mod;
        }
        // The selection helper is tied to the RecyclerView and starts in MULTIPLE mode; the
        // long-click handler switches it back to MULTIPLE if it finds it at NONE.
        mSelectionSupport = new ItemSelectionSupport(this.recyclerView, false);
        mSelectionSupport.setChoiceMode(ItemSelectionSupport.ChoiceMode.MULTIPLE);
        mLoadAdapter = new MediasListAdapter(layoutID, R.layout.def_record_section_head2, mSelectionSupport, false, getMediasType);
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener(){
            @Override
            public void onLoadMoreRequested() {
                // The page counter is advanced before the request; onError steps it back if the
                // request fails.
                globalPage += 1;
                // The response is handled in GetListListener, which redraws the whole merged list
                // rather than appending only the new page.
                getCloudData(globalPage);
            }}, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView());
        recyclerView.setAdapter(mLoadAdapter);

        // Here position indexes getData() directly, with no header offset, unlike the long-click
        // and checkbox handlers.
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Pictures open in the full-screen preview. Each data row becomes an ImageInfo
                // that carries its path and a cloud id for the cloud button.
                if (getMediasType == 0){
                    int pos = 0;
                    int datasize = mLoadAdapter.getItemCount();
                    List<RecordSection> ImageItemList = new ArrayList<>();
                    List<ImageInfo> imageList = new ArrayList<>();
                    // getItemCount also counts non-data rows such as the header. Above 500 it
                    // previews only the tapped picture at index 0; otherwise it previews the whole
                    // list starting at the tapped index.
                    if (datasize > 500){
                        ImageItemList.add(mLoadAdapter.getData().get(position));
                    } else {
                        ImageItemList = mLoadAdapter.getData();
                        pos = position;
                    }
                    for (int i = 0; i<ImageItemList.size(); i++){
                        Map<String, Object> cur_Map = ImageItemList.get(i).t;
                        Map<String, Object> data_map = (Map<String, Object>) cur_Map.get("data");
                        String imageType = (String) ImageItemList.get(i).t.get("type");
                        String image_url = (String) data_map.get("picpath");
                        // Replaces the "!236" suffix that cloud rows carry with another suffix;
                        // paths without it pass through unchanged.
                        image_url = image_url.replace("!236", "!1280wobless");
                        // Cloud id stays "0" for local rows never uploaded. Local rows use their
                        // stored "cloudId", and cloud rows use their "id" (the server's uf_id).
                        String cloudId = "0";
                        if (imageType.equals("local")){
                            if (data_map.get("cloudId") != null){
                                cloudId = (String) data_map.get("cloudId");
                            }
                        }
                        if (imageType.equals("cloud")){
                            cloudId = (String) data_map.get("id");
                        }

                        ImageInfo info = new ImageInfo();

                        info.setOriginUrl(image_url);
                        info.setThumbnailUrl(image_url);
                        info.setCloudId(cloudId);
                        imageList.add(info);
                    }
                    ImagePreview.getInstance().setImageInfoList(imageList)
                            .setContext(getActivity())
                            .setShowDownButton(false)
                            .setShowCloseButton(true)
                            .setIndex(pos)
                            .setOnCloudClickListener(new OnCloudClickListener() {
                                @Override
                                public void onClick(Activity activity, View view, int position) {
                                    ImageInfo image_info = imageList.get(position);
                                    String cloudid = image_info.getCloudId();
                                    String url = "http://api.herbarium.example/album/photo/mobile/1/id/" + cloudid;
                                    openBrowser(url);
                                }
                            }).start();
                }
                if (getMediasType == 1) {
                    Map<String, Object> cur_Map = mLoadAdapter.getData().get(position).t;

                    Map<String, Object> data_map = (Map<String, Object>) cur_Map.get("data");
                    String filePath = (String) data_map.get("filePath");
                    // Cast to int, so the map must hold an Integer here. Cloud rows store 1 and
                    // local rows hold whatever the table adapter returns.
                    int isSync = (int) data_map.get("isSync");
                    if (filePath != null && (FileUtil.fileExists(filePath) || filePath.contains("http://"))) {
                        VideoPrevViewActivity.start(getActivity(), 0, filePath);
                    } else {
                        if (filePath != null && isSync == 1 && !filePath.contains("http://")) {
                            String cloudId = (String) data_map.get("cloudId");
                            Intent intent = new Intent(getActivity(), BrowserActivity.class);
                            // Integer.parseInt throws if cloudId is null or not a number.
                            intent.putExtra("mBoundPicId", Integer.parseInt(cloudId));
                            intent.putExtra("mBoundMediaType", 2);
                            startActivity(intent);
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "文件已不存在");
                        }
                    }
                }
                // Audio follows the same three cases as video but opens AudioPlayerPage, and uses
                // media type 3 for the browser.
                if (getMediasType == 2) {
                    Map<String, Object> cur_Map = mLoadAdapter.getData().get(position).t;
                    Map<String, Object> data_map = (Map<String, Object>) cur_Map.get("data");
                    String filePath = (String) data_map.get("filePath");
                    int isSync = (int) data_map.get("isSync");
                    Log.d("UUUUUUUUUUUU", "onSimpleItemClick: " + new Gson().toJson(data_map));
                    if (filePath != null && (FileUtil.fileExists(filePath) || filePath.contains("http://"))) {
                        // Drops a second tap that comes too soon, so the player is not opened
                        // twice.
                        if (!DoubleUtils.isFastDoubleClick()) {
                            Intent audioIntent = new Intent(getActivity(), AudioPlayerPage.class);
                            audioIntent.putExtra("audio_path", filePath);
                            getActivity().startActivity(audioIntent);
                            getActivity().overridePendingTransition(R.anim.a5, 0);
                        }
                    } else {
                        if (filePath != null && isSync == 1 && !filePath.contains("http://")) {
                            String cloudId = (String) data_map.get("cloudId");
                            Intent intent = new Intent(getActivity(), BrowserActivity.class);
                            intent.putExtra("mBoundPicId", Integer.parseInt(cloudId));
                            intent.putExtra("mBoundMediaType", 3);
                            startActivity(intent);
                        } else {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "文件已不存在");
                        }
                    }
                }
            }
        });

        // Vibrates, toggles the pressed item's check and then enters selection mode. The first
        // long press after choice mode NONE clears earlier choices and checks only this item.
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // Shifts the data index to the selection position past the header; data index 0
                // becomes position 1.
                position += 1;
                VibrateHelp.vSimple(getActivity(), 80);
                if (mSelectionSupport.getChoiceMode() == ItemSelectionSupport.ChoiceMode.NONE ){
                    mSelectionSupport.setChoiceMode(ItemSelectionSupport.ChoiceMode.MULTIPLE);
                    mSelectionSupport.clearChoices();
                    mSelectionSupport.setItemChecked(position, true);
                } else {
                    if (mSelectionSupport.isItemChecked(position)){
                        mSelectionSupport.setItemChecked(position, false);
                    } else {
                        mSelectionSupport.setItemChecked(position, true);
                    }
                }
                mLoadAdapter.notifyItemChanged(position);
                // Shows checkboxes and the host's bottom toolbar even if this press just unchecked
                // the item.
                LongPressEvent();
                return false;
            }
        });
        ///多选点击事件
        mLoadAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                position += 1;
                int id = view.getId();
                if (id == R.id.cb_checkWrap) {
                    VibrateHelp.vSimple(getActivity(), 10);
                    // Any manual toggle drops the select-all state, so the next chooseAllEvent
                    // checks everything again.
                    mAllSelected = false;
                    if (mSelectionSupport.isItemChecked(position)){
                        mSelectionSupport.setItemChecked(position, false);
                    } else {
                        mSelectionSupport.setItemChecked(position, true);
                    }
                    mLoadAdapter.notifyItemChanged(position);
                    TextView rightTextAll = ((ProjectDetailNewActivity) getActivity()).getRightTextAll();
                    // The label update waits 100 ms. It then shows the checked count, or "all
                    // selected" when the count equals getItemCount, which includes non-data rows.
                    CommonUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SparseBooleanArray checkedItemPositions = mSelectionSupport.getCheckedItemPositions();
                            rightTextAll.setText("已选择(" + mSelectionSupport.getCheckedItemCount() + ")");
                            final StringBuilder builder = new StringBuilder();
                            //还可以这样遍历SparseBooleanArray，哈哈
                            Stream.range(0, checkedItemPositions.size())
                                    .filter(value -> checkedItemPositions.valueAt(value))
                                    .forEach(value -> builder.append(checkedItemPositions.keyAt(value) + ","));
                            if (mSelectionSupport.getCheckedItemCount() == mLoadAdapter.getItemCount()){
                                mAllSelected = true;
                                rightTextAll.setText("已全选(" + mSelectionSupport.getCheckedItemCount() + ")");
                            }
                        }
                    }, 100);
                }
            }
        });

        // The header takes adapter position 0, which is the source of every +1 and -1 shift
        // between data indexes and selection positions.
        mLoadAdapter.addHeaderView(getHeaderView());

        // The empty and error views get listeners that do nothing, which makes them clickable so
        // taps on them stop there.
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
     * Opens the in-app browser page titled as a cloud picture. A URL with the site prefix is first
     * switched to the API prefix, and other URLs pass through unchanged.
     */
    private void openBrowser(String url){
        Intent intent = new Intent(getActivity(), CommonBrowserPageActivity.class);
        url = url.contains("http://www.fieldnotes.example/")? url.replace("http://www.fieldnotes.example/", "http://api.herbarium.example/"):url;
        intent.putExtra("mBoundUrl", url);
        intent.putExtra("mBoundTit", "云端图片");
        startActivity(intent);
    }
    private View getHeaderView() {
        return getLayoutInflater().inflate(R.layout.tab_view_center, (ViewGroup) recyclerView.getParent(), false);
    }
    /*长按事件*/
    private void LongPressEvent(){
        mLoadAdapter.setShowBox(true);
        isLongPress = true;
        ((ProjectDetailNewActivity) getActivity()).showBottomToolBar(getMediasType);
        ((ProjectDetailNewActivity) getActivity()).getRightTextAll().setText("全选");
    }
    /**
     * Leaves selection mode: hides the toolbar and checkboxes, clears all choices and resets
     * mAllSelected. The checks set in the loop are cleared again right after it.
     */
    public void LongPressEventChangeToHide(){
        isLongPress = false;
        ((ProjectDetailNewActivity) getActivity()).hideBottomToolBar();
        Stream.range(0, mLoadAdapter.getItemCount()).forEach(value -> mSelectionSupport.setItemChecked(value, !mAllSelected));
        mLoadAdapter.setShowBox(false);
        mSelectionSupport.clearChoices();
        mAllSelected = false;
        // After 120 ms it redraws from fresh local rows merged with the cached cloud rows, without
        // a new server request.
        new Handler().postDelayed(new Runnable(){
            public void run() {
                initDbData();
            }
        }, 120);
    }
    /**
     * With nothing checked it only shows a toast. Otherwise a confirm dialog warns that cloud and
     * local copies are deleted together.
     */
    public void delMediaEvent(){
        if (mSelectionSupport.getCheckedItemCount() > 0) {
            final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                    .title("删除提示")
                    .content("云端和本地素材将一并删除，您确定删除吗？")
                    .positiveText("删除")            // 确认按钮
                    .positiveColorRes(R.color.red_100)
                    .negativeColorRes(R.color.grey_600)
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            // delOrIdentItems must read the checked positions before
                            // LongPressEventChangeToHide clears them, so the order of these two
                            // calls matters.
                            delOrIdentItems("删除", 0, "", "");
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
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择素材");
        }
    }
    /**
     * ActionType "删除" deletes and "鉴定" identifies. For each checked row it collects a server key
     * (its sync_id, or else an http path) into a comma list. For delete, rows without either are
     * removed locally at once.
     */
    private void delOrIdentItems(String ActionType, int identLevel, String identId, String identname_text){
        SparseBooleanArray checkedItemPositions = mSelectionSupport.getCheckedItemPositions();
        final StringBuilder builder = new StringBuilder();
        Stream.range(0, checkedItemPositions.size())
                .filter(value -> checkedItemPositions.valueAt(value))
                .forEach(value -> builder.append(checkedItemPositions.keyAt(value) + " "));
        List<RecordSection> oldList = mLoadAdapter.getData();
        int totalSize = oldList.size();
        int allSelectedSize = mSelectionSupport.getCheckedItemCount();
        StringBuilder builder2 = new StringBuilder();
        for (int i = 0; i < allSelectedSize; i++) {
            // Turns a selection position back into a data index: position 3 becomes row 2. The
            // header position 0 becomes -1 and fails the bounds check, so it is skipped.
            int cur_delpos = checkedItemPositions.keyAt(i) - 1;
            if (cur_delpos >= 0 && cur_delpos < totalSize) {
                Map<String, Object> cur_Map = oldList.get(cur_delpos).t;
                Map<String, Object> data_map = (Map<String, Object>) cur_Map.get("data");

                String syncId = (String) data_map.get("sync_id");
                int isSync = (int) data_map.get("isSync");

                // Pictures use "picpath" and video and audio use "filePath". The "!236" suffix is
                // removed and a missing path becomes "", so contains() cannot hit null.
                String mediaPath = (String) data_map.get("picpath");
                if (getMediasType == 0){
                    mediaPath = (String) data_map.get("picpath");
                }
                if (getMediasType == 1){
                    mediaPath = (String) data_map.get("filePath");
                }
                if (getMediasType == 2){
                    mediaPath = (String) data_map.get("filePath");
                }
                if (mediaPath != null) {
                    mediaPath = mediaPath.replace("!236", "");
                } else {
                    mediaPath = "";
                }
                // For identify, a picture without a sync id or http picpath may still be sent by
                // an http "filePath". Other rows with neither are left out of the request.
                if (ActionType.equals("鉴定")){
                    if (syncId != null && !syncId.equals("")) {
                        builder2.append(syncId).append(",");
                    } else {
                        if (mediaPath.contains("http://")) {
                            builder2.append(mediaPath).append(",");
                        } else if (getMediasType == 0) {
                            String alrMediaPath = (String) data_map.get("filePath");
                            if (alrMediaPath != null && !alrMediaPath.equals("") && alrMediaPath.contains("http://")) {
                                builder2.append(alrMediaPath).append(",");
                            }
                        }
                    }
                }
                if (ActionType.equals("删除")) {
                    if (syncId != null && !syncId.equals("")) {
                        builder2.append(syncId).append(",");
                    } else {
                        if (mediaPath.contains("http://")) {
                            builder2.append(mediaPath).append(",");
                        } else {
                            //删除本地
                            deleteRecordItem(data_map.get("id"));
                        }
                    }
                }
            }
        }
        // Drops the trailing comma: "a,b," becomes "a,b". An empty result means no server call,
        // and the list is simply refreshed.
        String Ids = builder2.toString();
        if (!Ids.equals("")) {
            Ids = Ids.substring(0, Ids.length() - 1);
            if (ActionType.equals("删除")){
                delCloudMedia(Ids);
            }
            if (ActionType.equals("鉴定")) {
                // The ids become a JSON array string such as ["a","b"], which is sent as "photos".
                String[] photos = Ids.split(",");
                List<String> photoslist = new ArrayList<>(Arrays.asList(photos));
                String photostoString = new Gson().toJson(photoslist);
                postIndentify(identLevel, identId, identname_text, photostoString);
            }
        } else {
            refreshList();
        }
    }
    /*对图片进行鉴定*/
    private void postIndentify(final int identLevel,final String identId,final String identname_text,final String photos) {
        OnIsRequestListener<JSONObject> onNetListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                Log.d("000000000000000", photos + "|" +new Gson().toJson(jsonObject));
                try {
                    int success = jsonObject.getInt("success");
                    String message  = jsonObject.getString("message");
                    Log.d("000000000000000", photos + "|" +new Gson().toJson(jsonObject));
                    if (success == 1){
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
        String url = Constant.URL_POSTPHOTOSIDENT;
        Map<String, Object> postMap = new HashMap<>();
        // A level of -1 with free text sends only the part of the text before the first "|" as
        // identname. For example "Rosa|x" is sent as "Rosa".
        if (identLevel == -1 && !identname_text.equals("")){
            postMap.put("identname", identname_text.split("\\|")[0]);
        } else {
            postMap.put("level", identLevel);
            postMap.put("identid", identId);
        }
        postMap.put("photos", photos);

        Log.d("KJSSSSSSSSSSSSSSS", new Gson().toJson(postMap));
        RxNoHttpUtils.rxNohttpRequest().post().url(url).addParameter(postMap).builder(JSONObject.class, onNetListener).requestRxNoHttp();
    }



    /**
     * Accepts the record id as a String or an Integer. It loads the row, deletes it from the table
     * and then deletes its file, plus the cover image for video.
     */
    public void deleteRecordItem(Object recordId) {
        int delID = 0;
        if (recordId instanceof String){
            delID = Integer.parseInt((String) recordId);
        } else {
            delID = (int) recordId;
        }
        // The row is read before the delete so the file paths are still available afterwards.
        Map<String, Object> mRecord = recordDbAdapter.queryRecordById(delID);
        String delPath = (String) mRecord.get("picpath");

        if (getMediasType == 0){
            delPath = (String) mRecord.get("picpath");
        }

        String coverPath = "";
        if (getMediasType == 1){
            delPath = (String) mRecord.get("filePath");
            coverPath = (String) mRecord.get("cover");
        }
        if (getMediasType == 2){
            delPath = (String) mRecord.get("filePath");
        }

        recordDbAdapter.delete(delID);
        FileUtil.deleteFile(delPath);
        if (getMediasType == 1){
            FileUtil.deleteFile(coverPath);
        }
    }

    /*鉴定事件*/
    public void identPicEvent(){
        if (NetworkUtils.isConnected() && config.loginSuccessStatus() == 1){
            if (mSelectionSupport.getCheckedItemCount() > 0) {
                Intent mIntentIdentify = new Intent(getActivity(), IdentifyActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putInt("defaultOn", 0);
                mBundle.putString("mSearchType", "离线词库");
                mIntentIdentify.putExtras(mBundle);
                startActivityForResult(mIntentIdentify, IDENTIFY);
            } else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "请先选择需要鉴定的素材");
            }
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "无网或非登录状态下不能使用<鉴定功能>");
        }
    }
    /**
     * Toggles select-all. Selecting checks every adapter position from 0 to getItemCount - 1,
     * header included, which delOrIdentItems later skips by its bounds check.
     */
    public void chooseAllEvent() {
        TextView rightTextAll = ((ProjectDetailNewActivity) getActivity()).getRightTextAll();
        Log.d("REEEEEEEEEE", mAllSelected + "|" + rightTextAll.getText().toString());
        if (mAllSelected) {
            mAllSelected = false;
            mSelectionSupport.clearChoices();
            rightTextAll.setText("全选");
        } else {
            mAllSelected = true;
            Stream.range(0, mLoadAdapter.getItemCount()).forEach(value -> mSelectionSupport.setItemChecked(value, mAllSelected));
            // The label shows the checked count minus 2.
            rightTextAll.setText("已全选(" + (mSelectionSupport.getCheckedItemCount() - 2) + ")");
        }
        // Redraws all rows so each checkbox shows the new state.
        mLoadAdapter.notifyDataSetChanged();
    }

    /**
     * Deletes the given comma-separated keys on the server under a wait dialog. On success it
     * removes each local row whose sync_id equals one of the keys, then shows a success tip and
     * refreshes.
     */
    private void delCloudMedia(String sync_id) {
        WaitDialog.show((AppCompatActivity) getActivity(), "删除中...");
        OnIsRequestListener<JSONObject> onNetListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                try {
                    int success = jsonObject.getInt("success");
                    String message  = jsonObject.getString("message");
                    Log.d("tttttttttttttttt", new Gson().toJson(jsonObject));
                    if (success == 1){
                        String[] Ids = sync_id.split(",");
                        for (int i = 0; i < Ids.length; i++) {
                            String where = "sync_id=?";
                            String whereArg = Ids[i];
                            // Http paths sent as keys match no sync_id, so they delete nothing
                            // locally.
                            Map<String, Object> record = recordDbAdapter.queryRecordByWhere(where, whereArg);
                            if (record != null){
                                deleteRecordItem((Integer) record.get("id"));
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
                        refreshList();
                    }
                    if (success == 0) {
                        WaitDialog.dismiss();
                        ToastUtil.getShortToastByString(Myapplication.getContext(), message);
                    }
                } catch (JSONException e) {
                    WaitDialog.dismiss();
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable e) {
                WaitDialog.dismiss();
                ToastUtil.getShortToastByString(Myapplication.getContext(), e.getMessage());
            }
        };
        // The delete URL follows the media type, with the picture URL for type 0.
        String url = Constant.URL_DELCLOUDPICINFO;
        if (getMediasType == 0){
            url = Constant.URL_DELCLOUDPICINFO;
        }
        if (getMediasType == 1){
            url = Constant.URL_DELCLOUDVIDEOINFO;
        }
        if (getMediasType == 2){
            url = Constant.URL_DELCLOUDAUDIOINFO;
        }
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("id", sync_id);
        // setSign(this) tags the request with this fragment, the same object passed to
        // RxNoHttpUtils.cancel in onDestroy.
        RxNoHttpUtils.rxNohttpRequest().post().url(url).setSign(this).addParameter(postMap).builder(JSONObject.class, onNetListener).requestRxNoHttp();
    }

    /**
     * rl holds cloud rows and cl holds local rows. The result starts with every local row and adds
     * a cloud row only when compareCloudSyncId returns 0, meaning no local row holds its id as
     * cloudId.
     */
    private void compareProjectData(List<RecordSection> rl, List<RecordSection> cl){
        final List<RecordSection> fl = new ArrayList<>(cl);
        for (int i = 0; i < rl.size(); i++) {
            Map<String, Object> cur_Map = rl.get(i).t;
            int time = (int) cur_Map.get("time");
            Map<String, Object> data_map = (Map<String, Object>) cur_Map.get("data");
            String id = (String) data_map.get("id");
            int no_refresh = compareCloudSyncId(id, time, cl);
            if (no_refresh == 0){
                fl.add(rl.get(i));
            }
        }
        //进行排序
        Collections.sort(fl, new Comparator<RecordSection>() {
            @Override
            public int compare(RecordSection record1, RecordSection record2) {
                Map<String, Object> content1 = record1.t;
                Map<String, Object> content2 = record2.t;
                int o1 = (int) content1.get("time");
                int o2 = (int) content2.get("time");
                if (o1 < o2) {
                    return 1;
                }
                if (o1 > o2) {
                    return -1;
                }
                return 0;
            }
        });
        // The merge can run inside a network callback, so the adapter is updated on the UI thread.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setData(true, fl);
            }
        });
    }
    /**
     * Returns 0 when no local row has cloudId equal to tid, and -1 for a match. For a match with a
     * nonzero, different addtime it returns 1 when the cloud time is later and 2 when it is
     * earlier. For example, time 120 against addtime 100 gives 1. Any nonzero result keeps the
     * cloud row out of the merged list.
     */
    private int compareCloudSyncId(String tid, int time, List<RecordSection> cl){
        int ret = 0;
        if (cl.size() != 0){//本地有且云端有
            for (int j = 0; j < cl.size(); j++) {
                Map<String, Object> local_data = (Map<String, Object>) cl.get(j).t.get("data");
                String cloudid = (String) local_data.get("cloudId");
                // addtime is stored as a String; a non-numeric value throws NumberFormatException.
                int addtime = Integer.parseInt((String) local_data.get("addtime"));
                if (tid.equals(cloudid)){
                    ret = -1;
                    if (addtime != 0 && time != addtime){
                        ret = time > addtime? 1:2;
                    }
                    break;
                }
            }
        }
        return ret;
    }
    /**
     * globalPage is the cloud page last requested. refreshList resets it to 1, load-more raises it
     * and a failed request lowers it.
     */
    private int globalPage = 1;
    private int cloud_page_total = 0;
    /**
     * Requests one page of up to 100 cloud items for the project's syncId from the URL for this
     * media type. The response goes to GetListListener.
     */
    private void getCloudData(int page){
        projectDbAdapter = new CommonDbAdapter(getActivity(), "project");
        mRecord = projectDbAdapter.queryRecordById(projectId);
        String url = Constant.URL_GETCLOUDPHOTOSLIST;
        if (getMediasType == 0){
            url = Constant.URL_GETCLOUDPHOTOSLIST;
        }
        if (getMediasType == 1){
            url = Constant.URL_GETCLOUDVIDEOSLIST;
        }
        if (getMediasType == 2){
            url = Constant.URL_GETCLOUDAUDIOSLIST;
        }
        Map<String, Object> postMap = new HashMap<>();
        postMap.put("limit", 100);
        postMap.put("sync_id", mRecord.get("syncId"));
        postMap.put("page", page);
        RxNoHttpUtils.rxNohttpRequest().post().url(url)
                .setSign(this)
                .addParameter(postMap)
                .setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .builder(JSONObject.class, GetListListener)
                .requestRxNoHttp();
    }
    /**
     * Handles every cloud page. Success 1 adds rows and re-merges, success -1 re-merges without
     * new rows, and success 0 ends loading.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject jsonObject) {
            try {
                int success = jsonObject.getInt("success");
                String message  = jsonObject.getString("message");
                LongLoge(jsonObject.toString());
                if (success == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    Log.d("mBBBBBBBBBBBBBBBBBB", new Gson().toJson(jsonArray));
                    // The tab shows unsynced local rows (isSync "0") plus the server's page_total.
                    cloud_page_total = Integer.parseInt(jsonObject.getString("page_total"));
                    dbTotalNumber = recordDbAdapter.getCount("rel_project_sync_ids LIKE ? and isSync = ?", new String[]{String.valueOf(projectSyncId), "0"});
                    if (getActivity() != null) {
                        ((ProjectDetailNewActivity) getActivity()).setDbTabLayoutNumber(getMediasType + 1, dbTotalNumber + cloud_page_total);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cloudObject = jsonArray.getJSONObject(i);
                        // Every cloud row is stored with type "cloud", isSync 1 and a "!236"
                        // suffix on its picture path, which the picture preview replaces; videos
                        // and audio play from filePath, the address as the server gives it.
                        String id = cloudObject.getString("uf_id");
                        String picpath = cloudObject.getString("uf_src") + "!236";
                        int time = cloudObject.getInt("uf_date");
                        String sync_id = cloudObject.getString("sync_id");

                        Map<String, Object> data_map = new HashMap<>();
                        data_map.put("id", id);
                        data_map.put("picpath", picpath);
                        data_map.put("filePath", cloudObject.getString("uf_src"));
                        data_map.put("uf_date", time);
                        data_map.put("isSync", 1);
                        data_map.put("isPublic", 1);
                        data_map.put("duration", 0);
                        data_map.put("sync_id", sync_id);
                        Map<String, Object> contentMap = new HashMap<>();
                        contentMap.put("type", "cloud");
                        contentMap.put("data", data_map);
                        contentMap.put("time", time);
                        recordCloudSections.add(new RecordSection(contentMap));
                    }
                    // Re-merges all cached cloud pages with fresh local rows and redraws the full
                    // list in refresh mode. For setData, the size is that of the merged list, not
                    // of the page.
                    initDbData();
                }
                if (success == -1){
                    initDbData();
                }
                if (success == 0) {
                    // With no data, page 1 shows the empty view if nothing is listed, and a later
                    // page just ends load-more.
                    boolean isRefresh = globalPage == 1 ? true:false;
                    setData(isRefresh, new ArrayList<>());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onError(Throwable e) {
            // Network failure marks the load-more as failed and steps a later page back, so the
            // retry asks for it again. The list keeps what it already shows.
            if (globalPage > 1) {
                globalPage--;
            }
            mLoadAdapter.loadMoreFail();
        }
    };
    /**
     * Splits long text into chunks of 4000 - 18 = 3982 characters under one log tag. A
     * 9000-character string logs 3982, 3982 and 1036 characters.
     */
    public static void LongLoge(String text){
        while (text.length() > 4000 - 18){
            String logStr1 = text.substring(0,(4000-18));
            Log.d("POOIIIIIIIIIIIIIsaa", logStr1);
            text = text.substring((4000-18));
        }
        Log.d("POOIIIIIIIIIIIIIsaa", text);
    }
    /**
     * Starts a fresh local list so repeated loads don't stack duplicate local rows.
     */
    private void initDbData() {
        recordLocalSections = new ArrayList<>();
        getDbData();
    }
    private void getDbData(){
        List<Map<String, Object>> mRecords = new ArrayList<>();
        // Loads the project's local rows, newest id first. Each row's "time" comes from its
        // "addtime" String.
        mRecords = recordDbAdapter.queryRecordByCondition("rel_project_sync_ids LIKE ?  ", new String[]{String.valueOf(projectSyncId)}, this.orderBy, null);
        if (mRecords.size() > 0) {
            for (int i = 0; i < mRecords.size(); i++) {
                Map<String, Object> section = new HashMap<>();
                section.put("type", "local");
                section.put("data", mRecords.get(i));
                section.put("time", Integer.parseInt((String) mRecords.get(i).get("addtime")));
                recordLocalSections.add(new RecordSection(section));
            }
            compareProjectData(recordCloudSections, recordLocalSections);
        } else {
            // With no local rows, cloud rows are shown in server order without the sort.
            if (recordCloudSections.size() == 0) {
                setData(true, new ArrayList<>());
            } else {
                setData(true, recordCloudSections);
            }
        }
    }
    /**
     * Applies a list to the adapter. mCount counts data rows only, leaving out the empty, header
     * and footer views. A refresh with no data keeps any rows already shown and uses the empty
     * view only when none are shown.
     */
    private void setData(boolean isRefresh, List<RecordSection> data) {
        int size = data == null ? 0 : data.size();
        int mCount = mLoadAdapter.getItemCount() - mLoadAdapter.getEmptyViewCount() - mLoadAdapter.getHeaderLayoutCount() - mLoadAdapter.getFooterLayoutCount();
        if (isRefresh) {
            if (size == 0 && mCount == 0) {
                mLoadAdapter.setEmptyView(notDataView);
            } else {
                if (size != 0){
                    mLoadAdapter.setNewData(data);
                }
            }
        } else {
            if (size > 0) {
                mLoadAdapter.addData(data);
            } else {
                if (mCount == 0) {
                    mLoadAdapter.setEmptyView(notDataView);
                }
            }
        }
        // A list of 37 rows ends load-more, while a list of 150 reports complete, so another page
        // can be requested.
        if (size < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }
    /*触发更新事件*/
    @Subscribe
    public void onPostEvent(PostEvent event) {
        String PostMessage = event.getMsg();
        switch (PostMessage) {
            case "updateRecord":
            case "updateProjectMedias":
            case "updateRecordMedias":
            case "updateProjectPhotos":
            case "createRecord":
                refreshList();
                break;
            case "updateProjectPhotosIdent":
            case "updateProjectPhotosPublic":
                refreshList();
                break;
        }
    }

    /**
     * initDbData runs before the cached cloud rows are cleared, so the first redraw still merges
     * the last fetched cloud rows. Page 1's response then redraws the list from fresh data.
     */
    private void refreshList() {
        initDbData();
        recordCloudSections = new ArrayList<>();
        globalPage = 1;
        getCloudData(globalPage);
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    //回调，在滑动监听和改变滑动状态时，刷新界面
    @Override
    public void setScrollY(int scrollY, int previousScrollY) {
        View view = getView();
        if (view == null) {
            return;
        }
        ObservableRecyclerView recyclerView = (ObservableRecyclerView) view.findViewById(R.id.scroll);
        if (recyclerView == null) {
            return;
        }

        View firstVisiblechild = recyclerView.getChildAt(0);
        if (firstVisiblechild != null) {
            int position = 0;
            if (previousScrollY < scrollY) {
                int childSize = firstVisiblechild.getHeight();
                position = scrollY / childSize;
                scrollY = scrollY % childSize;
            }

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (null != layoutManager && layoutManager instanceof GridLayoutManager) {
                ((GridLayoutManager) layoutManager).scrollToPositionWithOffset(position, -scrollY);
            }
        }
    }

    @Override
    protected void updateFlexibleSpace(int scrollY,View view) {
        ViewHelper.setTranslationY(view.findViewById(R.id.list_background), Math.max(0, -scrollY + flexibleSpaceImageHeight));
        ProjectDetailNewActivity activity = (ProjectDetailNewActivity) getActivity();
        if (activity != null) {
            activity.onScrollChanged(scrollY, (Scrollable) view.findViewById(R.id.scroll));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == IDENTIFY && data != null){
            String userId = UserPreference.getInstance().getString("userid", null);
            String userTrueName = UserPreference.getInstance().getString("usertruename", null);
            String userName = UserPreference.getInstance().getString("username", null);
            userName = (userTrueName != null && !userTrueName.equals("")) ? userTrueName:userName;
            String identText = data.getStringExtra("identText");
            int identLevel = data.getIntExtra("identLevel", 0);
            String IdNumberHash;
            String identDate = DateUtil.GetcueDate(System.currentTimeMillis(), DateUtil.FORMAT_YMD);
            if (identLevel == 3){
                IdNumberHash = data.getStringExtra("Genus_id");
            } else {
                if (identLevel == 2){
                    IdNumberHash = data.getStringExtra("Family_id");
                } else {
                    if (identLevel == 4){
                        IdNumberHash = data.getStringExtra("Species_id");
                    } else {
                        IdNumberHash = "0";
                    }
                }
            }
            IdentifyCallback(IdNumberHash, identLevel, userId, userName, identDate, "1", identText);
        }
    }
    /**
     * Only the id, level and text reach delOrIdentItems; the user and date arguments are not used.
     */
    public void IdentifyCallback(String identid, int identLevel, String userId, String userName, String identDate, String p, String identname_text) {
        delOrIdentItems("鉴定", identLevel, identid, identname_text);
    }
    @Override
    public boolean onBackPressedSupport() {
        if (isLongPress) {
            LongPressEventChangeToHide();
            return true;
        }
        return super.onBackPressedSupport();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        RxNoHttpUtils.cancel(this);
        EventBus.getDefault().unregister(this);
    }
}
