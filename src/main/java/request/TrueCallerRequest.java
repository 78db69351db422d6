/*
 * Sends a JSON body by HTTP POST and hands the parsed JSON answer, or the failure, to its
 * listeners. buildRequestBody makes the body from a payload and a signature. run() makes a
 * blocking network request, so it belongs on a worker thread, and it passes the outcome to the
 * main looper.
 */
package request;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a Truecaller profile's signed payload to the sign-in server and answers on the main
 * looper. The server's address is the setting (system property) "sso.truecaller.url".
 */
public class TrueCallerRequest implements Runnable {

    public interface Listener {
        void onResponse(JSONObject response);
    }

    public interface ErrorListener {
        void onErrorResponse(Exception error);
    }

    private static final String DEFAULT_URL = "http://localhost:8080/sso/truecaller";

    private final JSONObject body;
    private final Listener listener;
    private final ErrorListener errorListener;

    public TrueCallerRequest(JSONObject body, Listener listener, ErrorListener errorListener) {
        this.body = body;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    public static JSONObject buildRequestBody(String payload, String signature) {
        JSONObject json = new JSONObject();
        try {
            json.put("payload", payload);
            json.put("signature", signature);
        } catch (JSONException e) {
            // put fails only for non-finite numbers
        }
        return json;
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            JSONObject response = post();
            // Each outcome goes through a main-looper handler, so both listeners run on the main
            // thread rather than the thread that called run().
            main.post(() -> listener.onResponse(response));
        } catch (IOException | JSONException e) {
            // A failed connection, a non-2xx status and an unparseable body all end here.
            main.post(() -> errorListener.onErrorResponse(e));
        }
    }

    private JSONObject post() throws IOException, JSONException {
        // The property is read on each call, so changing it affects the next run.
        URL url = new URL(System.getProperty("sso.truecaller.url", DEFAULT_URL));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Integer division keeps only the status class: 204 / 100 is 2 and passes, while 302 /
            // 100 is 3 and fails.
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // An empty body, which a 204 reply may have, is not a JSON object and raises
                // JSONException.
                return new JSONObject(bytes.toString("UTF-8"));
            }
        } finally {
            // Runs after success and failure alike and releases the connection.
            connection.disconnect();
        }
    }
}
