// Stand-in for Kongzue DialogV3: common part of the dialogs, an android.app.Dialog shown on an activity.
package com.kongzue.dialog.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.kongzue.dialog.interfaces.OnDismissListener;

public abstract class BaseDialog {
    public enum ALIGN { DEFAULT }

    protected final AppCompatActivity mActivity;
    protected final Dialog mDialog;
    protected OnDismissListener mOnDismissListener;

    protected BaseDialog(AppCompatActivity activity) {
        mActivity = activity;
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mOnDismissListener != null) {
                    mOnDismissListener.onDismiss();
                }
            }
        });
    }

    protected static int textColor(DialogSettings.THEME theme) {
        return theme == DialogSettings.THEME.DARK ? Color.WHITE : Color.BLACK;
    }

    protected static int backgroundColor(DialogSettings.THEME theme) {
        return theme == DialogSettings.THEME.DARK ? 0xE6333333 : Color.WHITE;
    }

    protected void showDialog() {
        if (!mActivity.isFinishing()) {
            mDialog.show();
        }
    }

    public boolean isShow() {
        return mDialog.isShowing();
    }

    public void doDismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
