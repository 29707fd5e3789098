/*
 * Shows the nearby screen: a search entry plus several toolbar and shortcut views that open other
 * activities when tapped. initView binds each view and gives all six the one shared click
 * listener, which dispatches on the view id. No data is loaded and no saved state is handled here;
 * the lazy init and back-press hooks only call the superclass.
 */
package com.dranono.android.kunappcollect.ui.fragment.first.child;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranono.android.kunappcollect.ActivityAllListActivity;
import com.dranono.android.kunappcollect.NearbyActivity;
import com.dranono.android.kunappcollect.ProjectPublicCloudListActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.SearchAroundActivity;
import com.dranono.android.kunappcollect.base.BaseFragment;

/**
 * 身边
 */
public class NearbyFragment extends BaseFragment{
    private Toolbar mToolbar;
    private View search_index_input;
    private View toolbarTitAroundPic;//以列表形式现实
    private View toolbarTitAroundPicmap;//以地图形式展示
    private View toolbarTitAroundGj;//以轨迹形式表现
    private View publicPro;//共享项目云
    private View ActivityAllList;//活动中心

    public static NearbyFragment newInstance() {
        Bundle args = new Bundle();
        NearbyFragment fragment = new NearbyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        initView(view,savedInstanceState);
        return view;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
    }


    /**
     * Every id must be present in fragment_nearby, since each lookup result is used at once to set
     * the listener.
     */
    private void initView(View view, Bundle savedInstanceState) {
        search_index_input = view.findViewById(R.id.search_index_input);
        toolbarTitAroundPic = view.findViewById(R.id.toolbarTitAroundPic);
        toolbarTitAroundPicmap = view.findViewById(R.id.toolbarTitAroundPicmap);
        toolbarTitAroundGj = view.findViewById(R.id.toolbarTitAroundGj);
        publicPro = view.findViewById(R.id.publicPro);
        ActivityAllList = view.findViewById(R.id.ActivityAllList);
        toolbarTitAroundPic.setOnClickListener(clickListener);
        toolbarTitAroundPicmap.setOnClickListener(clickListener);
        toolbarTitAroundGj.setOnClickListener(clickListener);
        search_index_input.setOnClickListener(clickListener);
        publicPro.setOnClickListener(clickListener);
        ActivityAllList.setOnClickListener(clickListener);
    }

    /**
     * One listener serves all six views; each active case starts an activity with no extras and
     * expects no result.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent;
           switch (view.getId()){
               case R.id.ActivityAllList:
                   //查看活动中心信息
                   intent=new Intent(getActivity(), ActivityAllListActivity.class);
                   startActivity(intent);
                   break;
               case R.id.publicPro:
                   //查看共享云的信息
                   intent=new Intent(getActivity(), ProjectPublicCloudListActivity.class);
                   startActivity(intent);
                   break;
               case R.id.search_index_input:
                   //搜索
                   intent=new Intent(getActivity(), SearchAroundActivity.class);
                   startActivity(intent);
                   break;
               // Tapping the list view and the map view starts nothing; both cases only break.
               case R.id.toolbarTitAroundPic:
                   //以原始状态显示
                   break;
               case R.id.toolbarTitAroundPicmap:
                   //地图显示数据
                   break;
               case R.id.toolbarTitAroundGj:
                   //轨迹路线图查看
                   intent=new Intent(getActivity(),NearbyActivity.class);
                   startActivity(intent);
                   break;
           }
        }
    };


    /**
     * Returns the superclass result unchanged, so back handling is whatever BaseFragment does.
     */
    @Override
    public boolean onBackPressedSupport() {
        return super.onBackPressedSupport();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }
}
