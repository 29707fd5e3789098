/*
 * Search box whose listener has three callbacks. setSearchViewListener wraps it in the base
 * SearchView listener and passes autocomplete, search and hide-result calls straight through.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The SearchView box for picking people/labels (AddLabel). Its listener has no showDefaultView:
 * an emptied box needs nothing restored there.
 */
public class LabelSearchView extends SearchView {

    public LabelSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SearchViewListener {

        void onRefreshAutoComplete(String text);

        void onSearch(String text);

        // 输入框不为空，隐藏默认的下拉内容
        void hiddenResultView();
    }

    /**
     * The wrapped listener is called without a null check, so passing null leads to a
     * NullPointerException on the first callback.
     */
    public void setSearchViewListener(final SearchViewListener listener) {
        super.setSearchViewListener(new SearchView.SearchViewListener() {
            @Override
            public void onRefreshAutoComplete(String text) {
                listener.onRefreshAutoComplete(text);
            }

            @Override
            public void onSearch(String text) {
                listener.onSearch(text);
            }

            // Left empty on purpose, so the base class can still call it safely.
            @Override
            public void showDefaultView() {
            }

            @Override
            public void hiddenResultView() {
                listener.hiddenResultView();
            }
        });
    }
}
