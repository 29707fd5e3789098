/*
 * Shows a dialog with two text fields for a value stored as "prefix,number", fills them from the
 * given text, and returns the edited pair through ChooseTextInterface.sure. createDialog must run
 * first, because onClick uses the dialog, the fields and the callback it stores. Sure rejects an
 * empty number with a toast and keeps the dialog open; an empty prefix is allowed and gives
 * ",number".
 */
package com.dranono.android.kunappcollect.ChooseDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.ToastUtil;

public class ChooseCollectNumberUtil implements View.OnClickListener {
    AlertDialog dialog;
    Context context;
    TextView tvCancel, tvSure;
    ChooseTextInterface numberInterface;

    String newText;

    EditText prefix;
    EditText num;

    public void createDialog(Context c, String text, int inputtype, ChooseTextInterface chooseTextInterface) {
        this.context = c;
        this.numberInterface = chooseTextInterface;
        this.newText = text;
        dialog = new AlertDialog.Builder(c).create();
        dialog.show();
        // Clearing these flags lets the EditTexts inside an AlertDialog take focus and bring up
        // the keyboard; SOFT_INPUT_STATE_VISIBLE asks for the keyboard to show at once.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_collect_number);
        tvCancel = (TextView) window.findViewById(R.id.tvCancel);
        tvSure = (TextView) window.findViewById(R.id.tvSure);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);

        // text needs a non-empty part after its first comma: "A,12" gives A and 12, while "A,"
        // splits into one element, so index 1 throws.
        String prefixText = text.split(",")[0];
        String numText = text.split(",")[1];


        prefix = (EditText) window.findViewById(R.id.prefix);
        num = (EditText) window.findViewById(R.id.num);

        prefix.setText(prefixText);
        num.setText(numText);
        // Places the cursor at the end of each pre-filled value.
        prefix.setSelection(prefixText.length());
        num.setSelection(numText.length());

        setNomal();
    }

    private void setNomal() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel: {
                dialog.dismiss();
                break;
            }
            case R.id.tvSure: {
                String prefixText = prefix.getText().toString();
                String numText = num.getText().toString();
                // Example: prefix "B" and number "3" give "B,3"; prefix "" and number "5" skip
                // this branch and give ",5".
                if (!prefixText.equals("") && !numText.equals("")) {
                    newText = prefixText + "," + numText;
                    dialog.dismiss();
                    numberInterface.sure(newText);
                } else {
                    // An empty number shows a short toast and leaves the dialog open; newText
                    // keeps its last value.
                    if (numText.equals("")) {
                        ToastUtil.getShortToastByString(Myapplication.getContext(),"数字不能为空");
                    }else {
                        newText =","+numText;
                        dialog.dismiss();
                        numberInterface.sure(newText);
                    }
                }
                break;
            }
        }
    }
}
