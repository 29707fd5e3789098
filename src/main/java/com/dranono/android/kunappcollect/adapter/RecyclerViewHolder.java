/*
 * A generic RecyclerView holder that looks up child views of its item by id and keeps them, so
 * repeated binds of a recycled row skip the view-tree search. The typed getters cast the stored
 * view to the requested widget class. The setters write text, visibility, background or click
 * listeners and return the holder, so calls can be chained.
 */
package com.dranono.android.kunappcollect.adapter;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    /**
     * Maps each view id to its view; it is filled lazily, one id at a time, and lasts for the
     * holder's lifetime.
     */
    private SparseArray<View> mViews;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        mViews = new SparseArray<View>();
    }

    public View getItemView(){
        return itemView;
    }

    /**
     * The cast is unchecked and the caller's target type decides it, so a wrong type fails with a
     * ClassCastException at the call site. A missing id stores null, so that id is searched again
     * on every call.
     */
    private <T extends View> T findViewById(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getView(int viewId) {
        return findViewById(viewId);
    }

    public RecyclerView getRecyclerView(int viewId){
        return (RecyclerView)findViewById(viewId);
    }

    public TextView getTextView(int viewId) {
        return (TextView)getView(viewId);
    }

    public Button getButton(int viewId) {
        return (Button)getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return (ImageView)getView(viewId);
    }

    public FloatingActionButton getFloatingActionButton(int viewId) {
        return (FloatingActionButton)getView(viewId);
    }

    public ImageButton getImageButton(int viewId) {
        return (ImageButton)getView(viewId);
    }

    public EditText getEditText(int viewId) {
        return (EditText)getView(viewId);
    }

    public ProgressWheel getProgressWheel(int viewId) {
        return (ProgressWheel)getView(viewId);
    }

    /**
     * A String or SpannableStringBuilder argument picks its exact overload and any other
     * CharSequence picks the third; all three behave the same.
     */
    public RecyclerViewHolder setText(int viewId, String text) {
        TextView view = findViewById(viewId);

        view.setText(text);
        return this;
    }

    public RecyclerViewHolder setText(int viewId, SpannableStringBuilder text) {
        TextView view = findViewById(viewId);

        view.setText(text);
        return this;
    }

    public RecyclerViewHolder setText(int viewId, CharSequence text) {
        TextView view = findViewById(viewId);

        view.setText(text);
        return this;
    }

    public ProgressBar getProgressBar(int viewId){
        return (ProgressBar)getView(viewId);
    }

    /**
     * Same effect as the SpannableStringBuilder overload of setText.
     */
    public RecyclerViewHolder setSearchkeyText(int viewId, SpannableStringBuilder text) {
        TextView view = findViewById(viewId);

        view.setText(text);
        return this;
    }

    /**
     * visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public RecyclerViewHolder setViewVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    /**
     * resId is a drawable or colour resource applied as the view's background.
     */
    public RecyclerViewHolder setBackground(int viewId, int resId) {
        View view = findViewById(viewId);
        view.setBackgroundResource(resId);
        return this;
    }
    public RecyclerViewHolder setClickListener(int viewId, View.OnClickListener listener) {
        View view = findViewById(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
