// Stand-in for NoHttp 1.1.x: how a request uses the response cache. DEFAULT and ONLY_REQUEST_NETWORK go to the
// network only; REQUEST_NETWORK_FAILED_READ_CACHE stores each answer and falls back to it when the network fails.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    DEFAULT, ONLY_REQUEST_NETWORK, REQUEST_NETWORK_FAILED_READ_CACHE
}
