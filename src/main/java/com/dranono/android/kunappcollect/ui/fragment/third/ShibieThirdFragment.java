/*
 * Hosts the third main tab. It inflates a layout holding a container and, on its first lazy
 * initialization, loads a MapFragment as the container's root child. When state is being restored,
 * the existing child is reused, and a new MapFragment is loaded only if none is found, so
 * restoring does not stack a second map on top.
 */
package com.dranono.android.kunappcollect.ui.fragment.third;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseMainFragment;
import com.dranono.android.kunappcollect.ui.fragment.third.child.MapFragment;

public class ShibieThirdFragment extends BaseMainFragment {

    /**
     * Factory with an empty arguments bundle; the fragment takes no parameters.
     */
    public static ShibieThirdFragment newInstance() {
        Bundle args = new Bundle();
        ShibieThirdFragment fragment = new ShibieThirdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zhihu_fragment_third, container, false);
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_third_container, MapFragment.newInstance());
        } else {
            // 恢复时若子Fragment不存在则重新加载
            MapFragment mapFragment = findChildFragment(MapFragment.class);
            if(mapFragment == null) {
                loadRootFragment(R.id.fl_third_container, MapFragment.newInstance());
            }

        }
    }

}
