/* Stand-in for Android-PickerView (com.bigkoo.pickerview 4.x): the time picker. It shows the caller's custom
   layout (setLayoutRes) in a dialog with one NumberPicker wheel per enabled field (year, month, day, hour,
   minute, second) inside the layout's "timepicker" group (or under the layout when it has none); the wheels
   start at setDate (now when none) and returnData() hands the chosen Date to onTimeSelect. Fields that are
   not shown keep the start date's value. */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;

    private final TimePickerBuilder mOptions;
    private final Calendar mCalendar = Calendar.getInstance();
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private final View mRootView;
    private final Dialog mDialog;

    /**
     * In this stub the builder's content text size, centre text colour, line spacing, text
     * offsets, divider colour and isCenterLabel setting are never read, so the wheels keep the
     * platform NumberPicker look and every row carries its label, unlike the library, which styles
     * its own wheel views with these settings.
     */
    public TimePickerView(TimePickerBuilder builder) {
        mOptions = builder;
        Context context = builder.context;
        if (builder.date != null) {
            mCalendar.setTimeInMillis(builder.date.getTimeInMillis());
        }
        mCalendar.set(Calendar.MILLISECOND, 0);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        ViewGroup wheelsParent = null;
        if (builder.layoutRes != 0) {
            View custom = LayoutInflater.from(context).inflate(builder.layoutRes, root, false);
            root.addView(custom);
            int id = context.getResources().getIdentifier("timepicker", "id", context.getPackageName());
            View group = id == 0 ? null : custom.findViewById(id);
            if (group instanceof ViewGroup) {
                wheelsParent = (ViewGroup) group;
            }
        }
        if (wheelsParent == null) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            root.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            wheelsParent = row;
        }
        for (int i = 0; i < 6; i++) {
            mWheels[i] = makeWheel(context, i);
            if (builder.type != null && i < builder.type.length && builder.type[i]) {
                wheelsParent.addView(mWheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        mRootView = root;
        if (builder.customListener != null) {
            builder.customListener.customLayout(root);
        }

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(true);
        Window window = mDialog.getWindow();
        if (window != null && !builder.isDialog) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private NumberPicker makeWheel(Context context, final int index) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        final String label = mOptions.labels != null && index < mOptions.labels.length && mOptions.labels[index] != null
                ? mOptions.labels[index] : "";
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return (index == 0 ? String.valueOf(value) : String.format("%02d", value)) + label;
            }
        });
        int value = mCalendar.get(FIELDS[index]);
        switch (index) {
            case 0:
                wheel.setMinValue(START_YEAR);
                wheel.setMaxValue(END_YEAR);
                break;
            case 1:
                wheel.setMinValue(1);
                wheel.setMaxValue(12);
                value += 1;
                break;
            case 2:
                wheel.setMinValue(1);
                wheel.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                break;
            case 3:
                wheel.setMinValue(0);
                wheel.setMaxValue(23);
                break;
            default:
                wheel.setMinValue(0);
                wheel.setMaxValue(59);
                break;
        }
        wheel.setValue(value);
        wheel.setWrapSelectorWheel(mOptions.cyclic);
        if (index == 0 || index == 1) {
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    updateDayRange();
                }
            });
        }
        return wheel;
    }

    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(mWheels[0].getValue(), mWheels[1].getValue() - 1, 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (mWheels[2].getValue() > max) {
            mWheels[2].setValue(max);
        }
        mWheels[2].setMaxValue(max);
    }

    /** The time the wheels show now. */
    public Date getTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mCalendar.getTimeInMillis());
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.YEAR, mWheels[0].getValue());
        c.set(Calendar.MONTH, mWheels[1].getValue() - 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(mWheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, mWheels[3].getValue());
        c.set(Calendar.MINUTE, mWheels[4].getValue());
        c.set(Calendar.SECOND, mWheels[5].getValue());
        return c.getTime();
    }

    public void returnData() {
        if (mOptions.timeSelectListener != null) {
            mOptions.timeSelectListener.onTimeSelect(getTime(), mRootView);
        }
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public View getDialogContainerLayout() {
        return mRootView;
    }
}
