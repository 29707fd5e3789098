/*
 * Builds a labelled yes/no row around a SwitchButton, with an optional marker dot shown when
 * isWrite is 1. A checked-change listener copies the switch state into isYes as 1 or 0 and then
 * rewrites the subtitle as 是 or 否. The constructor registers that listener before it sets the
 * initial state. getValue reports isYes, and setDefaultOn resets the switch using the same string
 * rule as the constructor.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;

/**
 * 是否选择控件 开关
 */
public class RecordSwitchViewModView extends LinearLayout {


    private Activity mActivity;

    private TextView titleText;
    private TextView subtitle;

    private ImageView dot;

    private SwitchButton StatusControl;

    /**
     * Starts at 1, which matches the on default for an empty string, so getValue returns 1 until
     * the listener reports a change.
     */
    private int isYes = 1;


    public RecordSwitchViewModView(final Activity activity, String title, String subtitle, String isDefaultYesStr,int isWrite,int copy,String optionVal) {
        super(activity);
        mActivity = activity;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.record_switch_view, this, true);

        StatusControl = (SwitchButton) view.findViewById(R.id.StatusControl);
        dot = (ImageView) view.findViewById(R.id.dot);

        titleText = (TextView) view.findViewById(R.id.title);
        this.subtitle = (TextView) view.findViewById(R.id.subtitle);
        // Only 1 shows the dot; any other value hides it and frees its space.
        if (isWrite==1) {
            dot.setVisibility(VISIBLE);
        } else {
            dot.setVisibility(GONE);
        }
        // A non-empty optionVal replaces the title. optionVal must not be null, because equals is
        // called on it.
        if(!optionVal.equals("")){
            titleText.setText(optionVal);
        }else{
            titleText.setText(title);
        }

        StatusControl.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
              if(isChecked){
                  isYes = 1;
              }else{
                  isYes = 0;
              }
                changeText();
            }
        });
        // An empty string means on; anything else is parsed as an int, so "1" is on and "0" or "2"
        // is off. Non-numeric text throws NumberFormatException.
        int SwitchVal = isDefaultYesStr.equals("") ? 1 : Integer.parseInt(isDefaultYesStr);
        StatusControl.setChecked(SwitchVal==1?true:false);
    }

    /**
     * The subtitle is written only here, so it reflects the last state the listener reported.
     */
    private void changeText(){
        if(isYes==1){
            subtitle.setText("是");
        }else{
            subtitle.setText("否");
        }
    }

    public int getValue(){
        return this.isYes;
    }

    /**
     * Uses the same parsing as the constructor, so an empty string turns the switch on.
     */
    public void setDefaultOn(String isDefaultYesStr){
        int SwitchVal = isDefaultYesStr.equals("") ? 1 : Integer.parseInt(isDefaultYesStr);
        StatusControl.setChecked(SwitchVal==1?true:false);
    }

}
