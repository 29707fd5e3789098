/*
 * Each frame, mFrame eases the amplitude toward a target set by volume and sensibility, advances
 * the phase, redraws, and posts itself again while mRunning is true. onDraw turns the amplitude
 * and phase into three sine curves of falling strength. Detaching removes the pending frame, and
 * attaching posts it again if the animation is still running.
 */
package com.dranono.android.kunappcollect.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 语音输入时随音量起伏的波浪线。startAnim 后逐帧绘制，音量（0-100）乘以灵敏度（1-10）决定振幅；
 * stopAnim 后恢复为一条平线。
 */
public class WaveLineView extends View {
    /**
     * Number of curves drawn; each later curve is weaker and more transparent.
     */
    private static final int LINE_COUNT = 3;
    /**
     * Floor on the target amplitude, so a running line keeps a small motion even at volume 0.
     */
    private static final float MIN_AMPLITUDE = 0.05f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mLineColor = Color.parseColor("#2ED184");
    private int mVolume = 0;
    private int mSensibility = 5;
    private float mAmplitude = 0f;
    private float mPhase = 0f;
    private boolean mRunning = false;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            // Sensibility 5 maps volume straight to amplitude: volume 40 gives 0.4, sensibility 10
            // doubles it to 0.8, and volume 60 at sensibility 10 gives 1.2, clamped to 1.
            float target = Math.max(MIN_AMPLITUDE, Math.min(1f, mVolume / 100f * mSensibility / 5f));
            // Closes 20% of the remaining gap each frame, so the amplitude eases instead of
            // jumping.
            mAmplitude += (target - mAmplitude) * 0.2f;
            mPhase += 0.15f;
            invalidate();
            // Posts the next frame; the loop ends once mRunning is false or the callback is
            // removed.
            postOnAnimation(this);
        }
    };

    public WaveLineView(Context context) {
        this(context, null);
    }

    public WaveLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setLineColor(int lineColor) {
        mLineColor = lineColor;
        invalidate();
    }

    public void setVolume(int volume) {
        mVolume = Math.max(0, Math.min(100, volume));
    }

    public void setSensibility(int sensibility) {
        mSensibility = Math.max(1, Math.min(10, sensibility));
    }

    public void startAnim() {
        // Prevents a second frame loop, which would advance the phase twice per frame.
        if (mRunning) {
            return;
        }
        mRunning = true;
        postOnAnimation(mFrame);
    }

    public void stopAnim() {
        mRunning = false;
        removeCallbacks(mFrame);
        // Resetting volume and amplitude makes the next draw a flat line and makes the next start
        // ease up from zero.
        mVolume = 0;
        mAmplitude = 0f;
        invalidate();
    }

    public void release() {
        stopAnim();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the pending frame, so it is posted again; removing first keeps a
        // single pending frame.
        if (mRunning) {
            removeCallbacks(mFrame);
            postOnAnimation(mFrame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the loop while detached but leaves mRunning set, so onAttachedToWindow can resume
        // it.
        removeCallbacks(mFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float centerY = height / 2f;
        // Peak height is reduced by the stroke width so the curves stay inside the view.
        float maxAmplitude = centerY - mPaint.getStrokeWidth();
        for (int line = 0; line < LINE_COUNT; line++) {
            // Curve 0 is drawn at full scale, curve 1 at 0.7 and curve 2 at 0.4, applied to both
            // amplitude and alpha (255, 178, 102).
            float scale = 1f - line * 0.3f;
            // The color is set again on every pass because setAlpha changes the paint color's
            // alpha.
            mPaint.setColor(mLineColor);
            mPaint.setAlpha((int) (255 * scale));
            mPath.reset();
            // Sampled every 4 pixels; the last point is short of the right edge when the width is
            // not a multiple of 4.
            for (int x = 0; x <= width; x += 4) {
                float t = (float) x / width;
                // sin(πt) is 0 at both ends and 1 in the middle, so each curve starts and ends on
                // the center line.
                float attenuation = (float) Math.sin(Math.PI * t);
                // Two full periods across the width, with each curve shifted by 0.8 radians from
                // the previous one.
                double wave = Math.sin(2 * Math.PI * t * 2 + mPhase + line * 0.8f);
                float y = centerY + (float) (wave * attenuation * mAmplitude * maxAmplitude * scale);
                if (x == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            canvas.drawPath(mPath, mPaint);
        }
    }
}
