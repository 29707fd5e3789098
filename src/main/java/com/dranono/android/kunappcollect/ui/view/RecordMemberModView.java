/*
 * Builds a form row for the people taking part in a record, configured from one JSON field
 * description, with the chosen people shown as tappable labels in a flow layout. The constructor
 * reads the JSON keys into fields and sets the title, hint, required dot and copy button.
 * initTagFlowLayout then swaps in a person list and rebuilds the labels. Tapping the hint or the
 * add button starts activities for result, so their results arrive in the host activity. Tapping a
 * label goes to RecordAddAndShowActivity.checkDelLabel, and the copy button posts a
 * "copyLastRecord" event on the default EventBus carrying the stored field settings.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.AddLabel;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.RecordAddAndShowActivity;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.flowlayout.FlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelFlowLayout;
import com.dranono.android.kunappcollect.flowlayout.LabelTagAdapter;
import com.dranono.android.kunappcollect.flowlayout.TagView;
import com.dranono.android.kunappcollect.google.zxing.activity.CaptureActivity;
import com.dranono.android.kunappcollect.model.PersonnelType;
import com.dranono.android.kunappcollect.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谁在参与
 */

public class RecordMemberModView extends LinearLayout implements View.OnClickListener {
    private Activity mActivity;
    private View addPeople;
    private TextView subtitle;//副标题
    private TextView title;//标题
    private ImageView dot;//是否必填
    private TextView etqs;
    private View labelwrap;
    private LabelFlowLayout tagFlowLayout;
    /**
     * The list getValue returns. It starts empty, and initTagFlowLayout replaces the reference
     * rather than copying the elements.
     */
    private List<PersonnelType> LabelarticleList = new ArrayList<>();

    private InputModViewClickCallback callback;
    private JSONObject labels = new JSONObject();
    private View copyArea;
    //全局变量
    private String globalViewTag;
    /**
     * The constructor's try block sets these fields, with globalViewTag first. A missing key
     * throws and stops the block, which leaves every later field null. The copy event sends them
     * on unchanged.
     */
    private String globalDefaultValue;
    private String globalViewStyle;//布局样式
    private String globalData;
    private String globalChild;

    /**
     * Returns the list last given to initTagFlowLayout, or the initial empty list, as the live
     * object.
     */
    public List<PersonnelType> getValue() {
        return LabelarticleList;
    }

    public void setInputModViewClickCallback(InputModViewClickCallback callback) {
        this.callback = callback;
    }

    public interface InputModViewClickCallback {
        public void onRight1Click();

        public void onRight2Click();

        public void onBackClick();
    }

