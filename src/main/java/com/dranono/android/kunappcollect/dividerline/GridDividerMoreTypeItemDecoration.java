/*
 * Sets per-item offsets for a RecyclerView grid whose rows mix full-width items with single-span
 * cells. getItemOffsets asks the layout manager for the span count and each position's span size.
 * Items that fill the whole row get equal side insets and a top gap. Every other item finds its
 * column by scanning back to the nearest full-width item, then splits the leftover row width
 * returned by getMaxDividerWidth, which may rewrite the child's layout width and height. The
 * spanCount field is assigned in getItemOffsets and read by the width helpers, so they give a
 * meaningful result only after it has run.
 */
package com.dranono.android.kunappcollect.dividerline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offsets grid cells so that full-width header rows and normal cells follow one width rule.
 * Headers get a top gap, or the first-row margin at position 0. Normal cells split the width left over after
 * spanCount cells, so every cell keeps the same size.
 */
public class GridDividerMoreTypeItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Used as the header side insets, the gap above headers and normal cells, and the border
     * spacing when isNeedSpace is set; it is applied as pixels, with no dp conversion here.
     */
    private int mDividerWidth;
    /**
     * Read only for display metrics, to find the screen width.
     */
    private Context mContext;
    /**
     * mPaint and mPath are used only by draw.
     */
    private Paint mPaint;
    // 第一行顶部间距
    private int mFirstRowTopMargin = 0;
    // 是否需要边界左右两边分隔线
    private boolean isNeedSpace = false;
    // 最后一行需要添加分隔线
    private boolean isLastRowNeedSpace = false;
    public static final String TAG = "GridMoreTypeDecoration";
    /**
     * Overwritten on every getItemOffsets call and read by getMaxDividerWidth and
     * getAttachCloumnWidth; it is 0 until the first call.
     */
    int spanCount = 0;
    private Path mPath = null;

    // 每组item总数记录，当前项<键，总数>
    LinkedHashMap<Integer, Integer> headPositionTotalCountMap = new LinkedHashMap<>();

    // 次要序列，当前项<键，当前项的头项总数累加>
    LinkedHashMap<Integer, Integer> subItemPositionCountMap = new LinkedHashMap<>();


    /**
     * Keeps firstRowTopMargin at 0, so a header at position 0 gets no top gap.
     */
    public GridDividerMoreTypeItemDecoration(Context context, int dividerWidth, boolean needSpace) {
        this(context, dividerWidth, 0, needSpace, false);
    }

    public GridDividerMoreTypeItemDecoration(Context context, int dividerWidth,
                                             int firstRowTopMargin, boolean needSpace) {
        this(context, dividerWidth, firstRowTopMargin, needSpace, false);

    }

    public GridDividerMoreTypeItemDecoration(Context context, int dividerWidth,
                                             int firstRowTopMargin, boolean needSpace, boolean lastRowNeedSpace) {
        this(context, dividerWidth, firstRowTopMargin, needSpace, lastRowNeedSpace, Color.GRAY);

    }

    /**
     * Every shorter constructor ends here; it only stores settings, and all layout work waits
     * until RecyclerView calls getItemOffsets.
     */
    public GridDividerMoreTypeItemDecoration(Context context, int dividerWidth,
                                             int firstRowTopMargin, boolean needSpace, boolean lastRowNeedSpace, int color) {
        mDividerWidth = dividerWidth;
        isNeedSpace = needSpace;
        mContext = context;
        isLastRowNeedSpace = lastRowNeedSpace;
        mFirstRowTopMargin = firstRowTopMargin;

    }


    /**
     * Called by RecyclerView for each child during layout. Example with a 1080 px screen,
     * spanCount 3, divider 10, border spacing on and MATCH_PARENT cells: getMaxDividerWidth sets
     * the cells to 346 px and returns 42, so columnWidth is 14 and gap is 11. Columns 0, 1 and 2
     * then get left/right insets of 10/4, 7/7 and 4/10. Each pair sums to 14, so every cell plus
     * its insets is 360 px, and neighbours end up 4 + 7 = 11 px apart.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //获取当前的位置
        int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
        //网格一行有几个项目，即布局占用1格还是占用多格
        spanCount = getSpanCount(parent);
        // 每一列的宽度
        int columnWidth = 0;
        int left = 0;  //屏幕左边距
        int top = 0;
        int right = 0;  //屏幕右边距
        int bottom = 0;
        int gap = 0;  //每一行item的间隙
        int maxDivideWidth = 0;

        // A span size equal to spanCount marks a full-row item; without a grid layout manager both
        // helpers return -1, so every item takes this branch.
        if (getSpanSize(itemPosition, parent) == spanCount) {
            // 头标题
            left = mDividerWidth;
            right = mDividerWidth;
            top = itemPosition == 0 ? mFirstRowTopMargin : mDividerWidth;
            bottom = 0;

            // Only the first time a header is seen is position + 1 recorded; later layout passes
            // leave the entry unchanged.
            if (!headPositionTotalCountMap.containsKey(itemPosition)) {
                headPositionTotalCountMap.put(itemPosition, itemPosition + 1);
            }

        } else {
            // Stores the value of the nearest header before this item, so the column index counts
            // from just after that header. Example: a header at 0 stores 1; an item at 4 stores 1
            // and lands in column (4 - 1) % 3 = 0 with three spans.
            int lastHeadTotalCount = 0;
            // Scans backwards one position at a time; with no earlier full-row item the value
            // stays 0, and the column is simply position % spanCount.
            for (int i = itemPosition - 1; i >= 0; i--) {
                if (getSpanSize(i, parent) == spanCount) {
                    lastHeadTotalCount = i + 1;
                    break;
                }
            }
            subItemPositionCountMap.put(itemPosition, lastHeadTotalCount);

            // top is set again below, so normal cells always end with top equal to mDividerWidth
            // and bottom 0.
            top = 0;
            bottom = 0;
            maxDivideWidth = getMaxDividerWidth(view);  // 最大可使用宽度
            // 需要左右边界间隔时两边留出分隔宽度
            if (isNeedSpace) {
                left = right = mDividerWidth;
            }

            // Not a cell width but each cell's share of the leftover width; the left and right
            // insets computed next always sum to it.
            columnWidth = maxDivideWidth / spanCount;  // 格子的固定宽度
            // Spacing wanted between neighbours once the border insets are taken out; the divisor
            // is spanCount - 1, so at least two spans are needed here.
            gap = (maxDivideWidth - left - right) / (spanCount - 1);  // 格子间间隙宽度
            // The column index counts from the stored header value; each column step moves the
            // left inset by gap - columnWidth, and right takes whatever is left of columnWidth.
            left = ((itemPosition - subItemPositionCountMap.get(itemPosition)) % spanCount) * (gap - columnWidth)
                    + left;
            right = columnWidth - left;
            top = mDividerWidth;
        }
        // Neither branch sets a bottom inset, so vertical spacing comes only from the top offsets.
        outRect.set(left, top, right, bottom);
    }


    /***
     *   获取Map的最后一项
     *
     */
    private Map.Entry<Integer, Integer> getMapTail(LinkedHashMap<Integer, Integer> map) {
        // LinkedHashMap iterates in insertion order, so walking to the end yields the most
        // recently inserted entry; an empty map gives null.
        Iterator<Map.Entry<Integer, Integer>> iterator = map.entrySet().iterator();
        Map.Entry<Integer, Integer> tail = null;
        while (iterator.hasNext()) {
            tail = iterator.next();
        }

        return tail;
    }

    /***
     *  最大格子可占用宽度
     *
     * */
    private int getMaxDividerWidth(View view) {
        // Negative values are the MATCH_PARENT and WRAP_CONTENT constants, so the first branch
        // handles cells without a fixed size.
        int itemWidth = view.getLayoutParams().width;
        int itemHeight = view.getLayoutParams().height;
        int remainWidth = 0;

        int screenWidth = 0;
        // Takes the shorter display side, so in landscape the portrait width is used.
        if (mContext.getResources().getDisplayMetrics().widthPixels > mContext.getResources().getDisplayMetrics().heightPixels) {
            screenWidth = mContext.getResources().getDisplayMetrics().heightPixels;
        } else {
            screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }


        // 格子宽高>=0表示通过布局设置了格子固定的宽高
        if (itemWidth < 0 || itemHeight < 0) {
            // Cells without a fixed size become square at the computed column width, and the
            // view's own layout params are changed in place.
            itemWidth = getAttachCloumnWidth();
            itemHeight = itemWidth;//保持宽高一致
            view.getLayoutParams().width = itemWidth;
            view.getLayoutParams().height = itemHeight;
            remainWidth = screenWidth - itemWidth * spanCount;
        } else {
            // 有间隔线的情况
            if (isNeedSpace) {
                // Example with a 1080 px screen, spanCount 3 and divider 10: a 350 px cell leaves
                // 30, which is more than 20, so it is kept; a 355 px cell leaves only 15, so it is
                // resized to 346, giving 42.
                if (screenWidth - itemWidth * spanCount > (spanCount - 1) * mDividerWidth) {
                    remainWidth = screenWidth - itemWidth * spanCount;
                } else {
                    view.getLayoutParams().width = getAttachCloumnWidth();
                    view.getLayoutParams().height = getAttachCloumnWidth();
                    remainWidth = screenWidth - view.getLayoutParams().width * spanCount;
                }
            } else {
                // Without border spacing a fixed width is always kept, so the result can be zero
                // or negative when the cells fill the screen.
                remainWidth = screenWidth - itemWidth * spanCount;
            }

        }

        return remainWidth;
    }

    /***
     * 获取一列占用的宽度
     *
     * */
    private int getAttachCloumnWidth() {
        // Subtracts one divider for the border when isNeedSpace is set, then one divider per cell:
        // 1080 px, 3 spans and divider 10 give (1080 - 10) / 3 - 10 = 346.
        int screenWidth = 0;
        int itemWidth = 0;
        try {
            if (mContext.getResources().getDisplayMetrics().widthPixels > mContext.getResources().getDisplayMetrics().heightPixels) {
                screenWidth = mContext.getResources().getDisplayMetrics().heightPixels;
            } else {
                screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            }

            if (isNeedSpace) {
                screenWidth = screenWidth - mDividerWidth;
            }
            itemWidth = screenWidth / spanCount - mDividerWidth;
        } catch (Exception ex) {
            // A spanCount of 0 throws ArithmeticException above; it is printed and the method
            // returns 0.
            ex.printStackTrace();
        }
        return itemWidth;
    }


    /**
     * Draws nothing beyond the base class, so the visible gaps come only from the offsets.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }


    /**
     * Draws a horizontal line mDividerWidth above every attached full-row item except position 0.
     * The line runs from 5 px left of the view to 5 px past screenWidth minus the divider. mPath
     * and mPaint must be set before this is called.
     */
    private void draw(Canvas c, RecyclerView parent) {
        int screenWidth = 0;
        if (mContext.getResources().getDisplayMetrics().widthPixels > mContext.getResources().getDisplayMetrics().heightPixels) {
            screenWidth = mContext.getResources().getDisplayMetrics().heightPixels;
        } else {
            screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        int spanCount = getSpanCount(parent);
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = parent.getChildAt(i);
            int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
            if (spanCount == getSpanSize(itemPosition, parent)) {
                if (itemPosition != 0) {
                    // Reset so that segments from earlier headers don't pile up in the same path.
                    mPath.reset();
                    mPath.moveTo(view.getLeft() - 5, view.getTop() - mDividerWidth);
                    mPath.lineTo(screenWidth - mDividerWidth + 5, view.getTop() - mDividerWidth);
                    c.drawPath(mPath, mPaint);
                }

            }
        }
    }

    /**
     * 判断是否是第一列
     */
    private boolean isFirstColumn(RecyclerView parent, int pos, int spanCount,
                                  int childCount) {
        // Pure position arithmetic, for example pos 3 with 3 spans is a first column; full-row
        // items are not accounted for, and childCount is not read.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 如果是第一列，则不需要绘制左边
            if (pos % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos % spanCount == 0) // 如果是第一列
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否是最后一列
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount,
                                 int childCount) {
        // For example pos 2 with 3 spans gives (2 + 1) % 3 == 0, the last column.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // 如果是最后一列，则不需要绘制右边
            if ((pos + 1) % spanCount == 0) {
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) // 如果是最后一列
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否是最后一行
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        // The row count is childCount divided by spanCount, rounded up: 7 children in 3 spans give
        // 3 rows, so positions 6 to 8 match the last row.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int remainCount = childCount % spanCount;  //余数
            int quotient = childCount / spanCount;   //商
            if (remainCount != 0) {  // 未除尽，则商+1
                quotient += 1;
            }
            if (quotient == (pos / spanCount) + 1) {
                return true;
            }
        }
        return false;
    }

    private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        // True for positions below spanCount, and only with a GridLayoutManager.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int rowNum = pos / spanCount + 1;  //行数
            if (rowNum == 1) {
                return true;
            }
        }
        return false;
    }


    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        // Stays -1 when the layout manager is neither grid type.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }
        return spanCount;
    }

    private int getSpanSize(int pos, RecyclerView parent) {
        // 当前项占用的列数
        int spanSize = -1;
        // Only GridLayoutManager answers, through its span size lookup; any other manager yields
        // -1, which never equals a positive span count.
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            spanSize = ((GridLayoutManager) layoutManager).getSpanSizeLookup().getSpanSize(pos);
        }
        return spanSize;
    }
}
