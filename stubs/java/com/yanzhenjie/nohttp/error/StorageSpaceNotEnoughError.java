// Stand-in for NoHttp 1.1.x: Not enough storage space
package com.yanzhenjie.nohttp.error;

public class StorageSpaceNotEnoughError extends Exception {
    public StorageSpaceNotEnoughError(String message) {
        super(message);
    }

    public StorageSpaceNotEnoughError(String message, Throwable cause) {
        super(message, cause);
    }
}
