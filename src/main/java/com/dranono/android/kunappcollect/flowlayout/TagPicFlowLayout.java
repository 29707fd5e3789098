package com.dranono.android.kunappcollect.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.dranono.android.kunappcollect.utils.DensityUtil;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class TagPicFlowLayout extends FlowLayout implements TagPicAdapter.OnDataChangedListener {
    private TagPicAdapter mTagPicAdapter;
    private int mSelectedMax = -1;
    private Set<Integer> mSelectedView = new LinkedHashSet<Integer>();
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

    public void setMaxSelectCount(int count) {
        if (mSelectedView.size() > count && count >= 0) {
            mSelectedView.clear();
        }
        mSelectedMax = count;
    }

    public void setAdapter(TagPicAdapter adapter) {
        mTagPicAdapter = adapter;
        mTagPicAdapter.setOnDataChangedListener(this);
        mSelectedView.clear();
        changeAdapter();
    }

    public TagPicAdapter getAdapter() {
        return mTagPicAdapter;
    }

    public Set<Integer> getSelectedList() {
        return new HashSet<Integer>(mSelectedView);
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        TagPicAdapter adapter = mTagPicAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            final TagView tagViewContainer = new TagView(getContext());
            tagView.setDuplicateParentStateEnabled(true);
            if (tagView.getLayoutParams() != null) {
                tagViewContainer.setLayoutParams(generateLayoutParams(tagView.getLayoutParams()));
            } else {
                MarginLayoutParams lp = new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                int margin = DensityUtil.dip2px(getContext(), 5);
                lp.setMargins(margin, margin, margin, margin);
                tagViewContainer.setLayoutParams(lp);
            }
            tagView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            tagViewContainer.addView(tagView);
            addView(tagViewContainer);
            if (mSelectedView.contains(i)) {
                tagViewContainer.setChecked(true);
            }
            final int position = i;
            tagViewContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect(tagViewContainer, position);
                    if (mOnTagPicClickListener != null) {
                        mOnTagPicClickListener.onTagClick(tagViewContainer, position, TagPicFlowLayout.this);
                    }
                }
            });
            tagViewContainer.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnTagPicLongClickListener != null
                            && mOnTagPicLongClickListener.onTagLongClick(tagViewContainer, position, TagPicFlowLayout.this);
                }
            });
        }
    }

    private void doSelect(TagView child, int position) {
        if (!child.isChecked()) {
            if (mSelectedMax == 1 && mSelectedView.size() == 1) {
                Integer pre = mSelectedView.iterator().next();
                ((TagView) getChildAt(pre)).setChecked(false);
                child.setChecked(true);
                mSelectedView.remove(pre);
                mSelectedView.add(position);
            } else {
                if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
                    return;
                }
                child.setChecked(true);
                mSelectedView.add(position);
            }
        } else {
            child.setChecked(false);
            mSelectedView.remove(position);
        }
    }

    @Override
    public void onChanged() {
        mSelectedView.clear();
        changeAdapter();
    }
}
