/*
 * Robolectric tests check the journey telemetry requests sent by KMMCommunication and by
 * MediaConfig.getAdEligible, reading the paths a MockWebServer receives. setUp queues twenty empty
 * replies so each beacon gets an answer, and resets the Communicate class's static firstApiCall
 * flag to true by reflection. sent() pumps the main looper and polls the server until a request
 * comes in or the wait runs out, and null means none was sent.
 */
package in.slike.player.v3core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import in.slike.player.v3core.commoncore.Communicate;
import in.slike.player.v3core.commoncore.ERROR;
import in.slike.player.v3core.configs.MediaConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Journey telemetry through KMMCommunication, and the ad-eligibility bits. */
@RunWith(RobolectricTestRunner.class)
public class JourneyTest {
    private final MockWebServer server = new MockWebServer();
    private String base;

    @Before
    public void setUp() throws Exception {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Twenty empty replies are queued, so each beacon in a test gets a response.
        for (int i = 0; i < 20; i++) server.enqueue(new MockResponse());
        base = server.url("/j").toString();
        SlikeTestSupport.resetSdk(server.url("/").toString());
        // firstApiCall is static, so it is set back to true for every test rather than keeping a
        // previous test's value.
        Field first = Communicate.class.getDeclaredField("firstApiCall");
        first.setAccessible(true);
        first.set(null, true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The next journey request, or null when none comes within the wait. */
    private String sent(long waitMs) throws Exception {
        long end = System.currentTimeMillis() + waitMs;
        // The do-while makes at least one pass even with a short wait: idle the looper so posted
        // sends run, then take a request with a 10 ms timeout.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            RecordedRequest r = server.takeRequest(10, TimeUnit.MILLISECONDS);
            if (r != null) return r.getPath();
        } while (System.currentTimeMillis() < end);
        return null;
    }

    @Test
    public void mediaAndAdJourneys() throws Exception {
        // The values show up in the URL as lts=111 and apikey=K, and the final true lets sending
        // happen; nothingIsSentWithoutConsent passes false and nothing goes out.
        KMMCommunication.setUpKeys(base, "111", "K", true);
        // The second key set contributes k=m1 to the media journey.
        KMMCommunication.setUpKeys("222", "m1", true);
        KMMCommunication.setAdt("x");
        KMMCommunication.sendMediaStatus(300, "dd=1");
        String url = sent(5000);
        // Status 300 is sent as vj=300, and the extra string dd=1 is appended at the end.
        assertTrue(url, url.startsWith("/j?vj=300&mstime="));
        assertTrue(url, url.contains("&lts=111") && url.contains("&apikey=K") && url.contains("&k=m1"));
        assertTrue(url, url.endsWith("&dd=1"));
        // adt is set but is not added to media journeys.
        assertFalse(url, url.contains("adt="));

        KMMCommunication.sendMediaStatus(200, "");
        // Status 200 sends nothing within 300 ms.
        assertNull(sent(300));
        KMMCommunication.sendMediaError(404, ERROR.HTTP);
        // Media error 404 with ERROR.HTTP is sent as vj=354.
        assertTrue(sent(5000).startsWith("/j?vj=354&"));

        KMMCommunication.sendAdStatus(1321);
        String ad = sent(5000);
        // Ad journeys carry aj with the status and the adt value.
        assertTrue(ad, ad.startsWith("/j?aj=1321&") && ad.contains("&adt=x"));
        KMMCommunication.sendAdError(100);
        // Ad error 100 is sent as aj=1371.
        assertTrue(sent(5000).startsWith("/j?aj=1371&"));
    }

    @Test
    public void nothingIsSentWithoutConsent() throws Exception {
        KMMCommunication.setUpKeys(base, "111", "K", false);
        KMMCommunication.sendMediaStatus(300, "");
        KMMCommunication.sendAdStatus(100);
        assertNull(sent(500));
    }

    @Test
    public void adEligibilityBits() throws Exception {
        KMMCommunication.setUpKeys(base, "111", "K", true);
        new MediaConfig("abcdef12").getAdEligible("11111");
        String poll = sent(5000);
        // getAdEligible with 11111 sends one poll carrying ajbit=00100, and nothing follows it.
        assertTrue(poll, poll.startsWith("/j?mstime=") && poll.contains("&ajbit=00100"));
        assertNull(sent(300));

        // With isAdFromApiKey set, the same call sends aj=31 instead of the ajbit poll.
        ConfigLoader.get().getConfig().isAdFromApiKey = true;
        new MediaConfig("abcdef12").getAdEligible("11111");
        assertTrue(sent(5000).startsWith("/j?aj=31&"));
        assertNull(sent(300));
    }
}
