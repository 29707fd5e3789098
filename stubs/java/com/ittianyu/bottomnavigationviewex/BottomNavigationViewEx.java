/* Stand-in for BottomNavigationViewEx (com.github.ittianyu:BottomNavigationViewEx): the support library's
   BottomNavigationView with the shifting, label, icon-size and margin setters that MainActivity calls,
   applied to the item views directly. */
package com.ittianyu.bottomnavigationviewex;

import android.content.Context;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BottomNavigationViewEx extends BottomNavigationView {

    private boolean mAnimationEnabled = true;
    private float mTextSizeSp = -1f;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationViewEx enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
        return this;
    }

    public BottomNavigationViewEx enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LabelVisibilityMode.LABEL_VISIBILITY_SELECTED
                : LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        return this;
    }

    /**
     * Without animation the selected label keeps the size of the others, so nothing scales on a
     * tab change.
     */
    public BottomNavigationViewEx enableAnimation(boolean enable) {
        mAnimationEnabled = enable;
        applyLabelSizes();
        return this;
    }

    public BottomNavigationViewEx setTextVisibility(boolean visibility) {
        setLabelVisibilityMode(visibility ? LabelVisibilityMode.LABEL_VISIBILITY_LABELED
                : LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        return this;
    }

    public BottomNavigationViewEx setIconSize(float dpWidth, float dpHeight) {
        int w = dp2px(dpWidth);
        int h = dp2px(dpHeight);
        for (BottomNavigationItemView item : getItemViews()) {
            ImageView icon = findIcon(item);
            if (icon != null) {
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = w;
                lp.height = h;
                icon.setLayoutParams(lp);
            }
        }
        return this;
    }

    public BottomNavigationViewEx setTextSize(float sp) {
        mTextSizeSp = sp;
        applyLabelSizes();
        return this;
    }

    public BottomNavigationViewEx setIconsMarginTop(int marginTop) {
        for (BottomNavigationItemView item : getItemViews()) {
            setIntField(item, "defaultMargin", marginTop);
            ImageView icon = findIcon(item);
            if (icon != null && icon.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) icon.getLayoutParams();
                lp.topMargin = marginTop;
                icon.setLayoutParams(lp);
            }
        }
        return this;
    }

    public BottomNavigationMenuView getBottomNavigationMenuView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BottomNavigationMenuView) {
                return (BottomNavigationMenuView) getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Index of the checked item in the menu, or -1 when none is checked.
     */
    public int getCurrentItem() {
        Menu menu = getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    private void applyLabelSizes() {
        for (BottomNavigationItemView item : getItemViews()) {
            List<TextView> labels = new ArrayList<>();
            collectLabels(item, labels);
            if (labels.isEmpty()) {
                continue;
            }
            float smallPx = labels.get(0).getTextSize();
            for (TextView label : labels) {
                if (mTextSizeSp > 0) {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp);
                } else if (!mAnimationEnabled) {
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallPx);
                }
            }
            if (!mAnimationEnabled) {
                setFloatField(item, "scaleUpFactor", 1f);
                setFloatField(item, "scaleDownFactor", 1f);
                setFloatField(item, "shiftAmount", 0f);
            }
        }
    }

    private List<BottomNavigationItemView> getItemViews() {
        List<BottomNavigationItemView> items = new ArrayList<>();
        BottomNavigationMenuView menuView = getBottomNavigationMenuView();
        if (menuView != null) {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                if (menuView.getChildAt(i) instanceof BottomNavigationItemView) {
                    items.add((BottomNavigationItemView) menuView.getChildAt(i));
                }
            }
        }
        return items;
    }

    private static ImageView findIcon(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            }
        }
        return null;
    }

    private static void collectLabels(ViewGroup group, List<TextView> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                out.add((TextView) child);
            } else if (child instanceof ViewGroup) {
                collectLabels((ViewGroup) child, out);
            }
        }
    }

    private int dp2px(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static void setIntField(Object target, String name, int value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(target, value);
        } catch (Exception ignored) {
        }
    }

    private static void setFloatField(Object target, String name, float value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.setFloat(target, value);
        } catch (Exception ignored) {
        }
    }
}
