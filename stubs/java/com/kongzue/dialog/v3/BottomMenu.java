// Stand-in for Kongzue DialogV3: a menu sheet at the bottom of the screen (optional custom view on top,
// the menu items, then "取消"). Tapping an item closes the sheet and reports the item.
package com.kongzue.dialog.v3;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;

public class BottomMenu extends BaseDialog {
    public interface OnBindView {
        void onBind(BottomMenu dialog, View v);
    }

    private final LinearLayout mRoot;
    private final FrameLayout mCustomContainer;
    private final LinearLayout mItems;
    private final TextView mCancel;
    private View mCustomView;
    private String[] mMenuTextList = new String[0];
    private TextInfo mMenuTextInfo;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    private BottomMenu(AppCompatActivity activity) {
        super(activity);
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        mRoot = new LinearLayout(activity);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundColor(backgroundColor(DialogSettings.theme));
        mCustomContainer = new FrameLayout(activity);
        mItems = new LinearLayout(activity);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mCancel = new TextView(activity);
        mCancel.setText("取消");
        mCancel.setGravity(Gravity.CENTER);
        mCancel.setPadding(pad, pad, pad, pad);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDismiss();
            }
        });
        mRoot.addView(mCustomContainer);
        mRoot.addView(mItems);
        mRoot.addView(mCancel);
        mDialog.setContentView(mRoot);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public static BottomMenu build(AppCompatActivity activity) {
        return new BottomMenu(activity);
    }

    public static BottomMenu show(AppCompatActivity activity, String[] menuTextList, OnMenuItemClickListener listener) {
        BottomMenu menu = new BottomMenu(activity);
        menu.mMenuTextList = menuTextList;
        menu.mOnMenuItemClickListener = listener;
        return menu.show();
    }

    /** One look for every style here. */
    public BottomMenu setStyle(DialogSettings.STYLE style) {
        return this;
    }

    public BottomMenu setMenuTextList(String[] menuTextList) {
        mMenuTextList = menuTextList;
        fillItems();
        return this;
    }

    public BottomMenu setMenuTextInfo(TextInfo textInfo) {
        mMenuTextInfo = textInfo;
        fillItems();
        return this;
    }

    public BottomMenu setCancelButtonTextInfo(TextInfo textInfo) {
        // Only the font colour is applied here; the library's TextInfo also carries font size,
        // gravity and boldness, which this stub neither keeps nor applies.
        if (textInfo.hasFontColor()) {
            mCancel.setTextColor(textInfo.getFontColor());
        }
        return this;
    }

    public BottomMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
        return this;
    }

    public BottomMenu setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    /** Puts the layout above the menu items and hands it to onBind at once. */
    public BottomMenu setCustomView(int layoutResId, OnBindView onBindView) {
        mCustomContainer.removeAllViews();
        mCustomView = LayoutInflater.from(mActivity).inflate(layoutResId, mCustomContainer, false);
        mCustomContainer.addView(mCustomView);
        if (onBindView != null) {
            onBindView.onBind(this, mCustomView);
        }
        return this;
    }

    public View getCustomView() {
        return mCustomView;
    }

    public BottomMenu show() {
        fillItems();
        showDialog();
        return this;
    }

    private void fillItems() {
        mItems.removeAllViews();
        int pad = (int) (14 * mActivity.getResources().getDisplayMetrics().density);
        for (int i = 0; i < mMenuTextList.length; i++) {
            final String text = mMenuTextList[i];
            final int index = i;
            TextView item = new TextView(mActivity);
            item.setText(text);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setTextColor(mMenuTextInfo != null && mMenuTextInfo.hasFontColor()
                    ? mMenuTextInfo.getFontColor() : textColor(DialogSettings.theme));
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doDismiss();
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onClick(text, index);
                    }
                }
            });
            mItems.addView(item);
        }
    }
}
