/*
 * The screen reads everything from the ImagePreview singleton once in onCreate, copies the image
 * list, then drives a ViewPager whose pages an inner adapter builds on demand. Each page change
 * updates mCurrentIndex and calls showCurrent, which refreshes the counter, cloud button and info
 * panel for that image. All button taps go through one shared listener. Downloading runs on a
 * worker thread and reports back with a toast posted to the UI thread. The singleton is reset only
 * when the activity is really finishing, so a configuration change keeps the options for the
 * recreated instance.
 */
package com.dranono.android.kunappcollect.ui.view.BigImageViewPager.view;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.R;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.ImagePreview;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.bean.ImageInfo;
import com.dranono.android.kunappcollect.ui.view.BigImageViewPager.view.listener.OnCloudClickListener;
import com.dranono.android.kunappcollect.utils.CommonUtils;
import com.dranono.android.kunappcollect.utils.FileUtil;
import com.dranono.android.kunappcollect.utils.ThreadUtil;
import com.dranono.android.kunappcollect.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pager over the images set on ImagePreview, with the index, and the close, download
 * and cloud buttons and the photographer panel as the options ask.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    /**
     * Private copy of the singleton's list. It starts empty, so the emptiness check in onCreate
     * also covers a null list from the singleton.
     */
    private List<ImageInfo> mImageInfoList = new ArrayList<>();
    private int mCurrentIndex;
    private boolean mEnableClickClose;
    private OnCloudClickListener mOnCloudClickListener;

    private ViewPager mViewPager;
    private TextView mIndicator;
    private View mBtnCloud;
    private View mInfoPanel;
    private ImageView mInfoAvatar;
    private TextView mInfoUserName;
    private boolean mShowInfoPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        ImagePreview preview = ImagePreview.getInstance();
        if (preview.getImageInfoList() != null) {
            // Copied so that later changes the caller makes to its own list do not alter the
            // pager's data.
            mImageInfoList = new ArrayList<>(preview.getImageInfoList());
        }
        // Nothing to show ends the screen at once, for example when the process was recreated and
        // the singleton starts with an empty list. Returning also skips the view setup, which
        // would index into an empty list.
        if (mImageInfoList.isEmpty()) {
            finish();
            return;
        }
        // After a recreation the saved page takes priority over the builder's index. Either value
        // is then range-checked against this list: a saved index 4 with 2 images becomes 0.
        mCurrentIndex = savedInstanceState != null ? savedInstanceState.getInt("index", 0) : preview.getIndex();
        if (mCurrentIndex < 0 || mCurrentIndex >= mImageInfoList.size()) {
            mCurrentIndex = 0;
        }
        mEnableClickClose = preview.isEnableClickClose();
        mShowInfoPanel = preview.isShowInfoPanel();
        mOnCloudClickListener = preview.getOnCloudClickListener();

        mViewPager = findViewById(R.id.image_preview_pager);
        mIndicator = findViewById(R.id.image_preview_index);
        View btnClose = findViewById(R.id.image_preview_close);
        View btnDown = findViewById(R.id.image_preview_down);
        mBtnCloud = findViewById(R.id.image_preview_cloud);
        mInfoPanel = findViewById(R.id.image_preview_info);
        mInfoAvatar = findViewById(R.id.image_preview_avatar);
        mInfoUserName = findViewById(R.id.image_preview_username);

        // The close and download buttons are fixed for the whole session. The cloud button is
        // decided per image in showCurrent.
        btnClose.setVisibility(preview.isShowCloseButton() ? View.VISIBLE : View.GONE);
        btnDown.setVisibility(preview.isShowDownButton() ? View.VISIBLE : View.GONE);
        btnClose.setOnClickListener(clickListener);
        btnDown.setOnClickListener(clickListener);
        mBtnCloud.setOnClickListener(clickListener);

        mViewPager.setAdapter(new ImagePagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                showCurrent();
            }
        });
        // The pager jumps to the start page without animation. showCurrent is then called
        // directly, so the views are filled for that page without depending on whether the page
        // listener fires for it.
        mViewPager.setCurrentItem(mCurrentIndex, false);
        showCurrent();
    }

    /**
     * Refreshes the per-image controls for mCurrentIndex, which must already lie within the list.
     */
    private void showCurrent() {
        ImageInfo info = mImageInfoList.get(mCurrentIndex);
        // The indicator is 1-based: index 2 of 5 images shows "3/5". With a single image it is
        // hidden.
        mIndicator.setText((mCurrentIndex + 1) + "/" + mImageInfoList.size());
        mIndicator.setVisibility(mImageInfoList.size() > 1 ? View.VISIBLE : View.GONE);

        String cloudId = info.getCloudId();
        // An image counts as on the cloud only with a non-empty id other than "0". Null, "" and
        // "0" hide the button and "42" shows it, but only if a cloud listener was supplied.
        boolean onCloud = !TextUtils.isEmpty(cloudId) && !"0".equals(cloudId);
        mBtnCloud.setVisibility(mOnCloudClickListener != null && onCloud ? View.VISIBLE : View.GONE);

        // The panel needs both the option and a non-empty user name. If the avatar fails to load,
        // the default drawable is shown instead.
        if (mShowInfoPanel && !TextUtils.isEmpty(info.getUserName())) {
            mInfoPanel.setVisibility(View.VISIBLE);
            mInfoUserName.setText(info.getUserName());
            Glide.with(this)
                    .load(info.getUserAvatar())
                    .apply(RequestOptions.circleCropTransform().error(R.drawable.image_preview_avatar_default))
                    .into(mInfoAvatar);
        } else {
            mInfoPanel.setVisibility(View.GONE);
        }
    }

    /**
     * One listener serves all three buttons, telling them apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.image_preview_close:
                    finish();
                    break;
                case R.id.image_preview_down:
                    downloadCurrent();
                    break;
                case R.id.image_preview_cloud:
                    if (mOnCloudClickListener != null) {
                        // The live index is passed, so the listener acts on the image currently
                        // shown.
                        mOnCloudClickListener.onClick(ImagePreviewActivity.this, v, mCurrentIndex);
                    }
                    break;
            }
        }
    };

    /**
     * Saves the full image into the app's picture folder. A local image is copied, a remote one
     * fetched through Glide's cache.
     */
    private void downloadCurrent() {
        // The url is read on the UI thread before the work is queued, so a page swipe during the
        // download does not change which image is saved.
        final String url = mImageInfoList.get(mCurrentIndex).getOriginUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The folder is resolved up front. The saved file is named after the current time in
        // milliseconds plus ".jpg".
        final File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        ToastUtil.getShortToastByString(Myapplication.getContext(), "开始下载");
        ThreadUtil.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    // A string naming an existing local file is copied directly. Anything else is
                    // fetched by Glide as a file, and get() blocks this worker thread until the
                    // file is available.
                    File source = FileUtil.fileExists(url) ? new File(url)
                            : Glide.with(getApplicationContext()).asFile().load(url).submit().get();
                    File target = new File(dir, System.currentTimeMillis() + ".jpg");
                    // mkdirs creates a missing folder before the copy and does nothing if the
                    // folder already exists.
                    dir.mkdirs();
                    message = FileUtil.copy(source.getAbsolutePath(), target.getAbsolutePath())
                            ? "图片已保存至" + target.getAbsolutePath() : "保存失败";
                } catch (Exception e) {
                    // Any exception, including a failed or interrupted Glide load, ends in the
                    // same failure toast as a failed copy.
                    message = "保存失败";
                }
                final String tip = message;
                // Toasts are shown from the main thread, so the result message is posted back
                // there.
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getShortToastByString(Myapplication.getContext(), tip);
                    }
                });
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated activity reopens on the page being viewed rather than the
        // builder's index.
        outState.putInt("index", mCurrentIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change also destroys the activity, but the recreated instance still
        // needs the singleton's images and options, so reset happens only on a real finish.
        if (isFinishing()) {
            ImagePreview.getInstance().reset();
        }
    }

    /**
     * Each page is a plain ImageView created per position. The ViewPager keeps only nearby pages
     * and removes the rest through destroyItem.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageInfoList.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageInfo info = mImageInfoList.get(position);
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // The thumbnail request is shown while the full image loads. For lists built by
            // setImageList both urls are the same.
            Glide.with(ImagePreviewActivity.this)
                    .load(info.getOriginUrl())
                    .thumbnail(Glide.with(ImagePreviewActivity.this).load(info.getThumbnailUrl()))
                    .apply(new RequestOptions().error(R.drawable.image_preview_load_fail))
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the image closes the preview only when tap-to-close was left on.
                    if (mEnableClickClose) {
                        finish();
                    }
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are keyed by the view itself, because instantiateItem returns the ImageView as
            // its key object.
            return view == object;
        }
    }
}
