package com.dranono.android.kunappcollect;

import com.dranono.android.kunappcollect.config.Constant;

/**
 * The pictures of one species as the server's web page. Extras: "StringTitle", "StringsubTitle"
 * (Latin name), "StringPicNum" and "StringSign" (the species id).
 */
public class FirstDetailPicListActivity extends CommonBrowserPageActivity {

    @Override
    protected String pageUrl() {
        return Constant.URL_SHARETOWEBPAGE + 1 + "/id/" + getIntent().getStringExtra("StringSign");
    }

    @Override
    protected String pageTitle() {
        String title = getIntent().getStringExtra("StringTitle");
        String picNum = getIntent().getStringExtra("StringPicNum");
        return (title == null ? "" : title) + (picNum == null ? "" : "（" + picNum + "张图片）");
    }
}
