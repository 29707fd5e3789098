/*
 * Collapsible text block: a TextView capped at three lines above a 全文/收起 ('full text'/'collapse')
 * toggle. setText resets to the collapsed state and, once layout has run, shows the toggle only if
 * the text needs more room. Tapping the toggle flips between unlimited lines and three lines.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandTextView1 extends LinearLayout {
    private static final int COLLAPSED_LINES = 3;

    private TextView mContentText;
    private TextView mToggleText;
    private boolean mExpanded;

    public ExpandTextView1(Context context) {
        this(context, null);
    }

    public ExpandTextView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mContentText = new TextView(context);
        mContentText.setMaxLines(COLLAPSED_LINES);
        addView(mContentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mToggleText = new TextView(context);
        mToggleText.setText("全文");
        mToggleText.setVisibility(GONE);
        addView(mToggleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mToggleText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mExpanded = !mExpanded;
                mContentText.setMaxLines(mExpanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
                mToggleText.setText(mExpanded ? "收起" : "全文");
            }
        });
    }

    public void setText(String text) {
        mExpanded = false;
        mContentText.setMaxLines(COLLAPSED_LINES);
        mContentText.setText(text);
        mToggleText.setText("全文");
        // Line counts are known only after layout, so the check is posted to run after the new
        // text has been laid out.
        mContentText.post(new Runnable() {
            @Override
            public void run() {
                // Overflow shows up either as more than three lines or as ellipsized characters on
                // the last line; either one makes the toggle visible.
                mToggleText.setVisibility(mContentText.getLineCount() > COLLAPSED_LINES
                        || (mContentText.getLayout() != null && mContentText.getLayout().getEllipsisCount(mContentText.getLineCount() - 1) > 0)
                        ? VISIBLE : GONE);
            }
        });
    }
}
