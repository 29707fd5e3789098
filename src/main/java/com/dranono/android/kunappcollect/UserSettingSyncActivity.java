/*
 * Settings screen for three automatic backup switches: collected data, guiji, and pictures over
 * Wi-Fi. onActivityCreate reads their stored values from UserPreference before initView, and each
 * checkbox change goes to onCheckedChangeListener, which dims or brightens the matching label,
 * stores the new value and posts an event on the default EventBus. The text rows do not touch
 * preferences themselves; clickListener flips the checkbox, so every change takes the same
 * listener path.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dranono.android.kunappcollect.config.UserPreference;
import com.dranono.android.kunappcollect.event.AutoSyncCollectSelectedEvent;
import com.dranono.android.kunappcollect.event.AutoSyncGuijiSelectedEvent;
import com.dranono.android.kunappcollect.event.AutoSyncPicSelectedEvent;

import org.greenrobot.eventbus.EventBus;

public class UserSettingSyncActivity extends CommonActivity {


    private Toolbar mToolbar;
    private View btn_back;

    /**
     * Each box has a tv_btn_ view with the same suffix that serves as its tap target and a
     * tv_text_ view whose alpha shows its state.
     */
    private CheckBox Sync_collect, Sync_guiji, wifiSyncPic;

    private View tv_btn_Sync_collect, tv_btn_Sync_guiji, tv_btn_wifiSyncPic;

    private View tv_text_Sync_collect, tv_text_Sync_guiji, tv_text_wifiSyncPic;




    /**
     * Start values loaded in onActivityCreate; they are not updated afterwards, since the listener
     * writes to UserPreference directly.
     */
    private boolean SyncCollectStatus, SyncGuijiStatus, wifiSyncPicStatus;

    @Override
    protected void onActivityCreate(Bundle bundle) {

        setContentView(R.layout.activity_user_setting_sync);

        // Defaults when nothing is stored: collect off, guiji on, pictures over Wi-Fi on.
        SyncCollectStatus = UserPreference.getInstance().getBoolean("autoSyncCollect", false);
        SyncGuijiStatus = UserPreference.getInstance().getBoolean("autoSyncGuiji", true);
        wifiSyncPicStatus = UserPreference.getInstance().getBoolean("autoWifiSyncPic", true);


        initView();
    }


    private void initView() {


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTit = (TextView) findViewById(R.id.toolbarTit);
        toolbarTit.setText("自动备份设置");

        // Bolds the title through its paint rather than a typeface.
        TextPaint tp = toolbarTit.getPaint();
        tp.setFakeBoldText(true);

        btn_back = findViewById(R.id.btn_back);


        Sync_collect = (CheckBox) findViewById(R.id.Sync_collect);
        Sync_guiji = (CheckBox) findViewById(R.id.Sync_guiji);
        wifiSyncPic = (CheckBox) findViewById(R.id.wifiSyncPic);

        tv_btn_wifiSyncPic = findViewById(R.id.tv_btn_wifiSyncPic);
        tv_btn_Sync_collect = findViewById(R.id.tv_btn_Sync_collect);
        tv_btn_Sync_guiji = findViewById(R.id.tv_btn_Sync_guiji);

        tv_text_wifiSyncPic = findViewById(R.id.tv_text_wifiSyncPic);
        tv_text_Sync_collect = findViewById(R.id.tv_text_Sync_collect);
        tv_text_Sync_guiji = findViewById(R.id.tv_text_Sync_guiji);


        btn_back.setOnClickListener(clickListener);
        tv_btn_Sync_collect.setOnClickListener(clickListener);
        tv_btn_wifiSyncPic.setOnClickListener(clickListener);
        tv_btn_Sync_guiji.setOnClickListener(clickListener);


        // Sync_collect ignores direct taps, so it changes only through tv_btn_Sync_collect; the
        // other two boxes react both to their own tap and to their text row.
        Sync_collect.setClickable(false);
        Sync_guiji.setClickable(true);
        wifiSyncPic.setClickable(true);

        // Listeners are attached before setChecked so that restoring state runs them: for each box
        // whose stored value differs from its layout state, the listener stores the value again,
        // posts its event and sets the label alpha; a box already in that state gets no call.
        Sync_collect.setOnCheckedChangeListener(onCheckedChangeListener);
        wifiSyncPic.setOnCheckedChangeListener(onCheckedChangeListener);
        Sync_guiji.setOnCheckedChangeListener(onCheckedChangeListener);

        Sync_guiji.setChecked(SyncGuijiStatus);// 默认为真
        Sync_collect.setChecked(SyncCollectStatus); // 默认为假
        wifiSyncPic.setChecked(wifiSyncPicStatus);// 默认为真

    }


    /**
     * Shared handler for the three boxes, chosen by view id: checked sets the label alpha to 1 and
     * unchecked to 0.3, and the matching preference key and event carry the new state.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.Sync_collect:

                    if (isChecked) {
                        tv_text_Sync_collect.setAlpha(1f);
                        UserPreference.getInstance().putBoolean("autoSyncCollect", true);
                        EventBus.getDefault().post(new AutoSyncCollectSelectedEvent(true));
                    } else {
                        tv_text_Sync_collect.setAlpha(0.3f);
                        EventBus.getDefault().post(new AutoSyncCollectSelectedEvent(false));
                        UserPreference.getInstance().putBoolean("autoSyncCollect", false);
                    }

                    break;
                case R.id.wifiSyncPic:
                    if (isChecked) {
                        tv_text_wifiSyncPic.setAlpha(1f);
                        // The two trailing false arguments are the same for both states; only the
                        // first one follows the box.
                        EventBus.getDefault().post(new AutoSyncPicSelectedEvent(true, false, false));
                        UserPreference.getInstance().putBoolean("autoWifiSyncPic", true);
                    } else {
                        tv_text_wifiSyncPic.setAlpha(0.3f);
                        EventBus.getDefault().post(new AutoSyncPicSelectedEvent(false, false, false));
                        UserPreference.getInstance().putBoolean("autoWifiSyncPic", false);
                    }

                    break;
                case R.id.Sync_guiji:
                    if (isChecked) {
                        tv_text_Sync_guiji.setAlpha(1f);
                        UserPreference.getInstance().putBoolean("autoSyncGuiji", true);
                        EventBus.getDefault().post(new AutoSyncGuijiSelectedEvent(true));
                    } else {
                        tv_text_Sync_guiji.setAlpha(0.3f);
                        EventBus.getDefault().post(new AutoSyncGuijiSelectedEvent(false));
                        UserPreference.getInstance().putBoolean("autoSyncGuiji", false);
                    }

                    break;
            }
        }
    };
    /**
     * Text rows invert their box with setChecked, which raises onCheckedChangeListener exactly as
     * a direct tap would; the back row calls onBackPressedSupport.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_btn_Sync_collect:
                    if (Sync_collect.isChecked()) {
                        Sync_collect.setChecked(false);
                    } else {
                        Sync_collect.setChecked(true);
                    }

                    break;
                case R.id.tv_btn_wifiSyncPic:
                    if (wifiSyncPic.isChecked()) {
                        wifiSyncPic.setChecked(false);
                    } else {
                        wifiSyncPic.setChecked(true);
                    }

                    break;
                case R.id.tv_btn_Sync_guiji:
                    if (Sync_guiji.isChecked()) {
                        Sync_guiji.setChecked(false);
                    } else {
                        Sync_guiji.setChecked(true);
                    }

                    break;
                case R.id.btn_back:
                    onBackPressedSupport();
                    break;
            }
        }
    };

}
