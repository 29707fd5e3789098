package com.dranono.android.kunappcollect.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Dark loading dialog with the same shared-instance API as CustomProgressDialog:
 * Init(context, msg or null, cancelable, cancel listener or null), toShow(), dimiss().
 */
public class CustomProgressDialogDark extends CustomProgressDialog {
    private static CustomProgressDialogDark sDialog;

    private CustomProgressDialogDark(Context context, CharSequence msg) {
        super(context, msg, true);
    }

    public static CustomProgressDialogDark Init(Context context, CharSequence msg, boolean cancelable,
                                                DialogInterface.OnCancelListener cancelListener) {
        dimiss();
        sDialog = prepare(new CustomProgressDialogDark(context, msg), cancelable, cancelListener);
        return sDialog;
    }

    public static void toShow() {
        showQuietly(sDialog);
    }

    public static void dimiss() {
        dismissQuietly(sDialog);
        sDialog = null;
    }
}
