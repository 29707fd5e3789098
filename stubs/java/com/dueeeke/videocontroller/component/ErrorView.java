// Stand-in for DKVideoPlayer 3.x (videocontroller): shown when the video cannot be played.
package com.dueeeke.videocontroller.component;

import android.content.Context;

import com.dueeeke.videoplayer.player.VideoView;

public class ErrorView extends StateView {
    public ErrorView(Context context) {
        super(context, "视频播放异常", VideoView.STATE_ERROR);
    }
}
