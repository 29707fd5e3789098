/*
 * Hosts the first tab's child stack: it inflates a layout holding R.id.fl_container and, once lazy
 * initialization runs, puts a HomeFragment there as the root. On a fresh start the HomeFragment is
 * always loaded; after state restoration it is loaded only when no restored child HomeFragment is
 * found, so a restored child is reused rather than added a second time.
 */
package com.dranono.android.kunappcollect.ui.fragment.first;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseMainFragment;
import com.dranono.android.kunappcollect.ui.fragment.first.child.HomeFragment;

public class ShibieFirstFragment extends BaseMainFragment {

    public static ShibieFirstFragment newInstance() {
        Bundle args = new Bundle();
        ShibieFirstFragment fragment = new ShibieFirstFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zhihu_fragment_first, container, false);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // A null bundle means first creation, so no child fragment can exist yet.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, HomeFragment.newInstance());
        }else{
            HomeFragment homeFragment = findChildFragment(HomeFragment.class);
            if (homeFragment == null) {
                loadRootFragment(R.id.fl_container, HomeFragment.newInstance());
            }
        }

    }

}
