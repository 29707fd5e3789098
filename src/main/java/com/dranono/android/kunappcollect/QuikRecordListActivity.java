/*
 * Shows the record list of one quick-record template, picked from the template ids saved by
 * SyncUtil. On a fresh start (no saved state) it queries those templates and puts a
 * RecordListCommonFragment for the selected one into fl_container. A restored activity skips this
 * step. The change-template button opens SyncUtil.chooseType, the close button goes back, and an
 * "updateQuikRecordTypeDatas" PostEvent runs the lookup again. The EventBus registration made here
 * is undone in onDestroy.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.view.View;

import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.ui.fragment.RecordListCommonFragment;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuikRecordListActivity extends CommonActivity {

    private CustomToolbarView Ctoolbar;
    private View btn_close;
    private View btn_changeTpl;



    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mark_point_obersavation);
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            loadRootFragment();
        }
        initView();
    }

    private void loadRootFragment() {
        // Selects the stored template rows whose id is among the saved quick-record ids, with one
        // placeholder per id. The adapter is closed before the result is used.
        SyncUtil mSyncUtil=SyncUtil.getInstance(QuikRecordListActivity.this);
        int selectedWhich=mSyncUtil.getSelectedWhich(QuikRecordListActivity.this);
        String[] dbids = SyncUtil.getInstance(QuikRecordListActivity.this).getQuikRecordTplIds(QuikRecordListActivity.this);
        ProjectTplDbAdapter mDbHelper = new ProjectTplDbAdapter(CommonUtils.getApp());
        mDbHelper.open();
        List<TplProjectArticle> tplProjectRecordList= mDbHelper.queryRecordByCondition2("id in  (" + CommonUtils.makePlaceholders(dbids.length) + ")",
                dbids);
        mDbHelper.close();
        // selectedWhich indexes the query result list, so it must be below the number of rows
        // returned. Before the first template sync none of the saved templates is stored.
        if (tplProjectRecordList.isEmpty()) {
            return;
        }
        // For example, with three matching rows and selectedWhich 1, the second row's id is shown.
        // The row order is whatever queryRecordByCondition2 returns.
        int tplDisplayInputId = tplProjectRecordList.get(selectedWhich).getId();
        // The fragment's second argument is "1_1000000000_" followed by the template id, e.g.
        // "1_1000000000_7" for id 7.
        QuikRecordListActivity.this.loadRootFragment(R.id.fl_container, RecordListCommonFragment.newInstance(tplDisplayInputId, "1_1000000000_" + tplDisplayInputId, false, false), false, false);
    }

    private void initView(){
        btn_close=findViewById(R.id.btn_close);
        btn_changeTpl=findViewById(R.id.btn_changeTpl);
        btn_close.setOnClickListener(clickListener);
        btn_changeTpl.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_changeTpl:
                    SyncUtil.getInstance(QuikRecordListActivity.this).chooseType(QuikRecordListActivity.this);
                    break;
                case R.id.btn_close:
                    QuikRecordListActivity.this.onBackPressedSupport();
                    break;
            }

        }
    };

    @Subscribe
    public void onPostEvent(PostEvent event) {
        switch (event.getMsg()){
            case "updateQuikRecordTypeDatas":
                // Runs the template lookup again so the list follows the selection now saved in
                // SyncUtil.
                loadRootFragment();

                break;

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering ends EventBus delivery to this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
