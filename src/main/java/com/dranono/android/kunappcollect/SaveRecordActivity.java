/*
 * Shows a form for naming and describing a recorded track before it is saved, and hands the user's
 * choice back to the caller as an activity result. initView reads start and end timestamps from
 * the launching intent, pre-fills the title from the end time and shows the time range, while the
 * public switch keeps the isopen field in step with its label. checkPub, reached from the publish
 * menu item, asks for confirmation and returns the title, description and isopen with result code
 * REQUEST_SAVERECORDOK. The back key and the toolbar arrow both go through checkBack, which asks
 * before discarding and returns MapFragment.REQUEST_NOSAVERECORDOK.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.ui.fragment.third.child.MapFragment;
import com.dranono.android.kunappcollect.ui.view.MyTextWatcher;
import com.dranono.android.kunappcollect.utils.DateUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

/**
 * 保存轨迹
 */
public class SaveRecordActivity extends CommonActivity {

    /**
     * Passed to setResult as the result code on a confirmed save;
     * MapFragment.REQUEST_NOSAVERECORDOK plays the same role for a discard.
     */
    public static final int REQUEST_SAVERECORDOK = 1034;

    private Toolbar mToolbar;

    private EditText guijiName;
    private EditText desc;

    private TextView esdate;
    private TextView mDesNumber;

    private SwitchCompat openToPublic;
    private TextView openToPublicText;

    /**
     * Visibility flag sent back under the isopen extra, 1 for public and 0 for private; it starts
     * at 1, so the switch opens checked.
     */
    private int isopen = 1;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_save_record);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Both timestamps come from the launching intent and fall back to 0 when the extra is
        // absent; they are used only for the default title and the range label.
        long mStartTime = getIntent().getLongExtra("mStartTime", 0);

        long mEndTime = getIntent().getLongExtra("mEndTime", 0);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        TextView tbTit = (TextView) findViewById(R.id.toolbarTit);
        tbTit.setText("保存轨迹");

        initToolbarNav(mToolbar);

        mToolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
        // Replaces the default navigation action so the back arrow asks before discarding, the
        // same as the hardware back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkBack();
            }
        });

        TextPaint paint = tbTit.getPaint();
        paint.setFakeBoldText(true);
        guijiName = (EditText) findViewById(R.id.guijiName);
        desc = (EditText) findViewById(R.id.editDes);
        mDesNumber = (TextView) findViewById(R.id.tvWordNumber2);
        esdate = (TextView) findViewById(R.id.esdate);
        openToPublic = (SwitchCompat) findViewById(R.id.openToPublic);
        openToPublicText = (TextView) findViewById(R.id.openToPublicText);
        // Switch and label are set from isopen before the listener is attached, so this initial
        // setChecked does not run the listener.
        if (isopen == 1) {
            openToPublicText.setText("公开");
            openToPublic.setChecked(true);
        } else {
            openToPublicText.setText("私有");
            openToPublic.setChecked(false);
        }

        openToPublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    isopen = 1;
                    openToPublicText.setText("公开");
                }else {
                    isopen = 0;
                    openToPublicText.setText("私有");
                }
            }
        });

        // The default title is the fixed prefix followed by the end time formatted as yyyy-MM-dd
        // HH:mm:ss, so the user can save without typing a name.
        String textGuiji = "轨迹"+ DateUtil.GetcueDate(mEndTime, "yyyy-MM-dd HH:mm:ss");
        guijiName.setText(textGuiji);
        // Places the cursor after the pre-filled text so typing appends to it.
        guijiName.setSelection(textGuiji.length());

        esdate.setText(DateUtil.GetcueDate(mStartTime, "yyyy-MM-dd HH:mm:ss") + " 到 " + DateUtil.GetcueDate(mEndTime, "yyyy-MM-dd HH:mm:ss"));

        // The watcher is given the description field, a limit of 100 and mDesNumber as the view it
        // works with while the text changes.
        desc.addTextChangedListener(new MyTextWatcher(desc, 100, Myapplication.getContext(),mDesNumber));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            // Home finishes without calling setResult, unlike checkBack, which sets the discard
            // code first.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_pub:
                //发布
                checkPub();
                break;
        }
        // After checkPub opens its dialog, the publish item still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 检查发布
     */
    public void checkPub(){
        // Only an exactly empty title is rejected; a title made of spaces passes this check.
        if (guijiName.getText().toString().equals("")){
            ToastUtil.getShortToastByString(Myapplication.getContext(),"请先添加一个标题吧");
        }else {

            // Title and description are captured when the dialog opens, while isopen is read only
            // when the confirm button is tapped.
            final String mguijiName = guijiName.getText().toString();
            final String  mdesc = desc.getText().toString();

            new MaterialDialog.Builder(this)
                    .title(null)
                    .content("确定保存轨迹？")
                    .positiveText("确定")
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("继续编辑")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            Intent intent = new Intent();
                            intent.putExtra("guijiName", mguijiName);
                            intent.putExtra("desc", mdesc);
                            intent.putExtra("isopen", isopen);
                            // The result is set before closing so it is delivered when the
                            // activity finishes; the intent carries guijiName, desc and isopen.
                            SaveRecordActivity.this.setResult(REQUEST_SAVERECORDOK, intent);
                            // Closing is posted 100 ms later instead of being run inside the
                            // callback, so the dismiss above runs first.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressedSupport();
                                }
                            }, 100);
                        }
                    }).show();
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // The back key only opens the confirmation and super is not called for it, so leaving
        // depends on the dialog's positive button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkBack();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 检查返回
     */
    public void checkBack(){
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("返回将删除轨迹信息，是否确定返回？")
                .positiveText("确定")
                .positiveColorRes(R.color.colorPrimary)
                .negativeColorRes(R.color.grey_500)
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // The intent has no extras; only the result code tells the caller the
                        // track was discarded.
                        SaveRecordActivity.this.setResult(MapFragment.REQUEST_NOSAVERECORDOK, intent);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBackPressedSupport();
                            }
                        }, 100);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Cancelling only closes the dialog and leaves the form as it was.
                        dialog.dismiss();
                    }
                })
                .show();
    }

}
