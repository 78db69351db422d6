/*
 * Plays media through the SlikePlayer2 singleton and records every status and error code that its
 * listener receives. Before each test the ConfigLoader singleton is cleared by reflection, so
 * cached streams and settings from earlier tests are gone. Streams are cached ahead of time, so
 * playback reads a local WAV file and needs no network fetch. After each test the player is
 * stopped and the main looper drained. The shared ExoPlayer and the default cookie handler are
 * then released.
 */
package in.slike.player.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.slike.player.v3.TestClips.await;
import static in.slike.player.v3.TestClips.wavClip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.FrameLayout;

import in.slike.player.v3.player.ExoPlayerView;
import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.Stream;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.ui.RenderingObjects;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The SlikePlayer2 facade picks a player by media type and plays through it. */
@RunWith(RobolectricTestRunner.class)
public class SlikePlayer2Test {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write lists, because the player can add codes from its own threads while the test
     * reads them.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<Integer> errors = new CopyOnWriteArrayList<>();
    private final IMediaStatus listener = new IMediaStatus() {
        @Override
        public void onStatus(int status, Status info) {
            statuses.add(status);
        }

        @Override
        public void onError(SAException err) {
            errors.add(err.getCode());
        }
    };
    /**
     * The rendering target is a FrameLayout in the application context; the same instance serves
     * both tests.
     */
    private final RenderingObjects ro = new RenderingObjects(0, new FrameLayout(RuntimeEnvironment.getApplication()));

    @Before
    public void setUp() throws Exception {
        // Setting the static "instance" field to null makes the next ConfigLoader.get() build a
        // fresh loader.
        Field f = ConfigLoader.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        SlikePlayer2.get().stop();
        // Drains the main looper so work posted during stop runs before the shared player is
        // released.
        shadowOf(Looper.getMainLooper()).idle();
        in.slike.player.v3.network.ExoPlayerFactory.cleanup();
        java.net.CookieHandler.setDefault(null);
    }

    @Test
    public void anMp4StreamIsPlayedByTheExoPlayer() throws Exception {
        // A type-3 stream whose URL is a file URI of a half-second silent clip; the id matches the
        // MediaConfig played below.
        JSONObject json = new JSONObject().put("id", "clip0001")
                .put("streams", new JSONArray().put(new JSONObject().put("type", 3).put("url", Uri.fromFile(wavClip(500)).toString())));
        ConfigLoader.get().cacheStream(Stream.parseStream(new Stream(), null, json, 0, null));
        SlikePlayer2 facade = SlikePlayer2.get();
        facade.playMedia(new MediaConfig[]{new MediaConfig("clip0001")}, ro, Pair.create(0, 0L), listener);
        // Waits for status 12 to arrive.
        await(() -> statuses.contains(12));
        assertTrue(facade.getPlayer() instanceof ExoPlayerView);
        assertEquals("clip0001", facade.getCurrent().getId());
        // The first status the listener sees is 20, and status 5 comes before status 12.
        assertEquals(20, (int) statuses.get(0));
        assertTrue(statuses.toString(), statuses.indexOf(5) < statuses.indexOf(12));
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void anUnknownTypeOrNoNetworkIsAnError() throws Exception {
        SlikePlayer2 facade = SlikePlayer2.get();
        MediaConfig unknown = new MediaConfig("local1");
        // Type 99 is not a type the facade maps to a player, so the test expects a single error
        // 500. The facade then reports state -10 and bitrate "AUTO".
        unknown.setURL(Uri.fromFile(wavClip(500)).toString(), 99);
        facade.playMedia(unknown, ro, Pair.create(0, 0L), listener);
        assertEquals(List.of(500), errors);
        assertEquals(-10, facade.getState());
        assertEquals("AUTO", facade.getCurrentBitrate());

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, an id that has not been cached adds error 409 after the earlier
        // 500.
        shadowOf(cm).setActiveNetworkInfo(null);
        facade.playMedia(new MediaConfig("clip0002"), ro, Pair.create(0, 0L), listener);
        assertEquals(List.of(500, 409), errors);
    }
}
