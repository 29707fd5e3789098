// Stand-in for NoHttp 1.1.x: a request whose result is the body as an org.json JSONObject.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

import org.json.JSONObject;

public class JsonObjectRequest extends RestRequest<JSONObject> {

    public JsonObjectRequest(String url, RequestMethod method) {
        super(url, method);
    }

    @Override
    public JSONObject parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        return new JSONObject(StringRequest.parseResponseString(responseHeaders, responseBody));
    }
}
