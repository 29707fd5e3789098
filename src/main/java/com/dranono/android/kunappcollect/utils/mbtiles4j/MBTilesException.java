/*
 * Checked base exception that wraps a cause, with or without a message, and that the read and
 * write exceptions extend.
 */
package com.dranono.android.kunappcollect.utils.mbtiles4j;

/**
 * Parent class for all mbtiles exceptions
 *
 */
public class MBTilesException extends Exception {
    public MBTilesException(Throwable throwable) {
        super(throwable);
    }

    public MBTilesException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
