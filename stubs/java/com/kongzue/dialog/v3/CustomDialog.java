// Stand-in for Kongzue DialogV3: a dialog showing an app layout, handed to onBind when shown.
package com.kongzue.dialog.v3;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.kongzue.dialog.util.BaseDialog;

public class CustomDialog extends BaseDialog {
    public interface OnBindView {
        void onBind(CustomDialog dialog, View v);
    }

    private final View mCustomView;
    private final OnBindView mOnBindView;

    private CustomDialog(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        super(activity);
        mCustomView = LayoutInflater.from(activity).inflate(layoutResId, null);
        mOnBindView = onBindView;
        mDialog.setContentView(mCustomView);
    }

    public static CustomDialog build(AppCompatActivity activity, int layoutResId, OnBindView onBindView) {
        return new CustomDialog(activity, layoutResId, onBindView);
    }

    /** DEFAULT (centred) is the only alignment, and android dialogs centre by themselves. */
    public CustomDialog setAlign(ALIGN align) {
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public View getCustomView() {
        return mCustomView;
    }

    public CustomDialog show() {
        if (mOnBindView != null) {
            mOnBindView.onBind(this, mCustomView);
        }
        showDialog();
        return this;
    }
}
