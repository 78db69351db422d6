/*
 * Builds an OkHttp call from the URL, method and optional JSON body, and sends it on the shared
 * client's threads. Each outcome becomes a single HttpResponse or HttpException posted to the main
 * looper. execute, send and submit all go through enqueue. submit reads the listener field only at
 * delivery, so a listener set after submitting still hears the answer.
 */
package com.dravenix.netkit.request;

import android.os.Handler;
import android.os.Looper;

import com.dravenix.netkit.exception.HttpException;
import com.dravenix.netkit.method.HttpMethod;
import com.dravenix.netkit.response.HttpResponse;
import com.dravenix.netkit.response.ResponseCallback;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One HTTP request. It runs on a background thread and its callback is delivered on the main
 * thread. A response with a status of 400 or more is an error. The id is the MD5 of the URL.
 */
public class HttpRequest {
    /**
     * One client serves every request, so all requests share its connection pool and dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final String url;
    private final HttpMethod method;
    private String body;

    public HttpRequest(String url, HttpMethod method) {
        this.url = url;
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        // BigInteger(1, d) reads the digest as positive, and %032x pads to 32 hex digits, so
        // leading zero bytes keep the length. If hashing fails, the URL itself is the id.
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return url;
        }
    }

    public HttpRequest setBody(String body) {
        this.body = body;
        return this;
    }

    public HttpRequest build() {
        return this;
    }

    public void execute(ResponseCallback callback) {
        enqueue(callback);
    }

    public void enqueue(ResponseCallback callback) {
        Request request;
        try {
            // OkHttp rejects a body on GET and requires one on POST and PUT, so every other method
            // gets one, empty when none was set.
            RequestBody reqBody = method == HttpMethod.GET ? null : RequestBody.create(body == null ? "" : body, JSON);
            request = new Request.Builder().url(url).method(method.name(), reqBody).build();
        } catch (Exception e) {
            deliver(callback, null, new HttpException(url, e));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, new HttpException(url, e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response. The body is read fully on the OkHttp
                // thread before anything is posted.
                try (Response r = response) {
                    String text = r.body() == null ? null : r.body().string();
                    // Any status of 400 or more becomes an error, and the body text is dropped.
                    if (r.code() >= 400) deliver(callback, null, new HttpException(url, "status " + r.code()));
                    else deliver(callback, new HttpResponse(r.code(), text), null);
                } catch (IOException e) {
                    deliver(callback, null, new HttpException(url, e));
                }
            }
        });
    }

    private static void deliver(ResponseCallback callback, HttpResponse response, HttpException error) {
        // With no callback the result is discarded. Results are always posted to the main thread,
        // never run inline.
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) callback.onError(error);
            else callback.onSuccess(response);
        });
    }

    public String getRequestId() {
        return getId();
    }

    public void send(ResponseCallback callback) {
        enqueue(callback);
    }

    public HttpRequest getBase() {
        return this;
    }

    private ResponseCallback listener;

    public HttpRequest setListener(ResponseCallback listener) {
        this.listener = listener;
        return this;
    }

    /** Sends the request; the answer goes to the listener set by the time it arrives. */
    public void submit() {
        enqueue(new ResponseCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                if (listener != null) listener.onSuccess(response);
            }

            @Override
            public void onError(HttpException e) {
                if (listener != null) listener.onError(e);
            }
        });
    }
}
