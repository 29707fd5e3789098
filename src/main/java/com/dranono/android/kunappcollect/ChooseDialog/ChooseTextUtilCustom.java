/*
 * Shows a dialog with a NumberPicker over a fixed list of strings, opens it on the entry equal to
 * current, and on confirm passes the chosen string to a ChooseTextCustomInterface. createDialog
 * must run before any click reaches onClick, since it sets every field.
 */
package com.dranono.android.kunappcollect.ChooseDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;

public class ChooseTextUtilCustom implements View.OnClickListener {
    AlertDialog dialog;
    TextView tvCancel, tvSure;
    NumberPicker npText;
    String[] options;
    ChooseTextCustomInterface textInterface;

    public void createDialog(Context c, String[] options, String current, ChooseTextCustomInterface chooseTextInterface) {
        this.options = options;
        this.textInterface = chooseTextInterface;
        dialog = new AlertDialog.Builder(c).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_choose_text_custom);
        tvCancel = (TextView) window.findViewById(R.id.tvCancel);
        tvSure = (TextView) window.findViewById(R.id.tvSure);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        npText = (NumberPicker) window.findViewById(R.id.npText);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard, so values are chosen only by scrolling.
        npText.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Displayed values are cleared before the range is set and attached after, so the array
        // always matches a range of 0 to length-1.
        npText.setDisplayedValues(null);
        npText.setMinValue(0);
        npText.setMaxValue(Math.max(options.length - 1, 0));
        npText.setDisplayedValues(options.length > 0 ? options : null);
        npText.setWrapSelectorWheel(false);
        // Picks the first equal entry: options {"a","b","c"} with current "b" opens on index 1,
        // and a current that isn't found opens on index 0.
        int selected = 0;
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(current)) {
                selected = i;
                break;
            }
        }
        npText.setValue(selected);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvCancel) {
            dialog.dismiss();
        } else if (id == R.id.tvSure) {
            dialog.dismiss();
            // With no options, confirm just closes the dialog without calling back.
            if (options.length > 0) {
                textInterface.sure(options[npText.getValue()]);
            }
        }
    }
}
