/*
 * Shows one step of a layered filter: it posts the current selections to an endpoint picked by
 * choosetype, then builds picture-tag groups, text-tag groups or a paged result list from the JSON
 * array that comes back. Selections live in the shared JSON structures checkeds, checkedName and
 * checkedarr, plus the write index checkedkey. The tag click handlers edit these structures and
 * rebuild the horizontal breadcrumb of chosen names. The floating button hands them through
 * newInstance to a deeper copy of this fragment or to the result fragment, but only while the
 * stored cookie still equals the one read when the view was built. Requests are tagged with this
 * fragment, so onDestroyView can cancel them.
 */
package com.dranono.android.kunappcollect.ui.fragment.fourth.child;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.IndexFilterResultAdapter;
import com.dranono.android.kunappcollect.base.BaseBackFragment;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialog;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.entity.Article;
import com.dranono.android.kunappcollect.fabSpeedDial.FabSpeedDial;
import com.dranono.android.kunappcollect.fabSpeedDial.SimpleMenuListenerAdapter;
import com.dranono.android.kunappcollect.flowlayout.FlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelFlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelTagAdapter;
import com.dranono.android.kunappcollect.flowlayout.TagAdapter;
import com.dranono.android.kunappcollect.flowlayout.TagFlowLayout;
import com.dranono.android.kunappcollect.flowlayout.TagPicAdapter;
import com.dranono.android.kunappcollect.flowlayout.TagPicFlowLayout;
import com.dranono.android.kunappcollect.flowlayout.TagView;
import com.dranono.android.kunappcollect.listener.OnItemClickListener;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FirstFilterFragment extends BaseBackFragment{
  /**
   * Bundle keys for the five values that newInstance packs; the JSON values travel as their
   * toString() text and onCreate parses them back.
   */
  private static final String ARG_CHECKED = "arg_title";
  private static final String ARG_CHECKED_NAME = "arg_title2";
  private static final String ARG_CHECKED_ARR = "arg_title3";
  private static final String ARG_CHECKED_KEY = "arg_title4";
  private static final String ARG_CHOOSE_TYPE = "arg_title5";

  private FloatingActionButton BtnObjectResearch2;
  private FrameLayout addLayoutRoot;
  private String mOpenedChecked;
  private String chooseUrl;
  private Toolbar mToolbar;
  private TextView mTvName;
  private CustomProgressDialog mWaitDialog;
  private LinearLayout mLl_parent;
  private LabelFlowLayout tagFlowLayout;
  private TagPicFlowLayout mTagPicFlowLayout;
  private TagFlowLayout mTagFlowLayout;
  private ImageView noImg;
  private FloatingActionButton fab;
  private FabSpeedDial fabSpeedDial;
/**
 * Cookie read once in initView; onDoFilter and onDoResult compare the currently stored cookie
 * against it to detect a login change since this page opened.
 */
private String oldcookie;
  private String filtercookie;
  private TextView toolbarTit;
  private View LabelEmptyText;
  private View noNetwork;
  /**
   * Selected values per filter group, keyed as filterKey + "*" + maximum select count (for example
   * "color*2"), each holding a JSONArray of chosen values; get_json_data flattens it into the
   * feature request parameter.
   */
  private JSONObject checkeds=new JSONObject();
  /**
   * Breadcrumb names, rebuilt from checkedarr and checkedName after a group is cleared or a
   * single-select choice changes.
   */
  private ArrayList<String> LabelarticleList = new ArrayList<>();
  /**
   * Maps a filter key to the title of the option last chosen for it.
   */
  private JSONObject checkedName = new JSONObject();
  /**
   * Filter keys in the order they were chosen; a cleared key's slot is set to an empty string
   * instead of being removed, so later slots keep their indices.
   */
  private JSONArray checkedarr = new JSONArray();
  /**
   * Next slot in checkedarr to write; it only grows, so a re-chosen key moves to a new slot at the
   * end while its old slot is blanked.
   */
  private int checkedkey = 0;
  /**
   * Values 0, 1 and 2 each select an endpoint constant in initView; any other value leaves
   * chooseUrl null.
   */
  private int choosetype;
  private HorizontalScrollView labelwrap;
  private View resetBtn;
  private int lastVisibleItem;
  private int totalItemCount;
  /**
   * True while a result page request is out, so the scroll listener does not send another; only a
   * non-empty appended page sets it back to false.
   */
  private boolean loading = false;
  /**
   * Set false whenever the last visible row is not the final item; it is one of the guards checked
   * before loading another page.
   */
  private boolean bottom = false;
  private RecyclerView resultRecyclerView;
  /**
   * Packs the selection state into arguments as strings, so the new instance parses its own JSON
   * objects in onCreate and its edits do not reach the caller's objects.
   */
  public static FirstFilterFragment newInstance(JSONObject checked,JSONObject checkedName,JSONArray checkedarr ,int checkedkey, int choosetype) {
    Bundle args = new Bundle();
    FirstFilterFragment fragment = new FirstFilterFragment();
    args.putString(ARG_CHECKED, checked.toString());
    args.putString(ARG_CHECKED_NAME, checkedName.toString());
    args.putString(ARG_CHECKED_ARR, checkedarr.toString());
    args.putInt(ARG_CHECKED_KEY, checkedkey);
    args.putInt(ARG_CHOOSE_TYPE, choosetype);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * 生命周期：创建fragment时调用，读取传入的筛选参数
   * @param savedInstanceState
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args != null) {
      // The raw string is kept so onDoFilter and onDoResult can compare its length with the
      // current selections.
      mOpenedChecked = args.getString(ARG_CHECKED);
      // A parse failure jumps to the catch, so the later fields, including the two ints read
      // inside the same try, keep their defaults.
      try {
        checkeds = new JSONObject(mOpenedChecked);
        checkedName = new JSONObject( args.getString(ARG_CHECKED_NAME));
        checkedarr =  new JSONArray( args.getString(ARG_CHECKED_ARR));
        checkedkey =  args.getInt(ARG_CHECKED_KEY);
        choosetype =  args.getInt(ARG_CHOOSE_TYPE);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Handles the first-page response: each element describes one group, with filterType 0 for
   * picture tags, 1 for text tags and 2 for results; types 0 and 1 are appended to mLl_parent,
   * while type 2 goes into addLayoutRoot.
   */
  private OnIsRequestListener<JSONArray> arrayListener = new OnIsRequestListener<JSONArray>() {
    @Override
    public void onNext(JSONArray array) {
      closeDialog();
      // An empty response replaces the contents of addLayoutRoot with the none view and shows the
      // research button after 200 ms; the loop below then runs zero times.
      if (array.length() == 0) {
        addLayoutRoot.removeAllViews();
        addLayoutRoot.addView(addNoneStatusView());
        if (!fabSpeedDial.isShown()){
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              BtnObjectResearch2.show();
            }
          }, 200);
        }
        // Sets the result title only if no group view has already set a title.
        if (toolbarTit.getText().length() == 0) {
          toolbarTit.setText("识别结果");
        }
      }
      try {
        for (int i=0;i<array.length();i++) {
          JSONObject item = array.getJSONObject(i);
          // filterType is optional and defaults to 0 (picture tags), while filterMultiSelect,
          // filterKey, filterName and filterList are required; a missing required field throws,
          // and the catch skips all remaining groups.
          int filterType = 0;
          if (item.has("filterType")) {
             filterType = item.getInt("filterType");
          }
          int filterMultiSelect = item.getInt("filterMultiSelect");
          String filterKey = item.getString("filterKey");
          String filterName = item.getString("filterName");
          JSONArray filterList = item.getJSONArray("filterList");
          //0-图文 1-纯文 2-结果展示
          if (filterType == 0) {
            // Each picture option carries name, img and sign; the sign shown on the tile later
            // becomes the value stored in checkeds when the tile is tapped.
            List<Article> articleList = new ArrayList<>();
            for (int j= 0;j<filterList.length();j++){
              JSONObject aimg = filterList.getJSONObject(j);
              Article article = new Article(aimg.getString("name"),aimg.getString("img"),aimg.getString("sign"));
              articleList.add(article);
            }
            // Group views are appended in response order beneath any views already in mLl_parent.
            mLl_parent.addView(addFilterView2(filterName,articleList,filterMultiSelect,filterKey));

            // The speed dial is made visible after a 200 ms delay when it is not yet shown.
            if (!fabSpeedDial.isShown()){
              Handler handler = new Handler();
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  fabSpeedDial.setVisibility(View.VISIBLE);
                }
              }, 200);

            }
          } else if (filterType == 1){
            List<Article> labelList = new ArrayList<>();
            for (int j= 0;j<filterList.length();j++){
              JSONObject alabel = filterList.getJSONObject(j);
              Article article = new Article(alabel.getString("name"),alabel.getString("sign"));
              labelList.add(article);
            }
            mLl_parent.addView(addFilterLabelView2(filterName,labelList,filterMultiSelect,filterKey));
            if (!fabSpeedDial.isShown()){
              Handler handler = new Handler();
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  fabSpeedDial.setVisibility(View.VISIBLE);
                }
              }, 200);
            }
          } else if (filterType == 2) {
            // Result rows reach resultArticleList through addFilterView, which also creates the
            // adapter and the scroll listener that paging depends on.
            List<Article> resultArticleList = new ArrayList<>();
            for (int j= 0;j<filterList.length();j++){
              JSONObject aimg = filterList.getJSONObject(j);
              Article article = new Article(aimg.getString("name"),aimg.getString("img"),aimg.getString("scientificname"),aimg.getString("category"),aimg.getString("pic"),aimg.getString("sign"),aimg.getInt("like_total"),aimg.getBoolean("is_like"));
              resultArticleList.add(article);
            }
            addLayoutRoot.addView(addFilterView(filterName,resultArticleList));
            if (!fabSpeedDial.isShown()){
              Handler handler = new Handler();
              handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  BtnObjectResearch2.show();
                }
              }, 200);
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

      // Reached after the loop whether or not parsing succeeded, and hides any earlier network
      // error view.
      noNetwork.setVisibility(View.GONE);
    }

    @Override
    public void onError(Throwable e) {
      // Shows the no-network view; tapping it hides the view and repeats the first-page request
      // with the same chooseUrl and selections.
      noNetwork.setVisibility(View.VISIBLE);
      noNetwork.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          view.setVisibility(View.GONE);
          initFilterData(chooseUrl);
        }
      });
    }

  };

  /**
   * Backing list shared by mAdapter and ddMoreDataListener; while a page is loading, its last
   * element is the footer placeholder added by addMoreData.
   */
  private List<Article> resultArticleList = new ArrayList<>();
  private IndexFilterResultAdapter mAdapter;
  /**
   * The research button and the reset button act the same way: they return to the home fragment in
   * single-task mode, then call doReset on the instance found there.
   */
  private View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_object_research2:
          start(FirstHomeFragment.newInstance(), SINGLETASK);
          findFragment(FirstHomeFragment.class).doReset();
          break;
        case R.id.resetBtn:
          start(FirstHomeFragment.newInstance(), SINGLETASK);
          findFragment(FirstHomeFragment.class).doReset();
          break;
      }
    }
  };

  /**
   * Size of resultArticleList before a page is appended, used as the start position for the insert
   * and change notifications.
   */
  private int addSize;
  /**
   * Page number of the last requested result page; the first request always asks for page 1, so
   * the first addMoreData asks for page 2.
   */
  private int globalPage = 1;
  /**
   * Handles follow-up result pages, whose rows are added to the same list the adapter shows.
   */
  private OnIsRequestListener<JSONArray> ddMoreDataListener = new OnIsRequestListener<JSONArray>() {
    @Override
    public void onNext(JSONArray array) {
      closeDialog();
      try {
        // An empty page ends the list: the footer is swapped for a final text row, and loading
        // stays true, so the scroll listener asks for no further pages.
        if (array.length() == 0) {
          resultArticleList.remove(resultArticleList.size() - 1);
          Article article = new Article("没有更多了");
          resultArticleList.add(article);
          resultRecyclerView.post(new Runnable() {
            @Override
            public void run() {
              mAdapter.notifyItemChanged(resultArticleList.size() - 1);
              // 从pos位置开始到itemCount个item刷新布局并刷新数据
              mAdapter.notifyItemRangeChanged(0, resultArticleList.size() - (resultArticleList.size() - 1));
            }
          });
        } else {
          for (int i=0;i<array.length();i++) {
            JSONObject item = array.getJSONObject(i);
            //0-图文 1-纯文 2-结果展示
            int filterType = item.getInt("filterType");
            String filterName = item.getString("filterName");
            JSONArray filterList = item.getJSONArray("filterList");
            List<Article> articleList = new ArrayList<>();
            if (filterType == 2) {
              for (int j= 0;j<filterList.length();j++) {
                JSONObject aimg = filterList.getJSONObject(j);
                Article article = new Article(aimg.getString("name"),aimg.getString("img"),aimg.getString("scientificname"),aimg.getString("category"),aimg.getString("pic"),aimg.getString("sign"),aimg.getInt("like_total"),aimg.getBoolean("is_like"));
                articleList.add(article);
              }
              // An empty list means no footer was added, so rows go in directly; otherwise the
              // footer is removed first and reported at its former index, which equals the new
              // size, e.g. 11 items with the footer at index 10 become 10 and position 10 is
              // reported removed.
              if (resultArticleList.size() == 0) {
                resultArticleList.addAll(articleList);
                mAdapter.notifyDataSetChanged();
              } else {
                resultArticleList.remove(resultArticleList.size() - 1);
                mAdapter.notifyItemRemoved(resultArticleList.size());
                resultRecyclerView.post(new Runnable() {
                  @Override
                  public void run() {
                    // 从pos位置开始到itemCount个item刷新布局并刷新数据
                    mAdapter.notifyItemRangeChanged(0, 1);
                  }
                });
                // Example: 10 rows remain after removing the footer and the page brings 10 more,
                // so addSize is 10, positions 10 to 19 are reported inserted, and the same 10
                // positions are reported changed.
                addSize = resultArticleList.size();
                resultArticleList.addAll(articleList);
                mAdapter.notifyItemRangeInserted(addSize, articleList.size());
                mAdapter.notifyItemRangeChanged(addSize, resultArticleList.size() - addSize);
                loading = false;
              }
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }

    }

    @Override
    public void onError(Throwable e) {
      // The footer is removed so a retry does not leave two placeholders, and globalPage steps
      // back because the retry increments it again; a failed page 3 sets it to 2, and the retry
      // requests 3 once more.
      if (resultArticleList.size() > 0) {
        resultArticleList.remove(resultArticleList.size() - 1);
        mAdapter.notifyItemRemoved(resultArticleList.size());
      }
      globalPage = globalPage - 1;
      noNetwork.setVisibility(View.VISIBLE);
      noNetwork.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          view.setVisibility(View.GONE);
          addMoreData(chooseUrl);
        }
      });
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View view=inflater.inflate(R.layout.fragment_first_filter, container, false);
    // A fresh list each time the view is created, so a rebuilt view does not show earlier rows;
    // the adapter made in addFilterView binds to this new list.
    resultArticleList = new ArrayList<>();
    initView(view);
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  /**
   * 在onCreateView中调用，初始化界面
   * @param view view
   */
  private void initView(View view) {
    // Wires views and listeners, picks the endpoint from choosetype, sends the first-page request
    // and rebuilds the breadcrumb from the selection state passed in.
    noNetwork = view.findViewById(R.id.noNetwork);
    mToolbar = (Toolbar) view.findViewById(R.id.toolbar);
    mTvName = (TextView) view.findViewById(R.id.tv_name);
    toolbarTit = (TextView) view.findViewById(R.id.toolbarTit);

    initToolbarNav(mToolbar);

    initClickEvent(view);
    mLl_parent = (LinearLayout) view.findViewById(R.id.addLayoutWrap);
    addLayoutRoot = (FrameLayout) view.findViewById(R.id.addLayoutRoot);
    resetBtn = view.findViewById(R.id.resetBtn);
    resetBtn.setOnClickListener(clickListener);
    tagFlowLayout = (LabelFlowLayout) view.findViewById(R.id.id_flowlayout);
    LabelEmptyText = view.findViewById(R.id.LabelEmptyText);
    labelwrap = (HorizontalScrollView) view.findViewById(R.id.labelwrap);

    // Both cookies are read once here; oldcookie is the baseline for the login checks in
    // onDoFilter and onDoResult.
    oldcookie = UserPreference.getInstance().getString("cookie","");
    filtercookie =  UserPreference.getInstance().getString("filtercookie","");
    BtnObjectResearch2 = (FloatingActionButton) view.findViewById(R.id.btn_object_research2);
    BtnObjectResearch2.setOnClickListener(clickListener);
    if (choosetype == 0) {
      chooseUrl = Constant.URL_KSYZJ;
    }
    if (choosetype == 1) {
      chooseUrl = Constant.URL_ZGCJDY;
    }
    if (choosetype == 2) {
      chooseUrl = Constant.URL_GSYSHH;
    }
    initFilterData(chooseUrl);
    fabSpeedDial = (FabSpeedDial) view.findViewById(R.id.fab_speed_dial);
    fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
      @Override
      public boolean onMenuItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_result) {
          onDoResult();
        }
        return false;
      }
    });
    // A short tap closes an open menu or otherwise runs onDoFilter; a long press toggles the menu,
    // whose result item runs onDoResult.
    fab = (FloatingActionButton) fabSpeedDial.findViewById(R.id.fab);
    fab.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (fabSpeedDial.isMenuOpen()) {
          fabSpeedDial.closeMenu();
        } else {
          onDoFilter();
        }
      }
    });

    fab.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public boolean onLongClick(View v) {
        if (fabSpeedDial.isMenuOpen()) {
          fabSpeedDial.closeMenu();
        } else {
          fabSpeedDial.openMenu();
        }

        return true;
      }
    });
    // Builds breadcrumb names from checkedarr in order, skipping blanked slots; a key with an
    // empty name shows as "error", and a key missing from checkedName throws, which ends the loop
    // with the names gathered so far.
    try {
      for (int u=0;u<checkedarr.length();u++) {
        if (!checkedarr.getString(u).equals("") ){
          String fkname = checkedName.getString(checkedarr.getString(u));
          if (!fkname.equals("") ){
            LabelarticleList.add(fkname);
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
   * Requests page 1 with a limit of 10 from the endpoint with "0" appended, sending the flattened
   * selections as feature; the reply goes to arrayListener, and the request is tagged with this
   * fragment for cancellation.
   */
  private void initFilterData(String urlpath) {
    if(!oldcookie.equals("")) {
    }
    RxNoHttpUtils.<JSONArray>rxNohttpRequest()
        .post()
        .setSign(this)
        .url(urlpath + "0")
        .addParameter("feature",get_json_data(checkeds))
        .addParameter("page",1)
        .addParameter("limit", 10)
        .setCacheMode(CacheMode.ONLY_REQUEST_NETWORK)
        .setOnDialogGetListener(this)
        .builder(JSONArray.class,arrayListener)
        .requestRxNoHttp();

  }

  /**
   * Appends a footer row only when rows already exist, then increments globalPage and requests
   * that page from the endpoint with "1" appended; the reply goes to ddMoreDataListener.
   */
  private void addMoreData(String urlpath) {

    if (resultArticleList != null && resultArticleList.size() > 0) {
      Article article = new Article("加载更多");
      resultArticleList.add(article);
          // The adapter notifications are posted to run later on the main thread, not inside the
          // scroll callback that triggered this load.
          resultRecyclerView.post(new Runnable() {
            @Override
            public void run() {
              mAdapter.notifyItemInserted(resultArticleList.size() - 1);
              // 从pos位置开始到itemCount个item刷新布局并刷新数据
              mAdapter.notifyItemRangeChanged(resultArticleList.size() - 1,1);
            }
          });
    }
    globalPage = globalPage + 1;
    RxNoHttpUtils.<JSONArray>rxNohttpRequest()
        .post()
        .setSign(this)
        .url(urlpath + "1")
        .addParameter("feature",get_json_data(checkeds))
        .addParameter("page",globalPage)
        .addParameter("limit", 10)
        .setCacheMode(CacheMode.ONLY_REQUEST_NETWORK)
        .setOnDialogGetListener(this)
        .builder(JSONArray.class,ddMoreDataListener)
        .requestRxNoHttp();
  }

  /**
   * Flattens the selections into key:value,value groups joined by "|"; for example
   * {"a*2":["x","y"],"b*1":["z"]} gives "a*2:x,y|b*1:z", with groups in the order keys() returns
   * them.
   */
  private String get_json_data(JSONObject fet){
    Iterator iterator = fet.keys();
    String data = "";
    try {
  while(iterator.hasNext()){
    String myKey = (String)iterator.next();
        data = data + myKey + ":";

        JSONArray jarr = fet.getJSONArray(myKey);
      String filterData = "";
      for (int i=0;i<jarr.length();i++){

        filterData = filterData + jarr.get(i) + ",";
      }
      // Drops the trailing comma of the value list; an empty array adds nothing after the colon,
      // giving e.g. "a*2:".
      if (filterData.length() > 0) {
        data = data + filterData.substring(0,filterData.length()-1);
      }
      data = data + "|";
  }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Drops the "|" after the last group; an empty object yields an empty string.
    if (data.length() > 0) {
      data = data.substring(0,data.length()-1);
    }
    return data;
  }

  private View addNoneStatusView() {
    // Inflates the empty-result layout and sizes it to fill its parent.
    View noneView = LayoutInflater.from(getActivity()).inflate(R.layout.view_index_filter_none,null,false);
    LinearLayout.LayoutParams lo = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT);
    noneView.setLayoutParams(lo);
    return noneView;
  }

  /**
   * Shows the breadcrumb of chosen names, or the empty text when the list is empty; each call
   * installs a new adapter, so the width counters start again at zero.
   */
  private void initTagFlowLayout(final ArrayList<String> articleList) {
    final  LayoutInflater inflater = LayoutInflater.from(getActivity());
    if (articleList.size() == 0) {
      LabelEmptyText.setVisibility(View.VISIBLE);
      labelwrap.setVisibility(View.GONE);
    } else {
      labelwrap.setVisibility(View.VISIBLE);
      LabelEmptyText.setVisibility(View.GONE);
      tagFlowLayout.setAdapter(new LabelTagAdapter<String>(articleList) {
        private TextView tvTitle;
        int totalwidth = 0;
        int iwidth = 0;

        @Override
        public View getView(FlowLayout parent, int position, final String o) {
          final View v = inflater.inflate(R.layout.item_label_text_guide, tagFlowLayout, false);
          LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
          v.setLayoutParams(labelLayoutParams);
          tvTitle = (TextView) v.findViewById(R.id.labelText);
          tvTitle.setText(o);

          // Posted so the width update runs later on the main thread, when v.getHeight() can hold
          // a laid-out height.
          v.post(new Runnable() {
            @Override
            public void run() {
              // Width is estimated from the character count, not measured: 36 px per character
              // plus 48, so a 4-character name adds 192 px; the running total becomes the flow
              // layout width, keeping all labels on one scrolling row, with the scroll view's
              // width less 12 as a minimum.
              iwidth = o.length() * 36 + 48;
              totalwidth += iwidth;
              LinearLayout.LayoutParams lo = new LinearLayout.LayoutParams(totalwidth, v.getHeight());
              tagFlowLayout.setLayoutParams(lo);
              tagFlowLayout.setMinimumWidth(labelwrap.getWidth() - 12);

            }
          });
          return v;
        }
      });
      // After 200 ms the scroll view jumps to its right end, so the most recently chosen name,
      // which is last in the list, is visible.
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          labelwrap.fullScroll(View.FOCUS_RIGHT);
        }
      }, 200);
    }

  }
  /**
   * Builds the result list view and assigns resultRecyclerView and mAdapter, which addMoreData and
   * ddMoreDataListener use, so paging works only after this has run.
   */
  private View addFilterView(String layerTit,List<Article> articleList) {
    View resultView = LayoutInflater.from(getActivity()).inflate(R.layout.view_index_filter_result,null,false);
    resultRecyclerView = (RecyclerView) resultView.findViewById(R.id.recy);
    mAdapter = new IndexFilterResultAdapter(getContext(), resultArticleList);
    WrapContentLinearLayoutManager mWrapContentLinearLayoutManager = new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    resultRecyclerView.setLayoutManager(mWrapContentLinearLayoutManager);
    resultRecyclerView.setAdapter(mAdapter);
    resultArticleList.addAll(articleList);
    mAdapter.notifyDataSetChanged();
    toolbarTit.setText("识别结果");
    DividerLine dividerItem = new DividerLine(1);
    dividerItem.setSize(1);
    dividerItem.setColor(0xFFdddddd);
    resultRecyclerView.addItemDecoration(dividerItem);

    mAdapter.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(int positon, View view, RecyclerView.ViewHolder holder) {

      }

    });
    resultRecyclerView.setNestedScrollingEnabled(true);
    resultRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        totalItemCount = layoutManager.getItemCount();
        //返回在屏幕上显示的最后一个视图对应的Item的position
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        //明确判断是否到底部而不是其他情况
        if (lastVisibleItem != totalItemCount - 1) {
          bottom = false;
        }
        // 接近列表末尾且向下滑动时加载下一页
        if (!bottom && !loading && totalItemCount < lastVisibleItem + 3 && dy > 0) {
          // Loads when the last visible position is within two of the end while scrolling down:
          // with 10 items, a last visible position of 8 gives 10 < 11 and loads, while 7 gives 10
          // < 10 and does not.
          addMoreData(chooseUrl);
          loading = true;
        }
      }
    });
    return resultView;
  }
  /**
   * Builds one picture-tag group; the text views tv_filterKey and tv_filterMultiSelect hold the
   * group's key and maximum count, so the click handler can read them back and form the checkeds
   * key.
   */
  private View addFilterView2(String layerTit,final List<Article> articleList,int maxCount,String filterKey) {
    final  LayoutInflater inflater = LayoutInflater.from(getActivity());
    final View view = inflater.inflate(R.layout.view_index_filter_label3,null,false);
    mTagPicFlowLayout = (TagPicFlowLayout) view.findViewById(R.id.id_flowlayout2);
    TextView indexFilterTit = (TextView) view.findViewById(R.id.indexFilterTit);
    TextView tv_filterMultiSelect = (TextView) view.findViewById(R.id.tv_filterMultiSelect);
    TextView tvfilterKey = (TextView) view.findViewById(R.id.tv_filterKey);
    // The limit is stored as text and parsed back with Integer.parseInt in the click handler.
    tv_filterMultiSelect.setText(maxCount+"");
    tvfilterKey.setText(filterKey);
    if (toolbarTit.getText().length() == 0){
      toolbarTit.setText("请继续选择");
    }
    indexFilterTit.setText(layerTit);
    // Tile size is derived from the screen width in dp, while the flow layout itself is set to the
    // full pixel width.
    final WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics dm = new DisplayMetrics();
    windowManager.getDefaultDisplay().getMetrics(dm);
    int width = dm.widthPixels;         // 屏幕宽度（像素）
    int height = dm.heightPixels;       // 屏幕高度（像素）
    float density = dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5）
    int densityDpi = dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240）
// 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
    final int screenWidth = (int) (width / density);  // 屏幕宽度(dp)
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
    mTagPicFlowLayout.setLayoutParams(layoutParams);

    mTagPicFlowLayout.setMaxSelectCount(maxCount);
    mTagPicFlowLayout.setAdapter(new TagPicAdapter<Article>(articleList) {
      private ImageView pic;
      private TextView tvTitle;
      private TextView tvSign;

      @Override
      public View getView(FlowLayout parent, int position, final Article o) {
        View v = inflater.inflate(R.layout.item_edit_pic, mTagPicFlowLayout, false);
        tvTitle = (TextView) v.findViewById(R.id.tv_title);
        tvSign = (TextView) v.findViewById(R.id.tv_sign);
        pic = (ImageView) v.findViewById(R.id.image);
        // Three tiles per row with 22 dp reserved for spacing, so a 360 dp wide screen gives (360
        // - 22) / 3 = 112 dp square tiles.
        int itemWidth = (screenWidth - 22) / 3    ;    // item宽度(dp)
        final LinearLayout.LayoutParams lo = new LinearLayout.LayoutParams(BaseFragment.dip2px(getContext(),itemWidth),BaseFragment.dip2px(getContext(),itemWidth));
        v.setLayoutParams(lo);
        // The third tile of each row (positions 2, 5, 8 and so on) gets no margins; the others get
        // 2 dp on the right and bottom.
        if ((position+1)%3 == 0){
          lo.setMargins(0, 0, 0, 0);
        } else {
          lo.setMargins(BaseFragment.dip2px(getContext(),0), BaseFragment.dip2px(getContext(),0), BaseFragment.dip2px(getContext(),2), BaseFragment.dip2px(getContext(),2));
        }

        tvTitle.setText(o.getTitle());
        tvSign.setText(o.getSign());
        GlideApp.with(pic.getContext()).load(o.getimgResAddr()).fitCenter().into(pic);
        return v;
      }
    });
    // A long press opens the detail page for the option at that position.
    mTagPicFlowLayout.setOnTagPicLongClickListener(new TagPicFlowLayout.OnTagPicLongClickListener(){
      @Override
      public boolean onTagLongClick(TagView tagView, int position, FlowLayout parent){
        start(FirstDetailFragment.newInstance(articleList.get(position)));
        return true;
      }
    });
    mTagPicFlowLayout.setOnTagPicClickListener(new TagPicFlowLayout.OnTagPicClickListener() {
      TextView sign;
      // Captures the flow layout current when the listener is created, because mTagPicFlowLayout
      // is reassigned for each later picture group.
      TagPicFlowLayout thisLayout = mTagPicFlowLayout;
      TextView tTitle;
      TextView tvfilterKey;
      TextView tvfilterMultiSelect;
      ImageView checkIcon, checkIconpre;
      TextView checkbg;
      @Override
      public boolean onTagClick(TagView tagView, int position, FlowLayout parent) {

        JSONObject myJsonObject = checkeds;
        JSONArray newArray = new JSONArray();
        JSONArray jarr = new JSONArray();
        sign = (TextView) tagView.findViewById(R.id.tv_sign);
        tTitle = (TextView) tagView.findViewById(R.id.tv_title);
        checkIcon = (ImageView) tagView.findViewById(R.id.checkIcon);
        checkbg = (TextView) tagView.findViewById(R.id.checkbg);
        tvfilterKey = (TextView) view.findViewById(R.id.tv_filterKey);
        tvfilterMultiSelect = (TextView) view.findViewById(R.id.tv_filterMultiSelect);

        // Example: filter key "shape" with maximum 1 gives the key "shape*1".
        String myKey = tvfilterKey.getText().toString() + "*" + tvfilterMultiSelect.getText().toString();

        // The tapped tile's mark is cleared first, and set again below only if the tap left the
        // tile checked.
        checkIcon.setVisibility(View.GONE);
        checkbg.setBackgroundResource(R.drawable.radius_bg_wrap_normal);
        if (myJsonObject.has(myKey)){
          try {
            jarr = myJsonObject.getJSONArray(myKey);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          jarr = new JSONArray();
        }

        // No options remain selected, so the group's entry is removed from checkeds, its key is
        // blanked in checkedarr, its name is dropped and the breadcrumb is rebuilt after 100 ms.
        if (thisLayout.getSelectedList().size() == 0){
          if (myJsonObject.has(myKey)){
            myJsonObject.remove(myKey);
          }
          try {
            for (int e=0;e<checkedarr.length();e++){
              if (checkedarr.getString(e).equals(tvfilterKey.getText().toString()) ) {
                checkedarr.put(e,"");
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (checkedName.has(tvfilterKey.getText().toString()) ) {
            checkedName.remove(tvfilterKey.getText().toString());
          }
          LabelarticleList.clear();
          try {
            for (int z=0;z<checkedarr.length();z++) {
              if (!checkedarr.getString(z).equals("") ){
                String fkname = checkedName.getString(checkedarr.getString(z));
                if (!fkname.equals("") ){
                  LabelarticleList.add(fkname);
                } else {
                  LabelarticleList.add("error");
                }
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }


          // The delayed refresh reads LabelarticleList when it runs, not a copy taken now.
          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              initTagFlowLayout(LabelarticleList);
            }
          }, 100);

        } else {
          // Within the limit, a newly checked tile either appends its sign to the group's array
          // (maximum above 1) or, for single-select, replaces the array with just this sign and
          // moves the key to slot checkedkey.
          if (thisLayout.getSelectedList().size() > 0 && thisLayout.getSelectedList().size() <= Integer.parseInt(tvfilterMultiSelect.getText().toString())) {

            if (tagView.isChecked()){
              checkIcon.setVisibility(View.VISIBLE);
              checkbg.setBackgroundResource(R.drawable.radius_bg_wrap_press);
              try {
                // Only the single-select branch updates checkedarr and checkedName, so
                // multi-select choices are sent to the server but are not added to the breadcrumb.
                if (jarr != null  && Integer.parseInt(tvfilterMultiSelect.getText().toString()) != 1 ) {
                  jarr.put(sign.getText());
                  checkeds.put(myKey, jarr);
                } else {
                  newArray.put(sign.getText());
                  if (checkeds.has(myKey)) {
                    checkeds.remove(myKey);
                  }
                  checkeds.put(myKey, newArray);

                  for (int e=0;e<checkedarr.length();e++) {
                    if (checkedarr.getString(e).equals(tvfilterKey.getText().toString()) ) {
                      checkedarr.put(e,"");
                    }
                  }
                  if (checkedName.has(tvfilterKey.getText().toString()) ) {
                    checkedName.remove(tvfilterKey.getText().toString());
                  }
                  // Example: with checkedkey 2 and "shape" previously at slot 0, slot 0 is left
                  // blank, slot 2 is written and checkedkey becomes 3.
                  checkedarr.put(checkedkey,tvfilterKey.getText().toString());
                  checkedkey++;
                  checkedName.put(tvfilterKey.getText().toString(),tTitle.getText());
                  LabelarticleList.clear();
                  try {
                    for (int z=0;z<checkedarr.length();z++) {
                      if (!checkedarr.getString(z).equals("") ){
                        String fkname = checkedName.getString(checkedarr.getString(z));
                        if (!fkname.equals("") ){
                          LabelarticleList.add(fkname);
                        } else {
                          LabelarticleList.add("error");
                        }
                      }
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }

                  Handler handler = new Handler();
                  handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      initTagFlowLayout(LabelarticleList);
                    }
                  }, 100);
                }


              } catch (JSONException e) {
                e.printStackTrace();
              }
              // For single-select, every tile's mark and background are reset and only the tapped
              // tile is marked, so an earlier choice no longer looks selected.
              if (thisLayout.getSelectedList().size() == 1 && Integer.parseInt(tvfilterMultiSelect.getText().toString()) == 1 ){
                int cc = thisLayout.getChildCount();
                for(int ci=0;ci<cc;ci++){
                  TagView c = (TagView) thisLayout.getChildAt(ci);
                  ImageView ccIcon = (ImageView) c.findViewById(R.id.checkIcon);
                  TextView ccbg = (TextView) c.findViewById(R.id.checkbg);
                  ccIcon.setVisibility(View.GONE);

                  ccbg.setBackgroundResource(R.drawable.radius_bg_wrap_normal);
                }
                checkIcon.setVisibility(View.VISIBLE);
                checkbg.setBackgroundResource(R.drawable.radius_bg_wrap_press);
              }
            } else {
              // An unchecked tile with the selection count already at the maximum shows the limit
              // toast; the group's array is then rebuilt, filtered against this tile's sign, and
              // stored back under the same key.
              if (thisLayout.getSelectedList().size() == Integer.parseInt(tvfilterMultiSelect.getText().toString())  ){
                ToastUtil.getShortToastByString(Myapplication.getContext(), "只能选择"+tvfilterMultiSelect.getText().toString()+" 个选项！");
              }
              if (jarr != null) {
                JSONArray jsonarr = new JSONArray();
                for (int z=0;z<jarr.length();z++){
                  try {
                    if (jarr.get(z) != sign.getText()){
                      jsonarr.put(jarr.get(z));
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
                try {
                  checkeds.remove(myKey);
                  checkeds.put(myKey,jsonarr);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        }
        return true;
      }

    });

    return view;
  }

  /**
   * Same selection logic as addFilterView2, but for text tags: the stored value is the tag set
   * from each option's getContent() rather than a sign field, the breadcrumb name is the label
   * text, and no check marks are drawn.
   */
  private View addFilterLabelView2(String layerTit,List<Article> articleList, int maxCount, String filterKey) {
    final  LayoutInflater inflater = LayoutInflater.from(getActivity());
    final View view = inflater.inflate(R.layout.view_index_filter_label2,null,false);
    mTagFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);
    TextView indexFilterTit = (TextView) view.findViewById(R.id.indexFilterTit);
    TextView tv_filterMultiSelect = (TextView) view.findViewById(R.id.tv_filterMultiSelect);
    TextView tvfilterKey = (TextView) view.findViewById(R.id.tv_filterKey);
    tv_filterMultiSelect.setText(maxCount+"");
    tvfilterKey.setText(filterKey);
    if (toolbarTit.getText().length() == 0) {
      toolbarTit.setText("请继续选择");
    }
    indexFilterTit.setText(layerTit);
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    int width = wm.getDefaultDisplay().getWidth();
    int height = wm.getDefaultDisplay().getHeight();
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width*1, LinearLayout.LayoutParams.WRAP_CONTENT);
    mTagFlowLayout.setLayoutParams(layoutParams);

    mTagFlowLayout.setMaxSelectCount(maxCount);
    mTagFlowLayout.setAdapter(new TagAdapter<Article>(articleList) {
      private TextView tvTitle;
      private TextView tvSign;
      @Override
      public View getView(FlowLayout parent, int position, final Article o) {
        View v = inflater.inflate(R.layout.item_index_label, mTagFlowLayout, false);
        final LinearLayout.LayoutParams lo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins here are raw pixels, not converted from dp.
        lo.setMargins(10,10,30,30);
        v.setLayoutParams(lo);
        tvTitle = (TextView) v.findViewById(R.id.labelText);

        tvTitle.setText(o.getTitle());
        tvTitle.setTag(o.getContent());

        return v;
      }
    });

    mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener(){
      TextView sign;
      TextView tvfilterKey;
      TextView tvfilterMultiSelect;
      // Captured for the same reason as in the picture group: mTagFlowLayout is reassigned for
      // each later text group.
      TagFlowLayout thisLayout = mTagFlowLayout;
      @Override
      public boolean onTagClick(TagView tagView, int position, FlowLayout parent){

        JSONObject myJsonObject = checkeds;
        JSONArray newArray = new JSONArray();
        JSONArray jarr = new JSONArray();
        sign = (TextView) tagView.findViewById(R.id.labelText);
        tvfilterKey = (TextView) view.findViewById(R.id.tv_filterKey);
        tvfilterMultiSelect = (TextView) view.findViewById(R.id.tv_filterMultiSelect);
        String myKey = tvfilterKey.getText().toString() + "*" + tvfilterMultiSelect.getText().toString();

        if (myJsonObject.has(myKey)){
          try {
            jarr = myJsonObject.getJSONArray(myKey);
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } else {
          jarr = new JSONArray();
        }


        if (thisLayout.getSelectedList().size() == 0){
          if (myJsonObject.has(myKey)){
            myJsonObject.remove(myKey);
          }
          try {
            for (int e=0;e<checkedarr.length();e++){
              if (checkedarr.getString(e).equals(tvfilterKey.getText().toString()) ) {
                checkedarr.put(e,"");
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          if (checkedName.has(tvfilterKey.getText().toString()) ) {
            checkedName.remove(tvfilterKey.getText().toString());
          }
          LabelarticleList.clear();
          try {
            for (int z=0;z<checkedarr.length();z++) {
              if (!checkedarr.getString(z).equals("") ){
                String fkname = checkedName.getString(checkedarr.getString(z));
                if (!fkname.equals("") ){
                  LabelarticleList.add(fkname);
                } else {
                  LabelarticleList.add("error");
                }
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }

          Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              initTagFlowLayout(LabelarticleList);
            }
          }, 100);

        } else {
          if (thisLayout.getSelectedList().size() > 0 && thisLayout.getSelectedList().size() <= Integer.parseInt(tvfilterMultiSelect.getText().toString())) {

            if (tagView.isChecked()){
              try {
                if (jarr != null  && Integer.parseInt(tvfilterMultiSelect.getText().toString()) != 1 ) {
                  jarr.put(sign.getTag());
                  checkeds.put(myKey, jarr);
                } else {
                  newArray.put(sign.getTag());
                  if (checkeds.has(myKey)) {
                    checkeds.remove(myKey);
                  }
                  checkeds.put(myKey, newArray);

                  for (int e=0;e<checkedarr.length();e++) {
                    if (checkedarr.getString(e).equals(tvfilterKey.getText().toString()) ) {
                      checkedarr.put(e,"");
                    }
                  }
                  if (checkedName.has(tvfilterKey.getText().toString()) ) {
                    checkedName.remove(tvfilterKey.getText().toString());
                  }
                  checkedarr.put(checkedkey,tvfilterKey.getText().toString());
                  checkedkey++;
                  checkedName.put(tvfilterKey.getText().toString(),sign.getText());
                  LabelarticleList.clear();
                  try {
                    for (int z=0;z<checkedarr.length();z++) {
                      if (!checkedarr.getString(z).equals("") ){
                        String fkname = checkedName.getString(checkedarr.getString(z));
                        if (!fkname.equals("") ){
                          LabelarticleList.add(fkname);
                        } else {
                          LabelarticleList.add("error");
                        }
                      }
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }

                  Handler handler = new Handler();
                  handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                      initTagFlowLayout(LabelarticleList);
                    }
                  }, 100);

                }


              } catch (JSONException e) {
                e.printStackTrace();
              }
            } else {
              if (thisLayout.getSelectedList().size() == Integer.parseInt(tvfilterMultiSelect.getText().toString())  ){
                ToastUtil.getShortToastByString(Myapplication.getContext(), "只能选择"+tvfilterMultiSelect.getText().toString()+" 个选项！");
              }
              if (jarr != null) {
                JSONArray jsonarr = new JSONArray();
                for (int z=0;z<jarr.length();z++){
                  try {
                    if (jarr.get(z) != sign.getTag()){
                      jsonarr.put(jarr.get(z));
                    }
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }
                try {
                  checkeds.remove(myKey);
                  checkeds.put(myKey,jsonarr);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
          }
        }
        return true;
      }
    });

    return view;
  }

  public void onDoFilter(){

    // If the stored cookie differs from oldcookie, the selections are abandoned: home returns in
    // single-task mode, is reset, and a toast reports the login change.
    if (UserPreference.getInstance().getString("cookie","").equals(oldcookie)) {
      // mOpenedChecked is the checked JSON this page was opened with. A longer current string means at
      // least one selection was added here, so the next filter layer opens as a new
      // FirstFilterFragment. Otherwise the results page opens.
      if (mOpenedChecked.length() < checkeds.toString().length()) {
        start(newInstance(checkeds, checkedName, checkedarr, checkedkey, choosetype), STANDARD);
      } else {
        start(FirstResultFragment.newInstance(checkeds, checkedName, checkedarr, checkedkey, choosetype), STANDARD);
      }
    } else {
      start(FirstHomeFragment.newInstance(), SINGLETASK);
      findFragment(FirstHomeFragment.class).doReset();
      ToastUtil.getShortToastByString(Myapplication.getContext(),"登录状态改变，请重新搜索");
    }
  }
  /**
   * Opens the result page with the current selections whichever way the length check goes, under
   * the same cookie check as onDoFilter.
   */
  public void onDoResult(){
    if (UserPreference.getInstance().getString("cookie", "").equals(oldcookie)) {
      if (mOpenedChecked.length() < checkeds.toString().length()) {
        start(FirstResultFragment.newInstance(checkeds, checkedName, checkedarr, checkedkey, choosetype), STANDARD);
      } else {
        start(FirstResultFragment.newInstance(checkeds, checkedName, checkedarr, checkedkey, choosetype), STANDARD);
      }
    } else {
      start(FirstHomeFragment.newInstance(), SINGLETASK);
      findFragment(FirstHomeFragment.class).doReset();
      ToastUtil.getShortToastByString(Myapplication.getContext(),"登录状态改变，请重新搜索");
    }
  }
  public void alertToCheck() {
    // Shows a confirm dialog asking the user to pick at least one option; neither button does
    // anything beyond the dialog's own handling.
    MaterialDialog dialog = new MaterialDialog.Builder(getContext())
        .title("提示")
        .content("请至少先选择一个选项！")
        .positiveText("确定")
        .negativeText("取消")
        .onPositive(new MaterialDialog.SingleButtonCallback() {
          @Override
          public void onClick(MaterialDialog dialog, DialogAction which) {
          }
        })
        .show();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // RxNoHttpUtils.cancel(this) targets the requests tagged with setSign(this) in initFilterData
    // and addMoreData.
    EventBus.getDefault().unregister(this);
    //取消所有任务
    RxNoHttpUtils.cancel(this);
  }
}
