/*
 * Shows a horizontally scrolling row of tabs bound to a ViewPager, with one tab per adapter page
 * and an underline under the current tab. setCustomTabView, and setDistributeEvenly if wanted,
 * must be called before setViewPager, because setViewPager builds each tab from those values.
 * setViewPager registers a page-change listener that passes the page position and swipe offset to
 * the inner strip, and the strip redraws the underline sliding between two tabs. Selecting a page
 * also scrolls the row toward the selected tab. setNum later rewrites the number text of one built
 * tab.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.adapter.NavigationAdapter;
import com.dranono.android.kunappcollect.utils.DensityUtil;

public class SlidingTabLayout extends HorizontalScrollView {
    /**
     * Layout resource and the ids inside it that setViewPager uses to build every tab; they stay 0
     * until setCustomTabView sets them.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private int mTabViewNumberViewId;
    /**
     * Read only while tabs are built, so changing it after setViewPager leaves the existing tabs
     * as they are.
     */
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;
    /**
     * The single child of this scroll view; it holds the tab views and draws the indicator.
     */
    private final SlidingTabStrip mTabStrip;
    /**
     * Kept so the listener can be removed from the old pager when setViewPager is called again.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches the strip to at least this view's width, so evenly weighted tabs
        // can share the full width.
        setFillViewport(true);
        mTabStrip = new SlidingTabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId, int numberViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
        mTabViewNumberViewId = numberViewId;
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only the first color is used; with no arguments the indicator is black.
        mTabStrip.setIndicatorColor(colors.length > 0 ? colors[0] : Color.BLACK);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setViewPager(ViewPager viewPager, NavigationAdapter adapter) {
        // Dropping the old tabs and detaching the old listener first lets setViewPager be called
        // again, or with null to unbind, without duplicate tabs or stale callbacks.
        mTabStrip.removeAllViews();
        if (mViewPager != null && mPageChangeListener != null) {
            mViewPager.removeOnPageChangeListener(mPageChangeListener);
        }
        mViewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset is the fraction, from 0 to 1, swiped from page position toward
                // page position + 1, so the underline can move partway between the two tabs.
                mTabStrip.onViewPagerPageChanged(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // An offset of 0 puts the underline fully under the newly selected tab.
                mTabStrip.onViewPagerPageChanged(position, 0f);
                // getChildAt gives null for a position that has no tab, and the null check covers
                // that case.
                View selected = mTabStrip.getChildAt(position);
                if (selected != null) {
                    smoothScrollTo(selected.getLeft(), 0);
                }
            }
        };
        viewPager.addOnPageChangeListener(mPageChangeListener);
        // Tabs are built once here; a later change in the adapter's page count appears only after
        // setViewPager is called again.
        for (int i = 0; i < adapter.getCount(); i++) {
            // attachToRoot is false so the view is returned unattached and can be filled in before
            // addView.
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            // Both ids must resolve inside the tab layout, since title and number are used without
            // a null check.
            TextView title = tabView.findViewById(mTabViewTextViewId);
            TextView number = tabView.findViewById(mTabViewNumberViewId);
            title.setText(adapter.getPageTitle(i));
            number.setText(adapter.getPageTitleNumber(i));
            if (mDistributeEvenly) {
                // A width of 0 with weight 1 splits the strip's width equally among all tabs.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
                tabView.setLayoutParams(lp);
            }
            // Copied into a final local so each click listener keeps its own page index.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field, so a click selects the page on whichever pager is bound at
                    // that moment.
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tabView);
        }
        // Places the underline under the pager's current page at once, before any scroll event
        // arrives.
        mTabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    /**
     * tab is the zero-based tab index; an index with no tab is ignored because getChildAt returns
     * null.
     */
    public void setNum(int tab, String count) {
        View tabView = mTabStrip.getChildAt(tab);
        if (tabView == null) {
            return;
        }
        TextView number = tabView.findViewById(mTabViewNumberViewId);
        if (number != null) {
            number.setText(count);
        }
    }

    /**
     * Row that holds the tab views and paints the underline from the last position and offset it
     * was given.
     */
    private static class SlidingTabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private final int mIndicatorHeight;
        private int mSelectedPosition;
        private float mSelectionOffset;

        SlidingTabStrip(Context context) {
            super(context);
            // Without this a LinearLayout with no background skips onDraw, and the underline would
            // never be painted.
            setWillNotDraw(false);
            // Indicator thickness, 2dp converted to pixels.
            mIndicatorHeight = DensityUtil.dip2px(context, 2);
            mIndicatorPaint.setColor(Color.BLACK);
        }

        void setIndicatorColor(int color) {
            mIndicatorPaint.setColor(color);
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (getChildCount() == 0) {
                return;
            }
            // Clamped so a position past the last tab draws under the last tab.
            View selected = getChildAt(Math.min(mSelectedPosition, getChildCount() - 1));
            int left = selected.getLeft();
            int right = selected.getRight();
            // Blends edges toward the next tab by the offset: with offset 0.25, a current tab
            // spanning 0–100 and a next tab spanning 100–250, left = 0.25·100 + 0.75·0 = 25 and
            // right = 0.25·250 + 0.75·100 = 137.5, cast to 137.
            if (mSelectionOffset > 0f && mSelectedPosition < getChildCount() - 1) {
                View next = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * next.getLeft() + (1f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * next.getRight() + (1f - mSelectionOffset) * right);
            }
            // The bar covers the bottom mIndicatorHeight pixels of the strip, between the computed
            // edges.
            canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
        }
    }
}
