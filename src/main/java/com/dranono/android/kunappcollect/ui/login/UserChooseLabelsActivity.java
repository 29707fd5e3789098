/*
 * Shows a three-column grid of focus areas built from local template records of type "1". The user
 * toggles entries, and the checked ones are stored as JSON in the "setting" table under module
 * FocusAreaJson. initView registers with EventBus and wires the views, then initDbData builds
 * projectRecordMapList on a worker thread and hands it to the adapter on the UI thread. setCheck
 * and saveFocusAreaJson both read that shared list, so they rely on a completed load. Saving
 * writes the row, sets a preference flag, posts a PostEvent and closes the activity; onDestroy
 * unregisters from EventBus.
 */
package com.dranono.android.kunappcollect.ui.login;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.dranono.android.kunappcollect.CommonActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.FocusAreaAdapter;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.AndroidBottomSoftBar;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserChooseLabelsActivity extends CommonActivity {

    private TextView FocusBtn, passView;
    private RecyclerView recyclerView;
    private FocusAreaAdapter focusAreaAdapter;
    /**
     * Used only in setData to decide whether the adapter should be told there are no more pages.
     */
    private static final int PER_PAGE_SIZE = 24;
    private int pageSize = 1;
    /**
     * Never changes in this file, so every setData call here takes the refresh branch.
     */
    private int mNextRequestPage = 1;
    private View notDataView, errorView;
    /**
     * Holds one map per template record with keys title, pic, id, bind_cate and isChecked. It is
     * replaced on each load and toggled in place by setCheck.
     */
    private List<Map<String, Object>> projectRecordMapList;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_choose_labels);
        AndroidBottomSoftBar.assistActivity(findViewById(android.R.id.content));
        initView();
    }

    private void initView() {
        // The registration happens once in initView and is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        View fragmentRootView = findViewById(R.id.CtoolbarWrap);
        // Top padding equal to the status bar height keeps the toolbar below the status bar.
        fragmentRootView.setPadding(0, DecorUtils.getStratusBarHeight(this), 0, 0);
        fragmentRootView.setAlpha(1f);
        CustomToolbarView toolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(toolbar, "关注领域");
        toolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {

            }

            @Override
            public void onRight2Click() {

            }
        });

        FocusBtn = (TextView) findViewById(R.id.FocusBtn);
        passView = (TextView) findViewById(R.id.pass);
        recyclerView = (RecyclerView) findViewById(R.id.recy);
        // Inflated against the RecyclerView's parent without attaching it; the adapter shows it
        // only when setData passes it in. A tap on it reloads the data.
        notDataView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) recyclerView.getParent(), false);

        notDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDbData();
            }
        });
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) recyclerView.getParent(), false);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initDbData();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        focusAreaAdapter = new FocusAreaAdapter(R.layout.item_focus_item);

        // A tap anywhere on a grid cell toggles that entry.
        focusAreaAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                setCheck(position);
            }
        });
        focusAreaAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        recyclerView.setAdapter(focusAreaAdapter);

        FocusBtn.setOnClickListener(clickListener);
        passView.setOnClickListener(clickListener);
        initDbData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.FocusBtn:
                    saveFocusAreaJson();
                    break;
                case R.id.pass:
                    finish();
                    break;
            }
        }
    };


    private void initDbData() {
        CommonDbAdapter dbAdapter = new CommonDbAdapter(UserChooseLabelsActivity.this, "setting");
        // The saved selection is read on the calling thread before the worker starts, and the
        // worker thread reads it from there.
        Map<String, Object> FocusAreaJsonMap = dbAdapter.queryRecordByWhere("module=?", "FocusAreaJson");
        // The loading view stays until setData replaces the adapter's data.
        focusAreaAdapter.setEmptyView(R.layout.loading_view, (ViewGroup) recyclerView.getParent());

        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ProjectTplDbAdapter adapter = new ProjectTplDbAdapter(UserChooseLabelsActivity.this);
                adapter.open();
                List<TplProjectArticle> list = adapter.queryRecordByCondition2("type = ?",
                        new String[]{"1"});
                adapter.close();
                projectRecordMapList = new ArrayList<>();
                for (TplProjectArticle projectArticle : list) {
                    Map mp = new HashMap<String, Object>();
                    // Only ids 1, 8, 9, 10, 12, 14, 16, 17 and 18 receive a title and picture.
                    // Records with any other id keep only id, bind_cate and isChecked.
                    if (projectArticle.getId() ==1 )  {
                        mp.put("title", "维管植物");
                        mp.put("pic", R.drawable.photo_thumb10);
                    }
                    if (projectArticle.getId() ==17 ) {
                        mp.put("title", "昆虫");
                        mp.put("pic", R.drawable.photo_thumb11);
                    }
                    if (projectArticle.getId() ==16 ) {
                        mp.put("title", "鱼类");
                        mp.put("pic", R.drawable.photo_thumb9);
                    }
                    if (projectArticle.getId() ==14 ) {
                        mp.put("title", "鸟类");
                        mp.put("pic", R.drawable.photo_thumb6);
                    }
                    if (projectArticle.getId() ==9 ) {
                        mp.put("title", "真菌");
                        mp.put("pic", R.drawable.photo_thumb5);
                    }
                    if (projectArticle.getId() ==8 ) {
                        mp.put("title", "两爬");
                        mp.put("pic", R.drawable.photo_thumb15);
                    }
                    if (projectArticle.getId() ==10 ) {
                        mp.put("title", "地衣");
                        mp.put("pic", R.drawable.photo_thumb4);
                    }
                    if (projectArticle.getId() ==12 ) {
                        mp.put("title", "苔藓");
                        mp.put("pic", R.drawable.photo_thumb1);
                    }
                    if (projectArticle.getId() ==18 ) {
                        mp.put("title", "兽类");
                        mp.put("pic", R.drawable.photo_thumb13);
                    }
                    mp.put("id", projectArticle.getId());
                    mp.put("bind_cate", projectArticle.getBind_cate());
                    if (FocusAreaJsonMap != null) {
                        String json = (String) FocusAreaJsonMap.get("value");
                        // An entry is checked when its title appears as a substring of the saved
                        // JSON text. For example, a saved {"鸟类":...} marks the record with id 14.
                        // Entries with no title are never checked.
                        if (mp.get("title") != null && json.contains((String) mp.get("title"))) {
                            mp.put("isChecked", true);
                        } else {
                            mp.put("isChecked", false);
                        }
                    } else {
                        mp.put("isChecked", false);
                    }

                    projectRecordMapList.add(mp);
                }

                // Adapter and button changes are posted back to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isRefresh = mNextRequestPage == 1;
                        setData(isRefresh, projectRecordMapList);
                        // The button is enabled if any entry is already checked. Otherwise it is
                        // left as it is.
                        for (int i = 0; i < projectRecordMapList.size(); i++) {
                            if ((boolean)projectRecordMapList.get(i).get("isChecked")){
                                FocusBtn.setClickable(true);
                                FocusBtn.setText("确定");
                                FocusBtn.setBackgroundResource(R.drawable.btn_semi_circle_green);
                                break;
                            }
                        }
                    }
                });
            }
        });
    }


    private void setData(boolean isRefresh, List<Map<String, Object>> data) {
        // A null list is treated as empty.
        int size = data == null ? 0 : data.size();
        if (isRefresh) {
            focusAreaAdapter.setNewData(data);
            if (size == 0) {
                focusAreaAdapter.setEmptyView(notDataView);
            }
        } else {
            if (size > 0) {
                focusAreaAdapter.addData(data);
            } else {
                focusAreaAdapter.setEmptyView(notDataView);
            }
        }
        // For example, with 9 records (fewer than 24) the adapter is told loading has ended. Only
        // a full page of 24 or more marks the load as complete.
        if (size < PER_PAGE_SIZE) {
            focusAreaAdapter.loadMoreEnd(false);
        } else {
            focusAreaAdapter.loadMoreComplete();
        }
    }

    private void setCheck(int position) {
        // Flips the flag in place and then re-sets the same list so the grid redraws.
        boolean checked = (boolean) projectRecordMapList.get(position).get("isChecked");
        if (checked) {
            projectRecordMapList.get(position).put("isChecked", false);
        } else {
            projectRecordMapList.get(position).put("isChecked", true);
        }
        boolean isRefresh = mNextRequestPage == 1;
        setData(isRefresh, projectRecordMapList);
        // Counts the checked entries. With at least one, the button is enabled; with none, it is
        // disabled and shows the 0/1 prompt.
        int k = 0;
        for (int i = 0; i < projectRecordMapList.size(); i++) {
            if ((boolean) projectRecordMapList.get(i).get("isChecked")) {
                k++;
            }
        }
        if (k > 0) {
            FocusBtn.setClickable(true);
            FocusBtn.setText("确定");
            FocusBtn.setBackgroundResource(R.drawable.btn_semi_circle_green);
        } else {
            FocusBtn.setClickable(false);
            FocusBtn.setText("至少选择1个领域（0/1）");
            FocusBtn.setBackgroundResource(R.drawable.btn_semi_circle_grey);
        }
    }


    //保存关注领域
    private void saveFocusAreaJson() {
        CommonDbAdapter dbAdapter = new CommonDbAdapter(UserChooseLabelsActivity.this, "setting");
        Map<String, Object> FocusAreaJsonMap = dbAdapter.queryRecordByWhere("module=?", "FocusAreaJson");
        Map KeyValues = new HashMap<String, String>();
        // Builds a map from title to bind_cate for the checked entries. Two checked entries with
        // the same title leave only the later one.
        for (int i = 0; i < projectRecordMapList.size(); i++) {
            if ((boolean)projectRecordMapList.get(i).get("isChecked")){
                KeyValues.put((String) projectRecordMapList.get(i).get("title"),(String) projectRecordMapList.get(i).get("bind_cate"));
            }
        }
        ContentValues initialValues = new ContentValues();

        String value = new Gson().toJson(KeyValues);
        initialValues.put("module", "FocusAreaJson");
        initialValues.put("keys", "modJson");
        initialValues.put("value", value);
        // Inserts the row on the first save and updates it by module afterwards, so the table
        // keeps at most one FocusAreaJson row written by this code.
        if (FocusAreaJsonMap == null) {
            dbAdapter.createRecord(initialValues);
        } else {
            dbAdapter.updateRecord("module", "FocusAreaJson", initialValues);
        }
        // The flag, the event and finish() all run after the write.
        UserPreference.getInstance().putBoolean("isSaveFocusAreaJson", true);

        EventBus.getDefault().post(new PostEvent("saveFocusAreaSuccess"));
        finish();
    }


    //eventbus
    @Subscribe
    public void onPostEvent(PostEvent event) {
        // Every PostEvent reaches this method, including the one this activity posts on save. The
        // empty switch acts on none of them.
        switch (event.getMsg()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops EventBus from delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
