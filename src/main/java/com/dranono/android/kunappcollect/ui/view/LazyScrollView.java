package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when it has been scrolled to the top or to the bottom, and
 * passes on every scroll.
 */
public class LazyScrollView extends ScrollView {

    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onBottom();

        void onTop();

        void onScroll();
    }

    public LazyScrollView(Context context) {
        super(context);
    }

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener == null) {
            return;
        }
        onScrollListener.onScroll();
        View child = getChildAt(0);
        if (t <= 0) {
            onScrollListener.onTop();
        } else if (child != null && t + getHeight() >= child.getMeasuredHeight()) {
            onScrollListener.onBottom();
        }
    }
}
