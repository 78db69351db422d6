package in.slike.player.v3core.utils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Callback;

public class OkHttpRequest {

    // Builds a request for the URL and hands the response to the callback
    public void getRequestData(String url, Callback callback) {
        // A new client is built on every call and is not kept afterward.
        OkHttpClient okHttpclient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        okHttpclient.newCall(request)
                .enqueue(callback);
    }

}
