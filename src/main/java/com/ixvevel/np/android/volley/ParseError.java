package com.ixvevel.np.android.volley;

/**
 * Indicates that the server's response could not be parsed.
 */
@SuppressWarnings("serial")
public class ParseError extends VolleyError {
    public ParseError(NetworkResponse response){
    	super(response);
    }
    /**
     * Keeps the parsing exception as the cause next to the response.
     */
    public ParseError(NetworkResponse response, Throwable cause){
    	super(response,cause);
    }
}
