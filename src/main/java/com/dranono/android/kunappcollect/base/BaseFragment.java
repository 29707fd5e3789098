package com.dranono.android.kunappcollect.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.dranono.android.kunappcollect.dialog.CustomProgressDialog;
import com.liqi.nohttputils.interfa.OnDialogGetListener;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the app's fragments. It supplies the loading dialog that RxNoHttpUtils shows while a request of
 * setOnDialogGetListener(this) runs, and closes it on demand.
 */
public abstract class BaseFragment extends SupportFragment implements OnDialogGetListener {

    private Dialog mDialog;

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public Dialog getDialog() {
        if (_mActivity == null || _mActivity.isFinishing()) {
            return null;
        }
        if (mDialog == null) {
            mDialog = CustomProgressDialog.Init(_mActivity, "加载中...", true, null);
        }
        return mDialog;
    }

    /** Closes the loading dialog if it is showing. */
    public void closeDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /** The page takes its own taps (none reach a fragment below it) and a tap on it hides the keyboard. */
    protected void initClickEvent(View view) {
        view.setClickable(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();
            }
        });
    }

    @Override
    public void onDestroyView() {
        closeDialog();
        super.onDestroyView();
    }
}
