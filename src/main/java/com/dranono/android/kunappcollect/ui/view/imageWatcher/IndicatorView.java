/*
 * Shows a horizontal row of dot ImageViews that marks the current page. reset rebuilds the dots
 * for a count and position, and select only changes which dot uses the selected image. Dot size,
 * gap and left padding are all 6dp.
 */
package com.dranono.android.kunappcollect.ui.view.imageWatcher;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView extends LinearLayout
{
    /**
     * 6dp in pixels, rounded: at density 2, 12.5 truncates to 12.
     */
    private final int size;

    private final List<ImageView> dotList = new ArrayList<>();

    public IndicatorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        window.getDefaultDisplay().getMetrics(metrics);
        size = (int) (6 * metrics.density + 0.5);
        setPadding(size, 0, 0, 0);
    }

    public IndicatorView(Context context)
    {
        this(context, null);
    }

    public void reset(int size, int position, int normalResId, int selectedResId)
    {
        // Negative counts become 0, and a position past the count is clamped to the count, which
        // matches no index, so no dot is highlighted; for example, a count of 3 at position 5
        // shows three plain dots.
        if (size < 0)
        {
            size = 0;
        }
        if (position > size)
        {
            position = size;
        }
        dotList.clear();
        removeAllViewsInLayout();
        // One image or none shows no dots and leaves dotList empty, so select does nothing.
        if (size > 1)
        {
            // Every dot shares these params, giving a 6dp square with a 6dp gap on its right.
            LayoutParams lp = new LayoutParams(this.size, this.size);
            lp.setMargins(0, 0, this.size, 0);
            for (int i = 0; i < size; i++)
            {
                ImageView imageView = new ImageView(getContext());
                imageView.setLayoutParams(lp);
                imageView.setImageResource(i == position ? selectedResId : normalResId);
                dotList.add(imageView);
                addView(imageView);
            }
        }
    }

    public void select(int position, int normalResId, int selectedResId)
    {
        if (dotList.size() == 0)
        {
            return;
        }
        // The position wraps by the dot count, so position 4 with 3 dots selects dot 1; a negative
        // position leaves a negative remainder, and no dot is selected.
        int select = position % dotList.size();
        for (int i = 0; i < dotList.size(); i++)
        {
            dotList.get(i).setImageResource(i == select ? selectedResId : normalResId);
        }
    }
}
