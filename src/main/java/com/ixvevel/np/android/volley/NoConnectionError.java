package com.ixvevel.np.android.volley;

/**
 * Error indicating that no connection could be established when performing a
 * Volley request.
 */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
    /**
     * A subclass of NetworkError, so handlers catching NetworkError also receive this.
     */
    public NoConnectionError(NetworkResponse response) {
        super(response);
    }
    
    public NoConnectionError(NetworkResponse response, Throwable cause) {
        super(response, cause);
    }
}
