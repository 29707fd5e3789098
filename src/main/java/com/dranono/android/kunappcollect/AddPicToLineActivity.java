/*
 * Builds and edits a list of photos to attach to the track being recorded. The list starts from
 * the serialized extra, grows through a PictureSelector gallery launched from the grid's add tile,
 * and shrinks through a confirm dialog on any photo. Each change is pushed back into the
 * ImagePickerAdapter with setImages. Saving requires at least one photo, posts a copy of the list
 * on the default EventBus and closes the page.
 */
package com.dranono.android.kunappcollect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.AddMakerEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dranono.android.kunappcollect.wxdemo.ImagePickerAdapter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Photos to insert into the track being recorded. The photos arrive under
 * "mBoundObjectImageList"; saving posts them as AddMakerEvent(0), and MapFragment places them at
 * the current position of the track.
 */
public class AddPicToLineActivity extends CommonActivity implements ImagePickerAdapter.OnRecyclerViewItemClickListener {

    /**
     * Request code shared by takeNormalPhotos and onActivityResult, so only the gallery's result
     * is read as photos.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    /**
     * onItemClick treats this position as the add tile rather than a photo, so it must not match
     * any real list index.
     */
    public static final int IMAGE_ITEM_ADD = -1;

    /**
     * Cap on photos in total: the adapter gets it as a whole, and the gallery only the remaining
     * room, so with 12 photos held it allows 18 more.
     */
    private int maxImgCount = 30;
    private ArrayList<ImageItem> selImageList;
    private ImagePickerAdapter adapter;
    private RecyclerView addPicRecy;

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_pic_to_line);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        initToolbarNav(toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        TextView title = (TextView) findViewById(R.id.toolbarTit);
        title.setText("轨迹插入照片");

        initView();
    }

    private void initView() {
        selImageList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        // Without the extra, or with no extras at all, the list simply starts empty.
        if (bundle != null && bundle.getSerializable("mBoundObjectImageList") != null) {
            selImageList.addAll((ArrayList<ImageItem>) bundle.getSerializable("mBoundObjectImageList"));
        }

        addPicRecy = (RecyclerView) findViewById(R.id.addPicRecy);
        adapter = new ImagePickerAdapter(this, selImageList, maxImgCount);
        adapter.setOnItemClickListener(this);
        addPicRecy.setLayoutManager(new GridLayoutManager(this, 4));
        // The grid's size does not depend on its content, so item changes don't trigger a full
        // relayout of the RecyclerView.
        addPicRecy.setHasFixedSize(true);
        addPicRecy.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (position == IMAGE_ITEM_ADD) {
            takeNormalPhotos();
        } else {
            // Any tile other than the add tile asks before removing that photo.
            new MaterialDialog.Builder(this)
                    .title(null)
                    .content("确定移除这张照片？")
                    .positiveText("确定")
                    .negativeColorRes(R.color.dark_text2)
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // Removes by the position captured when the tile was tapped, then
                            // hands the shortened list back to the adapter so the grid redraws.
                            selImageList.remove(position);
                            adapter.setImages(selImageList);
                        }
                    }).show();
        }
    }

    private void takeNormalPhotos() {
        // The images folder under config.DATABASE_PATH must exist first; if it can't be made, the
        // gallery is simply not opened.
        if (!FileUtil.initDirectory(config.DATABASE_PATH + "/images")) {
            return;
        }
        PictureSelector.create(AddPicToLineActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .theme(R.style.picture_QQ_style)
                .maxSelectNum(maxImgCount - selImageList.size())
                .setOutputCameraPath("/biotracks/images")
                .forResult(REQUEST_CODE_SELECT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for REQUEST_CODE_SELECT that carry data are read.
        if (data != null && requestCode == REQUEST_CODE_SELECT) {
            // New picks are appended after the photos already chosen, so earlier choices are kept.
            selImageList.addAll(DataUtil.parseLocalMediaImageItems(PictureSelector.obtainMultipleResult(data)));
            adapter.setImages(selImageList);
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
        // The toolbar's back arrow leaves without posting anything.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_pub) {
            checkPub();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkPub() {
        // Saving with an empty list only shows a toast and keeps the page open.
        if (selImageList.size() < 1) {
            ToastUtil.getShortToastByString(Myapplication.getContext(), "最少要添加一张图片");
            return;
        }
        // The event gets its own ArrayList copy, so later changes to selImageList don't change the
        // list already posted; the page then closes.
        EventBus.getDefault().post(new AddMakerEvent(0, new ArrayList<>(selImageList)));
        finish();
    }
}
