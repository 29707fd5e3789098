// Stand-in for NoHttpRxUtils: supplies the dialog shown while a request runs (null for none).
package com.liqi.nohttputils.interfa;

import android.app.Dialog;

public interface OnDialogGetListener {
    Dialog getDialog();
}
