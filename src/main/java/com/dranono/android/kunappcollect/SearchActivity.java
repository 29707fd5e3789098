/*
 * Hosts a species search screen: a SearchView for input, a spinner choosing one of three
 * categories, and a ViewPager of result fragments under a tab bar. The chosen category becomes the
 * searchType code, first from the stored choosetype preference and then from the spinner, and
 * every dosearch call passes it along with the query. The SearchViewListener callbacks look up the
 * fragment for the current page (0 or 1) through the adapter and forward to it, and a page change
 * reruns the current query the same way. A tips panel appears when the input is touched and is
 * hidden by tapping it or by the back key.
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

import com.dranono.android.kunappcollect.adapter.SearchPagerFragmentAdapter;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.ui.fragment.SearchSpeciesPagerFragment;
import com.dranono.android.kunappcollect.ui.view.SearchView;
import com.dranono.android.kunappcollect.utils.TabIndicatorWidth;

public class SearchActivity extends CommonActivity implements SearchView.SearchViewListener, View.OnClickListener {

    private SearchView searchView;
    private View searchNoContent;
    private EditText etInput;
    private View lvTipsWrapOuter;
    private Spinner spinner;
    private ArrayAdapter<String> spinneradapter;
    /**
     * Spinner labels; positions 0, 1 and 2 map to the searchType codes "252", "249" and "254",
     * both in the spinner listener and in the preference lookup below.
     */
    private static final String[] choosetype = {"可食用真菌", "中国常见地衣", "高山野生花卉"};
    private View spinnerWrap;
    /**
     * Position read from the choosetype preference at start-up; onPageSelected branches on it and
     * not on later spinner changes.
     */
    private int defualtSearchtype;

    private SearchPagerFragmentAdapter searchPagerFragmentAdapter;

    private TabLayout mTab;
    private ViewPager mViewPager;

    /**
     * Category code passed to every dosearch call; the preference sets it first, and it is
     * overwritten whenever the spinner reports a selection.
     */
    private  String searchType;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search2);
        initToolbarNav((Toolbar) findViewById(R.id.toolbar));
        initData();
        initViews();
    }

    private void initData(){

    }

    private void initViews(){
        searchView = (SearchView) findViewById(R.id.main_search_layout);
        searchView.setSearchViewListener(this);
        searchNoContent = findViewById(R.id.search_resuilt_nocontent);
        etInput = (EditText) findViewById(R.id.search_et_input);
        // lvTipsWrapOuter is assigned further down in initViews, before any touch can arrive;
        // returning false leaves the touch unconsumed, so the EditText still handles it for focus
        // and cursor.
        etInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (lvTipsWrapOuter.getVisibility() == View.GONE){
                    lvTipsWrapOuter.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        spinnerWrap = findViewById(R.id.spinnerWrap);
        spinner = (Spinner)findViewById(R.id.spinner);
        //将可选内容与ArrayAdapter连接起来
        spinneradapter = new ArrayAdapter<>(this, R.layout.spinner_item, choosetype);
        //设置下拉列表的风格
        spinneradapter.setDropDownViewResource(R.layout.spinner_dropdown_stytle);
        spinner.setAdapter(spinneradapter);
        spinner.setOnItemSelectedListener(new AdapterView.
                OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same position-to-code mapping as the preference lookup, so a later search uses
                // the category the user picked.
                if (i==0){
                    searchType = "252";
                }else if (i==1){
                    searchType = "249";
                }else if (i==2){
                    searchType = "254";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Defaults to 1 when the preference is missing, so the second category and code "249" are
        // preselected.
        int SearchType_flag = UserPreference.getInstance().getInt("choosetype",1);
        defualtSearchtype = SearchType_flag;
        if (SearchType_flag==0) {
            searchType = "252";
        }else if (SearchType_flag==1){
            searchType = "249";
        }else if (SearchType_flag==2){
            searchType = "254";
        }
        // The listener applies the same mapping as the block above, so if it fires for this
        // selection it leaves the same code.
        spinner.setSelection(SearchType_flag, true);


        lvTipsWrapOuter = findViewById(R.id.search_lv_tips_wrap);
        lvTipsWrapOuter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the panel itself hides it, as does the back key in onBackPressedSupport.
                lvTipsWrapOuter.setVisibility(View.GONE);
            }
        });


        //搜索结果标签栏
        mTab = (TabLayout) findViewById(R.id.tab);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // setupWithViewPager below rebuilds the tabs from the adapter, so the page count there
        // decides how many tabs appear.
        mTab.addTab(mTab.newTab().setText("物种"));
        searchPagerFragmentAdapter = new SearchPagerFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(searchPagerFragmentAdapter);
        mTab.setupWithViewPager(mViewPager);

        //设置 indicator
        TabIndicatorWidth.setIndicator(this, mTab, TabIndicatorWidth.TAB_MARGIN_DIP,
                TabIndicatorWidth.TAB_MARGIN_DIP);

        mViewPager.setOnPageChangeListener(    new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // On a page change the query is rerun in the newly shown page's fragment, or its
                // default view is shown when the trimmed input is empty; the spinner row is hidden
                // for pages 0 and 1.
                String searchInputText = etInput.getText().toString().trim();
                int currentindex = mViewPager.getCurrentItem();
                SearchPagerFragmentAdapter adapter = (SearchPagerFragmentAdapter) mViewPager.getAdapter();
                if (i==0){
                    if (defualtSearchtype==0){
                        etInput.setHint("搜索物种");
                    }else if (defualtSearchtype==1){
                        etInput.setHint("搜索物种");
                    }else if (defualtSearchtype==2){
                        etInput.setHint("搜索物种");
                    }
                    if (searchInputText.length()>0) {
                        SearchSpeciesPagerFragment fragment = (SearchSpeciesPagerFragment) adapter.getFragment(currentindex);
                        fragment.dosearch(searchInputText,searchType);
                    }else {
                        showDefaultView();
                    }
                    spinnerWrap.setVisibility(View.GONE);
                }else if(i==1){
                    if (defualtSearchtype==0){
                        etInput.setHint("搜索物种");
                    }else if (defualtSearchtype==1){
                        etInput.setHint("搜索物种");
                    }else if (defualtSearchtype==2){
                        etInput.setHint("搜索物种");
                    }
                    if (searchInputText.length()>0) {
                        SearchSpeciesPagerFragment fragment = (SearchSpeciesPagerFragment) adapter.getFragment(currentindex);
                        fragment.dosearch(searchInputText,searchType);
                    }else {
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

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onRefreshAutoComplete(String text) {

        int currentindex = mViewPager.getCurrentItem();
        SearchPagerFragmentAdapter adapter = (SearchPagerFragmentAdapter) mViewPager.getAdapter();
        // Empty text is ignored here, so clearing the field does not trigger a search; onSearch,
        // by contrast, forwards whatever text it receives.
        if (text.length()>0){
            if (currentindex==0){
                SearchSpeciesPagerFragment fragment = (SearchSpeciesPagerFragment) adapter.getFragment(currentindex);
                fragment.dosearch(text,searchType);
            }else if (currentindex==1){
                SearchSpeciesPagerFragment fragment = (SearchSpeciesPagerFragment) adapter.getFragment(currentindex);
                fragment.dosearch(text,searchType);
            }
        }


    }

    @Override
    public void onSearch(String text) {
        // Forwards the submitted text, with the current searchType, to page 0 or page 1; other
        // page indexes get no call.
        int currentindex = mViewPager.getCurrentItem();
        SearchPagerFragmentAdapter adapter = (SearchPagerFragmentAdapter) mViewPager.getAdapter();
        if (currentindex==0){
            SearchSpeciesPagerFragment fragment = (SearchSpeciesPagerFragment) adapter.getFragment(currentindex);
            fragment.dosearch(text,searchType);
        }else if (currentindex==1){
            SearchSpeciesPagerFragment fragment = (SearchSpeciesPagerFragment) adapter.getFragment(currentindex);
            fragment.dosearch(text,searchType);
        }
    }

    @Override
    public void hiddenResultView() {
        // Asks the current page's fragment to hide its results; as elsewhere, only pages 0 and 1
        // are handled.
        int currentindex = mViewPager.getCurrentItem();
        SearchPagerFragmentAdapter adapter = (SearchPagerFragmentAdapter) mViewPager.getAdapter();
        if (currentindex==0){
            SearchSpeciesPagerFragment fragment = (SearchSpeciesPagerFragment) adapter.getFragment(currentindex);
            fragment.hiddenView();
        }else if (currentindex==1){
            SearchSpeciesPagerFragment fragment = (SearchSpeciesPagerFragment) adapter.getFragment(currentindex);
            fragment.hiddenView();
        }
    }

    @Override
    public void showDefaultView() {
        // Also reached from onPageSelected when the input is empty, so switching pages with no
        // query resets the new page.
        int currentindex = mViewPager.getCurrentItem();
        SearchPagerFragmentAdapter adapter = (SearchPagerFragmentAdapter) mViewPager.getAdapter();
        if (currentindex==0){
            SearchSpeciesPagerFragment fragment = (SearchSpeciesPagerFragment) adapter.getFragment(currentindex);
            fragment.showDefaultView();
        }else if (currentindex==1){
            SearchSpeciesPagerFragment fragment = (SearchSpeciesPagerFragment) adapter.getFragment(currentindex);
            fragment.showDefaultView();
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Back first closes the tips panel if it is open; only a back press with the panel already
        // hidden leaves through the superclass.
        if (lvTipsWrapOuter.getVisibility() == View.VISIBLE){
            lvTipsWrapOuter.setVisibility(View.GONE);
        }else {
            super.onBackPressedSupport();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
    /**
     * 退出Activity时清理图片内存缓存
     */
    @Override
    protected void onDestroy() {
        // Glide's memory cache is cleared before super.onDestroy; clearMemory must be called on
        // the main thread, which onDestroy runs on.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }

}
