package com.dranono.android.kunappcollect.helper;

/**
 * Receives the result of a background compression (for a video: a map with compressVideoIndex,
 * compressVideoPath, compressVideoCover, compressVideoWidth and compressVideoHeight).
 */
public interface AsyncCompressResult<T> {
    void returnResult(T result);
}
