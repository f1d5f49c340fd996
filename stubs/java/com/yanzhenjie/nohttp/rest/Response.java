// Stand-in for NoHttp (com.yanzhenjie.nohttp): a reply handed to the listener.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final T result;

    Response(T result) {
        this.result = result;
    }

    /**
     * The body of the reply; null when the request failed.
     */
    public T get() {
        return result;
    }
}
