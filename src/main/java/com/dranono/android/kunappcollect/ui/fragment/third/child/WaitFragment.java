/*
 * Shows the fragment_wait layout as a child page with no behaviour of its own. onCreateView
 * inflates the layout and hands it to initView, which is empty, and back presses go to the base
 * class unchanged.
 */
package com.dranono.android.kunappcollect.ui.fragment.third.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.base.BaseFragment;

public class WaitFragment extends BaseFragment {

    public static WaitFragment newInstance() {
        Bundle args = new Bundle();
        WaitFragment fragment = new WaitFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait, container, false);
        initView(view, savedInstanceState);
        return view;
    }

    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    /**
     * Receives the inflated view and saved state; its body is empty.
     */
    private void initView(View view, Bundle savedInstanceState) {

    }

}
