/*
 * Queues each request as a Dispatch task in a priority-ordered thread pool. A worker thread runs
 * perform, which sends the request through execute, turns the status or exception into a result or
 * a VolleyError, and posts delivery to the main looper. The set current holds each added request
 * until its delivery runs on the main thread, or until a worker finds it already canceled.
 * cancelAll and stop only set the cancel flag on requests in that set. The sequence counter breaks
 * priority ties, so requests of equal priority are sent in the order add was called.
 */
package com.ixvevel.np.android.volley;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Sends requests over HTTP (okhttp) on a few worker threads, highest priority first, and delivers
 * their results and errors on the main thread. Status codes outside 2xx give a ServerError (401
 * and 403 an AuthFailureError), no connection a NoConnectionError, a timeout a TimeoutError once
 * the request's retries are spent, and a body the request cannot parse a ParseError.
 */
public class RequestQueue {

    private static final int THREADS = 4;
    /**
     * The default constructor shares this one client; execute derives a per-request client from it
     * with newBuilder, which in okhttp reuses the same connection pool and dispatcher.
     */
    private static final OkHttpClient SHARED_CLIENT = new OkHttpClient();

    private final OkHttpClient client;
    private final ThreadPoolExecutor executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger sequence = new AtomicInteger();
    /**
     * Concurrent because add runs on the caller's thread, removal runs in main-thread posts, and
     * cancelAll may walk it from anywhere.
     */
    private final Set<Request<?>> current = ConcurrentHashMap.newKeySet();

    public RequestQueue() {
        this(SHARED_CLIENT);
    }

