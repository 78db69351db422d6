package com.ixvevel.np.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Base of every request sent through a {@link RequestQueue}. A subclass parses the raw response in
 * {@link #parseNetworkResponse} (on a worker thread) and hands the result to its listener in
 * {@link #deliverResponse} (on the main thread).
 */
public abstract class Request<T> implements Comparable<Request<?>> {

    /** HTTP methods. */
    public interface Method {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
    }

    /** Order in which waiting requests are sent; IMMEDIATE goes first. */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    /** Error listener of the request-style callers; any Response.ErrorListener will do. */
    public interface ErrorListener extends Response.ErrorListener {
    }

    /** Listener that gets the request together with its parsed result. */
    public interface ResponseListener {
        void onResponse(Request request, Object response);
    }

    public static final int DEFAULT_TIMEOUT_MS = 10000;
    public static final int DEFAULT_MAX_RETRIES = 1;

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private Priority priority = Priority.NORMAL;
    private int maxRetries = DEFAULT_MAX_RETRIES;
    private int timeoutMs = DEFAULT_TIMEOUT_MS;
    private Object tag;
    private volatile boolean canceled;
    private int sequence;
    private RequestQueue requestQueue;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public Request(String url, Response.ErrorListener errorListener) {
        this(Method.GET, url, errorListener);
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Response.ErrorListener getErrorListener() {
        return errorListener;
    }

    public Priority getPriority() {
        return priority;
    }

    public void setPriority(Priority priority) {
        this.priority = priority != null ? priority : Priority.NORMAL;
    }

    /** How many times a timed-out request is sent again. */
    public int getMaxRetries() {
        return maxRetries;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /** A canceled request delivers nothing. */
    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** Extra headers to send. */
    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    /** The body of a POST or PUT, or null for none. */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** Parses the raw response on a worker thread; return {@link Response#error} for a bad body. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** Lets a subclass refine a network error before it is delivered. */
    protected VolleyError parseNetworkError(VolleyError error) {
        return error;
    }

    /** Hands the parsed response to the listener, on the main thread. */
    protected abstract void deliverResponse(Response<T> response);

    /** Hands the error to the error listener, on the main thread. */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    void setRequestQueue(RequestQueue requestQueue, int sequence) {
        this.requestQueue = requestQueue;
        this.sequence = sequence;
    }

    /** Higher priority first, then first come first served. */
    @Override
    public int compareTo(Request<?> other) {
        if (priority != other.priority) {
            return other.priority.ordinal() - priority.ordinal();
        }
        return sequence - other.sequence;
    }

    @Override
    public String toString() {
        return (canceled ? "[X] " : "[ ] ") + url + " " + priority + " " + sequence;
    }
}
