// Stand-in for NoHttp (com.yanzhenjie.nohttp): one HTTP request sent over HttpURLConnection.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Binary;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * GET sends the added params in the query string; POST sends them as a url-encoded form, or as
 * multipart/form-data once a Binary is added. Only String requests exist here, so T is String.
 */
public class Request<T> {

    private final String url;
    private final RequestMethod method;
    // 参数按添加顺序保存，同名参数（如 images[]）各占一项
    private final List<String> keys = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private CacheMode cacheMode = CacheMode.DEFAULT;
    private Object tag;

    public Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public Request<T> add(String key, String value) {
        keys.add(key);
        values.add(value == null ? "" : value);
        return this;
    }

    public Request<T> add(String key, long value) {
        return add(key, Long.toString(value));
    }

    public Request<T> add(String key, float value) {
        return add(key, Float.toString(value));
    }

    public Request<T> add(String key, Binary binary) {
        keys.add(key);
        values.add(binary);
        return this;
    }

    public Request<T> add(String key, List<Binary> binaries) {
        for (Binary binary : binaries) {
            add(key, binary);
        }
        return this;
    }

    public void setCacheMode(CacheMode mode) {
        cacheMode = mode;
    }

    /**
     * Anything the caller keeps with this request; its reply hands it back.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    CacheMode getCacheMode() {
        return cacheMode;
    }

    /**
     * The full URL of a GET (query included), so each distinct query is cached on its own.
     */
    String getCacheKey() {
        return method + " " + targetUrl();
    }

    private String targetUrl() {
        if (method != RequestMethod.GET || keys.isEmpty()) {
            return url;
        }
        return url + (url.contains("?") ? "&" : "?") + formBody();
    }

    private String formBody() {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < keys.size(); i++) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(keys.get(i), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(values.get(i)), "UTF-8"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private boolean isMultipart() {
        for (Object value : values) {
            if (value instanceof Binary) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the request on the calling thread and returns the body. A failed connection or an HTTP
     * error status throws.
     */
    String execute() throws IOException {
        String target = escape(targetUrl());
        Logger.d(method + " " + target);
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod(method.name());
            if (method == RequestMethod.POST) {
                byte[] body;
                if (isMultipart()) {
                    String boundary = "----NoHttpBoundary" + System.nanoTime();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    body = multipartBody(boundary);
                } else {
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                    body = formBody().getBytes("UTF-8");
                }
                conn.setDoOutput(true);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + target);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            return new String(bytes.toByteArray(), charset(conn.getContentType()));
        } finally {
            conn.disconnect();
        }
    }

    private byte[] multipartBody(String boundary) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < keys.size(); i++) {
            Object value = values.get(i);
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(keys.get(i)).append('"');
            if (value instanceof Binary) {
                Binary binary = (Binary) value;
                head.append("; filename=\"").append(binary.getFileName()).append("\"\r\n")
                        .append("Content-Type: ").append(binary.getMimeType()).append("\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                binary.writeTo(out);
            } else {
                head.append("\r\nContent-Type: text/plain; charset=utf-8\r\n\r\n").append(value);
                out.write(head.toString().getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        return out.toByteArray();
    }

    private static String charset(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    return part.substring(8).replace("\"", "");
                }
            }
        }
        return "UTF-8";
    }

    /**
     * Callers glue raw text (spaces, Chinese) into URLs; like any HTTP client, send such characters
     * %-escaped as UTF-8 and leave valid escapes and URL syntax as they are.
     */
    static String escape(String url) throws IOException {
        StringBuilder sb = new StringBuilder();
        byte[] bytes = url.getBytes("UTF-8");
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            boolean validEscape = b == '%' && i + 2 < bytes.length
                    && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0;
            if (b > 0x20 && b < 0x7f && "\"<>\\^`{|}[]".indexOf(b) < 0 && (b != '%' || validEscape)) {
                sb.append((char) b);
            } else {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
            }
        }
        return sb.toString();
    }
}
