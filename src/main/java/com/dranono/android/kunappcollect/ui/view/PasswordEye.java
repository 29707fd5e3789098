package com.dranono.android.kunappcollect.ui.view;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Show/hide switch of a password field. The eye is selected (and fully opaque) while the
 * password is readable.
 */
public class PasswordEye {

    public static void toggle(EditText edit, ImageView eye) {
        boolean show = !(edit.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        edit.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        edit.setSelection(edit.getText().length());
        if (eye != null) {
            eye.setSelected(show);
            eye.setAlpha(show ? 1f : 0.5f);
        }
    }
}
