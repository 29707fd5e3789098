package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.dranono.android.kunappcollect.utils.ToastUtil;

/**
 * Keeps an input to at most maxLen characters (longer text is cut, with a toast) and shows
 * "n/maxLen" in the counter.
 */
public class MyTextWatcher extends LimitEditText {

    private final Context mContext;

    public MyTextWatcher(EditText editText, int maxLen, Context context, TextView counter) {
        super(maxLen, editText, counter);
        mContext = context;
    }

    @Override
    protected void onCut(int maxLen) {
        ToastUtil.getShortToastByString(mContext, "最多输入" + maxLen + "个字");
    }
}
