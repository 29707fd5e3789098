package com.dranono.android.kunappcollect.ui.view.BigImageViewPager.view.listener;

import android.app.Activity;
import android.view.View;

/**
 * Called when the cloud button of the image preview is tapped, with the preview screen, the
 * button and the index of the image shown.
 */
public interface OnCloudClickListener {
    void onClick(Activity activity, View view, int position);
}
