package com.dranono.android.kunappcollect.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Input checks.
 */
public class RegexUtils {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");

    /**
     * A mainland mobile number: 11 digits starting with 13..19.
     */
    public static boolean checkMobile(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    /**
     * True when the text contains a Chinese character.
     */
    public static boolean checkChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /**
     * Keeps the characters matching the regex (e.g. "[|*]") out of the edit text; typed or pasted
     * text has them removed.
     */
    public static void setEditTextInhibitInputSpeChat(EditText editText, final String regex) {
        final Pattern pattern = Pattern.compile(regex);
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String input = source.subSequence(start, end).toString();
                String kept = pattern.matcher(input).replaceAll("");
                return kept.equals(input) ? null : kept;
            }
        };
        InputFilter[] old = editText.getFilters();
        InputFilter[] filters = new InputFilter[old.length + 1];
        System.arraycopy(old, 0, filters, 0, old.length);
        filters[old.length] = filter;
        editText.setFilters(filters);
    }
}
