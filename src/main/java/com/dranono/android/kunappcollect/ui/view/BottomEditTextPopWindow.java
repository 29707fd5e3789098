/*
 * The popup is built in code as a white horizontal bar with a stretching EditText and a 发送
 * ('send') label, and is shown as a focusable popup pinned to the bottom of the screen. Tapping
 * send empties the field and dismisses the window.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranono.android.kunappcollect.utils.DensityUtil;

/**
 * A comment input bar that opens over the bottom of the screen with the soft keyboard.
 */
public class BottomEditTextPopWindow extends PopupWindow {

    public BottomEditTextPopWindow(Activity activity) {
        super(activity);
        int padding = DensityUtil.dip2px(activity, 8);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setBackgroundColor(Color.WHITE);
        content.setPadding(padding, padding, padding, padding);
        final EditText input = new EditText(activity);
        input.setHint("写评论...");
        // Width 0 with weight 1 lets the input take all the space the send label leaves.
        content.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        TextView send = new TextView(activity);
        send.setText("发送");
        send.setPadding(padding * 2, padding, padding, padding);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input.setText("");
                dismiss();
            }
        });
        content.addView(send);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is focusable so the EditText can receive keyboard input, and outside touches
        // dismiss it. The transparent background drawable lets outside-touch dismissal work on
        // older platform versions.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // ADJUST_RESIZE lets the window move up with the soft keyboard instead of being covered by
        // it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Whatever gravity the caller passes is replaced by BOTTOM; only the x and y offsets are
        // kept.
        super.showAtLocation(parent, Gravity.BOTTOM, x, y);
    }
}
