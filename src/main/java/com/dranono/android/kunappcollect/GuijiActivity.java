/*
 * Builds the track screen: onActivityCreate sets the layout and then initView, which wires the
 * toolbar's back button and binds a tab strip to a pager whose pages come from
 * GuijiFragmentAdapter.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.dranono.android.kunappcollect.adapter.GuijiFragmentAdapter;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;

/**
 * 我的轨迹: local tracks and my cloud tracks in two tabs.
 */
public class GuijiActivity extends CommonActivity {

    private CustomToolbarView Ctoolbar;
    private TabLayout mTab;
    private ViewPager mViewPager;
    private GuijiFragmentAdapter mPagerAdapter;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_guiji);
        initView();
    }

    private void initView() {
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "我的轨迹");

        mTab = (TabLayout) findViewById(R.id.guijiTab);
        mViewPager = (ViewPager) findViewById(R.id.guijiViewPager);
        mPagerAdapter = new GuijiFragmentAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // The tabs take their count and titles from the pager's adapter, and tapping a tab pages
        // the pager.
        mTab.setupWithViewPager(mViewPager);
    }
}
