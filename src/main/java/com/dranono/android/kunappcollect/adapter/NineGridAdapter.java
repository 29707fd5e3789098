/*
 * Abstract source for a picture grid: subclasses give the count, each item's URL, item and id, and
 * build each cell's view, while the context, the raw list and an inflater are kept here for them.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

public abstract class NineGridAdapter {
    protected Context context;
    protected List list;
    protected LayoutInflater mInflater;

    public NineGridAdapter(Context context, List list) {
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    public abstract int getCount();

    public abstract String getUrl(int position);

    public abstract Object getItem(int position);

    public abstract long getItemId(int position);

    public abstract View getView(int position, View convertView);
}
