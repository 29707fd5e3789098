// Stand-in for Kongzue DialogV3: called after a dialog has closed.
package com.kongzue.dialog.interfaces;

public interface OnDismissListener {
    void onDismiss();
}
