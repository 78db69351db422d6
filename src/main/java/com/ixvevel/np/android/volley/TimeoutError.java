package com.ixvevel.np.android.volley;

/**
 * Indicates that the request timed out.
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {
    /**
     * Only the response is kept; no cause or message is set.
     */
    public TimeoutError(NetworkResponse response) {
        super(response);
    }
}
