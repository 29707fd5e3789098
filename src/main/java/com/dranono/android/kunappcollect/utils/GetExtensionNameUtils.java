package com.dranono.android.kunappcollect.utils;

/**
 * File name extension.
 */
public class GetExtensionNameUtils {

    /**
     * The text after the last dot of the file name ("jpg" for "/a/b.jpg"); "" when there is none.
     */
    public static String getExtensionName(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        return dot > slash && dot < path.length() - 1 ? path.substring(dot + 1) : "";
    }
}
