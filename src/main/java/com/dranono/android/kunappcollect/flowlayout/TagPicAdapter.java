/*
 * TagAdapter subtype for picture tags; it only passes the list up.
 */
package com.dranono.android.kunappcollect.flowlayout;

import java.util.List;

public abstract class TagPicAdapter<T> extends TagAdapter<T> {
    public TagPicAdapter(List<T> datas) {
        super(datas);
    }
}
