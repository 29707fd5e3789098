/*
 * Lets the user edit a recorded track's title, description and public/private flag, prefilled from
 * Intent extras. intView reads the record id, list position, flag and texts, and the switch keeps
 * isopen (1 public, 0 private) in step with its label. The save menu item runs checkPub, which
 * requires a non-empty title and then either saves at once or first asks for confirmation,
 * depending on the "GJeditInfoSaveTip" preference. savePathEditinfo writes the change through
 * PathDbAdapter, posts an EditLineEvent, returns the values as the activity result and closes
 * after a short delay.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.event.EditLineEvent;
import com.dranono.android.kunappcollect.record.PathDbAdapter;
import com.dranono.android.kunappcollect.ui.view.MyTextWatcher;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class EditPathLineActivity extends CommonActivity {

    /**
     * Result code passed to setResult on a successful save; the caller must compare against this
     * value, not RESULT_OK.
     */
    public static final int REQUEST_EDITRECORDOK = 1035;

    private EditText desc, guijiName;
    private TextView mDesNumber;
    private TextView openToPublicText, esdate;
    private Toolbar mToolbar;
    /**
     * mRecordItemId is the database row to update, clickpos is the list position reported in
     * EditLineEvent, and isopen is 1 for public and 0 for private.
     */
    private int mRecordItemId, isopen, clickpos;
    private SwitchCompat openToPublic;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_path_line);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        initToolbarNav(mToolbar);// 返回按钮
        TextView mToolbarTit = (TextView) findViewById(R.id.toolbarTit);
        mToolbarTit.setText("编辑轨迹");

        intView();

        CreateControl();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    private void intView() {
        // 开始采集日期范围
        final long mStartTime = getIntent().getLongExtra("mStartTime", 0);
        final long mEndTime = getIntent().getLongExtra("mEndTime", 0);
        Intent mIntent = getIntent();
        // Defaults when an extra is missing: id -1, position -1, and isopen 1, so a missing flag
        // shows as public.
        if (mIntent != null) {
            mRecordItemId = mIntent.getIntExtra("mRecordItemId", -1);
            clickpos = mIntent.getIntExtra("clickpos", -1);
            isopen = mIntent.getIntExtra("isopen", 1);
        }

        setSupportActionBar(mToolbar = (Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        TextView tv = (TextView) findViewById(R.id.toolbarTit);
        tv.setText("编辑轨迹");
        initToolbarNav(mToolbar);

        guijiName = findViewById(R.id.guijiName);
        desc = (EditText) findViewById(R.id.editDes);// 轨迹描述编辑框
        mDesNumber = (TextView) findViewById(R.id.tvWordNumber2);
        esdate = (TextView) findViewById(R.id.esdate);
        openToPublic = (SwitchCompat) findViewById(R.id.openToPublic);
        openToPublicText = (TextView) findViewById(R.id.openToPublicText);

        // The switch is set before its listener is attached, so this initial setChecked does not
        // run the listener.
        if (isopen == 1) {
            openToPublicText.setText("公开");
            openToPublic.setChecked(true);
        } else {
            openToPublicText.setText("私有");
            openToPublic.setChecked(false);
        }

        final String globalTit = getIntent().getStringExtra("globalTit");
        String globalDesc = getIntent().getStringExtra("globalDesc");

        // The caller must supply globalTit; if the extra is missing, length() on the next line
        // throws.
        guijiName.setText(globalTit);
        // Puts the cursor at the end of the prefilled title.
        guijiName.setSelection(globalTit.length());
        desc.setText(globalDesc);

        desc.addTextChangedListener(new MyTextWatcher(desc, 100, Myapplication.getContext(), mDesNumber));


        //开关处理
        openToPublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {//b是否选中
                if (b == true) {//开
                    isopen = 1;
                    openToPublicText.setText("公开");
                } else {
                    isopen = 0;
                    openToPublicText.setText("私有");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);//使menu布局生效
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Save runs checkPub and then falls through to super; home finishes the activity directly.
        switch (itemId) {
            case R.id.action_pub:
                checkPub();
                break;

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //检查标题后保存
    public void checkPub() {
        // Only a fully empty title is rejected, so a title of just spaces passes.
        if (guijiName.getText().toString().equals("")) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "请先添加一个标题吧");
            return;
        }
        // The preference defaults to false, so the confirmation dialog appears until the user
        // ticks its checkbox and confirms once.
        boolean GJeditInfoSaveTip = UserPreference.getInstance().getBoolean("GJeditInfoSaveTip", false);
        if (GJeditInfoSaveTip) {
            savePathEditinfo();
        } else {
            new MaterialDialog.Builder(this)
                    .title(null)
                    .content("您确定保存么？若已同步将会改变为未同步状态。")
                    .positiveText("确定")
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("继续编辑")
                    .checkBoxPrompt("不再提示", false, null)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // The checkbox state is stored on every confirm. The negative button
                            // has no callback, so it only closes the dialog and nothing is saved.
                            boolean value = dialog.isPromptCheckBoxChecked();// 是否勾选
                            if (value) {
                                UserPreference.getInstance().putBoolean("GJeditInfoSaveTip", true);
                            } else {
                                UserPreference.getInstance().putBoolean("GJeditInfoSaveTip", false);
                            }
                            savePathEditinfo();
                        }
                    })
                    .show();

        }
    }

    /**
     * 保存编辑后的轨迹信息更新数据并回首页Adapter
     */
    private void savePathEditinfo() {
        String guijiNameStr = guijiName.getText().toString();
        String descStr = desc.getText().toString();

        Intent dataIntent = new Intent();
        dataIntent.putExtra("guijiName", guijiNameStr);
        dataIntent.putExtra("desc", descStr);
        dataIntent.putExtra("isopen", isopen);
        /**
         * 编辑成功，更新android数据
         */
        PathDbAdapter pathDbAdapter = new PathDbAdapter(this);
        // Updates row mRecordItemId with the new title, description and flag before anyone is
        // notified, so event listeners read the saved values.
        pathDbAdapter.UpdateEditInfo(mRecordItemId, guijiNameStr, descStr, isopen, 0);
        // Carries both the list position and the record id so that a listener can refresh the
        // matching row.
        EventBus.getDefault().post(new EditLineEvent(clickpos, mRecordItemId));
        // The returned Intent holds guijiName, desc and isopen for the caller's onActivityResult.
        setResult(REQUEST_EDITRECORDOK, dataIntent);
        Handler handler = new Handler();
        // The activity closes 100 ms later on the thread that created the Handler, after the
        // result and event have been handed off.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressedSupport();
            }
        }, 100);
    }

    private void CreateControl() {
    }
}
