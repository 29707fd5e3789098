/*
 * A single-choice row in which tapping a non-editable field opens a choice dialog. Options come
 * from a "value|text,value|text" string. The chosen text is shown in the field, and its value is
 * stored as the field's tag, which getValue returns as a string. A default value can be applied in
 * the constructor or later through setDefaultOn.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.ChooseDialog.ChooseTextCustomInterface;
import com.dranono.android.kunappcollect.ChooseDialog.ChooseTextUtilCustom;
import com.dranono.android.kunappcollect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹窗单选项
 */

public class RecordRadioButtonViewModView2 extends LinearLayout {
    private Activity mActivity;
    private MaterialEditText inputArea;
    private TextView subtitle;//副标题
    private TextView titleText;//标题
    private ImageView dot;//是否必填

    private String OptionValue = "";
    private ImageView copyArea;

    /**
     * Lists the text part of each entry. It preselects currentVal, or the first entry's text when
     * currentVal is empty, so selectDataArray must not be empty.
     */
    public void chooseSelectDialog(final String[] selectDataArray, String currentVal) {
        String currentValue = "";
        ChooseTextUtilCustom chooseUtil = new ChooseTextUtilCustom();
        final List<String> data = new ArrayList<>();
        for (int row = 0; row < selectDataArray.length; row++) {
            data.add(selectDataArray[row].split("\\|")[1]);
        }
        String[] strs = data.toArray(new String[data.size()]);
        if (currentVal.equals("")) {
            currentValue = selectDataArray[0].split("\\|")[1];
        } else {
            currentValue = currentVal;
        }
        chooseUtil.createDialog(mActivity, strs, currentValue, new ChooseTextCustomInterface() {
            @Override
            public void sure(String sl) {
                // Maps the confirmed text back to its value. If several entries share the same
                // text, the last one wins. If none matches, the tag becomes "".
                String newTagValue = "";
                for (int l = 0; l < selectDataArray.length; l++) {
                    String sld = selectDataArray[l].split("\\|")[1];
                    // Despite its name, this holds the value part before "|".
                    String truename = selectDataArray[l].split("\\|")[0];
                    if (sl.equals(sld)) {
                        newTagValue = truename;
                    }
                }
                inputArea.setText(sl);
                inputArea.setTag(newTagValue);
            }
        });
    }

    /**
     * Without a break, the last entry with a matching value supplies the text. An unmatched
     * default shows empty text but still stores defaultValue as the tag. An empty default leaves
     * the field unchanged.
     */
    public void setDefaultOn(String data, String defaultValue) {
        //defaultValue=1
        //data=1|xxx,2|xxxx,3|ddd...
        String defaultText = "";
        String[] arr = data.split(",");
        if (!defaultValue.equals("")) {
            for (int i = 0; i < arr.length; i++) {
                String optionValue = arr[i].split("\\|")[0];
                String sld = arr[i].split("\\|")[1];
                if (defaultValue.equals(optionValue)) {
                    defaultText = sld;
                }
            }
            inputArea.setText(defaultText);
            inputArea.setTag(defaultValue);
        }
    }

    /**
     * If no tag was ever set, concatenating null gives the string "null".
     */
    public String getValue() {
        return inputArea.getTag() + "";
    }

    public RecordRadioButtonViewModView2(final Activity context, String title, String subtitle,
                                         final String data, String defaultValue, int dot, int pos, String customTitle) {
        super(context);
        mActivity = context;
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.record_radiobuttonview2, this, true);
        inputArea = view.findViewById(R.id.inputArea);
        titleText = view.findViewById(R.id.title);//主标题
        this.subtitle = view.findViewById(R.id.subtitle);//副标题
        this.dot = view.findViewById(R.id.dot);
        copyArea = view.findViewById(R.id.copyArea);
        if (dot == 1) {
            this.dot.setVisibility(VISIBLE);
        } else {
            this.dot.setVisibility(GONE);
        }
        if (!customTitle.equals("")) {
            titleText.setText(customTitle);
        } else {
            titleText.setText(title);
        }
        this.subtitle.setText(subtitle.equals("") ? "" : "（" + subtitle + "）");

        // Not focusable, so a tap only triggers the click listener and no text can be typed.
        inputArea.setFocusable(false);
        // The hint is only set when there is no subtitle.
        if (subtitle.equals("")) {
            inputArea.setHint("请选择");
        }

        // Applies the default the same way setDefaultOn does, with the last matching value
        // supplying the text.
        final String[] dataSet = data.split(",");
        if (!defaultValue.equals("")) {
            String defText = "";
            for (int i = 0; i < dataSet.length; i++) {
                String optionValue = dataSet[i].split("\\|")[0];
                String sld = dataSet[i].split("\\|")[1];
                if (defaultValue.equals(optionValue)) {
                    defText = sld;
                }
            }
            inputArea.setText(defText);
            inputArea.setTag(defaultValue);
        }
        inputArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the currently shown text, so the dialog opens on the current choice.
                String[] dataSet = data.split(",");
                chooseSelectDialog(dataSet, inputArea.getText().toString());
            }
        });
    }

}
