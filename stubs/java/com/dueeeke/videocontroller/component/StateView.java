// Stand-in for DKVideoPlayer 3.x (videocontroller): shared part of the components below, a FrameLayout with
// one text that is shown only in a given play state.
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dueeeke.videoplayer.controller.IControlComponent;

abstract class StateView extends FrameLayout implements IControlComponent {
    protected final TextView mText;
    private final int mShownState;

    StateView(Context context, String text, int shownState) {
        super(context);
        mShownState = shownState;
        mText = new TextView(context);
        mText.setText(text);
        mText.setTextColor(Color.WHITE);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setVisibility(GONE);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        setVisibility(playState == mShownState ? VISIBLE : GONE);
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }
}
