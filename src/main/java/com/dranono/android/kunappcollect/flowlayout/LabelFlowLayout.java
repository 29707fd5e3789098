/*
 * Tag layout that forwards choice changes to one OnSelectListener. TagFlowLayout calls
 * onSelectionChanged only after a tap that changes the choice. Clearing by setAdapter, by a data
 * change or by setMaxSelectCount is not reported.
 */
package com.dranono.android.kunappcollect.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Set;

/** A TagFlowLayout that also tells a listener the chosen positions after each change. */
public class LabelFlowLayout extends TagFlowLayout {
    private OnSelectListener mOnSelectListener;

    /**
     * Receives a HashSet copy, so changing it leaves the layout's choice untouched, and its order
     * is not the order of the taps.
     */
    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public LabelFlowLayout(Context context) {
        this(context, null);
    }

    public LabelFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    protected void onSelectionChanged(Set<Integer> selected) {
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelected(selected);
        }
    }
}
