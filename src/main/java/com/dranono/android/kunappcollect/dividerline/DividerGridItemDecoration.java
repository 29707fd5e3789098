/*
 * Reserves space and paints grid lines for a RecyclerView. getItemOffsets leaves dividerHeight
 * below every cell and dividerWidth to the right of cells that don't end their row, and onDraw
 * paints the drawable into exactly those gaps. endsRow decides row ends from the
 * GridLayoutManager's span lookup. With any other layout manager every cell counts as a row end,
 * so only horizontal lines appear.
 */
package com.dranono.android.kunappcollect.dividerline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines drawn with a drawable: one below every cell and one to the right of every cell that
 * does not end its row. Cells spanning the full row (section headers) only get the line below.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;

    public DividerGridItemDecoration(Context context, int drawableRes) {
        // When this is null, both sizes are 0 and onDraw paints nothing.
        mDivider = ContextCompat.getDrawable(context, drawableRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed or animated have no adapter position and get no offset.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        outRect.set(0, 0, endsRow(parent, position) ? 0 : dividerWidth(), dividerHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The horizontal line runs dividerWidth past the cell's right edge, so it also fills
            // the corner where it meets the vertical line of the next cell.
            int right = child.getRight() + params.rightMargin + dividerWidth();
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + dividerHeight());
            mDivider.draw(c);

            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && !endsRow(parent, position)) {
                int vLeft = child.getRight() + params.rightMargin;
                // The vertical line covers the cell's height including its margins and stops where
                // the horizontal line below begins.
                mDivider.setBounds(vLeft, child.getTop() - params.topMargin, vLeft + dividerWidth(),
                        child.getBottom() + params.bottomMargin);
                mDivider.draw(c);
            }
        }
    }

    private boolean endsRow(RecyclerView parent, int position) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (!(lm instanceof GridLayoutManager)) {
            return true;
        }
        GridLayoutManager grid = (GridLayoutManager) lm;
        int spanCount = grid.getSpanCount();
        GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
        // With spanCount 3, a one-span cell at index 1 gives 1+1=2<3, so it gets a right line. At
        // index 2 it gives 3>=3 and ends the row. A full-width header gives 0+3>=3 and also ends
        // it.
        int spanIndex = lookup.getSpanIndex(position, spanCount);
        int spanSize = lookup.getSpanSize(position);
        return spanIndex + spanSize >= spanCount;
    }

    private int dividerWidth() {
        // A drawable with no intrinsic size, such as a plain color (intrinsic -1), still yields a
        // 1px line.
        return mDivider == null ? 0 : Math.max(mDivider.getIntrinsicWidth(), 1);
    }

    private int dividerHeight() {
        return mDivider == null ? 0 : Math.max(mDivider.getIntrinsicHeight(), 1);
    }
}
