/*
 * Preview settings live in one process-wide singleton. Setters return the instance so calls chain,
 * and ImagePreviewActivity reads the list, index, button flags and cloud listener through the
 * getters in its onCreate. start() validates the input, clamps the index and launches the
 * activity. The options then stay set until reset() runs, either on empty input or when the
 * activity really finishes. Because the state is shared, a second caller that configures before
 * the first preview closes overwrites its options.
 */
package com.dranono.android.kunappcollect.ui.view.BigImageViewPager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.bean.ImageInfo;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.view.ImagePreviewActivity;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.view.listener.OnCloudClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of the full-screen image preview. Callers set the images and options on the shared
 * instance and call start(); the preview screen reads them from here and clears them when it
 * closes.
 */
public class ImagePreview {

    /**
     * Eagerly created single instance. The launch Intent carries no extras; all data passes
     * through this object.
     */
    private static final ImagePreview sInstance = new ImagePreview();

    /**
     * Kept only until start() launches the activity, then cleared, so the singleton does not go on
     * referencing the caller's context.
     */
    private Context mContext;
    private List<ImageInfo> mImageInfoList = new ArrayList<>();
    private int mIndex;
    /**
     * Defaults are download button and tap-to-close on, close button and info panel off. reset()
     * restores these same values, so change both places together.
     */
    private boolean mShowDownButton = true;
    private boolean mShowCloseButton;
    private boolean mEnableClickClose = true;
    private boolean mShowInfoPanel;
    private OnCloudClickListener mOnCloudClickListener;

    private ImagePreview() {
    }

    public static ImagePreview getInstance() {
        return sInstance;
    }

    public ImagePreview setContext(Context context) {
        mContext = context;
        return this;
    }

    /**
     * Images given by url only: each url is both the full image and its thumbnail.
     */
    public ImagePreview setImageList(List<String> imageList) {
        // A new list is built rather than mutating the current one. For example, ["a", "b"] gives
        // two ImageInfo, each with origin and thumbnail set to its own url.
        List<ImageInfo> infoList = new ArrayList<>();
        for (String url : imageList) {
            ImageInfo info = new ImageInfo();
            info.setOriginUrl(url);
            info.setThumbnailUrl(url);
            infoList.add(info);
        }
        mImageInfoList = infoList;
        return this;
    }

    public ImagePreview setImageInfoList(List<ImageInfo> imageInfoList) {
        // Stored as given, not copied. The activity copies it in onCreate, so caller changes made
        // after that do not reach the pager.
        mImageInfoList = imageInfoList;
        return this;
    }

    public ImagePreview setIndex(int index) {
        mIndex = index;
        return this;
    }

    public ImagePreview setShowDownButton(boolean showDownButton) {
        mShowDownButton = showDownButton;
        return this;
    }

    public ImagePreview setShowCloseButton(boolean showCloseButton) {
        mShowCloseButton = showCloseButton;
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enableClickClose) {
        mEnableClickClose = enableClickClose;
        return this;
    }

    public ImagePreview setShowInfoPanel(boolean showInfoPanel) {
        mShowInfoPanel = showInfoPanel;
        return this;
    }

    public ImagePreview setOnCloudClickListener(OnCloudClickListener onCloudClickListener) {
        mOnCloudClickListener = onCloudClickListener;
        return this;
    }

    public List<ImageInfo> getImageInfoList() {
        return mImageInfoList;
    }

    public int getIndex() {
        return mIndex;
    }

    public boolean isShowDownButton() {
        return mShowDownButton;
    }

    public boolean isShowCloseButton() {
        return mShowCloseButton;
    }

    public boolean isEnableClickClose() {
        return mEnableClickClose;
    }

    public boolean isShowInfoPanel() {
        return mShowInfoPanel;
    }

    public OnCloudClickListener getOnCloudClickListener() {
        return mOnCloudClickListener;
    }

    /**
     * Opens the preview. Without a context or an image there is nothing to show.
     */
    public void start() {
        // With nothing to show, the options are cleared and no screen opens, so stale settings do
        // not carry into the next start().
        if (mContext == null || mImageInfoList == null || mImageInfoList.isEmpty()) {
            reset();
            return;
        }
        // An out-of-range index falls back to the first image: index 5 with 3 images becomes 0,
        // and so does -1.
        if (mIndex < 0 || mIndex >= mImageInfoList.size()) {
            mIndex = 0;
        }
        Intent intent = new Intent(mContext, ImagePreviewActivity.class);
        // Starting an activity from a non-Activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
        // Only the context is dropped here. The images and flags must survive until
        // ImagePreviewActivity reads them.
        mContext = null;
    }

    /**
     * Back to the defaults, so that the next caller's options start clean.
     */
    public void reset() {
        mContext = null;
        mImageInfoList = new ArrayList<>();
        mIndex = 0;
        mShowDownButton = true;
        mShowCloseButton = false;
        mEnableClickClose = true;
        mShowInfoPanel = false;
        mOnCloudClickListener = null;
    }
}
