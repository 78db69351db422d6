/*
 * Runs TimeSyncWorker directly, outside WorkManager, with parameters from
 * SlikeTestSupport.workerParams and a list of time URLs under "tuarr", and waits at most 10 s for
 * its Result. Each case is served by a local MockWebServer. A numeric body is stored as
 * "satimesyncservertime" and the measured latency as "satimesynclatency", the preference
 * StreamTest uses to shift the simulive clock. The worker follows an HTTP redirect, carrying its
 * cookie, and an HTML meta refresh to reach the time. A non-numeric body succeeds with time 0 and
 * stores nothing, while a failed connection or an empty URL list fails with errorCode 404.
 */
package in.slike.player.v3core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import in.slike.player.v3core.utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Server time sync. */
@RunWith(RobolectricTestRunner.class)
public class TimeSyncWorkerTest {
    /**
     * Each test starts its own loopback server on a port the system picks.
     */
    private final MockWebServer server = new MockWebServer();
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        ctx = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ListenableWorker.Result run(String... urls) throws Exception {
        Data input = new Data.Builder().putStringArray("tuarr", urls).build();
        // startWork returns a future. get bounds the wait so a hung worker fails the test instead
        // of blocking it.
        return new TimeSyncWorker(ctx, SlikeTestSupport.workerParams(input)).startWork().get(10, TimeUnit.SECONDS);
    }

    @Test
    public void storesServerTimeAndLatency() throws Exception {
        // The body is a plain number of milliseconds.
        server.enqueue(new MockResponse().setBody("1700000000000"));
        ListenableWorker.Result result = run(server.url("/time").toString());
        Data out = ((ListenableWorker.Result.Success) result).getOutputData();
        assertEquals(1700000000000L, out.getLong("servertime", 0));
        assertEquals(1700000000000L, SharedPrefsUtils.getLongPreference(ctx, "satimesyncservertime", 0));
        // The latency in the output data is the same value that was stored.
        assertEquals(out.getLong("latency", 0), SharedPrefsUtils.getLongPreference(ctx, "satimesynclatency", 0));
    }

    @Test
    public void followsRedirectsWithCookieAndMetaRefresh() throws Exception {
        // The chain: /time answers 302 to /t and sets cookie a=1; /t answers with a meta refresh
        // to /m?a=1, whose body gives the time.
        server.enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server.url("/t").toString()).setHeader("Set-Cookie", "a=1"));
        server.enqueue(new MockResponse().setBody("<meta http-equiv=\"refresh\" content=\"0; URL='" + server.url("/m?a=1") + "'\">"));
        server.enqueue(new MockResponse().setBody("1700000000000"));
        ListenableWorker.Result result = run(server.url("/time").toString());
        assertEquals(1700000000000L, ((ListenableWorker.Result.Success) result).getOutputData().getLong("servertime", 0));
        // Skips the first request, /time, which had no cookie to send.
        server.takeRequest();
        // The request to /t carries the cookie set by the redirect.
        assertEquals("a=1", server.takeRequest().getHeader("Cookie"));
        assertEquals("/m?a=1", server.takeRequest().getPath());
    }

    @Test
    public void errors() throws Exception {
        server.enqueue(new MockResponse().setBody("abc"));
        ListenableWorker.Result notANumber = run(server.url("/time").toString());
        // Success with servertime 0. The preference lookup returns its -1 default, so nothing was
        // stored.
        assertEquals(0, ((ListenableWorker.Result.Success) notANumber).getOutputData().getLong("servertime", -1));
        assertEquals(-1, SharedPrefsUtils.getLongPreference(ctx, "satimesyncservertime", -1));

        String url = server.url("/time").toString();
        // With the server shut down the connection fails, which the worker reports as errorCode
        // 404.
        server.shutdown();
        Data failed = ((ListenableWorker.Result.Failure) run(url)).getOutputData();
        assertEquals(404, failed.getInt("errorCode", 0));
        // An empty URL list gives the same failure code.
        assertEquals(404, ((ListenableWorker.Result.Failure) run()).getOutputData().getInt("errorCode", 0));
    }
}
