package com.dranono.android.kunappcollect.utils;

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
}
