/*
 * The tab is built entirely in code. A centered vertical icon-and-title column fills the frame,
 * and the unread badge sits above it as a second child of the frame. setUnreadCount writes the
 * badge text and visibility, and getUnreadCount parses the number back from that text, so the
 * badge view is the only place the count is stored.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.DensityUtil;

/**
 * A bottom bar tab: icon over title, with a red unread count in the top right corner that is
 * hidden while the count is 0.
 */
public class BottomBarTab extends FrameLayout {

    private ImageView mIcon;
    private TextView mTvTitle;
    private TextView mTvUnreadCount;

    public BottomBarTab(Context context, int icon, CharSequence title) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIcon = new ImageView(context);
        mIcon.setImageResource(icon);
        // Sizes go through dp2px so the tab scales with screen density.
        int iconSize = DensityUtil.dp2px(context, 22);
        content.addView(mIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

        mTvTitle = new TextView(context);
        mTvTitle.setText(title);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTvTitle.setTextColor(getResources().getColor(R.color.grey_600));
        content.addView(mTvTitle, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mTvUnreadCount = new TextView(context);
        mTvUnreadCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        mTvUnreadCount.setTextColor(0xffffffff);
        mTvUnreadCount.setGravity(Gravity.CENTER);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xffe53935);
        mTvUnreadCount.setBackground(dot);
        mTvUnreadCount.setVisibility(GONE);
        int dotSize = DensityUtil.dp2px(context, 16);
        // The badge starts at top center and is then shifted 17dp right and 3dp down. With a 16dp
        // badge and a 22dp centered icon, its left edge sits 9dp right of center, overlapping the
        // icon's top right corner.
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        dotParams.leftMargin = DensityUtil.dp2px(context, 17);
        dotParams.topMargin = DensityUtil.dp2px(context, 3);
        addView(mTvUnreadCount, dotParams);
    }

    public void setUnreadCount(int num) {
        // Zero or a negative number clears the text, which getUnreadCount reads back as 0.
        if (num <= 0) {
            mTvUnreadCount.setText("");
            mTvUnreadCount.setVisibility(GONE);
        } else {
            // Counts above 99 are capped in the display: 150 shows "99+", and 7 shows "7".
            mTvUnreadCount.setText(num > 99 ? "99+" : String.valueOf(num));
            mTvUnreadCount.setVisibility(VISIBLE);
        }
    }

    public int getUnreadCount() {
        String text = mTvUnreadCount.getText().toString();
        if (text.length() == 0) {
            return 0;
        }
        // The capped text cannot give back the true count: after setUnreadCount(150) this returns
        // 99.
        if (text.equals("99+")) {
            return 99;
        }
        // Any other text is the plain number written by setUnreadCount.
        return Integer.parseInt(text);
    }
}
