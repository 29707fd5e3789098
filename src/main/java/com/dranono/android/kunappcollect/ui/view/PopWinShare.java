package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;

import com.dranono.android.kunappcollect.R;

/**
 * The "more" menu of a track's detail screen: edit, export GPX, delete.
 */
public class PopWinShare extends CommonPopupWindow {

    public PopWinShare(Activity activity) {
        super(activity, R.layout.pop_win_share);
    }
}
