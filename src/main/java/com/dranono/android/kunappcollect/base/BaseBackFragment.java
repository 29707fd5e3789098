package com.dranono.android.kunappcollect.base;

import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;

/**
 * Base of fragments started over another one (login, register, filter pages): their toolbar's back
 * button acts as Back, which pops them.
 */
public abstract class BaseBackFragment extends BaseFragment {

    protected void initToolbarNav(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _mActivity.onBackPressed();
            }
        });
    }

    /** Sets the title and a back button that acts as Back; callers may set their own ClickCallback after. */
    protected void initCustomToolbarNav(CustomToolbarView toolbar, String title) {
        toolbar.setTitle(title);
        toolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                _mActivity.onBackPressed();
            }

            @Override
            public void onRight1Click() {
            }

            @Override
            public void onRight2Click() {
            }
        });
    }
}
