/*
 * Displays a titled help message whose title comes from the intent. The body is built here only
 * when ContentType is 1; it then holds two styled notes about offline map size and download scope.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.dranono.android.kunappcollect.ui.view.CustomToolbarView;
import com.dranono.android.kunappcollect.utils.SpannableBuilder;

public class MessageActivity extends CommonActivity {

    private CustomToolbarView Ctoolbar;
    private String infoTitle;
    private TextView messageCont;
    private int infoContentType;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        if ( intent != null ){
            infoTitle = intent.getStringExtra("title");
            // ContentType defaults to 0 when absent, and only 1 produces body text.
            infoContentType = intent.getIntExtra("ContentType",0);
        }
        Ctoolbar = (CustomToolbarView) findViewById(R.id.Ctoolbar);
        messageCont = (TextView) findViewById(R.id.messageCont);
        // The title is null when the "title" extra is missing.
        initCustomToolbarNav(Ctoolbar,infoTitle);
        CharSequence infoCont="";
        if (infoContentType==1){
            // Two numbered items, each a 16f heading in color_232323 followed by a 14f body in
            // grey_700.
            infoCont = new SpannableBuilder(this)
                    .createStyle().setColorResId(R.color.color_232323).setSize(16f).apply()
                    .append("\n1.离线地图大小的显示问题\n")
                    .createStyle().setColorResId(R.color.grey_700).setSize(14f).apply()
                    .append("条目右侧显示的大小包括了下载包解压后的大小和相关的缓存文件大小等，并不只是下载包本身大小\n\n")
                    .createStyle().setColorResId(R.color.color_232323).setSize(16f).apply()
                    .append("2.离线地图下载注意事项\n")
                    .createStyle().setColorResId(R.color.grey_700).setSize(14f).apply()
                    .append("离线地图下载时不建议选择超过县级的范围来下载，超过县级解析速度将受影响，也不利于管理\n\n").build();
        }
        // For any ContentType other than 1 this sets the empty string, leaving the view blank.
        messageCont.setText(infoCont);

    }
}
