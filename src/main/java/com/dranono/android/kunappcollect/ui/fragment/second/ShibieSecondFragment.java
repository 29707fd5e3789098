/*
 * Second tab container: it inflates a layout holding a child container and, on its first lazy
 * init, installs a RecordFragment as the root child of that container.
 */
package com.dranono.android.kunappcollect.ui.fragment.second;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseMainFragment;
import com.dranono.android.kunappcollect.ui.fragment.second.child.RecordFragment;

public class ShibieSecondFragment extends BaseMainFragment {

    public static ShibieSecondFragment newInstance() {
        Bundle args = new Bundle();
        ShibieSecondFragment fragment = new ShibieSecondFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.zhihu_fragment_second, container, false);
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        // On a fresh start the root child is always loaded. After a restore the fragment manager
        // may already have recreated the RecordFragment, so a new one is loaded only when
        // findChildFragment returns null; this avoids stacking a second copy.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_second_container, RecordFragment.newInstance());
        } else {
            RecordFragment recordFragment = findChildFragment(RecordFragment.class);
            if (recordFragment == null) {
                loadRootFragment(R.id.fl_second_container, RecordFragment.newInstance());
            }
        }
    }

}
