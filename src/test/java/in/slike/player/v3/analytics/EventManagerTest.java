/*
 * Tests EventManager, which turns player events into status codes and passes them to each
 * registered listener. The player is a dynamic proxy that logs method names and reports media
 * "id1" as current. Listeners log "name:code:id" strings, errors, ad states and cues, which the
 * tests compare with expected lists. Before each test the ConfigLoader singleton is cleared; after
 * it the listeners are removed.
 */
package in.slike.player.v3.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.android.exoplayer2.PlaybackException;

import in.slike.player.v3.SLPlayer;
import in.slike.player.v3core.AdsStatus;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.livehandling.LiveStatusMDO;
import in.slike.player.v3core.utils.SAException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** EventManager: player events become status codes for every listener. */
@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {
    private final List<String> playerCalls = new ArrayList<>();
    private final List<String> heard = new ArrayList<>();
    private final List<Object> cues = new ArrayList<>();
    private EventManager manager;

    /** A player whose current media is "id1" and which records the calls it gets. */
    private SLPlayer player() {
        MediaConfig current = new MediaConfig("id1");
        // Primitive return types get default values, because returning null from a proxy for a
        // primitive method throws NullPointerException.
        return (SLPlayer) Proxy.newProxyInstance(SLPlayer.class.getClassLoader(), new Class[]{SLPlayer.class}, (p, m, a) -> {
            playerCalls.add(m.getName());
            if (m.getName().equals("getCurrent")) return current;
            Class<?> r = m.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            return null;
        });
    }

    private IMediaStatus listener(String name) {
        return new IMediaStatus() {
            @Override
            public void onStatus(int what, Status status) {
                heard.add(name + ":" + what + ":" + status.id);
            }

            @Override
            public void onError(SAException e) {
                heard.add(name + ":error " + e.getCode());
            }

            @Override
            public void onAdStatus(AdsStatus status) {
                heard.add(name + ":ad " + status.currentState);
            }

            @Override
            public void onCues(Object o) {
                // Cues arrive as an Object and are expected to be a List, whose elements are kept
                // for later checks.
                cues.addAll((List<?>) o);
            }
        };
    }

    @Before
    public void setUp() throws Exception {
        Field f = ConfigLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        manager = new EventManager(player());
    }

    @After
    public void tearDown() {
        manager.clearListeners();
    }

    /**
     * Unlike the other wait helpers, this one fails the test itself when 5 s pass without the
     * condition.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void eventsBecomeStatusesForEveryListener() {
        manager.addListener(listener("a"));
        manager.invokeEventFromOutside(1);
        manager.invokeEventFromOutside(7);
        manager.invokeEventFromOutside(7);
        manager.invokeEventFromOutside(8);
        manager.invokeEventFromOutside(8);
        manager.sendReplayEvent();
        // Sent twice, event 7 is heard once while 8 is heard twice; sendReplayEvent adds status
        // 13.
        assertEquals(List.of("a:1:id1", "a:7:id1", "a:8:id1", "a:8:id1", "a:13:id1"), heard);
        // That replay also counts one in the last status's replayCount.
        assertEquals(1, manager.getLastStatus().replayCount);

        AdsStatus ad = new AdsStatus();
        ad.currentState = 22;
        manager.invokeAdEventFromOutside(new MediaConfig("id1"), ad);
        assertEquals("a:ad 22", heard.get(heard.size() - 1));
    }

    @Test
    public void aListenerThatSendsAgainDoesNotCutOffTheOthers() {
        manager.addListener(new IMediaStatus() {
            @Override
            public void onStatus(int what, Status status) {
                // a player reacting to a status with an ad event
                manager.invokeAdEventFromOutside(new MediaConfig("id1"), new AdsStatus());
            }
        });
        manager.addListener(listener("b"));
        manager.invokeEventFromOutside(7);
        // Listener b, registered after the re-entrant one, must still get status 7.
        assertTrue(heard.toString(), heard.contains("b:7:id1"));
    }

    @Test
    public void anUnhandledErrorReachesEachListenerOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the playback error with code 2001 is reported to listeners as
        // 409.
        shadowOf(cm).setActiveNetworkInfo(null);
        manager.addListener(listener("a"));
        manager.addListener(listener("b"));
        manager.sendNonHandledError(new MediaConfig("id1"), new PlaybackException("x", null, 2001), "");
        // Drains the main looper so anything posted there is delivered before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Each listener hears the error exactly once.
        assertEquals(List.of("a:error 409", "b:error 409"), heard);
    }

    @Test
    public void anEndedLiveEventPausesThePlayer() throws Exception {
        MockWebServer server = new MockWebServer();
        // The status endpoint answers with evtstatus 0, and the test expects this to be treated as
        // an ended event.
        server.enqueue(new MockResponse().setBody("{\"evtstatus\":0}"));
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            Stream stream = Stream.parseStream(null, null, new JSONObject("{\"id\":\"id1\",\"isLive\":1,\"hurl\":\""
                    + server.url("/status.json") + "\",\"streams\":[{\"type\":1,\"url\":\"https://cdn/live.m3u8\"}]}"), 0, null);
            ConfigLoader.get().cacheStream(stream);
            // Status polling is used only when this flag is on; the stream's hurl points at the
            // local server.
            ConfigLoader.get().getConfig().enableEvtStatHandling = true;
            manager.addListener(listener("a"));
            manager.getStreamStatus("id1", null);
            // Status 51 for id1 shows that the ended event reached the listener.
            await(() -> heard.contains("a:51:id1"));
            assertEquals("Event ended", ((LiveStatusMDO) cues.get(0)).getMsg());
            // The manager pauses the player, as the proxy's call log shows.
            assertTrue(playerCalls.contains("pause"));
        } finally {
            server.shutdown();
        }
    }
}
