package com.dranono.android.kunappcollect.utils.Ksnack;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for a bar at the bottom: Up moves it in from below its own height, Down moves
 * it out the same way.
 */
public enum Slide {
    Up(1f, 0f),
    Down(0f, 1f);

    private static final long DURATION = 300;

    private final float mFromY;
    private final float mToY;

    Slide(float fromY, float toY) {
        mFromY = fromY;
        mToY = toY;
    }

    public Animation getAnimation(View view) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, mFromY, Animation.RELATIVE_TO_SELF, mToY);
        animation.setDuration(DURATION);
        return animation;
    }
}
