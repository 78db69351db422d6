/*
 * Authentication failure that carries the server response. While a reauthentication intent is
 * present, its message becomes a prompt to enter credentials.
 */
package com.ixvevel.np.android.volley;

import android.content.Intent;

public class AuthFailureError extends VolleyError {

	private Intent reauthIntent;

	public AuthFailureError(NetworkResponse response) {
		super(response);
	}

	@Override
	public String getMessage() {
		if (reauthIntent != null)
			return "User needs to (re)enter credentials.";
		return super.getMessage();
	}
}
