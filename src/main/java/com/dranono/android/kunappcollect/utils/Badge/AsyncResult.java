package com.dranono.android.kunappcollect.utils.Badge;

/**
 * Receives the result of an asynchronous badge query.
 */
public interface AsyncResult<T> {
    void returnResult(T result);
}
