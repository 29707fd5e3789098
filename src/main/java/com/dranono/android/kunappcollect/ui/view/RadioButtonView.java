/*
 * A horizontal RadioGroup built from a list of option strings. setOptions replaces all buttons and
 * remembers them in order. setDefaultOn checks one by index, and a click reports the clicked
 * button's text and index to the listener.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class RadioButtonView extends RadioGroup {
    /**
     * Buttons in the same order as the options; setDefaultOn looks buttons up here by index.
     */
    private List<RadioButton> mButtons = new ArrayList<>();
    private OnRadioButtonChangedListener mOnRadioButtonChangedListener;

    public interface OnRadioButtonChangedListener {
        void onRadioButtonChanged(String optionText, int clickIndex);
    }

    public RadioButtonView(Context context) {
        this(context, null);
    }

    public RadioButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * A null list throws; an empty list leaves the group with no buttons.
     */
    public void setOptions(ArrayList<String> options) {
        removeAllViews();
        mButtons.clear();
        for (int i = 0; i < options.size(); i++) {
            final int index = i;
            final RadioButton button = new RadioButton(getContext());
            // RadioGroup tracks the checked button by id, so each button needs its own id for
            // check() and mutual exclusion to work.
            button.setId(View.generateViewId());
            button.setText(options.get(i));
            button.setTextSize(13);
            // Only a user click reports to the listener; checking a button through setDefaultOn
            // does not.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnRadioButtonChangedListener != null) {
                        mOnRadioButtonChangedListener.onRadioButtonChanged(button.getText().toString(), index);
                    }
                }
            });
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            mButtons.add(button);
        }
    }

    public void setDefaultOn(int index) {
        // An index outside the current options is ignored.
        if (index >= 0 && index < mButtons.size()) {
            check(mButtons.get(index).getId());
        }
    }

    public void setOnRadioButtonChangedListener(OnRadioButtonChangedListener listener) {
        mOnRadioButtonChangedListener = listener;
    }
}
