// Stand-in for Kongzue DialogV3: a modal "please wait" dialog with a spinner and a message; one at a time.
package com.kongzue.dialog.v3;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class WaitDialog extends BaseDialog {
    /** The wait or tip dialog now showing (the library keeps one at a time). */
    static BaseDialog current;

    protected final LinearLayout mBox;
    protected final TextView mMessage;

    protected WaitDialog(AppCompatActivity activity, String message) {
        super(activity);
        int pad = (int) (24 * activity.getResources().getDisplayMetrics().density);
        mBox = new LinearLayout(activity);
        mBox.setOrientation(LinearLayout.VERTICAL);
        mBox.setGravity(Gravity.CENTER);
        mBox.setPadding(pad, pad, pad, pad);
        mMessage = new TextView(activity);
        mMessage.setText(message);
        mMessage.setGravity(Gravity.CENTER);
        addIndicator(activity);
        mBox.addView(mMessage);
        mDialog.setContentView(mBox);
        mDialog.setCancelable(false);
        setTheme(DialogSettings.theme);
    }

    protected void addIndicator(AppCompatActivity activity) {
        mBox.addView(new ProgressBar(activity));
    }

    public static WaitDialog show(AppCompatActivity activity, String message) {
        dismiss();
        WaitDialog dialog = new WaitDialog(activity, message);
        current = dialog;
        dialog.showDialog();
        return dialog;
    }

    public WaitDialog setTheme(DialogSettings.THEME theme) {
        mBox.setBackgroundColor(backgroundColor(theme));
        mMessage.setTextColor(textColor(theme));
        return this;
    }

    public String getMessage() {
        return mMessage.getText().toString();
    }

    /** Closes the wait or tip dialog now showing, if any. */
    public static void dismiss() {
        if (current != null) {
            BaseDialog dialog = current;
            current = null;
            dialog.doDismiss();
        }
    }
}
