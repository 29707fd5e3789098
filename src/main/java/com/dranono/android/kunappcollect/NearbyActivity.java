/*
 * Hosts the nearby screen by loading the nearby root fragment into its container only on first
 * creation. After recreation the restored fragment is kept instead of a duplicate being added.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;

import com.dranono.android.kunappcollect.ui.fragment.third.child.NearbyRootFragment;

public class NearbyActivity extends CommonActivity {

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nearby);
        if (savedInstanceState==null){
            loadRootFragment(R.id.fl_container, NearbyRootFragment.newInstance());
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
