/*
 * Creates nine image views up front and shows the first min(thumbnail count, 9). set() copies the
 * lists and marks them changed, and nothing changes on screen until notifyDataChanged loads the
 * thumbnails and sets visibility. onMeasure and onLayout both work from the same display count,
 * with onMeasure choosing cell size and height and onLayout placing cells on the grid. A click
 * reports the tapped view's index and a copy of the full-size url list.
 */
package com.dranono.android.kunappcollect.ui.view.imageWatcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dranono.android.kunappcollect.GlideApp;
import com.dranono.android.kunappcollect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态的图片九宫格：一张图时显示为较大的单图，多张时每行三张（四张时每行两张），最多九张。
 * 点击缩略图回调 Callback，传入下标和大图地址列表。
 */
public class MessagePicturesLayout extends FrameLayout implements View.OnClickListener {

    public interface Callback {
        void onThumbPictureClick(int index, List<String> urlList);
    }

    private static final int MAX_DISPLAY_COUNT = 9;

    /**
     * Fixed pool; a view's index in this list is the index of the thumbnail it shows.
     */
    private final List<ImageView> iPictureList = new ArrayList<>();
    /**
     * Thumbnails decide what is displayed, while the data list is only handed to the callback; the
     * two lengths are not checked against each other.
     */
    private final List<String> mThumbList = new ArrayList<>();
    private final List<String> mDataList = new ArrayList<>();
    private final int mSpace;
    private Callback mCallback;
    private boolean isDataChanged;

    public MessagePicturesLayout(Context context) {
        this(context, null);
    }

    public MessagePicturesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Gap between cells, 4dp in pixels.
        mSpace = (int) (4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < MAX_DISPLAY_COUNT; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The grey background shows until a thumbnail finishes loading.
            imageView.setBackgroundResource(R.color.grey_200);
            imageView.setVisibility(GONE);
            imageView.setOnClickListener(this);
            addView(imageView);
            iPictureList.add(imageView);
        }
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void set(List<String> thumbList, List<String> dataList) {
        mThumbList.clear();
        mDataList.clear();
        if (thumbList != null) {
            mThumbList.addAll(thumbList);
        }
        if (dataList != null) {
            mDataList.addAll(dataList);
        }
        // Only marks the data as changed; notifyDataChanged must follow for the pictures to
        // update.
        isDataChanged = true;
    }

    public void notifyDataChanged() {
        // Without a new set() since the last call, it does nothing.
        if (!isDataChanged) {
            return;
        }
        isDataChanged = false;
        int count = Math.min(mThumbList.size(), MAX_DISPLAY_COUNT);
        for (int i = 0; i < iPictureList.size(); i++) {
            ImageView iPicture = iPictureList.get(i);
            if (i < count) {
                iPicture.setVisibility(VISIBLE);
                GlideApp.with(getContext())
                        .load(mThumbList.get(i))
                        .placeholder(R.color.grey_200)
                        .error(R.drawable.ysf_image_placeholder_fail)
                        .centerCrop()
                        .into(iPicture);
            } else {
                iPicture.setVisibility(GONE);
                // Clearing the drawable means a hidden view shows no old picture if it becomes
                // visible again.
                iPicture.setImageDrawable(null);
            }
        }
        // A new count can change the grid size, so a new measure pass is requested.
        requestLayout();
    }

    private int getDisplayCount() {
        return Math.min(mThumbList.size(), MAX_DISPLAY_COUNT);
    }

    private int getColumnCount(int count) {
        if (count == 1) {
            return 1;
        }
        // For example, 2 pictures give 2 columns, 4 give a 2×2 grid, and 3 or 5 to 9 give 3
        // columns.
        return count == 2 || count == 4 ? 2 : 3;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getDisplayCount();
        // With no pictures the layout takes zero height.
        if (count == 0) {
            setMeasuredDimension(width, 0);
            return;
        }
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int cellSize;
        int columns = getColumnCount(count);
        // One picture takes 2/3 of the width; otherwise a cell is a third of the width after two
        // gaps, even with 2 columns. With a content width of 300 and a gap of 12, cells are (300 −
        // 24) / 3 = 92 and a single picture is 200.
        if (count == 1) {
            cellSize = contentWidth * 2 / 3;
        } else {
            cellSize = (contentWidth - mSpace * 2) / 3;
        }
        // Rounds up: 5 pictures in 3 columns need 2 rows, and 4 pictures in 2 columns also need 2.
        int rows = (count + columns - 1) / columns;
        int childSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            iPictureList.get(i).measure(childSpec, childSpec);
        }
        // Height is computed from the rows regardless of heightMeasureSpec: 2 rows of 92 with a 12
        // gap give 196 plus padding.
        int height = rows * cellSize + (rows - 1) * mSpace + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int count = getDisplayCount();
        if (count == 0) {
            return;
        }
        int columns = getColumnCount(count);
        for (int i = 0; i < count; i++) {
            ImageView iPicture = iPictureList.get(i);
            // Uses the size chosen in onMeasure, so the layout matches the measured grid.
            int cellSize = iPicture.getMeasuredWidth();
            int row = i / columns;
            int column = i % columns;
            int l = getPaddingLeft() + column * (cellSize + mSpace);
            int t = getPaddingTop() + row * (cellSize + mSpace);
            iPicture.layout(l, t, l + cellSize, t + cellSize);
        }
    }

    @Override
    public void onClick(View v) {
        if (mCallback == null) {
            return;
        }
        // The index of the view in the pool is the index of its picture.
        int index = iPictureList.indexOf(v);
        if (index >= 0) {
            // A copy is passed so changes the callback makes do not alter this layout's list.
            mCallback.onThumbPictureClick(index, new ArrayList<>(mDataList));
        }
    }
}
