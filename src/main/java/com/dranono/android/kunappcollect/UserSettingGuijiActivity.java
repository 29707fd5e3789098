/*
 * Shows and edits three track-recording settings: the minimum record interval, whether auto-pause
 * is on, and the track line style. They are kept as key/value rows in a "setting" table.
 * onActivityCreate reads each key once, using a default when its row is absent, then initView
 * shows the values and wires the listeners. Every change follows the same steps: look up the key's
 * row, insert it with module "local" if none exists or update its value otherwise, then close the
 * database. Interval and auto-pause changes also send a broadcast and write UserPreference; a
 * line-type change writes UserPreference only.
 */
package com.dranono.android.kunappcollect;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.record.BiotracksCommonDbInit;
import com.dranono.android.kunappcollect.utils.CommonUtils;

public class UserSettingGuijiActivity extends CommonActivity {

    /**
     * Reassigned by every read or write in this class and closed right after use, so no connection
     * stays open between calls.
     */
    private SQLiteDatabase db;
    private BiotracksCommonDbInit.DatabaseHelper dbHelper;

    private Toolbar mToolbar;

    private View btn_back;
    private View tv_btn_interval;

    private TextView myinterval;

    private View tv_btn_autoPause;
    private CheckBox autoPause;
    private View tv_text_autoPause;

    private View tv_btn_lineType; // 线型
    private TextView lineType;

    /**
     * Each label is a whole number followed by "秒". The dialog callback strips that suffix and
     * parses the rest, so "15秒" is stored as 15. The click handler matches myinterval's text
     * against these labels to pick the preselected item.
     */
    String[] TextArray = new String[] {"1秒","2秒","3秒","5秒","10秒","15秒","30秒"};
    /**
     * The chosen label is stored verbatim. "纹理" and "纯色+渐变" each map to their own icon, and any
     * other text gets the pure-colour icon.
     */
    String[] styleTextArray = new String[]{"纯色","纯色+渐变","纹理"};

