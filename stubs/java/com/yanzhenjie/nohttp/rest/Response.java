// Stand-in for NoHttp (com.yanzhenjie.nohttp): a reply handed to the listener.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final T result;
    private final Object tag;

    Response(T result, Object tag) {
        this.result = result;
        this.tag = tag;
    }

    /**
     * The body of the reply; null when the request failed.
     */
    public T get() {
        return result;
    }

    /**
     * The tag of the request this reply answers.
     */
    public Object getTag() {
        return tag;
    }
}
