/*
 * Replaces the parent's tag-click hook with a picture one and adds long-press support.
 * onTagClicked runs after the selection has changed, so the checked state still follows taps.
 * onTagAdded gives each new tag a long-click listener that looks up the current listener when
 * pressed, so one set after setAdapter still works.
 */
package com.dranono.android.kunappcollect.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A TagFlowLayout of picture tags, with its own click and long-click listeners. */
public class TagPicFlowLayout extends TagFlowLayout {
    private OnTagPicClickListener mOnTagPicClickListener;
    private OnTagPicLongClickListener mOnTagPicLongClickListener;

    public interface OnTagPicClickListener {
        boolean onTagClick(TagView view, int position, FlowLayout parent);
    }

    public interface OnTagPicLongClickListener {
        boolean onTagLongClick(TagView view, int position, FlowLayout parent);
    }

    public TagPicFlowLayout(Context context) {
        this(context, null);
    }

    public TagPicFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagPicFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTagPicClickListener(OnTagPicClickListener onTagPicClickListener) {
        mOnTagPicClickListener = onTagPicClickListener;
    }

    public void setOnTagPicLongClickListener(OnTagPicLongClickListener onTagPicLongClickListener) {
        mOnTagPicLongClickListener = onTagPicLongClickListener;
    }

    /**
     * With this override, a listener passed to setOnTagClickListener is never called on this
     * layout.
     */
    @Override
    protected void onTagClicked(TagView tag, int position) {
        if (mOnTagPicClickListener != null) {
            mOnTagPicClickListener.onTagClick(tag, position, this);
        }
    }

    @Override
    protected void onTagAdded(final TagView tag, final int position) {
        tag.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the press unconsumed, so the
                // normal click still follows on release.
                return mOnTagPicLongClickListener != null
                        && mOnTagPicLongClickListener.onTagLongClick(tag, position, TagPicFlowLayout.this);
            }
        });
    }
}
