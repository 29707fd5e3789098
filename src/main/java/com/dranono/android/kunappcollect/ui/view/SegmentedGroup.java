/*
 * Styles its RadioButton children once inflation ends. Each visible button gets a state-list
 * background, tint fill when checked and white otherwise, both with a tint border, plus matching
 * text colours. Corners are rounded only on the outer ends of the row. The styling runs only from
 * onFinishInflate, so buttons added or hidden later keep whatever styling they had.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dranono.android.kunappcollect.R;

/**
 * 分段选择控件：横向排列的 RadioButton，选中段以主题色填充
 */
public class SegmentedGroup extends RadioGroup {

    /**
     * Tint taken from the app's colorPrimary; it fills checked segments and draws every border.
     */
    private int mTintColor;
    private int mCheckedTextColor = Color.WHITE;
    private float mCornerRadius;
    private int mBorderWidth;

    public SegmentedGroup(Context context) {
        this(context, null);
    }

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTintColor = getResources().getColor(R.color.colorPrimary);
        // 5dp corner radius and a 1dp border, converted to pixels for this screen.
        mCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        mBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        updateBackground();
    }

    private void updateBackground() {
        int count = getChildCount();
        int buttonIndex = 0;
        int buttonCount = 0;
        // The first pass counts visible radio buttons, so the second pass can tell which one is
        // last. Other views and GONE buttons are skipped in both passes.
        for (int i = 0; i < count; i++) {
            if (getChildAt(i) instanceof RadioButton && getChildAt(i).getVisibility() != View.GONE) {
                buttonCount++;
            }
        }
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (!(child instanceof RadioButton) || child.getVisibility() == View.GONE) {
                continue;
            }
            RadioButton button = (RadioButton) child;
            float[] radii = getRadii(buttonIndex, buttonCount);
            StateListDrawable background = new StateListDrawable();
            // StateListDrawable uses the first state that matches, so the checked shape must come
            // before the empty catch-all state.
            background.addState(new int[]{android.R.attr.state_checked}, makeShape(radii, mTintColor));
            background.addState(new int[]{}, makeShape(radii, Color.WHITE));
            button.setBackground(background);
            // Removes the radio circle, leaving only the segment background.
            button.setButtonDrawable(null);
            button.setGravity(Gravity.CENTER);
            // Checked text is white on the tint; unchecked text is tint on white.
            button.setTextColor(new ColorStateList(
                    new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}},
                    new int[]{mCheckedTextColor, mTintColor}));
            buttonIndex++;
        }
    }

    private GradientDrawable makeShape(float[] radii, int fillColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadii(radii);
        shape.setColor(fillColor);
        shape.setStroke(mBorderWidth, mTintColor);
        return shape;
    }

    /**
     * Eight values, an x and y radius for each corner in the order top-left, top-right,
     * bottom-right, bottom-left. With three buttons, index 0 rounds only its left corners, index 2
     * only its right, and index 1 stays square. A single button rounds all four.
     */
    private float[] getRadii(int index, int count) {
        float r = mCornerRadius;
        if (count <= 1) {
            return new float[]{r, r, r, r, r, r, r, r};
        }
        if (index == 0) {
            return new float[]{r, r, 0, 0, 0, 0, r, r};
        }
        if (index == count - 1) {
            return new float[]{0, 0, r, r, r, r, 0, 0};
        }
        return new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    }
}
