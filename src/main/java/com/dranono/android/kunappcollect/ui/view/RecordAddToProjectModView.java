/*
 * Shows the chosen project as a tappable row and opens ChooseProjectActivity when it is tapped,
 * passing along the current choice. The chosen project's title is shown in shareToText, and its id
 * is kept as that view's tag. saveChooseProjectId writes the choice, while getChooseProjectId and
 * the click handler read it back from the tag.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.ChooseProjectActivity;
import com.dranono.android.kunappcollect.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordAddToProjectModView extends LinearLayout {

    private View Wrap;
    private TextView shareToText;
    private String OptionValue = "";
    private Activity mActivity;

    public RecordAddToProjectModView(final Activity context) {
        super(context);
        this.mActivity = context;
        View secondInflate = LayoutInflater.from(context).inflate(R.layout.record_add_to_project_view, this, true);
        Wrap = secondInflate.findViewById(R.id.Wrap);
        shareToText = secondInflate.findViewById(R.id.shareToText);

        Wrap.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ChooseProjectActivity.class);
                int chosecProjectId = 0;
                // The tag is set only by saveChooseProjectId, so before any choice the picker
                // receives 0.
                if (shareToText.getTag() != null) {
                    chosecProjectId = (int) shareToText.getTag();
                }
                intent.putExtra("chooseProjectid", chosecProjectId);
                mActivity.startActivity(intent);
            }
        });
    }

    public void saveChooseProjectId(JSONObject optionItem) {
        // If "title" is missing, nothing changes; if only "id" is missing, the title is updated
        // but the previous id tag stays.
        try {
            shareToText.setText((String) optionItem.get("title"));
            shareToText.setTag(optionItem.get("id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Object getChooseProjectId() {
        return shareToText.getTag();
    }
}
