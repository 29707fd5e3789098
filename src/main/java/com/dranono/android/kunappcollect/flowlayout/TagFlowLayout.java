/*
 * FlowLayout of checkable tags fed by a TagAdapter. setAdapter or a data change rebuilds every tag
 * by wrapping each adapter view in a TagView, which holds the checked state. Taps then toggle that
 * state through doSelect, within the limit in mSelectedMax. mSelectedPositions holds the chosen
 * positions, which match child indexes because the tags are the only children added. Subclasses
 * hook in through onTagClicked, onTagAdded and onSelectionChanged.
 */
package com.dranono.android.kunappcollect.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dranono.android.kunappcollect.utils.DensityUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {
    private TagAdapter mTagAdapter;
    /**
     * -1 means no limit; in doSelect any value of 0 or less never blocks a choice, and 1 swaps the
     * choice instead of refusing it.
     */
    private int mSelectedMax = -1;
    /**
     * Positions of the checked tags; doSelect keeps this set equal to the TagViews that are
     * checked.
     */
    private Set<Integer> mSelectedPositions = new LinkedHashSet<Integer>();
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        boolean onTagClick(TagView view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        mOnTagClickListener = onTagClickListener;
    }

    public void setMaxSelectCount(int count) {
        // Lowering the limit below the current count unchecks and forgets all of them, not just
        // the surplus; a negative count leaves the choice as it is. Example: 3 chosen, limit set
        // to 2, all 3 cleared.
        if (mSelectedPositions.size() > count && count >= 0) {
            for (Integer pos : mSelectedPositions) {
                View child = getChildAt(pos);
                if (child instanceof TagView) {
                    ((TagView) child).setChecked(false);
                }
            }
            mSelectedPositions.clear();
        }
        mSelectedMax = count;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // Registering this layout lets the adapter's notifyDataChanged rebuild it.
        mTagAdapter.setOnDataChangedListener(this);
        // Cleared before the rebuild, because positions from the previous adapter would not fit
        // the new items.
        mSelectedPositions.clear();
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public Set<Integer> getSelectedList() {
        return new HashSet<Integer>(mSelectedPositions);
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        TagAdapter adapter = mTagAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            final TagView tagViewContainer = new TagView(getContext());
            // The inner view mirrors the container's pressed and checked state, so a state-list
            // background on it follows the TagView's checked flag.
            tagView.setDuplicateParentStateEnabled(true);
            // The adapter view's own params, margins included, move to the container, because the
            // container is what this layout measures. A view without params gets a margin of 5 on
            // each side, given in dp through dip2px.
            if (tagView.getLayoutParams() != null) {
                tagViewContainer.setLayoutParams(generateLayoutParams(tagView.getLayoutParams()));
            } else {
                MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int margin = DensityUtil.dip2px(getContext(), 5);
                lp.setMargins(margin, margin, margin, margin);
                tagViewContainer.setLayoutParams(lp);
            }
            // The inner view then fills its container.
            tagView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tagViewContainer.addView(tagView);
            addView(tagViewContainer);
            // Always false when called from setAdapter or onChanged, since both clear the set just
            // before.
            if (mSelectedPositions.contains(i)) {
                tagViewContainer.setChecked(true);
            }
            final int position = i;
            tagViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is updated first, so the click hook sees the new checked
                    // state.
                    doSelect(tagViewContainer, position);
                    onTagClicked(tagViewContainer, position);
                }
            });
            onTagAdded(tagViewContainer, position);
        }
    }

    /** A tap on a tag, once its choice is made: the tag listener hears it. */
    protected void onTagClicked(TagView tag, int position) {
        if (mOnTagClickListener != null) {
            mOnTagClickListener.onTagClick(tag, position, this);
        }
    }

    /** Each tag as it is added; a subclass binds its other gestures here. */
    protected void onTagAdded(TagView tag, int position) {
    }

    /** After each change of the choice. */
    protected void onSelectionChanged(Set<Integer> selected) {
    }

    private void doSelect(TagView child, int position) {
        if (!child.isChecked()) {
            // With single choice, tapping another tag moves the check instead of being refused.
            // Example: 2 chosen, tap 5, 2 unchecked, set becomes {5}.
            if (mSelectedMax == 1 && mSelectedPositions.size() == 1) {
                Integer pre = mSelectedPositions.iterator().next();
                ((TagView) getChildAt(pre)).setChecked(false);
                child.setChecked(true);
                mSelectedPositions.remove(pre);
                mSelectedPositions.add(position);
            } else {
                // At the limit, a tap on an unchecked tag does nothing and no change is reported.
                if (mSelectedMax > 0 && mSelectedPositions.size() >= mSelectedMax) {
                    return;
                }
                child.setChecked(true);
                mSelectedPositions.add(position);
            }
        } else {
            child.setChecked(false);
            mSelectedPositions.remove(position);
        }
        // A copy is passed, so subclasses cannot change the live set.
        onSelectionChanged(new HashSet<Integer>(mSelectedPositions));
    }

    @Override
    public void onChanged() {
        mSelectedPositions.clear();
        changeAdapter();
    }
}
