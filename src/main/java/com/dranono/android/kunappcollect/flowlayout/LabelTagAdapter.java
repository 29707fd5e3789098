/*
 * TagAdapter subtype for label tags; it only passes the list up.
 */
package com.dranono.android.kunappcollect.flowlayout;

import java.util.List;

public abstract class LabelTagAdapter<T> extends TagAdapter<T> {
    public LabelTagAdapter(List<T> datas) {
        super(datas);
    }
}
