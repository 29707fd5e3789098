package com.dranono.android.kunappcollect.utils.Ksnack;

import android.app.Activity;

/**
 * A snack bar shown over an activity; RecordListRecyclerViewFragment makes one and keeps it.
 */
public class KSnack {

    private final Activity mActivity;

    public KSnack(Activity activity) {
        mActivity = activity;
    }
}
