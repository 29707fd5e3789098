/*
 * Shows one tab of the user's server notices as a paged list with pull-to-refresh and load-more,
 * and the tab is picked by the pubType argument. initDbData resets to page one and bumps a
 * generation counter, then GetList sends the page request. The shared GetListListener parses the
 * reply and hands the rows to setData, which replaces or appends adapter data and decides whether
 * more pages can load. Tapping a row marks it read on the server and opens a screen chosen by the
 * row's embedded data type. EventBus messages trigger reloads while the view exists.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.ActivityShowDetailActivity;
import com.dranono.android.kunappcollect.AffairDetailActivity;
import com.dranono.android.kunappcollect.CommonBrowserPageActivity;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.ProjectDetailNewActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.NoticeListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView2;
import com.dranono.android.kunappcollect.utils.NetworkUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFragment extends FlexibleSpaceWithImageBaseFragment {


    private RecyclerView recyclerView;
    private SwipeRefreshLayout mRefreshLayout;
    private NoticeListAdapter mLoadAdapter;
    private final static int PER_PAGE_SIZE = 20;
    private View checkSync;
    /**
     * 1-based page of the most recent request. Load-more raises it before sending, and a failed
     * load-more lowers it again. Reply handlers compare it with 1 to choose between replacing and
     * appending.
     */
    private int globalPage = 1;
    /**
     * Counter bumped by every initDbData. GetList captures its value when it sends a request, and
     * a reply is processed only if the counter has not moved since. A reply to a request sent
     * before a refresh is therefore ignored.
     */
    private int listGeneration = 0;
    private View notDataView, errorView;
    private String pubType;
    private View maskBg, tipWrap, closeX;

    /**
     * The tab name goes into the arguments so that initView can restore it. initAdapter and
     * GetList call equals on pubType, so a fragment made without this argument would fail there.
     */
    public static NoticeFragment newInstance(String str) {
        Bundle arguments = new Bundle();
        arguments.putString("pubType", str);
        NoticeFragment fragment = new NoticeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private void initView(View view) {

        // pubType has to be set before initAdapter below, because initAdapter picks the row layout
        // from it.
        if (getArguments() != null) {
            pubType = getArguments().getString("pubType");
        }

        maskBg = view.findViewById(R.id.maskBg);

        recyclerView = view.findViewById(R.id.Recycler);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);

        mRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initDbData();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);

        initAdapter();

        // The loading view shows until the first reply calls setData.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        initDbData();

    }

    private void initAdapter() {
        int resout;

        // "评论", "点赞" and "加入" use the same layout as the final else branch. Only "通知" and "公告" get
        // item_notice_list2.
        if (pubType.equals("评论") || pubType.equals("点赞") || pubType.equals("加入") || pubType.equals("鉴定")) {
            resout = R.layout.item_notice_list;
        } else if (pubType.equals("通知") || pubType.equals("公告")) {
            resout = R.layout.item_notice_list2;
        } else {
            resout = R.layout.item_notice_list;
        }
        mLoadAdapter = new NoticeListAdapter(resout);
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request, and onError steps it back if the
                // request fails.
                globalPage += 1;
                GetList(globalPage);
            }
        }, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());
        recyclerView.setAdapter(mLoadAdapter);

        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows are the maps built in GetListListener, so "id" holds the notice id string
                // and "data" holds the parsed JSONObject, if there is one.
                String msgId = (String) mLoadAdapter.getData().get(position).get("id");
                BGABadgeImageView badgeImage = view.findViewById(R.id.avater_pic);

                // A visible badge marks an unread row. Hiding it and sending the read request only
                // in that case means a row already read, or tapped before, sends no second
                // request.
                if (badgeImage.isShowBadge() == true) {
                    badgeImage.hiddenBadge();
                    changeMessageStatus(msgId);
                }

                JSONObject data = (JSONObject) mLoadAdapter.getData().get(position).get("data");

                Log.d("IYTTTTTTTTdddd", new Gson().toJson(data));

                // Announcements and items without a payload carry no "data" entry
                if (data == null) {
                    return;
                }

                try {
                    // getString throws JSONException if "type" or "id" is missing, and the catch
                    // below then skips navigation. A type outside the five handled here does
                    // nothing.
                    String type = data.getString("type");
                    String dataId = data.getString("id");
                    if (type.equals("project")) {
                        openProject(dataId);
                    }
                    if (type.equals("affairs")) {
                        // The -1 positions and the null affairData sent by openAffairDetailComment
                        // mean the detail screen gets only the affair id.
                        openAffairDetailComment(-1, -1, dataId);
                    }
                    if (type.equals("activity")) {
                        openActivity(dataId);
                    }
                    if (type.equals("record")) {
                        openBrowser(dataId);
                    }
                    if (type.equals("media")) {
                        openBrowser(dataId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
        mLoadAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                return false;
            }
        });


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

    private void openBrowser(String dataId) {
        String url = dataId;
        // Ids for "record" and "media" rows are full URLs. Any occurrence of the legacy prefix is
        // replaced by the current host before the browser opens.
        if (url.contains("http://www.legacy.example/")) {
            String newUrl = "http://api.current.example/";
            url = url.replace("http://www.legacy.example/", newUrl);
        }

        Intent intent = new Intent(getActivity(), CommonBrowserPageActivity.class);
        intent.putExtra("mBoundUrl", url);
        intent.putExtra("mBoundTit", "鉴定");
        startActivity(intent);
    }

    private void openAffairDetailComment(int affairDataPos, int topComtPos, String affairId) {
        Intent intent = new Intent(getActivity(), AffairDetailActivity.class);
        Bundle bundle = new Bundle();

        bundle.putSerializable("affairData", null);
        bundle.putInt("topComtPos", topComtPos);
        bundle.putInt("affairDataPos", affairDataPos);
        bundle.putString("affairId", affairId);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openActivity(String dataId) {
        Intent intent = new Intent(getActivity(), ActivityShowDetailActivity.class);
        // dataId must parse as an int, because the detail screen receives it as an integer record
        // id.
        intent.putExtra("record_id", Integer.parseInt(dataId));
        intent.putExtra("mode", config.CHECK_MODE);
        startActivity(intent);
    }

    private void openProject(String dataId) {
        CommonDbAdapter commonDbAdapter = new CommonDbAdapter(getActivity(), "project");
        // The project must already exist in the local "project" table under its sync id. If it
        // does not, the toast at the else branch is shown.
        Map<String, Object> recMap = commonDbAdapter.queryRecordByWhere("syncId=?", dataId);
        if (recMap != null) {
            // Opening a project also needs network access and a login status of 1. Otherwise only
            // a toast is shown.
            if (NetworkUtils.isConnected() && (config.loginSuccessStatus() == 1)) {
                String sync_id = dataId;
                int pType = (int) recMap.get("type");
                String pro_name = (String) recMap.get("title");
                String projectCoverTep = (String) recMap.get("projectCover");
                String projectCloudCover = (String) recMap.get("projectCloudCover");
                String projectCover = null;

                Intent intent = new Intent(getActivity(), ProjectDetailNewActivity.class);
                intent.putExtra("regProjectType", 1);
                Bundle bundle = new Bundle();
                bundle.putInt("my_proj_type", pType);
                bundle.putString("sync_id", sync_id);
                bundle.putString("pname", pro_name);

                // The cloud cover comes first. If it is absent, the local cover field holds
                // pipe-separated paths and only the first is sent, so "a.jpg|b.jpg" becomes
                // "a.jpg". If both are null, no "projectCover" extra is added.
                if (projectCloudCover != null) {
                    bundle.putString("projectCover", projectCloudCover);
                } else {
                    if (projectCoverTep != null) {
                        projectCover = projectCoverTep.split("\\|")[0];
                        bundle.putString("projectCover", projectCover);
                    }
                }
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "无网和非登录状态下不能使用");
            }
        } else {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "该项目可能已不存在");
        }
    }


    private void changeMessageStatus(String id) {

        OnIsRequestListener<JSONObject> listener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject result) {
                try {
                    int success = result.getInt("success");
                    String message = result.getString("message");
                    // After the server confirms the read, the event carries this tab's pubType so
                    // that a subscriber can decrease the unread count for the matching tab.
                    if (success == 1) {
                        Log.d("CCCCCCCCCCCCCCCCCC", pubType);
                        EventBus.getDefault().post(new PostEvent("minusBadgeNum2", pubType));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }

        };
        Map<String, Object> params = new HashMap<>();
        params.put("id", id);


        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_USERREADMESSAGE)
                .addParameter(params)
                .builder(JSONObject.class, listener)
                .requestRxNoHttp();
    }

    /**
     * Public way for a host screen to reload this tab from page one.
     */
    public void refreshList() {
        initDbData();
    }


    private void initDbData() {
        // Bumping the generation first makes any reply still in flight, including a pending
        // load-more, stale before page one is requested.
        listGeneration += 1;
        globalPage = 1;
        GetList(globalPage);
    }


    private void setData(boolean isFirstPage, List<Map<String, Object>> list) {

        // The refresh spinner is turned off through a posted runnable, so the change runs on the
        // view's message queue after the current work.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.setRefreshing(false);
            }
        }, 0);

        int size = 0;
        if (list == null) {
            size = 0;
        } else {
            size = list.size();
        }

        // Page one replaces the data, so a refresh never keeps old rows. For example, a first page
        // with 0 rows clears the list and shows notDataView.
        if (isFirstPage) {

            mLoadAdapter.setNewData(list);
            if (size == 0) {
                mLoadAdapter.setEmptyView(notDataView);
            }
        } else if (size > 0) {
            mLoadAdapter.addData(list);
        } else {
            mLoadAdapter.setEmptyView(notDataView);
        }

        // With 20 rows, loadMoreComplete lets the adapter ask for the next page. With fewer,
        // including an empty page, loadMoreEnd(true) stops further load-more calls until
        // setNewData resets them.
        if (size < PER_PAGE_SIZE) {
            mLoadAdapter.loadMoreEnd(true);
        } else {
            mLoadAdapter.loadMoreComplete();
        }

    }


    private void GetList(int page) {
        // Every call, load-more included, swaps in the loading empty view. It only shows while the
        // adapter holds no rows.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());
        int behavior = 0;
        int type = 0;

        // Maps the tab to the server's behavior code: "评论" gives 2, "点赞" 1, "加入" 3, "鉴定" 5, "通知" 6
        // and "公告" 9, and any other name keeps 1. For example, "鉴定" first gets 1 from the else
        // branch, and the later check then overrides it with 5.
        if (pubType.equals("评论")) {
            behavior = 2;
        } else {
            behavior = 1;
        }

        if (pubType.equals("点赞")) {
            behavior = 1;
        }
        if (pubType.equals("加入")) {
            behavior = 3;
        }
        if (pubType.equals("鉴定")) {
            behavior = 5;
        }
        if (pubType.equals("通知")) {
            behavior = 6;
        }
        if (pubType.equals("公告")) {
            behavior = 9;
        }


        // Only "公告" is sent with type 2. Every other tab uses type 1.
        if (pubType.equals("公告")) {
            type = 2;
        } else {
            type = 1;
        }


        Map<String, Object> params = new HashMap<>();
        // setData treats a page shorter than PER_PAGE_SIZE as the last one, so with 20 rows more
        // can load, and with 19 load-more ends.
        params.put("limit", PER_PAGE_SIZE);
        params.put("page", page);
        params.put("type", type);
        params.put("behavior", behavior);

        // Captured now so that the callbacks below can tell whether initDbData has run again since
        // this request was sent.
        final int requestGeneration = listGeneration;
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(Constant.URL_GETPUSERNOTICE)
                .addParameter(params)
                .builder(JSONObject.class, new OnIsRequestListener<JSONObject>() {
                    @Override
                    public void onNext(JSONObject result) {
                        if (requestGeneration == listGeneration) {
                            GetListListener.onNext(result);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (requestGeneration == listGeneration) {
                            GetListListener.onError(throwable);
                        }
                    }
                })
                .requestRxNoHttp();

        Log.d("IUYYTYTTYYYYYY", pubType + "|" + behavior + "|" + type);

    }


    public void deleteRecordItem(int pos) {
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };


    /**
     * Shared reply handler for every list request, reached only through the generation check in
     * GetList. It reads the success code: 1 builds rows, -1 shows the not-logged-in state and 0 is
     * treated as an empty page.
     */
    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject result) {
            try {
                int success = result.getInt("success");
                String message = result.getString("message");

                Log.d("POIUYYYYYYYYYYYYYYYY", new Gson().toJson(result));


                if (success == 1) {
                    JSONArray array = result.getJSONArray("data");

                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    // Each element must have all of these fields. A missing one makes getString or
                    // getInt throw, and the catch below then drops the whole page without calling
                    // setData.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String title = object.getString("title");
                        String id = object.getString("id");
                        String content = object.getString("content");
                        String time = object.getString("time");
                        String msg_id = object.getString("msg_id");
                        String type = object.getString("type");
                        String send_userid = object.getString("send_userid");
                        String send_username = object.getString("send_username");
                        String send_userico = object.getString("send_userico");
                        int status = object.getInt("status");
                        Map<String, Object> data = new HashMap<String, Object>();
                        data.put("title", title);
                        data.put("id", id);
                        data.put("content", content);
                        data.put("time", time);
                        data.put("msg_id", msg_id);
                        data.put("type", type);
                        data.put("pubType", pubType);
                        data.put("send_userid", send_userid);
                        data.put("send_username", send_username);
                        data.put("send_userico", send_userico);
                        // A status of 0 gives hasChecked false, which the adapter can use to show
                        // the unread state. Any other value gives true.
                        data.put("hasChecked", status != 0);

                        // Rows in the "公告" tab never get a "data" entry, and neither do rows whose
                        // "data" string is empty. The click handler returns early for both.
                        // Otherwise the string is parsed into a JSONObject for navigation.
                        if (!pubType.equals("公告")) {
                            if (object.has("data")) {
                                if (!object.getString("data").equals("")) {
                                    data.put("data", new JSONObject(object.getString("data")));
                                }
                            }
                        }

                        list.add(data);
                    }
                    // First-page status is read from globalPage when the response arrives, not
                    // when the request was sent. A load-more reply therefore appends. Replies to
                    // requests sent before the latest initDbData are dropped in GetList.
                    boolean isFisrtPager = globalPage == 1;
                    setData(isFisrtPager, list);

                    // maskBg is only ever made visible here, when a page has rows. Nothing in this
                    // class hides it again.
                    if (list.size() > 0) {
                        maskBg.setVisibility(View.VISIBLE);
                    }

                }

                // -1 means the user is not logged in. The list shows the empty view, and the
                // refresh indicator and load-more state are cleared here.
                if (success == -1) {
                    mLoadAdapter.setEmptyView(notDataView);
                    mRefreshLayout.setRefreshing(false);
                    mLoadAdapter.loadMoreEnd(true);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                if (success == 0) {
                    // A success of 0 acts like an empty page: on page one it clears the list, and
                    // on a later page it ends load-more.
                    boolean isFisrtPager = globalPage == 1;
                    setData(isFisrtPager, new ArrayList<Map<String, Object>>());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        @Override
        public void onError(Throwable throwable) {
            // A network failure on page one is treated the same as an empty result. A failed
            // load-more steps the page back so it can be retried.
            boolean isFisrtPager = globalPage == 1;
            // For example, if page 3 fails, globalPage goes back to 2, and retrying load-more
            // raises it to 3 again.
            if (!isFisrtPager) {
                globalPage -= 1;
                mLoadAdapter.loadMoreFail();
                return;
            }
            setData(isFisrtPager, new ArrayList<Map<String, Object>>());
        }

    };


    @Subscribe
    public void onPostEvent(PostEvent postEvent) {
        // Deleting or uploading an activity reloads the list with the spinner shown. The runnable
        // is posted to the refresh layout so the spinner and reload run on its message queue.
        switch (postEvent.getMsg()) {
            case "delActivitySuccess":
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        initDbData();
                    }
                });
                break;
            case "UploadActivitySuccess":
                mRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setRefreshing(true);
                        initDbData();
                    }
                });
                break;
            case "updateNoticeBranchDatas":
                Handler handler = new Handler();        //延时300毫秒才刷新，避免还没插入到服务器
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initDbData();
                    }
                }, 300);
                break;
        }
    }

    @Override
    protected void updateFlexibleSpace(int dy, View view) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notice, container, false);

        // Registration happens before initView so that events are received as soon as the list
        // starts loading. onDestroyView balances it with unregister.
        EventBus.getDefault().register(this);

        initView(view);

        return view;
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


}
