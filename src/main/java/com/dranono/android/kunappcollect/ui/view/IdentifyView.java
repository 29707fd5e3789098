package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dranono.android.kunappcollect.R;

/**
 * The SearchView box of the identify screen, with a word-list choice in front of the input:
 * "离线词库" (the local species database, index 0) or "云端词库" (the server, index 1). Each
 * autocomplete request carries the chosen list, and changing the list searches the current text
 * again.
 */
public class IdentifyView extends SearchView {
    private static final String[] TYPES = {"离线词库", "云端词库"};

    private SearchViewListener mIdentListener;
    private String mSearchType = TYPES[0];
    private EditText etInput;
    private Spinner typeSpinner;

    public IdentifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        etInput = (EditText) findViewById(R.id.search_et_input);
        typeSpinner = new Spinner(context);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, TYPES);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        // Placed just before the input when the input sits in a horizontal row, otherwise at the top.
        ViewGroup row = (ViewGroup) etInput.getParent();
        if (row instanceof LinearLayout && ((LinearLayout) row).getOrientation() == HORIZONTAL) {
            row.addView(typeSpinner, row.indexOfChild(etInput),
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            addView(typeSpinner, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!TYPES[position].equals(mSearchType)) {
                    mSearchType = TYPES[position];
                    String text = etInput.getText().toString();
                    if (mIdentListener != null && text.trim().length() > 0) {
                        mIdentListener.onRefreshAutoComplete(text, mSearchType);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Chooses the starting word list: defaultOn is its index; a null or unknown name falls back
     * to the index.
     */
    public void setSearchViewDefaultType(int defaultOn, String searchType) {
        int index = defaultOn == 1 ? 1 : 0;
        if (TYPES[1].equals(searchType)) {
            index = 1;
        } else if (TYPES[0].equals(searchType)) {
            index = 0;
        }
        mSearchType = TYPES[index];
        typeSpinner.setSelection(index);
    }

    public interface SearchViewListener {

        void onRefreshAutoComplete(String text, String searchType);

        void onSearch(String text);

        // 输入框为空，显示默认的下拉内容
        void showDefaultView();

        // 输入框不为空，隐藏默认的下拉内容
        void hiddenResultView();
    }

    public void setSearchViewListener(final SearchViewListener listener) {
        mIdentListener = listener;
        super.setSearchViewListener(new SearchView.SearchViewListener() {
            @Override
            public void onRefreshAutoComplete(String text) {
                listener.onRefreshAutoComplete(text, mSearchType);
            }

            @Override
            public void onSearch(String text) {
                listener.onSearch(text);
            }

            @Override
            public void showDefaultView() {
                listener.showDefaultView();
            }

            @Override
            public void hiddenResultView() {
                listener.hiddenResultView();
            }
        });
    }
}
