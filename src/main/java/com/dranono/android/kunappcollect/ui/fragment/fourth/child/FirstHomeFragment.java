/*
 * Builds a search screen: it fetches a list of filter groups from a server address picked by the
 * saved "choosetype" preference and turns each group into either an image grid or a row of text
 * chips. doReset reads the preference and calls initFilterData, which clears all selection state
 * and sends the request; arrayListener.onNext then adds one view per group to mLl_parent. Taps on
 * tiles and chips update three shared JSON structures (checkeds, checkedarr, checkedName), and
 * single-choice picks are echoed as labels in a horizontal bar drawn by initTagFlowLayout. The
 * floating button passes that state to FirstFilterFragment or FirstResultFragment, but first
 * compares the stored login cookie with the snapshot taken at load time and reloads if it changed.
 */
package com.dranono.android.kunappcollect.ui.fragment.fourth.child;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.liqi.nohttputils.RxNoHttpUtils;
import com.liqi.nohttputils.interfa.OnIsRequestListener;
import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseFragment;
import com.dranono.android.kunappcollect.config.Constant;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.entity.Article;
import com.dranono.android.kunappcollect.event.TabSelectedEvent;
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
import com.dranono.android.kunappcollect.listener.ScrollViewListener;
import com.dranono.android.kunappcollect.ui.login.UserMsgActivity;
import com.dranono.android.kunappcollect.ui.view.MyObservableScrollView;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.yanzhenjie.nohttp.rest.CacheMode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScrollViewListener so that FscrollView reports its scroll offsets here; they drive
 * mAtTop, which decides whether a tab reselection scrolls back up.
 */
public class FirstHomeFragment extends BaseFragment implements ScrollViewListener {

    /**
     * Main button of the speed dial. A tap runs onDoFilter unless the menu is open, and a long
     * press opens or closes the menu.
     */
    private FloatingActionButton fab;
    /**
     * Starts true because the list begins unscrolled. onScrollChanged rewrites it and
     * onTabSelectedEvent reads it.
     */
    private boolean mAtTop = true;

    private Toolbar mToolbar;
    private TextView toolbarTit;

    /**
     * Set again by every addFilterLabelView2 call, so after loading it refers to the last text
     * group. Each click listener keeps its own layout in thisLayout.
     */
    private TagFlowLayout mTagFlowLayout;
    /**
     * Set again by every addFilterView2 call. Like mTagFlowLayout, only the listener's captured
     * thisLayout is tied to one group.
     */
    private TagPicFlowLayout mTagPicFlowLayout;

    /**
     * Holds one view per filter group, in response order. initFilterData empties it before each
     * request so groups are not duplicated.
     */
    private LinearLayout mLl_parent;

    /**
     * Scroll view wrapping the groups. Its listener is this fragment, and scrollToTop moves it
     * back to 0.
     */
    private MyObservableScrollView FscrollView;
    /**
     * Sum of the t - oldt changes reported to onScrollChanged; mAtTop is true while it is zero or below.
     */
    private int mScrollTotal;
    /**
     * Selected
     */
    private JSONObject checkeds = new JSONObject();
    /**
     * labelTitlle List
     */
    private ArrayList<String> LabelarticleList = new ArrayList<String>();
    /**
     * labelTitlle Json
     */
    private JSONObject checkedName = new JSONObject();

    /**
     * Saved type index read in doReset; 0, 1 and 2 each map to a URL constant.
     */
    private int chooseWhich;
    private String chooseUrl;
    private int choosetype;

    /**
     * Filter keys of single-choice groups, in the order they were picked. A cleared slot is set to
     * "" rather than removed, so the positions already written stay valid. The label bar lists the
     * non-blank slots in index order.
     */
    private JSONArray checkedarr = new JSONArray();
    /**
     * Next index of checkedarr to write. initFilterData resets it to 0, and every single-choice
     * pick increments it, so checkedarr keeps growing until the next reload.
     */
    private int checkedkey = 0;

    /**
     * Login cookie as it was when the groups were loaded. onDoFilter and onDoResult compare it
     * with the current preference to detect a login change.
     */
    private String oldcookie;
    private String filtercookie;
    /**
     * Placeholder shown in place of labelwrap while the label list is empty.
     */
    private View LabelEmptyText;
    // 标签栏容器
    private LabelFlowLayout tagFlowLayout;
    /**
     * Horizontal scroller around tagFlowLayout. It is hidden when there are no labels and scrolled
     * to its right end after each redraw.
     */
    private HorizontalScrollView labelwrap;
    private View resetBtn;
    /**
     * Overlay shown when the request fails. Tapping it hides it again and retries through doReset.
     */
    private View noNetwork;


