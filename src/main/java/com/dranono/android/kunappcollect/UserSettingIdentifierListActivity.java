/*
 * Lists stored identifier records and lets the user choose the one bound to a project, which
 * arrives through the "projectId" and "projectTitle" extras. initView reads the project's current
 * binding into bindIdentifier_id, loads rows through getRecord (which marks the matching row
 * checked) and wires the adapter. Tapping a row's check area calls setCheck, which moves the
 * single checked flag and bindIdentifier_id; pickBtn then writes that id into the project and
 * finishes. Row taps open the editor, long presses go to delItem, and an "updateIdentifierList"
 * event reloads the rows; the activity receives events from creation until onDestroy.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.adapter.BaseRecyclerAdapter;
import com.dranono.android.kunappcollect.adapter.RecyclerViewHolder;
import com.dranono.android.kunappcollect.dividerline.DividerLine;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.CJHInfo;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectDbAdapter;
import com.dranono.android.kunappcollect.record.ProjectRecord;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.ui.view.SuperCheckBox;
import com.dranono.android.kunappcollect.ui.view.WrapContentLinearLayoutManager;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserSettingIdentifierListActivity extends CommonActivity {


    private CustomToolbarView Ctoolbar;
    private RecyclerView mRecy;
    private LinearLayoutManager mLayoutManager;
    private BaseRecyclerAdapter mAdapter;
    /**
     * Backing list handed to the adapter at construction; getRecord and delItem change this same
     * object in place and then call notifyDataSetChanged, so it is never reassigned.
     */
    private List<Map<String, Object>> mResItemsRecordList = new ArrayList<>();
    /**
     * Raw query result; getRecord adds these same map objects to mResItemsRecordList, so isChecked
     * flags written through either list are shared.
     */
    private List<Map<String, Object>> initResItemsRecordList = new ArrayList<>();

    private CommonDbAdapter IdentifierDbAdapter;
    private ProjectDbAdapter projectDbAdapter;
    private ProjectRecord mProjectRecord;


    private TextView tipText;

    private View noNetwork;
    private View pickBtn;


    private int projectId;
    private String projectTitle;

    /**
     * Id of the identifier currently chosen for the project: seeded from the project record, moved
     * in memory by setCheck, and stored to the project only when pickBtn is pressed.
     */
    private int bindIdentifier_id;//绑定编号

    @Override
    protected void onActivityCreate(Bundle bundle) {

        setContentView(R.layout.activity_user_setting_identifier_list);

        EventBus.getDefault().register(this);

        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Stays -1 when the extra is absent; delItem skips the project update in that case.
            projectId = intent.getIntExtra("projectId", -1);
            projectTitle = intent.getStringExtra("projectTitle");
        }
        projectDbAdapter = new ProjectDbAdapter(this);
        projectDbAdapter.open();
        mProjectRecord = projectDbAdapter.queryRecordById(projectId);
        projectDbAdapter.close();
        // Must be read before getRecord below, which compares every row's id against this value to
        // set its isChecked flag.
        bindIdentifier_id = mProjectRecord.getBindIdentifier();


        noNetwork = findViewById(R.id.noNetwork);


        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "编号列表");
        Ctoolbar.setClickCallback(new CustomToolbarView.ClickCallback() {
            @Override
            public void onBackClick() {
                onBackPressedSupport();
            }

            @Override
            public void onRight1Click() {

                // Unlike a row tap, which sends IdentifierId, this passes record_id -1; the list
                // changes only when an updateIdentifierList event arrives afterwards.
                Intent intent = new Intent(UserSettingIdentifierListActivity.this, UserSettingIdentifierActivity.class);
                intent.putExtra("record_id", -1);
                startActivity(intent);

            }

            @Override
            public void onRight2Click() {

            }
        });


        pickBtn = findViewById(R.id.pickBtn);


        tipText = (TextView) findViewById(R.id.tipText);

        mRecy = (RecyclerView) findViewById(R.id.recy);
        mLayoutManager = new WrapContentLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecy.setLayoutManager(mLayoutManager);

        DividerLine dividerLine = new DividerLine(1);
        dividerLine.setSize(1);
        dividerLine.setColor(0xFFDDDDDD);
        mRecy.addItemDecoration(dividerLine);
        mRecy.setHasFixedSize(true);
        mRecy.setNestedScrollingEnabled(false);


        IdentifierDbAdapter = new CommonDbAdapter(this, "identifier"); //编号

        // Runs after noNetwork, IdentifierDbAdapter and bindIdentifier_id are set, since getRecord
        // uses all three.
        getRecord();

        tipText.setText("您在为项目【" + projectTitle + "】预设编号");


        mAdapter = new BaseRecyclerAdapter<Map<String, Object>>(UserSettingIdentifierListActivity.this, mResItemsRecordList) {
            private static final int TYPE_NORMAL = 2;

            @Override
            public int getItemLayoutId(int viewType) {
                return R.layout.item_identifier_choose;
            }

            @Override
            public void bindData(RecyclerViewHolder holder, int position, Map<String, Object> item) {
                // Joins the realText of each CJHInfo parsed from resultJson. With parts "A", "B",
                // "C" and separator "-", the loop builds "A-B-C-" and the trim below drops the
                // last character to give "A-B-C"; without the flag the separator is blank and
                // nothing is trimmed.
                StringBuilder sb = new StringBuilder();
                boolean hasSepFlag = ((Integer) item.get("hasSepFlag") == 1 ? true : false);
                String SepString = (String) item.get("SepString");
                if (!hasSepFlag) {   //没有设置分隔符
                    SepString = "";
                }

                String json = (String) item.get("resultJson");

                List<CJHInfo> mCJHInfos = CommonUtils.fromJsonArray(json, CJHInfo.class);

                for (int i = 0; i < mCJHInfos.size(); i++) {
                    sb.append(mCJHInfos.get(i).getRealText());
                    sb.append(SepString);
                }
                String s = sb.toString();
                // The size check keeps substring from running on an empty string, where length - 1
                // would be -1.
                if (hasSepFlag) {// 有设置分隔符
                    if (mCJHInfos.size() > 0) {
                        s = s.substring(0, s.length() - 1);
                    }
                }


                holder.setText(R.id.tit, s);

                SuperCheckBox check = (SuperCheckBox) holder.getView(R.id.check);
                if ((Integer) item.get("isChecked") == 1) {
                    check.setChecked(true);
                } else {
                    check.setChecked(false);
                }

                // The check area selects the row through setCheck; the item click listener set
                // below opens the editor instead.
                holder.getView(R.id.checkWrap).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCheck(position);
                    }
                });


            }

            @Override
            public int getItemViewType(int position) {


                return TYPE_NORMAL;
            }
        };

        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                Intent intent = new Intent(UserSettingIdentifierListActivity.this, UserSettingIdentifierActivity.class);
                intent.putExtra("IdentifierId", (int) mResItemsRecordList.get(pos).get("id"));
                startActivity(intent);
            }
        });
        mAdapter.setOnItemLongClickListener(new BaseRecyclerAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int pos) {

                delItem(pos);
            }
        });
        mRecy.setAdapter(mAdapter);


        pickBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A checked row exists after any setCheck call or when getRecord matched the bound
                // id; the write stores bindIdentifier_id, which is the last value setCheck chose
                // or the one read in initView.
                if (checkHasCheck()) {
                    projectDbAdapter = new ProjectDbAdapter(UserSettingIdentifierListActivity.this);
                    projectDbAdapter.open();

                    projectDbAdapter.UpdateRecord("id", projectId, "bindIdentifier|" + bindIdentifier_id);
                    projectDbAdapter.close();

                    finish();
                } else {
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "请先创建或选择一个编号吧");
                }
            }
        });

    }


    //判断是否有选中
    private boolean checkHasCheck() {
        // True when at least one row has isChecked 1; an empty list returns false, which makes
        // pickBtn show the prompt toast.
        boolean res = false;
        for (int i = 0; i < mResItemsRecordList.size(); i++) {
            if ((Integer) mResItemsRecordList.get(i).get("isChecked") == 1) {
                res = true;
            }
        }
        return res;
    }

    private void setCheck(int pos) {
        // Clears every row first so at most one row is checked. Because of that reset the test
        // below always finds 0 and the row at pos always ends checked, so tapping a checked row
        // keeps it selected.
        for (int i = 0; i < mResItemsRecordList.size(); i++) {
            mResItemsRecordList.get(i).put("isChecked", 0);
        }
        if ((Integer) mResItemsRecordList.get(pos).get("isChecked") == 1) {
            mResItemsRecordList.get(pos).put("isChecked", 0);
        } else {
            mResItemsRecordList.get(pos).put("isChecked", 1);
        }
        mAdapter.notifyDataSetChanged();

        // Changes only the in-memory choice; the project record is untouched until pickBtn is
        // pressed.
        bindIdentifier_id = (int) mResItemsRecordList.get(pos).get("id");

    }


    /**
     * Asks for confirmation, then deletes the record, drops the row and sets the project's
     * bindIdentifier to 0 when it was the deleted record.
     */
    private void delItem(final int pos) {


        MaterialDialog.Builder builder = new MaterialDialog.Builder(UserSettingIdentifierListActivity.this)
                .title("提示")
                .content("您确定要删除此编号吗？")
                .positiveText("删除")
                .positiveColorRes(R.color.error_color)
                .negativeColorRes(R.color.colorPrimary)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();

                        // The id is read before remove(pos) because the removal shifts later rows
                        // down by one index.
                        int delId = (int) mResItemsRecordList.get(pos).get("id");
                        IdentifierDbAdapter.delete(delId);


                        mResItemsRecordList.remove(pos);
                        mAdapter.notifyDataSetChanged();

                        // 将此编号从项目中剔除
                        if (projectId != -1) {
                            projectDbAdapter = new ProjectDbAdapter(UserSettingIdentifierListActivity.this);
                            projectDbAdapter.open();
                            // Compares against the binding stored in the database, not
                            // bindIdentifier_id, so only a saved binding to the deleted row is
                            // reset.
                            if (projectDbAdapter.queryRecordById(projectId).getBindIdentifier() == delId) {
                                projectDbAdapter.UpdateRecord("id", projectId, "bindIdentifier|" + 0);
                            }
                            projectDbAdapter.close();
                        }


                        // Shows the empty placeholder once the last row is gone.
                        if (mResItemsRecordList.size() > 0) {
                            noNetwork.setVisibility(View.GONE);
                        } else {
                            noNetwork.setVisibility(View.VISIBLE);
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    private void getRecord() {
        mResItemsRecordList.clear();
        // Only the rows this query returns, with the ordering and range given here, can be listed
        // or selected.
        initResItemsRecordList = IdentifierDbAdapter.queryRecordByCondition("id desc", "0,50");

        List<Map<String, Object>> preResItemsRecordList = new ArrayList<>();
        for (int i = 0; i < initResItemsRecordList.size(); i++) {
            Map<String, Object> map = initResItemsRecordList.get(i);
            // At most one row matches when ids are unique; a binding not found among the fetched
            // rows leaves every row unchecked.
            if (bindIdentifier_id == (int) map.get("id")) {
                map.put("isChecked", 1);
            } else {
                map.put("isChecked", 0);
            }

            preResItemsRecordList.add(map);
        }

        // addAll keeps the adapter's list object; the list was cleared at the start, so no earlier
        // rows remain.
        mResItemsRecordList.addAll(preResItemsRecordList);

        // noNetwork serves as the empty-list placeholder.
        if (mResItemsRecordList.size() > 0) {
            noNetwork.setVisibility(View.GONE);
        } else {
            noNetwork.setVisibility(View.VISIBLE);
        }
    }


    @Subscribe
    public void onIdentifierPostEvent(PostEvent event) {

        switch (event.getMsg()) {
            case "updateIdentifierList":
                getRecord();
                // If bindIdentifier_id matches no reloaded row, for example after the bound record
                // was deleted, pos stays 0 and setCheck selects the first row, replacing
                // bindIdentifier_id with that row's id.
                int pos = 0;
                // pos is an index into the reloaded list. It is found after getRecord replaces
                // the rows.
                for (int i = 0; i < mResItemsRecordList.size(); i++) {
                    Map<String, Object> map = mResItemsRecordList.get(i);
                    if (bindIdentifier_id == (int) map.get("id")) {
                        pos = i;
                    }
                }


                setCheck(pos);
                mResItemsRecordList.get(pos).put("isChecked", 1);
                mAdapter.notifyDataSetChanged();

                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the register call in onActivityCreate so no more PostEvents reach this
        // destroyed activity.
        EventBus.getDefault().unregister(this);


    }
}
