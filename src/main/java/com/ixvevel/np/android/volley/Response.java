package com.ixvevel.np.android.volley;

/**
 * The outcome of a request: a parsed result, or the error that stopped it.
 */
public class Response<T> extends VolleyResponse<T> {

    /** Receives a parsed result on the main thread. */
    public interface Listener<T> {
        void onResponse(Response<T> response, T result);
    }

    /** Receives the error of a failed request on the main thread. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** The error, or null on success. */
    public final VolleyError error;

    private Response(T result, NetworkResponse networkResponse, VolleyError error) {
        super(result, networkResponse);
        this.error = error;
    }

    public static <T> Response<T> success(T result, NetworkResponse networkResponse) {
        return new Response<>(result, networkResponse, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(null, error != null ? error.getNetworkResponse() : null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
