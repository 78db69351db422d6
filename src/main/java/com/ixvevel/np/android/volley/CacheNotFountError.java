/*
 * Error type for a missing cache entry, carrying whatever network response it was given.
 */
package com.ixvevel.np.android.volley;

public class CacheNotFountError extends VolleyError {

	public CacheNotFountError(NetworkResponse response) {
		super(response);
	}

}
