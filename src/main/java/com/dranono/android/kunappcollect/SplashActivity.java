/*
 * Full-screen launch step that immediately starts InitializeActivity and finishes itself.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //设置全屏模式
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Window flags are set before super.onCreate, and finish afterwards keeps this screen off
        // the back stack.
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this,InitializeActivity.class));

        finish();
    }
}
