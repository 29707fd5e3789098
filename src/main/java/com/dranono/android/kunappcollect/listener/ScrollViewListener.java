package com.dranono.android.kunappcollect.listener;

import com.dranono.android.kunappcollect.ui.view.MyObservableScrollView;

/** Scroll position changes of a MyObservableScrollView. */
public interface ScrollViewListener {
    void onScrollChanged(MyObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
