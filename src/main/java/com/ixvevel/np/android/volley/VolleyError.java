/*
 * Base exception for request failures that keeps the network response, which may be null,
 * alongside the usual message or cause.
 */
package com.ixvevel.np.android.volley;

/**
 * Base class for errors of Volley.
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    private NetworkResponse networkResponse;
    /**
     * Only the package-private setter writes this, so code outside this package cannot change it.
     */
    private long networkTimeMillis;

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(NetworkResponse response, String exceptionMessage) {
        super(exceptionMessage);
        networkResponse = response;
    }

    public VolleyError(NetworkResponse response, Throwable reason) {
        super(reason);
        networkResponse = response;
    }

    public NetworkResponse getNetworkResponse() {
        return networkResponse;
    }
    
    public boolean isForbidden(){
    	// With no response there is no status to check, so the result is false; otherwise only
    	// HTTP 403 counts.
    	return networkResponse != null && networkResponse.statusCode == 403;
    }

    /* package */ void setNetworkTimeMillis(long networkTimeMillis) {
        this.networkTimeMillis = networkTimeMillis;
    }
}
