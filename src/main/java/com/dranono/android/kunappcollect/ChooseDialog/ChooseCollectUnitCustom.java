/*
 * Builds a dialog of editable fields from a JSON array of field descriptors, drawing each as a
 * radio-button view or a bubble seek-bar view, and returns the edited values when Sure is pressed.
 * createDialog sets the layout, then childrenToViewMods creates one view for each descriptor whose
 * style is not empty, placing descriptors that share a "line" number side by side in one
 * horizontal row. newValueMap is seeded with each field's starting value keyed by display name,
 * and the two view delegates update it. Sure passes the map to ChooseUnitsInterface; Cancel only
 * dismisses.
 */
package com.dranono.android.kunappcollect.ChooseDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialog;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.ui.view.RecordBubbleSeekBarModView;
import com.dranono.android.kunappcollect.ui.view.RecordRadioButtonViewModView;
import com.dranono.android.kunappcollect.ui.view.SegmentedGroup;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.xw.repo.BubbleSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCollectUnitCustom implements
        View.OnClickListener,
        RecordBubbleSeekBarModView.onProgressChangedDelegate,
        RecordRadioButtonViewModView.onRadioButtonChangedDelegate {

    private AlertDialog dialog;

    private TextView tvCancel;
    private TextView tvSure;

    private ChooseUnitsInterface chooseUnitsInterface;
    /**
     * Current value for each field, keyed by the name given to its view; this same map object goes
     * to the callback.
     */
    private Map<String,String> newValueMap=new HashMap<>();

    private Activity mActivity;
    private SegmentedGroup mSegmentedGroup;

    private BubbleSeekBar n0;
    private BubbleSeekBar n1;
    private BubbleSeekBar n2;
    private View huoti;

    private ViewGroup viewRoot;


    /**
     * Rows created during one childrenToViewMods call, each tagged with its line number for
     * grouping.
     */
    private List<LinearLayout> addViewList = new ArrayList<>();

    private CustomProgressDialog progressDialog = null;



    public void createDialog(Activity activity, Map<String,String> hashMap, String jsonStr, ChooseUnitsInterface chooseUnitsInterface) {
        this.mActivity = activity;
        this.chooseUnitsInterface = chooseUnitsInterface;
        dialog = new AlertDialog.Builder(activity).create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window!=null){
           window.setContentView(R.layout.dialog_unit_picker_custom);
        }

        // viewRoot must exist in the layout, because every generated row is appended to it.
        viewRoot = (ViewGroup) window.findViewById(R.id.viewRoot);

        // Rows are built before the buttons are wired; a JSON error ends the build early, but the
        // dialog still opens with the rows added so far.
        this.childrenToViewMods(jsonStr,hashMap);

        tvCancel = window.findViewById(R.id.tvCancel);
        tvSure = window.findViewById(R.id.tvSure);
        tvCancel.setOnClickListener(this);
        tvSure.setOnClickListener(this);
    }

    public void childrenToViewMods(String jsonStr, Map<String, String> updateJsonObj) {

        // A descriptor's "f" selects an entry in this pool, whose "name" becomes the display name
        // and map key; a missing entry throws JSONException and stops the loop.
        JSONObject fieldPool = DataUtil.getFieldPool();

        try {

            LinearLayout.LayoutParams layParaWrap = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Both halves have width 0 and weight 1, so two fields on one line split the width
            // equally; the right half adds a 15 dp left margin.
            LinearLayout.LayoutParams layParaHalfLeft = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            LinearLayout.LayoutParams layParaHalfRight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            layParaHalfRight.leftMargin = DensityUtil.dp2px(mActivity, 15f);

            JSONArray jsonArray = new JSONArray(jsonStr);

            for (int i = 0; i < jsonArray.length(); i++) {

                // Every key read here except "data" must be present: getString and getInt throw
                // JSONException for a missing key, which skips all remaining descriptors.
                JSONObject object = jsonArray.getJSONObject(i);
                String f = object.getString("f");
                int type = object.getInt("type");
                String defaultValue = object.getString("default");
                String style = object.getString("style");
                int line = object.getInt("line");
                int copy = object.getInt("copy");
                String holder = object.getString("holder");
                int req = object.getInt("req");
                String self = object.getString("self");
                JSONObject jsonObject = fieldPool.getJSONObject(f);
                String name = jsonObject.getString("name");
                String data = object.has("data") ? object.getString("data") : "";

                //自传入的值优先使用
                if (updateJsonObj!=null){
                    // When a map is passed, its value for the name replaces the descriptor
                    // default, even when the map has no such key and returns null.
                    defaultValue = updateJsonObj.get(name);
                }



                // An empty style means the descriptor gets no view and no entry in newValueMap.
                if (!style.equals("")) {

                    LinearLayout hLay = new LinearLayout(mActivity);
                    hLay.setLayoutParams(layParaWrap);
                    hLay.setOrientation(LinearLayout.HORIZONTAL);
                    hLay.setTag(line);

                    // A new tagged row is made for every drawn descriptor, even when the field
                    // will join an earlier row.
                    addViewList.add(hLay);


                    LinearLayout childView;

                    if (style.equals("single")) {

                        RecordRadioButtonViewModView recordRadioButtonView = new RecordRadioButtonViewModView(mActivity, name, holder, data, defaultValue, 0, 0, self);

                        childView = recordRadioButtonView;
                        recordRadioButtonView.setOnRadioButtonChangedDelegate(this);


                    } else {
                        RecordBubbleSeekBarModView recordBubbleSeekBarView = new RecordBubbleSeekBarModView(mActivity, name, holder, defaultValue, self);
                        childView = recordBubbleSeekBarView;
                        recordBubbleSeekBarView.setOnProgressChangedDelegate(this);
                    }

                    if (this.getHasSameLineParentView(line).getChildCount() == 0) {

                        childView.setLayoutParams(layParaHalfLeft);

                    } else {
                        childView.setLayoutParams(layParaHalfRight);
                    }

                    this.getHasSameLineParentView(line).addView(childView);
                    viewRoot.addView(hLay);

                    newValueMap.put(name,defaultValue);

                }
            }
            // Resetting the list keeps a later call from placing fields into rows from an earlier
            // build.
            addViewList = new ArrayList<>();
        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

    /**
     * Returns the first row in addViewList tagged with line. With no match it returns the last
     * row, or a new unattached layout when the list is empty. In childrenToViewMods the row just
     * added always gives a match.
     */
    private LinearLayout getHasSameLineParentView(int line) {
        LinearLayout linearLayout = new LinearLayout(mActivity);

        for (int i = 0; i < addViewList.size(); i++) {
            linearLayout = addViewList.get(i);

            if ((int) linearLayout.getTag() == line) {

                break;
            }

        }

        return linearLayout;
    }








    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel: {
                dialog.dismiss();
                break;
            }
            case R.id.tvSure: {
                // Dismisses first, then passes the live map, which holds the seeded values plus
                // any changes reported by the delegates.
                dialog.dismiss();
                chooseUnitsInterface.sure(newValueMap);

                break;
            }
        }
    }

    @Override
    public void onProgressChanged(String f, String defaultValue) {
        //物模被重新修改的值
        newValueMap.put(f,defaultValue);
    }

    @Override
    public void onRadioButtonChanged(String f, String data, String defaultValue) {
        // Only the new value is stored under f; the data argument is not kept.
        this.newValueMap.put(f,defaultValue);
    }
}
