/* Stand-in for Android-PickerView (com.bigkoo.pickerview 4.x): the callback that receives the chosen time. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
