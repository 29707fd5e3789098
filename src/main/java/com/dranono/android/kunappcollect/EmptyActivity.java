/*
 * Switches its window to fullscreen and finishes inside onCreate, so launching it shows nothing
 * and returns at once.
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class EmptyActivity extends AppCompatActivity {

    private PollingService BadgeService;
    private MainActivity mainActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
        super.onCreate(savedInstanceState);
        finish();
    }

}
