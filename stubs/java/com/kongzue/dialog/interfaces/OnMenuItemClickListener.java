// Stand-in for Kongzue DialogV3: callback of a bottom-menu item.
package com.kongzue.dialog.interfaces;

public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
