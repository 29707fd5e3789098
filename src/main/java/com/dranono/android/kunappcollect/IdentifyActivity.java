/*
 * Hosts a search screen: an IdentifyView search bar on top and an IdentifyFragment in fl_container
 * that runs the searches. Text reported through onRefreshAutoComplete starts a spinner and hands
 * the text, search type and searchId to the fragment's dosearch. The spinner stops when a
 * PostEvent with message hideLoadingRefresh arrives over EventBus. The activity registers with
 * EventBus in onActivityCreate and unregisters in onDestroy. Intent extras choose the initial
 * search type and the id passed with every search, and the keyboard opens shortly after the screen
 * appears.
 */
package com.dranono.android.kunappcollect;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.ui.view.IdentifyView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

//搜索并识别项目
public class IdentifyActivity extends CommonActivity implements IdentifyView.SearchViewListener, View.OnClickListener {

    private IdentifyView searchView;

    private View searchNoContent;

    private EditText etInput;
    private ProgressWheel rcv_load_more;

    private View lvTipsWrapOuter;


    /**
     * This is the default type, replaced by the mSearchType extra whenever the intent has extras;
     * Bundle.getString yields null if that key is absent.
     */
    private String searchType = "离线词库";

    /**
     * Passed with searchType to setSearchViewDefaultType; stays 0 when no extra is given.
     */
    private int defaultOn = 0;


    /**
     * Read from the searchId extra and forwarded unchanged to every dosearch call.
     */
    private String searchId;


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_identify);
        // Registered here and unregistered in onDestroy, so onPostEvent receives events for the
        // activity's whole lifetime.
        EventBus.getDefault().register(this);
        initToolbarNav((Toolbar) findViewById(R.id.toolbar));
        // After recreation the fragment manager restores the fragment itself, so loading it again
        // would add a second copy.
        if (savedInstanceState == null) {
            //关键是这句代码的设置
            loadRootFragment(R.id.fl_container, IdentifyFragment.newInstance(1));
        }

        initData();
        initViews();
    }

    private void initData() {
    }

    private void initViews() {
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                searchId = bundle.getString("searchId");
                searchType = bundle.getString("mSearchType");
                defaultOn = bundle.getInt("defaultOn");
            }
        }

        searchView = (IdentifyView) findViewById(R.id.main_search_layout);
        searchView.setSearchViewListener(this);
        // This must run after the extras are read, or the search bar gets the field defaults
        // instead.
        searchView.setSearchViewDefaultType(defaultOn, searchType);

        searchNoContent = findViewById(R.id.search_resuilt_nocontent);
        rcv_load_more = (ProgressWheel) findViewById(R.id.rcv_load_more);
        etInput = (EditText) findViewById(R.id.search_et_input);

        //延迟后弹出键盘
        new Handler().postDelayed(new Runnable() {
            public void run() {

                etInput.setFocusable(true);
                etInput.setFocusableInTouchMode(true);
                etInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

            }

        }, 520);

        //搜索说明弹出层
        lvTipsWrapOuter = findViewById(R.id.search_lv_tips_wrap);
        lvTipsWrapOuter.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                lvTipsWrapOuter.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {

        int clickTag = (Integer) v.getId();
        switch (clickTag) {
        }

    }

    @Override
    public void onSearch(String searchWord) {

    }

    @Override
    public void onRefreshAutoComplete(String txt, String searchType) {
        // Empty text starts no search and leaves the spinner as it was.
        if (!txt.equals("")) {
            //加载中的标志
            rcv_load_more.setVisibility(View.VISIBLE);
            rcv_load_more.spin();

            ((IdentifyFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container)).dosearch(txt, searchType, searchId);
        }
    }

    @Override
    public void showDefaultView() {
    }


    @Override
    public void hiddenResultView() {
    }

    @Override
    public void onBackPressedSupport() {
        //点击返回箭头的处理方式
        if (lvTipsWrapOuter.getVisibility() == View.VISIBLE) {
            lvTipsWrapOuter.setVisibility(View.GONE);
        } else {
            super.onBackPressedSupport();
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /************************事件*********************************/
    @Subscribe
    public void onPostEvent(PostEvent postEvent) {
        String eventMsg = postEvent.getMsg();
        // Any other message is ignored.
        switch (eventMsg) {
            case "hideLoadingRefresh":
                rcv_load_more.stopSpinning();
                rcv_load_more.setVisibility(View.GONE);
                break;
        }
    }

}
