package com.dranono.android.kunappcollect.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;

/**
 * Loading dialog (spinner and message) kept as one shared instance: Init creates it for a
 * screen, toShow shows it and dimiss closes it. This is the light one; CustomProgressDialogDark
 * is the dark one with its own instance.
 */
public class CustomProgressDialog extends Dialog {
    private static CustomProgressDialog sDialog;

    protected CustomProgressDialog(Context context, CharSequence msg, boolean dark) {
        super(context, R.style.CustomProgressDialogTheme);
        setContentView(R.layout.dialog_custom_progress);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        bg.setColor(dark ? 0xcc000000 : Color.WHITE);
        findViewById(R.id.progress_dialog_panel).setBackgroundDrawable(bg);
        TextView msgView = (TextView) findViewById(R.id.progress_dialog_msg);
        msgView.setText(TextUtils.isEmpty(msg) ? "加载中..." : msg);
        msgView.setTextColor(dark ? Color.WHITE : 0xff333333);
    }

    public static CustomProgressDialog Init(Context context, CharSequence msg, boolean cancelable,
                                            DialogInterface.OnCancelListener cancelListener) {
        dimiss();
        sDialog = prepare(new CustomProgressDialog(context, msg, false), cancelable, cancelListener);
        return sDialog;
    }

    public static void toShow() {
        showQuietly(sDialog);
    }

    public static void dimiss() {
        dismissQuietly(sDialog);
        sDialog = null;
    }

    static <D extends Dialog> D prepare(D dialog, boolean cancelable, DialogInterface.OnCancelListener l) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(l);
        return dialog;
    }

    /** A dialog whose screen is already gone cannot be shown; that is ignored. */
    static void showQuietly(Dialog dialog) {
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    static void dismissQuietly(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
