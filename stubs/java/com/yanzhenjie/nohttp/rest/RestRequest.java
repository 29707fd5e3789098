// Stand-in for NoHttp 1.1.x: the base that typed requests (and the app's JavaBeanRequest) extend.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

public abstract class RestRequest<T> extends Request<T> {

    public RestRequest(String url) {
        this(url, RequestMethod.GET);
    }

    public RestRequest(String url, RequestMethod method) {
        super(url, method);
    }
}
