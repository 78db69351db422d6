/*
 * Exercises the IMA ad flow, both directly through ImaAdHost and through a CorePlayer with a
 * pre-roll slot. Ad-engine callbacks are recorded as two lists of integer codes, events and
 * results, or as "ad N" and "status N" strings in a timeline. Each test resets the ConfigLoader
 * singleton and enables the new ad player, so ImaAdHost picks ImaAdEngineImp unless a test turns
 * the flag off. Other tests build the VAST URL from page and stream details, and check the
 * mid-roll helpers.
 */
package in.slike.player.v3.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.slike.player.v3.TestClips.await;
import static in.slike.player.v3.TestClips.cache;
import static in.slike.player.v3.TestClips.wavClip;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;

import in.slike.player.v3.player.CorePlayer;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IAdStatus;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.mdos.AdObject;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** IMA ad lifecycle on the stand-in (through CorePlayer and the ad host), the VAST tag and the engine pick. */
@RunWith(RobolectricTestRunner.class)
public class ImaAdsTest {
    /**
     * The tag's query has cust_params and a correlator, and getVastURL rewrites both of these.
     */
    private static final String TAG = "https://ads.example/t?iu=/1/x&cust_params=a%3D1&correlator=5";
    private Context ctx;
    /**
     * Each AdsStatus currentState the engine reports, in order.
     */
    private final List<Integer> events = new ArrayList<>();
    /**
     * The status from each onResult call.
     */
    private final List<Integer> results = new ArrayList<>();

    private final IAdStatus adStatus = new IAdStatus() {
        @Override
        public void onResult(boolean success, int status, Object obj, SAException error) {
            results.add(status);
        }

        @Override
        public void onEvent(AdsStatus status) {
            events.add(status.currentState);
        }
    };

    private final IMediaStatus mediaStatus = new IMediaStatus() {
        @Override
        public AdObject onAdFor(MediaConfig config, int adType, long position) {
            // Returns the same tag for any ad type and position, so every ad request goes to TAG.
            return new AdObject(TAG, "", adType, 0, 0);
        }
    };

    /** The engine's process-wide pieces (shared ExoPlayer, cookie handler) go, so later tests start clean. */
    @After
    public void releaseSharedPlayer() {
        in.slike.player.v3.network.ExoPlayerFactory.cleanup();
        java.net.CookieHandler.setDefault(null);
    }

