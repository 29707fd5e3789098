/*
 * Shows a block of text that folds down to a line limit, with a clickable label under it that
 * switches between folded and full text. setContent first lays the text out with no line limit,
 * then posts a step that reads the real line count once layout has run and hands it to applyState.
 * applyState hides the label when the text fits within the limit, and otherwise applies the limit
 * and the label text that match mCollapsed. A click on the label flips mCollapsed and runs
 * applyState again, reusing the stored count.
 */
package com.dranono.android.kunappcollect.ui.view.ExpandableTextView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开/收起的文本：超过 mMaxCollapsedLines 行时折叠，并显示“全文”/“收起”切换。
 */
public class ExpandableTextView extends LinearLayout {

    private static final int DEFAULT_MAX_COLLAPSED_LINES = 4;

    private TextView mContentView;
    private TextView mToggleView;
    /**
     * Line limit used while folded; nothing here changes it from the default of 4.
     */
    private int mMaxCollapsedLines = DEFAULT_MAX_COLLAPSED_LINES;
    private boolean mCollapsed = true;
    private String mContent = "";
    /**
     * Line count of the current text; -1 means it has not been measured since the last setContent.
     */
    private int mTotalLines = -1;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);

        mContentView = new TextView(context);
        mContentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mContentView.setTextColor(Color.parseColor("#232323"));
        mContentView.setLineSpacing(0, 1.2f);
        addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mToggleView = new TextView(context);
        mToggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mToggleView.setTextColor(Color.parseColor("#4B78B3"));
        mToggleView.setText("全文");
        mToggleView.setVisibility(GONE);
        mToggleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCollapsed = !mCollapsed;
                applyState();
            }
        });
        addView(mToggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setContent(String content) {
        mContent = content == null ? "" : content;
        mCollapsed = true;
        mTotalLines = -1;
        // Lifts any earlier limit so that the line count read after layout is the full count, not
        // the folded one.
        mContentView.setMaxLines(Integer.MAX_VALUE);
        mContentView.setText(mContent);
        mToggleView.setVisibility(GONE);
        // Posted because the line count is only known once the new text has been laid out.
        mContentView.post(new Runnable() {
            @Override
            public void run() {
                mTotalLines = mContentView.getLineCount();
                applyState();
            }
        });
    }

    private void applyState() {
        if (mTotalLines <= mMaxCollapsedLines) {
            mToggleView.setVisibility(GONE);
            // With no count yet (-1) it stays at the folded limit. A measured count of at most the
            // limit means all lines fit, so nothing is cut. For example, a 3-line text with a
            // limit of 4 shows all 3 lines and no label, while a 7-line text falls through to the
            // code below and shows 4 lines with "全文".
            mContentView.setMaxLines(mTotalLines < 0 ? mMaxCollapsedLines : Integer.MAX_VALUE);
            return;
        }
        mToggleView.setVisibility(VISIBLE);
        mContentView.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
        mToggleView.setText(mCollapsed ? "全文" : "收起");
    }
}
