/*
 * NoHttp request that turns a JSON response into an object of a given class. The body is first
 * decoded to text by StringRequest, and fastjson then maps that text onto clazz.
 */
package com.dranono.android.kunappcollect.nohttp;

import com.alibaba.fastjson.JSON;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.RestRequest;
import com.yanzhenjie.nohttp.rest.StringRequest;

/**
 * <p>如果数据是json，并且想要直接生成JavaBean的话请使用这个Request。</p>
 */
public class JavaBeanRequest<T> extends RestRequest<T> {

    /**
     * The target type for fastjson; it is needed at runtime because the generic T is erased.
     */
    private Class<T> clazz;

    /**
     * This constructor defaults to a GET request.
     */
    public JavaBeanRequest(String url, Class<T> clazz) {
        this(url, RequestMethod.GET, clazz);
    }

    public JavaBeanRequest(String url, RequestMethod requestMode, Class<T> clazz) {
        super(url, requestMode);
        this.clazz = clazz;
    }

    /**
     * A parsing exception is not caught here; it is thrown out of this method.
     */
    @Override
    public T parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        return JSON.parseObject(StringRequest.parseResponseString(responseHeaders, responseBody), clazz);
    }

}
