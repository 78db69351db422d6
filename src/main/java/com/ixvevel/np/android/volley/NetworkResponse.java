package com.ixvevel.np.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * What the server sent for a request: status code, body and headers, and the request it answers.
 */
public class NetworkResponse {

    /** The HTTP status code. */
    public final int statusCode;

    /** The raw body; empty, never null. */
    public final byte[] data;

    /** The response headers (the last value of each name). */
    public final Map<String, String> headers;

    /** Time the exchange took, in milliseconds. */
    public final long networkTimeMs;

    /** The request this response answers; set by the queue. */
    public Request<?> request;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data != null ? data : new byte[0];
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
        this.networkTimeMs = networkTimeMs;
    }
}
