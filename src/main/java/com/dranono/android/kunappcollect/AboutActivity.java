/*
 * Shows the app's label, as read through the package manager, and the version string that
 * config.getVersion returns for this context, under a toolbar titled "关于我们".
 */
package com.dranono.android.kunappcollect;

import android.os.Bundle;
import android.widget.TextView;

import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;

/**
 * About page: the app's name and its installed version.
 */
public class AboutActivity extends CommonActivity {

    private CustomToolbarView Ctoolbar;
    private TextView mAppName;
    private TextView mAppVersion;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        initCustomToolbarNav(Ctoolbar, "关于我们");
        mAppName = (TextView) findViewById(R.id.aboutAppName);
        mAppVersion = (TextView) findViewById(R.id.aboutAppVersion);
        mAppName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        String version = config.getVersion(this);
        // An empty version string shows "版本号未知"; otherwise the text is prefixed, so "1.2" is shown
        // as "版本 v1.2".
        mAppVersion.setText(version.equals("") ? "版本号未知" : "版本 v" + version);
    }
}
