/*
 * Shows the results for a set of filter choices. The choices arrive as JSON text in the fragment
 * arguments and are parsed in onCreate. They are then shown as a row of labels and flattened into
 * a "key:v1,v2|key2:v3" feature string, which is posted to one of three endpoints chosen by
 * choosetype. The first reply builds the result list through addFilterView. Scrolling near the end
 * calls addMoreData, and ddMoreDataListener merges each page into the shared list, adapter, page
 * counter and loading flag. The research and reset buttons return to the home fragment and reset
 * its filters.
 */
package com.dranono.android.kunappcollect.ui.fragment.fourth.child;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.IndexFilterResultAdapter;
import com.dranono.android.kunappcollect.base.BaseBackFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialog;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.entity.Article;
import com.dranono.android.kunappcollect.flowlayout.FlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelFlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelTagAdapter;
import com.dranono.android.kunappcollect.flowlayout.TagFlowLayout;
import com.dranono.android.kunappcollect.flowlayout.TagPicFlowLayout;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结果展示页
 */

public class FirstResultFragment extends BaseBackFragment{
    private TextView mTvName;
    //主线程覆盖组件
    private Toolbar mToolbar;
    //当前页面标题
    private TextView toolbarTit;
    //选择的过滤条件取值
    private JSONObject checkeds = new JSONObject();
    //选择的过滤条件取名称
    private ArrayList<String> LabelarticleList = new ArrayList<>();
    /**
     * Maps each filter key to its display name; initView looks up every key of checkedarr here to
     * build the labels, while checkeds above maps keys to the arrays of selected values sent in
     * the request.
     */
    private JSONObject checkedName = new JSONObject();
    //渲染标签列表的容器
    private HorizontalScrollView labelwrap;
    //动态添加过滤结果dom
    private FrameLayout addLayoutRoot;
    //结果列表dom
    private RecyclerView resultRecyclerView;
    private CustomProgressDialog mWaitDialog;
    private TagFlowLayout mTagFlowLayout;
    private TagPicFlowLayout mTagPicFlowLayout;
    private ImageView noImg;
    //主线程封装线性布局
    private LinearLayout mLl_parent;
    private View noNetwork;
    private LabelFlowLayout tagFlowLayout;
    private View LabelEmptyText;
    private boolean hasSelect;
    private boolean hasNoSelectItem;
    private View resetBtn;
    private String chooseUrl;
    private int choosetype;
    private IndexFilterResultAdapter mAdapter;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Set once a next-page request is sent and cleared only when a page is appended or the request
     * fails, so the scroll listener sends at most one request at a time.
     */
    private boolean loading = false;
    private boolean bottom = false;
    /**
     * Position in resultArticleList where the newly fetched page begins, used for the insert
     * notifications.
     */
    private int addSize;
    /**
     * Backs the adapter created in addFilterView, so rows change by editing this list and then
     * notifying mAdapter; while a page loads its last element is a footer row.
     */
    private List<Article> resultArticleList = new ArrayList<>();
    /**
     * Last page number requested; the first request always uses page 1, addMoreData raises it
     * before each request and a failed request lowers it again.
     */
    private int globalPage = 1;

    /**
     * Ordered filter keys whose names become the labels; empty-string entries are skipped.
     */
    private JSONArray checkedarr = new JSONArray();
    private int checkedkey = 0;
    // 定义浮动按钮-首页
    private FloatingActionButton BtnObjectResult, BtnObjectFilter, BtnObjectResearch;
    /**
     * 按钮点击：返回首页并重置过滤条件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Both ids take the same path: open the home fragment with SINGLETASK launch mode, then
        // call doReset on the instance returned by findFragment so its filter choices are cleared.
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btn_object_research:
                    start(FirstHomeFragment.newInstance(), SINGLETASK);
                    findFragment(FirstHomeFragment.class).doReset();
                    break;
                case R.id.resetBtn:
                    start(FirstHomeFragment.newInstance(), SINGLETASK);
                    findFragment(FirstHomeFragment.class).doReset();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Keys shared by newInstance and onCreate; the JSON values are stored with toString and parsed
     * back, so both sides must use the same keys.
     */
    private static final String ARG_CHECKED = "arg_title";
    private static final String ARG_CHECKED_NAME = "arg_title2";
    private static final String ARG_CHECKED_ARR = "arg_title3";
    private static final String ARG_CHECKED_KEY = "arg_title4";
    private static final String ARG_CHOOSE_TYPE = "arg_title5";
    private String mOpenedChecked;

