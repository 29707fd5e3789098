/*
 * Shows a project's collected records on an AMap map as a heatmap plus clustered markers, with a
 * sliding panel that lists the recorders. When the map reports it has loaded, a handler message
 * starts a GET request whose response fills the member list, the full record lists and the working
 * "Use" lists, then draws the overlays and fits the camera. Member taps, the "only mine" and "show
 * all" toggles, and an ident search returned from IdentifyActivity rebuild or edit the Use lists
 * and redraw through filterProjectRecordMapList or showAllEvent. Camera moves rescale the cluster
 * radius by zoom and toggle the compass and zoom-in controls.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.HeatmapTileProvider;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.TileOverlayOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.v3.CustomDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.ProjectMapPicMarkerListAdapter;
import com.dranono.android.kunappcollect.adapter.ProjectMemberListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSUtil;
import com.dranono.android.kunappcollect.utils.RegexUtils;
import com.dranono.android.kunappcollect.utils.SlidingUpPanel.SlidingUpPanelLayout;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.utils.cluster.Cluster;
import com.dranono.android.kunappcollect.utils.cluster.ClusterClickListener;
import com.dranono.android.kunappcollect.utils.cluster.ClusterItem;
import com.dranono.android.kunappcollect.utils.cluster.ClusterOverlay;
import com.dranono.android.kunappcollect.utils.cluster.ClusterRender;
import com.dranono.android.kunappcollect.utils.cluster.RegionItem;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectMapFragment extends CommonMapViewFrgment {
    private View rootView;
    private RecyclerView recyclerView;
    private ProjectMemberListAdapter mLoadAdapter;
    private View notDataView;
    private View errorView;
    /**
     * Page-size threshold for setData: a batch smaller than this ends load-more, and a batch of
     * this size or more leaves it open.
     */
    private static final int PER_PAGE_SIZE = 800;

    private String proj_id;
    private TextView recorderNum;
    private TextView recordNum;
    private TextView filterText;
    private TextView selfNum;
    private View showAll;
    private View showMyself;
    private View fliter_sp_btn;

    private SuperCheckBox all_cb_check;
    private SuperCheckBox self_cb_check;
    private CircleImageView i_avatar;
    private View i_avatar_wrap;

    private View Compass;
    private View jiaBtn;
    private View changeTilt;
    private View cChange;
    private View btn_back_trans;
    private View clayout;
    private View range;
    private View PanelBg;


    private View filterTextClear;

    private SlidingUpPanelLayout mLayout;


    private AMap mAMap;
    private MapView mMapView;

    private List<Marker> PolygonMarkers = new ArrayList<>();
    private Marker PolygonMarker;

    /**
     * Every record position from the response, converted by GPSUtil, appended once per record.
     * Filters never remove from it, so clayout can always fit the camera to the whole project.
     */
    private final List<LatLng> globalPolygonLatlngs = new ArrayList<>();
    /**
     * Positions of the records currently shown. Each filter replaces or edits this list, and it
     * feeds the heatmap and the camera fit.
     */
    private List<LatLng> globalPolygonLatlngsUse = new ArrayList<>();

    /**
     * One row per member, with keys userid, nums, username, userico, userRank and userCheck. This
     * list is handed to the member adapter, so adapter positions index it directly.
     */
    private final List<Map<String, Object>> projectRecordMapUserList = new ArrayList<>();
    /**
     * One row per record, with keys userid, lat, lon, photos, tpl, linkid, ident and isSelf.
     * createCluster and the filters read these keys by cast, so every row must carry them with
     * these types.
     */
    private final List<Map<String, Object>> projectRecordMapList = new ArrayList<>();
    /**
     * Record rows currently shown, kept in step with globalPolygonLatlngsUse and passed to
     * createCluster.
     */
    private List<Map<String, Object>> projectRecordMapListUse = new ArrayList<>();
    /**
     * Null until the first createCluster call, and set back to null wherever a filter destroys it.
     * The camera listener checks for null before using it.
     */
    private ClusterOverlay mClusterOverlay = null;

    /**
     * Cluster background drawables cached by size tier 1 to 4, so each circle bitmap is drawn once
     * and reused across rebuilds.
     */
    private Map<Integer, Drawable> mBackDrawAbles = new HashMap<Integer, Drawable>();

    private float getZoomB = 0;
    /**
     * Five zeros by default and replaced by the launching intent's extra. A nonzero first element
     * makes the range button visible, and the array is forwarded unchanged to ProjectChooseArea.
     */
    private double[] mRecordAreaDatas = {0,0,0,0,0};
    //区域
    private int mRecordItemId;

    /**
     * Holds the options of the most recent heatmap overlay. Each createHeatmap call with points
     * replaces it.
     */
    private TileOverlayOptions tileOverlayOptions = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are only looked up later, in initView, which reads from rootView; this inflation
        // must therefore happen first.
        rootView = inflater.inflate(R.layout.fragment_common_mapview2, container, false);
        return rootView;
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        Intent intent = getActivity().getIntent();

        if (intent != null) {
            proj_id = intent.getStringExtra("proj_id");
            mRecordItemId = intent.getIntExtra("mRecordItemId",-1);
            mRecordAreaDatas = intent.getDoubleArrayExtra("mRecordAreaDatas");
        }
        initView();
        mAMap = getMap();

        // Tells the AMap SDK that its privacy notice was shown and accepted, for this activity's
        // context.
        MapsInitializer.updatePrivacyShow(getActivity(), true, true);
        MapsInitializer.updatePrivacyAgree(getActivity(), true);
        mAMap.getUiSettings().setRotateGesturesEnabled(true);


        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                Log.d("JJJJJJJJJ:sasssss:", "onCameraChangeFinish: "+cameraPosition.zoom);
                // The compass shows only while the map is rotated. Its click handler turns the
                // bearing back to 0, which hides it again on the next camera-finish event.
                if(cameraPosition.bearing !=0){
                    Compass.setVisibility(View.VISIBLE);
                }else {
                    Compass.setVisibility(View.GONE);
                }

                // 数据加载完成前还没有聚合层
                if (mClusterOverlay != null) {
                    // The radius passed here comes from the zoom tiers in calculateClusterRadius,
                    // so clusters regroup after every pan or zoom.
                    mClusterOverlay.CameraChangeFinishEvent(calculateClusterRadius());
                }
                // Zoom 20 is treated as the top level. The zoom-in button is disabled only at
                // exactly 20.0, and the cluster-click handler uses the same value to open the
                // picture list instead of zooming.
                if(cameraPosition.zoom == 20.0f){
                    jiaBtn.setEnabled(false);
                }else {
                    jiaBtn.setEnabled(true);
                }
            }
        });
    }


    /**
     * Maps the current zoom to a clustering radius in pixels. Below 12 it is 100 dp, from 12 to
     * under 16 it is 80 dp, from 16 to under 20 it is 60 dp, and at exactly 20 it is 32 dp flat or
     * 48 dp tilted. For example, zoom 14.5 gives 80 dp. A zoom above 20 falls through all branches
     * and keeps the 100 dp default.
     */
    private int calculateClusterRadius(){
        int radius = DensityUtil.dip2px(getContext(), 100);
        float mapZoom = mAMap.getCameraPosition().zoom;
        if(mapZoom < 12){
            radius = DensityUtil.dip2px(getContext(), 100);
        }else if(mapZoom < 16){
            radius = DensityUtil.dip2px(getContext(), 80);
        }else if(mapZoom < 20){
            radius = DensityUtil.dip2px(getContext(), 60);
        }else if(mapZoom ==20){

            if(mAMap.getCameraPosition().tilt ==0){
                radius = DensityUtil.dip2px(getContext(), 32);
            }else {
                radius = DensityUtil.dip2px(getContext(), 48);
            }
        }
        return radius;
    }

    /**
     * Binds the panel, counters, checkboxes and map buttons from rootView, then routes every
     * button through the shared clickListener so all behaviour lives in one switch.
     */
    private void initView() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.v_recycler);
        mLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        recorderNum = (TextView) rootView.findViewById(R.id.recorderNum);
        recordNum = (TextView) rootView.findViewById(R.id.recordNum);
        selfNum = (TextView) rootView.findViewById(R.id.selfNum);
        showAll = rootView.findViewById(R.id.showAll);
        showMyself = rootView.findViewById(R.id.showMyself);
        fliter_sp_btn = rootView.findViewById(R.id.fliter_sp_btn);

        all_cb_check = (SuperCheckBox) rootView.findViewById(R.id.all_cb_check);
        self_cb_check = (SuperCheckBox) rootView.findViewById(R.id.self_cb_check);
        filterText = (TextView) rootView.findViewById(R.id.filterText);
        i_avatar = (CircleImageView) rootView.findViewById(R.id.i_avatar);
        i_avatar_wrap = rootView.findViewById(R.id.i_avatar_wrap);
        filterTextClear = rootView.findViewById(R.id.filterTextClear);

        changeTilt = rootView.findViewById(R.id.changeTilt);
        btn_back_trans = rootView.findViewById(R.id.btn_back_trans);
        jiaBtn = rootView.findViewById(R.id.jia);
        Compass = rootView.findViewById(R.id.Compass);
        cChange = rootView.findViewById(R.id.cChange);
        clayout = rootView.findViewById(R.id.clayout);

        range = rootView.findViewById(R.id.range);
        PanelBg = rootView.findViewById(R.id.PanelBg);
        // 添加滑动监听事件
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                Log.i("ttttttttttttttt", "onPanelStateChanged " + newState);

                // Lifts the panel background 6 dp while it is anchored or expanded and flattens it
                // when it collapses. Other states leave the elevation as it was.
                if (newState.equals(SlidingUpPanelLayout.PanelState.ANCHORED) || newState.equals(SlidingUpPanelLayout.PanelState.EXPANDED)) {
                    PanelBg.setElevation(DensityUtil.dip2px(getContext(), 6));
                }
                if (newState.equals(SlidingUpPanelLayout.PanelState.COLLAPSED)) {
                    PanelBg.setElevation(0);
                }

            }
        });

        // Tapping the faded area over the map collapses the panel back down.
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });


        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        initAdapter();

        clayout.setOnClickListener(clickListener);

        range.setOnClickListener(clickListener);

        showAll.setOnClickListener(clickListener);
        fliter_sp_btn.setOnClickListener(clickListener);
        showMyself.setOnClickListener(clickListener);
        i_avatar_wrap.setOnClickListener(clickListener);
        filterTextClear.setOnClickListener(clickListener);
        changeTilt.setOnClickListener(clickListener);
        btn_back_trans.setOnClickListener(clickListener);
        Compass.setOnClickListener((clickListener));

        // The range button is made visible only when the first area value is nonzero. Otherwise
        // this code leaves its visibility unchanged.
        if(Math.abs(mRecordAreaDatas[0]) >0){
            range.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the member-list adapter. Its load-more callback does nothing, so the load-more footer
     * is governed only by setData's loadMoreEnd and loadMoreComplete calls.
     */
    private void initAdapter() {
        mLoadAdapter = new ProjectMemberListAdapter(R.layout.item_pmember_list);
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
            }
        }, recyclerView);

        recyclerView.setAdapter(mLoadAdapter);

        //添加item事件
        mLoadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // While "only mine" is on, the working lists and the map are cleared and the self
                // box is unchecked first. The tapped member's toggle then starts from an empty map
                // instead of adding to the self-only subset.
                if (self_cb_check.isChecked()) {
                    globalPolygonLatlngsUse = new ArrayList<>();
                    projectRecordMapListUse = new ArrayList<>();
                    mAMap.clear(true);
                    self_cb_check.setChecked(false);
                    setCheck(position);
                } else {
                    setCheck(position);
                }
            }
        });

        // The empty and error views are inflated against the recycler's parent for layout
        // parameters without being attached to it. setData installs notDataView when a batch is
        // empty.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view2, (ViewGroup) recyclerView.getParent(), false);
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

        // The loading view stays until setData installs the first batch or the empty view.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
    }

    /**
     * Flips userCheck for one member row, then adds that user's records to the shown set (now
     * checked) or removes them (now unchecked) through filterProjectRecordMapList with an empty
     * ident. Finally it redraws only that row.
     */
    private void setCheck(int position) {
        Boolean checked = (Boolean) projectRecordMapUserList.get(position).get("userCheck");
        if (checked) {
            projectRecordMapUserList.get(position).put("userCheck", false);

            filterProjectRecordMapList("", false, (String) projectRecordMapUserList.get(position).get("userid"));

        } else {
            projectRecordMapUserList.get(position).put("userCheck", true);

            filterProjectRecordMapList("", true, (String) projectRecordMapUserList.get(position).get("userid"));
        }
        mLoadAdapter.notifyItemChanged(position);
    }


    /**
     * Works in two modes chosen by ident. A non-empty ident appends every record whose ident
     * contains it; the caller is expected to have cleared the Use lists and the map beforehand. An
     * empty ident adds or removes the records whose userid equals uid, depending on checked. Both
     * modes finish by fitting the camera to the shown points.
     */
    private void filterProjectRecordMapList(String ident, boolean checked, String uid) {
        boolean filterEvent = false;
        for (int i = 0; i < projectRecordMapList.size(); i++) {

            Map<String, Object> tm = projectRecordMapList.get(i);
            double lat = (double) tm.get("lat");
            double lon = (double) tm.get("lon");

            // Ident search is a substring match. For example, a search for "Ros" keeps records
            // whose ident is "Rosa" or "Rosaceae", and each match is appended once.
            if (!ident.equals("")) {
                String tID = (String) tm.get("ident");
                if (tID.contains(ident)) {
                    globalPolygonLatlngsUse.add(new LatLng(lat, lon));
                    projectRecordMapListUse.add(tm);
                }
                filterEvent = true;
            } else {
                String tuid = (String) tm.get("userid");
                if (checked) {
                    if (tuid.equals(uid)) {
                        globalPolygonLatlngsUse.add(new LatLng(lat, lon));
                        projectRecordMapListUse.add(tm);
                    }
                } else {
                    if (tuid.equals(uid)) {
                        Log.d("KHHHHH:", "filterProjectRecordMapList: "+new Gson().toJson(tm));
                        // List.remove drops the first equal entry per call, so a user's records
                        // are removed one matching entry per record visited.
                        globalPolygonLatlngsUse.remove(new LatLng(lat, lon));
                        projectRecordMapListUse.remove(tm);
                    }
                }
            }
        }

        // The search branch never rebuilds the heatmap. With zero matches it destroys the clusters
        // and sets the label to the ident followed by a zero count. With matches the label shows
        // the count; for example, three matches show the ident followed by 3.
        if (filterEvent) {
            if(projectRecordMapListUse.size()==0){
                if (mClusterOverlay != null) {
                    mClusterOverlay.onDestroy();
                    mClusterOverlay = null;
                }
                filterText.setText(ident+"  0条");
                ToastUtil.getShortToastByString(Myapplication.getContext(), "没有搜索到");
            }else {
                createCluster(projectRecordMapListUse);
                filterText.setText(ident+"  "+projectRecordMapListUse.size()+"条");
            }
        } else {

            // The user branch rebuilds both layers. createHeatmap clears the map first, so the
            // clusters must be created after it.
            createHeatmap(globalPolygonLatlngsUse);
            createCluster(projectRecordMapListUse);
        }

        moveCamera(globalPolygonLatlngsUse);
    }


    /**
     * When isRefresh is true the adapter's data is replaced, otherwise the batch is appended. An
     * empty batch installs notDataView in both cases. For example, 37 members are fewer than
     * PER_PAGE_SIZE, so load-more ends, while a batch of exactly 800 calls loadMoreComplete and
     * leaves load-more open.
     */
    private void setData(boolean isRefresh, List<Map<String, Object>> data) {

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

        if (size < PER_PAGE_SIZE) {

            mLoadAdapter.loadMoreEnd(false);
        } else {

            mLoadAdapter.loadMoreComplete();
        }
    }


    /**
     * Dispatches every map and panel button by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.Compass:
                    mAMap.moveCamera(CameraUpdateFactory.changeBearing(0));
                    break;
                case R.id.clayout:
                    // Fits the camera to every record, ignoring the current filters.
                    moveCamera(globalPolygonLatlngs);
                    break;
                case R.id.range:
                    // Opens the area chooser and forwards the item id and area array this screen
                    // was started with.
                    Intent intent = new Intent(getActivity(), ProjectChooseArea.class);
                    intent.putExtra("mRecordItemId",mRecordItemId);
                    intent.putExtra("mRecordAreaDatas",mRecordAreaDatas);
                    startActivity(intent);
                    break;
                case R.id.showMyself:
                    // The current user's id comes from preferences, falling back to "0". The
                    // checkbox is flipped before it is read, so the branch below follows the new
                    // state.
                    String uid = UserPreference.getInstance().getString(
                            "userid", "0");
                    boolean ischeck = self_cb_check.isChecked();
                    self_cb_check.setChecked(!ischeck);

                    // Turning "only mine" on rebuilds the shown set from the user's records alone,
                    // then unchecks "all" and every member row so the list matches the map. A
                    // toast reports when the user has no records.
                    if (self_cb_check.isChecked()) {
                        globalPolygonLatlngsUse = new ArrayList<>();
                        projectRecordMapListUse = new ArrayList<>();
                        filterProjectRecordMapList("", true, uid);
                        all_cb_check.setChecked(false);
                        for (int i = 0; i < projectRecordMapUserList.size(); i++) {
                            projectRecordMapUserList.get(i).put("userCheck", false);
                        }
                        mLoadAdapter.notifyDataSetChanged();
                        if (globalPolygonLatlngsUse.size() == 0) {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "您没有数据");
                        }
                    } else {
                        // Turning "only mine" off resets the working lists and empties the map.
                        globalPolygonLatlngsUse = new ArrayList<>();
                        projectRecordMapListUse = new ArrayList<>();
                        if (mClusterOverlay != null) {
                            mClusterOverlay.onDestroy();
                            mClusterOverlay = null;
                        }
                        mAMap.clear(true);
                    }
                    break;
                case R.id.i_avatar_wrap:
                    // Tapping the header avatar opens the member list fully.
                    mLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    break;
                case R.id.filterTextClear:
                    // Clearing a search reuses the show-all toggle and then hides the clear
                    // button.
                    showAllEvent();
                    filterTextClear.setVisibility(View.GONE);
                    break;
                case R.id.showAll:
                    showAllEvent();
                    break;
                case R.id.fliter_sp_btn:
                    // Opens the ident picker with defaultOn 1 and the search-type string.
                    // onActivityResult acts only on a result code of 12111.
                    Intent mIntent = new Intent(getActivity(), IdentifyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("defaultOn", 1);
                    bundle.putString("mSearchType", "云端词库");
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 12111);
                    break;

                case R.id.changeTilt:
                    // Tilt toggles between flat and the value 180 passed to changeTilt. Any
                    // nonzero tilt goes back to 0.
                    if (mAMap.getCameraPosition().tilt == 0) {
                        mAMap.moveCamera(CameraUpdateFactory.changeTilt(180));
                    } else {
                        mAMap.moveCamera(CameraUpdateFactory.changeTilt(0));
                    }
                    break;
                case R.id.btn_back_trans:
                    _mActivity.onBackPressed();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Toggles "show all" by reading the checkbox before flipping it. If it was off, every member
     * row is checked, the Use lists are refilled from the full lists, "only mine" is cleared and
     * both layers are redrawn with the camera fitted. If it was on, every row is unchecked, the
     * clusters are destroyed and the map is cleared. The Use lists are replaced first so addAll
     * never duplicates entries.
     */
    private void showAllEvent() {
        globalPolygonLatlngsUse = new ArrayList<>();
        projectRecordMapListUse = new ArrayList<>();

        boolean ischeck = all_cb_check.isChecked();
        for (int i = 0; i < projectRecordMapUserList.size(); i++) {
            if (ischeck) {
                projectRecordMapUserList.get(i).put("userCheck", false);
            } else {
                projectRecordMapUserList.get(i).put("userCheck", true);
            }
        }
        mLoadAdapter.notifyDataSetChanged();
        all_cb_check.setChecked(!ischeck);
        if (all_cb_check.isChecked()) {
            globalPolygonLatlngsUse.addAll(globalPolygonLatlngs);
            projectRecordMapListUse.addAll(projectRecordMapList);
            if (self_cb_check.isChecked()) {
                self_cb_check.setChecked(false);
            }
            if (mClusterOverlay != null) {
                mClusterOverlay.onDestroy();
            }
            createHeatmap(globalPolygonLatlngsUse);
            createCluster(projectRecordMapListUse);
            moveCamera(globalPolygonLatlngsUse);
        } else {
            if (mClusterOverlay != null) {
                mClusterOverlay.onDestroy();
                mClusterOverlay = null;
            }
            mAMap.clear(true);
        }
        filterText.setText("结果筛选");
    }


    private void moveCamera(List<LatLng> latLngs) {
        // 缩放到包含所有点的范围，四周留300像素边距
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(CommonUtils.getBounds(latLngs), 300));
    }


    /**
     * Map taps are ignored. Marker and cluster taps are handled in their own listeners.
     */
    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * The value 2 is used three ways: as the handler message code, as the type query parameter of
     * the request, and as the condition under which onNext builds record rows.
     */
    private static final int AMAP_LOADED = 2;
    /**
     * onMapLoaded posts a message instead of calling directly. The wait dialog and request
     * therefore start on a later turn of the handler's looper, and the cast requires the host to
     * be a ProjectMapActivity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AMAP_LOADED) {
                com.kongzue.dialog.v3.WaitDialog.show((ProjectMapActivity) getActivity(), "数据加载中").setTheme(DialogSettings.THEME.DARK);
                getProjectMapData(AMAP_LOADED);
            }
        }
    };

    @Override
    public void onMapLoaded() {
        Message message = handler.obtainMessage();
        message.what = AMAP_LOADED;
        handler.sendMessage(message);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        ToastUtil.getShortToastByString(Myapplication.getContext(), marker.getPosition() + "");
        return true;
    }

    /**
     * Converts each record row to a RegionItem. The lat and lon values must be boxed doubles and
     * isSelf a boxed boolean, because a missing key fails when unboxed. The overlay starts with a
     * fixed 100 dp radius until the next camera-finish event applies calculateClusterRadius, and
     * it replaces the mClusterOverlay field.
     */
    private void createCluster(List<Map<String, Object>> pointList) {
        List<ClusterItem> items = new ArrayList<ClusterItem>();
        for (int i = 0; i < pointList.size(); i++) {
            double lat = (double) (pointList.get(i).get("lat"));
            double lon = (double) (pointList.get(i).get("lon"));

            LatLng latLng = new LatLng((lat), (lon));
            String ident = (String) pointList.get(i).get("ident");
            String photos = (String) pointList.get(i).get("photos");
            String tpl = (String) pointList.get(i).get("tpl");
            String linkid = (String) pointList.get(i).get("linkid");
            boolean isSelf = (boolean) pointList.get(i).get("isSelf");
            items.add(new RegionItem(latLng, ident, photos, tpl, linkid, isSelf));
        }

        mClusterOverlay = new ClusterOverlay(mAMap, items, DensityUtil.dip2px(getContext(), 100)
                , getContext());
        mClusterOverlay.setClusterRenderer(new ClusterRender() {
            @Override
            public Drawable getDrawAble(int clusterNum) {
                int radius = DensityUtil.dip2px(getContext(), 32);
                if (clusterNum == 1) {
                    Drawable bitmapDrawable = mBackDrawAbles.get(1);
                    if (bitmapDrawable == null) {
                        bitmapDrawable = new BitmapDrawable(null, drawCircle(radius,
                                Color.argb(0x9f, 0xd2, 0x9a, 0x06)));
                        mBackDrawAbles.put(1, bitmapDrawable);
                    }
                    return bitmapDrawable;
                } else if (clusterNum < 5) {
                    Drawable bitmapDrawable = mBackDrawAbles.get(2);
                    if (bitmapDrawable == null) {
                        bitmapDrawable = new BitmapDrawable(null, drawCircle(radius,
                                Color.argb(0x9f, 0xd2, 0x9a, 0x06)));
                        mBackDrawAbles.put(2, bitmapDrawable);
                    }
                    return bitmapDrawable;
                } else if (clusterNum < 10) {
                    Drawable bitmapDrawable = mBackDrawAbles.get(3);
                    if (bitmapDrawable == null) {
                        bitmapDrawable = new BitmapDrawable(null, drawCircle(radius,
                                Color.argb(0xc7, 0xd9, 0x72, 0x00)));
                        mBackDrawAbles.put(3, bitmapDrawable);
                    }
                    return bitmapDrawable;
                } else {
                    Drawable bitmapDrawable = mBackDrawAbles.get(4);
                    if (bitmapDrawable == null) {
                        bitmapDrawable = new BitmapDrawable(null, drawCircle(radius,
                                Color.argb(0xc7, 0xd7, 0x42, 0x02)));
                        mBackDrawAbles.put(4, bitmapDrawable);
                    }
                    return bitmapDrawable;
                }
            }
        });

        mClusterOverlay.setOnClusterClickListener(new ClusterClickListener() {
            @Override
            public void onClick(Marker marker, List<ClusterItem> list) {
                // A single-record cluster opens that record's detail page, built from the record's
                // tpl and linkid. Because zoom 20 is also required for the dialog branch, a single
                // record tapped below zoom 20 additionally runs the else branch and animates to
                // its own bounds.
                Cluster cluster = (Cluster) marker.getObject();

                if (cluster.getClusterCount() == 1) {
                    Intent mRecordDetailsActivityIntent = new Intent(getActivity(), CommonBrowserPageActivity.class);
                    mRecordDetailsActivityIntent.putExtra("mBoundUrl", Constant.URL_GETCLOUDRECORDDETAIL + "?tpl_id=" + list.get(0).getmTpl() + "&id=" + list.get(0).getmLinkid());
                    mRecordDetailsActivityIntent.putExtra("mBoundTit", "查看记录");
                    startActivity(mRecordDetailsActivityIntent);
                }

                // At the top zoom level, a cluster of several records cannot split further, so its
                // records are listed in a dialog. Below that level, the camera animates to the
                // bounds of the cluster's items with 200 px padding.
                if (mAMap.getCameraPosition().zoom == 20.0f && cluster.getClusterCount()>1) {
                    CustomDialog.build(((ProjectMapActivity) getActivity()), R.layout.layout_custom_dialog, new CustomDialog.OnBindView() {
                                @Override
                                public void onBind(CustomDialog dialog, View v) {
                                    TextView pNum = (TextView) v.findViewById(R.id.pNum);
                                    RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.v_recyclers);
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                    // This is a local picture-list adapter for the dialog,
                                    // separate from the member-list field of the same name.
                                    ProjectMapPicMarkerListAdapter mLoadAdapter = new ProjectMapPicMarkerListAdapter(R.layout.item_map_pic_list);

                                    mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                                        @Override
                                        public void onLoadMoreRequested() {
                                        }
                                    }, recyclerView);

                                    recyclerView.setAdapter(mLoadAdapter);
                                    pNum.setText(list.size() + "");
                                    //添加item事件
                                    mLoadAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                            // tplid and linkid are read from the keys written when
                                            // the dialog rows are built below.
                                            Map<String, Object> bean = (Map<String, Object>) adapter.getData().get(position);

                                            Intent mRecordDetailsActivityIntent = new Intent(getActivity(), CommonBrowserPageActivity.class);
                                            mRecordDetailsActivityIntent.putExtra("mBoundUrl", Constant.URL_GETCLOUDRECORDDETAIL + "?tpl_id=" + bean.get("tplid") + "&id=" + bean.get("linkid"));
                                            mRecordDetailsActivityIntent.putExtra("mBoundTit", "查看记录");
                                            startActivity(mRecordDetailsActivityIntent);

                                        }
                                    });

                                    // Items are remapped to the keys the picture adapter and its
                                    // click handler read.
                                    List<Map<String, Object>> clusterPicList = new ArrayList<>();
                                    for (int itemIndex = 0; itemIndex < list.size(); itemIndex++) {
                                        Map<String, Object> maps = new HashMap<String, Object>();
                                        maps.put("pic", list.get(itemIndex).getmPhotos());
                                        maps.put("title", list.get(itemIndex).getTitle());
                                        maps.put("tplid", list.get(itemIndex).getmTpl());
                                        maps.put("linkid", list.get(itemIndex).getmLinkid());
                                        clusterPicList.add(maps);
                                    }
                                    mLoadAdapter.setNewData(clusterPicList);
                                    // The dialog list is one complete page, so load-more is closed
                                    // immediately.
                                    mLoadAdapter.loadMoreEnd(true);
                                }

                            })
                            .setAlign(BaseDialog.ALIGN.DEFAULT)
                            .setCancelable(true)
                            .show();

                } else {
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (ClusterItem clusterItem : list) {
                        builder.include(clusterItem.getPosition());
                    }
                    LatLngBounds latLngBounds = builder.build();
                    mAMap.animateCamera(CameraUpdateFactory.newLatLngBounds(
                            latLngBounds, 200));

                }
            }
        });


    }

    /**
     * Clears the map's overlays, markers included, then adds a heatmap tile overlay with the
     * default gradient. An empty list leaves the map cleared with no heatmap. Because of the
     * clear, callers draw clusters only after this call.
     */
    private void createHeatmap(List<LatLng> latlngs) {
        mAMap.clear(true);
        if (latlngs.size() > 0) {
            HeatmapTileProvider.Builder builder = new HeatmapTileProvider.Builder();
            builder.data(latlngs)
                    .gradient(HeatmapTileProvider.DEFAULT_GRADIENT);
            HeatmapTileProvider mHeatmapTileProvider = builder.build();
            tileOverlayOptions = new TileOverlayOptions();
            tileOverlayOptions.tileProvider(mHeatmapTileProvider);
            mAMap.addTileOverlay(tileOverlayOptions);
        }
    }

    /**
     * Adds one multi-point overlay using the feed_tab_badge icon centred on each position, and
     * registers a point-click listener that returns false.
     */
    private void createMultiPoint(List<LatLng> multiPointLatlngs) {
        MultiPointOverlayOptions multiPointOverlayOptions = new MultiPointOverlayOptions();
        multiPointOverlayOptions.icon(
                BitmapDescriptorFactory.fromResource(R.drawable.feed_tab_badge));
        multiPointOverlayOptions.anchor(0.5f, 0.5f);
        MultiPointOverlay multiPointOverlay = mAMap.addMultiPointOverlay(
                multiPointOverlayOptions);

        List<MultiPointItem> list = new ArrayList<>();
        for (int n = 0; n < multiPointLatlngs.size(); n++) {
            list.add(new MultiPointItem(multiPointLatlngs.get(n)));
        }
        multiPointOverlay.setItems(list);

        AMap.OnMultiPointClickListener multiPointClickListener = new AMap.OnMultiPointClickListener() {
            @Override
            public boolean onPointClick(MultiPointItem multiPointItem) {
                return false;
            }
        };
        mAMap.setOnMultiPointClickListener(multiPointClickListener);
    }

    /**
     * Returns a square ARGB bitmap of side 2 × radius holding a filled disc, drawn as a 360-degree
     * arc with its centre included. For example, a radius of 64 px gives a 128 × 128 bitmap.
     */
    private Bitmap drawCircle(int radius, int color) {
        Bitmap bitmap = Bitmap.createBitmap(radius * 2, radius * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = new RectF(0, 0, radius * 2, radius * 2);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawArc(rectF, 0, 360, true, paint);
        return bitmap;
    }


    /**
     * Fetches members and records for proj_id with typeA as the type parameter. On success it
     * fills all lists, updates the counters and draws the heatmap, clusters and camera fit. The
     * wait dialog opened by the handler is dismissed on every exit path: detached fragment, either
     * success code, JSON error or request error.
     */
    private void getProjectMapData(final int typeA) {
        OnIsRequestListener onIsRequestListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject jsonObject) {
                // The fragment is no longer attached, so views and Glide cannot be used. The
                // response is dropped after closing the dialog.
                if (getContext() == null) {
                    WaitDialog.dismiss();
                    return;
                }
                try {
                    int code = jsonObject.getInt("success");
                    String message = jsonObject.getString("message");
                    Log.d("ttttttttttttttttttttt", "onNext: " + new Gson().toJson(jsonObject));
                    // The Use lists are reset before the success check, so a response whose code
                    // is not 1 leaves nothing shown.
                    globalPolygonLatlngsUse = new ArrayList<>();
                    projectRecordMapListUse = new ArrayList<>();
                    if (code == 1) {
                        JSONArray usersList = jsonObject.getJSONArray("user_list");
                        for (int n = 0; n < usersList.length(); n++) {
                            JSONObject userObj = usersList.getJSONObject(n);
                            String userid = userObj.getString("userid");
                            String nums = userObj.getString("nums");
                            String username = userObj.getString("username");
                            String userico = userObj.getString("userico");
                            // Icon URLs containing that substring get the same suffix that record
                            // photos receive.
                            if (userico.contains("media.example")) {
                                userico = userObj.getString("userico") + "!100ZFX";
                            }

                            // Ranks are 1-based and follow the server's list order.
                            int rank = n + 1;
                            Map<String, Object> maps = new HashMap<String, Object>();
                            maps.put("userid", userid);
                            maps.put("nums", nums);
                            maps.put("username", username);
                            maps.put("userico", userico);
                            maps.put("userRank", rank);
                            // Every member starts checked, matching the initial state in which
                            // every record is shown.
                            maps.put("userCheck", true);
                            projectRecordMapUserList.add(maps);
                            // The first member in the response supplies the header avatar. The
                            // memory cache is skipped for it.
                            if (n == 0) {
                                GlideApp.with(getContext())
                                        .load(userico)
                                        .centerCrop()
                                        .error(R.drawable.dynamic_attention)
                                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                        .skipMemoryCache(true)  //不走内存缓存
                                        .into(i_avatar);
                            }
                        }


                        recorderNum.setText(projectRecordMapUserList.size() + "");

                        setData(true, projectRecordMapUserList);

                        JSONArray recordList = jsonObject.getJSONArray("record_list");
                        UserPreference userPreference = UserPreference.getInstance();
                        String nowUid = userPreference.getString("userid", "0");
                        int selfCount = 0;
                        for (int n = 0; n < recordList.length(); n++) {
                            JSONObject obj = recordList.getJSONObject(n);
                            Map<String, Object> maps = new HashMap<String, Object>();

                            // The first and second results of GPSUtil.gps84_To_Gcj02 are used as
                            // the latitude and longitude for both the record row and the position
                            // list.
                            double[] latlons = GPSUtil.gps84_To_Gcj02(obj.getDouble("lat"), obj.getDouble("lon"));

                            // Record rows are built only for the loaded-map request type, but
                            // every record's position is added to globalPolygonLatlngs regardless
                            // of the type.
                            if (typeA == AMAP_LOADED) {
                                String ident = obj.getString("ident");
                                String userid = obj.getString("userid");
                                maps.put("userid", userid);
                                maps.put("lat", latlons[0]);
                                maps.put("lon", latlons[1]);

                                String v_photos = obj.getString("photos");
                                String v_tpl = obj.getString("tpl");
                                String v_linkid = obj.getString("linkid");
                                maps.put("photos", v_photos + "!100ZFX");
                                maps.put("tpl", v_tpl);
                                maps.put("linkid", v_linkid);
                                maps.put("ident", ident);
                                // isSelf marks the current user's records for RegionItem, and
                                // selfCount feeds the "mine" counter.
                                boolean isSelft = userid.equals(nowUid);
                                maps.put("isSelf", isSelft);
                                if (userid.equals(nowUid)) {
                                    selfCount++;
                                }
                                projectRecordMapList.add(maps);
                            }

                            globalPolygonLatlngs.add(new LatLng(latlons[0], latlons[1]));

                        }
                        // The shown set starts as a copy of everything, so later removals through
                        // the Use lists leave the full lists intact.
                        globalPolygonLatlngsUse.addAll(globalPolygonLatlngs);
                        projectRecordMapListUse.addAll(projectRecordMapList);
                        selfNum.setText(selfCount + "");
                        recordNum.setText(recordList.length() + "");

                        // The heatmap is drawn before the clusters because it clears the map, and
                        // the camera is fitted last.
                        createHeatmap(globalPolygonLatlngs);
                        createCluster(projectRecordMapList);
                        moveCamera(globalPolygonLatlngs);
                    }
                    WaitDialog.dismiss();
                } catch (JSONException e) {
                    WaitDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                WaitDialog.dismiss();
            }
        };
        // Sends the request with proj_id and the type parameter appended to the map-data URL.
        RxNoHttpUtils.rxNohttpRequest().get().url(Constant.URL_GETMAPDATA + "?proj_id=" + proj_id + "&type=" + typeA).
                builder(JSONObject.class, onIsRequestListener)
                .requestRxNoHttp();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only when the picker returns result code 12111 with data. Other results leave the
        // map unchanged.
        if (resultCode == 12111 && data != null) {

            String identText = data.getStringExtra("identText");
            int identLevel = data.getIntExtra("identLevel", 0);


            if (identLevel == 3) {
                data.getStringExtra("Genus_id");
            } else if (identLevel == 2) {
                data.getStringExtra("Family_id");
            } else if (identLevel == 4) {
                data.getStringExtra("Species_id");
            }
            String idv = "";
            String text = "";

            // Splits identText on "|". Two or more parts use the first as the id and show the
            // second, three spaces and the id, so "12|Rosa" gives id "12" and label "Rosa   12". A
            // single Chinese part is shown with an empty id, and any other single part is used as
            // both id and label.
            if (identText.split("\\|").length > 1) {
                idv = identText.split("\\|")[0];
                text = identText.split("\\|")[1] + "   " + idv;
            } else if (RegexUtils.checkChinese(identText.split("\\|")[0])) {
                text = identText.split("\\|")[0];
                idv = "";
            } else {
                idv = identText.split("\\|")[0];
                text = identText.split("\\|")[0];
            }

            // The clear button becomes visible so the search can be undone through showAllEvent.
            filterTextClear.setVisibility(View.VISIBLE);
            filterText.setText(text);
            mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);

            // The map and Use lists are cleared here because the search branch of
            // filterProjectRecordMapList redraws only the clusters. An empty idv sends the call
            // down the per-user branch with uid "0" instead of the ident search.
            mAMap.clear(true);
            globalPolygonLatlngsUse = new ArrayList<>();
            projectRecordMapListUse = new ArrayList<>();
            filterProjectRecordMapList(idv, true, "0");
            // The "all" box and every member row are unchecked so the panel reflects that only
            // search results are shown.
            all_cb_check.setChecked(false);
            for (int i = 0; i < projectRecordMapUserList.size(); i++) {
                projectRecordMapUserList.get(i).put("userCheck", false);
            }
            mLoadAdapter.notifyDataSetChanged();
        }

    }
}
