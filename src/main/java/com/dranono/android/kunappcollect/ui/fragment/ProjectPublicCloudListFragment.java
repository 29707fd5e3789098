/*
 * Shows a paged list of public cloud projects fetched from the server, ordered by the sort code of
 * the selected tab. Swipe refresh, tab selection and first visibility all lead to initDbData,
 * which resets to page 1 and calls GetList; for the distance sort (code 3) they first go through
 * getMyLocation, and MyListener calls initDbData once it takes a fix. GetListListener turns each
 * JSON response into ProjectRecord objects, and setData either replaces or appends them and
 * decides whether more pages may load. sortType, globalPage and adLat/adLon are shared by the tab
 * listener, the location listener and the request code, and GetList reads them at call time.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.ProjectDetailNewActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.ProjectCloudListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.flowlayout.LabelFlowLayout;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.view.CommonPopupWindow;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView2;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationListener;
import com.dranono.android.kunappcollect.utils.GpsUtils.GPSLocationManager;
import com.dranono.android.kunappcollect.utils.ScreenUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectPublicCloudListFragment extends FlexibleSpaceWithImageBaseFragment {
    /**
     * Starts at 3, the tag of the first tab ("距离最近"), and is sent as the "sort" parameter; while
     * it is 3, GetList also sends the coordinates.
     */
    private int sortType = 3;
    /**
     * 1-based page number of the last request. Load-more raises it before requesting, onError
     * lowers it again, and GetListListener treats page 1 as a refresh.
     */
    private int globalPage = 1;
    /**
     * adLat/adLon hold the fix taken by MyListener and stay 0.0 until then, so a distance request
     * sent before any fix carries lat 0, lon 0.
     */
    private double adLat;
    private double adLon;

    /**
     * Sent as "limit"; a page that returns fewer items than this ends load-more.
     */
    private static final int PER_PAGE_SIZE = 15;
    private TextView sortText;
    private RecyclerView recyclerView;
    private ProjectCloudListAdapter mLoadAdapter;
    private View notDataView;
    private View errorView;
    private SwipeRefreshLayout mRefreshLayout;
    private GPSLocationManager gpsLocationManager;
    /**
     * Counts MyListener callbacks since the last getMyLocation, null ones included; a fix is taken
     * only when the count is exactly 2 and the location is non-null, so a null second callback
     * means no later fix is taken in that run.
     */
    private int UpdateLocationCont;
    private List<Map<String, Object>> tabList = new ArrayList<>();
    private LabelFlowLayout tagFlowLayout;
    private View sorting;
    private CommonPopupWindow SortCommonPopupWindow;

    private View defaultSort;
    private View timesort1;
    private View timesort2;
    private View publicProjectIjoin;

    private TextView sortByDefaultText;
    private TextView sortByDistanceText;
    private View sortByDistance;
    private View sortByRecordCount;
    private TextView sortByRecordCountText;
    private TextView sortByTimeText;
    private View sortByTime;
    private View sortByDefault;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_public_cloud, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        SortCommonPopupWindow = new CommonPopupWindow(getActivity(), R.layout.popup_window_sort_pub_cloud);
        recyclerView = (RecyclerView) view.findViewById(R.id.recy);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        sorting = view.findViewById(R.id.sorting);
        sortText = (TextView) view.findViewById(R.id.sortText);
        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A distance refresh needs a fresh fix first, and MyListener starts the load
                // itself; any other sort reloads at once.
                if (sortType == 3) {
                    getMyLocation();
                } else {
                    initDbData();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initAdapter();
        // The loading view stays as the empty view until a response or error replaces it.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        TabLayout tb_monetary = (TabLayout) view.findViewById(R.id.tb_monetary);
        // Each tab's tag is the sort code sent to the server: 3 for distance, 0 for most people, 2
        // for most records, 1 for most recent.
        tb_monetary.addTab(tb_monetary.newTab().setText("距离最近").setTag(3));
        tb_monetary.addTab(tb_monetary.newTab().setText("人数最多").setTag(0));
        tb_monetary.addTab(tb_monetary.newTab().setText("记录最多").setTag(2));
        tb_monetary.addTab(tb_monetary.newTab().setText("时间最近").setTag(1));
        tb_monetary.setTabTextColors(getResources().getColor(R.color.color_232323),
                getResources().getColor(R.color.colorPrimary));
        tb_monetary.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every tab added above carries an Integer tag, which is unboxed here.
                int tag = (int) tab.getTag();
                // If sortType already holds the selected tab's tag, it falls back to 0 instead of
                // keeping it.
                if (sortType == tag) {
                    sortType = 0;
                } else {
                    sortType = tag;
                }

                // The branch tests the tab's tag, not sortType, so the distance tab always goes
                // through the GPS path.
                if (tag == 3) {
                    // Posting queues the spinner and the load on the layout's message queue, so
                    // they run after this selection callback returns.
                    mRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(true);
                            getMyLocation();
                        }
                    });
                } else {
                    mRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(true);
                            initDbData();
                        }
                    });
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting only does work for the distance tab, where it asks for a new fix;
                // reselecting other tabs leaves the list as it is.
                int tag = (int) tab.getTag();
                if (tag == 3) {
                    getMyLocation();
                    mRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.setRefreshing(true);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onFragmentFirstVisible() {
        //加载数据
        getMyLocation();
        // Both run: the immediate load uses the current sortType and coordinates, which are 0.0 if
        // no fix has been taken yet, and the fix later triggers a second page-1 load with real
        // coordinates.
        initDbData();
    }

    public void getMyLocation() {
        // Reset so that the second callback of this new run is the one accepted.
        UpdateLocationCont = 0;
        gpsLocationManager = GPSLocationManager.getInstances(getActivity());
        // MyListener stops the manager and sets it to null after it accepts a fix.
        gpsLocationManager.start(new MyListener(), false, true, 1);
    }

    private void initDbData() {
        // Cancels requests signed with this fragment, so an older response for a previous sort or
        // page cannot land after the page counter is reset.
        RxNoHttpUtils.cancel(this);
        globalPage = 1;
        GetList(globalPage);
        // Stops the spinner about 100 ms later whether or not the response has arrived; setData
        // and onError also stop it.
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
        }, 100);
    }

    private void initAdapter() {
        mLoadAdapter = new ProjectCloudListAdapter(R.layout.item_project_public);
        // The page counter is raised before the request; if the request fails, onError lowers it
        // so a retry asks for the same page.
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                globalPage++;
                GetList(globalPage);
            }
        }, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());
        recyclerView.setAdapter(mLoadAdapter);
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The clicked record goes to the detail screen as a Serializable extra under
                // "ProjectCloudRecord", along with regProjectType 2.
                ProjectRecord projectRecord = mLoadAdapter.getData().get(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("ProjectCloudRecord", projectRecord);
                Intent intent = new Intent(getActivity(), ProjectDetailNewActivity.class);
                intent.putExtra("regProjectType", 2);
                intent.putExtras(bundle);
                startActivity(intent);


            }
        });

        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Tapping the no-data view or the error view reloads from page 1 with the current sort.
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


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sorting:
                    SortCommonPopupWindow.showPopupWindow(sorting, ScreenUtil.dp2px(getActivity(), 5),
                            -DensityUtil.dp2px(2));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each option only changes the sortText label and closes the popup; none of them changes
     * sortType or reloads the list.
     */
    private void initSortPopupWindow() {

        defaultSort = SortCommonPopupWindow.getPopContentView().findViewById(R.id.defaultSort);
        timesort1 = SortCommonPopupWindow.getPopContentView().findViewById(R.id.timesort1);
        timesort2 = SortCommonPopupWindow.getPopContentView().findViewById(R.id.timesort2);
        publicProjectIjoin = SortCommonPopupWindow.getPopContentView().findViewById(R.id.publicProjectIjoin);

        defaultSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortText.setText("全部项目");
                SortCommonPopupWindow.dismiss();


            }
        });

        timesort1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortText.setText("时间正序");
                SortCommonPopupWindow.dismiss();

            }
        });

        timesort2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortText.setText("时间倒序");
                SortCommonPopupWindow.dismiss();

            }
        });

        publicProjectIjoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortText.setText("我加入的");
                SortCommonPopupWindow.dismiss();

            }
        });
    }

    /**
     * Turns one parsed page into adapter state: page 1 replaces the list and later pages are
     * appended, and the page size decides whether load-more continues.
     */
    private void setData(boolean isRefresh, List<ProjectRecord> data) {
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        }, 0);
        // A null list is treated the same as an empty page.
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // A refresh replaces all data, and an empty first page shows notDataView.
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

        // Example: a full page of 15 calls loadMoreComplete, so scrolling to the end requests the
        // next page; a page of 7 calls loadMoreEnd, which stops further load-more requests.
        if (size < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(false);
        } else {
            mLoadAdapter.loadMoreComplete();
        }
    }

    /**
     * One listener serves every page request; it reads globalPage when the response arrives to
     * choose between refresh and append.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject response) {
            try {

                // The codes are handled as follows: 1 carries data, -1 gets the not-logged-in
                // prompt, and 0 is treated as an empty page; any other value changes nothing. A
                // missing "success" or "message" key throws and goes to onError.
                int success = response.getInt("success");
                String message = response.getString("message");
                if (success == 1) {
                    JSONArray jsonArray = response.getJSONArray("data");
                    List<ProjectRecord> projectRecords = new ArrayList<>();
                    Log.d("kkkkkkkkkkkkkkk", new Gson().toJson(jsonArray));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);
                        String id = jo.getString("id");
                        String project_type = jo.getString("proj_type");
                        String proj_name = jo.getString("proj_name");
                        String proj_date = jo.getString("proj_date");
                        String tpl_id = jo.getString("tpl_id");
                        // The first entry of proj_ico becomes the cover, so an empty array throws
                        // JSONException and the whole page goes to onError.
                        JSONArray proj_ico = jo.getJSONArray("proj_ico");
                        String projectCover = (String) proj_ico.get(0);
                        String proj_userid = jo.getString("proj_userid");
                        // user and headimg are optional and default to empty strings.
                        String user = "";
                        if (jo.has("user")) {
                            user = jo.getString("user");
                        }
                        String headimg = "";
                        if (jo.has("headimg")) {
                            headimg = jo.getString("headimg");
                        }

                        String proj_remark = jo.getString("proj_remark");
                        String sync_id = jo.getString("sync_id");
                        String tplNameZh = jo.getString("tpl_name_zh");

                        // proj_memb_info is optional; without it the avatar list is empty, and
                        // each member entry must have a headimg.
                        JSONArray ja = new JSONArray();
                        if (jo.has("proj_memb_info")) {
                            ja = jo.getJSONArray("proj_memb_info");
                        }
                        List<String> avatars = new ArrayList<>();
                        for (int j = 0; j < ja.length(); j++) {
                            avatars.add(ja.getJSONObject(j).getString("headimg"));
                        }
                        ProjectRecord projectRecord = new ProjectRecord();
                        projectRecord.setId(Integer.parseInt(id));
                        projectRecord.setType(Integer.parseInt(project_type));
                        projectRecord.setTitle(proj_name);
                        projectRecord.setTplId(Integer.parseInt(tpl_id));
                        projectRecord.setProjectCover(projectCover);
                        projectRecord.setAddtime(Long.parseLong(proj_date));
                        // Founder joins the user name and user id with "@%@"; for example, user ""
                        // and id "7" give "@%@7".
                        projectRecord.setFounder(user + "@%@" + proj_userid);
                        projectRecord.setRemarks(proj_remark);
                        projectRecord.setSyncId(sync_id);
                        projectRecord.setTplName(tplNameZh);
                        projectRecord.setMemberAvatars(avatars);
                        projectRecord.setHeadimg(headimg);
                        projectRecords.add(projectRecord);
                    }
                    // A successful page is a refresh only when it is page 1.
                    setData(globalPage == 1, projectRecords);

                }
                if (success == -1) {
                    // The not-logged-in case shows the empty view and a toast, and leaves the
                    // load-more state unchanged.
                    mLoadAdapter.setEmptyView(notDataView);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }
                if (success == 0) {
                    // An empty list makes a first page show notDataView and ends load-more on any
                    // page.
                    setData(globalPage == 1, new ArrayList<ProjectRecord>());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors follow the same path as network failures.
                onError(e);
            }
        }

        @Override
        public void onError(Throwable ex) {
            // Marks load-more failed so the footer offers a retry; globalPage steps back so the
            // retry requests the same page again.
            if (globalPage > 1) {
                globalPage--;
            } else {
                // A failed first page shows errorView in place of the list, and tapping it
                // reloads.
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

    /**
     * Builds and posts one page request; its response always goes to GetListListener. Example:
     * page 2 under the distance sort sends limit 15, page 2, the public project type, sort 3, lat
     * and lon.
     */
    private void GetList(int page) {
        // Sets the loading layout as the empty view on every call, load-more pages included.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        String url = Constant.URL_GETCLOUDPROJECT;

        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("limit", PER_PAGE_SIZE);
        paramsMap.put("page", page);
        paramsMap.put("type", config.PROJECT_TYPE_PUBLIC);
        paramsMap.put("sort", sortType);
        // Only the distance sort sends coordinates.
        if (sortType == 3) {
            paramsMap.put("lat", adLat);
            paramsMap.put("lon", adLon);
        }

        RxNoHttpUtils
                .rxNohttpRequest()
                .post()
                .url(url)
                .setSign(this)
                .addParameter(paramsMap)
                .builder(JSONObject.class, GetListListener)
                .requestRxNoHttp();
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View v) {
        // Do nothing
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending page requests and stops location updates that are still running; after a
        // fix, the manager is already null.
        RxNoHttpUtils.cancel(this);
        if (gpsLocationManager != null) {
            gpsLocationManager.stop();
        }
    }

    // 自定义定位监听器
    class MyListener implements GPSLocationListener {
        @Override
        public void UpdateLocation(Location location) {
            UpdateLocationCont++;
            if (location != null) {
                // The first callback of a run is always skipped; the second is used only if it
                // carries a location.
                if (UpdateLocationCont == 2) {

                    adLat = location.getLatitude();
                    adLon = location.getLongitude();
                    // Reloads page 1 with the new coordinates, then stops updates and clears the
                    // manager so that onDestroy does not stop it again.
                    initDbData();
                    gpsLocationManager.stop();
                    gpsLocationManager = null;
                }
            }

        }

        @Override
        public void UpdateStatus(String provider, int status, Bundle extras) {
            provider.equals(android.location.LocationManager.GPS_PROVIDER);

        }

        @Override
        public void UpdateGPSProviderStatus(int gpsStatus) {

        }

        @Override
        public void UpdateGPSStatus(int gpsStatus, GpsStatus GpsStatus) {

        }
    }
}