    @Before
    public void setUp() throws Exception {
        Field f = ConfigLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ctx = RuntimeEnvironment.getApplication();
        ConfigLoader.get().setNewAdPlayer(true);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Requests ad type 1 at position 0 for media m1 with a fresh host and view.
     */
    private ImaAdHost playPreroll() {
        ImaAdHost host = new ImaAdHost(ctx);
        RenderingObjects ro = new RenderingObjects(null, new FrameLayout(ctx));
        host.tryToPlayAd(new MediaConfig("m1"), ro, 1, 0, mediaStatus, adStatus);
        return host;
    }

    /** Half a second of silence as a WAV clip, cached as the MP4 stream of id. */
    private static MediaConfig clip(String id) throws Exception {
        return cache(id, Uri.fromFile(wavClip(500)).toString());
    }

    /** Plays a clip with a pre-roll slot; the timeline gets "ad N" and "status N" entries. */
    private CorePlayer playWithPreroll(List<String> timeline) throws Exception {
        // Turned off so the player asks the listener's onAdFor for the pre-roll.
        ConfigLoader.get().getPlayerConfig().useInternalAds = false;
        CorePlayer player = new CorePlayer(ctx);
        IMediaStatus listener = new IMediaStatus() {
            @Override
            public AdObject onAdFor(MediaConfig config, int adType, long position) {
                return new AdObject(TAG, "", adType, 0, 0);
            }

            @Override
            public void onStatus(int what, Status status) {
                timeline.add("status " + what);
            }

            @Override
            public void onAdStatus(AdsStatus status) {
                timeline.add("ad " + status.currentState);
            }
        };
        // The clip is a half-second silent WAV cached as the stream of clip0001.
        player.playMedia(clip("clip0001"), new RenderingObjects(null, new FrameLayout(ctx)), Pair.create(0, 0L), listener);
        return player;
    }

    @Test
    public void withNoAdsFromTheServiceTheContentPlays() throws Exception {
        List<String> timeline = new CopyOnWriteArrayList<>();
        playWithPreroll(timeline);
        // No ad was filled for this request, so the timeline shows ad 22 and later ad 57.
        await(() -> timeline.contains("status 12"));
        assertTrue(timeline.toString(), timeline.indexOf("ad 22") < timeline.indexOf("ad 57"));
        assertContentPlaysToItsEndAfter("ad 57", timeline);
    }

    /** The content starts playing (6) only after event, then plays to its end (12). */
    private static void assertContentPlaysToItsEndAfter(String event, List<String> timeline) {
        assertTrue(timeline.toString(), timeline.indexOf(event) < timeline.indexOf("status 6"));
        assertTrue(timeline.toString(), timeline.indexOf("status 6") < timeline.indexOf("status 12"));
    }

    @Test
    public void aLoadedAdPlaysBeforeTheContent() throws Exception {
        // The returned manager is used to push ad events and errors by hand later in the test.
        AdsManager manager = AdsLoader.fillNextRequestForTest(new Ad("a1", "T", 15, 640, 360, true));
        List<String> timeline = new CopyOnWriteArrayList<>();
        CorePlayer player = playWithPreroll(timeline);
        await(() -> timeline.contains("ad 35"));
        // Half a second of looper time while the ad plays, to show that content does not start on
        // its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(timeline.toString(), timeline.contains("status 6"));
        manager.sendEventForTest(AdEvent.AdEventType.COMPLETED);
        manager.sendEventForTest(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        await(() -> timeline.contains("status 12"));
        // Once the ad is completed, content starts after ad 27 and plays to status 12.
        assertContentPlaysToItsEndAfter("ad 27", timeline);
        assertEquals("clip0001", player.getCurrentPlaying().getId());
    }

    @Test
    public void aLoadedAdPlaysThroughItsStatusesThenContentResumes() {
        AdsManager manager = AdsLoader.fillNextRequestForTest(new Ad("a1", "T", 15, 640, 360, true));
        ImaAdHost host = playPreroll();
        idle();
        // request, manager loaded, loaded, started (the engine starts a loaded ad)
        assertEquals(List.of(22, 44, 43, 23, 35), events);
        // ImaAdState is a process-wide singleton that tracks the current ad state.
        assertTrue(ImaAdState.INSTANCE.getCurrentState() instanceof ImaAdState.State.PLAYING);
        host.pauseAd();
        idle();
        host.resumeAd();
        idle();
        // The pause and resume above, and these quartile events, add their codes to the events
        // list. The ad is still in progress after COMPLETED, with no result yet.
        manager.sendEventForTest(AdEvent.AdEventType.FIRST_QUARTILE);
        manager.sendEventForTest(AdEvent.AdEventType.MIDPOINT);
        manager.sendEventForTest(AdEvent.AdEventType.THIRD_QUARTILE);
        manager.sendEventForTest(AdEvent.AdEventType.COMPLETED);
        assertTrue(host.isAdInProgress());
        assertTrue(results.isEmpty());
        manager.sendEventForTest(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        // 31: the ad has played the configured time (getAdPlayed, 0 by default)
        assertEquals(List.of(22, 44, 43, 23, 35, 31, 36, 37, 32, 33, 34, 26, 27), events);
        // ALL_ADS_COMPLETED ends the ad with a single result of -10.
        assertEquals(List.of(-10), results);
        assertTrue(ImaAdState.INSTANCE.getCurrentState() instanceof ImaAdState.State.COMPLETED);
        assertFalse(host.isAdInProgress());
    }

    @Test
    public void fetchAndManagerErrorsEndTheAd() {
        AdsManager manager = AdsLoader.fillNextRequestForTest(new Ad("a1", "T", 15, 640, 360, true));
        playPreroll();
        idle();
        // A fetch error makes 39 the last event, then gives results 39 and -10.
        manager.sendEventForTest(AdEvent.AdEventType.AD_BREAK_FETCH_ERROR);
        assertEquals(39, (int) events.get(events.size() - 1));
        assertEquals(List.of(39, -10), results);

        events.clear();
        results.clear();
        // A second ad is queued, so a second pre-roll can start on a fresh host.
        manager = AdsLoader.fillNextRequestForTest(new Ad("a2", "T", 15, 640, 360, true));
        playPreroll();
        idle();
        // A PLAY error with code 400 from the manager ends the ad with event 58, then results 58
        // and -10.
        manager.sendErrorForTest(new com.google.ads.interactivemedia.v3.api.AdError(
                com.google.ads.interactivemedia.v3.api.AdError.AdErrorType.PLAY, 400, "bad media"));
        assertEquals(58, (int) events.get(events.size() - 1));
        assertEquals(List.of(58, -10), results);
    }

    @Test
    public void vastTagCarriesPageAndStreamDetails() throws Exception {
        // Name "Clip" and duration 125 are expected to reappear as vid_t and vid_d in the tag.
        Stream stream = Stream.parseStream(null, null, new JSONObject(
                "{\"id\":\"m1\",\"name\":\"Clip\",\"duration\":125,\"streams\":[{\"type\":1,\"url\":\"https://cdn/a.mp4\"}]}"), 0, null);
        ConfigLoader.get().cacheStream(stream);
        ConfigLoader.get().getPageConfig().pid = "p1";
        ConfigLoader.get().getPageConfig().section = "news.india";
        ConfigLoader.get().getPageConfig().descriptionURL = "https://d.example/a";

        IMAEventsHandler handler = new IMAEventsHandler(new MediaConfig("m1"));
        String url = handler.getVastURL(TAG);
        // The pid, the section and vendor=prefetch are appended inside cust_params, with "&" and
        // "=" encoded as %26 and %3D. The section "news.india" becomes "news,news_india", and its
        // comma is encoded as %2C.
        assertTrue(url, url.startsWith("https://ads.example/t?iu=/1/x&cust_params=a%3D1%26pid%3Dp1%26section%3Dnews%2Cnews_india%26vendor%3Dprefetch"));
        // splitQuery parses only the part after '?', so query values are compared in their encoded
        // form.
        Map<String, String> query = IMAEventsHandler.splitQuery(url.substring(url.indexOf('?') + 1));
        assertEquals("https%3A%2F%2Fd.example%2Fa", query.get("description_url"));
        assertEquals("125", query.get("vid_d"));
        assertEquals("Clip", query.get("vid_t"));
        // The correlator in TAG is dropped from the built URL.
        assertFalse(query.containsKey("correlator"));
        assertEquals(125, handler.getDur());
        // a tag without a query is used as it is
        assertEquals("https://ads.example/vast.xml", handler.getVastURL("https://ads.example/vast.xml"));
    }

    @Test
    public void engineFollowsTheConfigFlagAndMidRollRules() {
        // With the new-ad-player flag on (setUp), the host builds an ImaAdEngineImp.
        assertTrue(new ImaAdHost(ctx).getImaAdEngine() instanceof ImaAdEngineImp);
        assertFalse(new ImaAdHost(ctx).getImaAdEngine() instanceof AdWrapper);
        ConfigLoader.get().setNewAdPlayer(false);
        ImaAdHost host = new ImaAdHost(ctx);
        // With the flag off, the host uses the AdWrapper singleton.
        assertSame(AdWrapper.get(), host.getImaAdEngine());

        long[] points = {10000, 30000, 60000};
        boolean[] played = new boolean[3];
        // With no point played, 5000 comes before every point and gives -1. 45000 gives index 1,
        // which is 30000, the last point not beyond it.
        assertEquals(-1, host.getNearestPoint(5000, points, played));
        assertEquals(1, host.getNearestPoint(45000, points, played));
        assertEquals(Boolean.TRUE, host.isOpportunityMissed(8000, 8000, 1));
        assertEquals(Boolean.FALSE, host.isOpportunityMissed(8000, 0, 1));

        // After clearResources, the same lookup gives -1 and isOpportunityMissed gives null.
        host.clearResources();
        assertEquals(-1, host.getNearestPoint(45000, points, played));
        assertFalse(host.isAdInProgress());
        assertNull(host.isOpportunityMissed(8000, 8000, 1));
    }
}
