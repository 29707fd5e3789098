/*
 * Supplies ImageWatcher's page indicator, an IndicatorView placed at bottom center with a 50dp
 * bottom margin. initialView creates the view and clears initLayout. The first onPageChanged after
 * that builds one dot per image with the current page highlighted, and later calls only move the
 * highlight, so initialView must run before any page change.
 */
package com.dranono.android.kunappcollect.ui.view.imageWatcher;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dranono.android.kunappcollect.R;

import java.util.List;

public class CustomDotIndexProvider implements ImageWatcher.IndexProvider
{
    /**
     * False until the dots are built for the view made by the latest initialView.
     */
    private boolean initLayout;
    private IndicatorView indicatorView;

    @Override
    public View initialView(Context context)
    {
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.BOTTOM | Gravity.CENTER;

        indicatorView = new IndicatorView(context);
        indicatorView.setLayoutParams(flp);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);


        // 50dp to pixels, rounded: at density 3, 150.5 truncates to 150.
        flp.setMargins(0, 0, 0, (int) ((50f * metrics.density) + 0.5));
        initLayout = false;
        return indicatorView;
    }

    @Override
    public void onPageChanged(ImageWatcher imageWatcher, int position, List<String> dataList)
    {
        // The dot count comes from the first page change, because initialView has no data list.
        if (!initLayout)
        {
            initLayout = true;
            indicatorView.reset(dataList.size(), position, R.drawable.b_gray_dcdcdc_oval, R.drawable.b_yellow_ffb100_oval);
        } else
        {
            indicatorView.select(position, R.drawable.b_gray_dcdcdc_oval, R.drawable.b_yellow_ffb100_oval);
        }
    }
}
