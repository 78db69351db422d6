package com.dravenix.netkit.method;

/** Request methods the HTTP helper sends. */
public enum HttpMethod {
    GET, POST, PUT, DELETE
}
