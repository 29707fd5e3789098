package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.view.View;

/**
 * Typed view lookup: the result takes the type the caller assigns it to.
 */
public class Views {

    private Views() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
