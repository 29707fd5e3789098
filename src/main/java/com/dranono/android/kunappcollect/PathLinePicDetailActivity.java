/*
 * Shows the images attached to one marker in a grid, lets the user add more from the gallery, and
 * posts the edited list back on save. onActivityCreate runs intView, which reads the image list
 * and marker index from the intent extras, then CreateControl, then initPIcWidget, which builds
 * the grid over that same list. Tapping the adapter's add position opens the gallery for the
 * remaining slots, and onActivityResult merges picks or a preview's returned list into the shared
 * list. Saving asks for confirmation, posts an EditMakerPicEvent on EventBus and leaves the screen
 * shortly after.
 */
package com.dranono.android.kunappcollect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.dranono.android.kunappcollect.adapter.AddPicAdapter;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.dialog.CustomProgressDialogDark;
import com.dranono.android.kunappcollect.event.EditMakerPicEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.model.MarkerBean;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.ui.view.LimitEditText;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.wxdemo.ImagePickerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives grid taps from ImagePickerAdapter through onItemClick.
 */
public class PathLinePicDetailActivity extends CommonActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {


    /**
     * Request code for the gallery opened in takeNormalPhotos; onActivityResult appends the images
     * it returns.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * A result under this code, together with resultCode 1005, replaces the whole list in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int REQUEST_CODE_ADDLABEL = 102;

    /**
     * Only click position onItemClick acts on; every other position is ignored.
     */
    public static final int IMAGE_ITEM_ADD = -1;



    private Activity mContext;


    private  View AddPhotos;
    private RecyclerView mRecy2;

    private AddPicAdapter mAdapter2;


    private ImagePickerAdapter adapter;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    /**
     * Cap given to the adapter and used to size each gallery request.
     */
    private int maxImgCount = 30;               //允许选择图片最大数


    private EditText mEditDes;
    private TextView mDesNumber;






    /**
     * Marker index from the launching intent, sent back unchanged inside the MarkerBean built in
     * checkPub.
     */
    private  int Objectindex ;
    /**
     * List from the launching intent; it is the list shown, extended in onActivityResult and
     * posted in checkPub.
     */
    private ArrayList<ImageItem> ObjectImageList;






    private CustomProgressDialogDark progressDialog = null;


    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {

        this.setContentView(R.layout.activity_ask);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        initToolbarNav(toolbar);
        setSupportActionBar(toolbar);
        // Clears the default title so only the custom toolbarTit text shows.
        getSupportActionBar().setTitle(null);


        TextView title = (TextView) findViewById(R.id.toolbarTit);
        title.setText("查看图片");


        intView();


        CreateControl();

        initPIcWidget();


    }

    private void initImagePicker() {


    }

    private void intView() {


        mEditDes =(EditText)findViewById(R.id.editDes) ;
        mDesNumber = (TextView) findViewById(R.id.tvWordNumber2);
        AddPhotos =findViewById(R.id.AddPhotos);


        // Extras may be absent; then the list stays null and the index stays 0, and initPIcWidget
        // substitutes an empty list.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {

            ObjectImageList = (ArrayList<ImageItem>) bundle.getSerializable("mBoundObjectImageList");
            Objectindex = bundle.getInt("mBoundObjectIndex");

        }

        AddPhotos.setVisibility(View.GONE);


    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {


            }

        }
    };

    private void CreateControl() {

        // Attaches LimitEditText with a limit of 500 to the description field and its counter view
        // mDesNumber.
        mEditDes.addTextChangedListener(new LimitEditText(500,mEditDes,mDesNumber));


    }


    private void initPIcWidget() {

        initImagePicker();

        RecyclerView addPicRecy = (RecyclerView) findViewById(R.id.addPicRecy);


        // After this branch ObjectImageList is never null, so later size checks and addAll calls
        // can use it directly.
        if (ObjectImageList != null) {

            adapter = new ImagePickerAdapter(PathLinePicDetailActivity.this, ObjectImageList, maxImgCount);
        }else {

            ObjectImageList = new ArrayList<>();

            adapter = new ImagePickerAdapter(PathLinePicDetailActivity.this, ObjectImageList, maxImgCount);
        }

        // The field's own list object is passed, so a later addAll or clear on ObjectImageList
        // followed by setImages shows the change.
        adapter.setImages(ObjectImageList);
        adapter.setOnItemClickListener(this);


        // Columns equal the image count up to five: 3 images give 3 columns, 8 images give 5.
        int size = (ObjectImageList.size() <= 5) ? ObjectImageList.size() : 5;


        GridLayoutManager layoutManager = new GridLayoutManager(this, size);
        addPicRecy.setLayoutManager(layoutManager);
        addPicRecy.setHasFixedSize(true);
        addPicRecy.setAdapter(adapter);


    }




    @Override
    public void onItemClick(View view, int position) {
        switch (position) {

            case IMAGE_ITEM_ADD:




                takeNormalPhotos();

                break;
        }
    }



    private void takeNormalPhotos() {

        // The gallery opens only when initDirectory reports success for the images folder under
        // config.DATABASE_PATH; otherwise the tap does nothing.
        boolean bRet =
                FileUtil
                        .initDirectory(config.DATABASE_PATH
                                + "/images");

        if (bRet) {



            // Requests only the remaining capacity, e.g. 30 - 12 = 18 when 12 images are already
            // held; the picks return to onActivityResult under REQUEST_CODE_SELECT.
            PictureSelector.create(PathLinePicDetailActivity.this)
                    .openGallery(PictureMimeType.ofImage())
                    .theme(R.style.picture_QQ_style)
                    .maxSelectNum(maxImgCount - ObjectImageList.size())
                    .setOutputCameraPath("/biotracks/images")
                    .forResult(REQUEST_CODE_SELECT);



        }
    }





    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_menu, menu);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar's home button closes the screen without posting any event.
        if (id == android.R.id.home) {


            finish();

            return true;

        } else if (id == R.id.action_pub) {


            // Saving goes through checkPub; the item is not reported as handled here and falls
            // through to super.
            checkPub();


        }

        return super.onOptionsItemSelected(item);
    }


    public void checkPub() {


        List<ImageItem> images = adapter.getImages();

        // At least one image must be in the adapter before the save dialog is shown.
        if (images.size() < 1) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "最少要添加一张图片");

        } else {
            new MaterialDialog.Builder(this)
                    .title(null)
                    .content("确定保存图片？")
                    .positiveText("确定")
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("继续编辑")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {


                            dialog.dismiss();




                            // Pairs the incoming index with ObjectImageList, the list the grid and
                            // onActivityResult have been editing.
                            MarkerBean temp = new MarkerBean(Objectindex,ObjectImageList);

                            // EventBus delivers the marker to subscribers of EditMakerPicEvent.
                            EventBus.getDefault().post(new EditMakerPicEvent(0,temp));


                            Handler handler = new Handler();
                            // Leaves the screen 100 ms after posting rather than at once.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressedSupport();
                                }
                            }, 100);
                        }
                    })
                    .show();


        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery picks are converted to ImageItem and appended after the images already held.
        if (data != null && requestCode == REQUEST_CODE_SELECT) {

            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);

            ArrayList<ImageItem> images = DataUtil.parseLocalMediaImageItems(selectList);

            ObjectImageList.addAll(images);
            adapter.setImages(ObjectImageList);

        }

        // A preview result with code 1005 carries the full list under extra_image_items, and that
        // list replaces the current contents rather than being appended.
        if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                ObjectImageList.clear();
                ObjectImageList.addAll(images);


                adapter.setImages(ObjectImageList);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }



}
