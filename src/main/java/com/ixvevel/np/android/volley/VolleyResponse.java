package com.ixvevel.np.android.volley;

/**
 * A parsed answer: the result and the network response it was parsed from.
 */
public class VolleyResponse<T> {

    /** The parsed result, or null for an error. */
    private final T result;

    /** The response the result was parsed from; null when the request failed before one came. */
    private final NetworkResponse networkResponse;

    protected VolleyResponse(T result, NetworkResponse networkResponse) {
        this.result = result;
        this.networkResponse = networkResponse;
    }

    public T getResult() {
        return result;
    }

    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }
}
