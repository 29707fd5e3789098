/*
 * Builds a search bar with an input, a delete button and a search button, and reports user actions
 * to an optional SearchViewListener. Each text change toggles the delete button, hides the tips
 * wrapper and calls hiddenResultView or showDefaultView. afterTextChanged debounces auto-complete:
 * it drops any pending MSG_SEARCH and posts a new one 100 ms later. As a result, only a pause in
 * typing reaches onRefreshAutoComplete. The keyboard search action calls onSearch. The search
 * button hides the keyboard and clears the input, which runs the same watcher path with empty
 * text.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.LabelsSearchResultAdapter;

public class SearchView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private EditText etInput;
    private Button search_btn;
    private LinearLayout ivDelete;
    private ListView lvTips;
    private LinearLayout lvTipsWrap;
    private View searchNoContent;
    private LabelsSearchResultAdapter mAutoCompleteAdapter;

    private static final int MSG_SEARCH = 1;
    /**
     * A Handler made without a Looper binds to the constructing thread's looper, so the view must
     * be built on a thread that has one. It reads the input when the message is delivered, not
     * when it was posted.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mListener != null) {
                mListener.onRefreshAutoComplete(etInput.getText().toString());
            }
        }

    };

    /**
     * Every callback checks mListener for null, so it may be left unset or cleared.
     */
    public void setSearchViewListener(SearchViewListener listener) {
        this.mListener = listener;
    }

    private SearchViewListener mListener;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.search_layout, this);
        initViews();
    }

    private void initViews() {
        etInput = (EditText) findViewById(R.id.search_et_input);
        ivDelete = (LinearLayout) findViewById(R.id.search_iv_delete);

        lvTipsWrap = (LinearLayout) findViewById(R.id.search_lv_tips_wrap);
        searchNoContent = findViewById(R.id.search_resuilt_nocontent);


        ivDelete.setOnClickListener(this);
        etInput.addTextChangedListener(new EditChangedListener());
        // The editor action returns true for every action, so non-search actions are consumed too.
        etInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    lvTipsWrap.setVisibility(View.GONE);
                    notifyStartSearching(etInput.getText().toString());
                }
                return true;
            }
        });

        search_btn = (Button) findViewById(R.id.btn_search);

        // Clearing the text fires the watcher with an empty string, which hides the delete button,
        // calls showDefaultView and cancels any pending auto-complete message.
        search_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                lvTipsWrap.setVisibility(View.GONE);
                // 纯将键盘进行收起
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                if (etInput.getText().length() > 0) {
                    etInput.setText("");
                }
            }
        });
    }

    private void notifyStartSearching(String text) {
        if (mListener != null) {
            // The listener receives the input's current text.
            mListener.onSearch(etInput.getText().toString());
        }
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
    }

    private void notifyHiddenResultView() {
        if (mListener != null) {
            mListener.hiddenResultView();
        }
    }
 
    /**
     * 监听按钮点击，输入
     *
     */
    public interface SearchViewListener {

        /**
         * Called about 100 ms after the last edit that left the text non-empty.
         */
        void onRefreshAutoComplete(String text);

        void onSearch(String text);

        // 输入框为空，显示默认的下拉内容
        void showDefaultView();

        // 输入框不为空，隐藏默认的下拉内容
        void hiddenResultView();

    }

    public void setAutoCompleteAdapter(LabelsSearchResultAdapter adapter) {
        mAutoCompleteAdapter = adapter;
    }

    /**
     * Hides tips on every edit and also drives the auto-complete debounce.
     */
    private class EditChangedListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Whitespace-only text counts as empty here, but afterTextChanged still schedules
            // auto-complete for it, because TextUtils.isEmpty is false for "  ".
            if (!"".equals(s.toString().trim())) {
                ivDelete.setVisibility(View.VISIBLE);
                lvTipsWrap.setVisibility(View.GONE);
                // A click listener makes the wrapper clickable, so taps on it are consumed.
                lvTipsWrap.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                });
                SearchView.this.notifyHiddenResultView();
            } else {
                ivDelete.setVisibility(View.GONE);
                lvTipsWrap.setVisibility(View.GONE);
                SearchView.this.notifyShowDefaultView();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing "abc" quickly replaces the pending message twice, so only one refresh runs,
            // with "abc".
            if (mHandler.hasMessages(MSG_SEARCH)) {
                mHandler.removeMessages(MSG_SEARCH);
            }
            if (!TextUtils.isEmpty(s)) {
                mHandler.sendEmptyMessageDelayed(MSG_SEARCH, 100);
            }
        }

    }

    private void notifyShowDefaultView() {
        if (mListener != null) {
            mListener.showDefaultView();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_iv_delete:
                // Clearing the text also runs the watcher's empty-text branch.
                etInput.setText("");
                ivDelete.setVisibility(View.GONE);
                break;
            case R.id.search_et_input:
                lvTipsWrap.setVisibility(View.GONE);
                break;
        }
    }

    }
