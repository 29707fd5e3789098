// Stand-in for NoHttp 1.1.x: progress callbacks of one uploaded Binary, on the main thread.
package com.yanzhenjie.nohttp;

public interface OnUploadListener {
    void onStart(int what);

    void onCancel(int what);

    void onProgress(int what, int progress);

    void onFinish(int what);

    void onError(int what, Exception exception);
}
