/*
 * A layout is inflated into a full-width popup that showPopupWindow toggles. When dimming is on,
 * the activity the popup appears over is recorded in mShownOn. The dismiss listener then restores
 * that window's alpha to 1 and clears the field, whatever closed the popup.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.dranono.android.kunappcollect.R;

/**
 * A full-width panel that comes up from the bottom of the screen; with dimBackground the
 * activity behind it is darkened while it shows.
 */
public class BottomPopUpWindow extends PopupWindow {

    private static final float DIM_ALPHA = 0.5f;

    private final View mContentView;
    private final boolean mDimBackground;
    /**
     * Set only while a dimmed popup is showing and null otherwise, so the restore on dismiss does
     * nothing for an undimmed popup.
     */
    private Activity mShownOn;

    public BottomPopUpWindow(Activity activity, int layoutId, boolean dimBackground) {
        super();
        mDimBackground = dimBackground;
        // Inflated with a null root because the popup has no parent view yet, so layout params on
        // the layout's root element are not applied.
        mContentView = LayoutInflater.from(activity).inflate(layoutId, null);
        setContentView(mContentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(R.style.Animation_myTranslucent);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(mShownOn, 1f);
                mShownOn = null;
            }
        });
    }

    public View getPopContentView() {
        return mContentView;
    }

    /**
     * Shows the panel at the bottom of the parent's window, or dismisses it when it is showing.
     */
    public void showPopupWindow(Activity activity, View parent) {
        // A call while the popup is showing acts as a toggle: it dismisses the popup, and the
        // dismiss listener restores the alpha.
        if (isShowing()) {
            dismiss();
            return;
        }
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        if (mDimBackground) {
            mShownOn = activity;
            // The whole activity window drops to 0.5 alpha until the popup is dismissed.
            setBackgroundAlpha(activity, DIM_ALPHA);
        }
    }

    private static void setBackgroundAlpha(Activity activity, float alpha) {
        // Null means no dimmed activity was recorded, for example for a popup shown without
        // dimming.
        if (activity == null) {
            return;
        }
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
