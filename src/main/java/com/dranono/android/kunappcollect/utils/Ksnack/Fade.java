/*
 * Each constant builds a new 300 ms alpha animation between its two opacities: In goes from 0 to
 * 1, and Out goes from 1 to 0.
 */
package com.dranono.android.kunappcollect.utils.Ksnack;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fade animations for showing (In) and hiding (Out) a snack bar.
 */
public enum Fade {
    In(0f, 1f),
    Out(1f, 0f);

    private static final long DURATION = 300;

    private final float mFrom;
    private final float mTo;

    Fade(float from, float to) {
        mFrom = from;
        mTo = to;
    }

    public Animation getAnimation() {
        Animation animation = new AlphaAnimation(mFrom, mTo);
        animation.setDuration(DURATION);
        // Keeps the end opacity, so the view does not snap back to visible after Out ends.
        animation.setFillAfter(true);
        return animation;
    }
}
