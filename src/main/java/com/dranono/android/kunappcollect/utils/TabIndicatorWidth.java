package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Narrows the indicator of a TabLayout by giving every tab view a left and right margin, so the
 * underline no longer spans the whole tab cell.
 */
public class TabIndicatorWidth {

    public static final int TAB_MARGIN_DIP = 10;

    public static void setIndicator(Context context, TabLayout tabs, int leftDip, int rightDip) {
        if (tabs == null || tabs.getChildCount() == 0 || !(tabs.getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
        int left = ScreenUtil.dp2px(context, leftDip);
        int right = ScreenUtil.dp2px(context, rightDip);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            if (!(child.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
                continue;
            }
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
