package com.dranono.android.kunappcollect.utils.mbtiles4j;

/**
 * Exception for errors related to reading a mbtiles file
 *
 */
public class MBTilesReadException extends MBTilesException {
    /**
     * Raised when reading an mbtiles file fails, wrapping the cause.
     */
    public MBTilesReadException(Throwable throwable) {
        super(throwable);
    }

    public MBTilesReadException(String s, Throwable throwable) {
        super(s, throwable);
    }
}
