package com.dranono.android.kunappcollect.base;

import android.content.Context;

/**
 * Base of a main tab that holds its own stack of child fragments. Back pops that stack; on its root it tells
 * the host (OnBackToFirstListener) and leaves Back to the host.
 */
public abstract class BaseMainFragment extends BaseFragment {

    protected OnBackToFirstListener _mBackToFirstListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnBackToFirstListener) {
            _mBackToFirstListener = (OnBackToFirstListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        _mBackToFirstListener = null;
    }

    @Override
    public boolean onBackPressedSupport() {
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            popChild();
            return true;
        }
        if (_mBackToFirstListener != null) {
            _mBackToFirstListener.onBackToFirstFragment();
        }
        return false;
    }

    public interface OnBackToFirstListener {
        void onBackToFirstFragment();
    }
}