    /**
     * Can be called again for each new list. Every call installs a fresh adapter and fresh
     * listeners on the same flow layout.
     */
    public void initTagFlowLayout(List<PersonnelType> list) {
        LabelarticleList = list;
        final LayoutInflater inflater = LayoutInflater.from(mActivity);
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // With an empty list the label area is hidden and the etqs prompt is shown, so the user
        // has something to tap to add people. With one or more people the two swap.
        if (list.size() == 0) {
            labelwrap.setVisibility(View.GONE);
            etqs.setVisibility(View.VISIBLE);
        } else {
            labelwrap.setVisibility(View.VISIBLE);
            etqs.setVisibility(View.GONE);
        }
        tagFlowLayout.setLayoutParams(layoutParams);
        tagFlowLayout.setAdapter(new LabelTagAdapter<PersonnelType>(list) {
            private TextView tvTitle;

            @Override
            public View getView(FlowLayout parent, int position, PersonnelType bean) {
                View view;
                // People whose id is 0 get the item_my_label2 layout. Every other id gets
                // item_my_label.
                if (bean.getId() == 0) {
                    view = inflater.inflate(R.layout.item_my_label2, (ViewGroup) tagFlowLayout, false);
                } else {
                    view = inflater.inflate(R.layout.item_my_label, (ViewGroup) tagFlowLayout, false);
                }
                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The 15 right margin is in raw pixels, not dp, and separates neighbouring labels.
                layoutParams1.setMargins(0, 0, 15, 0);
                view.setLayoutParams(layoutParams1);
                // tvTitle is a field of the anonymous adapter that each getView call overwrites.
                // It is only used within that call.
                tvTitle = view.findViewById(R.id.labelText);

                tvTitle.setText(bean.getTruename());
                // The person's id is kept as the text view's tag.
                tvTitle.setTag(bean.getId());
                return view;
            }
        });

        tagFlowLayout.setOnTagClickListener(new LabelFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(TagView tagView, int position, FlowLayout parent) {
                // Reads the shown name back from the tapped label. The cast on the next line needs
                // the host activity to be RecordAddAndShowActivity, or it throws
                // ClassCastException.
                TextView etLabelText = tagView.findViewById(R.id.labelText);
                ((RecordAddAndShowActivity) mActivity).checkDelLabel(etLabelText.getText().toString(), position);
                // Returning true marks the tap as handled.
                return true;
            }
        });
        tagFlowLayout.setOnSelectListener(new LabelFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
            }
        });
    }

    public RecordMemberModView(final Activity context, JSONObject eachObject, String defaultTitle) {
        super(context);
        mActivity = context;
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.record_member, this, true);

        title = view.findViewById(R.id.title);//主标题
        subtitle = view.findViewById(R.id.subtitle);//副标题
        dot = view.findViewById(R.id.dot);//是否为必填项
        etqs = view.findViewById(R.id.etqs);
        labelwrap = view.findViewById(R.id.labelwrap);
        tagFlowLayout = view.findViewById(R.id.id_flowlayout);
        addPeople = view.findViewById(R.id.addPeople);
        copyArea = view.findViewById(R.id.copyArea);

        String selfTitle = "";
        String holder = "";
        int required = 0;
        int isCopy = 0;
        // Keys are read in this order. A missing key throws JSONException, and the locals keep
        // their defaults of "" and 0. For example, if "copy" is missing, holder, required and
        // selfTitle stay at their defaults, and isCopy of 0 hides the copy area.
        try {
            globalViewTag = eachObject.getString("f");
            globalDefaultValue = eachObject.getString("default");
            globalViewStyle = eachObject.getString("style");
            isCopy = eachObject.getInt("copy");
            holder = eachObject.getString("holder");
            required = eachObject.getInt("req");
            selfTitle = eachObject.getString("self");
            // "child" must be a JSON array. It is stored as its string form.
            globalChild = eachObject.getJSONArray("child").toString();
            globalData = eachObject.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty "self" value falls back to the defaultTitle argument.
        if (!selfTitle.equals("")) {//自定义
            title.setText(selfTitle);
        } else {
            title.setText(defaultTitle);
        }
        if (!holder.equals("")) {//自定义
            etqs.setHint(holder);
        } else {
            etqs.setHint("可选择多个");
        }

        etqs.setOnClickListener(this);
        addPeople.setOnClickListener(this);
        // Only the exact value 1 shows the required dot. Any other number hides it.
        if (required == 1) {
            dot.setVisibility(View.VISIBLE);
        } else {
            dot.setVisibility(View.GONE);
        }
        if (isCopy == 1) {//可复制
            copyArea.setVisibility(View.VISIBLE);
        } else {
            copyArea.setVisibility(View.GONE);
        }
        // The copy area uses its own listener, while etqs and addPeople go through this view's
        // onClick.
        copyArea.setOnClickListener(clickListener);
    }

    /**
     * As a field initializer this is assigned before the constructor body runs, so it is already
     * non-null when the constructor installs it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.copyArea://点击复制最近的一条
                    // Field order in the event is: action name, style, tag, data, default value,
                    // child JSON.
                    EventBus.getDefault().post(new PostEvent("copyLastRecord", globalViewStyle,
                            globalViewTag, globalData, globalDefaultValue, globalChild));
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.etqs:
                Intent intent = new Intent(mActivity, AddLabel.class);
                // Uses request code 102, the same code as the plain-add entry in the popup, so the
                // host activity gets both results under one code.
                mActivity.startActivityForResult(intent, 102);
                break;
            case R.id.addPeople:
                // A new popup is built on every tap. It is offset 15 dp upward, converted to
                // pixels by DensityUtil.
                CommonPopupWindow popupWindow = new CommonPopupWindow(mActivity, R.layout.popup_window_add_member);
                popupWindow.showPopupWindow(view, 0, -DensityUtil.dp2px(mActivity, 15));
                View addPeopleScan = popupWindow.getPopContentView().findViewById(R.id.addPeopleScan);
                View addPeopleNormal = popupWindow.getPopContentView().findViewById(R.id.addPeopleNormal);
                addPeopleScan.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent openCameraIntent = new Intent(mActivity, CaptureActivity.class);
                        // The scan path reports under config.REQUEST_SCAN_CODE_COLL_MEMBER, which
                        // keeps scanned results apart from code 102.
                        mActivity.startActivityForResult(openCameraIntent, config.REQUEST_SCAN_CODE_COLL_MEMBER);
                        popupWindow.dismiss();
                    }
                });
                addPeopleNormal.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent1 = new Intent(mActivity, AddLabel.class);
                        mActivity.startActivityForResult(intent1, 102);
                        popupWindow.dismiss();
                    }
                });
                break;
        }
    }
}
