/*
 * Runs a background WorkManager job that fetches a server timestamp over HTTP and stores it, with
 * an estimated latency, in shared preferences. The constructor picks the candidate endpoints from
 * the input data. startWork runs syncTime for one randomly chosen endpoint on a one-off thread and
 * completes a future with its result. syncTime follows 3xx redirects and bodies containing "URL="
 * by hand, then parses the final body as a long.
 */
package in.slike.player.v3core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import in.slike.player.v3core.utils.CoreUtilsBase;
import in.slike.player.v3core.utils.SharedPrefsUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TimeSyncWorker extends ListenableWorker {
    String TAG = getClass().getSimpleName();
    /**
     * Candidate time endpoints. Never null after construction, but empty if the input array is
     * empty.
     */
    private String[] arrUrls;

    public TimeSyncWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        Data inputData = workerParams.getInputData();

        // The assignment inside the condition keeps a supplied "tuarr" array. Without input data
        // or that key, two built-in endpoints are used, one over HTTPS and one over plain HTTP.
        if (inputData == null || (arrUrls = inputData.getStringArray("tuarr")) == null) {
            arrUrls = new String[]{"https://livelogs.example/time",
                    "http://livelogs.example/time"};
        }
    }

    private Result syncTime(String strUrl) {
        long latency = 0;
        long servertime = 0;

        HttpURLConnection con = null;
        try {
            URL url = new URL(strUrl);
            StringBuilder sb = new StringBuilder();

            con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            // Automatic redirects are off so the loop below sees each 3xx itself and can carry
            // cookies across hops.
            con.setInstanceFollowRedirects(false);
            int headerStatus = 0;
            int attempt = 1;
            long localStartTime = 0, localEndTime = 0;
            // Follow redirects manually, at most six requests
            while (true) {
                headerStatus = con.getResponseCode();
                if (headerStatus == HttpURLConnection.HTTP_OK) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    String strLine = "";
                    try {
                        // Only the body read is timed. These two timestamps feed the latency
                        // estimate below.
                        localStartTime = System.currentTimeMillis();
                        while ((strLine = br.readLine()) != null) sb.append(strLine);
                        localEndTime = System.currentTimeMillis();
                    } finally {
                        br.close();
                    }
                    // A 200 body containing "URL=" is treated as a redirect page. The target runs
                    // from after "URL=" to the next double quote, so a missing closing quote makes
                    // substring throw and the outer catch returns failure.
                    if (sb.toString().contains("URL=")) {
                        int indexOf = sb.indexOf("URL=") + 4;
                        String npath = sb.substring(indexOf, sb.indexOf("\"", indexOf)).replaceAll("\"", "").replaceAll("'", "");
                        con.disconnect();
                        con = (HttpURLConnection) FirebasePerfUrlConnection.instrument((new URL(npath)).openConnection());
                        con.setInstanceFollowRedirects(false);
                        sb = new StringBuilder();
                    } else break;
                } else if (headerStatus == HttpURLConnection.HTTP_MOVED_TEMP
                        || headerStatus == HttpURLConnection.HTTP_MOVED_PERM
                        || headerStatus == HttpURLConnection.HTTP_SEE_OTHER) {
                    String newUrl = con.getHeaderField("Location");
                    // Cookies from the 3xx response are passed to the next hop as a Cookie header.
                    String cookies = con.getHeaderField("Set-Cookie");
                    con.disconnect();
                    con = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(newUrl).openConnection());
                    con.setInstanceFollowRedirects(false);
                    con.setRequestProperty("Cookie", cookies);
                }
                // Any other status keeps the same connection and just uses up an attempt. If that
                // lasts to the end, the buffer stays empty.
                if (attempt > 5) break;
                attempt++;
            }

            try {
                String data = sb.toString();
                // An empty or non-numeric body throws here and is swallowed. The worker then still
                // returns success with servertime and latency both 0, and writes no preferences.
                servertime = Long.parseLong(data);
                // Example: server 1000500, read started at local 1000000, read ended at 1000010,
                // now 1000030. That gives 1000500 - 1000000 - 20 = 480.
                latency = servertime - localStartTime - (System.currentTimeMillis() - localEndTime);
                SharedPrefsUtils.setLongPreference(getApplicationContext(), "satimesyncservertime", servertime);
                SharedPrefsUtils.setLongPreference(getApplicationContext(), "satimesynclatency", latency);
                if (ConfigLoader.showLogs) {
                    String TAG = "SASENT";
                    Log.d(TAG, "s: " + servertime + "l:" + System.currentTimeMillis()
                            + " server: " + servertime + " : latency: " + latency);
                }

            } catch (Exception ignored) {
            }

            return ListenableWorker.Result.success(new Data.Builder().putLong("latency", latency).putLong("servertime", servertime).build());
        } catch (Exception e) {
            // Malformed URLs, IO errors and unparseable redirect targets all end here with the
            // same fixed error payload.
            return ListenableWorker.Result.failure(new Data.Builder().putString("error", "Error while time syncing").putInt("errorCode", 404).build());
        } finally {
            if (con != null) con.disconnect();
        }
    }

    @SuppressLint("RestrictedApi")
    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        ResolvableFuture<Result> future = ResolvableFuture.create();

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String url;
            int size = arrUrls.length;
            // An empty list yields "", which new URL rejects, so syncTime returns failure.
            if (size <= 1) url = size == 0 ? "" : arrUrls[0];
            else url = arrUrls[CoreUtilsBase.randInt(0, size - 1)];
            future.set(syncTime(url));
        });
        // shutdown only blocks new tasks. The queued sync still runs, and the thread ends after
        // it.
        executor.shutdown();

        return future;
    }
}
