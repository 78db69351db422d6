package com.ixvevel.np.android.volley;

/**
 * Indicates that the server responded with an error response.
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
    /**
     * Carries the error response so callers can read its status code.
     */
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
