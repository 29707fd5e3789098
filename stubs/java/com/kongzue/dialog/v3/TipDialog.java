// Stand-in for Kongzue DialogV3: a short success/error notice that replaces the wait dialog and closes
// itself after 1.5 s, then calls its OnDismissListener.
package com.kongzue.dialog.v3;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.DialogSettings;

public class TipDialog extends WaitDialog {
    public enum TYPE { SUCCESS, ERROR }

    private static final long DURATION = 1500;
    private TYPE mType;

    private TipDialog(AppCompatActivity activity, String message) {
        super(activity, message);
        mDialog.setCancelable(true);
    }

    @Override
    protected void addIndicator(AppCompatActivity activity) {
        // The icon here is a text view that show() fills with a check or cross glyph, whereas the
        // library shows an image for each tip type.
        TextView icon = new TextView(activity);
        icon.setTextSize(32);
        icon.setGravity(android.view.Gravity.CENTER);
        mBox.addView(icon);
    }

    public static TipDialog show(AppCompatActivity activity, String message, TYPE type) {
        dismiss();
        final TipDialog dialog = new TipDialog(activity, message);
        dialog.mType = type;
        ((TextView) dialog.mBox.getChildAt(0)).setText(type == TYPE.SUCCESS ? "✓" : "✗");
        dialog.setTheme(DialogSettings.theme);
        current = dialog;
        dialog.showDialog();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (current == dialog) {
                    current = null;
                }
                dialog.doDismiss();
            }
        }, DURATION);
        return dialog;
    }

    @Override
    public TipDialog setTheme(DialogSettings.THEME theme) {
        super.setTheme(theme);
        if (mBox.getChildCount() > 0) {
            ((TextView) mBox.getChildAt(0)).setTextColor(textColor(theme));
        }
        return this;
    }

    public TYPE getType() {
        return mType;
    }

    public TipDialog setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
        return this;
    }
}
