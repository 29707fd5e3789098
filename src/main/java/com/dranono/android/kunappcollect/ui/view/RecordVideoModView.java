/*
 * Shows recorded or picked videos in a grid through VideoModAdapter, which shares the selList
 * instance with this view. The add tile opens PictureSelector for one video under request code
 * 9987, and the pick is delivered to mActivity's result callback rather than to this view.
 * setSelList is how a new list is pushed back in. Tapping an item previews its file, and deleting
 * an item only posts an EventBus event, so the list changes only when a caller calls setSelList.
 * getValue serializes the current list through DataUtil.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.VideoPrevViewActivity;
import com.dranono.android.kunappcollect.adapter.VideoModAdapter;
import com.dranono.android.kunappcollect.event.PostEvent;
import com.dranono.android.kunappcollect.model.VideoItem;
import com.dranono.android.kunappcollect.record.DataUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RecordVideoModView extends LinearLayout {


    private Activity mActivity;
    /**
     * The adapter is given this exact list, so setSelList refills it in place instead of replacing
     * the reference.
     */
    private ArrayList<VideoItem> selList;
    private VideoModAdapter adapter;
    private int spanCounts;
    private int recordMaxCount;

    private TextView noPicText;
    private View tiplayout;

    private RecyclerView recyclerView;

    public RecordVideoModView(final Activity activity, int spanCount, int maxCount) {
        super(activity);
        mActivity = activity;
        recordMaxCount = maxCount;
        spanCounts = spanCount;
        View view = LayoutInflater.from(mActivity).inflate(R.layout.record_photosview, this, true);

        noPicText = (TextView) view.findViewById(R.id.noPicText);
        tiplayout = view.findViewById(R.id.tiplayout);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        selList = new ArrayList<VideoItem>();

        adapter = new VideoModAdapter(mActivity,selList,recordMaxCount);
        adapter.setOnAddItemClickListener(new VideoModAdapter.OnRecyclerViewAddItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Once the list holds recordMaxCount items, the add tile does nothing; for
                // example, with a max of 3 and 3 videos no picker opens.
                if(selList.size() < recordMaxCount){
                    takeVideo();
                }
            }

        });
        adapter.setOnItemClickListener(new VideoModAdapter.OnRecyclerViewNormalItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes selList directly, so the adapter positions must match the
                // list order.
                VideoPrevViewActivity.start(activity, 0, selList.get(position).filePath);
            }
        });
        adapter.setOnItemLongClickListener(new VideoModAdapter.OnNormalItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        adapter.setOnItemDelClickListener(new VideoModAdapter.OnRecyclerViewNormalItemDelClickListener() {
            @Override
            public void onItemDelClick(View view, int position) {
                // Only compressed items can be deleted. The event carries the position as a
                // string, for example "2", and this view does not remove the item itself.
                if(selList.get(position).isCompressed){
                    EventBus.getDefault().post(new PostEvent("delToUpdateVideos", position+""));
                }else{
                    ToastUtil.getShortToastByString(Myapplication.getContext(), "压缩中，暂不可删除");
                }

            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, spanCount));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Renders the count in black followed by the limit, for example "0 /3 视频(20s)" when empty
        // with a max of 3.
        noPicText.setText(Html.fromHtml("<font color='#000000'>"+selList.size() + "</font>" + " /" + recordMaxCount+" 视频(20s)"));
        noPicText.setVisibility(View.VISIBLE);
    }

    //拍摄或者选择视频
    private void takeVideo(){
        // Each pick returns at most one video, and both the recording and selection limits are 21
        // seconds.
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofVideo())
                .recordVideoSecond(21)
                .videoMaxSecond(21) //视频最大时长
                .theme(R.style.picture_white_style)//选择风格
                .maxSelectNum(1)// 最大选择数量
                .forResult(9987);
    }

    public String getValue(){
        return DataUtil.getVideoString(selList);
    }

    public void setTipTextShow(){
        tiplayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the same list the adapter holds, not a copy.
     */
    public List<VideoItem> getSelList(){
         return this.selList;
    }

    /**
     * If the argument is selList itself, the clear empties it before addAll runs, so the result is
     * an empty list.
     */
    public void setSelList(List<VideoItem> list){
        selList.clear();
        selList.addAll(list);
        adapter.setImages(selList);

        String num = "<font color='#000000'>"+selList.size() + "</font>" + " /" + recordMaxCount+" 视频(20s)";
        noPicText.setText(Html.fromHtml(num));
        // This step only turns the label on and never hides it. The constructor already makes it
        // visible.
        if(selList.size()>0){
            noPicText.setVisibility(VISIBLE);
        }
    }
}
