/* Stand-in for BannerViewPager 2.x (com.zhpan.bannerview): the page indicator, a row of slider marks with the current page in the checked colour. */
package com.zhpan.bannerview.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws only flat rounded bars and jumps straight to the new page. The library's indicator also
 * offers circle and dash styles, and it moves the mark as pages scroll.
 */
public class IndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mPageSize;
    private int mCurrentPosition;
    private int mNormalColor = Color.LTGRAY;
    private int mCheckedColor = Color.DKGRAY;
    private int mSliderWidth = 12;
    private int mSliderHeight = 4;
    private int mSliderGap = 8;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
        requestLayout();
        invalidate();
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        invalidate();
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setSliderColor(int normalColor, int checkedColor) {
        mNormalColor = normalColor;
        mCheckedColor = checkedColor;
        invalidate();
    }

    public void setSliderWidth(int sliderWidth) {
        mSliderWidth = sliderWidth;
        requestLayout();
    }

    public void setSliderHeight(int sliderHeight) {
        mSliderHeight = sliderHeight;
        requestLayout();
    }

    public void setSliderGap(int sliderGap) {
        mSliderGap = sliderGap;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mPageSize <= 0 ? 0 : mPageSize * mSliderWidth + (mPageSize - 1) * mSliderGap;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(mSliderHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPageSize <= 1) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        for (int i = 0; i < mPageSize; i++) {
            mPaint.setColor(i == mCurrentPosition ? mCheckedColor : mNormalColor);
            mRect.set(left, top, left + mSliderWidth, top + mSliderHeight);
            canvas.drawRoundRect(mRect, mSliderHeight / 2f, mSliderHeight / 2f, mPaint);
            left += mSliderWidth + mSliderGap;
        }
    }
}
