package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.adapter.NoticeBranchAdapter;
import com.dranono.android.kunappcollect.adapter.NoticeListAdapter;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.view.CustomLoadMoreView2;
import com.dranono.android.kunappcollect.utils.Badge.AsyncResult;
import com.dranono.android.kunappcollect.utils.Badge.BadgeNumberTreeManager;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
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

/**
 * 通知副列表
 */
public class NoticeListActivity extends CommonActivity {

    private static final int PER_PAGE_SIZE = 20;
    private RecyclerView recyclerView;
    private NoticeListAdapter mLoadAdapter;
    private View notDataView;
    private View errorView;
    private View btn_close;
    private View btn_clear;
    private int globalPage = 1;
    private int listGeneration = 0;
    /**
     * pubType is fixed here, so every request uses behavior 9 and type 2, the list uses
     * item_notice_list2, and per-item "data" is never parsed.
     */
    private String pubType = "公告";
    private SwipeRefreshLayout refresh_layout;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                    onBackPressedSupport();
                    break;
                case R.id.btn_clear:
                    new MaterialDialog.Builder(NoticeListActivity.this)
                            .title(null)
                            .content("确定全部已读？")
                            .positiveText("确定")
                            .negativeColorRes(R.color.dark_text2)
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    changeALLMessageStatus();
                                }
                            }).show();
                    break;
            }
        }
    };

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_notice_list);
        // Registered here and unregistered in onDestroy, so events reach this screen for its whole
        // lifetime.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        btn_close = findViewById(R.id.btn_close);
        btn_clear = findViewById(R.id.btn_clear);
        btn_close.setOnClickListener(clickListener);
        btn_clear.setOnClickListener(clickListener);

        recyclerView = (RecyclerView) findViewById(R.id.recy);
        refresh_layout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refresh_layout.setColorSchemeResources(R.color.colorPrimary);
        refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh re-syncs message counts and reloads from page 1.
                SyncUtil.getInstance(NoticeListActivity.this).getMessageCount(NoticeListActivity.this);
                initDbData();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (pubType.equals("评论") || pubType.equals("点赞") || pubType.equals("加入") || pubType.equals("鉴定")) {
        }
        int layout = R.layout.item_notice_list;
        if (pubType.equals("通知") || pubType.equals("公告")) {
            layout = R.layout.item_notice_list2;
        }
        mLoadAdapter = new NoticeListAdapter(layout);
        // The page counter is advanced before the request, so globalPage always names the page
        // whose response is expected next.
        mLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                globalPage++;
                GetList(globalPage);
            }
        }, recyclerView);
        mLoadAdapter.setLoadMoreView(new CustomLoadMoreView2());
        recyclerView.setAdapter(mLoadAdapter);
        mLoadAdapter.addHeaderView(getHeaderView());
        recyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, final View view, final int i) {
            }
        });

        // Inflated against the parent without attaching, so the adapter can host it as its empty
        // view. Tapping it reloads from page 1.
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

        // Posted instead of called directly so the spinner is started after the layout is
        // attached, then page 1 loads.
        refresh_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh_layout.setRefreshing(true);
                initDbData();
            }
        }, 0);
    }

    private View getHeaderView() {
        View view = getLayoutInflater().inflate(R.layout.head_view_notice, (ViewGroup) recyclerView.getParent(), false);
        RecyclerView recyclerView1 = (RecyclerView) view.findViewById(R.id.recycler_view_1);
        // Four columns hold the four header entries in one row.
        recyclerView1.setLayoutManager(new GridLayoutManager(this, 4));
        final NoticeBranchAdapter mLoadHeadAdapter = new NoticeBranchAdapter(R.layout.item_grid_notice);
        recyclerView1.setAdapter(mLoadHeadAdapter);
        recyclerView1.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, final View view, final int i) {
                Intent intent = new Intent(NoticeListActivity.this, NoticeBranchListActivity.class);
                Bundle bundle = new Bundle();
                // The extras come from the "pubType" and "text" keys set in the header entries
                // below.
                bundle.putString("pubType", (String) ((Map) mLoadHeadAdapter.getData().get(i)).get("pubType"));
                bundle.putString("pubTitle", (String) ((Map) mLoadHeadAdapter.getData().get(i)).get("text"));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The order of these entries fixes the tab indexes 0 to 3 used by refreshTabBadgeNumber,
        // minusMessageNum and the badge lookups by child position. The pubType strings must match
        // the ones tested in GetList and minusMessageNum.
        List<Map<String, Object>> lists = new ArrayList<>();
        Map<String, Object> data = new HashMap<>();
        data.put("icon", R.drawable.icon_pl);
        data.put("text", "评论");
        data.put("bgaNum", "0");
        data.put("pubType", "评论");
        lists.add(data);
        data = new HashMap<>();
        data.put("icon", R.drawable.icon_zan);
        data.put("text", "点赞");
        data.put("bgaNum", "0");
        data.put("pubType", "点赞");
        lists.add(data);
        data = new HashMap<>();
        data.put("icon", R.drawable.icon_tz);
        data.put("text", "加入");
        data.put("bgaNum", "0");
        data.put("pubType", "加入");
        lists.add(data);
        data = new HashMap<>();
        data.put("icon", R.drawable.icon_idet);
        data.put("text", "鉴定");
        data.put("bgaNum", "0");
        data.put("pubType", "鉴定");
        lists.add(data);
        mLoadHeadAdapter.setNewData(lists);
        return view;
    }

    // 刷新所有分页标签的徽章数量
    private void refreshAllTabsBadgeNumbers() {
        // 刷新每个标签的徽章数量，使用不同的type类型区间
        refreshTabBadgeNumber(0); // 评论标签 - 类型区间1
        refreshTabBadgeNumber(1); // 点赞标签 - 类型区间2
        refreshTabBadgeNumber(2); // 加入标签 - 类型区间3
        refreshTabBadgeNumber(3); // 鉴定标签 - 类型区间4
    }

    // 刷新特定标签的徽章数量
    private void refreshTabBadgeNumber(final int tabIndex) {
        // Each tab counts a single type because min and max are equal. Only indexes 0 to 3 set a
        // range.
        BadgeNumberTreeManager.BadgeNumberTypeInterval interval = new BadgeNumberTreeManager.BadgeNumberTypeInterval();
        
        // 根据标签索引设置不同的type类型区间
        switch (tabIndex) {
            case 0:
                // 评论标签 - 区间1
                interval.setTypeMin(131073);
                interval.setTypeMax(131073);
                break;
            case 1:
                // 点赞标签 - 区间2
                interval.setTypeMin(131074);
                interval.setTypeMax(131074);
                break;
            case 2:
                // 加入标签 - 区间3
                interval.setTypeMin(131075);
                interval.setTypeMax(131075);
                break;
            case 3:
                // 鉴定标签 - 区间4
                interval.setTypeMin(131076);
                interval.setTypeMax(131076);
                break;
        }

        
        List<BadgeNumberTreeManager.BadgeNumberTypeInterval> typeIntervals = new ArrayList<>(1);
        typeIntervals.add(interval);
        
        BadgeNumberTreeManager.getInstance().getTotalBadgeNumberOnParent(typeIntervals, new AsyncResult<BadgeNumberTreeManager.BadgeNumberCountResult>() {
            @Override
            public void returnResult(BadgeNumberTreeManager.BadgeNumberCountResult result) {
                // 显示模式：1 为具体数字，0 为小红点
                if (result.getDisplayMode() == 1 && result.getTotalCount() > 0) {
                    showTabBadgeCount(tabIndex, result.getTotalCount());
                } else if (result.getDisplayMode() == 0 && result.getTotalCount() > 0) {
                    showTabBadgeDot(tabIndex);
                } else {
                    hideTabBadgeNumber(tabIndex);
                }
            }
        });
    }

    // 显示标签徽章数量（具体数字）
    private void showTabBadgeCount(int tabIndex, int count) {
        // The badge result comes back through an asynchronous callback, so view changes go through
        // runOnUiThread.
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Finds a badge by child position in the header grid, so child index must equal
                // tab index. This holds while all four cells are laid out in the single grid row.
                RecyclerView recyclerView1 = (RecyclerView) mLoadAdapter.getHeaderLayout().findViewById(R.id.recycler_view_1);
                BGABadgeImageView badgeImageView = (BGABadgeImageView) recyclerView1.getChildAt(tabIndex).findViewById(R.id.bdgPic);
                badgeImageView.showTextBadge(getCountDisplayString(count));
            }
        });
    }

    // 显示标签徽章数量（小红点）
    private void showTabBadgeDot(int tabIndex) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView1 = (RecyclerView) mLoadAdapter.getHeaderLayout().findViewById(R.id.recycler_view_1);
                BGABadgeImageView badgeImageView = (BGABadgeImageView) recyclerView1.getChildAt(tabIndex).findViewById(R.id.bdgPic);
                badgeImageView.showCirclePointBadge();
            }
        });
    }

    // 隐藏标签徽章数量
    private void hideTabBadgeNumber(int tabIndex) {
        CommonUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView1 = (RecyclerView) mLoadAdapter.getHeaderLayout().findViewById(R.id.recycler_view_1);
                BGABadgeImageView badgeImageView = (BGABadgeImageView) recyclerView1.getChildAt(tabIndex).findViewById(R.id.bdgPic);
                badgeImageView.hiddenBadge();
            }
        });
    }

    /**
     * Caps the label at two digits: 7 gives "7", 99 gives "99", 100 or more gives "99+".
     */
    private String getCountDisplayString(int count) {
        String countStr = "0";
        if (count < 100) {
            countStr = String.valueOf(count);
        } else {
            countStr = "99+";
        }
        return countStr;
    }

    /**
     * 设置数据
     *
     * @param isFirstPage
     * @param data        数据List
     */
    private void setData(final boolean isFirstPage, List<Map<String, Object>> data) {
        // Posted like the start at 150 rather than called directly, so it runs after that queued
        // start and the spinner ends up stopped.
        refresh_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh_layout.setRefreshing(false);
            }
        }, 0);
        // Null data is treated as an empty page.
        final int size = data == null ? 0 : data.size();
        // Page 1 replaces all data, so a refresh also drops previously appended pages.
        if (isFirstPage) {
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

        // A page shorter than PER_PAGE_SIZE is taken as the last one, so no further load-more
        // request is made; for example, 13 items on any page ends paging.
        if (size < PER_PAGE_SIZE) {
            //第一页如果不够一页就不显示没有更多数据布局
            mLoadAdapter.loadMoreEnd(true);
        } else {
            // A page of exactly 20 items leaves load-more enabled, so the next scroll asks for
            // another page even if it comes back empty.
            mLoadAdapter.loadMoreComplete();
        }
    }

    private OnIsRequestListener<JSONObject> GetListListener = new OnIsRequestListener<JSONObject>() {
        @Override
        public void onNext(JSONObject response) {
            Log.d("06555555555555", new Gson().toJson(response));
            try {
                // success 1 fills the list, -1 means not logged in, 0 shows a single welcome item.
                // Any other code changes nothing. A missing field in any item throws JSONException
                // and drops the whole response.
                int success = response.getInt("success");
                String message = response.getString("message");
                if (success == 1) {
                    JSONArray array = response.getJSONArray("data");
                    List<Map<String, Object>> datas = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject value = array.getJSONObject(i);
                        String title = value.getString("title");
                        String id = value.getString("id");
                        String content = value.getString("content");
                        String time = value.getString("time");
                        String msg_id = value.getString("msg_id");
                        String type = value.getString("type");
                        String send_userid = value.getString("send_userid");
                        String send_username = value.getString("send_username");
                        String send_userico = value.getString("send_userico");
                        // Status 0 means unread; any other value marks the item as read.
                        int status = value.getInt("status");
                        Map<String, Object> map = new HashMap<>();
                        map.put("title", title);
                        map.put("id", id);
                        map.put("content", content);
                        map.put("time", time);
                        map.put("msg_id", msg_id);
                        map.put("type", type);
                        map.put("pubType", pubType);
                        map.put("send_userid", send_userid);
                        map.put("send_username", send_username);
                        map.put("send_userico", send_userico);
                        map.put("hasChecked", status == 0 ? false : true);
                        if (!pubType.equals("公告")) { // 公告类型无附加数据
                            // "data" arrives as a JSON string and is parsed into a JSONObject. A
                            // missing or empty value is skipped; malformed JSON throws and drops
                            // the page.
                            if (value.has("data") && !value.getString("data").equals("")) {
                                map.put("data", new JSONObject(value.getString("data")));
                            }
                        }
                        datas.add(map);
                    }

                    setData(globalPage == 1, datas);
                    // 延迟刷新标签徽章数量
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshAllTabsBadgeNumbers();
                        }
                    }, 300);
                }

                if (success == -1) {
                    // 用户未登录
                    mLoadAdapter.setEmptyView(notDataView);
                    refresh_layout.setRefreshing(false);
                    mLoadAdapter.loadMoreEnd(true);
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "您尚未登录，请先登录！");
                }

                // The placeholder uses id "0" and the current time, and is marked read so it adds
                // no unread styling.
                if (success == 0) {
                    // 无数据时显示默认欢迎消息
                    List<Map<String, Object>> datas = new ArrayList<>();
                    Map<String, Object> map = new HashMap<>();
                    map.put("title", "欢迎成为Biotracks用户");
                    map.put("id", "0");
                    map.put("content", "欢迎成为Biotracks用户，如需帮助，请前往“我的” - 点击查看“使用教程与帮助”");
                    map.put("time", DateUtil.getUnixCurrentTimeMillis() + "");
                    map.put("pubType", pubType);
                    map.put("send_userid", "");
                    map.put("send_username", "系统");
                    map.put("send_userico", "");
                    map.put("hasChecked", true);
                    datas.add(map);
                    setData(globalPage == 1, datas);
                    // 延迟刷新标签徽章数量
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshAllTabsBadgeNumbers();
                        }
                    }, 300);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(Throwable e) {
            // A failed request shows the same welcome placeholder as success 0, not errorView, and
            // still refreshes the badges.
            List<Map<String, Object>> datas = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            map.put("title", "欢迎成为Biotracks用户");
            map.put("id", "0");
            map.put("content", "欢迎成为Biotracks用户，如需帮助，请前往“我的” - 点击查看“使用教程与帮助”");
            map.put("time", DateUtil.getUnixCurrentTimeMillis() + "");
            map.put("pubType", pubType);
            map.put("send_userid", "");
            map.put("send_username", "系统");
            map.put("send_userico", "");
            map.put("hasChecked", true);
            datas.add(map);
            setData(globalPage == 1, datas);
            // 延迟刷新标签徽章数量
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshAllTabsBadgeNumbers();
                }
            }, 300);

        }
    };

    /**
     * 初始化Db数据
     */
    private void initDbData() {
        // Resetting to page 1 makes the next response replace the list instead of appending to it.
        // Replies to requests sent before it are dropped in GetList.
        listGeneration += 1;
        globalPage = 1;
        GetList(globalPage);
    }


    private void GetList(int page) {
        // The loading layout serves as the empty view, so it only shows while the adapter holds no
        // items.
        mLoadAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        // pubType maps to request parameters: 评论→2, 点赞→1, 加入→3, 鉴定→5, 通知→6, 公告→9 with type 2. Any
        // other value sends behavior 1, type 1.
        int type = 1;
        int behavior = 1;
        if (pubType.equals("评论")) {
            behavior = 2;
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
            type = 2;
        }
        Map<String, Object> map = new HashMap<>();
        // page is 1-based, and limit matches PER_PAGE_SIZE so the short-page test in setData stays
        // valid.
        map.put("limit", PER_PAGE_SIZE);
        map.put("page", page);
        map.put("type", type);
        map.put("behavior", behavior);
        final int requestGeneration = listGeneration;
        RxNoHttpUtils
                .rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_GETPUSERNOTICE)
                .addParameter(map)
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
    }

    /**
     * 单个改变消息状态
     */
    private void changeMessageStatus(final String id) {
        OnIsRequestListener<JSONObject> changeMessageStatusListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject response) {
                try {
                    int success = response.getInt("success");
                    String message = response.getString("message");
                    // Only a confirmed read lowers the local unread count for the current pubType.
                    if (success == 1) {
                        // 数据库设置数量-1
                        minusMessageNum(pubType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        RxNoHttpUtils
                .rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_USERREADMESSAGE)
                .addParameter(map)
                .builder(JSONObject.class, changeMessageStatusListener)
                .requestRxNoHttp();
    }

    /**
     * 全部改变消息状态
     */
    private void changeALLMessageStatus() {
        OnIsRequestListener<JSONObject> changeMessageStatusListener = new OnIsRequestListener<JSONObject>() {
            @Override
            public void onNext(JSONObject response) {
                try {
                    int success = response.getInt("success");
                    String message = response.getString("message");
                    if (success == 1) {
                        // 清空评论、点赞、加入的徽章数量
                        SyncUtil.getInstance(NoticeListActivity.this).setBadgeNumber(NoticeListActivity.this, 131073, 0);
                        SyncUtil.getInstance(NoticeListActivity.this).setBadgeNumber(NoticeListActivity.this, 131074, 0);
                        SyncUtil.getInstance(NoticeListActivity.this).setBadgeNumber(NoticeListActivity.this, 131075, 0);
                        RecyclerView recyclerView1 = (RecyclerView) mLoadAdapter.getHeaderLayout().findViewById(R.id.recycler_view_1);
                        // 隐藏所有标签的徽章数量
                        for (int i = 0; i < recyclerView1.getAdapter().getItemCount(); i++) {
                            BGABadgeImageView badgeImageView = (BGABadgeImageView) recyclerView1.getChildAt(i).findViewById(R.id.bdgPic);
                            badgeImageView.hiddenBadge();
                        }
                        // 发送事件通知更新通知徽章数量
                        EventBus.getDefault().post(new PostEvent("updateAllNoticeDatas"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        };
        Map<String, Object> map = new HashMap<>();
        // "all" as the id marks every message read in one request.
        map.put("id", "all");
        RxNoHttpUtils
                .rxNohttpRequest()
                .post()
                .setSign(this)
                .url(Constant.URL_USERREADMESSAGE)
                .addParameter(map)
                .builder(JSONObject.class, changeMessageStatusListener)
                .requestRxNoHttp();
    }

    /**
     * 根据点击的tab适当减少最新的未读消息数量
     *
     * @param type 评论，点赞，加入，鉴定
     */
    int bdgPos;
    int bdgType = 131074; // 评论,点赞，加入，鉴定

    public void minusMessageNum(String type) {
        Log.d("HHHHHHHHHHH", "minusMessageNum: " + type);
        if (type.equals("评论")) {
            bdgPos = 0;
            bdgType = 131073;
        }
        if (type.equals("点赞")) {
            bdgPos = 1;
            bdgType = 131074;
        }
        if (type.equals("加入")) {
            bdgPos = 2;
            bdgType = 131075;
        }
        if (type.equals("鉴定")) {
            bdgPos = 3;
            bdgType = 131076;
        }
        BadgeNumberTreeManager.getInstance().getBadgeNumber(bdgType, new AsyncResult<Integer>() {
            @Override
            public void returnResult(Integer badgeNumber) {
                Log.d("RRRRRRRRRRR", "minusMessageNum: " + badgeNumber);
                // The stored count is only lowered when positive, so it never goes below zero.
                if (badgeNumber > 0) {
                    SyncUtil.getInstance(NoticeListActivity.this).setBadgeNumber(NoticeListActivity.this, bdgType, badgeNumber - 1);
                    // 延迟刷新标签徽章并通知徽章数量减少
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshTabBadgeNumber(bdgPos);
                            EventBus.getDefault().post(new PostEvent("minusBadgeNum"));
                        }
                    }, 200);

                }
            }
        });

    }

    @Subscribe
    public void onPostEvent(PostEvent event) {
        switch (event.getMsg()) {
            // "minusBadgeNum2" carries the tab name in its value. The two update events below
            // refresh all four tabs.
            case "minusBadgeNum2":
                minusMessageNum(event.getValue());
                break;
            case "updateNoticeBranchDatas":
            case "updateBadgeNum":
                // 延迟刷新所有标签的徽章数量
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshAllTabsBadgeNumbers();
                    }
                }, 300);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Requests signed with this activity are cancelled before teardown, so no response
        // callback touches destroyed views.
        RxNoHttpUtils.cancel(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
