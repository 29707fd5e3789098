// Stand-in for DKVideoPlayer 3.x (videocontroller): shown when playback has finished.
package com.dueeeke.videocontroller.component;

import android.content.Context;

import com.dueeeke.videoplayer.player.VideoView;

public class CompleteView extends StateView {
    public CompleteView(Context context) {
        super(context, "重新播放", VideoView.STATE_PLAYBACK_COMPLETED);
    }
}