    public static FirstResultFragment newInstance(JSONObject checkeds, JSONObject checkedName, JSONArray arr, int checkedkey, int choosetype) {
        FirstResultFragment fragment = new FirstResultFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHECKED, checkeds.toString());
        args.putString(ARG_CHECKED_NAME, checkedName.toString());
        args.putString(ARG_CHECKED_ARR, arr.toString());
        args.putInt(ARG_CHECKED_KEY, checkedkey);
        args.putInt(ARG_CHOOSE_TYPE, choosetype);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mOpenedChecked = arguments.getString(ARG_CHECKED);
            try {
                // All five reads share one try, so a parse failure leaves every later field at its
                // default, including choosetype at 0, which selects the first endpoint.
                checkeds = new JSONObject(mOpenedChecked);
                checkedName = new JSONObject(arguments.getString(ARG_CHECKED_NAME));
                checkedarr = new JSONArray(arguments.getString(ARG_CHECKED_ARR));
                checkedkey = arguments.getInt(ARG_CHECKED_KEY);
                choosetype = arguments.getInt(ARG_CHOOSE_TYPE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_result, container, false);
        // A fresh list on each view creation, so a recreated view does not show rows from an
        // earlier one.
        resultArticleList = new ArrayList<>();
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 初始化界面
     */
    private void initView(View view) {
        noNetwork = view.findViewById(R.id.noNetwork);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        toolbarTit = (TextView) view.findViewById(R.id.toolbarTit);
        initToolbarNav(mToolbar);
        initClickEvent(view);
        mLl_parent = (LinearLayout) view.findViewById(R.id.addLayoutWrap);
        noImg = (ImageView) view.findViewById(R.id.noImg);
        addLayoutRoot = (FrameLayout) view.findViewById(R.id.addLayoutRoot);
        BtnObjectResearch = (FloatingActionButton) view.findViewById(R.id.btn_object_research);
        BtnObjectResearch.setOnClickListener(clickListener);
        // Maps choosetype 0, 1 and 2 to the three endpoints; any other value leaves chooseUrl
        // null.
        if (choosetype == 0) {
            chooseUrl = Constant.URL_KSYZJ;
        }
        if (choosetype == 1) {
            chooseUrl = Constant.URL_ZGCJDY;
        }
        if (choosetype == 2) {
            chooseUrl = Constant.URL_GSYSHH;
        }
        // The reply comes back through arrayListener, which fills addLayoutRoot; chooseUrl is kept
        // for retries and later pages.
        initFilterData(chooseUrl);

        resetBtn = view.findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(clickListener);

        //过滤条件标签列表
        tagFlowLayout = (LabelFlowLayout) view.findViewById(R.id.id_flowlayout);
        LabelEmptyText = view.findViewById(R.id.LabelEmptyText);
        labelwrap = (HorizontalScrollView) view.findViewById(R.id.labelwrap);
        try {
            // Each non-empty key in checkedarr yields one label: its name from checkedName, or
            // "error" when that name is empty. A key missing from checkedName makes getString
            // throw, which ends the loop with only the labels before it.
            for (int j = 0; j < checkedarr.length(); j++) {
                if (!checkedarr.getString(j).equals("")) {
                    String Label_Name = checkedName.getString(checkedarr.getString(j));
                    if (!Label_Name.equals("")) {
                        LabelarticleList.add(Label_Name);
                    } else {
                        LabelarticleList.add("error");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initTagFlowLayout(LabelarticleList);
    }

    /**
     * 网络请求
     * 请求结果数据
     * @param url 请求地址
     */
    private void initFilterData(String url) {
        // Requests page 1 with 10 rows at url + "1", sending the selected filters as the feature
        // string; the result goes to arrayListener.
        RxNoHttpUtils.rxNohttpRequest().post()  //请求方式（GET、GET_FILE、POST、POST_FILE）
                .setSign(this)     //设置标记，用于取消
                .url(url+"1")    //插入路径参数
                .addParameter("feature",get_json_data(checkeds))
                .addParameter("page", 1)
                .addParameter("limit", 10) //参数
                .setCacheMode(CacheMode.ONLY_REQUEST_NETWORK)    //设置缓存模式
                .setOnDialogGetListener(this)
                .builder(JSONArray.class, arrayListener)
                .requestRxNoHttp();
    }

    /**
     * 网络请求
     * 请求更多结果数据
     * @param url 请求地址
     */
    private void addMoreData(String url) {
        // Adds the "加载更多" footer only when rows already exist; ddMoreDataListener later removes
        // the last row on success, and its empty-list branch relies on no footer having been
        // added.
        if (resultArticleList != null && resultArticleList.size() > 0) {
            Article art = new Article("加载更多");
            resultArticleList.add(art);
            // Notifications are posted to the RecyclerView so they run outside the scroll callback
            // that called this method.
            resultRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Index size - 1 is the footer row just appended.
                    mAdapter.notifyItemInserted(resultArticleList.size() - 1);
                    mAdapter.notifyItemRangeChanged(resultArticleList.size() - 1, 1);
                }
            });
        }
        // The counter moves before the request and onError in ddMoreDataListener moves it back;
        // after the first page, the first load-more asks for page 2.
        globalPage++;
        RxNoHttpUtils.rxNohttpRequest().post()  //请求方式（GET、GET_FILE、POST、POST_FILE）
                .setSign(this)     //设置标记，用于取消
                .url(url+"1")    //插入路径参数
                .addParameter("feature",get_json_data(checkeds))
                .addParameter("page", globalPage)
                .addParameter("limit", 10) //参数
                .setCacheMode(CacheMode.ONLY_REQUEST_NETWORK)    //设置缓存模式
                .setOnDialogGetListener(this)
                .builder(JSONArray.class, ddMoreDataListener)
                .requestRxNoHttp();
    }

    /**
     * Flattens the filter map into text: each key, a colon, its values joined by commas, with
     * entries joined by "|". For example {"a":["x","y"],"b":[3]} gives "a:x,y|b:3"; a key with an
     * empty array gives "a:" and an empty map gives "".
     */
    private String get_json_data(JSONObject checkeds) {
        Iterator<String> iterator = checkeds.keys();
        String jsonData = "";
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                jsonData = jsonData + key + ":";
                //通过键名得到值
                JSONArray values = checkeds.getJSONArray(key);
                String valueData = "";
                //遍历数组
                for (int i = 0; i < values.length(); i++) {
                    valueData = valueData + values.get(i) + ",";
                }
                // Removes the trailing comma; skipped for an empty array so only the colon
                // remains.
                if (valueData.length() > 0) {
                    jsonData = jsonData + valueData.substring(0,valueData.length() - 1);
                }
                jsonData = jsonData + "|";
            }
        } catch (JSONException e) {
            // If a value is not a JSONArray, getJSONArray throws and the text built up to that
            // point is what gets returned.
            e.printStackTrace();
        }
        // Removes the final "|"; guarded so an empty map returns an empty string.
        if (jsonData.length() > 0) {
            jsonData = jsonData.substring(0, jsonData.length() - 1);
        }
        return jsonData;
    }
    /**
     * 无数据时显示的视图
     */
    private View addNoneStatusView() {
        // Used when the first reply has no entries; it fills the whole root.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_index_filter_none, null, false);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * 渲染过滤条件结果标签列表
     */
    private void initTagFlowLayout(ArrayList<String> LabelarticleList) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        // An empty label list shows the placeholder text instead of the scrolling strip.
        if (LabelarticleList.size() == 0) {
            LabelEmptyText.setVisibility(View.VISIBLE);
            labelwrap.setVisibility(View.GONE);
        } else {
            labelwrap.setVisibility(View.VISIBLE);
            LabelEmptyText.setVisibility(View.GONE);
            tagFlowLayout.setAdapter(new LabelTagAdapter<String>(LabelarticleList) {
                private TextView tvTitle;
                int totalWidth = 0;
                int itemWidth = 0;
                @Override
                public View getView(FlowLayout parent, int position, final String label) {
                    final View itemView = inflater.inflate(R.layout.item_label_text_guide, tagFlowLayout, false);
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    tvTitle = (TextView) itemView.findViewById(R.id.labelText);
                    tvTitle.setText(label);
                    // Width is computed from the label length rather than measured: 36 per
                    // character plus 48, added to a running total held by this adapter. For labels
                    // "ab" and "cde" that is 120 then 156, so the strip is set to 276 wide, with a
                    // minimum 12 less than the scroll view's width.
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            //测量宽度
                            itemWidth = label.length() * 36 + 48;
                            totalWidth += itemWidth; //计算总长度
                            //设置总长度
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(totalWidth, itemView.getHeight());
                            tagFlowLayout.setLayoutParams(layoutParams);
                            tagFlowLayout.setMinimumWidth(labelwrap.getWidth()-12);
                        }
                    });
                    return itemView;
                }
            });
            // After 200 ms the strip is scrolled to its right end so the last labels are in view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //指定方向
                    labelwrap.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 200);
        }
    }

    /**
     * 添加结果列表
     * @param title 卡片标题
     * @param re_ArticleList 结果数据
     * @return View
     */
    private View addFilterView(String title, List<Article> re_ArticleList) {
        // Builds one result card whose adapter wraps the shared resultArticleList; each call
        // replaces the resultRecyclerView and mAdapter fields that addMoreData and
        // ddMoreDataListener use.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_index_filter_result, null, false);
        resultRecyclerView = (RecyclerView) view.findViewById(R.id.recy);
        mAdapter = new IndexFilterResultAdapter(getContext(), resultArticleList);
        //设置布局管理器
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        resultRecyclerView.setLayoutManager(linearLayoutManager);
        resultRecyclerView.setAdapter(mAdapter);
        // The adapter is attached before the rows are added, hence the full notifyDataSetChanged.
        resultArticleList.addAll(re_ArticleList);
        mAdapter.notifyDataSetChanged();
        toolbarTit.setText("识别结果");
        //添加自定义分割线
        DividerLine divider = new DividerLine(1);
        divider.setSize(1);
        divider.setColor(0xffdddddd);
        resultRecyclerView.addItemDecoration(divider);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View parent, RecyclerView.ViewHolder holder) {

            }
        });
        resultRecyclerView.setNestedScrollingEnabled(true);

        //加入滚动事件
        resultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //重写这个方法，当滑动的时候会调用这个方法
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                //必须调用父类的方法
                super.onScrolled(recyclerView, dx, dy);
                // Loads the next page when scrolling down and the last visible position is within
                // the last two rows, since totalItemCount < lastVisibleItem + 3. With 10 items,
                // last visible position 8 triggers (10 < 11) but 7 does not (10 < 10 is false).
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                //获得可见条目RecyclerView中适配器中条目的总数
                // RecyclerView中适配器中条目的总数 = 可见的条目（lastVisibleItem）+ 不可见的条目
                totalItemCount = layoutManager.getItemCount();
                //获取最后一个可见的条目在适配器中的位置
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                //表示到达底部时要停止上拉刷新的业务逻辑判断
                if (lastVisibleItem != totalItemCount - 1) {
                    bottom = false;
                }
                //接近底部、向下滑动且不在加载新数据的过程中，开始加载新数据（上拉刷新的业务逻辑）
                if (!bottom && !loading && (totalItemCount < lastVisibleItem + 3) && dy > 0) {
                    //请求更多数据
                    addMoreData(chooseUrl);
                    // Set right after the request so further scroll events do nothing until
                    // ddMoreDataListener clears it.
                    loading = true;//使执行一次
                }

            }
        });
        return view;
    }

    /**
     * 监听网络请求返回数据
     */
    private OnIsRequestListener<JSONArray> arrayListener = new OnIsRequestListener<JSONArray>() {
        //请求结束关闭弹窗
        @Override
        public void onNext(JSONArray saveJson) {
            // Handles the first page: an empty array swaps the content for the no-data view and
            // sets the title if it is still blank.
            closeDialog();
            if (saveJson.length() == 0) {
                addLayoutRoot.removeAllViews();
                addLayoutRoot.addView(addNoneStatusView());
                if (toolbarTit.getText().length() == 0) {
                    toolbarTit.setText("识别结果");
                }
            }
            try {
                // Only entries with filterType 2 produce a card; a missing or mistyped field in
                // any row throws and stops the rest of the parse.
                for (int x = 0; x < saveJson.length(); x++) {
                    JSONObject jsondata = saveJson.getJSONObject(x);
                    int filtertype = jsondata.getInt("filterType");
                    String filtername = jsondata.getString("filterName");
                    JSONArray filterlist = jsondata.getJSONArray("filterList");
                    if (filtertype == 2) {
                        List<Article> re_ArticleList = new ArrayList<>();
                        for (int x1 = 0; x1 < filterlist.length(); x1++) {
                            JSONObject filterli = filterlist.getJSONObject(x1);
                            Article ar;
                            ar = new Article(filterli.getString("name"), filterli.getString("img"), filterli.getString("scientificname"), filterli.getString("category"), filterli.getString("pic"), filterli.getString("sign"), filterli.getInt("like_total"), filterli.getBoolean("is_like"));
                            re_ArticleList.add(ar);
                        }//循环END
                        // Each type-2 entry adds another card over the same resultArticleList, and
                        // the last one built is the card that paging updates.
                        View view = addFilterView(filtername, re_ArticleList);
                        addLayoutRoot.addView(view);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }//Try END
            // Any successful reply, empty or not, shows the research button after 200 ms and hides
            // the no-network view.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //要执行的代码
                    BtnObjectResearch.show();
                }
            }, 200);
            noNetwork.setVisibility(View.GONE);
        }

        @Override
        public void onError(final Throwable e) {
            // Tapping the no-network view hides it and repeats the first-page request with the
            // same URL and filters.
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    noNetwork.setVisibility(View.GONE);
                    initFilterData(chooseUrl);
                }
            });
        }
    };

    /**
     * 监听网络请求返回数据
     */
    private OnIsRequestListener<JSONArray> ddMoreDataListener = new OnIsRequestListener<JSONArray>() {
        //请求结束关闭弹窗
        @Override
        public void onNext(JSONArray saveJson) {
            // Handles a next-page reply: a non-empty array appends rows from each type-2 entry,
            // and an empty array means there are no more pages.
            closeDialog();
            try {
                if (saveJson.length() != 0) {
                    for (int x = 0; x < saveJson.length(); x++) {
                        JSONObject jsondata = saveJson.getJSONObject(x);
                        int filtertype = jsondata.getInt("filterType");
                        jsondata.getString("filterName");
                        JSONArray filterlist = jsondata.getJSONArray("filterList");
                        List<Article> re_ArticleList = new ArrayList<>();
                        if (filtertype == 2) {
                            for (int x1 = 0; x1 < filterlist.length(); x1++) {
                                JSONObject filterli = filterlist.getJSONObject(x1);
                                Article ar;
                                ar = new Article(filterli.getString("name"), filterli.getString("img"), filterli.getString("scientificname"), filterli.getString("category"), filterli.getString("pic"), filterli.getString("sign"), filterli.getInt("like_total"), filterli.getBoolean("is_like"));
                                re_ArticleList.add(ar);
                            }//循环END
                            // An empty list means addMoreData added no footer, so rows go in
                            // directly and loading stays set; otherwise the last row is the footer
                            // and is removed first.
                            if (resultArticleList.size() == 0) {
                                resultArticleList.addAll(re_ArticleList);
                                mAdapter.notifyDataSetChanged();
                            } else {
                                //删除进度
                                resultArticleList.remove(resultArticleList.size() - 1);
                                // The footer's old index equals the new size after removal.
                                mAdapter.notifyItemRemoved(resultArticleList.size());
                                resultRecyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.notifyItemRangeChanged(0, 1);
                                    }
                                });
                                // 非第一页新增数据
                                addSize = resultArticleList.size();
                                // Example: 10 rows plus the footer is 11; removing the footer
                                // leaves 10, so addSize is 10 and a 10-row page is inserted at
                                // positions 10 to 19.
                                resultArticleList.addAll(re_ArticleList);
                                mAdapter.notifyItemRangeInserted(addSize, re_ArticleList.size());
                                mAdapter.notifyItemRangeChanged(addSize, resultArticleList.size() - addSize);
                                // Cleared only on this branch, letting the scroll listener ask for
                                // the following page.
                                loading = false;
                            }
                        }

                    }
                } else {
                    //没有更多数据了
                    resultArticleList.remove(resultArticleList.size() - 1);
                    // Replaces the footer with a "没有更多了" row; loading stays set, so no further
                    // pages are requested.
                    Article art = new Article("没有更多了");
                    resultArticleList.add(art);
                    resultRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.notifyItemChanged(resultArticleList.size() - 1);
                            // The range start is 0 and its count is size - (size - 1), which is 1.
                            mAdapter.notifyItemRangeChanged(0, resultArticleList.size() - (resultArticleList.size() - 1));
                        }
                    });

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }//Try END
        }

        @Override
        public void onError(final Throwable e) {
            // A failed page removes the last row (the footer) if any, lowers globalPage so the
            // next scroll asks for the same page again, and clears loading to allow that retry.
            if (resultArticleList.size() > 0) {
                final int removedPos = resultArticleList.size() - 1;
                resultArticleList.remove(removedPos);
                mAdapter.notifyItemRemoved(removedPos);
            }
            globalPage--;
            loading = false;
        }
    };
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends this fragment's subscription on the default EventBus when its view is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
