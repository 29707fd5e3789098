/*
 * Floating action button that opens a vertical list of text labels above itself, built from a
 * menu. The menu is inflated once, in the constructor, from the fabMenu attribute. Each openMenu
 * first asks the listener's onPrepareMenu and then rebuilds the labels from the visible items.
 * Tapping a label reports its item and closes the list, and tapping the button toggles the list.
 * mMenuOpen is the shared state that keeps closeMenu from firing onMenuClosed when nothing is
 * open.
 */
package com.dranono.android.kunappcollect.fabSpeedDial;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.utils.DensityUtil;

public class FabSpeedDial extends LinearLayout {

    /**
     * Callbacks around one open and close cycle: returning false from onPrepareMenu cancels the
     * opening, while this view ignores the result of onMenuItemSelected.
     */
    public interface MenuListener {
        boolean onPrepareMenu(Menu menu);

        boolean onMenuItemSelected(MenuItem menuItem);

        void onMenuClosed();
    }

    private MenuListener mMenuListener;
    private Menu mMenu;
    private LinearLayout mMenuItemsLayout;
    private FloatingActionButton mFab;
    private boolean mMenuOpen;

    public FabSpeedDial(Context context) {
        this(context, null);
    }

    public FabSpeedDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        int menuRes = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FabSpeedDial);
            menuRes = a.getResourceId(R.styleable.FabSpeedDial_fabMenu, 0);
            a.recycle();
        }
        // The PopupMenu only supplies an empty Menu to inflate into and is never shown.
        mMenu = new PopupMenu(context, this).getMenu();
        // With menuRes 0, because there is no attribute or no attrs, the menu stays empty and
        // opening shows an empty list.
        if (menuRes != 0) {
            new android.view.MenuInflater(context).inflate(menuRes, mMenu);
        }
        mMenuItemsLayout = new LinearLayout(context);
        mMenuItemsLayout.setOrientation(VERTICAL);
        mMenuItemsLayout.setGravity(Gravity.END);
        // The list is hidden until openMenu runs. It is added before the button, so it sits above
        // the button in this vertical layout.
        mMenuItemsLayout.setVisibility(GONE);
        addView(mMenuItemsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mFab = new FloatingActionButton(context);
        mFab.setId(R.id.fab);
        mFab.setImageResource(R.drawable.fab_speed_dial_add);
        LayoutParams fabParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The same margin, 16 in dp through DensityUtil.dip2px, goes on all four sides of the
        // button.
        int margin = DensityUtil.dip2px(context, 16);
        fabParams.setMargins(margin, margin, margin, margin);
        addView(mFab, fabParams);
        mFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpen()) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
    }

    public void setMenuListener(MenuListener menuListener) {
        mMenuListener = menuListener;
    }

    public boolean isMenuOpen() {
        return mMenuOpen;
    }

    public void openMenu() {
        // A listener that returns false keeps the list hidden and mMenuOpen unchanged. With no
        // listener the menu always opens.
        if (mMenuListener != null && !mMenuListener.onPrepareMenu(mMenu)) {
            return;
        }
        // The labels are rebuilt on each opening, so items changed in onPrepareMenu show up;
        // without clearing, old labels would stack below the new ones.
        mMenuItemsLayout.removeAllViews();
        int padding = DensityUtil.dip2px(getContext(), 8);
        for (int i = 0; i < mMenu.size(); i++) {
            final MenuItem item = mMenu.getItem(i);
            // Hidden items get no label, so the list shows only what is visible at this moment.
            if (!item.isVisible()) {
                continue;
            }
            TextView label = new TextView(getContext());
            label.setText(item.getTitle());
            // The horizontal padding is twice the vertical: with 8 the sides get 16 and the top
            // and bottom get 8.
            label.setPadding(padding * 2, padding, padding * 2, padding);
            label.setBackgroundResource(R.color.white);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenuListener != null) {
                        mMenuListener.onMenuItemSelected(item);
                    }
                    // Closing runs after the listener, so onMenuClosed always follows
                    // onMenuItemSelected for a label tap.
                    closeMenu();
                }
            });
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A right margin of 16 lines the labels up with the button's own 16 margin.
            lp.setMargins(0, padding, DensityUtil.dip2px(getContext(), 16), 0);
            mMenuItemsLayout.addView(label, lp);
        }
        mMenuItemsLayout.setVisibility(VISIBLE);
        mMenuOpen = true;
    }

    public void closeMenu() {
        // The guard makes repeated close calls do nothing, so onMenuClosed fires once per opening.
        if (!mMenuOpen) {
            return;
        }
        mMenuItemsLayout.setVisibility(GONE);
        mMenuOpen = false;
        if (mMenuListener != null) {
            mMenuListener.onMenuClosed();
        }
    }
}
