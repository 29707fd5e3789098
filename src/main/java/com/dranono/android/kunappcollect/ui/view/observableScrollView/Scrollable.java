package com.dranono.android.kunappcollect.ui.view.observableScrollView;

import android.view.ViewGroup;

/**
 * A view whose vertical scroll position is reported to ObservableScrollViewCallbacks.
 */
public interface Scrollable {

    void setScrollViewCallbacks(ObservableScrollViewCallbacks listener);

    /**
     * Touches that would scroll past the top are handed to this view group instead.
     */
    void setTouchInterceptionViewGroup(ViewGroup viewGroup);

    void scrollVerticallyTo(int y);

    int getCurrentScrollY();
}