    /**
     * 重置
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only resetBtn is given this listener in initView, so every other id falls through to
            // default.
            switch (v.getId()) {
                case R.id.resetBtn:
                    // Drops every pick and reloads the groups for the saved type.
                    doReset();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The arguments bundle is empty; all state is rebuilt from preferences and the network in
     * initView.
     */
    public static FirstHomeFragment newInstance() {

        Bundle args = new Bundle();

        FirstHomeFragment fragment = new FirstHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it; the fragment manager adds it to container.
        View view = inflater.inflate(R.layout.zhihu_fragment_first_home, container, false);
        // Registration here is paired with unregister in onDestroyView, so TabSelectedEvent is
        // only delivered while this view exists.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    /**
     * The views used by doReset, initFilterData and initTagFlowLayout (mLl_parent, LabelEmptyText,
     * labelwrap, noNetwork) are looked up before doReset runs at the end, because that call starts
     * the first load.
     */
    private void initView(View view) {
        noNetwork = view.findViewById(R.id.noNetwork);
        mToolbar = view.findViewById(R.id.toolbar);
        toolbarTit = view.findViewById(R.id.toolbarTit);
        // 加载hambugermenu
        initIndexToolbarMenu(mToolbar);
        initClickEvent(view);
        mLl_parent = view.findViewById(R.id.addLayoutWrap);
        FscrollView = view.findViewById(R.id.FscrollView);

        // From here on, every scroll of FscrollView reaches onScrollChanged.
        FscrollView.setScrollViewListener(this);
        resetBtn = view.findViewById(R.id.resetBtn);
        resetBtn.setOnClickListener(clickListener);
        //设置查询按钮条
        tagFlowLayout = view.findViewById(R.id.id_flowlayout);
        LabelEmptyText = view.findViewById(R.id.LabelEmptyText);
        labelwrap = view.findViewById(R.id.labelwrap);



        // Snapshot of the login cookie; doReset takes it again right after, so both reads give the
        // value present at load time.
        oldcookie = UserPreference.getInstance().getString("cookie", "");
        filtercookie = UserPreference.getInstance().getString("filtercookie", "");


        // Starts the first request, so the groups appear without user action.
        doReset();

        final FabSpeedDial fabSpeedDial = view.findViewById(R.id.fab_speed_dial);
        // Only the action_result item is handled. The listener returns false for every item.
        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_result) {

                    onDoResult();
                }
                return false;
            }
        });

        // The speed dial's inner button is looked up so that its click and long-press handlers can
        // be replaced.
        fab = (FloatingActionButton) fabSpeedDial.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the menu is open, a tap only closes it, so a filter search never starts
                // under an open menu.
                if (fabSpeedDial.isMenuOpen()) {
                    fabSpeedDial.closeMenu();
                } else {
                    onDoFilter();
                }
            }
        });
        // Returning true consumes the long press, so the click handler above does not also fire.
        fab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (fabSpeedDial.isMenuOpen()) {
                    fabSpeedDial.closeMenu();
                } else {
                    fabSpeedDial.openMenu();
                }
                return true;
            }
        });
    }

    /**
     * Inflates the toolbar menu and wires the navigation icon to the type chooser.
     */
    protected void initIndexToolbarMenu(final Toolbar toolbar) {
        toolbar.inflateMenu(R.menu.index_menu);
        //设置左侧图片事件
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon opens the single-choice dialog for switching the data
                // source.
                chooseType();
            }
        });

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only action_my opens an activity, but true is returned for every item, so the
                // click counts as handled either way.
                if (item.getItemId() == R.id.action_my) {
                    startActivity(new Intent(getActivity(), UserMsgActivity.class));
                }
                return true;
            }
        });

    }

    /**
     * Shows a single-choice dialog preselected with the saved type. Choices 0 and 1 save the index
     * and reload through initFilterData; choice 2 only shows a toast, so nothing is saved or
     * reloaded.
     */
    public void chooseType() {
        int savedType = UserPreference.getInstance().getInt("choosetype", 0);


        new MaterialDialog.Builder(getActivity())
                .title(R.string.choosetype)
                .items(R.array.choosetype)
                .itemsCallbackSingleChoice(savedType, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The index is saved before loading so that doReset, onDoFilter and
                        // onDoResult read the same type later.
                        if (which == 0) {
                            UserPreference.getInstance().putInt("choosetype", which);
                            // Calls initFilterData directly, not doReset, so oldcookie keeps the
                            // value from the last doReset.
                            initFilterData(Constant.URL_KSYZJ);
                            return true;
                        } else if (which == 1) {
                            UserPreference.getInstance().putInt("choosetype", which);
                            initFilterData(Constant.URL_ZGCJDY);
                            return true;
                        } else if (which == 2) {
                            // Shows a toast and returns false without touching preferences or the
                            // loaded groups.
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "工作人员正在加班加点的整理数据，很快将开放此栏目");
                            return false;
                        }
                        return false;
                    }
                })
                .positiveText(R.string.choose)
                .show();
    }

    @Override
    public void onScrollChanged(MyObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
        // Ignores callbacks from any other scroll view that might share this listener.
        if (scrollView == FscrollView) {
            mScrollTotal += t - oldt;
            if (mScrollTotal <= 0) {
                //滚动到顶部
                this.mAtTop = true;
            } else {
                this.mAtTop = false;
            }
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Clears all selection state and the label bar first, so picks from the previous source cannot
     * reach the next search. It then posts to the URL, reading the network first and the cache on
     * failure, and arrayListener handles the result.
     */
    private void initFilterData(String url) {
        mLl_parent.removeAllViews();

        checkeds = new JSONObject();
        checkedName = new JSONObject();
        checkedarr = new JSONArray();
        checkedkey = 0;
        LabelarticleList.clear();
        initTagFlowLayout(LabelarticleList);
        // Both branches append the same suffix, so the login state does not change the URL built
        // here.
        if (!oldcookie.equals("")) {
            //登录状态获取
            url = url + "0";
        } else {
            //正常状态获取
            url = url + "0";

        }

        // The fragment is passed as dialog provider, and onNext calls closeDialog once a response
        // arrives.
        RxNoHttpUtils.rxNohttpRequest()
                .post()
                .url(url)
                .setCacheMode(CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE)
                .setOnDialogGetListener(this)
                .builder(JSONArray.class, arrayListener)
                .requestRxNoHttp();
    }
    /**
     * 重置
     */
    public void doReset() {
        //数据重置
        LabelarticleList = new ArrayList<>();

        // LabelarticleList is replaced before initFilterData clears and draws it, so this delayed
        // call redraws the same empty list 50 ms later on the main looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initTagFlowLayout(LabelarticleList);
            }
        }, 50);

        // Taking the snapshot again here ties later login-change checks to the moment the groups
        // were reloaded.
        oldcookie = UserPreference.getInstance().getString("cookie", "");

        // A saved value outside 0 to 2 matches no branch, so chooseUrl keeps its previous value,
        // which is null before any assignment.
        chooseWhich = UserPreference.getInstance().getInt("choosetype", 0);
        if (chooseWhich == 0) {
            chooseUrl = Constant.URL_KSYZJ;
        }
        if (chooseWhich == 1) {
            chooseUrl = Constant.URL_ZGCJDY;
        }
        if (chooseWhich == 2) {
            chooseUrl = Constant.URL_GSYSHH;
        }
        // Starts the clear-and-fetch sequence for the chosen URL.
        initFilterData(chooseUrl);
    }

    /**
     * Parses each group object for filterType, filterMultiSelect, filterKey, filterName and
     * filterList. Type 0 becomes an image grid and type 1 a chip row; any other type adds nothing.
     * A JSONException stops the loop, so groups already added stay and the rest are dropped.
     */
    private OnIsRequestListener<JSONArray> arrayListener = new OnIsRequestListener<JSONArray>() {

        @Override
        public void onNext(JSONArray response) {
            // Closes the loading dialog before parsing, so it does not stay up if parsing throws.
            closeDialog();
            Log.d("23424234234234", new Gson().toJson(response));
            try {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj = response.getJSONObject(i);
                    int filterType = obj.getInt("filterType");
                    int filterMultiSelect= obj.getInt("filterMultiSelect");
                    String filterKey= obj.getString("filterKey");
                    String filterName= obj.getString("filterName");
                    JSONArray filterList = obj.getJSONArray("filterList");
                    if (filterType == 0) {
                        List<Article> articles = new ArrayList<>();
                        if (filterType == 0) {
                            for (int j = 0; j < filterList.length(); j++) {
                                JSONObject listobj = filterList.getJSONObject(j);
                                // Three-argument Article built from name, img and sign.
                                // addFilterView2 shows the image and title, and saves the sign
                                // text into checkeds when the tile is picked.
                                Article article = new Article(listobj.getString("name"), listobj.getString("img"), listobj.getString("sign"));
                                articles.add(article);
                            }
                        }
                        // filterMultiSelect becomes the group's selection limit, and filterKey
                        // becomes the key under which its picks are stored.
                        mLl_parent.addView(addFilterView2(filterName, articles, filterMultiSelect, filterKey));
                    }
                    if (filterType == 1) {
                        List<Article> articles = new ArrayList<>();
                        if (filterType == 1) {
                            for (int k = 0; k < filterList.length(); k++) {
                                JSONObject listobj = filterList.getJSONObject(k);
                                // Two-argument Article built from name and sign.
                                // addFilterLabelView2 shows getTitle() and stores getContent() as
                                // the chip's tag, which is the value saved into checkeds.
                                Article article = new Article(listobj.getString("name"), listobj.getString("sign"));
                                articles.add(article);
                            }
                        }
                        mLl_parent.addView(addFilterLabelView2(filterName, articles, filterMultiSelect, filterKey));

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Hidden after the loop whether or not parsing threw, since an answer did arrive.
            noNetwork.setVisibility(View.GONE);

        }

        @Override
        public void onError(Throwable e) {
            noNetwork.setVisibility(View.VISIBLE);
            noNetwork.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    doReset();
                }
            });
        }

    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Joins the object as "key:v1,v2|key2:v3". Example: {"a*2":["x","y"],"b*1":["z"]} gives
     * "a*2:x,y|b*1:z". Requires a non-empty object whose arrays are all non-empty, because the
     * trailing "," and "|" are cut with substring(0, length - 1).
     */
    private String get_json_data(JSONObject jo) {
        Iterator<String> sIterator = jo.keys();
        String res = "";
        try {
            while (sIterator.hasNext()) {
                String key = sIterator.next();
                res = res + key + ":";
                // Each value must be a JSONArray; any other value type makes getJSONArray throw,
                // which ends the loop early.
                JSONArray value = jo.getJSONArray(key);
                String checkedInf = "";
                for (int k = 0; k < value.length(); k++) {
                    checkedInf = checkedInf + value.get(k) + ",";
                }
                res = res + checkedInf.substring(0, checkedInf.length() - 1);
                res = res + "|";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.substring(0, res.length() - 1);
    }

    /**
     * The parameter hides the field of the same name; callers pass the field. An empty list shows
     * the placeholder and hides the bar. Otherwise one chip is built per string, the bar is
     * widened by an estimate after each chip is laid out, and it is scrolled to the newest label.
     */
    private void initTagFlowLayout(ArrayList<String> LabelarticleList) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        if (LabelarticleList.size() == 0) {
            LabelEmptyText.setVisibility(View.VISIBLE);
            labelwrap.setVisibility(View.GONE);
        } else {
            labelwrap.setVisibility(View.VISIBLE);
            // Read once before the adapter is set and used as the flow layout's minimum width;
            // getWidth gives the width from the last layout pass.
            int finalLabelwrapWidth = labelwrap.getWidth();
            LabelEmptyText.setVisibility(View.GONE);
            // totalWidth and itemWidth belong to this adapter instance, so the width sum starts
            // again at 0 each time a new adapter is built.
            tagFlowLayout.setAdapter(new LabelTagAdapter<String>(LabelarticleList) {
                private TextView tvTitle;
                int totalWidth=0;
                int itemWidth=0;
                @Override
                public View getView(FlowLayout parent, int position, final String s) {
                    View view = inflater.inflate(R.layout.item_label_text_guide,
                            tagFlowLayout, false);
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
                    tvTitle = (TextView) view.findViewById(R.id.labelText);
                    tvTitle.setText(s);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // The width is estimated from the character count, not measured.
                            // Example: a 4-character label gives 4*36+48 = 192, and after two such
                            // labels totalWidth is 384. That total and the chip's height become
                            // the flow layout's size.
                            itemWidth = s.length() * 36 + 48;
                            totalWidth=totalWidth+itemWidth;
                            LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(totalWidth,view.getHeight());
                                tagFlowLayout.setLayoutParams(linearParam);
                            tagFlowLayout.setMinimumWidth(finalLabelwrapWidth -12);
                        }
                    });

                    return view;
                }
            });
            // Waits 200 ms so that the chips are laid out before scrolling. The newest pick sits
            // at the highest checkedarr index, so it shows at the right end.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    labelwrap.fullScroll(View.FOCUS_RIGHT);
                }
            }, 200);
        }
    }

    /**
     * Builds an image-tile group. The limit and filterKey are written into two TextViews of the
     * group view, and the click listener reads them back from there. The grid is as wide as the
     * screen in pixels, with square tiles sized to fit three per row.
     */
    private View addFilterView2(final String titleText, final List<Article> articleList, final int MultiSelect, final String filterKey) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.view_index_filter_label3, null, false);
        // The field is overwritten for each image group. Listeners created below capture the
        // current layout, so each one stays bound to its own group.
        mTagPicFlowLayout = view.findViewById(R.id.id_flowlayout2);

        TextView indexFilterTit = view.findViewById(R.id.indexFilterTit);
        TextView tvfilterMultiSelect = view.findViewById(R.id.tv_filterMultiSelect);
        TextView tvfilterKey = view.findViewById(R.id.tv_filterKey);
        tvfilterMultiSelect.setText(MultiSelect + "");
        tvfilterKey.setText(filterKey);
        indexFilterTit.setText(titleText);

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        float density = dm.density;

        int densityDpi = dm.densityDpi;
        // Screen width in dp. Example: 1080 px at density 3 gives 360.
        int screenWidth = (int) (widthPixels / density);
        // The grid spans the full pixel width, so every image group lines up with the screen
        // edges.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(widthPixels, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTagPicFlowLayout.setLayoutParams(linearParams);

        // The click handler below compares getSelectedList() against the same number, read back
        // from tv_filterMultiSelect.
        mTagPicFlowLayout.setMaxSelectCount(MultiSelect);
        mTagPicFlowLayout.setAdapter(new TagPicAdapter<Article>(articleList) {
            private TextView tvTitle;
            private TextView tvSign;
            private ImageView pic;

            @Override
            public View getView(FlowLayout parent, int position, Article article) {
                View view = inflater.inflate(R.layout.item_edit_pic,
                        mTagPicFlowLayout, false);
                tvTitle = (TextView) view.findViewById(R.id.tv_title);

                tvSign = (TextView) view.findViewById(R.id.tv_sign);
                pic = (ImageView) view.findViewById(R.id.image);

                // Example: on a 360 dp screen, (360 - 22) / 3 = 112 dp, which dip2px converts to
                // pixels for both sides of the square tile.
                int finalWidth = (screenWidth - 22)/3;
                LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
                        BaseFragment.dip2px(getContext(), finalWidth),
                        BaseFragment.dip2px(getContext(), finalWidth));//创建线性布局参数对象
                view.setLayoutParams(linearParam);


                //增加margin
                if ((position + 1) % 3 == 0) {
                    linearParam.setMargins(0,
                            0,
                            0,
                            0);
                } else {
                    linearParam.setMargins(BaseFragment.dip2px(getContext(), 0),
                            BaseFragment.dip2px(getContext(), 0),
                            BaseFragment.dip2px(getContext(), 2),
                            BaseFragment.dip2px(getContext(), 2));
                }


                tvTitle.setText(article.getTitle());

                tvSign.setText(article.getSign());
                // Glide loads the article's image address into the tile, fitted and centered.
                GlideApp.with(pic.getContext()).load(article.getimgResAddr()).fitCenter().into(pic);
                return view;
            }
        });

        // A long press opens the detail page for that tile's article and returns true, so it does
        // not count as a tap.
        mTagPicFlowLayout.setOnTagPicLongClickListener(new TagPicFlowLayout.OnTagPicLongClickListener() {
            @Override
            public boolean onTagLongClick(TagView view, int position, FlowLayout parent) {
                start(FirstDetailFragment.newInstance(articleList.get(position)));
                return true;
            }
        });

        // Handles a tile tap. An empty selection clears the group from all state; a checked tile
        // adds or replaces its sign; an unchecked tile removes its sign from the group's array.
        // thisLayout is captured here and stays bound to this group even after mTagPicFlowLayout
        // moves on.
        mTagPicFlowLayout.setOnTagPicClickListener(new TagPicFlowLayout.OnTagPicClickListener() {
            TagPicFlowLayout thisLayout = mTagPicFlowLayout;
            TextView sign;
            TextView tTitle;
            TextView tvfilterKey;
            TextView tvfilterMultiSelect;
            TextView checkbg;
            private ImageView checkIcon;
            private ImageView checkIconpre;

            @Override
            public boolean onTagClick(TagView child, int position, FlowLayout parent) {
                // Used only for single-choice groups, where the group's array is replaced by one
                // holding only the new sign.
                JSONArray jt = new JSONArray();
                JSONArray checkedList = new JSONArray();
                sign = (TextView) child.findViewById(R.id.tv_sign);
                tTitle = (TextView) child.findViewById(R.id.tv_title);
                checkIcon = (ImageView) child.findViewById(R.id.checkIcon);
                checkbg = (TextView) child.findViewById(R.id.checkbg);
                // view here is the group view from addFilterView2, not the tile. Example:
                // filterKey "k" with limit 2 gives the tagKey "k*2".
                tvfilterKey = (TextView) view.findViewById(R.id.tv_filterKey);
                tvfilterMultiSelect = (TextView) view.findViewById(R.id.tv_filterMultiSelect);
                String filterKey = tvfilterKey.getText().toString();
                String filterMultiSelect = tvfilterMultiSelect.getText().toString();
                String tagKey = filterKey + "*" + filterMultiSelect;

                //toggle icon
                checkIcon.setVisibility(View.GONE);
                checkbg.setBackgroundResource(R.drawable.radius_bg_wrap_normal);

                // Starts from the group's stored array, or from an empty one if nothing is stored
                // yet.
                if (checkeds.has(tagKey)) {
                    try {
                        checkedList = checkeds.getJSONArray(tagKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    checkedList = new JSONArray();
                }

                // An empty selection removes the group's entry, blanks its slot in checkedarr and
                // drops its label name, then rebuilds the bar from the remaining non-blank slots.
                if (thisLayout.getSelectedList().size() == 0) {
                    if (checkeds.has(tagKey)) {
                        checkeds.remove(tagKey);
                    }
                    try {
                        for (int i = 0; i < checkedarr.length(); i++) {
                            if (checkedarr.getString(i).equals(filterKey)) {
                                checkedarr.put(i, ""); //不在remov
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (checkedName.has(filterKey)) {
                        checkedName.remove(filterKey);
                    }

                    LabelarticleList.clear();
                    try {
                        for (int j = 0; j < checkedarr.length(); j++) {
                            if (!checkedarr.getString(j).equals("")) {
                                // The label is the name stored for that key, and an empty name is
                                // shown as "error". A key missing from checkedName makes getString
                                // throw, which ends the rebuild with the labels collected so far.
                                String name = checkedName.getString(checkedarr.getString(j));
                                if (!name.equals("")) {
                                    LabelarticleList.add(name);
                                } else {
                                    LabelarticleList.add("error");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // The redraw is delayed 100 ms and reads LabelarticleList when it runs, so it
                    // shows whatever the list holds at that moment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initTagFlowLayout(LabelarticleList);

                        }
                    }, 100);
                } else if (thisLayout.getSelectedList().size() > 0 && thisLayout.getSelectedList().size() <= Integer.parseInt(filterMultiSelect)) {
                    if (child.isChecked()) {
                        //toggle icon
                        checkIcon.setVisibility(View.VISIBLE);
                        checkbg.setBackgroundResource(R.drawable.radius_bg_wrap_press);
                        try {
                            // A multi-choice group (limit not 1) only appends the sign to its
                            // array and never enters checkedarr or the label bar. A single-choice
                            // group replaces its array and moves its key to the end of the bar.
                            if (checkedList != null && Integer.parseInt(filterMultiSelect) != 1) {
                                checkedList.put(sign.getText());
                                checkeds.put(tagKey, checkedList);
                            } else {
                                jt.put(sign.getText());
                                if (checkeds.has(tagKey)) {
                                    checkeds.remove(tagKey);
                                }
                                checkeds.put(tagKey, jt);

                                for (int i = 0; i < checkedarr.length(); i++) {
                                    if (checkedarr.getString(i).equals(filterKey)) {
                                        checkedarr.put(i, "");
                                    }
                                }

                                if (checkedName.has(filterKey)) {
                                    checkedName.remove(filterKey);
                                }

                                // Example: pick in group A, then in B, then again in A. checkedarr
                                // becomes ["A"], then ["A","B"], then ["","B","A"], and the bar
                                // shows B, A.
                                checkedarr.put(checkedkey, filterKey);
                                checkedkey++;
                                checkedName.put(filterKey, tTitle.getText());

                                LabelarticleList.clear();
                                try {
                                    for (int i = 0; i < checkedarr.length(); i++) {
                                        if (!checkedarr.getString(i).equals("")) {
                                            String name = checkedName.getString(checkedarr.getString(i));
                                            if (!name.equals("")) {
                                                LabelarticleList.add(name);
                                            } else {
                                                LabelarticleList.add("error");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        initTagFlowLayout(LabelarticleList);
                                    }
                                }, 100);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // For a single-choice group, every tile's mark is cleared and only the
                        // tapped tile is marked again, so one tile shows as picked.
                        if (thisLayout.getSelectedList().size() == 1 && Integer.parseInt(filterMultiSelect) == 1) {
                            int count = thisLayout.getChildCount();
                            for (int i = 0; i < count; i++) {
                                TagView cview = (TagView) thisLayout.getChildAt(i);
                                ImageView cCheckIcon = cview.findViewById(R.id.checkIcon);
                                TextView crec = cview.findViewById(R.id.checkbg);
                                //toggle icon
                                cCheckIcon.setVisibility(View.GONE);
                                crec.setBackgroundResource(R.drawable.radius_bg_wrap_normal);
                            }
                            //toggle icon
                            checkIcon.setVisibility(View.VISIBLE);
                            checkbg.setBackgroundResource(R.drawable.radius_bg_wrap_press);
                        }


                    } else {
                        // When the count equals the limit, a toast names the limit. In a
                        // single-choice group, unchecking the only tile empties the selection, so
                        // the first branch handles that case instead.
                        if (thisLayout.getSelectedList().size() == Integer.parseInt(filterMultiSelect)) {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "只能选择" + filterMultiSelect + " 个选项！");
                        }

                        // Copies into a new array each entry for which the != test against the
                        // tile's sign text holds, then stores that array under tagKey in place of
                        // the old one.
                        if (checkedList != null) {
                            JSONArray checkedList2 = new JSONArray();
                            for (int j = 0; j < checkedList.length(); j++) {
                                try {
                                    if (checkedList.get(j) != sign.getText()) {
                                        checkedList2.put(checkedList.get(j));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                checkeds.remove(tagKey);
                                checkeds.put(tagKey, checkedList2);
                            } catch (JSONException e) {
                                e.printStackTrace();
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
     * Same flow as addFilterView2 but with text chips. The chip's title is shown and getContent()
     * is kept as its tag. The group is sized to the display width, and the limit and key are
     * stored in the group's TextViews.
     */
    private View addFilterLabelView2(String titleText, final List<Article> articleList, final int MultiSelect, final String filterKey) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.view_index_filter_label2, null, false);
        mTagFlowLayout = (TagFlowLayout) view.findViewById(R.id.id_flowlayout);

        TextView indexFilterTit = view.findViewById(R.id.indexFilterTit);
        TextView tvfilterMultiSelect = view.findViewById(R.id.tv_filterMultiSelect);
        TextView tvfilterKey = view.findViewById(R.id.tv_filterKey);
        tvfilterMultiSelect.setText(MultiSelect + "");
        tvfilterKey.setText(filterKey);
        indexFilterTit.setText(titleText);

        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        // Display width in pixels, used as the group width so that chips wrap at the screen edge.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width * 1, LinearLayout.LayoutParams.WRAP_CONTENT);
        mTagFlowLayout.setLayoutParams(linearParams);

        mTagFlowLayout.setMaxSelectCount(MultiSelect);
        mTagFlowLayout.setAdapter(new TagAdapter<Article>(articleList) {
            private TextView tvTitle;
            private TextView tvSign;

            @Override
            public View getView(FlowLayout parent, int position, Article article) {
                View view = inflater.inflate(R.layout.item_index_label,
                        mTagFlowLayout, false);
                // Margins are raw pixels, 10 left and top and 30 right and bottom, not converted
                // from dp.
                LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);//创建线性布局参数对象
                linearParam.setMargins(10, 10, 30, 30);
                view.setLayoutParams(linearParam);

                tvTitle = (TextView) view.findViewById(R.id.labelText);
                tvTitle.setText(article.getTitle());
                // The tag is the value the click handler saves into checkeds; the visible text is
                // only used as the label name.
                tvTitle.setTag(article.getContent());
                return view;
            }
        });

        // Mirrors the image-tile handler but reads the chip's tag as the stored value and its text
        // as the label name. There are no check icons to toggle here.
        mTagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            TagFlowLayout thisLayout = mTagFlowLayout;
            TextView sign;

            TextView tvfilterKey;
            TextView tvfilterMultiSelect;

            @Override
            public boolean onTagClick(TagView child, int position, FlowLayout parent) {


                JSONArray jt = new JSONArray();
                JSONArray checkedList = new JSONArray();
                sign = (TextView) child.findViewById(R.id.labelText);
                // view is the group view from addFilterLabelView2; tagKey pairs the key with the
                // limit, such as "k*1".
                tvfilterKey = (TextView) view.findViewById(R.id.tv_filterKey);
                tvfilterMultiSelect = (TextView) view.findViewById(R.id.tv_filterMultiSelect);
                String filterKey = tvfilterKey.getText().toString();
                String filterMultiSelect = tvfilterMultiSelect.getText().toString();
                String tagKey = filterKey + "*" + filterMultiSelect;

                if (checkeds.has(tagKey)) {
                    try {
                        checkedList = checkeds.getJSONArray(tagKey);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    checkedList = new JSONArray();
                }

                // Clearing the last chip removes the group from checkeds, blanks its checkedarr
                // slot and rebuilds the label bar.
                if (thisLayout.getSelectedList().size() == 0) {
                    if (checkeds.has(tagKey)) {
                        checkeds.remove(tagKey);
                    }

                    try {
                        for (int i = 0; i < checkedarr.length(); i++) {
                            if (checkedarr.getString(i).equals(filterKey)) {
                                checkedarr.put(i, ""); //不在remov
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    if (checkedName.has(filterKey)) {
                        checkedName.remove(filterKey);
                    }

                    LabelarticleList.clear();
                    try {
                        for (int j = 0; j < checkedarr.length(); j++) {
                            if (!checkedarr.getString(j).equals("")) {
                                String name = checkedName.getString(checkedarr.getString(j));
                                if (!name.equals("")) {
                                    LabelarticleList.add(name);
                                } else {
                                    LabelarticleList.add("error");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initTagFlowLayout(LabelarticleList);

                        }
                    }, 100);
                } else if (thisLayout.getSelectedList().size() > 0 && thisLayout.getSelectedList().size() <= Integer.parseInt(filterMultiSelect)) {
                    if (child.isChecked()) {
                        try {
                            // A multi-choice group appends the chip's tag to its array. A
                            // single-choice group keeps only this tag and moves its key to the end
                            // of checkedarr.
                            if (checkedList != null && Integer.parseInt(filterMultiSelect) != 1) {
                                checkedList.put(sign.getTag());
                                checkeds.put(tagKey, checkedList);
                            } else {
                                jt.put(sign.getTag());
                                if (checkeds.has(tagKey)) {
                                    checkeds.remove(tagKey);
                                }
                                checkeds.put(tagKey, jt);

                                for (int i = 0; i < checkedarr.length(); i++) {
                                    if (checkedarr.getString(i).equals(filterKey)) {
                                        checkedarr.put(i, "");
                                    }
                                }

                                if (checkedName.has(filterKey)) {
                                    checkedName.remove(filterKey);
                                }

                                checkedarr.put(checkedkey, filterKey);
                                checkedkey++;
                                // The chip's visible text becomes the label shown in the bar for
                                // this key.
                                checkedName.put(filterKey, sign.getText());

                                LabelarticleList.clear();
                                try {
                                    for (int i = 0; i < checkedarr.length(); i++) {
                                        if (!checkedarr.getString(i).equals("")) {
                                            String name = checkedName.getString(checkedarr.getString(i));
                                            if (!name.equals("")) {
                                                LabelarticleList.add(name);
                                            } else {
                                                LabelarticleList.add("error");
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                new Handler().postDelayed(new Runnable() {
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

                        // When the count equals the limit, a toast names the limit before the
                        // array is rebuilt.
                        if (thisLayout.getSelectedList().size() == Integer.parseInt(filterMultiSelect)) {
                            ToastUtil.getShortToastByString(Myapplication.getContext(), "只能选择" + filterMultiSelect + " 个选项！");
                        }


                        if (checkedList != null) {
                            JSONArray checkedList2 = new JSONArray();
                            for (int j = 0; j < checkedList.length(); j++) {
                                try {
                                    // Keeps each entry for which the != test against the chip's
                                    // tag holds, then stores the result under tagKey.
                                    if (checkedList.get(j) != sign.getTag()) {
                                        checkedList2.put(checkedList.get(j));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            try {
                                checkeds.remove(tagKey);
                                checkeds.put(tagKey, checkedList2);
                            } catch (JSONException e) {
                                e.printStackTrace();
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
     * If the login cookie changed since the last load, it reloads and asks for a new search.
     * Otherwise, with at least one group in checkeds, it opens FirstFilterFragment with the four
     * state values and the saved type; with none, it shows alertToCheck.
     */
    public void onDoFilter() {
        //登录状态一致性检测
        if (!UserPreference.getInstance().getString("cookie", "").equals(oldcookie)) {
            // Reloading discards the picks, because the groups may differ under the new login.
            doReset();
            ToastUtil.getShortToastByString(Myapplication.getContext(), "登录状态改变，请重新搜索");
        } else {
            choosetype=UserPreference.getInstance().getInt("choosetype", 0);
            if (checkeds.length() > 0) {
                // checkeds, checkedName, checkedarr and checkedkey are handed over together, since
                // the labels depend on checkedarr order and checkedName lookups.
                start(FirstFilterFragment.newInstance(checkeds, checkedName, checkedarr, checkedkey, choosetype), STANDARD);
            } else {
                alertToCheck();
            }
        }
    }

    /**
     * Same checks as onDoFilter, but opens FirstResultFragment; it is reached through the speed
     * dial's action_result item.
     */
    public void onDoResult() {
        //登录状态一致性检测
        if (!UserPreference.getInstance().getString("cookie", "").equals(oldcookie)) {
            doReset();
            ToastUtil.getShortToastByString(Myapplication.getContext(), "登录状态改变，请重新搜索");
        } else {
            choosetype=UserPreference.getInstance().getInt("choosetype", 0);
            if (checkeds.length() > 0) {
                start(FirstResultFragment.newInstance(checkeds, checkedName, checkedarr, checkedkey, choosetype), STANDARD);
            } else {
                alertToCheck();
            }
        }
    }

    /**
     * Informs the user that nothing is picked. The positive callback is empty and the negative
     * button has no handler, so either button just leaves the dialog.
     */
    public void alertToCheck() {
        new MaterialDialog.Builder(getContext())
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

    /**
     * As the smooth scroll runs, onScrollChanged brings mScrollTotal back down, which sets mAtTop
     * again.
     */
    private void scrollToTop() {
        FscrollView.smoothScrollTo(0, 0);
    }

    /**
     * Reselecting the tab scrolls the list up, unless mAtTop shows it is already at the top.
     */
    @Subscribe
    public void onTabSelectedEvent(TabSelectedEvent event) {
        if (!mAtTop) {
            scrollToTop();
        }
    }

    /**
     * Unregistering matches the register call in onCreateView. RxNoHttpUtils.cancel is given this
     * fragment, the same object passed to setOnDialogGetListener when the request was built.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        RxNoHttpUtils.cancel(this);
    }


}
