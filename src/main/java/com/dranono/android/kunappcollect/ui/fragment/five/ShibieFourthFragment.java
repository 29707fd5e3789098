/*
 * Tab page that only hosts MyFragment in R.id.fl_fourth_container. The child is loaded lazily,
 * when the page is first shown, not in onCreateView.
 */
package com.dranono.android.kunappcollect.ui.fragment.five;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseMainFragment;
import com.dranono.android.kunappcollect.ui.fragment.five.child.MyFragment;

public class ShibieFourthFragment extends BaseMainFragment {

    public static ShibieFourthFragment newInstance() {
        Bundle args = new Bundle();
        ShibieFourthFragment fragment = new ShibieFourthFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zhihu_fragment_fourth, container, false);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // On a fresh start there is no child yet. After a restore, the fragment manager may
        // already have recreated MyFragment, so it is looked up first and loaded only if missing,
        // which avoids stacking a second copy.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_fourth_container, MyFragment.newInstance());
        } else {
            MyFragment myFragment = findChildFragment(MyFragment.class);
            if (myFragment == null) {
                loadRootFragment(R.id.fl_fourth_container, MyFragment.newInstance());
            }
        }
    }

}
