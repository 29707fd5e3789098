/*
 * Supplies grid row and column positions to the layout animation when a GridLayoutManager arranges
 * the items, so a GridLayoutAnimationController can stagger them by row and column. With any other
 * layout manager or no adapter, the RecyclerView default is used.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

/**
 * 用来实现GridLayoutManager中显示动画效果
 */
public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called for each child during a layout animation; it reuses the animation parameters already
     * stored on the child's layout params or creates and stores new ones.
     */
    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params,
            int index, int count) {
        LayoutManager layoutManager = getLayoutManager();
        if (getAdapter() != null && layoutManager instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters animationParams =
                    (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;

            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }
            animationParams.count = count;
            animationParams.index = index;
            // The span count is used as the column count, so each item is treated as one span
            // wide.
            animationParams.columnsCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // Rounds up so a partial row is counted, e.g. 10 items in 3 columns give 4 rows.
            animationParams.rowsCount = (count + animationParams.columnsCount - 1)
                    / animationParams.columnsCount;

            // Positions count back from the last item, which always takes the bottom-right cell.
            // With 10 items in 3 columns, index 9 gets column 2, row 3 and index 7 gets column 0,
            // row 3.
            final int invertedIndex = count - 1 - index;
            animationParams.column = animationParams.columnsCount - 1 - (invertedIndex
                    % animationParams.columnsCount);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex
                    / animationParams.columnsCount;

        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }

}
