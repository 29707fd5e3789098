package com.dranono.android.kunappcollect.utils.mbtiles4j;

/**
 * Exception for errors related to writing a mbtiles file
 *
 */
public class MBTilesWriteException extends MBTilesException {
    /**
     * Raised when writing an mbtiles file fails, wrapping the cause.
     */
    public MBTilesWriteException(Throwable throwable) {
        super(throwable);
    }

    public MBTilesWriteException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
