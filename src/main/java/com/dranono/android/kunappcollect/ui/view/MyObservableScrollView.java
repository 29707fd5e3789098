/*
 * Forwards each scroll position change to one optional listener, passing itself along with the new
 * and old offsets.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.dranono.android.kunappcollect.listener.ScrollViewListener;

/** ScrollView that reports every scroll change to a ScrollViewListener. */
public class MyObservableScrollView extends ScrollView {
    /**
     * Null until set; while it is null, scrolling is not reported.
     */
    private ScrollViewListener scrollViewListener;

    public MyObservableScrollView(Context context) {
        super(context);
    }

    public MyObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The ScrollView's own handling runs first, so the listener sees a view that has already
        // processed the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            // Passing this lets one listener tell apart several scroll views that share it.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
