package com.dranono.android.kunappcollect.utils;

/**
 * Popup animations; CreateUploadPopup keeps a field of it that nothing fills yet.
 */
public class AnimUtil {
}
