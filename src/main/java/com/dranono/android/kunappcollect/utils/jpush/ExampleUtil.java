package com.dranono.android.kunappcollect.utils.jpush;

/**
 * Helpers shared by the JPush handling.
 */
public class ExampleUtil {

    /**
     * True for null, "" and text made of whitespace only.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
