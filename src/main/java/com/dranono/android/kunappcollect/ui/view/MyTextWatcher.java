package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.dranono.android.kunappcollect.utils.ToastUtil;

/**
 * Keeps an input to at most maxLen characters (longer text is cut, with a toast) and shows
 * "n/maxLen" in the counter.
 */
public class MyTextWatcher implements TextWatcher {

    private final EditText mEditText;
    private final int mMaxLen;
    private final Context mContext;
    private final TextView mCounter;

    public MyTextWatcher(EditText editText, int maxLen, Context context, TextView counter) {
        mEditText = editText;
        mMaxLen = maxLen;
        mContext = context;
        mCounter = counter;
        showCount(editText.getText() == null ? 0 : editText.getText().length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > mMaxLen) {
            s.delete(mMaxLen, s.length());
            mEditText.setSelection(s.length());
            ToastUtil.getShortToastByString(mContext, "最多输入" + mMaxLen + "个字");
        }
        showCount(s.length());
    }

    private void showCount(int length) {
        if (mCounter != null) {
            mCounter.setText(length + "/" + mMaxLen);
        }
    }
}
