/*
 * Shows the picked audio clips in a grid with an add cell, a per-clip delete action and a count
 * label such as "2 /3 音频(60s)". Tapping add opens the PictureSelector audio picker with request
 * code 9988, so the picked clip is delivered to the host activity's onActivityResult, not here.
 * Delete taps only post an EventBus event, and the list shown here changes only when setSelList is
 * called with a new list.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.DoubleUtils;
import com.dranono.android.kunappcollect.AudioPlayerPage;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.adapter.AudioModAdapter;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.AudioItem;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.utils.permissionschecker.PermissionChecker;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecordAudioModView extends LinearLayout {
    private PermissionChecker permissionChecker;

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };


    private Activity mActivity;
    private TextView noPicText;
    private RecyclerView recyclerView;
    private ArrayList<AudioItem> selList;
    private AudioModAdapter adapter;
    private View tiplayout;
    private int spanCounts;
    /**
     * Upper bound shown in the count label and handed to the adapter.
     */
    private int recordMaxCount;

    public RecordAudioModView(Activity context, int mSpanCounts, int recordMaxCount) {
        super(context);
        this.mActivity = context;
        this.spanCounts = mSpanCounts;
        this.recordMaxCount = recordMaxCount;
        View secondInflate = LayoutInflater.from(context).inflate(R.layout.record_photosview, this, true);

        noPicText = secondInflate.findViewById(R.id.noPicText);
        tiplayout = secondInflate.findViewById(R.id.tiplayout);
        recyclerView = secondInflate.findViewById(R.id.recyclerView);
        // This same list object is given to the adapter and returned by getSelList; setSelList
        // refills it in place rather than replacing it.
        selList = new ArrayList<>();

        adapter = new AudioModAdapter(mActivity, selList,recordMaxCount);
        adapter.setOnAddItemClickListener(new AudioModAdapter.OnRecyclerViewAddItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                takeAudio();
            }
        });


        // 播放音频
        adapter.setOnItemClickListener(new AudioModAdapter.OnRecyclerViewNormalItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores a second tap that arrives too quickly, so the player page is not opened
                // twice.
                if (!DoubleUtils.isFastDoubleClick()) {
                    Intent intentAudio = new Intent(mActivity, AudioPlayerPage.class);
                    // position indexes the adapter's current list, and only the clip's file path
                    // is passed to the player.
                    intentAudio.putExtra("audio_path",adapter.getImages().get(position).getFilePath());
                    mActivity.startActivity(intentAudio);
                    mActivity.overridePendingTransition(R.anim.a5, 0);
                }
            }
        });
        adapter.setOnItemLongClickListener(new AudioModAdapter.OnNormalItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        adapter.setOnItemDelClickListener(new AudioModAdapter.OnRecyclerViewNormalItemDelClickListener() {
            @Override
            public void onItemDelClick(View view, int position) {
                //删除位置
                EventBus.getDefault().post(new PostEvent("delToUpdateAudios", "" + position));
            }
        });


        // spanCounts clips per row, e.g. 3 gives a three-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, spanCounts));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Right after construction the list is empty, so the label reads 0 over the maximum, e.g.
        // "0 /3 音频(60s)".
        noPicText.setText(Html.fromHtml("<font color='#000000'>" + selList.size() + "</font>" + " /" + recordMaxCount + " 音频(60s)"));
        noPicText.setVisibility(View.VISIBLE);
    }

    private void takeAudio() {
        // 进入相册 以下是例子：不需要的api可以不写
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofAudio())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_white_style)//主题样式(不设置为默认样式) 也可参考demo values/styles下 例如：R.style.picture.white.style
                .recordVideoSecond(61) // 录制视频秒数 默认60s int
                .videoMaxSecond(61) // 方式二、 int视频最大秒,请一同在回调方法里面进行筛选
                .maxSelectNum(1)// 最大图片选择数量 int
                .forResult(9988);//结果回调onActivityResult code 音频选择和上传
    }

    public String getValue() {
        // Reflects the list as last set by setSelList.
        return DataUtil.getAudioString(selList);
    }

    public void setTipTextShow() {
        tiplayout.setVisibility(View.VISIBLE);
    }

    public List<AudioItem> getSelList() {
        return selList;
    }

    /**
     * The field is cleared before copying, so passing the list returned by getSelList would empty
     * it; pass a separate list.
     */
    public void setSelList(List<AudioItem> selList) {
        this.selList.clear();
        this.selList.addAll(selList);

        adapter.setImages(this.selList);

        // The label is rebuilt from the new size, so it stays in step with the grid after each
        // refill.
        String text = "<font color='#000000'>" + this.selList.size() + "</font>" + " /" + recordMaxCount + " 音频(60s)";
        noPicText.setText(Html.fromHtml(text));
        if (this.selList.size() > 0) {
            noPicText.setVisibility(View.VISIBLE);
        } else {
            noPicText.setVisibility(View.VISIBLE);
        }

    }

}
