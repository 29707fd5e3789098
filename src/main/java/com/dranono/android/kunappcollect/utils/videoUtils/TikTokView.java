/*
 * Hides or shows a video page's cover by play state and turns taps on the page into play control.
 * When added as a control component, onPlayStateChanged keeps R.id.iv_thumb visible while the
 * player is idle, preparing or failed, and hides it once the video is prepared, playing, paused or
 * completed. A click looks for the VideoView among the view's siblings and pauses, resumes or
 * starts it. TikTokController keeps only one such view at a time.
 */
package com.dranono.android.kunappcollect.utils.videoUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dranono.android.kunappcollect.R;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * The layer over one video page: its children are the cover (R.id.iv_thumb) and the title
 * (R.id.tv_title). The cover shows until the video plays; a tap pauses or resumes the video that
 * plays in the same page.
 */
public class TikTokView extends FrameLayout implements IControlComponent {

    public TikTokView(Context context) {
        this(context, null);
    }

    public TikTokView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is found at click time, not stored, so a page view reused under
                // another parent still controls the video beside it. If there is no player, the
                // tap is ignored.
                VideoView videoView = findVideoView();
                if (videoView == null) {
                    return;
                }
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else if (videoView.getCurrentPlayState() == VideoView.STATE_PAUSED) {
                    videoView.resume();
                } else {
                    videoView.start();
                }
            }
        });
    }

    /**
     * Returns the first VideoView among the parent's children. It returns null while this view is
     * detached or has no such sibling.
     */
    private VideoView findVideoView() {
        if (!(getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof VideoView) {
                return (VideoView) parent.getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        View thumb = findViewById(R.id.iv_thumb);
        // A layout without the cover makes state changes a no-op.
        if (thumb == null) {
            return;
        }
        // States not listed here leave the cover's visibility as it was.
        switch (playState) {
            case VideoView.STATE_IDLE:
            case VideoView.STATE_PREPARING:
            case VideoView.STATE_ERROR:
                thumb.setVisibility(VISIBLE);
                break;
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                thumb.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }
}
