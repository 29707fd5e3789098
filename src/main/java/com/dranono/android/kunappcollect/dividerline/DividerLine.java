/*
 * Divider for a linear list. getItemOffsets reserves mSize pixels after each child, the last one
 * included, and onDraw fills that gap with a rectangle spanning the list's padded width or height.
 * By default the line is 1px and light grey.
 */
package com.dranono.android.kunappcollect.dividerline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Divider of a linear RecyclerView: a line of setSize pixels in setColor after every row
 * (below it in a VERTICAL list, right of it in a HORIZONTAL one).
 */
public class DividerLine extends RecyclerView.ItemDecoration {
    /**
     * Matches the value of LinearLayoutManager.VERTICAL. Any other orientation, 0 included, is
     * drawn as horizontal.
     */
    private static final int VERTICAL = 1;

    private final int mOrientation;
    private int mSize = 1;
    private final Paint mPaint = new Paint();

    public DividerLine(int orientation) {
        mOrientation = orientation;
        mPaint.setColor(0xffdddddd);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setSize(int size) {
        // The new size is read again at the next layout pass, so rows already laid out keep the
        // old gap until then.
        mSize = size;
    }

    public void setColor(int color) {
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, mSize, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL) {
                int top = child.getBottom() + lp.bottomMargin;
                // The line runs from the left padding to the width minus the right padding, so it
                // stays inside the list's padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + mSize, mPaint);
            } else {
                int left = child.getRight() + lp.rightMargin;
                // The line runs from the top padding to the height minus the bottom padding, just
                // right of the child's margin.
                c.drawRect(left, parent.getPaddingTop(), left + mSize, parent.getHeight() - parent.getPaddingBottom(), mPaint);
            }
        }
    }
}
