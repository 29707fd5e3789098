/*
 * Shows a small row of text actions, filled by default with "赞" and "评论", each a white text view
 * on a dark strip. A click on an item dismisses the popup and then reports the item and its index
 * to the listener. showPopupWindow works as a toggle: while the popup is shown it closes it, and
 * otherwise it places the strip just left of the anchor, vertically centered on it. Items added to
 * the list from getmActionItems appear only after update() rebuilds the row.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranono.android.kunappcollect.model.ActionItem;
import com.dranono.android.kunappcollect.utils.DensityUtil;

import java.util.ArrayList;

public class SnsPopupWindow extends PopupWindow {

    public interface OnItemClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private final Context mContext;
    private final LinearLayout mContentLayout;
    private final ArrayList<ActionItem> mActionItems = new ArrayList<>();
    private OnItemClickListener mItemClickListener;

    public SnsPopupWindow(Context context) {
        super(context);
        mContext = context;
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mContentLayout.setBackgroundColor(Color.parseColor("#4c4c4c"));
        setContentView(mContentLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Focusable and outside-touchable so a touch outside the popup closes it; the drawable is
        // transparent so only the strip's own color shows.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mActionItems.add(new ActionItem("赞"));
        mActionItems.add(new ActionItem("评论"));
        buildItems();
    }

    /**
     * Returns the live list, not a copy; edits show up only after update() rebuilds the row.
     */
    public ArrayList<ActionItem> getmActionItems() {
        return mActionItems;
    }

    public void setmItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public void update() {
        // Rebuilds the item views before the base update so edits made to the action list appear.
        buildItems();
        super.update();
    }

    private void buildItems() {
        // Old item views are removed first so repeated builds do not add duplicates.
        mContentLayout.removeAllViews();
        int padding = DensityUtil.dip2px(mContext, 10);
        for (int i = 0; i < mActionItems.size(); i++) {
            final ActionItem item = mActionItems.get(i);
            final int position = i;
            TextView itemView = new TextView(mContext);
            itemView.setText(item.mTitle);
            itemView.setTextColor(Color.WHITE);
            itemView.setPadding(padding * 2, padding, padding * 2, padding);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling back, so the listener sees the popup already
                    // closed.
                    dismiss();
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(item, position);
                    }
                }
            });
            mContentLayout.addView(itemView);
        }
    }

    public void showPopupWindow(View parent) {
        if (isShowing()) {
            dismiss();
            return;
        }
        // Measured by hand because the content has not been laid out before showing, and its size
        // is needed to place it.
        mContentLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // Example: an anchor at (500, 300) with height 60 and a 200×40 strip gives x = 300 and y =
        // 300 + (60 − 40) / 2 = 310, so the strip's right edge meets the anchor's left edge.
        int x = location[0] - mContentLayout.getMeasuredWidth();
        int y = location[1] + (parent.getHeight() - mContentLayout.getMeasuredHeight()) / 2;
        showAtLocation(parent, android.view.Gravity.NO_GRAVITY, x, y);
    }
}
