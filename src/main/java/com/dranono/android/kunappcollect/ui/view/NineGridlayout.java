/*
 * Lays out up to nine views from a NineGridAdapter as a grid of equal squares separated by a 4dp
 * gap. setAdapter rebuilds the children and wires each click to the listener with its position.
 * Cell size always comes from a three-column width. columns() picks 2 columns for exactly four
 * items and otherwise up to 3, and onMeasure and onLayout both use it to place rows.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.adapter.NineGridAdapter;
import com.dranono.android.kunappcollect.utils.DensityUtil;

public class NineGridlayout extends ViewGroup {
    private static final int MAX_COUNT = 9;
    private static final int COLUMNS = 3;

    private NineGridAdapter mAdapter;
    private OnItemClickListerner mOnItemClickListerner;
    /**
     * Gap between cells in pixels, from 4dp.
     */
    private int mGap;

    public interface OnItemClickListerner {
        void onItemClick(View view, int position);
    }

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = DensityUtil.dip2px(context, 4);
    }

    public void setOnItemClickListerner(OnItemClickListerner onItemClickListerner) {
        mOnItemClickListerner = onItemClickListerner;
    }

    public void setAdapter(NineGridAdapter adapter) {
        mAdapter = adapter;
        // Old cells are removed first, so a null adapter leaves the grid empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Items past the ninth are not shown.
        int count = Math.min(adapter.getCount(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            // A null convertView asks the adapter for a new view each time; no view is reused.
            View child = adapter.getView(i, null);
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListerner != null) {
                        mOnItemClickListerner.onItemClick(v, position);
                    }
                }
            });
            addView(child, generateDefaultLayoutParams());
        }
        requestLayout();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int columns() {
        int count = getChildCount();
        // For example, 1 item gives 1 column, 2 gives 2, 4 gives 2 (a 2×2 square), and 5 or more
        // give 3.
        return count == 4 ? 2 : Math.min(count, COLUMNS);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        // The cell width always assumes three columns, so fewer items keep the same cell size
        // rather than stretching. For example, a width of 300 with no padding and an 8px gap gives
        // (300 - 16) / 3 = 94.
        int cell = (width - getPaddingLeft() - getPaddingRight() - mGap * (COLUMNS - 1)) / COLUMNS;
        int cols = columns();
        // Rounds up: 5 items in 3 columns give 2 rows.
        int rows = (count + cols - 1) / cols;
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(spec, spec);
        }
        // Gaps are added only between rows. With 2 rows of 94 and a gap of 8, the height is 196
        // plus padding.
        setMeasuredDimension(width, getPaddingTop() + getPaddingBottom() + rows * cell + (rows - 1) * mGap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cols = columns();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child was measured to the same square, so its width is the cell size.
            int cell = child.getMeasuredWidth();
            // Fills rows left to right. With 3 columns, item 4 goes to column 1 of row 1.
            int left = getPaddingLeft() + (i % cols) * (cell + mGap);
            int top = getPaddingTop() + (i / cols) * (cell + mGap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
