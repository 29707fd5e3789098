/*
 * Shows a list of all activities by placing an ActivitiesCloudFragment built with the argument
 * "全部" into fl_container under a custom toolbar. The toolbar's back button goes through
 * onBackPressedSupport, and its two right-hand buttons do nothing.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.view.View;

import com.dranono.android.kunappcollect.ui.fragment.ActivitiesCloudFragment;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;

/**
 * The type Activity all list activity.
 */
public class ActivityAllListActivity extends CommonActivity {
    private CustomToolbarView Ctoolbar;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_all_list);
        initView();
        // The root fragment is added only on first creation, because after recreation the fragment
        // manager restores the existing fragment and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, ActivitiesCloudFragment.newInstance("全部"));
        }
    }

    private void initView() {
        Ctoolbar = findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "所有活动");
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
        public void onClick(View v) {
            int id = v.getId();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