    public RequestQueue(OkHttpClient client) {
        this.client = client;
        final AtomicInteger threadCount = new AtomicInteger();
        // Core and maximum are both THREADS, so once all four threads are busy new tasks wait in
        // the PriorityBlockingQueue ordered by Dispatch.compareTo. While fewer than four threads
        // exist, ThreadPoolExecutor hands a new task straight to a new thread, so priority only
        // orders work that has to wait.
        executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), runnable -> {
                    Thread thread = new Thread(runnable, "np-volley-" + threadCount.incrementAndGet());
                    thread.setDaemon(true);
                    return thread;
                });
        // Lets even the core threads end after 30 idle seconds; being daemon threads, they also
        // never keep the process alive.
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the request to be sent. */
    public <T> Request<T> add(Request<T> request) {
        // The sequence must be set before the Dispatch is queued, because compareTo reads it; the
        // first add gets 1, the next 2, and so on.
        request.setRequestQueue(this, sequence.incrementAndGet());
        current.add(request);
        executor.execute(new Dispatch(request));
        return request;
    }

    /** Cancels every pending request with this tag. */
    public void cancelAll(Object tag) {
        if (tag == null) {
            return;
        }
        // Walks a snapshot and only sets the flag: a request already on the network still finishes
        // its call, but the check in postResponse or postError drops its result.
        for (Request<?> request : new ArrayList<>(current)) {
            if (tag.equals(request.getTag())) {
                request.cancel();
            }
        }
    }

    /** Cancels every pending request and stops the worker threads. */
    public void stop() {
        for (Request<?> request : new ArrayList<>(current)) {
            request.cancel();
        }
        executor.shutdownNow();
    }

    /**
     * Wraps the request so the executor's priority queue, which holds Runnables, can order tasks
     * by the request's own compareTo.
     */
    private final class Dispatch implements Runnable, Comparable<Dispatch> {
        private final Request<?> request;

        Dispatch(Request<?> request) {
            this.request = request;
        }

        @Override
        public void run() {
            perform(request);
        }

        @Override
        public int compareTo(Dispatch other) {
            return request.compareTo(other.request);
        }
    }

    private <T> void perform(Request<T> request) {
        // A request canceled while it waited is dropped here without any callback.
        if (request.isCanceled()) {
            current.remove(request);
            return;
        }
        // Taken once, so the time reported on the response or error counts every retry.
        long start = SystemClock.elapsedRealtime();
        int attempt = 0;
        VolleyError error;
        while (true) {
            try {
                NetworkResponse networkResponse = execute(request, start);
                int status = networkResponse.statusCode;
                // Checked before the 2xx range test, so 401 and 403 become AuthFailureError rather
                // than ServerError.
                if (status == 401 || status == 403) {
                    error = new AuthFailureError(networkResponse);
                } else if (status < 200 || status > 299) {
                    error = new ServerError(networkResponse);
                } else {
                    Response<T> response;
                    // A parser that throws or returns null ends as a ParseError. That error skips
                    // parseNetworkError, which only sees status and transport errors.
                    try {
                        response = request.parseNetworkResponse(networkResponse);
                    } catch (RuntimeException e) {
                        response = Response.error(new ParseError(networkResponse, e));
                    }
                    if (response == null) {
                        response = Response.error(new ParseError(networkResponse));
                    }
                    if (response.isSuccess()) {
                        postResponse(request, response);
                    } else {
                        postError(request, response.error, start);
                    }
                    return;
                }
            } catch (SocketTimeoutException e) {
                // Only timeouts are retried. With the default maxRetries of 1, the first timeout
                // sees attempt 0 < 1 and sends again; a second timeout sees 1 < 1, which fails,
                // giving TimeoutError after two sends.
                if (attempt++ < request.getMaxRetries() && !request.isCanceled()) {
                    continue;
                }
                error = new TimeoutError(null);
            } catch (IOException e) {
                error = new NoConnectionError(null, e);
            } catch (AuthFailureError e) {
                error = e;
            } catch (RuntimeException e) {
                error = new NoConnectionError(null, new IOException(e));
            }
            postError(request, request.parseNetworkError(error), start);
            return;
        }
    }

    private NetworkResponse execute(Request<?> request, long start) throws IOException, AuthFailureError {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        byte[] body = request.getBody();
        RequestBody requestBody = null;
        // okhttp requires a body for POST and PUT, so a null body becomes an empty one there;
        // DELETE accepts a null body.
        if (body != null || request.getMethod() == Request.Method.POST || request.getMethod() == Request.Method.PUT) {
            requestBody = RequestBody.create(body != null ? body : new byte[0],
                    MediaType.parse(request.getBodyContentType()));
        }
        switch (request.getMethod()) {
            case Request.Method.POST:
                builder.post(requestBody);
                break;
            case Request.Method.PUT:
                builder.put(requestBody);
                break;
            case Request.Method.DELETE:
                builder.delete(requestBody);
                break;
            default:
                builder.get();
                break;
        }
        int timeout = request.getTimeoutMs();
        // Gives each call the request's own connect, read and write timeouts without changing the
        // shared client.
        Call call = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build()
                .newCall(builder.build());
        // Try-with-resources closes the response and frees its connection; the body is read into
        // memory before that.
        try (okhttp3.Response response = call.execute()) {
            // Case-insensitive, and put overwrites, so a name sent twice keeps its later value.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            Headers responseHeaders = response.headers();
            for (int i = 0; i < responseHeaders.size(); i++) {
                headers.put(responseHeaders.name(i), responseHeaders.value(i));
            }
            ResponseBody responseBody = response.body();
            byte[] data = responseBody != null ? responseBody.bytes() : null;
            NetworkResponse networkResponse = new NetworkResponse(response.code(), data, headers,
                    SystemClock.elapsedRealtime() - start);
            networkResponse.request = request;
            return networkResponse;
        }
    }

    private <T> void postResponse(final Request<T> request, final Response<T> response) {
        // Removal and the cancel check both run on the main thread at delivery time, so a cancel
        // made on the main thread before this runs suppresses the callback.
        mainHandler.post(() -> {
            current.remove(request);
            if (!request.isCanceled()) {
                request.deliverResponse(response);
            }
        });
    }

    private void postError(final Request<?> request, final VolleyError error, long start) {
        // Set on the worker thread before posting, measured from the first attempt's start.
        error.setNetworkTimeMillis(SystemClock.elapsedRealtime() - start);
        mainHandler.post(() -> {
            current.remove(request);
            if (!request.isCanceled()) {
                request.deliverError(error);
            }
        });
    }
}
