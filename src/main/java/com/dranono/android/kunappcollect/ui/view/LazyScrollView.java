/*
 * Adds no behaviour to ScrollView. Its three constructors pass straight to the matching super
 * constructors, so it can be built in code or inflated from XML, with or without a default style
 * attribute.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView type of GuijiCloudFragment's (unused) OScrollView field.
 */
public class LazyScrollView extends ScrollView {

    public LazyScrollView(Context context) {
        super(context);
    }

    public LazyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LazyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
