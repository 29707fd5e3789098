// Stand-in for NoHttp 1.1.x (internal): opens a Request over HttpURLConnection. GET parameters go in the
// query string, POST ones as application/x-www-form-urlencoded, or multipart/form-data when a Binary is
// present. Cookies of the store are sent and the answer's Set-Cookie headers stored.
package com.yanzhenjie.nohttp;

import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public final class HttpEngine {

    private HttpEngine() {
    }

    /** Connects (retrying as the request asks) and returns the connection with its answer pending. */
    public static HttpURLConnection connect(Request<?> request) throws Exception {
        IOException last = null;
        for (int i = 0; i <= request.getRetryCount() && !request.isCanceled(); i++) {
            try {
                return open(request);
            } catch (MalformedURLException e) {
                throw new URLError(e.getMessage(), e);
            } catch (IOException e) {
                last = e;
            }
        }
        throw translate(last == null ? new IOException("Canceled") : last);
    }

    public static Exception translate(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return new TimeoutError(e.getMessage(), e);
        }
        if (e instanceof UnknownHostException) {
            return new UnKnownHostError(e.getMessage(), e);
        }
        return new NetworkError(e.getMessage(), e);
    }

    /** The body of the answer (the error stream for codes of 400 and above). */
    public static byte[] readBody(HttpURLConnection connection) throws IOException {
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }

    private static HttpURLConnection open(Request<?> request) throws IOException {
        boolean hasBody = request.getRequestMethod() == RequestMethod.POST;
        URL url = new URL(hasBody ? request.getUrl() : appendQuery(request.getUrl(), encodeParams(request)));
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(request.getConnectTimeout());
        c.setReadTimeout(request.getReadTimeout());
        c.setRequestMethod(request.getRequestMethod().name());
        c.setUseCaches(false);
        c.setInstanceFollowRedirects(true);
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            c.setRequestProperty(h.getKey(), h.getValue());
        }
        URI uri = toUri(url);
        CookieStore store = NoHttp.getCookieStore();
        if (store != null && uri != null) {
            String cookie = cookieHeader(store.get(uri), url.getPath());
            if (!cookie.isEmpty()) {
                c.setRequestProperty("Cookie", cookie);
            }
        }
        if (hasBody) {
            c.setDoOutput(true);
            if (request.hasBinary()) {
                String boundary = "----NoHttpFormBoundary" + Long.toHexString(System.nanoTime());
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                try (OutputStream os = c.getOutputStream()) {
                    writeMultipart(request, boundary, os);
                }
            } else {
                byte[] body = encodeParams(request).getBytes("UTF-8");
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                c.setFixedLengthStreamingMode(body.length);
                try (OutputStream os = c.getOutputStream()) {
                    os.write(body);
                }
            }
        }
        c.getResponseCode();
        if (store != null && uri != null) {
            saveCookies(store, uri, c.getHeaderFields());
        }
        return c;
    }

    private static URI toUri(URL url) {
        try {
            return url.toURI();
        } catch (Exception e) {
            return null;
        }
    }

    private static String cookieHeader(List<HttpCookie> cookies, String path) {
        StringBuilder sb = new StringBuilder();
        for (HttpCookie cookie : cookies) {
            String p = cookie.getPath();
            if (p != null && !(path.isEmpty() ? "/" : path).startsWith(p)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return sb.toString();
    }

    private static void saveCookies(CookieStore store, URI uri, Map<String, List<String>> fields) {
        for (HttpCookie cookie : new Headers(0, fields).getCookies()) {
            if (cookie.getDomain() == null) {
                cookie.setDomain(uri.getHost());
            }
            if (cookie.getPath() == null) {
                cookie.setPath("/");
            }
            store.add(uri, cookie);
        }
    }

    static String appendQuery(String url, String query) {
        if (query.isEmpty()) {
            return url;
        }
        if (url.endsWith("?") || url.endsWith("&")) {
            return url + query;
        }
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    private static String encodeParams(Request<?> request) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<Object>> e : request.getParams().entrySet()) {
            for (Object v : e.getValue()) {
                if (v instanceof Binary) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(v), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static void writeMultipart(Request<?> request, String boundary, OutputStream os) throws IOException {
        for (Map.Entry<String, List<Object>> e : request.getParams().entrySet()) {
            for (Object v : e.getValue()) {
                StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                        .append("Content-Disposition: form-data; name=\"").append(e.getKey()).append('"');
                if (v instanceof Binary) {
                    Binary b = (Binary) v;
                    head.append("; filename=\"").append(b.getFileName()).append("\"\r\n")
                            .append("Content-Type: ").append(b.getMimeType()).append("\r\n\r\n");
                    os.write(head.toString().getBytes("UTF-8"));
                    b.onWriteBinary(os);
                } else {
                    head.append("\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n").append(v);
                    os.write(head.toString().getBytes("UTF-8"));
                }
                os.write("\r\n".getBytes("UTF-8"));
            }
        }
        os.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }
}
