package com.dranono.android.kunappcollect.utils.videoUtils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dranono.android.kunappcollect.Myapplication;
import com.dranono.android.kunappcollect.utils.ToastUtil;
import com.dueeeke.videoplayer.controller.BaseVideoController;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

import java.util.Iterator;

/**
 * Controller of the vertical video pager. It draws nothing of its own: the page's TikTokView is
 * added as a private component and shows the cover and takes the taps. A playback error is told
 * to the user.
 */
public class TikTokController extends BaseVideoController {

    public TikTokController(Context context) {
        this(context, null);
    }

    public TikTokController(Context context, AttributeSet attrs) {
        super(context, attrs);
        addControlComponent(new ErrorTip(), true);
    }

    /**
     * A page's TikTokView takes over from the one of the page played before, which shows its
     * cover again.
     */
    @Override
    public void addControlComponent(IControlComponent component, boolean isPrivate) {
        if (component instanceof TikTokView) {
            Iterator<IControlComponent> iterator = mControlComponents.keySet().iterator();
            while (iterator.hasNext()) {
                IControlComponent old = iterator.next();
                if (old instanceof TikTokView && old != component) {
                    iterator.remove();
                    old.onPlayStateChanged(VideoView.STATE_IDLE);
                }
            }
        }
        super.addControlComponent(component, isPrivate);
    }

    private class ErrorTip implements IControlComponent {
        @Override
        public View getView() {
            return null;
        }

        @Override
        public void onPlayStateChanged(int playState) {
            if (playState == VideoView.STATE_ERROR) {
                ToastUtil.getShortToastByString(Myapplication.getContext(), "视频播放出错");
            }
        }

        @Override
        public void onPlayerStateChanged(int playerState) {
        }
    }
}
