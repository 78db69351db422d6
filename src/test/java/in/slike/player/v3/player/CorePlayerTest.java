/*
 * Tests CorePlayer end to end under Robolectric with a real ExoPlayer. initPlayer reports a result
 * code through a callback, and each test waits for it before calling playMedia on a stream cached
 * by the TestClips helpers. The shared listener records every status and error, so tests can check
 * the order of statuses, seeks while paused, chapter seeks, retry-then-report on load failures,
 * media session metadata and volume tracking. setUp resets the ConfigLoader singleton, and
 * tearDown releases the shared player and the default cookie handler.
 */
package in.slike.player.v3.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static in.slike.player.v3.TestClips.await;
import static in.slike.player.v3.TestClips.cache;
import static in.slike.player.v3.TestClips.wavClip;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import in.slike.player.v3core.ConfigLoader;
import in.slike.player.v3core.IMediaStatus;
import in.slike.player.v3core.Status;
import in.slike.player.v3core.configs.MediaConfig;
import in.slike.player.v3core.utils.Pair;
import in.slike.player.v3core.utils.SAException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** CorePlayer plays a local clip, reports its statuses, and recovers from errors. */
@RunWith(RobolectricTestRunner.class)
public class CorePlayerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * These lists are thread-safe because the listener may append from a thread other than the
     * test's while the test reads them.
     */
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();
    private final List<SAException> errors = new CopyOnWriteArrayList<>();
    private final IMediaStatus listener = new IMediaStatus() {
        @Override
        public void onStatus(int status, Status info) {
            statuses.add(status);
        }

        @Override
        public void onError(SAException err) {
            errors.add(err);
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
        // A null singleton makes ConfigLoader.get() build a fresh config, so flags set by one
        // test, such as the volume, do not leak into the next.
        f.set(null, null);
    }

    @Test
    public void playsALocalClipAndReportsItsStatuses() throws Exception {
        CorePlayer player = new CorePlayer(ctx);
        AtomicInteger init = new AtomicInteger();
        // The callback receives 0 until init finishes; 200 marks a ready player.
        player.initPlayer(ctx, init::set);
        await(() -> init.get() != 0);
        assertEquals(200, init.get());
        assertTrue(player.hasPlayer());
        // setSpeed returns true and applies "2.0" to the playback parameters, and returns false
        // for null.
        assertTrue(player.setSpeed("2.0"));
        assertEquals(2f, player.getPlayer().getPlaybackParameters().speed, 0f);
        assertFalse(player.setSpeed(null));
        player.mute(true);
        assertTrue(player.isMuted());

        MediaConfig clip = cache("clip0001", Uri.fromFile(wavClip(1000)).toString());
        player.playMedia(clip, null, Pair.create(0, 0L), listener);
        // State 12 is completion (see the order check below), so the wait ends only after the
        // whole clip has played.
        await(() -> player.getState() == 12);
        assertEquals(12, player.getState());
        assertEquals("clip0001", player.getCurrentPlaying().getId());
        // buffering, playing, then completed reach the listener in that order
        assertTrue(statuses.toString(), statuses.indexOf(8) < statuses.indexOf(5) && statuses.indexOf(5) < statuses.indexOf(12));
        assertTrue(errors.isEmpty());
        // restart posts work to the main looper, so the looper is idled before the state is
        // checked; the state is then -10.
        player.restart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-10, player.getState());
    }

    @Test
    public void pausedSeeksAreClampedAndChaptersSeekToTheirStart() throws Exception {
        CorePlayer player = new CorePlayer(ctx);
        AtomicInteger init = new AtomicInteger();
        player.initPlayer(ctx, init::set);
        await(() -> init.get() != 0);
        // the clip is paused as soon as it plays
        player.getPlayer().addListener(new com.google.android.exoplayer2.Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                if (isPlaying) player.getPlayer().setPlayWhenReady(false);
            }
        });
        JSONObject chapters = new JSONObject("{\"chapters\":[{\"id\":\"c1\",\"st\":2}]}");
        player.playMedia(cache("clip0003", Uri.fromFile(wavClip(3000)).toString(), chapters), null, Pair.create(0, 0L), listener);
        await(() -> player.getState() == 7);
        assertEquals(7, player.getState());
        // A fast forward while paused stops at the clip's duration, within 1 ms, instead of
        // running past it.
        player.fastForward();
        assertEquals(player.getDuration(), player.getPlayer().getCurrentPosition(), 1.0);
        // Chapter c1 has "st":2, and the seek lands at 2000 ms, so st is read in seconds.
        player.updateChapterPlayback("c1");
        assertEquals(2000, player.getPlayer().getCurrentPosition());
        // Rewinding from 2000 ms ends at 0 and does not go below it.
        player.rewind();
        assertEquals(0, player.getPlayer().getCurrentPosition());
    }

    @Test
    public void aLoadErrorIsRetriedOnceThenReported() throws Exception {
        CorePlayer player = new CorePlayer(ctx);
        AtomicInteger init = new AtomicInteger();
        player.initPlayer(ctx, init::set);
        await(() -> init.get() != 0);
        AtomicInteger failures = new AtomicInteger();
        player.getPlayer().addListener(new com.google.android.exoplayer2.Player.Listener() {
            @Override
            public void onPlayerError(com.google.android.exoplayer2.PlaybackException error) {
                failures.incrementAndGet();
            }
        });
        String missing = Uri.fromFile(new File(ctx.getCacheDir(), "missing.wav")).toString();
        player.playMedia(cache("gone0001", missing), null, Pair.create(0, 0L), listener);
        await(() -> !errors.isEmpty());
        // ExoPlayer fails twice but the listener gets one error, so the first failure is retried
        // and only the second is reported. Code 2005 is ExoPlayer's file-not-found code, and the
        // log names that code and the URL.
        assertEquals(2, failures.get());
        assertEquals(1, errors.size());
        assertEquals(2005, errors.get(0).getCode());
        assertTrue(errors.get(0).getLog(), errors.get(0).getLog().startsWith("codename=ERROR_CODE_IO_FILE_NOT_FOUND, tsURL=" + missing));
    }

    @Test
    public void aBadPlaylistIsRetriedWithoutChunklessPreparationThenReported() throws Exception {
        okhttp3.mockwebserver.MockWebServer server = new okhttp3.mockwebserver.MockWebServer();
        // The server answers two requests with text that is not a playlist. The count of 2
        // requests matches one retry.
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("not a playlist"));
        server.enqueue(new okhttp3.mockwebserver.MockResponse().setBody("not a playlist"));
        // Port 0 on the loopback address lets the server pick a free port.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        try {
            CorePlayer player = new CorePlayer(ctx);
            AtomicInteger init = new AtomicInteger();
            player.initPlayer(ctx, init::set);
            await(() -> init.get() != 0);
            AtomicInteger failures = new AtomicInteger();
            player.getPlayer().addListener(new com.google.android.exoplayer2.Player.Listener() {
                @Override
                public void onPlayerError(com.google.android.exoplayer2.PlaybackException error) {
                    failures.incrementAndGet();
                }
            });
            MediaConfig live = cache("hls00009", server.url("/x/master.m3u8").toString());
            player.playMedia(live, null, Pair.create(0, 0L), listener);
            await(() -> !errors.isEmpty());
            assertEquals(2, failures.get());
            assertEquals(2, server.getRequestCount());
            // The reported code is ExoPlayer's malformed-manifest code, taken from the second
            // failure.
            assertEquals(com.google.android.exoplayer2.PlaybackException.ERROR_CODE_PARSING_MANIFEST_MALFORMED, errors.get(0).getCode());
        } finally {
            // The server is shut down in finally, even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void mediaSessionMetadataAndRenewal() throws Exception {
        CorePlayer player = new CorePlayer(ctx);
        AtomicInteger init = new AtomicInteger();
        player.initPlayer(ctx, init::set);
        await(() -> init.get() != 0);
        MediaSessionHandler handler = player.getMediaSessionHandler();
        android.support.v4.media.session.MediaSessionCompat session = handler.getMediaSession();

        android.graphics.Bitmap art = android.graphics.Bitmap.createBitmap(2, 2, android.graphics.Bitmap.Config.ARGB_8888);
        // createMetadata copies the title and description, and takes the duration from the given
        // player.
        android.support.v4.media.MediaMetadataCompat meta = MediaSessionHandler.createMetadata(art, "T", "D", player.getPlayer());
        assertEquals("T", meta.getString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_TITLE));
        assertEquals("D", meta.getString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION));
        assertEquals(player.getPlayer().getDuration(), meta.getLong(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_DURATION));
        // cleanSession replaces the session object with a new one.
        handler.cleanSession();
        assertTrue(session != handler.getMediaSession());
    }

    @Test
    public void systemVolumeChangesReachThePlayerConfig() throws Exception {
        android.media.AudioManager audio = (android.media.AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        // Constructing a CorePlayer is enough for a settings change to reach the player config.
        new CorePlayer(ctx);
        audio.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 7, 0);
        ctx.getContentResolver().notifyChange(android.provider.Settings.System.CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        // With the system music volume at 7, the config holds 46, so the value is scaled rather
        // than copied.
        assertEquals(46, ConfigLoader.get().getPlayerConfig().getPlayerVolume());

        SettingsContentObserver observer = new SettingsContentObserver(ctx, new android.os.Handler(Looper.getMainLooper()));
        // After clear, onChange leaves the config alone, so the -1 set next survives.
        observer.clear();
        ConfigLoader.get().getPlayerConfig().setPlayerVolume(-1);
        observer.onChange(false);
        assertEquals(-1, ConfigLoader.get().getPlayerConfig().getPlayerVolume());
    }
}
