// Stand-in for NoHttp (com.yanzhenjie.nohttp): cache modes; DEFAULT never reads the cache.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    DEFAULT,
    /** Network first; a successful reply is stored, and served again when the network fails. */
    REQUEST_NETWORK_FAILED_READ_CACHE
}
