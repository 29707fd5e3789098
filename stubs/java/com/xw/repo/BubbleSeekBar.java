/* Stand-in for BubbleSeekBar (com.xw.repo, xw BubbleSeekBar 3.x): a platform SeekBar over a float range
   (min..max, default 0..100) with the value shown beside it (the library's bubble), the library's listener
   and config builder. Progress is reported as int (rounded) and float, to the listener on every change
   (fromUser false when set from code). */
package com.xw.repo;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class BubbleSeekBar extends LinearLayout {
    private static final int STEPS = 1000;

    private final SeekBar mSeekBar;
    private final TextView mBubble;
    private float mMin = 0;
    private float mMax = 100;
    private float mProgress = 0;
    /**
     * Stored only: the bar shows no section marks and does not snap to them, unlike the library,
     * which splits the track into this many sections.
     */
    private int mSectionCount = 10;
    private int mSectionTextPosition;
    private int mSectionTextColor;
    private boolean mShowSectionText;
    private boolean mAlwaysShowBubble;
    private boolean mTouchToSeek;
    private OnProgressChangedListener mProgressListener;
    private boolean mSettingFromCode;

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mSeekBar = new SeekBar(context);
        mSeekBar.setMax(STEPS);
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mBubble = new TextView(context);
        mBubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mBubble.setMinEms(2);
        mBubble.setGravity(Gravity.CENTER);
        addView(mBubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int step, boolean fromUser) {
                if (mSettingFromCode) {
                    return;
                }
                mProgress = mMin + (mMax - mMin) * step / STEPS;
                showValue();
                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(BubbleSeekBar.this, getProgress(), getProgressFloat(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mProgressListener != null) {
                    mProgressListener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgressFloat());
                    mProgressListener.getProgressOnFinally(BubbleSeekBar.this, getProgress(), getProgressFloat(), true);
                }
            }
        });
        showValue();
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this, mMin, mMax, mProgress);
    }

    void config(BubbleConfigBuilder builder) {
        mMin = builder.min;
        mMax = builder.max > builder.min ? builder.max : builder.min + 1;
        mSectionCount = builder.sectionCount;
        mSectionTextPosition = builder.sectionTextPosition;
        mSectionTextColor = builder.sectionTextColor;
        mShowSectionText = builder.showSectionText;
        mAlwaysShowBubble = builder.alwaysShowBubble;
        mTouchToSeek = builder.touchToSeek;
        if (builder.secondTrackColor != 0) {
            mSeekBar.setProgressTintList(ColorStateList.valueOf(builder.secondTrackColor));
            mSeekBar.setThumbTintList(ColorStateList.valueOf(builder.secondTrackColor));
        }
        if (builder.trackColor != 0) {
            mSeekBar.setProgressBackgroundTintList(ColorStateList.valueOf(builder.trackColor));
        }
        // Here the section text color is used for the value text beside the bar; in the library it
        // colors the section labels, and the bubble has its own text color.
        if (mSectionTextColor != 0) {
            mBubble.setTextColor(mSectionTextColor);
        }
        setProgress(builder.progress);
    }

    public void setProgress(float progress) {
        mProgress = Math.max(mMin, Math.min(mMax, progress));
        mSettingFromCode = true;
        mSeekBar.setProgress(Math.round((mProgress - mMin) / (mMax - mMin) * STEPS));
        mSettingFromCode = false;
        showValue();
        if (mProgressListener != null) {
            mProgressListener.onProgressChanged(this, getProgress(), getProgressFloat(), false);
            mProgressListener.getProgressOnFinally(this, getProgress(), getProgressFloat(), false);
        }
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    public float getProgressFloat() {
        return mProgress;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener onProgressChangedListener) {
        mProgressListener = onProgressChangedListener;
    }

    private void showValue() {
        mBubble.setText(String.valueOf(getProgress()));
    }
}
