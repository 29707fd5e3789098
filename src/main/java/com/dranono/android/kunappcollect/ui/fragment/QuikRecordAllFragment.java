/*
 * Shows the record list of one quick-record template in fl_container. On first visibility, and
 * whenever an "updateQuikRecordTypeDatas" event arrives, it reads the saved template ids and the
 * selected index from SyncUtil, looks those templates up in the template database, and loads a
 * RecordListCommonFragment for the chosen template's id after a 300 ms delay. It registers with
 * EventBus in onCreateView and unregisters in onDestroyView, so events arrive only while the view
 * exists.
 */
package com.dranono.android.kunappcollect.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.entity.TplProjectArticle;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.record.ProjectTplDbAdapter;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.SyncUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class QuikRecordAllFragment extends FlexibleSpaceWithImageBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quikrecord_all, container, false);
        // This registration is paired with the unregister in onDestroyView, so each view creation
        // registers once.
        EventBus.getDefault().register(this);
        initView(view);
        return view;
    }

    @Override
    protected void onFragmentFirstVisible() {
        loadRootFragment();

    }

    private void loadRootFragment() {
        int selectedWhich =SyncUtil.getInstance(getContext()).getSelectedWhich(getContext());
        String[] quikRecordTplIds =SyncUtil.getInstance(getContext()).getQuikRecordTplIds(getContext());
        ProjectTplDbAdapter projectTplDbAdapter = new ProjectTplDbAdapter(getContext());
        projectTplDbAdapter.open();
        // Builds an "id in (...)" condition sized by the number of saved ids and passes those ids
        // as its arguments; the database is closed before the result is used.
        List<TplProjectArticle> list = projectTplDbAdapter.queryRecordByCondition2("id in  (" + CommonUtils.makePlaceholders(quikRecordTplIds.length) + ")", quikRecordTplIds);
        projectTplDbAdapter.close();
        // selectedWhich must fall within the query result, or get throws. Before the first
        // template sync none of the saved templates is stored, and there is nothing to show.
        if (list.isEmpty()) {
            return;
        }
        // selectedWhich indexes the query result list, not the array of saved ids.
        final int TplId = list.get(selectedWhich).getId();
        CommonUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The record-list fragment gets the template id and a string built from the id,
                // for example "1_1000000000_12" for id 12.
                loadRootFragment(R.id.fl_container, RecordListCommonFragment.newInstance(TplId,   "1_1000000000_" + TplId, true, false), false, false);
            }
        }, 300);
    }



    @Subscribe
    public void onPostEvent(PostEvent event) {
        String msg = event.getMsg();
        // Any message other than "updateQuikRecordTypeDatas" is ignored.
        switch (msg) {
            case "updateQuikRecordTypeDatas":
                // The selected template may have changed, so the lookup runs again and the
                // container gets a new list fragment.
                loadRootFragment();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
    private void initView(View view) {

    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };


    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    @Override
    protected void updateFlexibleSpace(int scrollY, View v) {
        // Do nothing
    }
}
