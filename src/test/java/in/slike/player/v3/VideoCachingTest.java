/*
 * Checks that VideoCaching pre-caches the segments of an HLS short only up to the configured
 * prefetch size, and that clearCache removes them. The server answers a master playlist with one
 * variant. The variant lists six 2-second segments of 1000 bytes each, and a counter records how
 * many segments were fetched. The test then inspects the download cache keys, before and after
 * clearing.
 */
package in.slike.player.v3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import in.slike.player.v3.network.DownloadUtil;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.configs.MediaConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** Shorts pre-cache of HLS segments up to the prefetch size, and its removal. */
@RunWith(RobolectricTestRunner.class)
public class VideoCachingTest {
    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * True when any key in the download cache contains prefix; the server base URL serves as that
     * prefix.
     */
    private boolean cachedUnder(Context ctx, String prefix) {
        for (String key : DownloadUtil.getCache(ctx).getKeys()) if (key.contains(prefix)) return true;
        return false;
    }

    @Test
    public void preCachesUpToThePrefetchSizeAndClears() throws Exception {
        AtomicInteger segments = new AtomicInteger();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.endsWith("master.m3u8")) {
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nv1.m3u8\n");
                } else if (path.endsWith("v1.m3u8")) {
                    StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:0\n");
                    // Six segments, s0.ts to s5.ts, so fetching all of them would show that the
                    // prefetch limit was ignored.
                    for (int i = 0; i < 6; i++) b.append("#EXTINF:2.0,\ns").append(i).append(".ts\n");
                    return new MockResponse().setBody(b.append("#EXT-X-ENDLIST\n").toString());
                } else if (path.endsWith(".ts")) {
                    segments.incrementAndGet();
                    return new MockResponse().setBody(new Buffer().write(new byte[1000]));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // The dispatcher is set before start, so even the first request is answered by it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        Context ctx = RuntimeEnvironment.getApplication();
        // With 1000-byte segments, one segment (1000) stays below the 1500-byte limit and two
        // (2000) pass it. The test therefore expects at least 2 fetches and fewer than 6.
        ConfigLoader.get().getShortsConfig().setPrefetchSizeinBytes(1500);
        String base = server.url("/x/").toString();
        MediaConfig config = new MediaConfig("short001").setURL(base + "master.m3u8", 1);
        ArrayList<MediaConfig> list = new ArrayList<>();
        list.add(config);

        VideoCaching caching = new VideoCaching();
        caching.addMediaSources(list);
        long end = System.currentTimeMillis() + 10000;
        while (segments.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(20);
        // A further half-second lets any extra segment requests arrive, so the upper bound in the
        // assertion has meaning.
        Thread.sleep(500);
        assertTrue(segments.get() >= 2 && segments.get() < 6);
        assertTrue(cachedUnder(ctx, base));

        // After clearing, no cache key contains the base URL.
        caching.clearCache(config);
        assertFalse(cachedUnder(ctx, base));
    }
}
