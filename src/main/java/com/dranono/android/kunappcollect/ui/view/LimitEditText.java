package com.dranono.android.kunappcollect.ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Keeps an input to at most maxLen characters (longer text is cut) and shows "n/maxLen" in the
 * counter.
 */
public class LimitEditText implements TextWatcher {

    private final int mMaxLen;
    private final EditText mEditText;
    private final TextView mCounter;

    public LimitEditText(int maxLen, EditText editText, TextView counter) {
        mMaxLen = maxLen;
        mEditText = editText;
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
            onCut(mMaxLen);
        }
        showCount(s.length());
    }

    /** Called once text longer than maxLen has been cut back. */
    protected void onCut(int maxLen) {
    }

    private void showCount(int length) {
        if (mCounter != null) {
            mCounter.setText(length + "/" + mMaxLen);
        }
    }
}
