// Stand-in for DKVideoPlayer 3.x VideoView: a FrameLayout that keeps the url, the controller view and the
// play state (idle, preparing, playing, paused, ...) and reports state changes to listeners. There is no
// playback engine: start() moves straight to playing.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoView<P> extends FrameLayout {

    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_16_9 = 1;
    public static final int SCREEN_SCALE_4_3 = 2;
    public static final int SCREEN_SCALE_MATCH_PARENT = 3;
    public static final int SCREEN_SCALE_ORIGINAL = 4;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    public static final int STATE_BUFFERING = 6;
    public static final int STATE_BUFFERED = 7;

    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    private final List<OnStateChangeListener> mListeners = new ArrayList<>();
    private View mController;
    private String mUrl;
    private int mPlayState = STATE_IDLE;
    private boolean mFullScreen;
    private boolean mLooping;
    private boolean mMute;
    private int mScreenScaleType = SCREEN_SCALE_DEFAULT;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The controller is a view laid over the video. */
    public void setVideoController(View controller) {
        if (mController != null) {
            removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            if (controller.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) controller.getParent()).removeView(controller);
            }
            addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public View getVideoController() {
        return mController;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void start() {
        if (mUrl == null || mUrl.isEmpty()) {
            setPlayState(STATE_ERROR);
            return;
        }
        if (mPlayState == STATE_IDLE || mPlayState == STATE_ERROR || mPlayState == STATE_PLAYBACK_COMPLETED) {
            setPlayState(STATE_PREPARING);
            setPlayState(STATE_PREPARED);
        }
        setPlayState(STATE_PLAYING);
    }

    public void pause() {
        if (mPlayState == STATE_PLAYING) {
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (mPlayState == STATE_PAUSED) {
            setPlayState(STATE_PLAYING);
        }
    }

    /**
     * Only the play state goes back to idle here; the library's release also frees its media
     * player.
     */
    public void release() {
        if (mPlayState != STATE_IDLE) {
            setPlayState(STATE_IDLE);
        }
    }

    public boolean isPlaying() {
        return mPlayState == STATE_PLAYING;
    }

    public int getCurrentPlayState() {
        return mPlayState;
    }

    /**
     * Looping, mute and scale type are only stored here; the library's VideoView also passes them
     * on to its player or render view.
     */
    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    public boolean isLooping() {
        return mLooping;
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    public boolean isMute() {
        return mMute;
    }

    public void setScreenScaleType(int screenScaleType) {
        mScreenScaleType = screenScaleType;
    }

    public int getScreenScaleType() {
        return mScreenScaleType;
    }

    /**
     * Only the flag changes and listeners hear PLAYER_FULL_SCREEN here; the library's VideoView
     * also moves its player into the activity's decor view and hides the system bars.
     */
    public void startFullScreen() {
        if (!mFullScreen) {
            mFullScreen = true;
            notifyPlayerState(PLAYER_FULL_SCREEN);
        }
    }

    public void stopFullScreen() {
        if (mFullScreen) {
            mFullScreen = false;
            notifyPlayerState(PLAYER_NORMAL);
        }
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /** Back leaves full screen first; true when it was used here. */
    public boolean onBackPressed() {
        if (mFullScreen) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.clear();
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnStateChangeListener(OnStateChangeListener listener) {
        mListeners.remove(listener);
    }

    private void setPlayState(int state) {
        mPlayState = state;
        for (OnStateChangeListener l : new ArrayList<>(mListeners)) {
            l.onPlayStateChanged(state);
        }
    }

    private void notifyPlayerState(int state) {
        for (OnStateChangeListener l : new ArrayList<>(mListeners)) {
            l.onPlayerStateChanged(state);
        }
    }
}
