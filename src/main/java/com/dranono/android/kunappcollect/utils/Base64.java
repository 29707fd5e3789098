package com.dranono.android.kunappcollect.utils;

/**
 * Base64 text of bytes.
 */
public class Base64 {

    /**
     * @param lineBreaks false gives one line (as a form field needs), true breaks lines every
     *                   76 characters
     */
    public static String encodeToString(byte[] data, boolean lineBreaks) {
        return android.util.Base64.encodeToString(data, lineBreaks ? android.util.Base64.DEFAULT : android.util.Base64.NO_WRAP);
    }
}
