// Stand-in for NoHttp 1.1.x: the response code and header fields of an answer.
package com.yanzhenjie.nohttp;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Headers {

    private final int mResponseCode;
    private final Map<String, List<String>> mFields;

    public Headers(int responseCode, Map<String, List<String>> fields) {
        mResponseCode = responseCode;
        mFields = fields == null ? Collections.<String, List<String>>emptyMap() : fields;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    /** All values of a header, matched without regard to case. */
    public List<String> getValues(String key) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : mFields.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(key) && e.getValue() != null) {
                out.addAll(e.getValue());
            }
        }
        return out;
    }

    public String getValue(String key) {
        List<String> values = getValues(key);
        return values.isEmpty() ? null : values.get(0);
    }

    public String getContentType() {
        return getValue("Content-Type");
    }

    public long getContentLength() {
        String v = getValue("Content-Length");
        try {
            return v == null ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The cookies this answer sets (Set-Cookie). */
    public List<HttpCookie> getCookies() {
        List<HttpCookie> cookies = new ArrayList<>();
        for (String value : getValues("Set-Cookie")) {
            try {
                cookies.addAll(HttpCookie.parse(value));
            } catch (IllegalArgumentException ignored) {
                // a malformed header sets nothing
            }
        }
        return cookies;
    }

    public Map<String, List<String>> toMap() {
        return mFields;
    }
}
