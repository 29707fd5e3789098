// Stand-in for DKVideoPlayer 3.x (videocontroller): the video title, shown in full screen.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.view.Gravity;

import com.dueeeke.videoplayer.player.VideoView;

public class TitleView extends StateView {
    public TitleView(Context context) {
        super(context, "", Integer.MIN_VALUE);
        mText.setGravity(Gravity.START);
        ((LayoutParams) mText.getLayoutParams()).gravity = Gravity.TOP | Gravity.START;
    }

    public void setTitle(String title) {
        mText.setText(title);
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    /**
     * Visible whenever full screen here; DKVideoPlayer's TitleView also hides with the controller.
     */
    @Override
    public void onPlayerStateChanged(int playerState) {
        setVisibility(playerState == VideoView.PLAYER_FULL_SCREEN ? VISIBLE : GONE);
    }
}
