/*
 * Each append first closes the open piece through applyPiece, which spans it with the colour and
 * size set since that piece was appended, and then clears those settings. create closes the last
 * piece, puts the text into the view when there is one and returns the same builder. A setter
 * therefore styles the piece appended most recently, up to the next append or create. A setter
 * called before any append is dropped.
 */
package com.dranono.android.kunappcollect.utils;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Builds styled text piece by piece: each setter styles the piece appended last; create() puts
 * the text into the TextView given to with().
 */
public class SpanUtils {

    private final TextView mTextView;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * Start index of the open piece, or -1 when none is open.
     */
    private int mPieceStart = -1;
    /**
     * null means the piece gets no colour span.
     */
    private Integer mForegroundColor;
    /**
     * -1 means no size span; mFontSizeIsSp tells whether the size is in sp or px.
     */
    private int mFontSize = -1;
    private boolean mFontSizeIsSp;

    private SpanUtils(TextView textView) {
        mTextView = textView;
    }

    public static SpanUtils with(TextView textView) {
        return new SpanUtils(textView);
    }

    public SpanUtils append(CharSequence text) {
        applyPiece();
        // The start is taken before appending, so the spans cover only this text. Null appends
        // nothing, which leaves an empty piece that applyPiece skips.
        mPieceStart = mBuilder.length();
        mBuilder.append(text == null ? "" : text);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        mForegroundColor = color;
        return this;
    }

    public SpanUtils setFontSize(int size, boolean isSp) {
        mFontSize = size;
        mFontSizeIsSp = isSp;
        return this;
    }

    public SpannableStringBuilder create() {
        // Closes the last piece first. A second call adds no spans, because by then no piece is
        // open.
        applyPiece();
        if (mTextView != null) {
            mTextView.setText(mBuilder);
        }
        return mBuilder;
    }

    private void applyPiece() {
        // An empty piece, whose start equals the length, gets no spans.
        if (mPieceStart >= 0 && mPieceStart < mBuilder.length()) {
            int end = mBuilder.length();
            if (mForegroundColor != null) {
                mBuilder.setSpan(new ForegroundColorSpan(mForegroundColor), mPieceStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (mFontSize > 0) {
                // An sp size is converted with the view's metrics, or the system's when there is
                // no view; for example, 16 sp at a scaled density of 2 gives 32 px. A px size is
                // used as it is.
                int sizePx = mFontSizeIsSp ? Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mFontSize,
                        (mTextView != null ? mTextView.getResources() : Resources.getSystem()).getDisplayMetrics())) : mFontSize;
                mBuilder.setSpan(new AbsoluteSizeSpan(sizePx), mPieceStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Cleared so that the next piece starts unstyled.
        mPieceStart = -1;
        mForegroundColor = null;
        mFontSize = -1;
        mFontSizeIsSp = false;
    }
}
