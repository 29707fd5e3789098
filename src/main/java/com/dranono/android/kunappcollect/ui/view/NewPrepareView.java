/*
 * Inflates the cover layout into itself and keeps its cover, play icon and loading spinner.
 * onPlayStateChanged switches between three looks: cover with spinner while preparing, hidden once
 * the player is prepared or playing, and cover with play icon for error, idle and any other state.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.dranono.android.kunappcollect.R;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * 视频播放前的封面层：封面图（R.id.thumb）、播放图标和加载进度。
 * 作为控制组件加入播放器控制器后，随播放状态显示或隐藏。
 */
public class NewPrepareView extends FrameLayout implements IControlComponent {

    private View mThumb;
    private View mStartPlay;
    private View mLoading;

    public NewPrepareView(Context context) {
        this(context, null);
    }

    public NewPrepareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the inflated views become children of this layout and the
        // lookups below find them.
        LayoutInflater.from(context).inflate(R.layout.layout_new_prepare_view, this, true);
        mThumb = findViewById(R.id.thumb);
        mStartPlay = findViewById(R.id.start_play);
        mLoading = findViewById(R.id.loading);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            // While the video prepares, the cover stays up and the spinner replaces the play icon.
            // bringToFront keeps the layer above the video surface and sibling components.
            case VideoView.STATE_PREPARING:
                bringToFront();
                setVisibility(VISIBLE);
                mThumb.setVisibility(VISIBLE);
                mStartPlay.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            // Every state from prepared onward, including pause and buffering, removes the whole
            // layer so the video shows through.
            case VideoView.STATE_PLAYING:
            case VideoView.STATE_PAUSED:
            case VideoView.STATE_PREPARED:
            case VideoView.STATE_PLAYBACK_COMPLETED:
            case VideoView.STATE_BUFFERING:
            case VideoView.STATE_BUFFERED:
                setVisibility(GONE);
                break;
            // Error, idle and unknown states bring back the cover with its play icon, so playback
            // can be started again.
            case VideoView.STATE_ERROR:
            case VideoView.STATE_IDLE:
            default:
                setVisibility(VISIBLE);
                bringToFront();
                mThumb.setVisibility(VISIBLE);
                mStartPlay.setVisibility(VISIBLE);
                mLoading.setVisibility(GONE);
                break;
        }
    }

    /**
     * Player-level states are not used by this layer.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
    }
}
