/* Stand-in for BannerViewPager 2.x (com.zhpan.bannerview): a FrameLayout around a support ViewPager that shows one page per
   data item, each inflated from the layout of a ViewHolder the HolderCreator makes and bound by it; it turns the pages every
   interval while looping, reports page clicks, and keeps its own or a given IndicatorView in step. Only the members the app
   calls; slide modes, indicator styles and page styles are kept but not drawn differently. */
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhpan.bannerview.holder.HolderCreator;
import com.zhpan.bannerview.holder.ViewHolder;
import com.zhpan.bannerview.indicator.IndicatorView;

import java.util.ArrayList;
import java.util.List;

public class BannerViewPager<T, VH extends ViewHolder<T>> extends FrameLayout {

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private final ViewPager mViewPager;
    private final IndicatorView mOwnIndicator;
    private IndicatorView mIndicatorView;
    private final List<T> mList = new ArrayList<>();
    private HolderCreator<VH> mHolderCreator;
    private OnPageClickListener mOnPageClickListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mInterval = 3000;
    private boolean mAutoPlay = true;
    private boolean mLooping;
    private int mRevealWidth;
    private int mPageMargin;
    private int mIndicatorSlideMode;
    private int mIndicatorStyle;
    private int mPageStyle;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if (mList.size() > 1) {
                // The stub's pager has exactly one page per item, so after the last item it jumps
                // back to the first without animation. The library's looping banner instead keeps
                // scrolling forward past the last page.
                int next = (mViewPager.getCurrentItem() + 1) % mList.size();
                mViewPager.setCurrentItem(next, next != 0);
            }
            mHandler.postDelayed(this, mInterval);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        mViewPager.setClipToPadding(false);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mOwnIndicator = new IndicatorView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (10 * context.getResources().getDisplayMetrics().density);
        addView(mOwnIndicator, lp);
        mIndicatorView = mOwnIndicator;
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mIndicatorView.setCurrentPosition(position);
            }
        });
    }

    public BannerViewPager<T, VH> setHolderCreator(HolderCreator<VH> holderCreator) {
        mHolderCreator = holderCreator;
        return this;
    }

    public BannerViewPager<T, VH> setOnPageClickListener(OnPageClickListener onPageClickListener) {
        mOnPageClickListener = onPageClickListener;
        return this;
    }

    public BannerViewPager<T, VH> setInterval(int interval) {
        mInterval = interval;
        return this;
    }

    public BannerViewPager<T, VH> setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorVisibility(int visibility) {
        mOwnIndicator.setVisibility(visibility);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorView(IndicatorView indicatorView) {
        if (indicatorView != null) {
            mIndicatorView = indicatorView;
            if (indicatorView != mOwnIndicator) {
                mOwnIndicator.setVisibility(GONE);
            }
        }
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorColor(int normalColor, int checkedColor) {
        mIndicatorView.setSliderColor(normalColor, checkedColor);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorWidth(int indicatorWidth) {
        mIndicatorView.setSliderWidth(indicatorWidth);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorHeight(int indicatorHeight) {
        mIndicatorView.setSliderHeight(indicatorHeight);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorGap(int indicatorGap) {
        mIndicatorView.setSliderGap(indicatorGap);
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorStyle(int indicatorStyle) {
        mIndicatorStyle = indicatorStyle;
        return this;
    }

    public BannerViewPager<T, VH> setIndicatorSlideMode(int slideMode) {
        mIndicatorSlideMode = slideMode;
        return this;
    }

    public BannerViewPager<T, VH> setPageMargin(int pageMargin) {
        mPageMargin = pageMargin;
        mViewPager.setPageMargin(pageMargin);
        return this;
    }

    public BannerViewPager<T, VH> setRevealWidth(int revealWidth) {
        mRevealWidth = revealWidth;
        int padding = revealWidth > 0 ? revealWidth + mPageMargin : 0;
        mViewPager.setPadding(padding, 0, padding, 0);
        return this;
    }

    public BannerViewPager<T, VH> setPageStyle(int pageStyle) {
        mPageStyle = pageStyle;
        return this;
    }

    public void create(List<T> list) {
        stopLoop();
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        mViewPager.setAdapter(new BannerAdapter());
        mIndicatorView.setPageSize(mList.size());
        mIndicatorView.setCurrentPosition(0);
        startLoop();
    }

    public List<T> getList() {
        return mList;
    }

    public int getCurrentItem() {
        return mViewPager.getCurrentItem();
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
    }

    public void startLoop() {
        if (!mLooping && mAutoPlay && mList.size() > 1) {
            mLooping = true;
            mHandler.postDelayed(mLoopRunnable, mInterval);
        }
    }

    public void stopLoop() {
        if (mLooping) {
            mLooping = false;
            mHandler.removeCallbacks(mLoopRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View page;
            if (mHolderCreator != null) {
                VH holder = mHolderCreator.createViewHolder();
                page = LayoutInflater.from(container.getContext()).inflate(holder.getLayoutId(), container, false);
                holder.onBind(page, mList.get(position), position, mList.size());
            } else {
                page = new View(container.getContext());
                page.setBackgroundColor(Color.LTGRAY);
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnPageClickListener != null) {
                        mOnPageClickListener.onPageClick(position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
