/*
 * Builds a spannable copy of a result text and colours each non-overlapping, case-insensitive
 * match of the key with one fixed colour. A null text gives an empty builder, and a null or empty
 * key leaves the text uncoloured.
 */
package com.dranono.android.kunappcollect.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Marks a search keyword in a result text.
 */
public class TextHighLightUtil {

    /** The app's accent colour (colorAccent). */
    private static final int HIGHLIGHT_COLOR = 0xFFFF8F00;

    /**
     * The text with every occurrence of key (ignoring case) coloured.
     */
    public static SpannableStringBuilder highlight(String text, String key) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        if (text == null || key == null || key.isEmpty()) {
            return sb;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        String lowerKey = key.toLowerCase(Locale.ROOT);
        // Lowercasing can change the length of some characters, so match positions in the lowered
        // string would no longer line up with the original text; in that case matching falls back
        // to exact case.
        if (lower.length() != text.length() || lowerKey.length() != key.length()) {
            lower = text;
            lowerKey = key;
        }
        int from = 0;
        int at;
        while ((at = lower.indexOf(lowerKey, from)) >= 0) {
            sb.setSpan(new ForegroundColorSpan(HIGHLIGHT_COLOR), at, at + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching resumes after the whole match, so matches never overlap: the key "aa" in
            // "aaaa" colours 0–2 and 2–4.
            from = at + key.length();
        }
        return sb;
    }
}
