/*
 * Shows the user's own posts in a list fragment under a toolbar titled "我的动态", where only the back
 * button does anything.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.view.View;

import com.dranono.android.kunappcollect.ui.fragment.AffairListFragment;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;

public class MyAffairPageListActivity extends CommonActivity {

    private CustomToolbarView Ctoolbar;
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_affair_page_list);
        // The toolbar is set up before the fragment is loaded.
        initView();
        // The root fragment is loaded only on first creation, so a recreated activity keeps the
        // fragment the system restored.
        if (savedInstanceState == null) {
            // The argument "我的" is passed to AffairListFragment as it stands.
            loadRootFragment(R.id.fl_container, AffairListFragment.newInstance("我的"));
        }
    }

    private void initView() {
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar,"我的动态");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }
            @Override
            public void onRight1Click() {
            }
            @Override
            public void onRight2Click() {
            }
        });
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
