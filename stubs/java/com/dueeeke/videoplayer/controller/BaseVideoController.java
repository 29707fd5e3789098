// Stand-in for DKVideoPlayer 3.x: the controller view laid over a VideoView. It holds control components
// and passes the VideoView's state changes on to them once it sits in a VideoView.
package com.dueeeke.videoplayer.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videoplayer.player.VideoView;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BaseVideoController extends FrameLayout {
    /** Each component, and whether it is private (its view lives elsewhere, e.g. in a list item). */
    protected final Map<IControlComponent, Boolean> mControlComponents = new LinkedHashMap<>();
    protected boolean mEnableOrientation;
    private VideoView mVideoView;

    private final VideoView.OnStateChangeListener mStateListener = new VideoView.OnStateChangeListener() {
        @Override
        public void onPlayerStateChanged(int playerState) {
            for (IControlComponent c : mControlComponents.keySet()) {
                c.onPlayerStateChanged(playerState);
            }
        }

        @Override
        public void onPlayStateChanged(int playState) {
            for (IControlComponent c : mControlComponents.keySet()) {
                c.onPlayStateChanged(playState);
            }
        }
    };

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent component : components) {
            addControlComponent(component, false);
        }
    }

    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        mControlComponents.put(component, isPrivate);
        if (!isPrivate && component.getView() != null) {
            if (component.getView().getParent() instanceof ViewGroup) {
                ((ViewGroup) component.getView().getParent()).removeView(component.getView());
            }
            addView(component.getView());
        }
    }

    public void removeControlComponent(IControlComponent component) {
        if (!Boolean.TRUE.equals(mControlComponents.remove(component))) {
            removeView(component.getView());
        }
    }

    /**
     * Only stored here; the library uses it to follow the device orientation.
     */
    public void setEnableOrientation(boolean enableOrientation) {
        mEnableOrientation = enableOrientation;
    }

    /**
     * The library's VideoView hands its controller the player through setVideoController; here the
     * controller finds it only as its parent once attached, so components hear no state change
     * before that.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof VideoView && mVideoView != getParent()) {
            if (mVideoView != null) {
                mVideoView.removeOnStateChangeListener(mStateListener);
            }
            mVideoView = (VideoView) getParent();
            mVideoView.addOnStateChangeListener(mStateListener);
        }
    }
}
