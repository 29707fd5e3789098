/*
 * Shows a row of radio options built from a "value|text,value|text" string. The texts label the
 * buttons, and OptionValue holds the value of the checked option, which getValue returns. Each
 * change recomputes the value and passes the row title, the option text and the value to an
 * optional delegate.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;

import java.util.ArrayList;

/**
 * 单选按钮选项
 */

public class RecordRadioButtonViewModView extends LinearLayout {
    private Activity mActivity;
    private RadioButtonView radioButtonView;
    private TextView subtitle;//副标题
    private TextView titleText;//标题
    private ImageView dot;//是否必填
    private onRadioButtonChangedDelegate mOnRadioButtonChangedDelegate;

    private String OptionValue = "";

    /**
     * Finds the index of the entry whose value equals defaultValue. For example, data
     * "1|A,2|B,3|C" with default "2" gives index 1 and value "2". An empty or unmatched default
     * selects index 0, so the first entry's value becomes the value.
     */
    public void setDefaultOn(String data, String defaultValue) {
        //defaultValue=1
        //data=1|xxx,2|xxxx,3|ddd...
        int defaultOnIndex = 0;
        if (!defaultValue.equals("")) {
            String[] arr = data.split(",");
            for (int i = 0; i < arr.length; i++) {
                String optionValue = arr[i].split("\\|")[0];
                if (defaultValue.equals(optionValue)) {
                    defaultOnIndex = i;
                    break;
                }
            }
        }
        radioButtonView.setDefaultOn(defaultOnIndex);
        OptionValue=getOptionValue(data,defaultOnIndex);
    }

    public String getValue() {
        return OptionValue;
    }

    private ArrayList<String> getOptions(String data) {
        ArrayList<String> resultOptions = new ArrayList<>();
        String[] arr = data.split(",");
        for (int i = 0; i < arr.length; i++) {
            // Every entry needs a "|" followed by text. Otherwise index 1 does not exist and this
            // throws ArrayIndexOutOfBoundsException.
            resultOptions.add(arr[i].split("\\|")[1]);
        }
        return resultOptions;
    }
    /**
     * clickIndex must be within the number of comma-separated entries.
     */
    private String getOptionValue(String data, int clickIndex) {
        String[] arr = data.split(",");
        return arr[clickIndex].split("\\|")[0];
    }

    public RecordRadioButtonViewModView(final Activity context, final String title, String subtitle,
                                        final String data, String defaultValue, int dot,int pos,String customTitle) {
        super(context);
        mActivity = context;
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.record_radiobuttonview, this, true);
        titleText = view.findViewById(R.id.title);//主标题
        this.subtitle = view.findViewById(R.id.subtitle);//副标题
        radioButtonView = view.findViewById(R.id.radioButtonView);
        this.dot = view.findViewById(R.id.dot);
        if (dot == 1) {
            this.dot.setVisibility(VISIBLE);
        } else {
            this.dot.setVisibility(GONE);
        }
        if(!customTitle.equals("")){
            titleText.setText(customTitle);
        }else{
            titleText.setText(title);
        }
        // A non-empty subtitle is wrapped in full-width parentheses. An empty one stays blank.
        this.subtitle.setText(subtitle.equals("") ? "" : "（" + subtitle + "）");
        radioButtonView.setOptions(getOptions(data));
        // Runs after setOptions, so the default index refers to buttons that already exist.
        setDefaultOn(data, defaultValue);

        // The delegate gets the title argument, not customTitle, even when customTitle is the one
        // displayed.
        radioButtonView.setOnRadioButtonChangedListener(new RadioButtonView.OnRadioButtonChangedListener() {
            @Override
            public void onRadioButtonChanged(String optionText, int clickIndex) {
                OptionValue = getOptionValue(data, clickIndex);
                if (mOnRadioButtonChangedDelegate != null) {
                    mOnRadioButtonChangedDelegate.onRadioButtonChanged(title, optionText, OptionValue);
                }
            }
        });
    }

    public void setOnRadioButtonChangedDelegate(onRadioButtonChangedDelegate delegate) {
        mOnRadioButtonChangedDelegate = delegate;
    }

    public interface onRadioButtonChangedDelegate {
        public void onRadioButtonChanged(String title, String optionText, String value);
    }
}
