/*
 * Search screen over local collection records: queries from the SearchView are sent, together with
 * a type code chosen in a spinner, to the SearchLocalCollectPagerFragment on the pager's first
 * page. The activity is its own SearchView listener, and each of its callbacks forwards to that
 * fragment only when the pager's current item is 0. searchType starts from the stored "choosetype"
 * preference and follows later spinner selections, and each search reads its value at call time. A
 * tips overlay appears when the input is touched and is dismissed by tapping it or pressing Back.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.dranono.android.kunappcollect.adapter.LocalCollectSearchPagerFragmentAdapter;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.ui.fragment.SearchLocalCollectPagerFragment;
import com.dranono.android.kunappcollect.ui.view.SearchView;
import com.dranono.android.kunappcollect.utils.TabIndicatorWidth;

public class SearchLocalCollectActivity extends CommonActivity implements SearchView.SearchViewListener, View.OnClickListener {
    //顶部搜索框和toolbar
    private SearchView searchView;
    //没有搜索结果的时候
    private View searchNoContent;
    //搜索框中的EditText
    private EditText etInput;
    //spinner
    private View spinnerWrap;
    private Spinner spinner;
    // 类型
    private static final String[] choosetype = {"可食用真菌", "中国常见地衣", "高山野生花卉"};
    /**
     * Stored spinner index; it is 1 when the preference is absent and also decides the hint branch
     * chosen on page changes.
     */
    private int defualtSearchtype;
    private ArrayAdapter<String> spinneradapter;
    /**
     * Code sent with each search; null until the preference mapping or the spinner assigns it.
     */
    private String searchType;
    private View lvTipsWrapOuter;
    private View tabwrap;
    private TabLayout mTab;
    private ViewPager mViewPager;
    private LocalCollectSearchPagerFragmentAdapter localCollectSearchPagerFragmentAdapter;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        // setContentView comes first because the toolbar lookup and every lookup in initViews read
        // views from this layout.
        setContentView(R.layout.activity_search_local_collect);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        initData();
        initViews();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    private void initViews() {
        searchView = (SearchView) findViewById(R.id.main_search_layout);
        searchView.setSearchViewListener(this);
        searchNoContent = findViewById(R.id.search_resuilt_nocontent);
        etInput = (EditText)findViewById(R.id.search_et_input);
        // A touch on the input brings back the tips overlay, and returning false lets the EditText
        // handle the touch as usual. The overlay field is assigned later in initViews, before any
        // touch can arrive.
        etInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (lvTipsWrapOuter.getVisibility() == View.GONE) {
                    lvTipsWrapOuter.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        spinnerWrap = findViewById(R.id.spinnerWrap);
        spinner = (Spinner)findViewById(R.id.spinner);
        spinneradapter = new ArrayAdapter<String>(this,R.layout.spinner_item,choosetype);
        spinneradapter.setDropDownViewResource(R.layout.spinner_dropdown_stytle);
        spinner.setAdapter(spinneradapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position-to-code table, the same as the preference mapping below: 0 gives "252",
                // 1 gives "249", 2 gives "254"; any other position keeps the old code.
                if (position == 0) {
                    searchType="252";
                }else if (position == 1) {
                    searchType="249";
                }else if (position == 2) {
                    searchType="254";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // With no stored value the index is 1, giving searchType "249"; a stored 0 gives "252". An
        // index outside 0–2 assigns nothing here.
        defualtSearchtype = UserPreference.getInstance().getInt("choosetype", 1);
        if(defualtSearchtype == 0) {
            searchType="252";
        }else if(defualtSearchtype == 1) {
            searchType="249";
        }else if(defualtSearchtype == 2) {
            searchType="254";
        }
        // Animated selection of the stored index; the selection listener may fire for it and write
        // the same code again.
        spinner.setSelection(defualtSearchtype, true);//设置默认的情况

        lvTipsWrapOuter = findViewById(R.id.search_lv_tips_wrap);
        // Tapping the overlay hides it.
        lvTipsWrapOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lvTipsWrapOuter.setVisibility(View.GONE);
            }
        });

        tabwrap = findViewById(R.id.tabwrap);
        mTab = (TabLayout) findViewById(R.id.tab);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // Only one tab is added, and its wrapper is hidden right away so no tab strip shows.
        mTab.addTab(mTab.newTab().setText("本地采集"));

        tabwrap.setVisibility(View.GONE);

        //viewpager
        localCollectSearchPagerFragmentAdapter = new LocalCollectSearchPagerFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(localCollectSearchPagerFragmentAdapter);
        mTab.setupWithViewPager(mViewPager);

        TabIndicatorWidth.setIndicator(this, mTab, TabIndicatorWidth.TAB_MARGIN_DIP, TabIndicatorWidth.TAB_MARGIN_DIP);

        // Page changes re-run the trimmed input as a search on the selected page's fragment, or
        // show that fragment's default view when the input is empty; the spinner wrapper is hidden
        // either way. Only positions 0 and 1 are handled.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                String searcher = etInput.getText().toString().trim();
                int currentItem = mViewPager.getCurrentItem();
                LocalCollectSearchPagerFragmentAdapter adapter = (LocalCollectSearchPagerFragmentAdapter) mViewPager.getAdapter();

                if (position == 0) {
                    if (defualtSearchtype == 0) {
                        etInput.setHint("搜索物种");
                    }else if(defualtSearchtype == 1) {
                        etInput.setHint("搜索物种");
                    }else if(defualtSearchtype == 2) {
                        etInput.setHint("搜索物种");
                    }
                    if (searcher.length() > 0) {
                        // The cast requires the adapter's fragment at this index to be a
                        // SearchLocalCollectPagerFragment.
                        SearchLocalCollectPagerFragment searchPagerFragment = (SearchLocalCollectPagerFragment) adapter.getFragment(currentItem);
                        searchPagerFragment.dosearch(searcher, searchType);
                    }else{
                        showDefaultView();
                    }
                    spinnerWrap.setVisibility(View.GONE);
                }else if (position == 1) {
                    if (defualtSearchtype == 0) {
                        etInput.setHint("搜索物种");
                    }else if(defualtSearchtype == 1) {
                        etInput.setHint("搜索物种");
                    }else if(defualtSearchtype == 2) {
                        etInput.setHint("搜索物种");
                    }
                    if (searcher.length() > 0) {
                        SearchLocalCollectPagerFragment searchPagerFragment = (SearchLocalCollectPagerFragment) adapter.getFragment(currentItem);
                        searchPagerFragment.dosearch(searcher, searchType);
                    }else{
                        showDefaultView();
                    }
                    spinnerWrap.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Only non-empty text is forwarded, untrimmed, and only while page 0 is current; typing on any
     * other page is ignored.
     */
    @Override
    public void onRefreshAutoComplete(String text) {
        //这里有个传递的接口 ，会回调该方法，每次改变输入框时候调用

        int currentItem = mViewPager.getCurrentItem();
        LocalCollectSearchPagerFragmentAdapter adapter = (LocalCollectSearchPagerFragmentAdapter) mViewPager.getAdapter();
        if (text.length() > 0) {
            if (currentItem == 0) {
                SearchLocalCollectPagerFragment searchPagerFragment = (SearchLocalCollectPagerFragment) adapter.getFragment(currentItem);
                searchPagerFragment.dosearch(text, searchType);
            }
        }
    }

    /**
     * No empty check here: whatever query arrives is sent to the page-0 fragment with the current
     * searchType.
     */
    @Override
    public void onSearch(String query) {
        int currentItem = mViewPager.getCurrentItem();
        LocalCollectSearchPagerFragmentAdapter adapter = (LocalCollectSearchPagerFragmentAdapter) mViewPager.getAdapter();
        if (currentItem == 0) {
            SearchLocalCollectPagerFragment searchPagerFragment = (SearchLocalCollectPagerFragment) adapter.getFragment(currentItem);
            searchPagerFragment.dosearch(query, searchType);
        }
    }

    /**
     * Lets the page-0 fragment hide its results; does nothing while another page is current.
     */
    @Override
    public void hiddenResultView() {
        int currentItem = mViewPager.getCurrentItem();
        LocalCollectSearchPagerFragmentAdapter adapter = (LocalCollectSearchPagerFragmentAdapter) mViewPager.getAdapter();
        if (currentItem == 0) {
            SearchLocalCollectPagerFragment searchPagerFragment = (SearchLocalCollectPagerFragment) adapter.getFragment(currentItem);
            searchPagerFragment.hiddenView();
        }
    }

    /**
     * Also used by onPageSelected for empty input; acts only when page 0 is current.
     */
    @Override
    public void showDefaultView() {
        int currentItem = mViewPager.getCurrentItem();
        LocalCollectSearchPagerFragmentAdapter adapter = (LocalCollectSearchPagerFragmentAdapter) mViewPager.getAdapter();
        if (currentItem == 0) {
            SearchLocalCollectPagerFragment searchPagerFragment = (SearchLocalCollectPagerFragment) adapter.getFragment(currentItem);
            searchPagerFragment.showDefaultView();
        }
    }

    /**
     * Back first closes a visible tips overlay and returns; the next Back falls through to the
     * inherited handling.
     */
    @Override
    public void onBackPressedSupport() {
        if (lvTipsWrapOuter.getVisibility() == View.VISIBLE) {
            lvTipsWrapOuter.setVisibility(View.GONE);
            return;
        }
        super.onBackPressedSupport();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Glide's memory cache is cleared before super.onDestroy runs.
        GlideApp.get(this).clearMemory();

        super.onDestroy();
    }

    private void initData(){

    }

}
