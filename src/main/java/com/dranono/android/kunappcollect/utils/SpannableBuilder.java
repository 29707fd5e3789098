/*
 * Keeps one current Style. Each append adds text and, when a style is current, spans that text
 * with the style's colour, size and typeface flags as they are at that moment. createStyle returns
 * a fresh Style; its apply makes it current, and clearStyle removes it. The builder holds the
 * Style object itself, so changing it after apply changes later appends.
 */
package com.dranono.android.kunappcollect.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;

/**
 * Builds styled text piece by piece: createStyle()...apply() sets the style that the following
 * append() calls get, clearStyle() goes back to plain text.
 */
public class SpannableBuilder {

    private final Context mContext;
    private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
    /**
     * null means appends get no spans.
     */
    private Style mStyle;

    public SpannableBuilder(Context context) {
        this.mContext = context;
    }

    public Style createStyle() {
        return new Style();
    }

    public SpannableBuilder clearStyle() {
        mStyle = null;
        return this;
    }

    public SpannableBuilder append(CharSequence text) {
        // Null text is ignored, and empty text gets no spans because end equals start.
        if (text == null) {
            return this;
        }
        int start = mBuilder.length();
        mBuilder.append(text);
        int end = mBuilder.length();
        if (mStyle != null && end > start) {
            // A colour resource of 0 means no colour. The resource is resolved on each append
            // through ContextCompat with mContext.
            if (mStyle.colorResId != 0) {
                setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, mStyle.colorResId)), start, end);
            }
            // sp is turned into px on each append; for example, size 14 at a scaled density of 3
            // gives 42 px.
            if (mStyle.size > 0) {
                setSpan(new AbsoluteSizeSpan(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        mStyle.size, mContext.getResources().getDisplayMetrics()))), start, end);
            }
            // Only the typeface's bold and italic flags are applied, as a StyleSpan, not its
            // family. A NORMAL typeface adds nothing.
            if (mStyle.font != null && mStyle.font.getStyle() != Typeface.NORMAL) {
                setSpan(new StyleSpan(mStyle.font.getStyle()), start, end);
            }
        }
        return this;
    }

    private void setSpan(Object span, int start, int end) {
        // Exclusive at both ends, so text appended later does not extend earlier spans.
        mBuilder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public CharSequence build() {
        // Returns the live builder, so later appends still change it.
        return mBuilder;
    }

    /**
     * An inner class tied to the builder that created it; apply sets that builder's current style.
     */
    public class Style {
        private int colorResId;
        private float size;
        private Typeface font;

        public Style setColorResId(int colorResId) {
            this.colorResId = colorResId;
            return this;
        }

        /**
         * Text size in sp.
         */
        public Style setSize(float size) {
            this.size = size;
            return this;
        }

        public Style setFont(Typeface font) {
            this.font = font;
            return this;
        }

        public SpannableBuilder apply() {
            mStyle = this;
            return SpannableBuilder.this;
        }
    }
}
