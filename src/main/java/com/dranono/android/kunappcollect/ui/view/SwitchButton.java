/*
 * A SwitchCompat whose checked-change listener receives the SwitchButton itself rather than a
 * plain CompoundButton. The constructor registers one platform listener that forwards each change
 * to whichever listener is set at that moment.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class SwitchButton extends SwitchCompat {
    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(SwitchButton.this, isChecked);
                }
            }
        });
    }

    /**
     * Overloads rather than overrides the inherited setter, since the parameter type differs; null
     * stops forwarding.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }
}
