package com.ixvevel.np.android.volley;

/**
 * Indicates that there was a network error when performing a Volley request.
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
    /**
     * Keeps the underlying cause alongside the response for network failures.
     */
    public NetworkError(NetworkResponse response, Throwable cause){
    	super(response,cause);
    }

	public NetworkError(NetworkResponse response) {
		super(response);
	}
}
