/*
 * Robolectric tests run the periodic config sync worker against a MockWebServer and then inspect
 * what it stored in the loader, the file cache and WorkManager. Each test points the SDK at the
 * server and sets up WorkManager through SlikeTestSupport. run() clears the worker's static
 * lastApikey and waits on the worker's future, so each call reaches the server. Replies are
 * enqueued in the order the runs consume them.
 */
package in.slike.player.v3core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import com.google.common.util.concurrent.ListenableFuture;

import in.slike.player.v3core.configs.ConfigResolver;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.utils.CoreUtilsBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** The periodic config sync. */
@RunWith(RobolectricTestRunner.class)
public class CLWorkerTest {
    private final MockWebServer server = new MockWebServer();
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port on the loopback address.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        ctx = RuntimeEnvironment.getApplication();
        // The server's root URL becomes the SDK base, so the worker's config request lands on this
        // server.
        SlikeTestSupport.resetSdk(server.url("/").toString());
        SlikeTestSupport.initWorkManager(ctx);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private ListenableWorker.Result run(String key) throws Exception {
        // As sameKeyWithinAnHourMakesNoRequest shows, a run whose key was already recorded sends
        // no request, so clearing the field here makes every run() hit the server.
        CLWorker.lastApikey = null;
        Data input = new Data.Builder().putString("apikey", key).build();
        ListenableFuture<ListenableWorker.Result> future = new CLWorker(ctx, SlikeTestSupport.workerParams(input)).startWork();
        // startWork returns a future, and SlikeTestSupport.await polls isDone before get() reads
        // the result.
        SlikeTestSupport.await(future::isDone);
        return future.get();
    }

    @Test
    public void syncParsesSettingsMediaAndAds() throws Exception {
        String tsu = server.url("/t").toString();
        // The body mixes edge cases: tsu with an empty second entry, two hintervals,
        // protocol-relative apibase and media URLs, and a pre list of three strings with
        // deferredMode 3.
        server.enqueue(new MockResponse().setBody("{\"settings\":{\"channel\":\"ch\",\"adInterval\":7000,\"packageName\":\""
                + ctx.getPackageName() + "\",\"tsu\":[\"" + tsu + "\",\"\"],\"hintervals\":[1,2],\"reco\":true,\"apibase\":\"//api/\"},"
                + "\"media\":{\"m1\":{\"url\":\"//cdn/x.json\"}},\"ads\":{\"a\":{\"pre\":[\"u1\",\"d1\",\"u2\"],\"deferredMode\":3}}}"));
        assertEquals(ListenableWorker.Result.success(), run("K"));
        // The request path ends in the api key, so key K is fetched as K.json.
        assertEquals("/feed/playerconfig/beta/r001/K.json", server.takeRequest().getPath());
        Config conf = ConfigLoader.get().getConfig();
        assertEquals("ch", conf.channel);
        assertEquals(7000, conf.adInterval);
        // The settings name this app's own package, so packageBlocking stays false.
        assertFalse(conf.packageBlocking);
        // The empty tsu entry is dropped, which leaves only the server's URL.
        assertArrayEquals(new String[]{tsu}, conf.tsu);
        // The two hintervals [1, 2] are padded with zeros to four entries.
        assertArrayEquals(new int[]{1, 2, 0, 0}, conf.gethIntervArray());
        // The protocol-relative //cdn/x.json gains an https: prefix, as the //api/ apibase does
        // further on.
        assertEquals("https://cdn/x.json", conf.mediaMap.get("m1"));
        List<AdObject> pre = conf.getAds(1, "a");
        // The three strings u1, d1, u2 become two ads: u1 paired with d1, and u2 with an empty
        // second URL.
        assertEquals(2, pre.size());
        assertEquals("u1", pre.get(0).getUrl());
        assertEquals("d1", pre.get(0).getUrl2());
        assertEquals("u2", pre.get(1).getUrl());
        assertEquals("", pre.get(1).getUrl2());
        assertEquals(3, pre.get(0).getDeferredMode());
        assertTrue(conf.isAdFromApiKey);
        // The body sets no timeout, yet the synced config holds an adTimeout of 6000.
        assertEquals(6000, conf.adTimeout);
        assertTrue(ConfigLoader.get().getPlayerConfig().isRecommendationOn());
        assertEquals("https://api/", CoreUtilsBase.getAppBaseURL());
        // the config is cached under the key, and the time sync is queued with the new URLs
        assertEquals("ch", ((Config) CoreUtilsBase.readFromFile(ctx, "K.ser", 60000)).channel);
        // The sync also queues exactly one SATIMESYNC unique work entry.
        assertEquals(1, androidx.work.WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("SATIMESYNC").get().size());
    }

    @Test
    public void sameKeyWithinAnHourMakesNoRequest() throws Exception {
        server.enqueue(new MockResponse().setBody("{}"));
        run("K");
        // This second worker skips run(), so lastApikey still holds the first key, and the
        // lowercase k sends no request, as the request count of 1 shows.
        ListenableFuture<ListenableWorker.Result> again = new CLWorker(ctx,
                SlikeTestSupport.workerParams(new Data.Builder().putString("apikey", "k").build())).startWork();
        assertEquals(ListenableWorker.Result.success(), again.get());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void failuresAndPackageBlocking() throws Exception {
        // An empty key fails even though no reply is queued.
        assertEquals(ListenableWorker.Result.failure(), run(""));
        // HTTP 500, a non-JSON body, a media entry that is not an object, and an empty body each
        // end in failure.
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals(ListenableWorker.Result.failure(), run("K"));
        server.enqueue(new MockResponse().setBody("x"));
        assertEquals(ListenableWorker.Result.failure(), run("K"));
        server.enqueue(new MockResponse().setBody("{\"media\":{\"m\":\"not an object\"}}"));
        assertEquals(ListenableWorker.Result.failure(), run("K"));
        server.enqueue(new MockResponse().setBody(""));
        assertEquals(ListenableWorker.Result.failure(), run("K"));
        server.enqueue(new MockResponse().setBody("{\"settings\":{\"packageName\":\"other.app\"}}"));
        // A foreign packageName still syncs successfully but sets packageBlocking.
        assertEquals(ListenableWorker.Result.success(), run("K"));
        assertTrue(ConfigLoader.get().getConfig().packageBlocking);
        // a blocked package may not play
        assertEquals(1, ConfigResolver.get().canPlay(new MediaConfig("abcdef12"), true, null));
    }
}
