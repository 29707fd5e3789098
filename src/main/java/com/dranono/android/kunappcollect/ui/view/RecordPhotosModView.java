/*
 * Shows a grid of photos attached to a record, together with a "count /max 图片" counter.
 * selImageList holds the selected ImageItems and is handed to PhotoModAdapter. Tapping a photo
 * opens a full preview. The adapter's -1 position opens the gallery picker for the remaining
 * slots. A long press marks a single photo and posts a "longPressPic" event. setSelImageList
 * refills the list, and getValue serializes it through DataUtil.getPicsString.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.dranono.android.kunappcollect.ImagePrevViewDelNewActivity;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.PhotoModAdapter;
import com.dranono.android.kunappcollect.config.config;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.ImageItem;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.record.NormalPicDbAdapter;
import com.dranono.android.kunappcollect.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecordPhotosModView extends LinearLayout {
    private RecyclerView recyclerView;
    private PhotoModAdapter adapter;
    private ArrayList<ImageItem> selImageList; //当前选择的所有图片
    private Activity mActivity;
    /**
     * 20 is only the initial value. The three-argument constructor overwrites it with maxNumber.
     */
    private int recordMaxCount = 20;
    private NormalPicDbAdapter PicDbHepler;
    private int spanCount;
    private TextView noPicText;
    private View tiplayout;

    /**
     * This constructor inflates no layout and sets none of the fields.
     */
    public RecordPhotosModView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecordPhotosModView(final Activity context, int spanNum, int maxNumber) {
        super(context);
        mActivity = context;
        spanCount = spanNum;
        recordMaxCount = maxNumber;
        LayoutInflater factory = LayoutInflater.from(context);
        View view = factory.inflate(R.layout.record_photosview, this, true);
        noPicText = view.findViewById(R.id.noPicText);
        tiplayout = view.findViewById(R.id.tiplayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        selImageList = new ArrayList<>();
        // The adapter receives the same list instance and the same cap as this view.
        adapter = new PhotoModAdapter(mActivity, selImageList, maxNumber);
        adapter.setOnItemClickListener(new PhotoModAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position of -1 opens the picker instead of a preview.
                if (position != -1) {
                    boolean isCloud = false;
                    String picPath="";
                    // Any path containing "http" is treated as a remote image. "!1280n" is
                    // appended to it for the preview, and iscloud is set to true.
                    if(adapter.getImages().get(position).getPath().contains("http")){//说明是网络图片
                        picPath=adapter.getImages().get(position).getPath()+"!1280n";
                        isCloud = true;
                    }else{
                        picPath=adapter.getImages().get(position).getPath();
                        isCloud = false;
                    }
                    Intent imagePreviewIntent = new Intent(mActivity, ImagePrevViewDelNewActivity.class);
                    // The cast to ArrayList lets the list go into the intent as a serializable
                    // extra.
                    imagePreviewIntent.putExtra("image_items", (ArrayList) adapter.getImages());
                    imagePreviewIntent.putExtra("picPath",picPath);
                    imagePreviewIntent.putExtra("hidetool", true);
                    imagePreviewIntent.putExtra("p_position", position);
                    imagePreviewIntent.putExtra("iscloud",isCloud);
                    mActivity.startActivity(imagePreviewIntent);
                }else{
                    takeNormalPhotos();
                }
            }
        });
        adapter.setOnItemLongClickListener(new PhotoModAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Clearing the flag on every item first means at most one photo is marked selected
                // after a long press.
                for (int i = 0; i < selImageList.size(); i++) {
                    selImageList.get(i).setSelected(false);
                }
                selImageList.get(position).setSelected(true);
                adapter.notifyDataSetChanged();
                // The position is sent as a string, for example "3".
                EventBus.getDefault().post(new PostEvent("longPressPic",position+""));
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, spanCount));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The counter starts as "0 /max" and is shown even when there are no photos.
        noPicText.setText(Html.fromHtml("<font color='#000000'>"+selImageList.size()+"</font> /"+recordMaxCount + " 图片"));
        noPicText.setVisibility(VISIBLE);
    }

    private void takeNormalPhotos() {
        // The images directory must exist or be created. If initDirectory returns false, no picker
        // opens.
        String path = config.DATABASE_PATH + "/images";
        if (FileUtil.initDirectory(path)) {
            PictureSelector.create(mActivity)
                    .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                    .theme(R.style.picture_QQ_style)// 主题样式设置 具体参考 values/styles
                    .maxSelectNum(recordMaxCount - selImageList.size())// 最大图片选择数量 int
                    .setOutputCameraPath("/biotracks/images")
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    /**
     * 获取当前的值
     */
    public String getValue() {
        //变为字符串
        return DataUtil.getPicsString(selImageList);
    }

    /**
     * Only shows the tip layout. Nothing here hides it again.
     */
    public void setTipTextShow(){
        tiplayout.setVisibility(VISIBLE);
    }

    /**
     * 获取选取的图片
     */
    public List<ImageItem> getSelList() {
        // Returns the live list, not a copy.
        return selImageList;
    }

    /**
     * clear and addAll keep the same list object, so references from getSelList stay current. An
     * empty list hides the counter, unlike the constructor, which shows "0 /max".
     */
    public void setSelImageList(List<ImageItem> list) {
        selImageList.clear();
        selImageList.addAll(list);
        adapter.setImages(selImageList);
        if (selImageList.size() > 0) {
            noPicText.setVisibility(VISIBLE);
            noPicText.setText(Html.fromHtml("<font color='#000000'>"+selImageList.size()+"</font> /"+recordMaxCount + " 图片"));
        } else {
            noPicText.setVisibility(GONE);
        }
    }
}
