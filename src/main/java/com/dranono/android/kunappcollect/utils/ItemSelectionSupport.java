package com.dranono.android.kunappcollect.utils;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;

/**
 * Checked positions of a RecyclerView's items (the ListView choice modes for RecyclerView).
 * With updateActivated the item views on screen get their activated state set with each change.
 */
public class ItemSelectionSupport {

    public enum ChoiceMode {
        NONE,
        SINGLE,
        MULTIPLE
    }

    /**
     * Told after every change of the choices whether all the adapter's items are now checked.
     */
    public interface OnAllCheckedListener {
        void onAllCheckedChanged(boolean allChecked);
    }

    private final RecyclerView mRecyclerView;
    private final boolean mUpdateActivated;
    private final SparseBooleanArray mCheckedStates = new SparseBooleanArray();
    private ChoiceMode mChoiceMode = ChoiceMode.NONE;
    private OnAllCheckedListener mOnAllCheckedListener;

    public ItemSelectionSupport(RecyclerView recyclerView, boolean updateActivated) {
        mRecyclerView = recyclerView;
        mUpdateActivated = updateActivated;
    }

    public ChoiceMode getChoiceMode() {
        return mChoiceMode;
    }

    public void setChoiceMode(ChoiceMode choiceMode) {
        mChoiceMode = choiceMode == null ? ChoiceMode.NONE : choiceMode;
    }

    /**
     * Multiple choice, with a listener told whether everything is checked.
     */
    public void setChoiceModeMultiple(OnAllCheckedListener listener) {
        mChoiceMode = ChoiceMode.MULTIPLE;
        mOnAllCheckedListener = listener;
    }

    /**
     * Checks or unchecks the item at position; nothing happens in ChoiceMode.NONE. In SINGLE
     * mode checking an item unchecks the others.
     */
    public void setItemChecked(int position, boolean checked) {
        if (mChoiceMode == ChoiceMode.NONE) {
            return;
        }
        if (mChoiceMode == ChoiceMode.SINGLE && checked) {
            mCheckedStates.clear();
        }
        if (checked) {
            mCheckedStates.put(position, true);
        } else {
            mCheckedStates.delete(position);
        }
        onChoicesChanged();
    }

    public boolean isItemChecked(int position) {
        return mCheckedStates.get(position, false);
    }

    public int getCheckedItemCount() {
        return mCheckedStates.size();
    }

    /**
     * The checked positions (each with the value true), in ascending order.
     */
    public SparseBooleanArray getCheckedItemPositions() {
        return mCheckedStates;
    }

    public void clearChoices() {
        mCheckedStates.clear();
        onChoicesChanged();
    }

    private void onChoicesChanged() {
        if (mUpdateActivated && mRecyclerView != null) {
            for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                View child = mRecyclerView.getChildAt(i);
                int position = mRecyclerView.getChildAdapterPosition(child);
                if (position != RecyclerView.NO_POSITION) {
                    child.setActivated(isItemChecked(position));
                }
            }
        }
        if (mOnAllCheckedListener != null) {
            RecyclerView.Adapter adapter = mRecyclerView == null ? null : mRecyclerView.getAdapter();
            int itemCount = adapter == null ? 0 : adapter.getItemCount();
            mOnAllCheckedListener.onAllCheckedChanged(itemCount > 0 && mCheckedStates.size() >= itemCount);
        }
    }
}
