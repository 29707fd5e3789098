package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter for search results: one layout per row, bound through {@link ViewHolder} with the search key, so
 * subclasses can highlight the matched text.
 */
public abstract class CommonAdapter2<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mData;
    private int mLayoutId;
    private String mSearchKey;

    public CommonAdapter2(Context context, List<T> data, int layoutId, String searchKey) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
        mSearchKey = searchKey;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, position, mSearchKey);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, int position, String searchKey);
}
