/*
 * Shows a list of the user's landmarks inside a fragment container, under a toolbar titled "我的地标".
 * The toolbar's back button navigates back, and its first right button opens MarkPointActivity
 * with a slide animation.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranono.android.kunappcollect.ui.fragment.RecordListCommonFragment;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;

public class MarkPointListActivity extends CommonActivity {

    private CustomToolbarView Ctoolbar;
    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mark_point_list);
        // The root fragment is loaded only on first creation, so a recreated activity keeps the
        // fragment the system restored instead of stacking a second one.
        if (savedInstanceState == null) {
            // The arguments are passed to RecordListCommonFragment as they stand.
            loadRootFragment(R.id.fl_container, RecordListCommonFragment.newInstance(19,"1_1000000000_19",false,false), false, false);
        }
        initView();
    }

    private void initView() {
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar,"我的地标");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {
                // right_in/left_out makes the new screen slide in from the right.
                startActivity(new Intent(MarkPointListActivity.this,MarkPointActivity.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);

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
