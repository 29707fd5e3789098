/*
 * Shows videos one per page in a vertical pager, with a single shared VideoView moved into
 * whichever page is selected. The list comes either from every row of the "resourceVideo" table,
 * newest id first, or from the one file path passed in the intent. onActivityCreate builds the
 * pager and player, loads the data, then starts playback after layout. Page selection moves the
 * player through startPlay. Scroll state pauses or resumes the PreloadManager around the playing
 * position, held in mCurPos.
 */
package com.dranono.android.kunappcollect;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowInsets;

import com.dueeeke.videoplayer.player.VideoView;
import com.dueeeke.videoplayer.util.L;
import com.dueeeke.videoplayer.util.PlayerUtils;
import com.dranono.android.kunappcollect.adapter.VideoPrevAdapter;
import com.dranono.android.kunappcollect.record.CommonDbAdapter;
import com.dranono.android.kunappcollect.ui.view.CommonListPopupWindow;
import com.dranono.android.kunappcollect.ui.view.VerticalViewPager;
import com.dranono.android.kunappcollect.utils.DecorUtils;
import com.dranono.android.kunappcollect.utils.DensityUtil;
import com.dranono.android.kunappcollect.utils.SyncUtil;
import com.dranono.android.kunappcollect.utils.videoUtils.PreloadManager;
import com.dranono.android.kunappcollect.utils.videoUtils.TikTokController;
import com.dranono.android.kunappcollect.utils.videoUtils.TiktokBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoPrevViewActivity extends CommonActivity {

    private static final String KEY_INDEX = "index";

    private static final String KEY_FILEPATH = "filePath";

    private PreloadManager mPreloadManager;

    private TikTokController mController;

    private VerticalViewPager mViewPager;

    private VideoPrevAdapter mTiktok2Adapter;

    private List<TiktokBean> mVideoList = new ArrayList<>();

    private List<String> PopupWindowList = new ArrayList<>();

    private CommonListPopupWindow commonPopupWindow;

    private int mCurPos;

    private int fileIndex;
    private String filePath;

    /**
     * Packs the start index and file path into the intent extras. An empty path makes addData load
     * every stored video; any other path shows only that file.
     */
    public static void start(Context context, int index, String filePath) {
        Intent intent = new Intent(context, VideoPrevViewActivity.class);
        intent.putExtra(KEY_INDEX, index);
        intent.putExtra(KEY_FILEPATH, filePath);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_video_prev_view);

        View CtoolbarWrap = findViewById(R.id.CtoolbarWrap);
        // Pushes the toolbar below the status bar, because setStatusBarTransparent lets content
        // draw underneath it.
        CtoolbarWrap.setPadding(0, DecorUtils.getStratusBarHeight(this), 0, 0);

        View back = findViewById(R.id.btn_back);
        View more = findViewById(R.id.btn_more);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayerUtils.scanForActivity(VideoPrevViewActivity.this);
                onBackPressedSupport();
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is shown only once it exists, offset 5dp on x and -5dp on y from the
                // button.
                if(commonPopupWindow!=null){
                    commonPopupWindow.showPopupWindow(view,DensityUtil.dp2px(5.0f),-DensityUtil.dp2px(5.0f));
                }
            }
        });

        setStatusBarTransparent();

        // The adapter must exist before addData calls notifyDataSetChanged, and the player must
        // exist before startPlay runs.
        initViewPager();
        initVideoView();
        mPreloadManager = PreloadManager.getInstance(this);

        //获取默认播放
        Intent intent = getIntent();
        fileIndex = intent.getIntExtra(VideoPrevViewActivity.KEY_INDEX,0);
        filePath = intent.getStringExtra(VideoPrevViewActivity.KEY_FILEPATH);

        addData();

        // For a single file, addData has already reset fileIndex to 0. startPlay scans the pager's
        // child views, which exist only after layout, so playback is posted rather than called
        // directly.
        mViewPager.setCurrentItem(fileIndex);
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                startPlay(fileIndex,filePath);
            }
        });
    }

    protected void setStatusBarTransparent() {
        // Before Lollipop the window keeps its default status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decorView = getWindow().getDecorView();
        // Sets the top system inset to zero while keeping left, right and bottom, so the layout
        // extends under the transparent status bar.
        decorView.setOnApplyWindowInsetsListener((v, insets) -> {
            WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
            return defaultInsets.replaceSystemWindowInsets(
                    defaultInsets.getSystemWindowInsetLeft(),
                    0,
                    defaultInsets.getSystemWindowInsetRight(),
                    defaultInsets.getSystemWindowInsetBottom());
        });
        ViewCompat.requestApplyInsets(decorView);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    private void initVideoView() {
        // One looping player is shared by all pages and reparented by startPlay on each selection.
        mVideoView = new VideoView<>(this);
        mVideoView.setLooping(true);
        mVideoView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);

        mController = new TikTokController(this);
        mVideoView.setVideoController(mController);
    }

    private void initViewPager() {
        mViewPager = findViewById(R.id.vvp);
        // Keeps up to four pages alive on each side of the current one, so their ViewHolders stay
        // available as pager children.
        mViewPager.setOffscreenPageLimit(4);
        mTiktok2Adapter = new VideoPrevAdapter(mVideoList);
        mViewPager.setAdapter(mTiktok2Adapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            // mCurItem holds the page at drag start. mIsReverseScroll tells the preloader whether
            // the user is moving toward lower indexes.
            private int mCurItem;
            private boolean mIsReverseScroll;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // onPageScrolled reports the upper visible page. From page 3, dragging toward 4
                // keeps position at 3 and returns here; dragging toward 2 reports 2, so reverse
                // becomes true.
                if (position == mCurItem) {
                    return;
                }
                mIsReverseScroll = position < mCurItem;
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Re-selecting the page already playing must not restart it.
                if (position == mCurPos) {
                    return;
                }
                // filePath serves only as the fallback url when the preload manager gives none.
                startPlay(position,filePath);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    mCurItem = mViewPager.getCurrentItem();
                }
                // Preloading runs only while the pager is idle and is paused during dragging and
                // settling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll);
                } else {
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll);
                }
            }
        });
    }

    private void startPlay(int position,String url) {
        // Finds the page by the position in each child's tag ViewHolder. If no alive child
        // matches, nothing plays and mCurPos stays unchanged.
        int count = mViewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = mViewPager.getChildAt(i);
            VideoPrevAdapter.ViewHolder viewHolder = (VideoPrevAdapter.ViewHolder) itemView.getTag();
            if (viewHolder.mPosition == position) {
                // The player is released and detached from its old page first, because a view can
                // have only one parent.
                mVideoView.release();
                SyncUtil.getInstance(this).removeViewFormParent(mVideoView);

                TiktokBean tiktokBean = mVideoList.get(position);
                String playUrl = mPreloadManager.getPlayUrl(tiktokBean.videoDownloadUrl);
                // A non-empty url from the preload manager takes precedence over the passed-in
                // url.
                if(playUrl != null && !playUrl.equals("")){
                    url = playUrl;
                }
                L.i("startPlay: " + "position: " + position + "  url: " + url);
                mVideoView.setUrl(url);
                // Hooks the page's own overlay view into the shared controller.
                mController.addControlComponent(viewHolder.mTikTokView, true);

                // Index 0 places the video beneath the container's other children.
                viewHolder.mPlayerContainer.addView(mVideoView, 0);
                //开始播放
                mVideoView.start();
                mCurPos = position;
                break;
            }
        }
    }

    public void addData() {

        List<TiktokBean> dataList = new ArrayList<>();
        // An empty path loads all video records, newest id first. Each bean's position matches its
        // list index, so pager position i plays row i.
        if(filePath.equals("")){
            CommonDbAdapter commonDbAdapter = new CommonDbAdapter(this, "resourceVideo");
            List<Map<String, Object>> list = commonDbAdapter.queryRecordByCondition("id desc","");
            for (int i = 0; i < list.size(); i++) {
                TiktokBean tiktokBean = new TiktokBean();
                String coverImgUrl = (String) list.get(i).get("cover");
                String videoDownloadUrl = (String) list.get(i).get("filePath");
                // The id column value is cast to Integer, so any other stored type fails here.
                tiktokBean.setId("" + ((Integer) list.get(i).get("id")).intValue());
                tiktokBean.setPosition(i);
                tiktokBean.setVideoDownloadUrl(videoDownloadUrl);
                tiktokBean.setCoverImgUrl(coverImgUrl);
                dataList.add(tiktokBean);
            }
        }else{
            TiktokBean tiktokBean = new TiktokBean();
            // Only one page exists in this mode, so the requested index is replaced with 0.
            fileIndex = 0;
            tiktokBean.setPosition(fileIndex);
            tiktokBean.setVideoDownloadUrl(filePath);
            tiktokBean.setCoverImgUrl("");
            dataList.add(tiktokBean);
        }
        mVideoList.addAll(dataList);
        // Refreshes the pager after appending; earlier entries in mVideoList are kept.
        mTiktok2Adapter.notifyDataSetChanged();
    }

}