    private int minInterval; // 最小记录时间间隔
    /**
     * Uses the same encoding written to the database: 1 means enabled and 0 means disabled.
     */
    private int autoPauseStatus = 1; // 自动暂停状态 默认自动暂停
    private String guijiLineType; // 线型

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_user_setting_guiji);

        // 读取参数设置
        dbHelper = new BiotracksCommonDbInit.DatabaseHelper(getApplicationContext());
        db = dbHelper.getReadableDatabase();

        // moveToFirst must come before getInt. The getCount check covers a missing row, and if
        // several rows share the key only the first is read.
        Cursor cursor = db.rawQuery("select * from setting WHERE   keys='minInterval'", null );
        cursor.moveToFirst();
        if(cursor.getCount()!=0){
            minInterval = cursor.getInt(cursor.getColumnIndex("value"));
        }else{
            // Default minimum interval is 3 seconds, which matches the "3秒" entry at index 2 of
            // TextArray.
            minInterval = 3;
        }
        cursor.close();

        cursor = db.rawQuery("select * from setting WHERE   keys='autoPause'", null );
        cursor.moveToFirst();
        if(cursor.getCount()!=0){
            autoPauseStatus = cursor.getInt(cursor.getColumnIndex("value"));
        }else{
            // With no stored row, auto-pause starts enabled.
            autoPauseStatus = 1;
        }
        cursor.close();

        cursor = db.rawQuery("select * from setting WHERE   keys='guijiLineType'", null );
        cursor.moveToFirst();
        if(cursor.getCount()!=0){
            guijiLineType = cursor.getString(cursor.getColumnIndex("value"));
        }else{
            // The default label is the entry at index 1 of styleTextArray, so the style dialog
            // preselects it.
            guijiLineType = "纯色+渐变";
        }
        cursor.close();
        // The database is closed before initView runs, because the UI works only from the three
        // fields loaded above.
        db.close();

        initView();

    }

    /**
     * Must run after the three settings fields are loaded, since it renders them directly.
     */
    private void initView(){
        mToolbar = findViewById(R.id.toolbar);

        TextView toolbarTit = findViewById(R.id.toolbarTit);
        toolbarTit.setText("轨迹记录设置");
        TextPaint tp = toolbarTit.getPaint();
        tp.setFakeBoldText(true);

        this.btn_back = findViewById(R.id.btn_back);
        this.tv_btn_interval = findViewById(R.id.tv_btn_interval);
        this.myinterval = findViewById(R.id.myinterval);

        this.tv_btn_autoPause = findViewById(R.id.tv_btn_autoPause);
        this.autoPause = findViewById(R.id.autoPause);
        this.tv_text_autoPause = findViewById(R.id.tv_text_autoPause);

        this.tv_btn_lineType = findViewById(R.id.tv_btn_lineType);
        this.lineType = findViewById(R.id.lineType);

        tv_btn_autoPause.setOnClickListener(clickListener);
        tv_btn_lineType.setOnClickListener(clickListener);
        btn_back.setOnClickListener(clickListener);
        tv_btn_interval.setOnClickListener(clickListener);

        // The label is rebuilt from the number. A stored 3 becomes "3秒" and matches index 2 when
        // the interval row is tapped; a stored value outside TextArray, e.g. 4, becomes "4秒",
        // matches nothing and leaves index 0 preselected.
        myinterval.setText(minInterval+"秒");
        if(guijiLineType.equals("纹理")){
            Drawable drawable = getResources().getDrawable(R.drawable.grasp_flag);
            // setCompoundDrawables draws a drawable at its own bounds, so bounds are set to its
            // natural size first; otherwise the icon would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            lineType.setCompoundDrawables(drawable, null, null, null);
        }else if(guijiLineType.equals("纯色+渐变")){
            Drawable drawable = getResources().getDrawable(R.drawable.grasp_flag_gradient);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            lineType.setCompoundDrawables(drawable, null, null, null);
        }else{
            Drawable drawable = getResources().getDrawable(R.drawable.grasp_flag_pure);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            lineType.setCompoundDrawables(drawable, null, null, null);
        }
        lineType.setText(guijiLineType);
        // The checked state is set before the listener is attached on the next lines, so this
        // initial setChecked does not write to the database or send a broadcast.
        autoPause.setChecked((autoPauseStatus == 1) ? true : false);
        // The dimmed alpha of 0.3 marks auto-pause as off; the checkbox listener keeps it in step
        // afterwards.
        tv_text_autoPause.setAlpha((autoPauseStatus == 1) ? 1.0f : 0.3f);
        autoPause.setOnCheckedChangeListener(onCheckedChangeListener);

    }

    /**
     * CheckBox状态改变监听器
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the autoPause checkbox is registered with this listener, so it is the only id
            // handled.
            switch (buttonView.getId()) {
                case R.id.autoPause:
                    if (isChecked) {
                        tv_text_autoPause.setAlpha(1.0f);
                        // Saving to the database also broadcasts the new status, then the same
                        // value is mirrored into UserPreference.
                        saveAutoPauseToDb(1);
                        UserPreference.getInstance().putInt("autoPause", 1);
                    } else {
                        tv_text_autoPause.setAlpha(0.3f);
                        saveAutoPauseToDb(0);
                        UserPreference.getInstance().putInt("autoPause", 0);
                    }
                    break;
            }
        }
    };

    /**
     * 按钮监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays 0 when the current label matches no array entry, so the dialog then preselects
            // the first item.
            int index=0;
            switch (v.getId()) {
                case R.id.btn_back:
                    UserSettingGuijiActivity.this.onBackPressedSupport();
                    break;
                case R.id.tv_btn_autoPause:
                    // Toggling the box programmatically fires onCheckedChangeListener, which does
                    // all the saving. Tapping the row therefore has the same effect as tapping the
                    // box.
                    if(autoPause.isChecked()){
                        autoPause.setChecked(false);
                    }else{
                        autoPause.setChecked(true);
                    }
                    break;
                case R.id.tv_btn_interval:
                    // 选择最小记录间隔
                    for(int i=0; i<TextArray.length; i++){
                        if(myinterval.getText().toString().equals(TextArray[i])){
                            index = i;
                        }
                    }
                    chooseIntervalDialog(index);
                    break;
                case R.id.tv_btn_lineType:
                    // 选择线型
                    for(int i=0; i<styleTextArray.length; i++){
                            if(lineType.getText().toString().equals(styleTextArray[i])){
                                index = i;
                            }
                    }
                    chooseLineTypeDialog(index);
                    break;
            }
        }
    };

    /**
     * 保存自动暂停到数据中
     */
    private void saveAutoPauseToDb(int number){
        // A new helper is created for each save and the database is closed at the end, mirroring
        // the reads in onActivityCreate.
        dbHelper = new BiotracksCommonDbInit.DatabaseHelper(UserSettingGuijiActivity.this);
        db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("select * from setting WHERE   keys='autoPause'", null );
        cursor.moveToFirst();
        // An insert or update on the key: a missing row is inserted with module "local", and an
        // existing one gets its value updated. The update matches every row whose keys column is
        // "autoPause".
        if(cursor.getCount()==0){
            ContentValues values = new ContentValues();
            values.put("module", "local");
            values.put("keys", "autoPause");
            values.put("value", number);
            db.insert("setting", null, values);
        }else{
            ContentValues values = new ContentValues();
            values.put("value", number);
            String[] args = {"autoPause"};
            db.update("setting",values, "keys=?",args);
        }
        cursor.close();
        db.close();

        // Sent only after the row is written and the database closed.
        sendBroadcast(new Intent("com.dranono.android.kunappcollect.locationService.LocationService.setAutoPauseStatus"));

    }

    /**
     * index selects the item that starts checked; the callback runs when the user picks an item.
     */
    public void chooseIntervalDialog (int index){
        new MaterialDialog.Builder(this).title("最小记录时间间隔").items(TextArray).itemsCallbackSingleChoice(
                index, (dialog, itemView, which, text) -> {

                    myinterval.setText(text);
                    // For example "10秒".split("秒") yields ["10"], which parses to 10. The same
                    // parse is repeated for the database value below.
                    UserPreference.getInstance().putInt("minInterval", Integer.parseInt(text.toString().split("秒")[0]));

                    dbHelper = new BiotracksCommonDbInit.DatabaseHelper(UserSettingGuijiActivity.this);
                    db = dbHelper.getReadableDatabase();

                    Cursor cursor = db.rawQuery("select * from setting WHERE   keys='minInterval'", null );
                    cursor.moveToFirst();
                    if(cursor.getCount()==0){
                        ContentValues values = new ContentValues();
                        values.put("module", "local");
                        values.put("keys", "minInterval");
                        values.put("value", Integer.parseInt(text.toString().split("秒")[0]));
                        db.insert("setting", null, values);
                    }else{
                        ContentValues values = new ContentValues();
                        values.put("value", Integer.parseInt(text.toString().split("秒")[0]));
                        String[] args = {"minInterval"};
                        db.update("setting",values, "keys=?",args);
                    }
                    cursor.close();
                    db.close();

                    // Unlike the auto-pause save, this broadcast asks for location updates to
                    // restart, so the new interval takes effect.
                    sendBroadcast(new Intent("com.dranono.android.kunappcollect.locationService.LocationService.reStartLocation")); //重启位置更新服务

                    CommonUtils.isServiceWork(UserSettingGuijiActivity.this,"com.dranono.android.kunappcollect.locationService.LocationService");
                    dialog.dismiss();
                    // Returning true accepts the chosen item. The explicit dismiss closes the
                    // dialog as soon as a choice is made.
                    return true;
                }).show();
    }

    /**
     * Same write pattern as the interval dialog, but the label text itself is stored and no
     * broadcast is sent.
     */
    public void chooseLineTypeDialog (int index){
        new MaterialDialog.Builder(this).title("选择轨迹样式").items(styleTextArray).itemsCallbackSingleChoice(
                index, (dialog, itemView, which, text) -> {
                    // The icon choice repeats the branches in initView, so both places must change
                    // together if styles are added.
                    if(text.equals("纹理")){
                        Drawable drawable = getResources().getDrawable(R.drawable.grasp_flag);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        lineType.setCompoundDrawables(drawable, null, null, null);
                    }else if(text.equals("纯色+渐变")){
                        Drawable drawable = getResources().getDrawable(R.drawable.grasp_flag_gradient);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        lineType.setCompoundDrawables(drawable, null, null, null);
                    }else{
                        Drawable drawable = getResources().getDrawable(R.drawable.grasp_flag_pure);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        lineType.setCompoundDrawables(drawable, null, null, null);
                    }
                    lineType.setText(text);
                    // The preference is updated before the database write, so it holds the new
                    // label even if the write below fails.
                    UserPreference.getInstance().putString("guijiLineType", text.toString());

                    dbHelper = new BiotracksCommonDbInit.DatabaseHelper(UserSettingGuijiActivity.this);
                    db = dbHelper.getReadableDatabase();

                    Cursor cursor = db.rawQuery("select * from setting WHERE   keys='guijiLineType'", null );
                    cursor.moveToFirst();
                    if(cursor.getCount()==0){
                        ContentValues values = new ContentValues();
                        values.put("module", "local");
                        values.put("keys", "guijiLineType");
                        values.put("value", text.toString());
                        db.insert("setting", null, values);
                    }else{
                        ContentValues values = new ContentValues();
                        values.put("value", text.toString());
                        String[] args = {"guijiLineType"};
                        db.update("setting",values, "keys=?",args);
                    }
                    cursor.close();
                    db.close();
                    dialog.dismiss();
                    return true;
                }).show();
    }


    /**
     * Adds nothing to the base behaviour; every database handle opened here has already been
     * closed by the method that opened it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
