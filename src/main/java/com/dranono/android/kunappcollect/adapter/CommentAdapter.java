/*
 * Feeds a ListView one plain TextView per comment, built from three parallel lists read at the
 * same index.
 */
package com.dranono.android.kunappcollect.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dranono.android.kunappcollect.utils.DensityUtil;

import java.util.ArrayList;

/**
 * The three lists must be the same length: getCount uses mContents, while getView also indexes
 * mNames and mToNames at each position.
 */
public class CommentAdapter extends BaseAdapter {
    private ArrayList<String> mNames;
    private ArrayList<String> mToNames;
    private ArrayList<String> mContents;
    private Context mContext;

    public CommentAdapter(ArrayList<String> names, ArrayList<String> toNames, ArrayList<String> contents, Context context) {
        mNames = names;
        mToNames = toNames;
        mContents = contents;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null contents list counts as empty.
        return mContents == null ? 0 : mContents.size();
    }

    @Override
    public Object getItem(int position) {
        return mContents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled TextView is reused as is; only a new one gets its 4dp padding.
        if (convertView instanceof TextView) {
            textView = (TextView) convertView;
        } else {
            textView = new TextView(mContext);
            int padding = DensityUtil.dip2px(mContext, 4);
            textView.setPadding(padding, padding, padding, padding);
        }
        String name = mNames.get(position);
        String toName = mToNames.get(position);
        StringBuilder text = new StringBuilder(name);
        // A null or empty target gives name: text, while a target gives name 回复 target: text.
        if (!TextUtils.isEmpty(toName)) {
            text.append(" 回复 ").append(toName);
        }
        text.append(": ").append(mContents.get(position));
        textView.setText(text);
        return textView;
    }
}
