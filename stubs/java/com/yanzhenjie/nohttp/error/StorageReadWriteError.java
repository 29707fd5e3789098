// Stand-in for NoHttp 1.1.x: The file could not be read or written
package com.yanzhenjie.nohttp.error;

public class StorageReadWriteError extends Exception {
    public StorageReadWriteError(String message) {
        super(message);
    }

    public StorageReadWriteError(String message, Throwable cause) {
        super(message, cause);
    }
}
