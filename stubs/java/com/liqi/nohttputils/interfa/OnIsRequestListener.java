// Stand-in for NoHttpRxUtils: the result callbacks of a request, on the main thread.
package com.liqi.nohttputils.interfa;

public interface OnIsRequestListener<T> {
    void onNext(T t);

    void onError(Throwable e);
}
