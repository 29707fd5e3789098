/*
 * Sets its layout, then reads a record id, a project id, an array of area values and a boundary
 * string array from the launching intent; editArea passes the record id and area values on to
 * ProjectChooseArea.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;

// 项目地图页面
public class ProjectMapActivity extends CommonActivity {
    private ProjectRecord mRecord;  // 项目记录
    private CustomToolbarView Ctoolbar;
    private ProjectDbAdapter projectDbAdapter;
    private String proj_id;

    /**
     * Holds five zeros until initView replaces it with the intent's array, which is null when that
     * extra is missing.
     */
    private double[] mRecordAreaDatas = {0, 0, 0, 0, 0};
    private int mRecordItemId;
    private String[] boundaries;
    public static final int REQUEST_EDIT = 1033;
    private int mRecordType;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_project_map);

        initView();

    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Falls back to -1 when the launching intent has no record id.
            mRecordItemId = intent.getIntExtra("mRecordItemId", -1);
            proj_id = intent.getStringExtra("proj_id");
            mRecordAreaDatas = intent.getDoubleArrayExtra("mRecordAreaDatas");
            boundaries = intent.getStringArrayExtra("boundaries");
        }


    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };
    @Override
    public void onResume(){
        super.onResume();

    }

    // 编辑区域
    private void editArea(){
        Intent intent = new Intent(this, ProjectChooseArea.class);
        intent.putExtra("mRecordItemId", mRecordItemId);
        intent.putExtra("mRecordAreaDatas", mRecordAreaDatas);
        // Started with startActivity instead of startActivityForResult, so no result from this
        // screen reaches onActivityResult.
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
