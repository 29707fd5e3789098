/*
 * Shows a read-only grid of the images passed in through the intent and opens a full-screen viewer
 * when one is tapped. onActivityCreate sets up the toolbar, then intView reads the list,
 * CreateControl limits the description field and initPIcWidget builds the grid. The list must be
 * read before initPIcWidget, which sizes the grid from it and hands it to the adapter.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranono.android.kunappcollect.adapter.AddPicAdapter;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.ui.view.LimitEditText;
import com.dranono.android.kunappcollect.wxdemo.ImagePickerAdapter2;

import java.util.ArrayList;

/**
 * Receives grid taps from ImagePickerAdapter2 through onItemClick.
 */
public class PathLinePicPreviewActivity extends CommonActivity implements ImagePickerAdapter2.OnRecyclerViewItemClickListener {


    public static final int REQUEST_CODE_PREVIEW = 101;


    private Activity mContext;

    private RecyclerView mRecy2;

    private AddPicAdapter mAdapter2;

    private ImagePickerAdapter2 adapter;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片


    private EditText mEditDes;
    private TextView mDesNumber;



    private ArrayList<ImageItem> ObjectImageList;









    private CustomProgressDialogDark progressDialog = null;


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        this.setContentView(R.layout.activity_path_line_pic_preview);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        initToolbarNav(toolbar);

        TextView title = (TextView) findViewById(R.id.toolbarTit);
        title.setText("查看图片");


        intView();


        CreateControl();

        initPIcWidget();


    }


    private void intView() {
        mEditDes = (EditText) findViewById(R.id.editDes);
        mDesNumber = (TextView) findViewById(R.id.tvWordNumber2);

        // The list is read under the same extra key that PathLinePicDetailActivity uses.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {

            ObjectImageList = (ArrayList<ImageItem>) bundle.getSerializable("mBoundObjectImageList");

        }


    }

    private void CreateControl() {

        mEditDes.addTextChangedListener(new LimitEditText(500, mEditDes, mDesNumber));


    }


    private void initPIcWidget() {


        RecyclerView addPicRecy = (RecyclerView) findViewById(R.id.addPicRecy);



        // The adapter starts without images; the list is supplied by setImages once the grid is
        // attached.
        adapter = new ImagePickerAdapter2(PathLinePicPreviewActivity.this, 1);

        adapter.setOnItemClickListener(this);


        // Starts at 1 so an empty list still yields a span count of at least one; otherwise the
        // image count up to five, e.g. 2 images give 2 columns, 9 give 5.
        int spanCount = 1;

        if (ObjectImageList.size() > 0) {
            spanCount = (ObjectImageList.size() <= 5) ? ObjectImageList.size() : 5;

        }


        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        addPicRecy.setLayoutManager(layoutManager);
        addPicRecy.setHasFixedSize(true);
        addPicRecy.setAdapter(adapter);

        adapter.setImages(ObjectImageList);


    }


    @Override
    public void onItemClick(View view, int position) {
        //打开预览
        Intent intentPreview = new Intent(PathLinePicPreviewActivity.this, ImagePrevViewActivity.class);
        // Sends the adapter's whole list plus the tapped position so the viewer opens at that
        // image; ShowPicType is sent as 1.
        intentPreview.putExtra("image_items", (ArrayList<ImageItem>) adapter.getImages());
        intentPreview.putExtra("selected_image_position", position);
        intentPreview.putExtra("ShowPicType", 1);
        startActivity(intentPreview);


    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
